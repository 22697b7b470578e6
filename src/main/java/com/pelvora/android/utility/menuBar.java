package com.pelvora.android.utility;

import org.json.JSONArray;
import org.json.JSONException;

public class menuBar {
	JSONArray modulesJSON = null;
	int numberButtons = 0;
	
	
	public void set(JSONArray moduleJSON2) {
		modulesJSON = moduleJSON2;
		numberButtons = moduleJSON2.length();
	
	}

	public int length() {
		return modulesJSON.length();
	}
	
	public void reset() {
		modulesJSON = null;
		numberButtons = 0;
	
	}

	public String get(int i,String field) {
		String val = null;
		try {
			val = modulesJSON.getJSONObject(i).getString(field).toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return val;
	}
}
