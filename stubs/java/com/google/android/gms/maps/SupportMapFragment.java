/* Stand-in for Google Maps v2's SupportMapFragment: a support Fragment whose view is a plain
 * FrameLayout standing for the map, and whose getMap() gives the GoogleMap stand-in. */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(getActivity());
		view.setBackgroundColor(Color.rgb(170, 211, 223));
		if (map == null) map = new GoogleMap();
		map.setView(view);
		return view;
	}

	/** The map. Handed out after its view was laid out, it tells the camera listener set next,
	 * as the real one does once it has loaded. */
	public GoogleMap getMap() {
		if (map == null) map = new GoogleMap();
		else if (map.isLaidOut()) map.cameraChanged();
		return map;
	}
}
