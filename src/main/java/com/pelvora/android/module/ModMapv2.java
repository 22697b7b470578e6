/*
 * Shows a module's markers from its config on a Google map hosted in a child map fragment, then
 * fits the camera around them once. onCreateView inflates the layout and adds the map fragment.
 * draw runs afterwards: it sets the title, gets the map through setUpMapIfNeeded and adds one
 * marker per "markers" entry. onPause turns the my-location layer off and draw turns it back on.
 */
package com.pelvora.android.module;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pelvora.android.AppGlobals;
import com.pelvora.android.R;
import com.pelvora.android.main;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModMapv2 extends ModClassF {
	View v;
	Activity _baseActivity;
	SharedPreferences settings;
	private final static LatLng BRISBANE = new LatLng(-27.47093, 153.0235);
	GoogleMap mMap;
	private List<MarkerOptions> mMarkers;
	protected String TAG = "ModMapv2";

	public static ModMapv2 newInstance(int pos, int m, String showItems) {
		ModMapv2 fragment = new ModMapv2();
		fragment.position = pos;
		fragment.mid = "" + m;
		fragment.showitems = showItems;
		Log.d("ModMapv2", "mid in ModMapv2 newInstance is = " + fragment.mid);
		return fragment;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e(TAG, "onCreateView: started");
		Log.d("ModMapv2", "mid in onCreateView is = " + mid);


		v = inflater.inflate(R.layout.modmap, container, false);


		SupportMapFragment mapFragment = new SupportMapFragment();
		FragmentTransaction transaction = getChildFragmentManager()
				.beginTransaction();
		// The commit is carried out asynchronously, so the map itself is looked up later, in draw,
		// rather than here.
		transaction.add(R.id.mapcontents, mapFragment).commit();

		// wire up menu button (ubamenu)
		Button b = (Button) v.findViewById(R.id.uba_ubamenu);
		if (((main) getActivity()).hasMenuBar()) {
			b.setVisibility(View.GONE);
		}

		if (b != null) {
			b.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					try {
						((main) getActivity()).toggleMenu();
					} catch (Exception e) {
						// dont care that this windows close
					}
				}
			});
		}

		return v;
	}

	/**
	 * Fetches the map only while mMap is null; getMap can return null when the map is not ready,
	 * in which case draw adds no markers and a later draw tries again.
	 */
	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the
		// map.
		if (mMap == null) {
			mMap = ((SupportMapFragment) getChildFragmentManager()
					.findFragmentById(R.id.mapcontents)).getMap();
			if (mMap != null) {
				// The Map is verified. It is now safe to manipulate the map.
				mMap.setMyLocationEnabled(true);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mMap != null) {
			mMap.setMyLocationEnabled(false);
		}
	}

	@Override
	public void draw() {

		AppGlobals appState = ((AppGlobals) getActivity().getApplicationContext());
		HashMap<Integer, Module> hm = appState.getModules();
		// mid must parse as an integer and be a key of the module map for the title and markers to
		// be drawn.
		Module mod = hm.get(Integer.valueOf(mid));
		TextView tv = (TextView) v.findViewById(R.id.pagetitle);
		tv.setText(mod.getTitle());

		setUpMapIfNeeded();

		if (mMap != null) {
			try {
				final LatLngBounds.Builder bounds = new LatLngBounds.Builder();
				JSONArray ja = config.getJSONArray("markers");
				int x;
				mMap.setMyLocationEnabled(true);
				int numMarkers= ja.length();
				// An empty array adds nothing and sets no listener, which also keeps bounds.build
				// from running with no points included, where it would throw.
				if(numMarkers>=1){
					for (x = 0; x < ja.length(); x++) {
						JSONObject m = ja.getJSONObject(x);
						Log.e("** ModMap **", "title=" + m.getString("title"));
						// Coordinates arrive as JSON strings and are trimmed before parsing, so "
						// -27.47 " reads as -27.47.
						float lat = Float.valueOf(m.getString("lat").trim())
								.floatValue();
						float lng = Float.valueOf(m.getString("lng").trim())
								.floatValue();
						mMap.addMarker(new MarkerOptions()
								.position(new LatLng(lat, lng))
								.title(m.getString("title"))
								.snippet(m.getString("subtitle")));
						bounds.include(new LatLng(lat, lng) );
					}
					final LatLngBounds.Builder boundsFinal = bounds;	
					// The fit waits for the first camera change because newLatLngBounds needs the
					// map to have been laid out; the 50 is padding in pixels around the markers.
					mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
						@Override
						public void onCameraChange(CameraPosition position) {

							mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsFinal.build(), 50));
							mMap.setOnCameraChangeListener(null); // fit the markers only once
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.i(TAG, "config is: " + config);
			}
		}
	}
}
