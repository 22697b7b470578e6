/* Stand-in for BugSense's crash reporter, BugSenseHandler: the session and the extra crash data
 * are kept here, and each exception sent is written to the log (tag "BugSense") with that data. */
package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class BugSenseHandler {
	private static final String TAG = "BugSense";
	private static final Map<String, String> extras = new LinkedHashMap<String, String>();
	private static String apiKey;

	public static synchronized void initAndStartSession(Context context, String key) {
		apiKey = key;
		Log.i(TAG, "session started for " + context.getPackageName() + " with key " + key);
	}

	public static synchronized void addCrashExtraMap(Map<String, String> map) {
		extras.putAll(map);
	}

	public static synchronized void addCrashExtraData(String key, String value) {
		extras.put(key, value);
	}

	public static synchronized void sendException(Exception e) {
		Log.e(TAG, "exception (session " + (apiKey == null ? "not started" : apiKey) + ", extras " + extras + ")", e);
	}
}
