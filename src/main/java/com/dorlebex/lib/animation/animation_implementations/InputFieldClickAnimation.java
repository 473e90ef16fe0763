/*
 * Gives a view a short sideways shake that ends where it started.
 */
package com.dorlebex.lib.animation.animation_implementations;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import com.dorlebex.lib.animation.ViewAnimationListener;

/**
 * 
 * Marks a field with missing or wrong input: the view shakes sideways a few times and stops in
 * place.
 * 
 *
 */
public class InputFieldClickAnimation extends ViewAnimation{

	private Animation.AnimationListener mAnimationListener;

	private final int ANIMATION_DURATION = 400;

	private final int SHAKE_CYCLES = 3;

	@Override
	public Animation getAnimationSet(View view) {
		// X moves between 0 and 3% of the view's own width. CycleInterpolator(3) maps progress t
		// to sin(6πt), so over 400 ms the view swings right and left three times and ends at 0.
		TranslateAnimation shake = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.03f,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		shake.setDuration(ANIMATION_DURATION);
		shake.setInterpolator(new CycleInterpolator(SHAKE_CYCLES));
		shake.setAnimationListener(mAnimationListener);
		return shake;
	}

	@Override
	public void setAnimationListener(final ViewAnimationListener viewAnimationListener) {
		// The listener built by forwardTo is attached only by the next getAnimationSet call, so
		// set it before building the animation.
		mAnimationListener = forwardTo(viewAnimationListener);
	}
}
