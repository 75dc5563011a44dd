/* Stand-in for the overlay helper classes that Baidu ships as demo source (com.baidu.mapapi.overlayutil): the base
 * of the route overlays. It puts a route on a BaiduMap as a line through the steps' points with a start and a
 * terminal marker, and fits the map to the route. */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.ArrayList;
import java.util.List;

public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {
	private final BaiduMap mBaiduMap;
	private final int mColor;
	RouteLine<? extends RouteStep> mRouteLine;

	OverlayManager(BaiduMap baiduMap, int color) {
		mBaiduMap = baiduMap;
		mColor = color;
	}

	// Icons for the start and terminal markers; null draws the map's plain pin.
	public BitmapDescriptor getStartMarker() {
		return null;
	}

	public BitmapDescriptor getTerminalMarker() {
		return null;
	}

	private List<LatLng> points() {
		List<LatLng> points = new ArrayList<LatLng>();
		for (RouteStep step : mRouteLine.getAllStep()) {
			for (LatLng point : step.getWayPoints()) {
				if (points.isEmpty() || points.get(points.size() - 1) != point) {
					points.add(point);
				}
			}
		}
		return points;
	}

	public void addToMap() {
		List<LatLng> points = points();
		if (points.isEmpty()) {
			return;
		}
		mBaiduMap.addOverlay(new PolylineOptions().points(points).color(mColor).width(10));
		mBaiduMap.addOverlay(new MarkerOptions().position(points.get(0)).icon(getStartMarker()));
		mBaiduMap.addOverlay(new MarkerOptions().position(points.get(points.size() - 1))
				.icon(getTerminalMarker()));
	}

	public void zoomToSpan() {
		List<LatLng> points = points();
		if (points.isEmpty()) {
			return;
		}
		double south = 90, west = 180, north = -90, east = -180;
		for (LatLng point : points) {
			south = Math.min(south, point.latitude);
			north = Math.max(north, point.latitude);
			west = Math.min(west, point.longitude);
			east = Math.max(east, point.longitude);
		}
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(new LatLng(south, west),
				new LatLng(north, east)));
	}

	// A tap on this route's start or terminal marker is taken here, so it is not also a map click.
	@Override
	public boolean onMarkerClick(LatLng position) {
		List<LatLng> points = points();
		return !points.isEmpty() && (position == points.get(0) || position == points.get(points.size() - 1));
	}
}
