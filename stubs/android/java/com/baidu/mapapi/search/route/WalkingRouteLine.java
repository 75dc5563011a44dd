/* Stand-in for the Baidu search SDK's WalkingRouteLine: a walking route made of WalkingSteps. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.List;

public class WalkingRouteLine extends RouteLine<WalkingRouteLine.WalkingStep> {
	public static class WalkingStep extends RouteStep {
		WalkingStep(String instructions, int duration, List<LatLng> wayPoints) {
			super(instructions, duration, wayPoints);
		}
	}

	WalkingRouteLine(List<WalkingStep> steps) {
		super(steps);
	}
}
