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

}
