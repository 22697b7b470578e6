/*
 * Wraps the list of Classified ads found under the "myAds" JSON key, ignoring any "id" key.
 */
package com.pelvora.android.datamodel;

import com.pelvora.android.utility.Classified;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * <p><strong>Description</strong></p>
 * helper entity to take the JSON and read it in. 
 */
@JsonIgnoreProperties("id")
public class MyAds {
	/**
	 * Starts as an empty list, so getMyAds returns a list until setMyAds replaces it.
	 */
	@JsonProperty("myAds")
	public ArrayList<Classified> _myAds=new ArrayList<Classified>() ;
	
	/**
	 * Replaces the list instead of clearing it, so a list already returned by getMyAds keeps its
	 * old ads.
	 */
	public void reset(){
		_myAds=new ArrayList<Classified>();
	}
	
	public MyAds() {
	}

	public ArrayList<Classified> getMyAds() {
		return _myAds;
	}
	public void setMyAds(ArrayList<Classified> s) {
		_myAds=s;
	}
}
