/*
 * Shows the lottery outcome passed in the launching Intent's "result" extra and reports it to the
 * server. onCreate inflates the layout, then bindView sets the title, maps the codes R0 to R5 to a
 * label and calls insert. insert builds a Q_LotteryInsert request from the stored user name and
 * token, the device ID and a brand-model string, and sends it through the base class's doPost.
 * onResponse only logs the reply.
 */
package com.ht.client.main;

import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.ht.client.main.base.BaseTitleActivity;
import com.ht.client.util.LogUtil;
import com.ht.client.util.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LuckyActivity extends BaseTitleActivity {
	private TextView tvLuck;
	private String result;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_lucky);
		bindView();
	}
	private void bindView() {

		setTitle("抽奖结果");
		setDefineVisiable(false);
		tvLuck = (TextView) findViewById(R.id.tv_result);
		result = getIntent().getStringExtra("result");
        // A code outside R0 to R5 leaves the TextView with its layout text, but insert still runs
        // and sends that code as lottery_level.
        if(result.equals("R0")){
		tvLuck.setText("谢谢惠顾");
        }else if(result.equals("R1")){
        	tvLuck.setText("一等奖");
           }else if(result.equals("R2")){
        	tvLuck.setText("二等奖");
           }else if(result.equals("R3")){
        	tvLuck.setText("三等奖");
           }else if(result.equals("R4")){
        	tvLuck.setText("四等奖");
           }else if(result.equals("R5")){
        	tvLuck.setText("五等奖");
           }
        insert();
	}
	
	private void insert() {
		
		
		 TelephonyManager mTm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE); 
		 // The telephony device identifier read here is the value sent under the "imei" key.
		 String imei = mTm.getDeviceId(); 
		 
		 String mtype = android.os.Build.MODEL; // 手机型号 
		 String mtyb = android.os.Build.BRAND;//手机品牌
		 
		 LogUtil.e("imei:"+imei);
		 LogUtil.e("mtype:"+mtyb+mtype);

		JSONObject jsonObject = new JSONObject();
		try {
			String userId = PreferenceUtils.getString("username");
			
			String token = PreferenceUtils.getString("token");
			jsonObject.put("trxcode", "Q_LotteryInsert");
			jsonObject.put("user_id", userId);
			jsonObject.put("lottery_level", result);
			jsonObject.put("imei",imei);
			jsonObject.put("token", token);
			// Brand and model are joined with a hyphen, so brand "X" and model "Y1" give "X-Y1".
			jsonObject.put("mtype",mtyb+"-"+mtype );
			doPost(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onResponse(String response, String url) {
		super.onResponse(response, url);
		LogUtil.e("response:"+response);
	}
}
