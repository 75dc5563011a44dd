/* Stand-in for Baidu's demo WalkingRouteOverlay: draws a WalkingRouteLine on a BaiduMap (see OverlayManager). */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.WalkingRouteLine;

public class WalkingRouteOverlay extends OverlayManager {
	public WalkingRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap, 0xCCE0862A);
	}

	public void setData(WalkingRouteLine line) {
		mRouteLine = line;
	}
}
