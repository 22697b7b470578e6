/* Stand-in for MuPDF's ReaderView: an AdapterView showing one page view of its adapter at a time,
 * filling the viewer. It moves between pages by index, by a fling, or (in subclasses overriding
 * onSingleTapUp) by a tap, and calls the hooks subclasses override: onChildSetup for a new page
 * view, onMoveToChild for a new index, onSettle / onUnsettle for the page view shown / left, and
 * onNotInUse for a page view dropped. */
package com.artifex.mupdf;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

public class ReaderView extends AdapterView<Adapter> {
	private static final int FLING_VELOCITY = 1000; // pixels per second

	private Adapter mAdapter;
	private int mCurrent;
	private View mChild;
	private final GestureDetector mGestures;
	private final ScaleGestureDetector mScale;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			show(Math.max(0, Math.min(mCurrent, mAdapter.getCount() - 1)));
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public ReaderView(Context context) {
		super(context);
		mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return ReaderView.this.onSingleTapUp(e);
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				return ReaderView.this.onScroll(e1, e2, dx, dy);
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				if (Math.abs(vx) < FLING_VELOCITY || Math.abs(vx) < Math.abs(vy)) return false;
				if (vx < 0) moveToNext();
				else moveToPrevious();
				return true;
			}
		});
		mScale = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector d) {
				return ReaderView.this.onScaleBegin(d);
			}
		});
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	/** Takes the pages of adapter, showing its first one. */
	@Override
	public void setAdapter(Adapter adapter) {
		if (mAdapter != null) mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = adapter;
		if (adapter != null) adapter.registerDataSetObserver(mObserver);
		show(0);
	}

	@Override
	public View getSelectedView() {
		return mChild;
	}

	@Override
	public void setSelection(int position) {
		setDisplayedViewIndex(position);
	}

	public View getDisplayedView() {
		return mChild;
	}

	public int getDisplayedViewIndex() {
		return mCurrent;
	}

	/** Shows page i; an index outside the adapter's pages is ignored. */
	public void setDisplayedViewIndex(int i) {
		if (mAdapter == null || i < 0 || i >= mAdapter.getCount()) return;
		if (i != mCurrent || mChild == null) show(i);
	}

	public void moveToNext() {
		setDisplayedViewIndex(mCurrent + 1);
	}

	public void moveToPrevious() {
		setDisplayedViewIndex(mCurrent - 1);
	}

	/** Replaces the shown page view by a new one for page index (none when there is no such page). */
	private void show(int index) {
		boolean moved = index != mCurrent || mChild == null;
		View old = mChild;
		if (old != null) {
			onUnsettle(old);
			removeViewInLayout(old);
			mChild = null;
			onNotInUse(old);
		}
		mCurrent = index;
		if (mAdapter != null && index < mAdapter.getCount()) {
			View v = mAdapter.getView(index, null, this);
			onChildSetup(index, v);
			LayoutParams lp = v.getLayoutParams() != null ? v.getLayoutParams()
					: new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			addViewInLayout(v, -1, lp, true);
			mChild = v;
			if (moved) onMoveToChild(index);
			onSettle(v);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mChild != null) {
			mChild.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (mChild != null) mChild.layout(0, 0, right - left, bottom - top);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScale.onTouchEvent(event);
		mGestures.onTouchEvent(event);
		return true;
	}

	/** A tap: subclasses turn pages here. */
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return true;
	}

	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	protected void onChildSetup(int i, View v) {
	}

	protected void onMoveToChild(int i) {
	}

	protected void onSettle(View v) {
	}

	protected void onUnsettle(View v) {
	}

	protected void onNotInUse(View v) {
	}
}
