/*
 * Shows a merchant's notices. bindView reads the merchant name and id from the launching intent,
 * titles the screen and posts a Q_MernoNotices request through the base class's doPost. The base
 * class then delivers the reply to onResponse. On result code 0000, onResponse turns resBody.datas
 * into NoticeBean objects and shows them through MyAdapter. Any other code is shown to the user as
 * the server's resMessage in a toast.
 */
package com.ht.client.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ht.client.bean.NoticeBean;
import com.ht.client.http.Request;
import com.ht.client.main.base.BaseTitleActivity;
import com.ht.client.util.LogUtil;
import com.ht.client.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnnouncementActivity extends BaseTitleActivity {
	private ListView listView;
	private List<NoticeBean> nList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_announcement);
		bindView();
	}

	private void bindView() {
		String name = getIntent().getStringExtra("name");
		setTitle(name);
		listView = (ListView) findViewById(R.id.listview);

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("trxcode", Request.Q_MernoNotices);
			// If the intent has no id extra, the request goes out without a merno_id key, because
			// org.json's put with a null value removes the key.
			String id=getIntent().getStringExtra("id");
			jsonObject.put("merno_id", id);
			doPost(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onResponse(String response, String url) {
		super.onResponse(response, url);
		LogUtil.e("response:" + response);
		try {
			JSONObject jsonObject = new JSONObject(response);
			String code = jsonObject.getString("resCode");
			// Only 0000 counts as success; a reply without resBody.datas then throws
			// JSONException, the catch only logs it, and the list stays as it was.
			if (code.equals("0000")) {
				JSONObject jsonBody = jsonObject.getJSONObject("resBody");
				JSONArray jsonArray = jsonBody.getJSONArray("datas");
				// A fresh list is built on every successful reply, so notices never accumulate
				// across responses.
				nList = new ArrayList<NoticeBean>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					NoticeBean noticeBean = new NoticeBean();
					String message = json.getString("message");
					noticeBean.setMessage(message);
					String time = json.getString("time");
					noticeBean.setTime(time);
					nList.add(noticeBean);
				}
				// Resource id 0 is never used, because getView inflates its own row layout instead
				// of relying on ArrayAdapter's default.
				MyAdapter adapter = new MyAdapter(this, 0, nList);
				listView.setAdapter(adapter);
			} else {
				String mes = jsonObject.getString("resMessage");
				ToastUtil.show(this, mes);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	class MyAdapter extends ArrayAdapter<NoticeBean> {

		public MyAdapter(Context context, int resource,
				List<NoticeBean> objects) {
			super(context, resource, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			// A row is inflated only when no recycled view is offered; the holder stored as its
			// tag spares findViewById on reuse.
			if (convertView == null) {
				convertView = View.inflate(getContext(),
						R.layout.listview_item_announcement, null);
				holder = new ViewHolder();

				holder.tvMessage = (TextView) convertView
						.findViewById(R.id.tv_message);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Only the message text is bound to the row.
			holder.tvMessage.setText(getItem(position).getMessage());

			return convertView;

		}

		class ViewHolder {
			TextView tvMessage;
			TextView tvTime;
		}
	}

}
