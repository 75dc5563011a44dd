/* Stand-in for the Baidu map SDK's MarkerOptions: an icon standing on a point; with no icon a plain red pin. */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {
	LatLng mPosition;
	private BitmapDescriptor mIcon;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	@Override
	void draw(Canvas canvas, BaiduMap map) {
		PointF p = map.toScreen(mPosition);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		if (mIcon != null) {
			Bitmap bitmap = mIcon.getBitmap(map.mView.getResources());
			canvas.drawBitmap(bitmap, p.x - bitmap.getWidth() / 2, p.y - bitmap.getHeight(), paint);
		} else {
			paint.setColor(0xFFD83A2E);
			canvas.drawCircle(p.x, p.y - 12, 12, paint);
			canvas.drawLine(p.x, p.y - 12, p.x, p.y, paint);
		}
	}
}
