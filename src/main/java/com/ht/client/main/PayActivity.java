/*
 * Shows the signed-in guest's bills and lets each one be paid on another screen. bindView sends a
 * guest with no token to the login screen. Every onResume re-reads the token and, if it is
 * present, posts a bill query. onResponse turns the reply into OrderBean objects, keeps only bills
 * in status PI, and binds them to the list through MyAdapter. A row's button passes that bill's
 * items, id, merchant name and merchant id to OrderPayActivity, and a login result other than 10
 * switches the parent tab host to tab 0.
 */
package com.ht.client.main;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ht.client.bean.OrderBean;
import com.ht.client.bean.OrderItemBean;
import com.ht.client.main.base.BaseTitleActivity;
import com.ht.client.util.LogUtil;
import com.ht.client.util.PreferenceUtils;
import com.ht.client.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends BaseTitleActivity implements OnClickListener{
	private ListView listView;
	/**
	 * Rebuilt on each reply whose resCode is "0000", so it holds only the latest query's PI bills;
	 * the adapter is handed this list directly.
	 */
	private List<OrderBean> oBeans;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_pay);
		bindView();
	}
	
	private void bindView(){
		setTitle("买单");
		setTitleLayoutVisiable(false);
		token = PreferenceUtils.getString("token");
		// Login is started for result with request code 0 so onActivityResult can decide whether
		// to leave this tab. Setup still continues, and the onResume that follows sends no query
		// while the token is empty.
		if(TextUtils.isEmpty(token)){
			Intent intent = new Intent();
			intent.setClass(PayActivity.this, LoginActivity.class);
			startActivityForResult(intent, 0);
		}
		listView = (ListView) findViewById(R.id.listview);
	
		findViewById(R.id.ll_pay).setOnClickListener(this);
	
	}
	
	/**
	 * Read again in onResume because the login screen may have stored a new value while this
	 * screen was covered.
	 */
	private String token;
	/**
	 * Runs on first display and on every return, including from login (onActivityResult is
	 * delivered first), so the list refreshes each time. With no token nothing is sent and the old
	 * rows stay.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		token = PreferenceUtils.getString("token");
		if(!TextUtils.isEmpty(token))
		{
			try {
				JSONObject jsonObject = new JSONObject();
				
				jsonObject.put("trxcode", "Q_GuestBills");
				String guest_id = PreferenceUtils.getString("guest_id");
				jsonObject.put("guest_id",guest_id);
				jsonObject.put("token", token);
				// Only the first page of at most 20 bills is requested; because non-PI bills are
				// dropped afterwards, the list can show fewer than 20 rows.
				jsonObject.put("pageSize", "20");
				jsonObject.put("pageNo", "1");
				doPost(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_pay:
			ToastUtil.show(this, "等待AR扫描");
			break;
		default:
			break;
		}
	}
	
	/**
	 * Every field below is read with getString, which throws JSONException if a key is missing.
	 * That aborts the whole parse before an adapter is set, so the list keeps its previous rows.
	 */
	@Override
	public void onResponse(String response , String url) {
		super.onResponse(response,url);
		LogUtil.e("response:"+response);
		try {
			JSONObject jsonObject = new JSONObject(response);
			
			String resCode = jsonObject.getString("resCode");
			
			if(resCode.equals("0000"))
			{
				oBeans = new ArrayList<OrderBean>();
				JSONObject jsonBody = jsonObject.getJSONObject("resBody");
				JSONArray jsonArray = jsonBody.getJSONArray("datas");
				
				for(int i = 0 ; i < jsonArray.length() ; i++){
					JSONObject json = jsonArray.getJSONObject(i);
					OrderBean rBean = new OrderBean();
					//账单ID
					String bill_id = json.getString("bill_id");
					rBean.setBill_id(bill_id);
					//用户ID
					String guest_id = json.getString("owner_id");
					rBean.setGuest_id(guest_id);
					//商户ID
					String merno_id = json.getString("merno_id");
					rBean.setMerno_id(merno_id);
					//商家名称
					String merno_name = json.getString("merno_name");
					rBean.setMerno_name(merno_name);
					//房间号
					String room_name = json.getString("room_name");
					rBean.setRoom_name(room_name);
					//订房日期
					String workdate = json.getString("workdate");
					rBean.setWorkdate(workdate);
					//就餐日期
					String eat_time = json.getString("eat_time");
					rBean.setEat_time(eat_time);
					//用餐人数
					String man_count = json.getString("man_count");
					rBean.setMan_count(man_count);
					//最低消费
					String min_price = json.getString("min_price");
					rBean.setMin_price(min_price);
					//创建时间
					String create_time = json.getString("create_time");
					rBean.setCreate_time(create_time);
					//桌号
					String table_no = json.getString("table_no");
					rBean.setTable_no(table_no);
					
					JSONArray jsonItem = json.getJSONArray("items");
					
					List<OrderItemBean> itemBeans = new ArrayList<OrderItemBean>();
					for(int a = 0 ; a < jsonItem.length() ; a++){
						JSONObject jsonFood = jsonItem.getJSONObject(a);
						OrderItemBean itemBean = new OrderItemBean();
						//商品ID
						String food_id = jsonFood.getString("food_id");
						itemBean.setFood_id(food_id);
						//商品名称
						String food_name = jsonFood.getString("food_name");
						itemBean.setFood_name(food_name);
						//商品数量
						String food_num = jsonFood.getString("food_num");
						itemBean.setFood_num(food_num);
						//商品价格
						String price = jsonFood.getString("price");
						itemBean.setPrice(price);
						//商品单位
						String unit = jsonFood.getString("unit");
						itemBean.setUnit(unit);
						
						itemBeans.add(itemBean);
					}
					rBean.setItemBeans(itemBeans);
					
					//账单状态，只保留PI
					String status = json.getString("status");
					rBean.setStatus(status);
					
					// Example: a reply with bills in statuses PI, XX, PI yields two rows.
					if(status.equals("PI")){
						oBeans.add(rBean);
					}
					
					
				}
				
				// Resource id 0 is never inflated because getView below builds each row itself.
				MyAdapter adapter = new MyAdapter(this,0,oBeans);
				listView.setAdapter(adapter);
				
				
			}else{
				String resMessage = jsonObject.getString("resMessage");
				// Only this exact message opens the login screen, started without a result so
				// onActivityResult is not involved; any other failure is just shown as a toast.
				if(resMessage.equals("登录状态异常")){
					Intent intent = new Intent();
					intent.setClass(PayActivity.this, LoginActivity.class);
					startActivity(intent);
				}else{
					ToastUtil.show(this, resMessage);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each row shows the merchant name and a pay button; views are recycled through the ViewHolder
	 * stored as the row's tag.
	 */
	class MyAdapter extends ArrayAdapter<OrderBean> {

		public MyAdapter(Context context, int textViewResourceId,
                         List<OrderBean> objects) {
			super(context, textViewResourceId, objects);
		}
		class ViewHolder {
			Button btnPay;
			TextView tvName;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(getContext(), R.layout.listview_item_pay, null);

				holder = new ViewHolder();
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				holder.btnPay = (Button) convertView.findViewById(R.id.btn_pay);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tvName.setText(getItem(position).getMerno_name());
			// The listener is replaced on every bind because recycled rows move between positions;
			// the captured position is the one this row shows now.
			holder.btnPay.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(PayActivity.this, OrderPayActivity.class);
					// The item list is cast to Serializable so it can travel as a single extra;
					// the cast holds because it is the ArrayList built in onResponse.
					intent.putExtra("items", (Serializable)getItem(position).getItemBeans());
					intent.putExtra("billId", getItem(position).getBill_id());
					intent.putExtra("name",  getItem(position).getMerno_name());
					intent.putExtra("mermo_id", getItem(position).getMerno_id());
					startActivity(intent);
				}
			});
			
			return convertView;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked, so any result other than 10 triggers the tab switch; in
		// this class only the login request is started for result.
		if(resultCode!=10)
		{
			// 未登录则回到首页标签(finish()会关掉整个标签页)
			((TabActivity) getParent()).getTabHost().setCurrentTab(0);
		}
	}
}
