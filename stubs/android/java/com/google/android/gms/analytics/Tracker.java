/* Stand-in for Google Analytics' Tracker: it sends nothing over the network; it keeps every hit it is sent
 * (with the screen name set at the time under "screenName") so a test can read them with getSentHits(). */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
	private final List<Map<String, String>> sentHits = new ArrayList<Map<String, String>>();
	private String screenName;

	public void setScreenName(String screenName) {
		// The library sets this as the &cd field, while here it is only added to later hits as
		// screenName.
		this.screenName = screenName;
	}

	public synchronized void send(Map<String, String> hit) {
		Map<String, String> kept = new HashMap<String, String>(hit);
		if (screenName != null) {
			kept.put("screenName", screenName);
		}
		sentHits.add(kept);
	}

	public synchronized List<Map<String, String>> getSentHits() {
		return new ArrayList<Map<String, String>>(sentHits);
	}
}
