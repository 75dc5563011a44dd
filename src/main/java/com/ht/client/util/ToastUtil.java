/*
 * Shows a short toast with the given text in the given context.
 */
package com.ht.client.util;

import android.content.Context;
import android.widget.Toast;

/**
 * @Description: 吐司工具
 */
public class ToastUtil {

	public static void show(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
