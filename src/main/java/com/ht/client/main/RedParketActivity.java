/*
 * Lists the guest's usable red packets, fetched from the server on every onResume when a token is
 * stored. A loading dialog covers the request, and onResponse dismisses it before parsing each
 * entry into a RedPacketBean and binding the list through MyAdapter. The isUser extra picks each
 * row's action. In that mode, tapping a row hands the chosen packet back to the caller with result
 * code 20 and closes the screen; otherwise it opens CreateCodeActivity with the packet number.
 */
package com.ht.client.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ht.client.bean.RedPacketBean;
import com.ht.client.main.base.BaseTitleActivity;
import com.ht.client.util.HTUtil;
import com.ht.client.util.LoadingDialog;
import com.ht.client.util.LogUtil;
import com.ht.client.util.PreferenceUtils;
import com.ht.client.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedParketActivity extends BaseTitleActivity {
	private ListView listView;
	private String token;
	private List<RedPacketBean> kBeans;
	/**
	 * Set from the launching intent's isUser extra; decides for every row whether the select view
	 * or the show-code view is visible.
	 */
	private boolean isUser = false;
	private int totel = 0;
	/**
	 * Kept so that a dialog from an earlier onResume is dismissed before a new one is shown;
	 * onResponse dismisses the current one.
	 */
	private LoadingDialog loadingDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_redparket);
		bindView();
	}
	
	private void bindView(){
		setTitle("红包");
		isUser = getIntent().getBooleanExtra("isUser", false);
		totel = getIntent().getIntExtra("amount", 0);
		token = PreferenceUtils.getString("token");
		// Without a token the login screen is opened as a plain start; onResume then sends nothing
		// until a token exists when this screen comes back.
		if(TextUtils.isEmpty(token)){
			Intent intent = new Intent();
			intent.setClass(RedParketActivity.this, LoginActivity.class);
			startActivity(intent);
		}
		listView = (ListView) findViewById(R.id.listview);
	
		
	
	}
	@Override
	protected void onResume() {
		super.onResume();
		token = PreferenceUtils.getString("token");
		if(!TextUtils.isEmpty(token))
		{
			JSONObject jsonObject = new JSONObject();
			try {
				// Queries usable packets with merno_id sent as an empty string rather than left
				// out.
				jsonObject.put("trxcode", "Q_GuestRedBagsCanUse");
				jsonObject.put("token", token);
				jsonObject.put("merno_id", "");
				doPost(jsonObject);
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				loadingDialog  = new LoadingDialog(this);
				loadingDialog.show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	
	@Override
	public void onResponse(String response , String url) {
		super.onResponse(response,url);
		LogUtil.e("response:"+response);
		// Dismissed before parsing so the dialog closes even when the reply is an error or fails
		// to parse.
		loadingDialog.dismiss();
		try {
			JSONObject jsonObject = new JSONObject(response);
			
			String resCode = jsonObject.getString("resCode");
			
			if(resCode.equals("0000"))
			{
				
				JSONObject jsonBody = jsonObject.getJSONObject("resBody");
				JSONArray jsonArray = jsonBody.getJSONArray("datas");
				// A fresh list each time, so a refresh replaces rows instead of appending. A
				// missing key aborts parsing before the adapter is set, which leaves the previous
				// rows.
				kBeans = new ArrayList<RedPacketBean>();
				for(int i = 0 ; i < jsonArray.length() ; i++){
					JSONObject json = jsonArray.getJSONObject(i);
					RedPacketBean packetBean = new RedPacketBean();
					//红包编号
					String redbag_no = json.getString("redbag_no");
					packetBean.setRedbag_no(redbag_no);
					//流水号
					String seqno = json.getString("seqno");
					packetBean.setSeqno(seqno);
					//面额
					String amt = json.getString("amt");
					packetBean.setAmt(amt);
					//到期时间
					String end_date = json.getString("end_date");
					packetBean.setEnd_date(end_date);
					
					
					kBeans.add(packetBean);
					
				}
				MyAdapter adapter = new MyAdapter(this, 0, kBeans);
				listView.setAdapter(adapter);
			}else{
				String resMessage = jsonObject.getString("resMessage");
				ToastUtil.show(RedParketActivity.this, resMessage);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rows use listview_item_mycoupon with a ViewHolder kept in the tag; the resource id 0 passed
	 * to the constructor is never inflated because getView is overridden.
	 */
	class MyAdapter extends ArrayAdapter<RedPacketBean> {

		public MyAdapter(Context context, int textViewResourceId,
                         List<RedPacketBean> objects) {
			super(context, textViewResourceId, objects);
		}
		class ViewHolder {
			TextView tvTime,tvTip,tvXiaofei,tvShiyong;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(getContext(), R.layout.listview_item_mycoupon, null);
				holder = new ViewHolder();
				holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tvTip = (TextView) convertView.findViewById(R.id.tv_dinner);
				holder.tvXiaofei = (TextView) convertView.findViewById(R.id.tv_user);
				
				holder.tvShiyong = (TextView) convertView.findViewById(R.id.tv_shiyong);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
				
			// Exactly one of the two action views is visible, chosen by isUser; both visibilities
			// are set so neither state depends on the layout default.
			if(isUser)
			{
				holder.tvXiaofei.setVisibility(View.VISIBLE);
				holder.tvShiyong.setVisibility(View.GONE);
				
			}else{
				
				holder.tvXiaofei.setVisibility(View.GONE);
				holder.tvShiyong.setVisibility(View.VISIBLE);
				
			}
			holder.tvTime.setText("到期时间:"+HTUtil.rulesTime(getItem(position).getEnd_date()));
			holder.tvTip.setText("红包编号"+getItem(position).getRedbag_no());
			// Returns this position's packet as a Serializable extra named item with result code
			// 20, which only reaches a caller that used startActivityForResult.
			holder.tvXiaofei.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("item", (Serializable) getItem(position));
					setResult(20, intent);
					finish();
				}
			});
			
			holder.tvShiyong.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(RedParketActivity.this, CreateCodeActivity.class);
					intent.putExtra("code", getItem(position).getRedbag_no());
					startActivity(intent);
				}
			});
			
			return convertView;
		}
	}
	
	
}
