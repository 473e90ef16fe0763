/*
 * Builds an entrance effect that combines a scale and a rotation in one AnimationSet.
 */
package com.dorlebex.lib.animation.animation_implementations;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

import com.dorlebex.lib.animation.ViewAnimationListener;

/**
 * 
 * The view grows from a smaller size to its full size while turning a little back into place,
 * both around its centre.
 * 
 *
 */
public class ScaleAndRotateAnimation extends ViewAnimation{

	private Animation.AnimationListener mAnimationListener;

	private final int ANIMATION_DURATION = 350;

	@Override
	public Animation getAnimationSet(View view) {
		// Passing true makes the children share the set's interpolator, so the overshoot below
		// applies to both the scale and the rotation.
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new ScaleAnimation(0.7f, 1, 0.7f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
		// Turns from -15 degrees, counter-clockwise, back to 0 around the centre.
		set.addAnimation(new RotateAnimation(-15, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
		set.setDuration(ANIMATION_DURATION);
		// The overshoot passes beyond the end values before settling, so the view briefly goes
		// past full size and past upright.
		set.setInterpolator(new OvershootInterpolator());
		set.setAnimationListener(mAnimationListener);
		return set;
	}

	@Override
	public void setAnimationListener(final ViewAnimationListener viewAnimationListener) {
		mAnimationListener = forwardTo(viewAnimationListener);
	}
}
