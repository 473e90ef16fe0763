/*
 * Static helpers that build property animations on a View's scaleX, scaleY or alpha and start them
 * before returning. Each one nests per-phase AnimatorSets inside one outer set, combined with
 * playTogether or playSequentially. An optional listener is attached to the outer set only, so it
 * sees the whole animation. The returned set is already running, which lets the caller cancel it
 * or read its state. Durations are in milliseconds.
 */
package com.dorlebex.ui.activities.main_activity.fragments.search_fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

public class AnimationUtils {

    /**
     * Grows from 0 to 0.4 (not full size) over 250 ms, easing out. 0.4 is also the starting scale
     * of animateSearchButtonHome.
     */
    public static AnimatorSet animateGrow(final View target, final Animator.AnimatorListener listener) {

        AnimatorSet growAndShrink = new AnimatorSet();
        AnimatorSet growSet = new AnimatorSet();

        growSet.setInterpolator( new DecelerateInterpolator() );
        growSet.playTogether( ObjectAnimator.ofFloat( target, "scaleX", 0.0f, 0.4f ), ObjectAnimator.ofFloat( target, "scaleY", 0.0f, 0.4f ) );
        growSet.setDuration( 250 );

        // Wrapping the single growSet in an outer set gives the listener one set to track.
        growAndShrink.play( growSet );

        // A null listener is allowed and is simply not attached.
        if( listener != null ) {
            growAndShrink.addListener( listener );
        }

        // Started before it is returned; calling start on the result again restarts it from the
        // first values.
        growAndShrink.start();

        return growAndShrink;
    }

    /**
     * Shrinks target from 1 to 0.4 while the ArcAnimator moves it, easing out. Both parts get the
     * same animationDuration, so they end together; for example, 300 gives a 300 ms set.
     */
    public static AnimatorSet animateSearchButtonAway(int animationDuration, final View target, View arcTarget, final Animator.AnimatorListener listener) {

        AnimatorSet flySet = new AnimatorSet();
        AnimatorSet shrinkSet = new AnimatorSet();

        shrinkSet.setInterpolator( new DecelerateInterpolator() );
        shrinkSet.playTogether( ObjectAnimator.ofFloat( target, "scaleX", 1f, 0.4f ), ObjectAnimator.ofFloat( target, "scaleY", 1f, 0.4f ) );
        shrinkSet.setDuration( animationDuration );

        // Built from target, arcTarget, 45 and Side.LEFT; only the Animator from getAnimator joins
        // the set.
        ArcAnimator animator = ArcAnimator.createArcAnimator( target, arcTarget, 45, Side.LEFT );
        animator.setDuration( animationDuration );
        animator.setInterpolator(new DecelerateInterpolator());

        flySet.playTogether( shrinkSet, animator.getAnimator() );

        if( listener != null ) {
            flySet.addListener( listener );
        }

        flySet.start();

        return flySet;
    }

    /**
     * Mirrors the scale of animateSearchButtonAway, going 0.4 to 1 with accelerate easing, and
     * builds its ArcAnimator from the same arguments.
     */
    public static AnimatorSet animateSearchButtonHome(int animationDuration, final View target, View arcTarget, final Animator.AnimatorListener listener) {

        AnimatorSet flySet = new AnimatorSet();
        AnimatorSet shrinkSet = new AnimatorSet();

        shrinkSet.setInterpolator( new AccelerateInterpolator() );
        shrinkSet.playTogether( ObjectAnimator.ofFloat( target, "scaleX", 0.4f, 1f ), ObjectAnimator.ofFloat( target, "scaleY", 0.4f, 1f ) );
        shrinkSet.setDuration( animationDuration );

        ArcAnimator animator = ArcAnimator.createArcAnimator( target, arcTarget, 45, Side.LEFT );
        animator.setDuration( animationDuration );
        animator.setInterpolator(new AccelerateInterpolator());

        flySet.playTogether( shrinkSet, animator.getAnimator() );

        if( listener != null ) {
            flySet.addListener( listener );
        }

        flySet.start();

        return flySet;
    }

    /**
     * Jumps alpha to 0 and rises to 1 over 250 ms. Visibility is not touched, so the view must
     * already be VISIBLE to be seen.
     */
    public static AnimatorSet animateFadeIn(final View target, final Animator.AnimatorListener listener) {

        AnimatorSet growAndShrink = new AnimatorSet();
        growAndShrink.setInterpolator( new DecelerateInterpolator() );
        growAndShrink.play( ObjectAnimator.ofFloat( target, "alpha", 0f, 1f ) );
        growAndShrink.setDuration( 250 );

        if( listener != null ) {
            growAndShrink.addListener( listener );
        }

        growAndShrink.start();

        return growAndShrink;
    }

    /**
     * Lowers alpha from 1 to 0 over 250 ms. The view keeps its visibility and layout space; a
     * listener can hide it when the animation ends.
     */
    public static AnimatorSet animateFadeOut(final View target, final Animator.AnimatorListener listener) {

        AnimatorSet growAndShrink = new AnimatorSet();
        growAndShrink.setInterpolator( new AccelerateInterpolator() );
        growAndShrink.play( ObjectAnimator.ofFloat( target, "alpha", 1f, 0f ) );
        growAndShrink.setDuration( 250 );

        if( listener != null ) {
            growAndShrink.addListener( listener );
        }

        growAndShrink.start();

        return growAndShrink;
    }



