/*
 * Overlay that draws a white filled circle growing from a touch point, or from the centre when the
 * event is null. Each call to animateRipple restarts the animation. Every animation frame sets the
 * radius and alpha and invalidates the view, and onDraw paints the circle from those fields.
 */
package com.dorlebex.ui.custom_views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * Transparent overlay that draws one ripple: a circle growing from the touch point (or the
 * center, with no event) until it covers the view, fading as it grows.
 */
public class RippleView extends View {

    private static final long RIPPLE_DURATION = 400;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator mAnimator;
    private float mCenterX;
    private float mCenterY;
    private float mRadius;

    public RippleView(Context context) {
        this(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);
    }

    public void animateRipple(MotionEvent event) {
        if (event != null) {
            mCenterX = event.getX();
            mCenterY = event.getY();
        } else {
            mCenterX = getWidth() / 2f;
            mCenterY = getHeight() / 2f;
        }
        // The final radius reaches the farthest corner. For example, in a 200×100 view touched at
        // (50, 20): hypot(max(50, 150), max(20, 80)) = hypot(150, 80) = 170.
        final float maxRadius = (float) Math.hypot(Math.max(mCenterX, getWidth() - mCenterX),
                Math.max(mCenterY, getHeight() - mCenterY));

        // A running ripple is cancelled so that only one animator writes the shared radius and
        // paint.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(RIPPLE_DURATION);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) animation.getAnimatedValue();
                // At fraction 1 the radius drops to 0, so the circle vanishes when the animation
                // ends instead of staying fully drawn.
                mRadius = fraction < 1f ? maxRadius * fraction : 0f;
                // Alpha fades linearly in the fraction, from 110 to 0; at fraction 0.5 it is 55.
                mPaint.setAlpha((int) (110 * (1f - fraction)));
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A zero radius means no ripple is active, so nothing is drawn.
        if (mRadius > 0f) {
            canvas.drawCircle(mCenterX, mCenterY, mRadius, mPaint);
        }
    }
}
