package com.dorlebex.ui.custom_views.circular_reveal.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Interpolator;

import com.dorlebex.ui.custom_views.circular_reveal.widget.RevealFrameLayout;

/**
 * Creates circular reveal animations: the native reveal animator from Lollipop on, else a radius
 * animation of the RevealFrameLayout that holds the view.
 */
public class ViewAnimationUtils
{
	/**
	 * @param view the view to reveal or hide; before Lollipop its parent must be a RevealFrameLayout
	 * @param centerX x of the circle's centre, in the view's coordinates
	 * @param centerY y of the circle's centre, in the view's coordinates
	 * @param startRadius radius at the start of the animation
	 * @param endRadius radius at the end of the animation
	 * @param listener told of the animation's start and end, may be null
	 */
	public static SupportAnimator createCircularReveal(View view, int centerX, int centerY, float startRadius, float endRadius, Animator.AnimatorListener listener)
	{
		Animator animator;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			animator = createNativeReveal(view, centerX, centerY, startRadius, endRadius);
		}
		else
		{
			ViewParent parent = view.getParent();
			if (!(parent instanceof RevealFrameLayout))
			{
				throw new IllegalArgumentException("View must be inside a RevealFrameLayout");
			}
			final RevealFrameLayout revealLayout = (RevealFrameLayout) parent;
			revealLayout.attachRevealInfo(view, centerX, centerY);
			animator = ObjectAnimator.ofFloat(revealLayout, "revealRadius", startRadius, endRadius);
			animator.addListener(new Animator.AnimatorListener()
			{
				@Override
				public void onAnimationStart(Animator animation)
				{
				}

				@Override
				public void onAnimationEnd(Animator animation)
				{
					revealLayout.detachRevealInfo();
				}

				@Override
				public void onAnimationCancel(Animator animation)
				{
					revealLayout.detachRevealInfo();
				}

				@Override
				public void onAnimationRepeat(Animator animation)
				{
				}
			});
		}
		if (listener != null)
		{
			animator.addListener(listener);
		}
		return new AnimatorWrapper(animator, Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private static Animator createNativeReveal(View view, int centerX, int centerY, float startRadius, float endRadius)
	{
		return android.view.ViewAnimationUtils.createCircularReveal(view, centerX, centerY, startRadius, endRadius);
	}

	/** SupportAnimator backed by a framework Animator. */
	private static class AnimatorWrapper extends SupportAnimator
	{
		private final Animator mAnimator;
		private final boolean mNative;

		AnimatorWrapper(Animator animator, boolean isNative)
		{
			mAnimator = animator;
			mNative = isNative;
		}

		@Override
		public void setDuration(int duration)
		{
			mAnimator.setDuration(duration);
		}

		@Override
		public void setInterpolator(Interpolator value)
		{
			mAnimator.setInterpolator(value);
		}

		@Override
		public Object get()
		{
			return mAnimator;
		}

		@Override
		public void start()
		{
			mAnimator.start();
		}

		@Override
		public boolean isRunning()
		{
			return mAnimator.isRunning();
		}

		@Override
		public boolean isNativeAnimator()
		{
			return mNative;
		}
	}
}