    public static AnimatorSet playPopUpAnimation(View view, Animator.AnimatorListener listener) {

        // clearAnimation removes only a legacy view Animation; an AnimatorSet still running on the
        // view is not stopped by it.
        view.clearAnimation();

        AnimatorSet popUpAnimation = new AnimatorSet();

        AnimatorSet grow = new AnimatorSet();
        grow.setInterpolator( new AccelerateInterpolator() );

        grow.playTogether( ObjectAnimator.ofFloat( view, "scaleX", 0.0f, 1.05f ), ObjectAnimator.ofFloat( view, "scaleY", 0.0f, 1.05f ) );
        grow.setDuration( 150 );

        AnimatorSet goBack = new AnimatorSet();
        goBack.setInterpolator( new DecelerateInterpolator() );

        goBack.playTogether( ObjectAnimator.ofFloat( view, "scaleX", 1.05f, 0.95f ), ObjectAnimator.ofFloat( view, "scaleY", 1.05f, 0.95f ) );
        goBack.setDuration( 100 );

        AnimatorSet drop = new AnimatorSet();
        drop.setInterpolator( new DecelerateInterpolator() );

        drop.playTogether( ObjectAnimator.ofFloat( view, "scaleX", 0.95f, 1.0f ), ObjectAnimator.ofFloat( view, "scaleY", 0.95f, 1.0f ) );
        drop.setDuration( 100 );

        // Each phase starts where the previous one ended: 0 to 1.05 in 150 ms, 1.05 to 0.95 in 100
        // ms, then 0.95 to 1 in 100 ms, for 350 ms in all.
        popUpAnimation.playSequentially( grow, goBack, drop );

        if( listener != null ) {
            popUpAnimation.addListener( listener );
        }

        popUpAnimation.start();

        return popUpAnimation;
    }

    /**
     * Swells from 1 to 1.1 in 150 ms, then collapses to 0 in 100 ms, for 250 ms in all. The view
     * is left at scale 0, so a later pop-up is needed to show it again.
     */
    public static AnimatorSet playPopOutAnimation(View view, Animator.AnimatorListener listener) {

        view.clearAnimation();

        AnimatorSet popUpAnimation = new AnimatorSet();

        AnimatorSet grow = new AnimatorSet();
        grow.setInterpolator( new DecelerateInterpolator() );

        grow.playTogether( ObjectAnimator.ofFloat( view, "scaleX", 1.0f, 1.1f ), ObjectAnimator.ofFloat( view, "scaleY", 1.0f, 1.1f ) );
        grow.setDuration( 150 );

        AnimatorSet shrink = new AnimatorSet();
        shrink.setInterpolator( new AccelerateInterpolator() );

        shrink.playTogether( ObjectAnimator.ofFloat( view, "scaleX", 1.1f, 0.0f ), ObjectAnimator.ofFloat( view, "scaleY", 1.1f, 0.0f ) );
        shrink.setDuration( 100 );

        popUpAnimation.playSequentially( grow, shrink );

        if( listener != null ) {
            popUpAnimation.addListener( listener );
        }

        popUpAnimation.start();

        return popUpAnimation;
    }

    /**
     * Presses in from 1 to 0.9 in 70 ms, overshoots to 1.05 in 150 ms, then settles at 1 in 100
     * ms: 320 ms, ending at normal size.
     */
    public static AnimatorSet playBounceAnimation(View view, Animator.AnimatorListener listener) {

        view.clearAnimation();

        AnimatorSet bounceAnimation = new AnimatorSet();

        AnimatorSet shrink = new AnimatorSet();
        shrink.setInterpolator( new AccelerateInterpolator() );

        shrink.playTogether( ObjectAnimator.ofFloat( view, "scaleX", 1.0f, 0.9f ), ObjectAnimator.ofFloat( view, "scaleY", 1.0f, 0.9f ) );
        shrink.setDuration( 70 );

        AnimatorSet goBack = new AnimatorSet();
        goBack.setInterpolator( new AccelerateInterpolator() );

        goBack.playTogether( ObjectAnimator.ofFloat( view, "scaleX", 0.9f, 1.05f ), ObjectAnimator.ofFloat( view, "scaleY", 0.9f, 1.05f ) );
        goBack.setDuration( 150 );

        AnimatorSet drop = new AnimatorSet();
        drop.setInterpolator( new DecelerateInterpolator() );

        drop.playTogether( ObjectAnimator.ofFloat( view, "scaleX", 1.05f, 1.0f ), ObjectAnimator.ofFloat( view, "scaleY", 1.05f, 1.0f ) );
        drop.setDuration( 100 );

        bounceAnimation.playSequentially( shrink, goBack, drop );

        if( listener != null ) {
            bounceAnimation.addListener( listener );
        }

        bounceAnimation.start();

        return bounceAnimation;
    }
    /**
     * A single 50 ms linear scale step from start to end on both axes, for example 1.0 to 1.2.
     * Unlike the pop and bounce helpers, it does not call clearAnimation first.
     */
    public static AnimatorSet playSpeakerAnimation(View view, float start, float end, Animator.AnimatorListener listener) {

        AnimatorSet speakerAnimation = new AnimatorSet();

        speakerAnimation.setInterpolator( new LinearInterpolator() );

        speakerAnimation.playTogether( ObjectAnimator.ofFloat( view, "scaleX", start, end ), ObjectAnimator.ofFloat( view, "scaleY", start, end ) );
        speakerAnimation.setDuration( 50 );

        if( listener != null ) {
            speakerAnimation.addListener( listener );
        }

        speakerAnimation.start();

        return speakerAnimation;
    }
}
