/*
 * Shrinks a view to nothing while sliding its center to a given screen point, over 300 ms with one
 * accelerating interpolator. setAnimationListener wraps the caller's listener, and getAnimationSet
 * reads that wrapper when it builds the set, so the listener must be set first.
 */
package com.dorlebex.lib.animation.animation_implementations;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.dorlebex.lib.animation.ViewAnimationListener;

/**
 * 
 * Dialog animation which simulates a shrinkage inside the given location 
 * 
 *
 */
public class DialogCloseAnimation extends ViewAnimation{

private final String TAG = DialogCloseAnimation.class.getSimpleName();
	
	private Animation.AnimationListener mAnimationListener; 
	
	private final int ANIMATION_DURATION = 300;
	
	/**
	 * Screen coordinates {x, y} where the view's center should end up; only indices 0 and 1 are
	 * read.
	 */
	private int[] mDestinationLocation;

	public DialogCloseAnimation(int[] destinationLocation) {
		mDestinationLocation = destinationLocation;
	}

	@Override
	public Animation getAnimationSet(View view) {
		// Passing true shares the set's interpolator with both children, and fillAfter keeps the
		// shrunk state once the set ends.
		AnimationSet set = new AnimationSet(true);
		
		Interpolator interpolator = new AccelerateInterpolator(0.8f);
		set.setInterpolator(interpolator);
		set.setFillAfter(true);
		ScaleAnimation expand =  new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		expand.setDuration(ANIMATION_DURATION);
		
		
		int[] fromLocation = new int[2];
		view.getLocationOnScreen(fromLocation);
		
		// View position - top left corner, we want the center
		fromLocation[0] += view.getWidth()/2;
		fromLocation[1] += view.getHeight()/2;
		
		// Deltas run from the view's center to the destination: a 50x80 view at (100, 200) has
		// center (125, 240), so a destination of (300, 40) moves it by (175, -200).
		TranslateAnimation moveToDest = new TranslateAnimation(0, mDestinationLocation[0] - fromLocation[0], 0, mDestinationLocation[1] - fromLocation[1]);
		
		moveToDest.setDuration(ANIMATION_DURATION);
		
		
		set.addAnimation(expand);
		set.addAnimation(moveToDest);

		set.setAnimationListener(mAnimationListener);
		return set;
	}

	@Override
	public void setAnimationListener(
			final ViewAnimationListener viewAnimationListener) {
		// Only the end is passed on; start and repeat are ignored, and a null listener is
		// tolerated.
		mAnimationListener = new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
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
