/* Stand-in for the Baidu map SDK's PolylineOptions: a line through points (used by the route overlays). */
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class PolylineOptions extends OverlayOptions {
	private List<LatLng> mPoints;
	private int mColor = 0xFF000000;
	private int mWidth = 5;

	/**
	 * Takes a null list or one shorter than two points, unlike the Baidu SDK, which throws
	 * IllegalArgumentException for those.
	 */
	public PolylineOptions points(List<LatLng> points) {
		mPoints = points;
		return this;
	}

	public PolylineOptions color(int color) {
		mColor = color;
		return this;
	}

	public PolylineOptions width(int width) {
		mWidth = width;
		return this;
	}

	@Override
	void draw(Canvas canvas, BaiduMap map) {
		Path path = new Path();
		for (int i = 0; i < mPoints.size(); i++) {
			PointF p = map.toScreen(mPoints.get(i));
			if (i == 0) {
				path.moveTo(p.x, p.y);
			} else {
				path.lineTo(p.x, p.y);
			}
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(mColor);
		paint.setStrokeWidth(mWidth);
		canvas.drawPath(path, paint);
	}
}
