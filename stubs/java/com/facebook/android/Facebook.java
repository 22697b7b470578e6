// Stands in for the Facebook Android SDK (com.facebook.android.Facebook, 2011-2012 API).
// Sign-in hands back a token at once; a Graph read is a plain HTTP GET to the Graph host,
// which the backend stand-in answers on this machine.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Facebook {
	public static final String GRAPH_BASE_URL = "http://graph.facebook.com/";

	private final String appId;
	private String accessToken = null;
	private long accessExpires = 0;

	public Facebook(String appId) {
		this.appId = appId;
	}

	/** Signs in at once: sets a made-up token and calls listener.onComplete with it. */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		setAccessToken("token-" + appId + "-" + System.currentTimeMillis());
		setAccessExpires(0);
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		listener.onComplete(values);
	}

	/** Nothing waits for an activity result here: authorize has already finished. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	/** GETs GRAPH_BASE_URL + graphPath with the token and returns the body (error bodies too). */
	public String request(String graphPath) throws IOException {
		String url = GRAPH_BASE_URL + graphPath;
		if (accessToken != null)
			url += (graphPath.indexOf('?') < 0 ? "?" : "&") + "access_token=" + URLEncoder.encode(accessToken, "UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
		if (in == null)
			throw new IOException("HTTP " + conn.getResponseCode() + " for " + graphPath);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1)
				out.write(buf, 0, len);
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	public void logout(Context context) {
		accessToken = null;
		accessExpires = 0;
	}

	/** A token is valid while it is set and not past its expiry (0: no expiry). */
	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public String getAppId() {
		return appId;
	}

	/** Told how a sign-in ended. */
	public static interface DialogListener {
		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();
	}
}
