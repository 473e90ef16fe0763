/*
 * Builds a short scale bounce used as feedback when an item is clicked.
 */
package com.dorlebex.lib.animation.animation_implementations;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.dorlebex.lib.animation.CustomBounceInterpolator;
import com.dorlebex.lib.animation.ViewAnimationListener;

/**
 * 
 * Click feedback: the view shrinks a little and bounces back to its full size around its centre.
 * 
 *
 */
public class ItemClickAnimation extends ViewAnimation{

	private Animation.AnimationListener mAnimationListener;

	private final int ANIMATION_DURATION = 300;

	@Override
	public Animation getAnimationSet(View view) {
		// Scales from 85% to 100% on both axes, with the pivot at half the view's own width and
		// height, so the view grows from its centre.
		ScaleAnimation bounce = new ScaleAnimation(0.85f, 1, 0.85f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		bounce.setDuration(ANIMATION_DURATION);
		bounce.setInterpolator(new CustomBounceInterpolator());
		bounce.setAnimationListener(mAnimationListener);
		return bounce;
	}

	@Override
	public void setAnimationListener(final ViewAnimationListener viewAnimationListener) {
		// Attached only by later getAnimationSet calls.
		mAnimationListener = forwardTo(viewAnimationListener);
	}
}
