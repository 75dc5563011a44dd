/*
 * Shows route directions: bindView binds the "list" string extra through an ArrayAdapter with the
 * listview_item_describe row layout, so each string becomes one row in the order given.
 */
package com.ht.client.main;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ht.client.main.base.BaseTitleActivity;

import java.util.ArrayList;

/**
 * 路线描述:逐条列出LocationActivity传来的"list"中的路段说明
 */
public class DescribeActivity extends BaseTitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_describe);
		bindView();
	}

	private void bindView() {
		setTitle("路线描述");
		// The list is empty until a route search on the map screen has finished.
		ArrayList<String> mList = getIntent().getStringArrayListExtra("list");
		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(new ArrayAdapter<String>(this,
				R.layout.listview_item_describe, mList));
	}
}
