/* Stand-in for the Baidu search SDK's DrivingRouteLine: a driving route made of DrivingSteps. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.List;

public class DrivingRouteLine extends RouteLine<DrivingRouteLine.DrivingStep> {
	public static class DrivingStep extends RouteStep {
		DrivingStep(String instructions, int duration, List<LatLng> wayPoints) {
			super(instructions, duration, wayPoints);
		}
	}

	DrivingRouteLine(List<DrivingStep> steps) {
		super(steps);
	}
}
