/*
 * Each outcome of the authorize dialog first releases the Facebook object parked by
 * waitForAuthCallback. Success then saves the session and moves on to "stream", and an error or
 * cancel shows an escaped message.
 */
package com.pelvora.android.facebook;

import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

/**
 * Signs in, keeps the Session and then runs "stream".
 */
public class LoginHandler extends Handler {
	private static final String[] PERMISSIONS = { "read_stream" };

	@Override
	public void run() {
		final Facebook fb = new Facebook(Session.APP_ID);
		// The object is parked before authorize so the activity result can reach it while the
		// sign-in screen runs.
		Session.waitForAuthCallback(fb);
		fb.authorize(getActivity(), PERMISSIONS, new Facebook.DialogListener() {
			public void onComplete(Bundle values) {
				Session.wakeupForAuthCallback();
				new Session(fb).save(getActivity());
				dispatcher.runHandler("stream");
			}

			public void onFacebookError(FacebookError e) {
				failed(e.getMessage());
			}

			public void onError(DialogError e) {
				failed(e.getMessage());
			}

			public void onCancel() {
				failed("cancelled");
			}
		});
	}

	private void failed(String why) {
		Session.wakeupForAuthCallback();
		// String.valueOf turns a null message into "null", because escape would fail on null.
		showHtml("<p>Could not sign in to Facebook: " + escape(String.valueOf(why)) + "</p>");
	}
}
