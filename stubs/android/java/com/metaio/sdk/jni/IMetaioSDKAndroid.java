/* Stand-in for the Metaio SDK object that ARViewActivity holds in metaioSDK. There is no camera and no
 * tracker: nothing is ever tracked, no model is loaded, and a visual search has no picture to send, so it
 * ends at once (EVSS_IDLE) with no result. requestScreenshot really writes a JPEG of the stand-in camera
 * view (plain black) to the path asked for. */
package com.metaio.sdk.jni;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

import com.metaio.sdk.MetaioDebug;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class IMetaioSDKAndroid {
	private final View cameraView;
	private final IGeometryVector loadedGeometries = new IGeometryVector();
	private IVisualSearchCallback visualSearchCallback;

	public IMetaioSDKAndroid(View cameraView) {
		this.cameraView = cameraView;
	}

	public boolean setTrackingConfiguration(String trackingConfiguration) {
		return setTrackingConfiguration(trackingConfiguration, true);
	}

	public boolean setTrackingConfiguration(String trackingConfiguration, boolean readFromFile) {
		MetaioDebug.log("Tracking configuration: " + trackingConfiguration);
		// Any non-empty string counts as loaded here and readFromFile is ignored, while the SDK
		// returns false when the configuration cannot be loaded.
		return trackingConfiguration != null && !trackingConfiguration.equals("");
	}

	public void pauseTracking() {
		MetaioDebug.log("Tracking paused");
	}

	public void resumeTracking() {
		MetaioDebug.log("Tracking resumed");
	}

	public TrackingValues getTrackingValues(int coordinateSystemID) {
		// The coordinate system ID is ignored here, unlike the SDK, which gives that system's own
		// values.
		return new TrackingValues(ETRACKING_STATE.ETS_NOT_TRACKING, "");
	}

	public IGeometryVector getLoadedGeometries() {
		return loadedGeometries;
	}

	public boolean unloadGeometry(IGeometry geometry) {
		return loadedGeometries.remove(geometry);
	}

	public boolean loadEnvironmentMap(String path) {
		return new File(path).isFile();
	}

	public void registerVisualSearchCallback(IVisualSearchCallback callback) {
		visualSearchCallback = callback;
	}

	public void requestVisualSearch(String databaseID, boolean returnFullTrackingConfig) {
		MetaioDebug.log("Visual search in \"" + databaseID + "\": no camera picture to search with");
		if (visualSearchCallback != null) {
			visualSearchCallback.onVisualSearchStatusChanged(EVISUAL_SEARCH_STATE.EVSS_IDLE);
		}
	}

	public void requestScreenshot(String path) {
		Bitmap shot = Bitmap.createBitmap(Math.max(1, cameraView.getWidth()), Math.max(1, cameraView.getHeight()),
				Bitmap.Config.ARGB_8888);
		shot.eraseColor(Color.BLACK);
		try {
			FileOutputStream out = new FileOutputStream(path);
			shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			MetaioDebug.printStackTrace(Log.ERROR, e);
		}
	}
}
