/* Stand-in for the Baidu search SDK's TransitRouteLine: a transit route made of TransitSteps. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.List;

public class TransitRouteLine extends RouteLine<TransitRouteLine.TransitStep> {
	public static class TransitStep extends RouteStep {
		TransitStep(String instructions, int duration, List<LatLng> wayPoints) {
			super(instructions, duration, wayPoints);
		}
	}

	TransitRouteLine(List<TransitStep> steps) {
		super(steps);
	}
}
