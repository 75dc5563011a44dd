/*
 * A titled screen that only sets its content to the dining-to-pay layout, with no logic of its
 * own.
 */
package com.ht.client.main;

import android.os.Bundle;

import com.ht.client.main.base.BaseTitleActivity;

public class DiningToPayActivity extends BaseTitleActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_dining_to_pay);
	}
}
