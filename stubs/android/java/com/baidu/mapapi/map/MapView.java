/* Stand-in for the Baidu map SDK's MapView: a plain View (no tiles) that draws the overlays of its BaiduMap
 * over a flat background and turns taps into map and marker clicks. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MapView extends View {
	private final BaiduMap mMap = new BaiduMap(this);
	private boolean mResumed = true;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return mMap;
	}

	public void onResume() {
		mResumed = true;
		invalidate();
	}

	// Like the SDK's renderer, the stand-in stops drawing the overlays while paused.
	public void onPause() {
		mResumed = false;
	}

	public void onDestroy() {
		mMap.clear();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFEDE8DC);
		if (mResumed) {
			mMap.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			mMap.tap(event.getX(), event.getY());
		}
		return true;
	}
}
