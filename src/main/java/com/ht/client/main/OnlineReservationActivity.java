/*
 * Books a table for a chosen room, date and time slot passed in through the launching Intent, and
 * posts the booking to the server. bindView reads the extras once and fills the labels and fields;
 * onResume re-reads the login token each time the screen shows; doSure validates the contact
 * fields and calls the inherited doPost. The server's reply comes back through onResponse, which
 * either leaves for the tab screen on success or toasts the server's message.
 */
package com.ht.client.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ht.client.main.base.BaseTitleActivity;
import com.ht.client.util.LogUtil;
import com.ht.client.util.MyApplication;
import com.ht.client.util.PreferenceUtils;
import com.ht.client.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineReservationActivity extends BaseTitleActivity implements
		View.OnClickListener {

	private EditText etName;
	private String token;
	private String starttime;
	private String endtime;

	/**
	 * After bindView this holds the date with every '-' removed, the form sent as workdate; the
	 * label keeps the dashed text.
	 */
	private String calendar;
	private String merno_id;
	private String room_id;
	/**
	 * Room capacity text from the "amount" extra, shown as-is and also parsed in doSure for
	 * man_count.
	 */
	private String amount;
	private EditText etPhone;
	private EditText etNote;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_online_reservation);
		MyApplication.getInstance().addActivity(this);
		bindView();
	}

	/**
	 * All extras read here must be present: calendar, starttime, endtime and amount are
	 * dereferenced without null checks.
	 */
	private void bindView() {

		setTitle("在线预订");
		TextView tvName = (TextView) findViewById(R.id.tv_name);
		String name = getIntent().getStringExtra("title");
		tvName.setText(name);
		calendar = getIntent().getStringExtra("data");
		merno_id = getIntent().getStringExtra("merno_id");
		room_id = getIntent().getStringExtra("room_id");

		TextView tvAmount = (TextView) findViewById(R.id.tv_amount);
		amount = getIntent().getStringExtra("amount");
		LogUtil.e("amount:" + amount);

		tvAmount.setText(amount);
		TextView tvDate = (TextView) findViewById(R.id.tv_date);
		tvDate.setText(calendar);
		// Strips the dashes only after the label is set, so the user sees the original date text.
		calendar = calendar.replaceAll("-", "");
		LogUtil.e("calendar:" + calendar);

		TextView tvTime = (TextView) findViewById(R.id.tv_time);
		starttime = getIntent().getStringExtra("startime");
		endtime = getIntent().getStringExtra("endtime");
		// pad a short time such as "10:0" with a trailing zero
		if (starttime.length() == 4) {
			starttime = (starttime + "0");
		}
		if (endtime.length() == 4) {
			endtime = (endtime + "0");
		}
		tvTime.setText(starttime + "-" + endtime);
		etName = (EditText) findViewById(R.id.et_contact);
		// Pre-fills the contact name with the stored username; the user may overwrite it.
		String username = PreferenceUtils.getString("username");
		etName.setText(username);
		etPhone = (EditText) findViewById(R.id.et_phone);
		etNote = (EditText) findViewById(R.id.et_note);
		findViewById(R.id.btn_sure).setOnClickListener(this);

		findViewById(R.id.ll_order2).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		token = PreferenceUtils.getString("token");
		// Runs on every resume, so coming back from LoginActivity without a token opens it again,
		// and a token saved there is picked up here before any booking is sent.
		if (TextUtils.isEmpty(token)) {
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Checks the contact name first, then the phone, and shows a toast for the first empty one;
	 * the note may be empty and is not trimmed.
	 */
	private void doSure() {
		String username = etName.getText().toString().trim();
		if (TextUtils.isEmpty(username)) {
			ToastUtil.show(this, "预订人不能为空");
		} else {
			String phone = etPhone.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				ToastUtil.show(this, "手机号码不能为空");
			} else {
				String note = etNote.getText().toString();

				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject();
					jsonObject.put("trxcode", "T_BillGuestYuDing");
					jsonObject.put("token", token);
					jsonObject.put("merno_id", merno_id);
					jsonObject.put("room_id", room_id);
					jsonObject.put("workdate", calendar);
					// Overwrites the field, so "12:30" becomes "1230"; a second tap finds no colon
					// and sends the same value.
					endtime = endtime.replace(":", "");
					// Only the end of the slot is sent; starttime is shown but not posted.
					jsonObject.put("eat_time", endtime);
					// The man_max part of amount ("散桌" + man_min + "-" + man_max + "人") is sent.
					jsonObject.put("man_count", amount.substring(amount.indexOf("-") + 1, amount.indexOf("人")));
					jsonObject.put("contact_man_name", username);
					jsonObject.put("mobile_phone", phone);
					jsonObject.put("user_message", note);
					// The deposit is always sent as "0".
					jsonObject.put("deposit_amount", "0");
					doPost(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * btn_sure submits the booking; ll_order2 only shows a toast.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_sure:
			doSure();
			break;
		case R.id.ll_order2:
			ToastUtil.show(this, "请等待下一版支付宝接通后");
			break;
		default:
			break;
		}
	}

	@Override
	public void onResponse(String result, String mMethod) {
		super.onResponse(result, mMethod);
		LogUtil.e("response:" + result);
		LogUtil.e("response:" + result);
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(result);
			// A resCode of "0000" is success: showHCD runs, MyApplication's exitMain is called,
			// then TabManagerActivity is started.
			if (jsonObject.getString("resCode").equals("0000")) {
				showHCD();
				MyApplication.getInstance().exitMain();
				Intent intent = new Intent();
				intent.setClass(this, TabManagerActivity.class);
				startActivity(intent);

			} else {
				// Any other code shows the server's resMessage; missing keys or unparsable JSON
				// are only printed.
				String message = jsonObject.getString("resMessage");
				ToastUtil.show(this, message);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
