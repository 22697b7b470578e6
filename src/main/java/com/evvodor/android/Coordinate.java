/*
 * Holds a latitude and longitude pair as public doubles, both 0.0 by default, and prints them as
 * (lat,lon).
 */
package com.evvodor.android;

public class Coordinate {
    public Coordinate() {
    }

    public Coordinate(double latitude, double longitude) {
        this.Latitude = latitude;
        this.Longitude = longitude;
    }

    public double Latitude;
    public double Longitude;

    @Override
    public String toString() {
        return "(" + String.valueOf(Latitude) + "," + String.valueOf(Longitude) + ")";
    }
}
