/*
 * Settings screen with a fixed list of six entries, built by addData and shown through MyAdapter.
 * OnItemClick acts by list position, so its branches depend on addData's order. The update check
 * only shows a toast. The three text entries open TextActivity with a title that it matches to
 * choose its content. The last entry logs out.
 */
package com.ht.client.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ht.client.main.base.BaseTitleActivity;
import com.ht.client.util.MyApplication;
import com.ht.client.util.PreferenceUtils;
import com.ht.client.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends BaseTitleActivity {

	private ListView listView;
	private List<String> mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_setting);
		// The data must exist before bindView, because bindView hands mList to the adapter.
		addData();
		bindView();
	}

	private void bindView() {
		setTitle("设置");
		listView = (ListView) findViewById(R.id.listview);
		MyAdapter adapter = new MyAdapter(this, 0, mList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClick());
	}

	class OnItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions follow addData's order; reordering the list changes what each tap does.
			// Position 1 does nothing.
			if (position == 0) {
				ToastUtil.show(SettingActivity.this, "当前版本已经是最新版本了");
			} else if (position == 1) {
			} else if (position == 2) {
				Intent intent = new Intent();
				intent.setClass(SettingActivity.this, TextActivity.class);
				// These titles must equal the strings TextActivity compares, or it shows no
				// content.
				intent.putExtra("title", "软件介绍");
				startActivity(intent);
			} else if (position == 3) {
				Intent intent = new Intent();
				intent.setClass(SettingActivity.this, TextActivity.class);
				intent.putExtra("title", "版本声明");
				startActivity(intent);
			} else if (position == 4) {
				Intent intent = new Intent();
				intent.setClass(SettingActivity.this, TextActivity.class);
				intent.putExtra("title", "许可协议");
				startActivity(intent);
			} else if (position == 5) {
				 // Logout calls exitMain, clears the saved username, password and token, then opens
				 // LoginActivity with "exit" set to true.
				 MyApplication.getInstance().exitMain();
				 PreferenceUtils.putString("username", "");
				 PreferenceUtils.putString("password", "");
				 PreferenceUtils.putString("token", "");
				 
				 Intent intent = new Intent();
				 intent.putExtra("exit", true);
				 intent.setClass(SettingActivity.this, LoginActivity.class);
				 startActivity(intent);
			}
		}

	}

	/**
	 * Six fixed labels, positions 0 to 5, matched by OnItemClick.
	 */
	private void addData() {
		mList = new ArrayList<String>();
		mList.add("检测更新");
		mList.add("招商合作");
		mList.add("软件介绍");
		mList.add("版本声明");
		mList.add("许可协议");
		mList.add("退出登录");
	}

	/**
	 * Shows each label in a single-text row and reuses inflated rows through the ViewHolder tag.
	 */
	class MyAdapter extends ArrayAdapter<String> {

		public MyAdapter(Context context, int textViewResourceId,
				List<String> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(getContext(),
						R.layout.listview_item_setting, null);
				holder = new ViewHolder();
				holder.tvTitle = (TextView) convertView
						.findViewById(R.id.tv_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tvTitle.setText(getItem(position).toString());

			return convertView;
		}

		class ViewHolder {
			TextView tvTitle;
		}
	}
}
