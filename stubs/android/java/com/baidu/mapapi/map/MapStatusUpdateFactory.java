/* Stand-in for the Baidu map SDK's MapStatusUpdateFactory: move the centre, or fit a south-west/north-east box. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {
	public static MapStatusUpdate newLatLng(LatLng target) {
		return new MapStatusUpdate(target, 0);
	}

	public static MapStatusUpdate newLatLngBounds(LatLng southwest, LatLng northeast) {
		LatLng center = new LatLng((southwest.latitude + northeast.latitude) / 2,
				(southwest.longitude + northeast.longitude) / 2);
		double width = (northeast.longitude - southwest.longitude) * Math.cos(Math.toRadians(center.latitude));
		double span = Math.max(northeast.latitude - southwest.latitude, width) * 1.2;
		return new MapStatusUpdate(center, Math.max(span, 0.002));
	}
}
