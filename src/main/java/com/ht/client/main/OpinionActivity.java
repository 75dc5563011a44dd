/*
 * Collects a text opinion about a merchant and posts it as a comment. The title bar's define
 * button, labelled "提交", triggers onDefineLisenter, which validates and posts. The reply arrives
 * in onResponse, which thanks the user and closes the screen on success or toasts the server's
 * message otherwise.
 */
package com.ht.client.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.ht.client.main.base.BaseTitleActivity;
import com.ht.client.util.LogUtil;
import com.ht.client.util.PreferenceUtils;
import com.ht.client.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class OpinionActivity extends BaseTitleActivity {

	private EditText editText;
	/**
	 * Merchant id taken from the "id" extra and sent as merno_id.
	 */
	private String mernoId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_opinion);
		bindView();
	}

	private void bindView() {
		setTitle("意见反馈");
		setDefineTxt("提交");
		setDefineVisiable(true);
		mernoId = getIntent().getStringExtra("id");
		editText = (EditText) findViewById(R.id.edittext);
	}

	@Override
	public void onDefineLisenter() {
		super.onDefineLisenter();
		String opinion = editText.getText().toString().trim();
		// Input that is empty after trimming is rejected with a toast and nothing is posted.
		if (TextUtils.isEmpty(opinion)) {
			ToastUtil.show(this, "意见不能为空");
		} else {
			String token = PreferenceUtils.getString("token");
			try {
				// the message is URL-encoded twice
				opinion = URLEncoder.encode(
						URLEncoder.encode(opinion, "UTF-8"),
						"UTF-8");
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("trxcode", "T_GuestAddComment");
				jsonObject.put("token", token);
				jsonObject.put("merno_id", mernoId);
				jsonObject.put("message", opinion);
				// The score field is always sent as "5".
				jsonObject.put("fenshu", "5");
				doPost(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onResponse(String result, String mMethod) {
		super.onResponse(result, mMethod);
		LogUtil.e("response:" + result);
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(result);
			// On "0000" the activity finishes after the thank-you toast.
			if (jsonObject.getString("resCode").equals("0000")) {
				ToastUtil.show(this, "感谢你的意见!谢谢");
				finish();
			} else {
				String message = jsonObject.getString("resMessage");
				ToastUtil.show(this, message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
