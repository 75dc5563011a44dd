/* Stand-in for the Baidu map SDK's MapStatusUpdate: a new centre and, when above 0, a new span in degrees. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
	final LatLng mTarget;
	final double mSpan;

	MapStatusUpdate(LatLng target, double span) {
		mTarget = target;
		mSpan = span;
	}
}
