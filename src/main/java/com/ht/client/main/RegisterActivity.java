/*
 * Creates a guest account from a user name and password typed on screen. doRegist checks that both
 * are non-empty, gathers the device id, model and brand, posts a registration request and shows a
 * loading dialog. onResponse or onErrorResponse later closes that dialog. On success the typed
 * name and password are saved to preferences and the screen closes; otherwise the server's message
 * is shown.
 */
package com.ht.client.main;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.ht.client.main.base.BaseTitleActivity;
import com.ht.client.util.AlertUtils;
import com.ht.client.util.LogUtil;
import com.ht.client.util.PreferenceUtils;
import com.ht.client.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseTitleActivity implements OnClickListener{
	private EditText etUserName,etPassWord;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_register);
		bindView();
	}
	
	private void bindView(){
		setTitle("注册");
		etUserName = (EditText) findViewById(R.id.et_username);
		etPassWord = (EditText) findViewById(R.id.et_password);
		
		findViewById(R.id.btn_regist).setOnClickListener(this);
	}
	
	private void doRegist(){
		
		String username = etUserName.getText().toString();
		// Empty fields stop here with a toast, so nothing is sent and no dialog appears.
		if(TextUtils.isEmpty(username )){
			ToastUtil.show(this, "用户名不能为空");
			return;
		}
		
		String password = etPassWord.getText().toString();
		if(TextUtils.isEmpty(password)){
			ToastUtil.show(this,"密码不能为空");
			return;
		}
		
		
		TelephonyManager mTm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String imei = mTm.getDeviceId();
        String mtype = Build.MODEL; // 手机型号
        String mtyb = Build.BRAND;//手机品牌
        
        LogUtil.e("imei:"+imei);
        LogUtil.e("mtype:"+mtyb+mtype);
		try {
			JSONObject jsonObject = new JSONObject();
			// The name is URL-encoded twice while the password is sent as typed; for example "a b"
			// becomes "a+b" and then "a%2Bb".
			username = URLEncoder.encode(URLEncoder.encode(username, "UTF-8"), "UTF-8");
			jsonObject.put("guest_id", username);
			jsonObject.put("password", password);
			jsonObject.put("trxcode", "T_GuestRegister");
			jsonObject.put("phone_imei_id", imei);
			jsonObject.put("phone_sys_type", "android");
			// Brand and model are joined with no separator, so brand B and model M give "BM".
			jsonObject.put("mtype", mtyb+mtype);
			doPost(jsonObject);
			// The dialog is shown only after doPost returns without throwing; an encoding or JSON
			// failure skips both.
			AlertUtils.showLoadingDialog(this, R.string.regist);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_regist:
			doRegist();
			break;

		default:
			break;
		}
	}	
	
	
	@Override
	public void onErrorResponse(VolleyError error) {
		// Clears the dialog shown by doRegist and reports failure without any server message.
		AlertUtils.dismissLoadingDialog();
		ToastUtil.show(this, "注册失败");
	}
	
	@Override
	public void onResponse(String response ,String url) {
		LogUtil.e("response："+ response);
		AlertUtils.dismissLoadingDialog();
		try {
			JSONObject jsonObject = new JSONObject(response);
			
			String resCode = jsonObject.getString("resCode");
			
			if(resCode.equals("0000"))
			{
				ToastUtil.show(this, "注册成功");
				// Saves the fields as currently typed, not the encoded name that was sent, so the
				// stored username is plain text.
				String username = etUserName.getText().toString();
				String password = etPassWord.getText().toString();
				PreferenceUtils.putString("username", username);
				PreferenceUtils.putString("password", password);
				finish();
			}else
			{
				String resMessage = jsonObject.getString("resMessage");
				ToastUtil.show(this, resMessage);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	
}
