/*
 * Builds a 500 ms accelerating scale animation that stretches a view downward from zero height,
 * with start and end forwarded to a listener set beforehand.
 */
package com.dorlebex.lib.animation.animation_implementations;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.dorlebex.lib.animation.ViewAnimationListener;

/**
 * 
 * Grows the view vertically from zero to its full height, anchored at the top.
 * 
 *
 */
public class ScaleUpAnimation extends ViewAnimation{

	
	private Animation.AnimationListener mAnimationListener; 
	
	private final int ANIMATION_DURATION = 500;
	
	public ScaleUpAnimation() {
		super();
	}

	@Override
	public Animation getAnimationSet(View view) {
		// X stays at 1 while Y goes from 0 to 1, and the pivot at relative (0, 0) pins the
		// top-left corner.
		ScaleAnimation expand =  new ScaleAnimation( 1,1, 0, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		expand.setDuration(ANIMATION_DURATION);
		expand.setInterpolator(new AccelerateInterpolator());
		// Uses the wrapper stored by setAnimationListener, which is null if none was set yet.
		expand.setAnimationListener(mAnimationListener);
		return expand;
	}

	@Override
	public void setAnimationListener(
			final ViewAnimationListener viewAnimationListener) {
		// Null listeners are allowed; repeats are ignored.
		mAnimationListener = new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				if(viewAnimationListener!=null){
					viewAnimationListener.onAnimationStart();
				}
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				if(viewAnimationListener!=null){
					viewAnimationListener.onAnimationEnd();
				}
			}

		};
	}

}
