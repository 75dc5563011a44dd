/* Stand-in for the Metaio SDK's AssetsManager: extractAllAssets really copies every file of the app's assets
 * (sub folders too) into the app's files dir; getAssetPath gives the path of an extracted asset, or null when
 * it is not there. */
package com.metaio.tools.io;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetsManager {

	public static void extractAllAssets(Context context, boolean overwrite) throws IOException {
		extract(context.getAssets(), "", context.getFilesDir(), overwrite);
	}

	private static void extract(AssetManager assets, String path, File filesDir, boolean overwrite)
			throws IOException {
		for (String name : assets.list(path)) {
			String assetPath = path.equals("") ? name : path + "/" + name;
			String[] children = assets.list(assetPath);
			File target = new File(filesDir, assetPath);
			if (children != null && children.length > 0) {
				extract(assets, assetPath, filesDir, overwrite);
			} else if (overwrite || !target.exists()) {
				target.getParentFile().mkdirs();
				InputStream in = assets.open(assetPath);
				OutputStream out = new FileOutputStream(target);
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				in.close();
				out.close();
			}
		}
	}

	public static String getAssetPath(Context context, String assetPath) {
		File file = new File(context.getFilesDir(), assetPath);
		return file.exists() ? file.getPath() : null;
	}
}
