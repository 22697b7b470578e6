/* Stand-in for Google Analytics v2's Tracker: it keeps every hit in the public list sent, as
 * "view:<screen>" or "event:<category>/<action>/<label>" (the value, app name and custom
 * dimensions are logged in debug mode), instead of sending it. */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Tracker {
	public final List<String> sent = Collections.synchronizedList(new ArrayList<String>());
	private final GoogleAnalytics analytics;
	private final String trackingId;
	private final Map<Integer, String> dimensions = new TreeMap<Integer, String>();
	private String appName;

	Tracker(GoogleAnalytics analytics, String trackingId) {
		this.analytics = analytics;
		this.trackingId = trackingId;
	}

	public synchronized void setCustomDimension(int index, String value) {
		dimensions.put(index, value);
	}

	public synchronized void setAppName(String appName) {
		this.appName = appName;
	}

	public void sendView(String screen) {
		hit("view:" + screen, null);
	}

	public void sendEvent(String category, String action, String label, Long value) {
		hit("event:" + category + "/" + action + "/" + label, value);
	}

	private synchronized void hit(String hit, Long value) {
		sent.add(hit);
		if (analytics.debug) {
			Log.i("GAV2", trackingId + " " + hit + (value == null ? "" : " value=" + value)
					+ " app=" + appName + " dimensions=" + dimensions);
		}
	}
}
