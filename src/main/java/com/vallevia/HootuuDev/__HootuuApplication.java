/*
 * Keeps a map from TrackerName to Tracker and fills it lazily in getTracker.
 */
package com.vallevia.HootuuDev;

import com.google.android.gms.analytics.Tracker;
import com.ht.client.util.MyApplication;

import java.util.HashMap;

/**
 * The app's Application. It gives the scan screens their analytics tracker, one per TrackerName, made on
 * first use.
 */
public class __HootuuApplication extends MyApplication {

	public enum TrackerName {
		APP_TRACKER
	}

	private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	/**
	 * Synchronized so two callers at once cannot both create a tracker for the same name; later
	 * calls get the same object.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			mTrackers.put(trackerId, new Tracker());
		}
		return mTrackers.get(trackerId);
	}
}
