/*
 * Gives a fragment its own LocalActivityManager and forwards each lifecycle step to it: create
 * with any saved state, then resume, pause, stop and destroy. The manager's state is saved under a
 * fixed key and read back in onCreate. The manager exists only from onCreate on, so
 * getLocalActivityManager returns null before that.
 */
package com.pelvora.android.module;

import android.app.LocalActivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

/**
 * A Fragment with its own LocalActivityManager, moved through the fragment's lifecycle, so that
 * subclasses (ActivityHostFragment) can host activities in it.
 */
public class LocalActivityManagerFragment extends Fragment {
	private static final String TAG = "LocalActivityManagerFragment";
	private static final String KEY_STATE_BUNDLE = "localActivityManagerState";

	// Module id, passed on to the hosted activity
	protected int mid = 0;

	private LocalActivityManager mLocalActivityManager;

	protected LocalActivityManager getLocalActivityManager() {
		return mLocalActivityManager;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle state = null;
		if (savedInstanceState != null) {
			// Reads the hosted activities' state that onSaveInstanceState stored under the same
			// key. It stays null on the first creation.
			state = savedInstanceState.getBundle(KEY_STATE_BUNDLE);
		}
		// With true, the manager keeps only one hosted activity resumed at a time.
		mLocalActivityManager = new LocalActivityManager(getActivity(), true);
		mLocalActivityManager.dispatchCreate(state);
		Log.d(TAG, "onCreate, mid=" + mid);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBundle(KEY_STATE_BUNDLE, mLocalActivityManager.saveInstanceState());
	}

	@Override
	public void onResume() {
		super.onResume();
		mLocalActivityManager.dispatchResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// isFinishing tells the manager whether the hosted activities end along with the parent.
		mLocalActivityManager.dispatchPause(getActivity().isFinishing());
	}

	@Override
	public void onStop() {
		super.onStop();
		mLocalActivityManager.dispatchStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mLocalActivityManager.dispatchDestroy(getActivity().isFinishing());
	}
}
