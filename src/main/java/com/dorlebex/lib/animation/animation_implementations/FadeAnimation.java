/*
 * Fades a view in or out by loading a fade animation resource chosen by a flag and overriding its
 * duration, which is 1000 ms unless given. The listener wrapper built by setAnimationListener is
 * attached when getAnimationSet runs.
 */
package com.dorlebex.lib.animation.animation_implementations;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dorlebex.lib.R;
import com.dorlebex.lib.animation.ViewAnimationListener;

/**
 * 
 * Can be either Fade in animation or Fade out animation
 * 
 *
 */
public class FadeAnimation extends ViewAnimation{

	
	private Animation.AnimationListener mAnimationListener; 
	
	private final int ANIMATION_DURATION = 1000;
	
	private boolean mIsFadeOut;
	
	/**
	 * Duration in milliseconds; it replaces whatever duration the resource declares.
	 */
	private int mDuration;
	
	/**
	 * Duration = default animation duration
	 */
	public FadeAnimation(boolean isFadeOut) {
		super();
		this.mIsFadeOut = isFadeOut;
		this.mDuration = ANIMATION_DURATION;
	}
	public FadeAnimation(boolean isFadeOut,int duration) {
		super();
		this.mIsFadeOut = isFadeOut;
		this.mDuration = duration;
	}

	
	
	@Override
	public Animation getAnimationSet(View view) {
	Animation fadeAnimation = AnimationUtils.loadAnimation(view.getContext(), mIsFadeOut?R.anim.fade_out:R.anim.fade_in);
	fadeAnimation.setDuration(mDuration);
	// Attaches the wrapper current at this call, so a listener set later does not reach an already
	// built animation, and before any set the field is null.
	fadeAnimation.setAnimationListener(mAnimationListener);
	return fadeAnimation;
	}
	
	@Override
	public void setAnimationListener(
			final ViewAnimationListener viewAnimationListener) {
		// Forwards both start and end, skipping the calls when the given listener is null.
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
