/*
 * Collects a username and password, prefilled from the values saved by the last successful login,
 * and posts a T_GuestLogin request. onResponse closes the loading dialog; on success it stores the
 * token, guest_id and the typed credentials that LaucherActivity reuses for auto-login, then
 * finishes with result code 10.
 */
package com.ht.client.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ht.client.main.base.BaseTitleActivity;
import com.ht.client.util.AlertUtils;
import com.ht.client.util.LogUtil;
import com.ht.client.util.PreferenceUtils;
import com.ht.client.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseTitleActivity implements
		View.OnClickListener {
	private EditText etUsername, etPassword;
	private boolean isExit = false; // 是否从主界面退出切换账户到登录界面的

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_login);
		bindView();
	}

	private void bindView() {
		setTitle("登录");

		// When the exit extra is true, a successful login also opens TabManagerActivity.
		isExit = getIntent().getBooleanExtra("exit", false);

		// username
		etUsername = (EditText) findViewById(R.id.et_username);

		String username = PreferenceUtils.getString("username");
		etUsername.setText(username);

		// password
		etPassword = (EditText) findViewById(R.id.et_password);

		String password = PreferenceUtils.getString("password");
		etPassword.setText(password);

		// login
		findViewById(R.id.btn_login).setOnClickListener(this);

		// register
		findViewById(R.id.btn_regist).setOnClickListener(this);

		// forget
		findViewById(R.id.btn_forget).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login: // 登录
			doLogin();
			break;
		case R.id.btn_regist: // 注册
			Intent intent = new Intent();
			intent.setClass(this, RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_forget: // 忘记密码
			ToastUtil.show(this, "安全性等问题待讨论");
			break;
		default:
			break;
		}
	}

	/**
	 * 登录
	 */
	private void doLogin() {
		String username = etUsername.getText().toString();
		// The username is checked before the password, so only one empty-field toast appears per
		// tap.
		if (TextUtils.isEmpty(username)) {
			ToastUtil.show(this, "用户名不能为空");
		} else {
			String password = etPassword.getText().toString();
			if (TextUtils.isEmpty(password)) {
				ToastUtil.show(this, "密码不能为空");
			} else {
				// 配置参数，
				JSONObject jsonObject = new JSONObject();
				try {
					// Encoded twice, the same way as the launcher's auto-login request; the
					// password is sent as typed.
					username = URLEncoder.encode(URLEncoder.encode(username,"UTF-8"),"UTF-8");
					
					jsonObject.put("guest_id", username);
					jsonObject.put("password", password);
					jsonObject.put("trxcode", "T_GuestLogin");
					doPost(jsonObject);

					// The loading dialog appears only if building and posting the request threw no
					// exception; onResponse dismisses it.
					AlertUtils.showLoadingDialog(this, R.string.login);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
			}
		}
	}

	@Override
	public void onResponse(String response, String url) {
		LogUtil.e("response：" + response);
		// Dismissed before parsing, so it closes even when the reply is malformed.
		AlertUtils.dismissLoadingDialog();
		try {
			JSONObject jsonObject = new JSONObject(response);
			String resCode = jsonObject.getString("resCode");
			String message = null;
			if (resCode.equals("0000")) {
				message = "登录成功";
				ToastUtil.show(this, message);
				JSONObject json = jsonObject.getJSONObject("resBody");
				String token = json.getString("token");
				PreferenceUtils.putString("token", token);

				// Saves the trimmed field text, not the encoded form that was sent.
				String username = etUsername.getText().toString().trim();
				PreferenceUtils.putString("username", username);// 登录账户

				String password = etPassword.getText().toString().trim();
				PreferenceUtils.putString("password", password);

				String guest_id = json.getString("guest_id");
				PreferenceUtils.putString("guest_id", guest_id);// 客户编号

				// Result code 10 tells the caller the login succeeded; finish runs before the
				// optional TabManagerActivity start.
				setResult(10);
				finish();
				if (isExit) {
					Intent intent = new Intent();
					intent.setClass(this, TabManagerActivity.class);
					startActivity(intent);
				}
			} else {
				// On failure the server's resMessage is shown and the stored credentials are left
				// unchanged.
				message = jsonObject.getString("resMessage");
				ToastUtil.show(this, message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
