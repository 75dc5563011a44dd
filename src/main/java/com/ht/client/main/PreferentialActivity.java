/*
 * Shows the activity_preferential layout inside the titled base screen; it sets no title and wires
 * no views.
 */
package com.ht.client.main;

import android.os.Bundle;

import com.ht.client.main.base.BaseTitleActivity;

public class PreferentialActivity extends BaseTitleActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_preferential);
		
	}
	
	private void bindView(){
		
	}
}
