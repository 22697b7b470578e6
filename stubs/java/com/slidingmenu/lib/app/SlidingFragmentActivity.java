/* Stand-in for the SlidingMenu library's SlidingFragmentActivity: a support FragmentActivity whose
 * content view is a SlidingMenu holding the layout given to setContentView and, hidden at first,
 * the one given to setBehindContentView; both are in the activity's view tree, so findViewById
 * finds their views. */
package com.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;

import com.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {
	private SlidingMenu mSlidingMenu;

	public SlidingMenu getSlidingMenu() {
		if (mSlidingMenu == null) mSlidingMenu = new SlidingMenu(this);
		return mSlidingMenu;
	}

	@Override
	public void setContentView(int layoutResID) {
		getSlidingMenu().setContent(getLayoutInflater().inflate(layoutResID, getSlidingMenu(), false));
		attach();
	}

	public void setBehindContentView(int layoutResID) {
		getSlidingMenu().setMenu(getLayoutInflater().inflate(layoutResID, getSlidingMenu(), false));
		attach();
	}

	private void attach() {
		if (mSlidingMenu.getParent() == null) super.setContentView(mSlidingMenu);
	}
}
