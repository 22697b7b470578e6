/* Stand-in for the SlidingMenu library's SlidingMenu: a FrameLayout holding the activity's
 * content and, over it on the chosen side, the behind view (the menu). toggle() shows or hides
 * the behind view; a tap on the content beside the open menu closes it, and a pull from the
 * menu's edge opens it, while sliding is enabled. */
package com.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int TOUCHMODE_MARGIN = 0;

	private View mContent;
	private View mBehind;
	private int mMode = LEFT;
	private int mBehindOffset;
	private int mShadowWidth;
	private Drawable mShadow;
	private float mFadeDegree;
	private int mTouchMode = TOUCHMODE_MARGIN;
	private boolean mSlidingEnabled = true;
	private float mDownX = -1; // x of a down that may open or close the menu, -1 when none

	public SlidingMenu(Context context) {
		super(context);
	}

	/** The activity's content, under the menu. */
	public void setContent(View content) {
		if (mContent != null) removeView(mContent);
		mContent = content;
		addView(content, 0);
	}

	/** The behind view; it starts hidden. */
	public void setMenu(View behind) {
		if (mBehind != null) removeView(mBehind);
		mBehind = behind;
		behind.setVisibility(View.GONE);
		addView(behind);
		placeBehind();
	}

	public void setMode(int mode) {
		mMode = mode;
		placeBehind();
	}

	/** The width of the content left uncovered by the open menu. */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		placeBehind();
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadow = getResources().getDrawable(resId);
		invalidate();
	}

	/** How faded (0..1) the menu starts when it slides in. */
	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setTouchModeAbove(int mode) {
		mTouchMode = mode;
	}

	public void setSlidingEnabled(boolean enabled) {
		mSlidingEnabled = enabled;
	}

	public boolean isMenuShowing() {
		return mBehind != null && mBehind.getVisibility() == View.VISIBLE;
	}

	public void toggle() {
		toggle(true);
	}

	public void toggle(boolean animate) {
		if (mBehind == null) return;
		boolean show = !isMenuShowing();
		if (show) mBehind.setVisibility(View.VISIBLE);
		if (animate) {
			float side = mMode == RIGHT ? 1f : -1f;
			AnimationSet slide = new AnimationSet(true);
			slide.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, show ? side : 0f,
					Animation.RELATIVE_TO_SELF, show ? 0f : side, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f));
			slide.addAnimation(new AlphaAnimation(show ? 1f - mFadeDegree : 1f, show ? 1f : 1f - mFadeDegree));
			slide.setDuration(250);
			mBehind.startAnimation(slide);
		}
		if (!show) mBehind.setVisibility(View.GONE);
		invalidate();
	}

	private void placeBehind() {
		if (mBehind == null) return;
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				mMode == RIGHT ? Gravity.RIGHT : Gravity.LEFT);
		if (mMode == RIGHT) lp.leftMargin = mBehindOffset;
		else lp.rightMargin = mBehindOffset;
		mBehind.setLayoutParams(lp);
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		// the shadow lies on the content along the open menu's edge
		if (child == mBehind && isMenuShowing() && mShadow != null && mShadowWidth > 0) {
			int left = mMode == RIGHT ? mBehind.getLeft() - mShadowWidth : mBehind.getRight();
			mShadow.setBounds(left, 0, left + mShadowWidth, getHeight());
			mShadow.draw(canvas);
		}
		return super.drawChild(canvas, child, drawingTime);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mSlidingEnabled || mBehind == null) return false;
		float x = ev.getX();
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			int margin = (int) (48 * getResources().getDisplayMetrics().density);
			boolean onContent = isMenuShowing() && (mMode == RIGHT ? x < mBehind.getLeft() : x > mBehind.getRight());
			boolean atEdge = !isMenuShowing() && mTouchMode == TOUCHMODE_MARGIN
					&& (mMode == RIGHT ? x > getWidth() - margin : x < margin);
			mDownX = onContent || atEdge ? x : -1;
			return onContent;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && pulled(x)) {
			mDownX = -1;
			toggle(true);
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDownX < 0) return false;
		if (isMenuShowing() ? ev.getActionMasked() == MotionEvent.ACTION_UP : pulled(ev.getX())) {
			mDownX = -1;
			toggle(true);
		}
		return true;
	}

	/** Whether a touch that went down at the edge of the closed menu was pulled toward the middle. */
	private boolean pulled(float x) {
		if (mDownX < 0 || isMenuShowing()) return false;
		float pull = mMode == RIGHT ? mDownX - x : x - mDownX;
		return pull > ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}
}
