/*
 * Runs only the base class setup, adding no content view or data of its own.
 */
package com.ht.client.main;

import android.os.Bundle;

import com.ht.client.main.base.BaseTitleActivity;

public class MessageActivity extends BaseTitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
