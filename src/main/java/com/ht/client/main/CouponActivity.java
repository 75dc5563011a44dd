/*
 * Shows the details of one coupon passed in as the serializable "bean" extra, with the merchant
 * name, address, phone and coordinates taken from string extras. Tapping the claim button opens
 * LoginActivity when no token is stored. Otherwise it posts a T_GuestDownCoupon request carrying
 * the token and the coupon's pub_id and shows a loading dialog, and onResponse then toasts the
 * result and closes the screen. The address row passes the coordinates to LocationActivity, and
 * the phone row opens the dialer.
 */
package com.ht.client.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ht.client.bean.CouponBean;
import com.ht.client.main.base.BaseTitleActivity;
import com.ht.client.util.LoadingDialog;
import com.ht.client.util.LogUtil;
import com.ht.client.util.PreferenceUtils;
import com.ht.client.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponActivity extends BaseTitleActivity implements
		View.OnClickListener {
	CouponBean couponBean;
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_coupon);
		bindView();
	}

	private void bindView() {
		setTitle("代金券");
		// The bean extra must be present, because its fields are read immediately below.
		couponBean = (CouponBean) getIntent().getSerializableExtra("bean");
		String name = getIntent().getStringExtra("name");
		String address = getIntent().getStringExtra("address");

		LogUtil.e("couponBean:" + couponBean.getPub_id());
		TextView tvRemain = (TextView) findViewById(R.id.tv_remain);
		// The remaining count is the initial count minus the downloaded count, both held as
		// strings. For init_count "100" and down_count "37" this shows 63. Non-numeric values make
		// parseInt throw.
		int remain = Integer.parseInt(couponBean.getInit_count())
				- Integer.parseInt(couponBean.getDown_count());
		tvRemain.setText("剩余" + remain + "份");
		TextView tvName = (TextView) findViewById(R.id.tv_name);
		TextView tvDinnerName = (TextView) findViewById(R.id.tv_dinner_name);
		tvName.setText(name);
		tvDinnerName.setText(name);
		TextView tvDetail = (TextView) findViewById(R.id.tv_detail);
		tvDetail.setText("满" + couponBean.getNeed_amt() + "送"
				+ couponBean.getCut_amt());
		TextView tvTime = (TextView) findViewById(R.id.tv_time);
		String time = couponBean.getEnd_date();
		LogUtil.e("begintime->" + time);
		// yyyyMMdd -> yyyy-MM-dd
		time = time.substring(0, 4) + "-" + time.substring(4, 6) + "-"
				+ time.substring(6);
		LogUtil.e("endtime->" + time);
		tvTime.setText("有效时间:" + time + "结束");
		TextView tvAddress = (TextView) findViewById(R.id.tv_address);
		tvAddress.setText(address);
		TextView tvPrice = (TextView) findViewById(R.id.tv_price);
		tvPrice.setText("满" + couponBean.getNeed_amt() + "送"
				+ couponBean.getCut_amt());
		findViewById(R.id.btn_get).setOnClickListener(this);
		findViewById(R.id.fl_phone).setOnClickListener(this);
		findViewById(R.id.ll_address).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_get:
			// An empty or absent token means no login is stored, so the claim is not sent and the
			// login screen opens instead.
			String token = PreferenceUtils.getString("token");
			if (TextUtils.isEmpty(token)) {
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			} else {
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("trxcode", "T_GuestDownCoupon");
					jsonObject.put("token", token);
					jsonObject.put("coupon_pub_id", couponBean.getPub_id());
					doPost(jsonObject);
					// The dialog is only created here, so onResponse depends on a claim having
					// been sent before it dismisses the dialog.
					loadingDialog = new LoadingDialog(this);
					loadingDialog.show();
					loadingDialog.setLoadingMessage("领取中,请稍后...");
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			break;
		case R.id.ll_address:
			Intent intent = new Intent();
			intent.setClass(this, LocationActivity.class);
			// The coordinates are forwarded as the same strings this screen received, without
			// being parsed.
			intent.putExtra("latitude", getIntent().getStringExtra("latitude"));
			intent.putExtra("longitude", getIntent().getStringExtra("longitude"));
			startActivity(intent);
			break;
		case R.id.fl_phone:
			// ACTION_DIAL opens the dialer with the number, which needs no runtime permission.
			Intent intent1 = new Intent(Intent.ACTION_DIAL, Uri
					.parse("tel:" + getIntent().getStringExtra("phone")));
			startActivity(intent1);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResponse(String response, String url) {
		super.onResponse(response, url);
		try {
			JSONObject jsonObject = new JSONObject(response);
			String resCode = jsonObject.getString("resCode");
			// A claim succeeds only on resCode "0"; for every other code the server's resMessage
			// says why, e.g. that it was claimed before.
			if (resCode.equals("0")) {
				ToastUtil.show(this, "领取成功");
				loadingDialog.dismiss();

			} else {
				ToastUtil.show(this, jsonObject.getString("resMessage"));
			}
			// The screen closes after any parsed response, whether the claim succeeded or not.
			// Only a JSON parse error keeps it open.
			finish();
			loadingDialog.dismiss();
		} catch (JSONException e) {
			e.printStackTrace();
			loadingDialog.dismiss();
		}

	}
}
