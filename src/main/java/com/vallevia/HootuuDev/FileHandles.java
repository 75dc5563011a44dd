/*
 * Maps storage roots: the external app files folder, its Channels subfolder, the external cache
 * and the internal files folder.
 */
package com.vallevia.HootuuDev;

import android.content.Context;

import java.io.File;

public class FileHandles {
	public static File getMainDirFile(Context _context) {
		return _context.getExternalFilesDir(null);
	}
	
	public static File getChannelsDirFile(Context _context) {
		return _context.getExternalFilesDir("Channels");
	}
	
	public static File getCacheDirFile(Context _context) {
		return _context.getExternalCacheDir();
	}
	
	public static File getDataDirFile(Context _context) {
		return _context.getFilesDir();
	}
}
