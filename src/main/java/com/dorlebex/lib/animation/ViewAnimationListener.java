package com.dorlebex.lib.animation;

/**
 * 
 * Interface definition for a callback to be invoked when an animation is either started or ended.
 *
 */
public interface ViewAnimationListener {

	
	/**
	 * DialogCloseAnimation forwards only this callback, never onAnimationStart.
	 */
	void onAnimationEnd();

	
	void onAnimationStart();
	}
