/*
 * Holds process-wide static state: the TEL string that names the ini file, a fixed analytics
 * switch, intent extra key suffixes, a connectivity check and a helper that empties a folder
 * recursively.
 */
package com.vallevia.HootuuDev;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;

public class Global {
	/**
	 * Null until setTel runs. Being static, it lasts as long as the process.
	 */
	private static String TEL = null;
	private static final boolean SendAnalytic = true;
	
	//EXTRAS KEYS
	public static final String INTENT_EXTRA_KEY_CUSTOMID = ".CUSTOMID";
	public static final String INTENT_EXTRA_KEY_CVSID = ".CVSID";
	public static final String INTENT_EXTRA_KEY_FOTOPATH = ".FOTOPATH";
	public static final String INTENT_EXTRA_KEY_TT = ".TT";
	public static final String INTENT_EXTRA_KEY_WEBPAGEURL = ".WEBPAGEURL";
	public static final String INTENT_EXTRA_KEY_AREL_CACHEDIRPATH = ".AREL_CACHEDIRPATH";
	public static final String INTENT_EXTRA_KEY_AREL_SCENE = ".AREL_SCENE";
	public static final String INTENT_EXTRA_KEY_STREAMINGURL = ".STREAMINGURL";
	public static final String INTENT_EXTRA_KEY_INITCVSID = ".INITCVSID";
	//For the special usage, the extra to identify where the intent comes from
	public static final String INTENT_EXTRA_FROMACTIVITY = ".FROMACTIVITY";
	
	public static void setTel(String _string) {
		TEL = _string;
	}
	
	public static String getTel() {
		return TEL;
	}
	
	public static boolean SendAnalytic() {
		return SendAnalytic;
	}
	
	public static boolean isOnline(Context _context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) _context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
		// A network that is still connecting counts as online. No active network gives false.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Unlike ChannelPage.DeleteFolderRecursive, this keeps the given folder and removes only its
	 * contents. A null listFiles result, for a non-directory or an unreadable folder, returns
	 * without doing anything.
	 */
	public static void CleanFolderRecursive(File Directory) {
	    File[] files = Directory.listFiles();
	    if (files == null) return;
	    for (File file: files) {
	        if (file.isDirectory()) CleanFolderRecursive(file);
	        file.delete();
	    }
	}
	
}
