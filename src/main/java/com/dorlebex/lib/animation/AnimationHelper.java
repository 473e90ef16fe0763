/*
 * Starts a ViewAnimation on a view, handing it the listener first because each implementation
 * captures the listener while building its Animation.
 */
package com.dorlebex.lib.animation;

import android.view.View;

import com.dorlebex.lib.animation.animation_implementations.ViewAnimation;

public class AnimationHelper {

	
	public static void animateView(View viewToAnimate, ViewAnimation viewAnimation, ViewAnimationListener listener){
		viewAnimation.setAnimationListener(listener);
		viewToAnimate.startAnimation(viewAnimation.getAnimationSet(viewToAnimate));
	}
}
