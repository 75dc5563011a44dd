/*
 * Shows a 360-degree view: the URL passed in the "360path" extra is loaded into the layout's
 * WebView with JavaScript turned on, under a fixed title.
 */
package com.ht.client.main;

import android.os.Bundle;
import android.webkit.WebView;

import com.ht.client.main.base.BaseTitleActivity;

public class PanoramicViewActivity extends BaseTitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_panoramic);
		
		bindView();
	}

	private void bindView() {
		setTitle("360全景");
		
		String path = getIntent().getStringExtra("360path");
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(path);
	}
}
