package com.pelvora.android;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.analytics.tracking.android.Tracker;
import com.pelvora.android.module.Module;
import com.pelvora.android.utility.menuBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * State shared by main and every module for the life of the app. main and the modules reach it
 * by casting getApplicationContext().
 */
public class AppGlobals extends Application {
	private static final String TAG = "AppGlobals";
	private static final String PREFS = "AppGlobals";

	private String uuid = null;
	private int aid = 0;
	private boolean debug = false;
	private String dv = null;
	private Tracker tracker = null;
	private String displayname = "";
	// value of the context parameter of the last uba://uba.navigate link
	private String navContext = null;

	// every module of the config, by mid
	private HashMap<Integer, Module> modules = new HashMap<Integer, Module>();
	private menuBar mainmenu = new menuBar();
	// owners listed in the config
	private ArrayList<String> owners = new ArrayList<String>();

	/**
	 * Made on the first call ever and kept in the preferences, so it stays the same across starts.
	 */
	public synchronized String getUuid() {
		if (uuid == null) {
			SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			uuid = prefs.getString("uuid", null);
			if (uuid == null) {
				uuid = UUID.randomUUID().toString();
				prefs.edit().putString("uuid", uuid).commit();
				Log.i(TAG, "new uuid " + uuid);
			}
		}
		return uuid;
	}

	public int getAid() {
		return aid;
	}

	public void setAid(int aid) {
		this.aid = aid;
	}

	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public String getDv() {
		return dv;
	}

	public void setDv(String dv) {
		this.dv = dv;
	}

	public void setTracker(Tracker tracker) {
		this.tracker = tracker;
	}

	public HashMap<Integer, Module> getModules() {
		return modules;
	}

	public menuBar getMainmenu() {
		return mainmenu;
	}

	public String getDisplayname() {
		return displayname;
	}

	public void setDisplayname(String displayname) {
		this.displayname = displayname;
	}

	/**
	 * The config is read again on each start, so an owner already listed is not added twice.
	 */
	public void addOwnerUUID(String owner) {
		if (owner != null && !owners.contains(owner)) {
			owners.add(owner);
		}
	}

	public void setContext(String context) {
		this.navContext = context;
	}
}
