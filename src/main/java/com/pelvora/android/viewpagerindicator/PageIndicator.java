package com.pelvora.android.viewpagerindicator;

import android.support.v4.view.ViewPager;

/**
 * A PageIndicator is responsible to show an visual indicator on the total views
 * number and the current visible view.
 */
/*
 * Interface for indicators
 */

public interface PageIndicator extends ViewPager.OnPageChangeListener {	
	/**
	 * Bind the indicator to a ViewPager.
	 * 
	 * @param view The ViewPager to bind the indicator to.
	 */
	public void setViewPager(ViewPager view);
	
	/**
	 * Bind the indicator to a ViewPager. 
	 * 
	 * @param view	The ViewPager to bind the indicator to.
	 * @param initialPosition	The position to be set as the current selected one
	 * 							when attached to the ViewPager.
	 */
	public void setViewPager(ViewPager view, int initialPosition);
	
	/**
	 * A current item to be selected on the ViewPager and indicator.
	 * 
	 * @param item	The position to select as the current one.
	 */
	public void setCurrentItem(int item);
	
	/**
	 * Bind an ViewPager.OnPageChangeListener with the indicator.
	 * 
	 * @param listener The listener to be bound with the ViewPager.OnPageChangerListener
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
	
	/**
	 * Notify the indicator that the data of a ViewPager has changed. The indicator should 
	 * compare the new data with the old and adapt itself to the new data.
	 */
	public void notifyDataSetChanged();

	/**
	 * @see android.view.View#setVisibility(int)
	 * 
	 * @param visibility	The new visibility, one of View.VISIBLE, View.INVISIBLE or View.GONE
	 */
	public void setVisibility(int visibility);
}
