/*
 * Asks the platform LocationManager for GPS and network fixes and passes each fix to a
 * caller-supplied LocationResult callback. startLocationUpdates must run first: it saves the
 * callback, gets the manager and records which providers are enabled. GetCoordinate and
 * stopLocationUpdates read those same flags. Both listeners call the same callback, so it may
 * receive fixes from either provider, in any order.
 */
package com.pelvora.android.utility;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.pelvora.android.datamodel.Coordinate;

public class MyLocation {
	LocationManager lm;
	LocationResult locationResult;
	boolean gps_enabled = false;
	boolean network_enabled = false;

	/**
	 * Callers subclass this to receive each new fix; gotLocation runs for every update from either
	 * listener.
	 */
	public static abstract class LocationResult {

		public abstract void gotLocation(Location location);
	}

	public boolean startLocationUpdates(Context context,
			LocationResult result) {
		if (context == null) {
			return false;
		}
		locationResult = result;
		// The manager is obtained once and reused on later calls.
		if (lm == null) {
			lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		}

		// exceptions will be thrown if provider is not permitted.
		try {
			// If the check throws, the flag keeps its earlier value: false on the first call, or
			// whatever a previous call recorded.
			gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
		}
		try {
			network_enabled = lm
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
		}

		// don't start listeners if no provider is enabled
		if (!gps_enabled && !network_enabled) {
			return false;
		}

		if (gps_enabled) {
			Log.e("MyLocation","starting GPS_PROVIDER ");
			// Updates come at most once a minute (60,000 ms) and only after a move of at least 100
			// metres.
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000 * 60,
					100, locationListenerGps);
		}
		if (network_enabled) {
			Log.e("MyLocation","starting NETWORK_PROVIDER ");
			lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
					1000 * 60, 100, locationListenerNetwork);
		}

		return true;

	}

	/**
	 * Reads only the last known fixes and starts no request. Without a prior successful
	 * startLocationUpdates both flags are false and the result is null. When both providers have a
	 * fix the newer one is used, and a tie goes to the network fix.
	 */
	public Coordinate GetCoordinate() {

		Coordinate coord = null;

		Location gps_loc = null;
		Location net_loc = null;
		if (gps_enabled) {
			gps_loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		if (network_enabled) {
			net_loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}

		// if there are both values use the latest one
		Location loco = null;
		if (gps_loc != null && net_loc != null) {
			if (gps_loc.getTime() > net_loc.getTime())
				loco = gps_loc;
			else
				loco = net_loc;
		} else if (gps_loc != null) {
			loco = gps_loc;
		} else if (net_loc != null) {
			loco = net_loc;
		} else
			loco = null;

		if (loco != null)
			coord = new Coordinate(loco.getLatitude(), loco.getLongitude());
		else {

			Log.e("myLocation", "location null when trying to get coordinates");

		}
		return coord;

	}

	/**
	 * Removes only the listeners whose provider was recorded as enabled by the last start call.
	 */
	public void stopLocationUpdates() {
		if (gps_enabled) {
			lm.removeUpdates(locationListenerGps);
		}
		if (network_enabled) {
			lm.removeUpdates(locationListenerNetwork);
		}

	}

	LocationListener locationListenerGps = new LocationListener() {
		public void onLocationChanged(Location location) {
			Log.e("locationListenerGps","locationListenerGps kicked in ");
			locationResult.gotLocation(location);
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	LocationListener locationListenerNetwork = new LocationListener() {
		public void onLocationChanged(Location location) {
			Log.e("locationListenerGps","locationListenerNetwork kicked in ");
			locationResult.gotLocation(location);
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

}
