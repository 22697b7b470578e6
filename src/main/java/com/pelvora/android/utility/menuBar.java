/*
 * Holds a JSONArray describing menu modules and reads string fields from its entries by index and
 * field name.
 */
package com.pelvora.android.utility;

import org.json.JSONArray;
import org.json.JSONException;

public class menuBar {
	JSONArray modulesJSON = null;
	int numberButtons = 0;
	
	
	public void set(JSONArray modulesJSON) {
		this.modulesJSON = modulesJSON;
		// The count is taken when set is called, while length reads the stored array each time it
		// is called.
		numberButtons = modulesJSON.length();
	
	}

	public int length() {
		return modulesJSON.length();
	}
	
	public void reset() {
		modulesJSON = null;
		numberButtons = 0;
	
	}

	/**
	 * Returns null when the index or field is missing or not readable as a string, since the
	 * JSONException is caught and printed.
	 */
	public String get(int i,String field) {
		String val = null;
		try {
			val = modulesJSON.getJSONObject(i).getString(field);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return val;
	}
}
