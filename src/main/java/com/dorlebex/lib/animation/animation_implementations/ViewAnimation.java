package com.dorlebex.lib.animation.animation_implementations;

import android.view.View;
import android.view.animation.Animation;

import com.dorlebex.lib.animation.ViewAnimationListener;

/**
 * 
 * Abstract class of view animation. Will be implemented by the actual animations.
 * 
 *
 */
public abstract class ViewAnimation {

	/**
	 * Get animation
	 * @param view View to animate
	 * @return the animation to start on the view
	 */
	public abstract Animation getAnimationSet(View view);

	
	/**
	 * Set animation listener 
	 * @param viewAnimationListener animation listener
	 */
	public abstract void setAnimationListener(
			final ViewAnimationListener viewAnimationListener);

	/**
	 * An animation listener that passes start and end on to the given listener (which may be null).
	 */
	protected static Animation.AnimationListener forwardTo(final ViewAnimationListener viewAnimationListener) {
		return new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				if (viewAnimationListener != null) {
					viewAnimationListener.onAnimationStart();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (viewAnimationListener != null) {
					viewAnimationListener.onAnimationEnd();
				}
			}
		};
	}

}
