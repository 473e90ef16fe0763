/*
 * Drawable that paints one circle centered in its bounds, its radius and alpha driven by two
 * endlessly repeating animators started together. startAnimation stops any old set and builds a
 * fresh AnimatorSet. Its updates write mWaveScale and mAlpha and invalidate, and draw reads them.
 * stopAnimation zeroes both values so nothing is drawn.
 */
package com.dorlebex.ui.activities.main_activity.fragments.search_fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * A filled circle that repeatedly grows from the center to the given radius while fading out, as a
 * sound wave around the speaker button.
 */
public class WaveDrawable extends Drawable {

    private static final long WAVE_DURATION = 1500;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mRadius;
    /**
     * The given colour's alpha, kept so the fade multiplies it instead of replacing it.
     */
    private final int mColorAlpha;
    private float mWaveScale;
    private int mAlpha;
    /**
     * The interpolators are read only when startAnimation builds the animators, so set them before
     * starting.
     */
    private Interpolator mWaveInterpolator = new LinearInterpolator();
    private Interpolator mAlphaInterpolator = new LinearInterpolator();
    private Animator mAnimator;

    public WaveDrawable(int color, int radius) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(color);
        mColorAlpha = mPaint.getAlpha();
        mRadius = radius;
        mWaveScale = 0f;
        mAlpha = 0;
    }

    public void setWaveInterpolator(Interpolator interpolator) {
        mWaveInterpolator = interpolator;
    }

    public void setAlphaInterpolator(Interpolator interpolator) {
        mAlphaInterpolator = interpolator;
    }

    /**
     * Starts the endless wave after the given delay (ms); a running wave is restarted.
     */
    public void startAnimation(long startDelay) {
        // Cancels a running set first so two sets never drive the same fields.
        stopAnimation();

        ValueAnimator scale = ValueAnimator.ofFloat(0f, 1f);
        scale.setInterpolator(mWaveInterpolator);
        // Each child repeats on its own, so the set never ends; only stopAnimation or another
        // start ends it.
        scale.setRepeatCount(ValueAnimator.INFINITE);
        scale.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mWaveScale = (Float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });

        // Runs alongside the scale, so each wave starts fully opaque and has faded out by the time
        // it reaches mRadius.
        ValueAnimator alpha = ValueAnimator.ofInt(255, 0);
        alpha.setInterpolator(mAlphaInterpolator);
        alpha.setRepeatCount(ValueAnimator.INFINITE);
        alpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mAlpha = (Integer) animation.getAnimatedValue();
                invalidateSelf();
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.playTogether(scale, alpha);
        // The set's duration applies to both children, so one grow-and-fade cycle takes 1.5 s.
        set.setDuration(WAVE_DURATION);
        // mAlpha stays 0 during the delay, so the drawable is blank until the first update.
        set.setStartDelay(startDelay);
        mAnimator = set;
        set.start();
    }

    public void stopAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        // Zeroing both values makes draw skip the circle until a new start.
        mWaveScale = 0f;
        mAlpha = 0;
        invalidateSelf();
    }

    public boolean isAnimationRunning() {
        return mAnimator != null && mAnimator.isRunning();
    }

    @Override
    public void draw(Canvas canvas) {
        // Skips the circle while it is invisible or has zero size, as before the first update.
        if (mAlpha == 0 || mWaveScale == 0f) {
            return;
        }
        Rect bounds = getBounds();
        // Example: a colour of alpha 128 at mAlpha 128 gives 128 * 128 / 255 = 64 in integer math.
        mPaint.setAlpha(mColorAlpha * mAlpha / 255);
        // At scale 0.5 and radius 40 the circle has radius 20 around the bounds' center. It can
        // reach past the bounds when mRadius exceeds half their size.
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), mRadius * mWaveScale, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        // A running animation overwrites this value on its next update.
        mAlpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because the fill fades through partial alpha.
        return PixelFormat.TRANSLUCENT;
    }
}
