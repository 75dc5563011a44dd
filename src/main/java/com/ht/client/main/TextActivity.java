/*
 * Shows one of three fixed texts from resources, chosen by the "title" extra, which also becomes
 * the screen title.
 */
package com.ht.client.main;

import android.os.Bundle;
import android.widget.TextView;

import com.ht.client.main.base.BaseTitleActivity;

public class TextActivity extends BaseTitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_text);
		bindView();
	}

	private void bindView() {
		String title = getIntent().getStringExtra("title");
		setTitle(title);
		TextView tvContent = (TextView) findViewById(R.id.tv_content);
		// Expects a non-null title. Any title other than the three listed leaves the content
		// empty.
		if (title.equals("软件介绍")) {
			tvContent.setText(getResources().getString(R.string.version));
		} else if (title.equals("版本声明")) {
			tvContent
					.setText(getResources().getString(R.string.banquanshengming));
		} else if (title.equals("许可协议")) {
			tvContent.setText(getResources().getString(R.string.xukexieyi));
		}
	}
}
