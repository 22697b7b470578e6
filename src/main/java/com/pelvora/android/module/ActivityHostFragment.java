package com.pelvora.android.module;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;

/**
 * An abstract class that can be extended for hosting an {@link Activity} as a Fragment.
 */
public abstract class ActivityHostFragment extends LocalActivityManagerFragment
{
	private static final String ACTIVITY_TAG = "hosted";


	/**
	 *
	 * @return The activity Class to host the view in
	 */
	protected abstract Class<? extends Activity> getActivityClass();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		// The fixed tag means each call starts the activity under the same id in the local
		// activity manager.
		Intent intent = new Intent(getActivity(), getActivityClass());

		/** Pass the module id to the hosted activity. */
		intent.putExtra("mid",""+mid);
		
		final Window w = getLocalActivityManager().startActivity(ACTIVITY_TAG, intent);

		// With no window there is no view, and the fragment returns null.
		final View v = w!=null ?
				w.getDecorView() : null;

		if (v != null)
		{
			// The decor view may still be attached to an earlier container. It must be detached
			// first, because adding a view that already has a parent throws IllegalStateException.
			final ViewParent parent = v.getParent();
			if (parent != null)
			{
				((ViewGroup) parent).removeView(v);
			}

			v.setVisibility(View.VISIBLE);
			v.setFocusableInTouchMode(true);
			if (v instanceof ViewGroup)
			{
				((ViewGroup) v).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
			}
		}
		return v;
	}
}
