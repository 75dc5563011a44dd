/* Stand-in for the Baidu map SDK's BitmapDescriptor: a marker icon, here a drawable resource decoded when first
 * drawn. */
package com.baidu.mapapi.map;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapDescriptor {
	private final int mResId;
	private Bitmap mBitmap;

	BitmapDescriptor(int resId) {
		mResId = resId;
	}

	Bitmap getBitmap(Resources res) {
		if (mBitmap == null) {
			mBitmap = BitmapFactory.decodeResource(res, mResId);
		}
		return mBitmap;
	}
}
