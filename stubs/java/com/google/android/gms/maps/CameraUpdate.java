/* Stand-in for Google Maps v2's CameraUpdate: a move of the camera to fit a LatLngBounds, with
 * padding, into the map's view. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
	private final LatLngBounds bounds;
	private final int padding;

	CameraUpdate(LatLngBounds bounds, int padding) {
		this.bounds = bounds;
		this.padding = padding;
	}

	/** The camera centred on the bounds, zoomed so they fill width x height less the padding
	 * (Web Mercator, 256 pixels for the world at zoom 0); the zoom is kept if the size is unknown. */
	CameraPosition apply(CameraPosition from, int width, int height) {
		LatLng sw = bounds.southwest, ne = bounds.northeast;
		LatLng center = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
		float zoom = from.zoom;
		int w = width - 2 * padding, h = height - 2 * padding;
		if (w > 0 && h > 0) {
			double lngSpan = (ne.longitude - sw.longitude) / 360;
			double latSpan = (mercator(ne.latitude) - mercator(sw.latitude)) / (2 * Math.PI);
			double zx = lngSpan > 0 ? log2(w / (256 * lngSpan)) : 21;
			double zy = latSpan > 0 ? log2(h / (256 * latSpan)) : 21;
			zoom = (float) Math.max(2, Math.min(21, Math.min(zx, zy)));
		}
		return new CameraPosition(center, zoom);
	}

	private static double mercator(double latitude) {
		double lat = Math.toRadians(Math.max(-85, Math.min(85, latitude)));
		return Math.log(Math.tan(Math.PI / 4 + lat / 2));
	}

	private static double log2(double x) {
		return Math.log(x) / Math.log(2);
	}
}
