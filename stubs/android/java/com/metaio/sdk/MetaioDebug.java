/* Stand-in for the Metaio SDK's MetaioDebug: writes the SDK's messages to the Android log under the tag
 * "MetaioSDK". */
package com.metaio.sdk;

import android.util.Log;

public class MetaioDebug {
	private static final String TAG = "MetaioSDK";

	public static void log(String message) {
		log(Log.DEBUG, message);
	}

	public static void log(int level, String message) {
		Log.println(level, TAG, String.valueOf(message));
	}

	public static void printStackTrace(int level, Exception e) {
		Log.println(level, TAG, Log.getStackTraceString(e));
	}
}
