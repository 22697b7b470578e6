/* Stand-in for Google Analytics v2's GoogleAnalytics: one instance per process, handing out one
 * Tracker per property id. Nothing is sent anywhere; each Tracker keeps its hits. */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {
	private static GoogleAnalytics instance;
	private final Map<String, Tracker> trackers = new HashMap<String, Tracker>();
	boolean debug;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) instance = new GoogleAnalytics();
		return instance;
	}

	public synchronized Tracker getTracker(String trackingId) {
		Tracker t = trackers.get(trackingId);
		if (t == null) {
			t = new Tracker(this, trackingId);
			trackers.put(trackingId, t);
		}
		return t;
	}

	/** In debug mode every hit is also written to the log. */
	public void setDebug(boolean debug) {
		this.debug = debug;
	}
}
