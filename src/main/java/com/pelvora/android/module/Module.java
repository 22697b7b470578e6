/*
 * A plain holder for one module's settings, with a getter and setter for most fields. Keys without
 * a field are read from the raw JSON through getJSON. menu links a module to its parent menu by
 * mid, and ModuleAdapter.setVisible fills in menuDepth from the tree rather than from the config.
 */
package com.pelvora.android.module;

import android.graphics.drawable.Drawable;

import org.json.JSONObject;

/**
 * One entry of the config's "modules" array, filled in by main.initMenuBar. A module starts
 * expanded, like datamodel.Category.
 */
public class Module {
	private int mid;
	/**
	 * Strings start empty rather than null, so calls such as ModuleAdapter's getMclass().equals
	 * work before any setter runs.
	 */
	private String label = "";
	private String showItems = "";
	private String status = "";
	private String mclass = "";
	private String mtype = "";
	/**
	 * This position is separate from a ViewPager page index, which ModuleAdapter works out from
	 * its own list.
	 */
	private int position;
	private String title = "";
	private int releaseNum;
	// mid of the menu this module sits in, 0 for the root
	private int menu;
	private Drawable icon;
	private JSONObject jobj;
	private int newcount;
	/**
	 * The nesting level: 0 for root modules and one more for each menu level above, for example a
	 * module inside a root menu gets 1.
	 */
	private int menuDepth;
	private boolean expanded = true;

	public int getMid() {
		return mid;
	}
	public void setMid(int mid) {
		this.mid = mid;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getShowItems() {
		return showItems;
	}
	public void setShowItems(String showItems) {
		this.showItems = showItems;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getMclass() {
		return mclass;
	}
	public void setMclass(String mclass) {
		this.mclass = mclass;
	}
	public String getMtype() {
		return mtype;
	}
	public void setMtype(String mtype) {
		this.mtype = mtype;
	}
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getReleaseNum() {
		return releaseNum;
	}
	public void setReleaseNum(int releaseNum) {
		this.releaseNum = releaseNum;
	}
	public int getMenu() {
		return menu;
	}
	public void setMenu(int menu) {
		this.menu = menu;
	}
	public Drawable getIcon() {
		return icon;
	}
	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
	public void setJobj(JSONObject jobj) {
		this.jobj = jobj;
	}
	/**
	 * The value of key in the module's JSON as text, "" when the key is absent or null.
	 */
	public String getJSON(String key) {
		// isNull is true both for a missing key and for a JSON null, so both give "" and not the
		// text "null" that optString returns for a JSON null.
		if (jobj == null || jobj.isNull(key)) {
			return "";
		}
		// Numbers and booleans come back as text, for example 3 gives "3" and true gives "true".
		return jobj.optString(key, "");
	}
	public void setNewcount(int newcount) {
		this.newcount = newcount;
	}
	public int getMenuDepth() {
		return menuDepth;
	}
	public void setMenuDepth(int menuDepth) {
		this.menuDepth = menuDepth;
	}
	public boolean isExpanded() {
		return expanded;
	}
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
}
