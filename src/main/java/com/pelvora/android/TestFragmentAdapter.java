package com.pelvora.android;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelvora.android.module.ModUnimplemented;

/**
 * 
 * Adapter for the fragments in a view pager
 */
class TestFragmentAdapter extends FragmentPagerAdapter{

	protected static final String[] CONTENT = new String[] { "This", "Is", "A", "Test"};
	private int mCount = CONTENT.length;

	/**
	 * Every position gets a new ModUnimplemented page.
	 */
	public Fragment getItem(int position) {

		return ModUnimplemented.newInstance(0, 0,"");
	}

	@Override
	public int getCount() {
		return mCount;
	}


	/**
	 * This overwrites the last page's title slot instead of growing the array. With mCount 4 it
	 * writes CONTENT[3]; above 4 the slot wraps as in getPageTitle. CONTENT is static, so every
	 * instance sees the change.
	 */
	public void addItem(String n){
		CONTENT[(mCount - 1) % CONTENT.length] = n;
		notifyDataSetChanged();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return CONTENT[position % CONTENT.length].toUpperCase();
	}

	/**
	 * Counts outside 1 to 10 are ignored silently.
	 */
	public void setCount(int count) {
		if (count > 0 && count <= 10) {
			mCount = count;
			notifyDataSetChanged();
		}
	}

	public TestFragmentAdapter(FragmentManager fm) {
		super(fm);
	}
}
