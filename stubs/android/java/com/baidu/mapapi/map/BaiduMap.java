/* Stand-in for the Baidu map SDK's BaiduMap: the state of a MapView (centre, span, overlays, listeners) and the
 * projection between coordinates and the view's pixels. */
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.PointF;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	// The SDK hands over a Marker object; the stand-in hands over the tapped marker's position.
	public interface OnMarkerClickListener {
		boolean onMarkerClick(LatLng position);
	}

	final MapView mView;
	private final List<OverlayOptions> mOverlays = new ArrayList<OverlayOptions>();
	private LatLng mCenter = new LatLng(22.5431, 114.0579);
	private double mSpan = 0.02; // degrees of latitude across the shorter side of the view
	private OnMapClickListener mMapClickListener;
	private OnMarkerClickListener mMarkerClickListener;

	BaiduMap(MapView view) {
		mView = view;
	}

	// The stand-in gets no location data, so it draws no location layer.
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void animateMapStatus(MapStatusUpdate update) {
		mCenter = update.mTarget;
		if (update.mSpan > 0) {
			mSpan = update.mSpan;
		}
		mView.invalidate();
	}

	public void addOverlay(OverlayOptions options) {
		mOverlays.add(options);
		mView.invalidate();
	}

	public void clear() {
		mOverlays.clear();
		mView.invalidate();
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mMapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	void draw(Canvas canvas) {
		for (OverlayOptions options : mOverlays) {
			options.draw(canvas, this);
		}
	}

	// A tap within 40 px of a marker goes to the marker listener first, otherwise it is a map click.
	void tap(float x, float y) {
		for (int i = mOverlays.size() - 1; i >= 0; i--) {
			if (mOverlays.get(i) instanceof MarkerOptions) {
				LatLng position = ((MarkerOptions) mOverlays.get(i)).mPosition;
				PointF p = toScreen(position);
				if (Math.hypot(p.x - x, p.y - y) < 40 && mMarkerClickListener != null
						&& mMarkerClickListener.onMarkerClick(position)) {
					return;
				}
			}
		}
		if (mMapClickListener != null) {
			mMapClickListener.onMapClick(fromScreen(x, y));
		}
	}

	private double scale() {
		return Math.min(mView.getWidth(), mView.getHeight()) / mSpan;
	}

	PointF toScreen(LatLng point) {
		double cos = Math.cos(Math.toRadians(mCenter.latitude));
		return new PointF((float) (mView.getWidth() / 2 + (point.longitude - mCenter.longitude) * cos * scale()),
				(float) (mView.getHeight() / 2 - (point.latitude - mCenter.latitude) * scale()));
	}

	LatLng fromScreen(float x, float y) {
		double cos = Math.cos(Math.toRadians(mCenter.latitude));
		return new LatLng(mCenter.latitude - (y - mView.getHeight() / 2) / scale(),
				mCenter.longitude + (x - mView.getWidth() / 2) / scale() / cos);
	}
}
