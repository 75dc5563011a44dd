/*
 * Builds a two-item dialog whose item 0 launches the camera and any other item the gallery picker,
 * both for a result that the calling activity handles.
 */
package com.ht.client.view.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.ht.client.main.R;
import com.ht.client.util.PreferenceUtils;

import java.io.File;

/**
 * The profile photo picker: take a photo (request 7, the photo's file path kept in the
 * preference "photo_url") or choose one from the gallery (request 8).
 */
public class DialogHelper {

	public static AlertDialog createAlertDialog(final Activity activity) {
		return new AlertDialog.Builder(activity)
				.setTitle(R.string.view_photo_title)
				.setItems(R.array.view_photo_items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							// A new file name per shot, from the current time in milliseconds, in
							// the root of external storage.
							File file = new File(Environment.getExternalStorageDirectory(),
									System.currentTimeMillis() + ".jpg");
							// Saved before the camera starts, because the result for request 7
							// carries no path; the caller reads it back from "photo_url".
							PreferenceUtils.putString("photo_url", file.getAbsolutePath());
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// EXTRA_OUTPUT tells the camera to write the full picture to this
							// file.
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
							activity.startActivityForResult(intent, 7);
						} else {
							Intent intent = new Intent(Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							intent.setType("image/*");
							activity.startActivityForResult(intent, 8);
						}
					}
				}).create();
	}
}
