/*
 * Latitude and longitude pair in public fields; toString gives "(1.5,2.0)" for latitude 1.5 and
 * longitude 2.0.
 */
package com.pelvora.android.datamodel;

public class Coordinate {
	
	public Coordinate(){};
	public Coordinate(double latitude, double longitude){
		this.Latitude=latitude;
		this.Longitude=longitude;
	}
	public double Latitude;
	public double Longitude;
	
	public String toString(){
		return(	"(" + this.Latitude + "," + this.Longitude + ")");
	}

}
