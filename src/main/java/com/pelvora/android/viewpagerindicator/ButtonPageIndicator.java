/*
 * Builds a horizontal row of buttons, one for each page of the bound ViewPager's adapter, titled
 * by that page's title. A tap calls setCurrentItem, which moves the pager and marks that button.
 * Binding makes the indicator the pager's page-change listener, so page selections re-mark the
 * buttons, and every callback is passed on to the listener given to setOnPageChangeListener, if
 * there is one. setViewPager must come before setCurrentItem, which throws while no pager is
 * bound.
 */
package com.pelvora.android.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A row of buttons, one per page of the ViewPager, titled by the adapter's page titles. A tap
 * moves the pager to that page and marks its button.
 */
public class ButtonPageIndicator extends LinearLayout implements PageIndicator {
	/**
	 * Null until setViewPager binds a pager; while null, notifyDataSetChanged leaves the row
	 * empty.
	 */
	private ViewPager mViewPager;
	/**
	 * Gets each pager event after the indicator has handled it; may be null.
	 */
	private ViewPager.OnPageChangeListener mListener;

	public ButtonPageIndicator(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public ButtonPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Checked before any field is set, so a rejected pager leaves the earlier binding in
		// place.
		if (view.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		mViewPager = view;
		// This takes the pager's single listener slot, so other code should register through this
		// class's setOnPageChangeListener to keep receiving events.
		mViewPager.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		if (mViewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		mViewPager.setCurrentItem(item);
		// Marking here too sets the selection even when the pager reports no change, as when the
		// item is already current.
		markButton(item);
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	/**
	 * Makes the buttons again from the adapter's pages.
	 */
	@Override
	public void notifyDataSetChanged() {
		// Clearing first keeps repeated calls from piling up buttons.
		removeAllViews();
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return;
		}
		PagerAdapter adapter = mViewPager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			CharSequence title = adapter.getPageTitle(i);
			Button b = new Button(getContext());
			b.setText(title == null ? "" : title);
			// The click listener reads the page index back from this tag, so the third button (tag
			// 2) calls setCurrentItem(2).
			b.setTag(Integer.valueOf(i));
			b.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentItem((Integer) v.getTag());
				}
			});
			addView(b, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		// New buttons start unselected, so the pager's current page is marked.
		markButton(mViewPager.getCurrentItem());
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		markButton(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	// Only the button of this page is selected.
	private void markButton(int position) {
		// With four buttons and position 1, only child 1 is selected; a position outside 0 to 3
		// leaves all four unselected.
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == position);
		}
	}
}
