/* Stand-in for the Baidu search SDK's RoutePlanSearch: a plain route service with no network. It plans one
 * route from the two points alone, first along the meridian then along the parallel (a step for each leg,
 * with its heading, distance and a duration from the mode's speed), and hands it to the listener on the main
 * looper, as the SDK delivers its results. */
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class RoutePlanSearch {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener mListener;

	private static class Leg {
		String text;
		int duration;
		List<LatLng> points;
	}

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		mListener = listener;
	}

	public boolean drivingSearch(DrivingRoutePlanOption option) {
		List<DrivingRouteLine.DrivingStep> steps = new ArrayList<DrivingRouteLine.DrivingStep>();
		for (Leg leg : plan(option.mFrom, option.mTo, "驾车", 30)) {
			steps.add(new DrivingRouteLine.DrivingStep(leg.text, leg.duration, leg.points));
		}
		// The result is always NO_ERROR with exactly one route, whatever the two points are, while
		// a result from the SDK can carry an error code and no route.
		final DrivingRouteResult result = new DrivingRouteResult(SearchResult.ERRORNO.NO_ERROR,
				Collections.singletonList(new DrivingRouteLine(steps)));
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetDrivingRouteResult(result);
				}
			}
		});
		// This is always true here, since nothing can fail to be sent, while the SDK returns false
		// when it could not start the search.
		return true;
	}

	public boolean transitSearch(TransitRoutePlanOption option) {
		List<TransitRouteLine.TransitStep> steps = new ArrayList<TransitRouteLine.TransitStep>();
		for (Leg leg : plan(option.mFrom, option.mTo, "乘公交", 20)) {
			steps.add(new TransitRouteLine.TransitStep(leg.text, leg.duration, leg.points));
		}
		final TransitRouteResult result = new TransitRouteResult(SearchResult.ERRORNO.NO_ERROR,
				Collections.singletonList(new TransitRouteLine(steps)));
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetTransitRouteResult(result);
				}
			}
		});
		return true;
	}

	public boolean walkingSearch(WalkingRoutePlanOption option) {
		List<WalkingRouteLine.WalkingStep> steps = new ArrayList<WalkingRouteLine.WalkingStep>();
		for (Leg leg : plan(option.mFrom, option.mTo, "步行", 4.5)) {
			steps.add(new WalkingRouteLine.WalkingStep(leg.text, leg.duration, leg.points));
		}
		final WalkingRouteResult result = new WalkingRouteResult(SearchResult.ERRORNO.NO_ERROR,
				Collections.singletonList(new WalkingRouteLine(steps)));
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetWalkingRouteResult(result);
				}
			}
		});
		return true;
	}

	// Results still queued are dropped and no more are delivered.
	public void destroy() {
		mHandler.removeCallbacksAndMessages(null);
		mListener = null;
	}

	private static List<Leg> plan(PlanNode from, PlanNode to, String mode, double kmPerHour) {
		LatLng start = from.getLocation();
		LatLng end = to.getLocation();
		LatLng corner = new LatLng(end.latitude, start.longitude);
		List<Leg> legs = new ArrayList<Leg>();
		addLeg(legs, start, corner, end.latitude >= start.latitude ? "北" : "南", mode, kmPerHour);
		addLeg(legs, corner, end, end.longitude >= start.longitude ? "东" : "西", mode, kmPerHour);
		if (!legs.isEmpty()) {
			legs.get(legs.size() - 1).text += "，到达终点";
		}
		return legs;
	}

	private static void addLeg(List<Leg> legs, LatLng from, LatLng to, String heading, String mode,
			double kmPerHour) {
		double north = (to.latitude - from.latitude) * 111320;
		double east = (to.longitude - from.longitude) * 111320
				* Math.cos(Math.toRadians((from.latitude + to.latitude) / 2));
		double metres = Math.hypot(north, east);
		if (metres < 1) {
			return;
		}
		Leg leg = new Leg();
		leg.text = mode + "向" + heading + (metres < 1000 ? Math.round(metres) + "米"
				: String.format(Locale.US, "%.1f公里", metres / 1000));
		leg.duration = (int) Math.round(metres / (kmPerHour / 3.6));
		leg.points = Arrays.asList(from, to);
		legs.add(leg);
	}
}
