/*
 * Draws a spinning loading arc. startLoadingAnimation shows the view and runs an endless
 * one-second ValueAnimator; each frame its value becomes the arc's start angle and the view is
 * redrawn. stopLoadingAnimation cancels the animator. onDraw fits a 270-degree arc into the
 * centred square of the view, inset by half the stroke width so the stroke stays inside the view.
 */
package com.dorlebex.sdk.api.ui_views.loading_progress_view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The SDK's loading indicator: a turning arc drawn inside the view's square.
 */
public class LoadingProgressView extends View {

    /**
     * Example: a 100 px view gets a 10 px stroke; views under 10 px are held at a 1 px stroke by
     * setCircleWidthRelativeToSize.
     */
    private static final float STROKE_TO_SIZE_RATIO = 0.1f;

    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private ValueAnimator mAnimator;
    private float mStartAngle;

    public LoadingProgressView(Context context) {
        super(context);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(Color.parseColor("#FF2196F3"));
        // Stroke width in pixels, used until setCircleWidthRelativeToSize is called.
        mPaint.setStrokeWidth(8);
    }

    /** The arc's stroke follows the size (in px) the view is given. */
    public void setCircleWidthRelativeToSize(int size) {
        mPaint.setStrokeWidth(Math.max(1f, size * STROKE_TO_SIZE_RATIO));
        invalidate();
    }

    public void startLoadingAnimation() {
        setVisibility(VISIBLE);
        // A running animator is kept, so repeated starts do not stack animators.
        if (mAnimator != null) {
            return;
        }
        mAnimator = ValueAnimator.ofFloat(0f, 360f);
        mAnimator.setDuration(1000);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mStartAngle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    public void stopLoadingAnimation() {
        if (mAnimator != null) {
            // Cancelling leaves mStartAngle at its last value and the view visible; only the
            // turning stops.
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = mPaint.getStrokeWidth() / 2f;
        // Example: in a 200x100 view, side is 100, left is 50 and top is 0. With a 10 px stroke
        // the arc's box runs from (55,5) to (145,95).
        float side = Math.min(getWidth(), getHeight());
        float left = (getWidth() - side) / 2f;
        float top = (getHeight() - side) / 2f;
        mBounds.set(left + half, top + half, left + side - half, top + side - half);
        canvas.drawArc(mBounds, mStartAngle, 270f, false, mPaint);
    }
}
