/*
 * Lists the signed-in guest's reservation bills and lets the guest cancel one or ask to pay.
 * bindView wires the list and sends a guest with no stored token to LoginActivity. onResume and
 * pull-to-refresh both call getData, which posts a Q_GuestBills query. onResponse parses each
 * reply and branches on the trxcode it echoes: a bill list rebuilds oBeans and a new MyAdapter,
 * and a successful delete or pay request runs getData again so the list shows the new state.
 * MyAdapter's row buttons call delete and pay, and OnItemClick reads oBeans by position to open
 * the detail screen.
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
import com.ht.client.main.base.BaseTitleActivity;
import com.ht.client.util.AlertUtils;
import com.ht.client.util.HTUtil;
import com.ht.client.util.LogUtil;
import com.ht.client.util.PreferenceUtils;
import com.ht.client.util.ToastUtil;
import com.ht.client.view.listview.AutoListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderReservationActivity extends BaseTitleActivity implements
		AutoListView.OnRefreshListener {

	private AutoListView listView;
	private String token;
	/**
	 * Rows of the latest bill list, replaced on each Q_GuestBills reply; MyAdapter and OnItemClick
	 * must see the same list so that a tapped position maps to the right bill.
	 */
	private List<OrderBean> oBeans;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_order_reservation);

		bindView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read again on every resume, so coming back from LoginActivity after signing in loads the
		// list without a restart; with no token nothing is requested.
		token = PreferenceUtils.getString("token");
		if (!TextUtils.isEmpty(token)) {
			getData();
		}
	}

	/**
	 * Asks for the first page only, at most 20 bills for the stored guest_id, and no later page is
	 * requested here, so bills beyond those 20 never appear, even before the channel and status
	 * filter runs.
	 */
	private void getData() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("trxcode", "Q_GuestBills");
			String token = PreferenceUtils.getString("token");
			String guest_id = PreferenceUtils.getString("guest_id");
			jsonObject.put("guest_id", guest_id);
			jsonObject.put("pageSize", "20");
			jsonObject.put("pageNo", "1");
			jsonObject.put("token", token);

			doPost(jsonObject);
			// The dialog is dismissed at the end of onResponse.
			AlertUtils.showLoadingDialog(this, R.string.loading);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts a T_BillGuestDetele request for one bill; MyAdapter offers it only on YD00 rows, and a
	 * successful reply makes onResponse reload the list.
	 */
	private void delete(String bill_id) {
		try {
			String token = PreferenceUtils.getString("token");
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("trxcode", "T_BillGuestDetele");
			jsonObject.put("bill_id", bill_id);
			jsonObject.put("token", token);
			doPost(jsonObject);
			AlertUtils.showLoadingDialog(this, R.string.delete);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts a T_BillRequestForPay request; the button that calls it is shown only on CI rows, and
	 * on success onResponse shows a toast and reloads.
	 */
	private void pay(String bill_id) {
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

	private void bindView() {
		setTitle("我的预定");

		listView = (AutoListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(new OnItemClick());
		listView.setOnRefreshListener(this);
		listView.closeFoot();
		token = PreferenceUtils.getString("token");
		// The redirect does not finish this screen, so it stays beneath LoginActivity and onResume
		// fetches the list once the guest returns with a token.
		if (TextUtils.isEmpty(token)) {
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * A reply without resCode or trxcode throws JSONException before any branch runs and is only
	 * logged.
	 */
	@Override
	public void onResponse(String response, String url) {
		super.onResponse(response, url);
		LogUtil.e("response:" + response);

		try {
			JSONObject jsonObject = new JSONObject(response);
			String resCode = jsonObject.getString("resCode");
			String trxcode = jsonObject.getString("trxcode");

			// 0000 marks success; for any other code, resMessage decides between opening
			// LoginActivity on the server's login-state message and showing the message in a
			// toast.
			if (resCode.equals("0000")) {
				if (trxcode.equals("Q_GuestBills")) {
					// A fresh list for each reply means a refresh never appends copies of earlier
					// rows.
					oBeans = new ArrayList<OrderBean>();

					JSONObject jsonBody = jsonObject.getJSONObject("resBody");
					JSONArray jsonArray = jsonBody.getJSONArray("datas");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = jsonArray.getJSONObject(i);
						OrderBean rBean = new OrderBean();

						// getString throws JSONException when any of these fields is missing,
						// which stops the loop, leaves the adapter unchanged and ends in the catch
						// below.
						String bill_id = json.getString("bill_id");
						rBean.setBill_id(bill_id);

						// The bill's owner_id is stored as the bean's guest_id.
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
						
						String status = json.getString("status");
						rBean.setStatus(status);

						// only reservation bills in these states are listed
						if (channel.equals("YuDing")) {
							// For example, a YuDing bill with status CI is kept, while a bill with
							// any other status, or any bill from another channel, is parsed but
							// not added.
							if (status.equals("YD00") || status.equals("CI")
									|| status.equals("PI")
									|| status.equals("RP")
									|| status.equals("YDKT"))
								oBeans.add(rBean);
						}
					}

					listView.onRefreshComplete();
					MyAdapter adapter = new MyAdapter(this, 0, oBeans);
					listView.setAdapter(adapter);
				} else if (trxcode.equals("T_BillGuestDetele")) {
					// Reloading is the only visible result of a successful delete.
					getData();
				} else if (trxcode.equals("T_BillRequestForPay")) {
					ToastUtil.show(this, "申请买单成功,马上会有服务员为您服务,请稍等");
					getData();
				}
			} else {
				String resMessage = jsonObject.getString("resMessage");
				if (resMessage.equals("登录状态异常")) {
					Intent intent = new Intent();
					intent.setClass(this, LoginActivity.class);
					startActivity(intent);
				} else
					ToastUtil.show(this, resMessage);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs after a success, a refused code or a caught JSONException alike, so the refresh
		// spinner and the loading dialog are cleared in each of those cases.
		listView.onRefreshComplete();
		AlertUtils.dismissLoadingDialog();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.e("resultCode:" + resultCode);
	}

	@Override
	public void onRefresh() {
		getData();
	}

	/**
	 * Passing 0 as the resource id works because getView inflates its own row layout and never
	 * uses the ArrayAdapter default.
	 */
	class MyAdapter extends ArrayAdapter<OrderBean> {

		public MyAdapter(Context context, int textViewResourceId,
				List<OrderBean> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			// A recycled row keeps its ViewHolder in the view tag, so the findViewById lookups run
			// only when a row is first inflated.
			if (convertView == null) {
				convertView = View.inflate(getContext(),
						R.layout.listview_item_order_reservation, null);
				holder = new ViewHolder();

				holder.tvCreateTime = (TextView) convertView
						.findViewById(R.id.tv_createtime);
				holder.tvTitle = (TextView) convertView
						.findViewById(R.id.tv_itemname);
				holder.tvStatue = (TextView) convertView
						.findViewById(R.id.tv_statue);
				holder.tvPerson = (TextView) convertView
						.findViewById(R.id.tv_person);
				holder.tvDate = (TextView) convertView
						.findViewById(R.id.tv_date);
				holder.tvSure = (TextView) convertView
						.findViewById(R.id.tv_sure);
				holder.tvDelete = (TextView) convertView
						.findViewById(R.id.tv_delete);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String statue = getItem(position).getStatus();

			holder.tvTitle.setText(getItem(position).getMerno_name());
			holder.tvCreateTime.setText("创建时间  "
					+ HTUtil.rulesDate(getItem(position).getCreate_time()));
			// Room name, then head count in brackets: room A with man_count 6 shows "A(6)人".
			holder.tvPerson.setText(getItem(position).getRoom_name() + "("
					+ getItem(position).getMan_count()+")"+"人");
			String eatTime = getItem(position).getEat_time();
			// insert a colon after the first two digits
			eatTime = eatTime.substring(0, 2) + ":" + eatTime.substring(2);
			holder.tvDate.setText(HTUtil.rulesTime(getItem(position)
					.getWorkdate()) + "  " + eatTime);
			holder.tvStatue.setText(HTUtil.rulesDiningStatue(statue));

			// Listeners are set on every bind and replace those of the recycled row, so each
			// button acts on the bill at the current position.
			holder.tvSure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pay(getItem(position).getBill_id());
				}
			});

			// Both visibilities are set in both branches because a recycled row may still show the
			// buttons for another bill's state.
			if (statue.equals("YD00")) {
				holder.tvDelete.setVisibility(View.VISIBLE);
			} else {
				holder.tvDelete.setVisibility(View.GONE);
			}

			if (getItem(position).getStatus().equals("CI")) {
				holder.tvSure.setVisibility(View.VISIBLE);
			} else {
				holder.tvSure.setVisibility(View.GONE);
			}
			
			holder.tvDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					delete(getItem(position).getBill_id());
				}
			});

			return convertView;
		}

		class ViewHolder {
			TextView tvCreateTime;
			TextView tvTitle;
			TextView tvStatue;
			TextView tvPerson;
			TextView tvDate;
			TextView tvSure;
			TextView tvDelete;
			TextView tvDeposit;
		}
	}

	/**
	 * Passes the tapped OrderBean to OrderReDetailActivity under the "bean" extra.
	 */
	class OnItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position counts the list's pull-to-refresh header
			Intent intent = new Intent();
			intent.setClass(OrderReservationActivity.this, OrderReDetailActivity.class);
			intent.putExtra("bean", oBeans.get(position - 1));
			startActivity(intent);
		}

	}
}
