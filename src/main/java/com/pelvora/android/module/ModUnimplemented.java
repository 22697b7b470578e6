/*
 * newInstance copies position, mid and showItems into the inherited ModClassF fields. onCreateView
 * builds a vertically centred title and notice in code and stores the root in v. draw is empty, so
 * no module content ever appears.
 */
package com.pelvora.android.module;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The page for a module this version cannot show: its title (set by ModuleAdapter) and a short
 * notice, built in code.
 */
public class ModUnimplemented extends ModClassF {
	protected static final String TAG = "ModUnimplemented";

	public static ModUnimplemented newInstance(int position, int mid, String showItems) {
		ModUnimplemented fragment = new ModUnimplemented();
		fragment.position = position;
		// The inherited mid is a String, so the int becomes its decimal text, for example 42
		// becomes "42".
		fragment.mid = "" + mid;
		fragment.showitems = showItems;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView: started, mid=" + mid);
		// Converts 20 dp to pixels: at density 1.5 this gives 30.
		int pad = (int) (20 * getResources().getDisplayMetrics().density);

		TextView titleView = new TextView(getActivity());
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextSize(22);
		titleView.setPadding(pad, pad, pad, pad);
		titleView.setText(title);

		TextView notice = new TextView(getActivity());
		notice.setGravity(Gravity.CENTER);
		notice.setTextSize(16);
		// The notice has no top padding, so it sits directly under the title's bottom padding.
		notice.setPadding(pad, 0, pad, pad);
		notice.setText("This module is not available in this version.");

		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		layout.setGravity(Gravity.CENTER);
		layout.addView(titleView);
		layout.addView(notice);

		// The root is kept in the inherited field v as well as returned.
		v = layout;
		return v;
	}

	/**
	 * Nothing from the config is shown.
	 */
	@Override
	public void draw() {
	}
}
