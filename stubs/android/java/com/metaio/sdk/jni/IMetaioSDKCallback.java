/* Stand-in for the Metaio SDK's IMetaioSDKCallback: what the SDK tells the screen (ready, errors, changes of
 * the tracking state). onError writes the error to the log. */
package com.metaio.sdk.jni;

import android.util.Log;

import com.metaio.sdk.MetaioDebug;

public abstract class IMetaioSDKCallback {

	public abstract void onSDKReady();

	public abstract void onTrackingEvent(TrackingValuesVector trackingValues);

	public void onError(int errorCode, String errorDescription) {
		MetaioDebug.log(Log.ERROR, "SDK error " + errorCode + ": " + errorDescription);
	}

	/**
	 * This only logs here, while the SDK's delete frees the native object behind this one.
	 */
	public void delete() {
		MetaioDebug.log("Released " + getClass().getSimpleName());
	}
}
