/* Stand-in for the Baidu map SDK's OverlayOptions: something BaiduMap.addOverlay puts on the map; each kind
 * draws itself on the stand-in MapView. */
package com.baidu.mapapi.map;

import android.graphics.Canvas;

public abstract class OverlayOptions {
	abstract void draw(Canvas canvas, BaiduMap map);
}
