/* Stand-in for the Metaio SDK's ARViewActivity: an Activity that shows a plain black view in place of the
 * camera picture, with the subclass's GUI layout (getGUILayout) inflated over it into mGUIView, and a
 * stand-in SDK in metaioSDK. When the camera view is attached to the window the stand-in's surface is ready:
 * loadContents() runs once and the subclass's SDK callback gets onSDKReady(). Each draw of the camera view is
 * a frame (onDrawFrame), which reports a change of the tracking state to the callback. */
package com.metaio.sdk;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.metaio.sdk.jni.ETRACKING_STATE;
import com.metaio.sdk.jni.IGeometry;
import com.metaio.sdk.jni.IMetaioSDKAndroid;
import com.metaio.sdk.jni.IMetaioSDKCallback;
import com.metaio.sdk.jni.TrackingValues;
import com.metaio.sdk.jni.TrackingValuesVector;

public abstract class ARViewActivity extends Activity {
	protected IMetaioSDKAndroid metaioSDK;
	protected View mGUIView;
	private boolean contentsLoaded;
	private ETRACKING_STATE reportedTrackingState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View cameraView = new View(this) {
			@Override
			protected void onAttachedToWindow() {
				super.onAttachedToWindow();
				onSurfaceReady();
			}

			@Override
			protected void onDraw(Canvas canvas) {
				super.onDraw(canvas);
				onDrawFrame();
			}
		};
		cameraView.setBackgroundColor(Color.BLACK);
		metaioSDK = new IMetaioSDKAndroid(cameraView);
		FrameLayout root = new FrameLayout(this);
		root.addView(cameraView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mGUIView = getLayoutInflater().inflate(getGUILayout(), root, false);
		root.addView(mGUIView);
		setContentView(root);
	}

	private void onSurfaceReady() {
		if (!contentsLoaded) {
			contentsLoaded = true;
			loadContents();
		}
		IMetaioSDKCallback callback = getMetaioSDKCallbackHandler();
		if (callback != null) {
			callback.onSDKReady();
		}
	}

	public void onDrawFrame() {
		TrackingValues trackingValues = metaioSDK.getTrackingValues(1);
		IMetaioSDKCallback callback = getMetaioSDKCallbackHandler();
		if (callback != null && trackingValues.getState() != reportedTrackingState) {
			reportedTrackingState = trackingValues.getState();
			TrackingValuesVector event = new TrackingValuesVector();
			event.add(trackingValues);
			callback.onTrackingEvent(event);
		}
	}

	protected abstract int getGUILayout();

	protected abstract IMetaioSDKCallback getMetaioSDKCallbackHandler();

	protected abstract void loadContents();

	protected abstract void onGeometryTouched(IGeometry geometry);
}
