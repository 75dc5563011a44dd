/*
 * Lists the signed-in guest's past bills, keeping only those in status PO, and lets the guest open
 * a bill or review its merchant. onResume and onRefresh call getData, which posts a Q_GuestBills
 * query for 20 bills; onResponse parses the reply into mList, filters it and sets a new MyAdapter.
 * Tapping a row sends the bill to OrderDetailActivity, and the review link opens OpinionActivity
 * with the merchant id. The flow matches the dining list, but without a pay action and with a
 * status-only filter.
 */
package com.ht.client.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ht.client.bean.OrderBean;
import com.ht.client.bean.OrderItemBean;
import com.ht.client.main.base.BaseTitleActivity;
import com.ht.client.util.AlertUtils;
import com.ht.client.util.HTUtil;
import com.ht.client.util.LogUtil;
import com.ht.client.util.PreferenceUtils;
import com.ht.client.util.ToastUtil;
import com.ht.client.view.listview.AutoListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderRecordActivity extends BaseTitleActivity implements AutoListView.OnRefreshListener {

	private AutoListView listView;
	/**
	 * Replaced on each successful Q_GuestBills reply and read by both the adapter and OnItemClick.
	 */
	private List<OrderBean> mList;
	
	/**
	 * Refreshed in bindView and onResume; getData reads the stored token again rather than using
	 * this field.
	 */
	private String token;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.addContentView(R.layout.activity_order_record);
		bindView();
	}
	
	/**
	 * With no stored token this only opens LoginActivity; loading waits for onResume after a token
	 * is stored.
	 */
	private void bindView(){
		setTitle("买菜记录");
		listView= (AutoListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(new OnItemClick());
		listView.setOnRefreshListener(this);
		listView.closeFoot();
		token = PreferenceUtils.getString("token");
		if(TextUtils.isEmpty(token)){
			Intent intent=new Intent();
			intent.setClass(OrderRecordActivity.this, LoginActivity.class);
			startActivity(intent);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		token = PreferenceUtils.getString("token");
		if(!TextUtils.isEmpty(token)){
			getData();
		}
	}
	
	private void getData(){
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("trxcode", "Q_GuestBills");
			String guest_id = PreferenceUtils.getString("guest_id");
			String token = PreferenceUtils.getString("token");
			jsonObject.put("guest_id", guest_id);
			// Always page 1 with up to 20 bills, so each load replaces the list rather than
			// extending it.
			jsonObject.put("pageSize", "20");
			jsonObject.put("pageNo", "1");
			jsonObject.put("token", token);
			doPost(jsonObject);
			AlertUtils.showLoadingDialog(this, R.string.loading);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResponse(String response, String url) {
		super.onResponse(response, url);
		LogUtil.e("response:" + response);
		try {
			JSONObject jsonObject = new JSONObject(response);
			
			String resCode = jsonObject.getString("resCode");
			String trxcode = jsonObject.getString("trxcode");
			if(resCode.equals("0000")){
				if(trxcode.equals("Q_GuestBills")){
					mList = new ArrayList<OrderBean>();
					JSONObject jsonBody = jsonObject.getJSONObject("resBody");
					JSONArray jsonArray = jsonBody.getJSONArray("datas");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = jsonArray.getJSONObject(i);
						OrderBean rBean = new OrderBean();
						
						String bill_id = json.getString("bill_id");
						rBean.setBill_id(bill_id);
						
						// The server's owner_id is stored as the bean's guest id.
						String guest_id = json.getString("owner_id");
						rBean.setGuest_id(guest_id);
						
						String merno_id = json.getString("merno_id");
						rBean.setMerno_id(merno_id);
						
						String merno_name = json.getString("merno_name");
						rBean.setMerno_name(merno_name);
						
						String room_name = json.getString("room_name");
						rBean.setRoom_name(room_name);
						
						String workdate = json.getString("workdate");
						rBean.setWorkdate(workdate);
						
						String eat_time = json.getString("eat_time");
						rBean.setEat_time(eat_time);
						
						String man_count = json.getString("man_count");
						rBean.setMan_count(man_count);
						
						String min_price = json.getString("min_price");
						rBean.setMin_price(min_price);
						
						String create_time = json.getString("create_time");
						rBean.setCreate_time(create_time);
						
						String table_no = json.getString("table_no");
						rBean.setTable_no(table_no);
						
						//订单详情
						JSONArray jsonItem = json.getJSONArray("items");
						// Unlike the dining list, isFood is not read; price and food_num must be
						// whole numbers because getView parses them as ints.
						List<OrderItemBean> itemBeans = new ArrayList<OrderItemBean>();
						for (int j = 0; j < jsonItem.length(); j++) {
							JSONObject jsonFood = jsonItem.getJSONObject(j);
							OrderItemBean itemBean = new OrderItemBean();
							
							String food_id = jsonFood.getString("food_id");
							itemBean.setFood_id(food_id);
							
							String food_name = jsonFood.getString("food_name");
							itemBean.setFood_name(food_name);
							
							String food_num = jsonFood.getString("food_num");
							itemBean.setFood_num(food_num);
							
							String price = jsonFood.getString("price");
							itemBean.setPrice(price);
							
							String unit = jsonFood.getString("unit");
							itemBean.setUnit(unit);
							
							itemBeans.add(itemBean);
						}
						rBean.setItemBeans(itemBeans);
						
						String status = json.getString("status");
						rBean.setStatus(status);
						
						// Only status PO bills are listed, and channel is neither read nor checked
						// here. A bill missing any field read with getString aborts the whole
						// loop.
						if(status.equals("PO")){
							mList.add(rBean);
						}
					}
					listView.onRefreshComplete();
					MyAdapter adapter = new MyAdapter(this, 0, mList);
					listView.setAdapter(adapter);
				}else if(trxcode.equals("T_BillGuestDetele")){
					getData();
				}
			}else {
				String resMessage = jsonObject.getString("resMessage");
				if(resMessage.equals("登录状态异常")){
					Intent intent=new Intent();
					intent.setClass(OrderRecordActivity.this, LoginActivity.class);
					startActivity(intent);
				}else {
					ToastUtil.show(this, resMessage);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached on every path, including JSON errors, so the refresh header and loading dialog
		// are always closed.
		listView.onRefreshComplete();
		AlertUtils.dismissLoadingDialog();
	}
	
	class MyAdapter extends ArrayAdapter<OrderBean> {
		
		public MyAdapter(Context context, int textViewResourceId, List<OrderBean> objects) {
			super(context, textViewResourceId, objects);
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			
			// Every shown field and the review listener are set again on each call, so a recycled
			// row never keeps another bill's text or review target.
			if(convertView==null){
				convertView = View.inflate(getContext(), R.layout.listview_item_order_record, null);
				holder = new ViewHolder();
				holder.tvReviews = (TextView) convertView.findViewById(R.id.tv_reviews);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
				holder.tvFood = (TextView) convertView.findViewById(R.id.tv_food);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_name);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.tvTime.setText("创建时间  "+HTUtil.rulesDate(getItem(position).getCreate_time()));
			
			StringBuffer sbBuffer = new StringBuffer();
			// Sums price × food_num over the items and joins names with commas; for example (5 ×
			// 3) and (10 × 1) show 25元. No items gives an empty food line and 0元.
			int totel = 0;
			List<OrderItemBean> itemBeans = getItem(position).getItemBeans();
			for (int i = 0; i < itemBeans.size(); i++) {
				String food_name = itemBeans.get(i).getFood_name();
				int price = Integer.parseInt(itemBeans.get(i).getPrice());
				int num = Integer.parseInt(itemBeans.get(i).getFood_num());
				totel = totel+(price*num);
				if(sbBuffer.length()==0){
					sbBuffer.append(food_name);
				}else {
					sbBuffer.append(","+food_name);
				}
			}
			holder.tvFood.setText(sbBuffer.toString());
			holder.tvPrice.setText(totel+"元");
			
			holder.tvName.setText(getItem(position).getMerno_name());
			
			// Passes the row's merno_id under "id", so the review is for the merchant rather than
			// the bill itself.
			holder.tvReviews.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.setClass(OrderRecordActivity.this, OpinionActivity.class);
					intent.putExtra("id", getItem(position).getMerno_id());
					startActivity(intent);
				}
			});
						
			return convertView;
		}
		
		class ViewHolder {
			TextView tvName;
			TextView tvTime;
			TextView tvFood;
			TextView tvPrice;
			TextView tvReviews;
		}
	}
	
	/**
	 * Position counts the list's pull-to-refresh header, so the row is mList at position-1. The
	 * bill is passed as Serializable under "bean" to OrderDetailActivity.
	 */
	class OnItemClick implements AdapterView.OnItemClickListener{
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent=new Intent();
			intent.setClass(OrderRecordActivity.this, OrderDetailActivity.class);
			intent.putExtra("bean", (Serializable)(mList.get(position-1)));
			startActivity(intent);
		}
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh repeats the same first-page load.
		getData();
	}

}
