/*
 * Frame holding one SimpleDraweeView that pans and zooms endlessly once startKenBurnsAnimation is
 * called. Each round picks a random scale and offset and animates to them from the image's current
 * values. The end of a round starts the next one while the view is attached. Detaching or
 * stopKenBurnsAnimation ends the chain.
 */
package com.dorlebex.ui.custom_views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Random;

/**
 * Frame holding one image that slowly pans and zooms (Ken Burns effect) once started, moving to a
 * new random scale and offset each round.
 */
public class KenBurnsView extends FrameLayout {

    private static final long ROUND_DURATION = 10000;
    /**
     * Every round's scale lies in [1.1, 1.4), so the image is always zoomed enough to leave room
     * to pan.
     */
    private static final float MIN_SCALE = 1.1f;
    private static final float MAX_SCALE = 1.4f;

    private final Random mRandom = new Random();
    private SimpleDraweeView mImageView;
    private AnimatorSet mAnimatorSet;

    public KenBurnsView(Context context) {
        // Both shorter constructors delegate to the three-argument one, so the image view is added
        // exactly once.
        this(context, null);
    }

    public KenBurnsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KenBurnsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mImageView = new SimpleDraweeView(context);
        addView(mImageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setClipChildren(true);
    }

    public SimpleDraweeView getImageView() {
        return mImageView;
    }

    /**
     * Starts the endless pan and zoom; a running one keeps going.
     */
    public void startKenBurnsAnimation() {
        // A second start while a round runs would create a parallel AnimatorSet fighting over the
        // same properties.
        if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
            return;
        }
        animateRound();
    }

    public void stopKenBurnsAnimation() {
        if (mAnimatorSet != null) {
            // Listeners are removed before cancel. Cancelling ends the set, which would otherwise
            // run onAnimationEnd and start a fresh round.
            mAnimatorSet.removeAllListeners();
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }
    }

    private void animateRound() {
        float scale = MIN_SCALE + mRandom.nextFloat() * (MAX_SCALE - MIN_SCALE);
        // The offset stays within the margin the zoom adds, so no edge of the image shows.
        float maxDx = getWidth() * (scale - 1f) / 2f;
        // For example, width 1000 and scale 1.2 give maxDx = 1000 × 0.2 / 2 = 100, so dx falls in
        // [-100, 100). Before layout the width and height are 0, so the offsets are 0.
        float maxDy = getHeight() * (scale - 1f) / 2f;
        float dx = (mRandom.nextFloat() * 2f - 1f) * maxDx;
        float dy = (mRandom.nextFloat() * 2f - 1f) * maxDy;

        mAnimatorSet = new AnimatorSet();
        // Each animator starts from the image's current value, so consecutive rounds join without
        // a jump.
        mAnimatorSet.playTogether(
                ObjectAnimator.ofFloat(mImageView, "scaleX", mImageView.getScaleX(), scale),
                ObjectAnimator.ofFloat(mImageView, "scaleY", mImageView.getScaleY(), scale),
                ObjectAnimator.ofFloat(mImageView, "translationX", mImageView.getTranslationX(), dx),
                ObjectAnimator.ofFloat(mImageView, "translationY", mImageView.getTranslationY(), dy));
        mAnimatorSet.setDuration(ROUND_DURATION);
        mAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The chain continues only while attached, so a detached view stops scheduling new
                // rounds.
                if (isAttachedToWindow()) {
                    animateRound();
                }
            }
        });
        mAnimatorSet.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopKenBurnsAnimation();
        super.onDetachedFromWindow();
    }
}
