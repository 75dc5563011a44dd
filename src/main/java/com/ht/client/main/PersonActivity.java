/*
 * Personal-information screen: puts activity_person into the titled base layout and sets its
 * title, nothing more.
 */
package com.ht.client.main;

import android.os.Bundle;

import com.ht.client.main.base.BaseTitleActivity;

public class PersonActivity extends BaseTitleActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_person);
		bindView();
	}
	
	private void bindView(){
		setTitle("个人信息");
		
	}
}
