/*
 * Fragment on top of ActivityHostFragment, built through newInstance with an int mid, that logs
 * each activity result before passing it to the superclass.
 */
package com.pelvora.android.module;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class MyMapFragment extends ActivityHostFragment {
	protected static final String TAG = "MyMapFragment";

	public MyMapFragment() {
		super();
	}

	public static MyMapFragment newInstance(int mid) {

		// newInstance is the only path shown that sets mid; the empty constructor leaves it at its
		// default.
		MyMapFragment myMapFragment = new MyMapFragment();
		myMapFragment.mid = mid;
		return myMapFragment;
	}

	@Override
	protected Class<? extends Activity> getActivityClass() {
		return null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Log.e(TAG, "In activity result requestCode=" + requestCode);
		super.onActivityResult(requestCode, resultCode, intent);

	}

}
