/*
 * Reads and writes one private preferences file named "config", reached through the application
 * instance.
 */
package com.ht.client.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @Description: 保存配置(用户名、token等),通过MyApplication取得Context
 */
public class PreferenceUtils {
	private static final String NAME = "config";

	private static SharedPreferences getPreferences() {
		// This works only after MyApplication.onCreate has set the instance.
		return MyApplication.getInstance().getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * 没有保存过时返回""
	 */
	public static String getString(String key) {
		return getPreferences().getString(key, "");
	}

	public static void putString(String key, String value) {
		// commit() writes synchronously on the calling thread.
		getPreferences().edit().putString(key, value).commit();
	}

	public static void putInt(String key, int value) {
		getPreferences().edit().putInt(key, value).commit();
	}
}
