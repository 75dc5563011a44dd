/*
 * Starts the crop for a photo Uri and unpacks the bitmap it sends back; the owning activity
 * receives the result under request code 9 and passes its Intent to saveCropPhoto.
 */
package com.ht.client.view.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Crops a picked or taken photo to a square avatar (request 9) and reads the cropped bitmap
 * from the crop's result.
 */
public class CropPhotoUtil {
	private Activity activity;

	public CropPhotoUtil(Activity activity) {
		this.activity = activity;
	}

	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// The output is 150 by 150 pixels, in the 1:1 frame set above.
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, 9);
	}

	/**
	 * The crop returns its bitmap in the "data" extra because of "return-data".
	 */
	public Bitmap saveCropPhoto(Intent data) {
		// data must not be null; a result without the extra gives null.
		return (Bitmap) data.getParcelableExtra("data");
	}
}
