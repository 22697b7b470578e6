package com.pelvora.android.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;

/**
 * A signed-in Facebook object, kept in SharedPreferences between runs.
 */
public class Session {
	public static final String APP_ID = "0000000000";
	private static final String PREFS = "facebook-session";
	private static final String TOKEN = "access_token";
	private static final String EXPIRES = "expires_in";

	// the Facebook object waiting for main.onActivityResult, if any
	private static Facebook authCallbackFacebook = null;

	private final Facebook fb;

	public Session(Facebook fb) {
		this.fb = fb;
	}

	public Facebook getFb() {
		return fb;
	}

	public boolean save(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		editor.putString(TOKEN, fb.getAccessToken());
		editor.putLong(EXPIRES, fb.getAccessExpires());
		return editor.commit();
	}

	/** The stored session, or null when there is none or it is no longer valid. */
	public static Session restore(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String token = prefs.getString(TOKEN, null);
		if (token == null)
			return null;
		Facebook fb = new Facebook(APP_ID);
		fb.setAccessToken(token);
		fb.setAccessExpires(prefs.getLong(EXPIRES, 0));
		return fb.isSessionValid() ? new Session(fb) : null;
	}

	public static void clearSavedSession(Context context) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().commit();
	}

	public static void waitForAuthCallback(Facebook fb) {
		authCallbackFacebook = fb;
	}

	/** Gives the waiting Facebook object (and forgets it), or null. */
	public static Facebook wakeupForAuthCallback() {
		Facebook fb = authCallbackFacebook;
		authCallbackFacebook = null;
		return fb;
	}
}
