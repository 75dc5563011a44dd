/*
 * Writes error-level log lines under one fixed tag.
 */
package com.ht.client.util;

import android.util.Log;

/**
 * @Description: 日志工具
 */
public class LogUtil {
	private static final String TAG = "HTClient";

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
