/*
 * Slides a ViewGroup vertically by its own height inside a 700 ms AnimationSet. slideDown makes
 * the view visible and moves it in from above. slideUp moves it out upward and sets it GONE once
 * the animation ends. The Context parameter is not read by either method.
 */
package com.pelvora.android.utility;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

public class Animations {

	private static final String TAG = "Animations";

	public void slideDown(final ViewGroup vg, Context ctx) {

		AnimationSet set = new AnimationSet(true);

		// The Y deltas are fractions of the view's own height: -1.0 to 0.0 starts one full height
		// above the resting place and ends at it.
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(700);
		Log.i(TAG, "anim.slideDown");
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// Visibility is set again at start so the view shows for the whole slide even if
				// something hid it between scheduling and start.
				vg.setVisibility(View.VISIBLE);
				Log.i(TAG, "anim.slideDown onAnimationStart");

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				Log.i(TAG, "anim.slideDown onAnimationRepeat");

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Log.i(TAG, "anim.slideDown onAnimationEnd");

			}
		});
		set.addAnimation(animation);

		vg.setAnimation(set);
		// a view that is GONE is not drawn, so its animation would never start
		vg.setVisibility(View.VISIBLE);
	}

	public void slideUp(final ViewGroup vg, Context ctx) {

		AnimationSet set = new AnimationSet(true);

		// Reverse of slideDown: Y goes from 0.0 to -1.0, ending one full height above the resting
		// place.
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
		animation.setDuration(700);
		Log.i(TAG, "anim.slideUp");
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Hiding only after the slide completes keeps the view drawn while it moves; GONE
				// also frees its layout space afterwards.
				vg.setVisibility(View.GONE);
			}
		});
		set.addAnimation(animation);

		vg.setAnimation(set);
	}

}
