/* Stand-in for Baidu's demo DrivingRouteOverlay: draws a DrivingRouteLine on a BaiduMap (see OverlayManager). */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.DrivingRouteLine;

public class DrivingRouteOverlay extends OverlayManager {
	public DrivingRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap, 0xCC3A7BD5);
	}

	public void setData(DrivingRouteLine line) {
		mRouteLine = line;
	}
}
