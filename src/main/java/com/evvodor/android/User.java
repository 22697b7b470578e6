/*
 * A plain holder for a classifieds account. Setters change only this object, and nothing reaches
 * storage until Save writes all seven fields in a single commit.
 */
package com.evvodor.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * The classifieds user signing in through ClassifiedsLoginDialog. Save keeps it in the
 * SharedPreferences "User".
 */
public class User {
	protected static final String TAG = "User";
	private static final String PREFS = "User";

	/**
	 * These defaults (empty strings, id 0, signed out) are what Save writes for any field whose
	 * setter never ran.
	 */
	private String email = "";
	private String password = "";
	private String username = "";
	private int id = 0;
	private boolean loggedIn = false;
	private int csp = 0;
	private int master = 0;

	public String getEmail() {
		return email;
	}
	/**
	 * A null email is kept as "", so getEmail never returns null.
	 */
	public void setEmail(String email) {
		this.email = (email == null) ? "" : email;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		// Unlike setEmail, a null is kept as it is, so getPassword can return null.
		this.password = password;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public void setId(int id) {
		this.id = id;
	}
	public boolean isLoggedIn() {
		return loggedIn;
	}
	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}
	public void setCsp(int csp) {
		this.csp = csp;
	}
	public void setMaster(int master) {
		this.master = master;
	}

	public void Save(Context context) {
		// MODE_PRIVATE limits the preferences file to this app.
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		editor.putString("email", email);
		editor.putString("password", password);
		editor.putString("username", username);
		editor.putInt("id", id);
		editor.putBoolean("loggedIn", loggedIn);
		editor.putInt("csp", csp);
		editor.putInt("master", master);
		// commit writes to disk before it returns, so Save blocks the calling thread until the
		// write ends.
		editor.commit();
		Log.i(TAG, "saved user " + email + ", id=" + id);
	}
}
