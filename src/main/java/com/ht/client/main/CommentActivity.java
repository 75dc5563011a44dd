/*
 * Shows the comments for one merchant, whose id arrives as the "id" intent extra. bindView posts a
 * Q_MernoComments request and shows a loading dialog. onResponse parses the reply's resBody.datas
 * array into CommentBean objects and gives them to a new MyComAdapter on the list view. Each row
 * shows a formatted time, the message, a masked guest id and an avatar loaded through Volley from
 * the image server.
 */
package com.ht.client.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.ht.client.bean.CommentBean;
import com.ht.client.http.Config;
import com.ht.client.main.base.BaseTitleActivity;
import com.ht.client.util.MyApplication;
import com.ht.client.util.AlertUtils;
import com.ht.client.util.BitmapCache;
import com.ht.client.util.HTUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <p>
 * <b>评论列表</b>
 * </p>
 */
public class CommentActivity extends BaseTitleActivity {
	

	
	private String mernoId;
	private ListView listView;
	private MyComAdapter mAdapter;
	private List<CommentBean> mList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_comment);
		bindView();
	}

	private void bindView() {
		setTitle("用户评论");
		mernoId = getIntent().getStringExtra("id");
		listView = (ListView)findViewById(R.id.listview);
		// Page number and size are sent as strings. This screen only ever requests page 1 with a
		// page size of 20, so no further comments are loaded.
		try {
			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put("trxcode", "Q_MernoComments");
			jsonRequest.put("merno_id", mernoId);
			jsonRequest.put("pageSize", "20");
			jsonRequest.put("pageNo", "1");
			doPost(jsonRequest);
			AlertUtils.showLoadingDialog(this, R.string.loading);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResponse(String response, String url) {
		super.onResponse(response, url);
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(response);
			String resCode = jsonObject.getString("resCode");
			// Only resCode "0000" fills the list. Any other code leaves the list view without an
			// adapter, though the dialog is still closed below.
			if (resCode.equals("0000")) {
				JSONObject jsonBody = jsonObject.getJSONObject("resBody");
				JSONArray jsonArray = jsonBody.getJSONArray("datas");
				mList = new ArrayList<CommentBean>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					CommentBean cBean = new CommentBean();
					
					// getString throws JSONException when any of these five keys is missing from
					// any entry. That abandons the whole parse, so no adapter is set even for the
					// entries already read.
					String Guest_id = json.getString("Guest_id");
					cBean.setGuest_id(Guest_id);
							
					String Message = json.getString("Message");
					cBean.setMessage(Message);

					String Fenshu = json.getString("Fenshu");
					cBean.setFenshu(Fenshu);
					
					String Time = json.getString("Time");
					cBean.setTime(Time);
					
					String user_logo_image = json.getString("user_logo_image");
					cBean.setUser_logo_image(user_logo_image);
					
					mList.add(cBean);
				}

				// Each successful response builds a new adapter over a newly created list rather
				// than updating an existing one.
				MyComAdapter cAdapter = new MyComAdapter(this, 0,
						mList);
				listView.setAdapter(cAdapter);
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		 }
		// This sits after the try block, so the loading dialog closes on success, on a non-"0000"
		// code and on a parse error alike.
		AlertUtils.dismissLoadingDialog();
	}


	/**
	 * Row adapter for comments. It inflates its own row layout, so the resource id passed to super
	 * is unused, and every adapter uses the app's one Volley queue.
	 */
	class MyComAdapter extends ArrayAdapter<CommentBean> {
		RequestQueue mQueue;

		public MyComAdapter(Context context, int textViewResourceId,
				List<CommentBean> objects) {
			super(context, textViewResourceId, objects);
			mQueue = MyApplication.getInstance().getRequestQueue();
		}

		class ViewHolder{
			TextView tvTime;
			TextView tvMessage;
		
			TextView tvName;
			ImageView ivPic;
			NetworkImageView niIcon;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled. A view is inflated and its child views cached in a ViewHolder tag
			// only when no recycled view is offered; otherwise the cached holder is reused, which
			// avoids repeated findViewById lookups.
			if (convertView == null) {
				convertView = View.inflate(getContext(), R.layout.listview_item_comments, null);
				holder = new ViewHolder();
				
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tvMessage = (TextView) convertView.findViewById(R.id.tv_message);
				
				holder.niIcon = (NetworkImageView) convertView.findViewById(R.id.ni_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.tvTime.setText(HTUtil.rulesDate(getItem(position).getTime()));
			holder.tvMessage.setText(getItem(position).getMessage());
			// Only the first 5 characters of the guest id are shown
			String name = getItem(position).getGuest_id();
			// For example, a guest id "abcdefgh" shows as "abcde******". Ids of five characters or
			// fewer are shown unchanged.
			if (name.length() > 5) {
				name = name.substring(0, 5) + "******";
			}
			holder.tvName.setText(name);
			
			ImageLoader imageLoader = new ImageLoader(mQueue, new BitmapCache());
			// The avatar URL is the image server address followed directly by the comment's
			// user_logo_image value, exactly as the server sent it.
			holder.niIcon.setImageUrl(Config.IMG_SERVER_ADDRESS + getItem(position).getUser_logo_image(), imageLoader);
			
			return convertView;
		}

	}

}
