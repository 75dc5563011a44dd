/* Stand-in for the Baidu search SDK's RouteStep: one step of a route, with its text, duration (seconds) and the
 * points it passes. */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class RouteStep {
	private final String mInstructions;
	private final int mDuration;
	private final List<LatLng> mWayPoints;

	protected RouteStep(String instructions, int duration, List<LatLng> wayPoints) {
		mInstructions = instructions;
		mDuration = duration;
		mWayPoints = wayPoints;
	}

	public String getInstructions() {
		return mInstructions;
	}

	public int getDuration() {
		return mDuration;
	}

	public List<LatLng> getWayPoints() {
		return mWayPoints;
	}
}
