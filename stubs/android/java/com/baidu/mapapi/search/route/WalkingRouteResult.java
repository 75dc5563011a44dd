/* Stand-in for the Baidu search SDK's WalkingRouteResult: the routes a walking search found. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class WalkingRouteResult extends SearchResult {
	private final List<WalkingRouteLine> mRouteLines;

	WalkingRouteResult(ERRORNO error, List<WalkingRouteLine> routeLines) {
		super(error);
		mRouteLines = routeLines;
	}

	public List<WalkingRouteLine> getRouteLines() {
		return mRouteLines;
	}
}
