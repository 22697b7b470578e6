/* Stand-in for the AnimationFactory of the tekle "android-flip" animation helpers: flipTransition
 * turns a ViewFlipper to its next child (LEFT_RIGHT) or previous one (RIGHT_LEFT), the shown
 * child folding flat about its vertical middle and the new one unfolding from it. */
package com.tekle.oss.android.animation;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ViewFlipper;

public class AnimationFactory {
	private static final long HALF_FLIP_MS = 250;

	public enum FlipDirection {
		LEFT_RIGHT, RIGHT_LEFT
	}

	/** The listener, if any, hears about the unfolding half, whose end is the end of the flip. */
	public static void flipTransition(ViewFlipper flipper, FlipDirection direction, Animation.AnimationListener listener) {
		Animation out = new ScaleAnimation(1f, 0f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		out.setDuration(HALF_FLIP_MS);
		out.setInterpolator(new AccelerateInterpolator());
		Animation in = new ScaleAnimation(0f, 1f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		in.setDuration(HALF_FLIP_MS);
		in.setStartOffset(HALF_FLIP_MS);
		in.setInterpolator(new DecelerateInterpolator());
		if (listener != null) in.setAnimationListener(listener);
		// started on the children themselves, the leaving one before it is hidden
		View from = flipper.getCurrentView();
		if (from != null) from.startAnimation(out);
		if (direction == FlipDirection.RIGHT_LEFT) flipper.showPrevious();
		else flipper.showNext();
		View to = flipper.getCurrentView();
		if (to != null) to.startAnimation(in);
	}
}
