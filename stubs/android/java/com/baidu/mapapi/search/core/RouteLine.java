/* Stand-in for the Baidu search SDK's RouteLine: a route as a list of steps. */
package com.baidu.mapapi.search.core;

import java.util.List;

public class RouteLine<T extends RouteStep> {
	private final List<T> mSteps;

	protected RouteLine(List<T> steps) {
		mSteps = steps;
	}

	public List<T> getAllStep() {
		return mSteps;
	}
}
