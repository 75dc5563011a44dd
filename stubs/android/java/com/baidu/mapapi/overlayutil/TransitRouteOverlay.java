/* Stand-in for Baidu's demo TransitRouteOverlay: draws a TransitRouteLine on a BaiduMap (see OverlayManager). */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.TransitRouteLine;

public class TransitRouteOverlay extends OverlayManager {
	public TransitRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap, 0xCC2E9E5B);
	}

	public void setData(TransitRouteLine line) {
		mRouteLine = line;
	}
}
