/*
 * Keyword input screen. The title bar's custom button is labelled "搜索", and pressing it runs
 * onDefineLisenter, which returns the typed text to the caller and closes the screen.
 */
package com.ht.client.main;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.ht.client.main.base.BaseTitleActivity;

/**
 * 关键字搜索:标题栏的"搜索"以结果码10带回"kw"
 */
public class SeachActivity extends BaseTitleActivity {
	private EditText etKw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_seach);
		bindView();
	}

	private void bindView() {
		setTitle("搜索餐厅");
		setDefineTxt("搜索");
		etKw = (EditText) findViewById(R.id.et_kw);
	}

	@Override
	public void onDefineLisenter() {
		super.onDefineLisenter();
		// An empty keyword is sent too; DiningActivity then searches without one.
		Intent intent = new Intent();
		intent.putExtra("kw", etKw.getText().toString());
		// Result code 10 is the only result this screen sets; leaving with back gives the caller
		// the default cancelled result and no "kw".
		setResult(10, intent);
		finish();
	}
}
