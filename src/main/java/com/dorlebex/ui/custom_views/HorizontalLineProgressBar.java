/*
 * Draws a four-segment horizontal progress line. Each segment gets a grey background, segments
 * before the current step are filled in their own colour, and the current step's segment fills
 * from left to right over one second. A size change recomputes the segment width and rebuilds the
 * rectangles, and the animator passes a fill width to drawing by invalidating on each frame.
 * setCurrentStep restarts that fill, and a step of four or more wraps back to zero.
 */
package com.dorlebex.ui.custom_views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class HorizontalLineProgressBar extends View {

	private final String TAG = HorizontalLineProgressBar.class.getSimpleName();

	private final int ANIMATION_DURATION = 1000;

	private final int STEP_HEIGHT = 5;

	private final String SETP_COLOR_1 = "#ad1720";
	private final String SETP_COLOR_2 = "#f9a84d";
	private final String SETP_COLOR_3 = "#b2d728";
	private final String SETP_COLOR_4 = "#64FF64";
	private final String SETP_EMPTY_COLOR_1 = "#eeeeee";
	private final String SETP_EMPTY_COLOR_2 = "#dadfe2";
	private final String SETP_EMPTY_COLOR_3 = "#dadfe2";

	private Paint mPaint;

	private ValueAnimator mValueAnimator;
	private float mCurrentStepFillWidth;

	private final int mStepsNumber = 4;
	private int mCurrentStep;

	private int mStepWidth;
	private int mStepHeight;

	private Rect mStep1Rect;
	private Rect mStep2Rect;
	private Rect mStep3Rect;
	private Rect mStep4Rect;

	public HorizontalLineProgressBar(Context context) {
		super(context);
		initView();
	}

	public HorizontalLineProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		initVariables();
		initPaint();
		initRect();
		initValueAnimator();
	}

	/**
	 * init some variables
	 */
	private void initVariables() {
		// Converts the 5 dp height to pixels; for example, at a density of 2.0 it becomes 10 px.
		mStepHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, STEP_HEIGHT, getResources()
						.getDisplayMetrics());
	}

	/**
	 * init the step rectangles
	 */
	private void initRect() {
		mStep1Rect = new Rect();
		mStep2Rect = new Rect();
		mStep3Rect = new Rect();
		mStep4Rect = new Rect();
	}

	private void initPaint() {
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.FILL);
	}

	private void initValueAnimator() {
		mValueAnimator = ObjectAnimator.ofFloat(0, 1f);
		mValueAnimator.setInterpolator(new DecelerateInterpolator(0.2f));
		mValueAnimator
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						// The fill width follows the animated fraction, not the animated value, so
						// a fraction of 0.5 with 100 px steps gives 50 px.
						mCurrentStepFillWidth = mValueAnimator
								.getAnimatedFraction() * mStepWidth;

						invalidate();
					}
				});
		mValueAnimator.setDuration(ANIMATION_DURATION);

		mValueAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {

			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
	}

	/**
	 * a call back from a view size change
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		/**
		 * calculate the new step width based on a new view size change
		 */
		mStepWidth = (int) (((float) w - (getPaddingLeft() + getPaddingRight())) / mStepsNumber);

		// The rectangles depend on mStepWidth, so they are rebuilt only after it is computed; for
		// example, a width of 420 with 10 px padding on each side gives (420 - 20) / 4 = 100 px
		// per step.
		prepareView();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is always the step height plus vertical padding, whatever the parent asks
		// for, while the width takes the spec's size.
		float minh = mStepHeight + (getPaddingTop() + getPaddingBottom());
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) minh);
	}

	private void prepareView() {
		// The rectangles start at x 0, ignore padding and sit edge to edge: with 100 px steps they
		// span 0-100, 100-200, 200-300 and 300-400.
		mStep1Rect.set(0, 0, mStepWidth, mStepHeight);
		mStep2Rect.set(mStep1Rect.right, 0, mStep1Rect.right + mStepWidth,
				mStepHeight);
		mStep3Rect.set(mStep2Rect.right, 0, mStep2Rect.right + mStepWidth,
				mStepHeight);
		mStep4Rect.set(mStep3Rect.right, 0, mStep3Rect.right + mStepWidth,
				mStepHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		/**
		 * draw the base progress bar on the canvas
		 */
		drawBaseProgressBar(canvas);

		/**
		 * draw the current progress on the canvas
		 */
		drawCurrentProgressBar(canvas);
	}

	private void drawBaseProgressBar(Canvas canvas) {

		// The background alternates two greys, with segments one and three light and segments two
		// and four darker.
		mPaint.setColor(Color.parseColor(SETP_EMPTY_COLOR_1));
		canvas.drawRect(mStep1Rect.left, mStep1Rect.top, mStep1Rect.right,
				mStep1Rect.bottom, mPaint);

		mPaint.setColor(Color.parseColor(SETP_EMPTY_COLOR_2));
		canvas.drawRect(mStep2Rect, mPaint);

		mPaint.setColor(Color.parseColor(SETP_EMPTY_COLOR_1));
		canvas.drawRect(mStep3Rect.left, mStep3Rect.top, mStep3Rect.right,
				mStep3Rect.bottom, mPaint);

		mPaint.setColor(Color.parseColor(SETP_EMPTY_COLOR_2));
		canvas.drawRect(mStep4Rect.left, mStep4Rect.top, mStep4Rect.right,
				mStep4Rect.bottom, mPaint);

	}

	private void drawCurrentProgressBar(Canvas canvas) {

		mPaint.setColor(Color.parseColor(SETP_COLOR_1));
		// In these nested checks, segments below mCurrentStep are drawn full, the segment equal to
		// it is drawn only up to mCurrentStepFillWidth, and later segments are left as background.
		if (mCurrentStep == 0) {
			canvas.drawRect(mStep1Rect.left, mStep1Rect.top, mStep1Rect.left
					+ mCurrentStepFillWidth, mStep1Rect.bottom, mPaint);
		} else {
			canvas.drawRect(mStep1Rect.left, mStep1Rect.top, mStep1Rect.right,
					mStep1Rect.bottom, mPaint);
		}

		if (mCurrentStep > 0) {
			mPaint.setColor(Color.parseColor(SETP_COLOR_2));
			if (mCurrentStep == 1) {
				canvas.drawRect(mStep2Rect.left, mStep2Rect.top,
						mStep2Rect.left + mCurrentStepFillWidth,
						mStep2Rect.bottom, mPaint);
			} else {
				canvas.drawRect(mStep2Rect, mPaint);
			}

			if (mCurrentStep > 1) {
				mPaint.setColor(Color.parseColor(SETP_COLOR_3));
				if (mCurrentStep == 2) {
					canvas.drawRect(mStep3Rect.left, mStep3Rect.top,
							mStep3Rect.left + mCurrentStepFillWidth,
							mStep3Rect.bottom, mPaint);
				} else {
					canvas.drawRect(mStep3Rect, mPaint);
				}
				if (mCurrentStep > 2) {
					mPaint.setColor(Color.parseColor(SETP_COLOR_4));
					// Step 3 is the highest index setCurrentStep keeps, so this segment is only
					// ever drawn with the animated width.
					canvas.drawRect(mStep4Rect.left, mStep4Rect.top,
							mStep4Rect.left + mCurrentStepFillWidth,
							mStep4Rect.bottom, mPaint);
				}
			}
		}
	}

	/**
	 * Set the current stage to a new stage
	 * 
	 * @param currentStep
	 */
	public void setCurrentStep(int currentStep) {
		mCurrentStep = currentStep;
		// Values of 4 or more wrap to 0. Negative values are kept, and then only the first segment
		// is drawn, in full.
		if (mCurrentStep >= mStepsNumber) {
			mCurrentStep = 0;
		}

		// Cancelling first makes each call restart the fill from zero, even while an earlier fill
		// is still running.
		mValueAnimator.cancel();
		mValueAnimator.start();
		invalidate();
	}

	public int getCurrentStep() {
		return mCurrentStep;
	}

}
