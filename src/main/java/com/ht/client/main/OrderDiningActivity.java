/*
 * Shows the signed-in guest's dining orders as a pull-to-refresh list and lets the guest ask for
 * the bill on rows in status CI. onResume and onRefresh both call getData, which posts a
 * Q_GuestBills query, while pay posts T_BillRequestForPay for one bill. Both replies come back
 * through onResponse, which tells them apart by the echoed trxcode, rebuilds mList from the
 * Q_GuestBills data and sets a fresh MyAdapter over it. A successful pay reply calls getData
 * again, so the list reloads after each bill request. mList is shared with OnItemClick, which
 * hands the tapped bill to OrderDiDetailActivity.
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

public class OrderDiningActivity extends BaseTitleActivity implements AutoListView.OnRefreshListener{

	private AutoListView listView;
	/**
	 * Replaced by a new list on each successful Q_GuestBills reply and holds only the rows that
	 * pass the channel and status filter; the adapter and OnItemClick both index into it.
	 */
	private List<OrderBean> mList;
	/**
	 * Refreshed from PreferenceUtils in bindView and onResume; getData and pay read the stored
	 * token again rather than using this field.
	 */
	String token;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.addContentView(R.layout.activity_order_dining);
		bindView();
	}
	
	/**
	 * With no stored token this only starts LoginActivity and loads nothing; the list is loaded by
	 * onResume once a token exists on return.
	 */
	private void bindView(){
		setTitle("我的点餐");
		listView= (AutoListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(new OnItemClick());
		listView.setOnRefreshListener(this);
		listView.closeFoot();
		token = PreferenceUtils.getString("token");
		if(TextUtils.isEmpty(token)){
			Intent intent=new Intent();
			intent.setClass(OrderDiningActivity.this, LoginActivity.class);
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
	
	/**
	 * Always asks for page 1 with up to 40 bills for the stored guest_id, and onResponse builds a
	 * new list from each reply, so every load replaces the whole list rather than appending.
	 */
	private void getData(){
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("trxcode", "Q_GuestBills");
			String guest_id = PreferenceUtils.getString("guest_id");
			String token = PreferenceUtils.getString("token");
			jsonObject.put("guest_id", guest_id);
			jsonObject.put("pageSize", "40");
			jsonObject.put("pageNo", "1");
			jsonObject.put("token", token);
			doPost(jsonObject);
			// The loading dialog is dismissed at the end of onResponse, whatever the reply.
			AlertUtils.showLoadingDialog(this, R.string.loading);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Requests payment for one bill; it is reached only from the tvPay button, which getView shows
	 * just for rows in status CI.
	 */
	private void pay(String bill_id){
		try {
			String token = PreferenceUtils.getString("token");
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("trxcode", "T_BillRequestForPay");
			jsonObject.put("bill_id", bill_id);
			jsonObject.put("token", token);
			doPost(jsonObject);
			AlertUtils.showLoadingDialog(this, R.string.delete);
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
					// A new list per reply means rows from an earlier load never remain.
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
						
						String channel = json.getString("channel");
						rBean.setChannel(channel);
						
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
						// Item fields are kept as strings; getView later parses price and food_num
						// as ints, so both must hold whole numbers there.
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
							
							String isFood = jsonFood.getString("isFood");
							itemBean.setIsFood(isFood);
							
							itemBeans.add(itemBean);
						}
						rBean.setItemBeans(itemBeans);
						
						String status = json.getString("status");
						rBean.setStatus(status);
						
						// Only GuestDC bills in status DCG0, CI, PI or RP are listed; other bills
						// are parsed and then dropped. Because getString is used throughout, one
						// bill missing any field aborts the loop before the adapter is set.
						if(channel.equals("GuestDC")&&(status.equals("DCG0")||status.equals("CI")||status.equals("PI")||status.equals("RP"))){
							mList.add(rBean);
						}
					}
					listView.onRefreshComplete();
					MyAdapter adapter = new MyAdapter(this, 0, mList);
					listView.setAdapter(adapter);
				}else if(trxcode.equals("T_BillRequestForPay")){
					ToastUtil.show(this, "申请买单成功,马上会有服务员为您服务,请稍等");
					// Reloads the list so the bill's new status shows after the request succeeds.
					getData();
				}
			}else {
				String resMessage = jsonObject.getString("resMessage");
				if(resMessage.equals("登录状态异常")){
					Intent intent=new Intent();
					intent.setClass(OrderDiningActivity.this, LoginActivity.class);
					startActivity(intent);
				}else {
					ToastUtil.show(this, resMessage);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached on every path, including a JSONException, so neither the refresh header nor the
		// loading dialog stays open after a reply.
		listView.onRefreshComplete();
		AlertUtils.dismissLoadingDialog();
	}
	
	/**
	 * The resource id passed is 0; getView inflates its own row layout, so ArrayAdapter's default
	 * view creation is not used.
	 */
	class MyAdapter extends ArrayAdapter<OrderBean> {
		
		public MyAdapter(Context context, int textViewResourceId, List<OrderBean> objects) {
			super(context, textViewResourceId, objects);
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			// A recycled row keeps its ViewHolder in the tag. Text and visibility are set again on
			// every call below, so a reused row never shows another bill's pay button, table or
			// head count.
			if(convertView==null){
				convertView = View.inflate(getContext(), R.layout.listview_item_order_dining, null);
				holder = new ViewHolder();
				holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tvDinner = (TextView) convertView.findViewById(R.id.tv_dinner);
				holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
				holder.tvPay = (TextView) convertView.findViewById(R.id.tv_pay);
				holder.tvStatue = (TextView) convertView.findViewById(R.id.tv_statue);
				holder.tvDelete = (TextView) convertView.findViewById(R.id.tv_delete);
				holder.tvTable = (TextView) convertView.findViewById(R.id.tv_table);
				holder.tvNumber = (TextView) convertView.findViewById(R.id.tv_number);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.tvTime.setText("创建时间  "+HTUtil.rulesDate(getItem(position).getCreate_time()));
			holder.tvName.setText(getItem(position).getMerno_name());
			holder.tvStatue.setText(HTUtil.rulesDiningStatue(getItem(position).getStatus()));
			if(getItem(position).getStatus().equals("CI")){
				holder.tvPay.setVisibility(View.VISIBLE);
			}else {
				holder.tvPay.setVisibility(View.GONE);
			}
			//计算总金额
			StringBuffer sbBuffer = new StringBuffer();
			// Sums price × food_num over all items and joins the names with commas; for example
			// items (12 × 2) and (8 × 1) show 32元 and "A,B". An empty item list shows an empty
			// name line and 0元.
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
			holder.tvDinner.setText(sbBuffer.toString());
			holder.tvPrice.setText(totel+"元");
			
			// position is final, so this listener pays the bill of the row it was bound for;
			// binding the row again replaces the listener.
			holder.tvPay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					pay(getItem(position).getBill_id());
				}
			});
			
			//处理台号
			String tableNo = getItem(position).getTable_no();
			
			// Table number and head count are each hidden when empty, so rows without them
			// collapse those lines.
			String number = getItem(position).getMan_count();
			
			if(TextUtils.isEmpty(tableNo)){
				holder.tvTable.setVisibility(View.GONE);
			}else {
				holder.tvTable.setVisibility(View.VISIBLE);
				holder.tvTable.setText("台号:"+tableNo);
			}
			if(TextUtils.isEmpty(number)){
				holder.tvNumber.setVisibility(View.GONE);
			}else {
				holder.tvNumber.setVisibility(View.VISIBLE);
				holder.tvNumber.setText("就餐人数:"+number);
			}
						
			return convertView;
		}
		
		class ViewHolder {
			TextView tvTime;
			TextView tvName;
			TextView tvDinner;
			TextView tvPrice;
			TextView tvPay;
			TextView tvStatue;
			TextView tvDelete;
			
			TextView tvTable;
			TextView tvNumber;
		}
	}
	
	/**
	 * Position counts the list's pull-to-refresh header, so the row is mList at position-1. The
	 * bill is passed whole as Serializable under "bean".
	 */
	class OnItemClick implements AdapterView.OnItemClickListener{
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent=new Intent();
			intent.setClass(OrderDiningActivity.this, OrderDiDetailActivity.class);
			intent.putExtra("bean", (Serializable)(mList.get(position-1)));
			startActivity(intent);
		}
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh repeats the same first-page load as onResume.
		getData();
	}

}
