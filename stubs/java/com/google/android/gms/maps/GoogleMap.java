/* Stand-in for Google Maps v2's GoogleMap: it keeps the markers added (public list markers), the
 * my-location switch and the camera. Like the real map, it tells the camera listener, on the main
 * thread, after each camera move and once when the map's view is first laid out. Nothing is drawn. */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {
	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public final List<MarkerOptions> markers = Collections.synchronizedList(new ArrayList<MarkerOptions>());
	private final Handler handler = new Handler(Looper.getMainLooper());
	private View view;
	private boolean laidOut;
	private boolean myLocationEnabled;
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
	private OnCameraChangeListener cameraListener;

	GoogleMap() {
	}

	/** The view the map fills; the first layout with a size counts as the map being laid out. */
	void setView(View v) {
		view = v;
		v.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
				if (!laidOut && r > l && b > t) {
					laidOut = true;
					cameraChanged();
				}
			}
		});
	}

	boolean isLaidOut() {
		return laidOut;
	}

	public void addMarker(MarkerOptions options) {
		markers.add(options);
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.apply(camera, view == null ? 0 : view.getWidth(), view == null ? 0 : view.getHeight());
		cameraChanged();
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraListener = listener;
	}

	/** Posted, so a listener that moves the camera is not called again from inside itself. */
	void cameraChanged() {
		handler.post(new Runnable() {
			public void run() {
				OnCameraChangeListener l = cameraListener;
				if (l != null) l.onCameraChange(camera);
			}
		});
	}
}
