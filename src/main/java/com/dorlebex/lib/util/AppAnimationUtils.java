/*
 * Starts view animations and returns handles to them, using three Android mechanisms: legacy
 * Animation resources and RotateAnimation, AnimatorSets built from ObjectAnimators on named view
 * properties, and the per-view ViewPropertyAnimator from animate(). Each play* method builds a
 * set, applies a duration, an optional interpolator and an optional listener, then starts it at
 * once and returns it so the caller can cancel or chain it. The ViewPropertyAnimator helpers
 * return nothing, because Android starts those animations itself, and they animate from the view's
 * current value. No state is kept between calls. The two duration constants are shared by the
 * fade, bar, container and click helpers.
 */
package com.dorlebex.lib.util;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class AppAnimationUtils {

    /**
     * Milliseconds for appearing motions (fade in, bar and container slide in, the shrink half of
     * a click) when the caller passes no duration of its own.
     */
    public static final int ENTER_ANIMATION_TIME = 90;
    /**
     * Milliseconds for disappearing motions and the regrow half of a click, slightly longer than
     * the enter time.
     */
    public static final int EXIT_ANIMATION_TIME = 110;

    /**
     * Callback for animateView that relays only the start and end of a legacy Animation; repeats
     * are not forwarded.
     */
    public interface AnimationUtilsListener {
        void onAnimationStart();

        void onAnimationEnd();
    }

    /**
     * Loads a view Animation from the anim resource _id and runs it on the view. A null listener
     * still lets the animation play, just with no callbacks. Legacy animations change only how the
     * view is drawn, not its actual properties.
     */
    public static void animateView(final Context _conetxt, final View _viewToAnimate, final int _id, final AnimationUtilsListener _animationUtilsListener) {

        Animation _animation = AnimationUtils.loadAnimation(_conetxt, _id);
        _animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                if (_animationUtilsListener != null)
                    _animationUtilsListener.onAnimationStart();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (_animationUtilsListener != null)
                    _animationUtilsListener.onAnimationEnd();

            }
        });

        _viewToAnimate.startAnimation(_animation);
    }

    /**
     * Inflates an animator resource and runs it on the view. Because of the cast, the resource
     * must inflate to an AnimatorSet, otherwise a ClassCastException is thrown. setTarget comes
     * before start so every child animator drives this view.
     */
    public static AnimatorSet animateViewWithObectAnimator(final Context _conetxt, final View _viewToAnimate, final int _id, Animator.AnimatorListener _animatorListener) {

        AnimatorSet _output = (AnimatorSet) AnimatorInflater.loadAnimator(_conetxt,
                _id);
        _output.setTarget(_viewToAnimate);
        if (_animatorListener != null)
            _output.addListener(_animatorListener);
        _output.start();

        return _output;
    }

    /**
     * Drops the view in from above while stretching it vertically from nothing to full height.
     * translationY passes through four keyframes spread evenly over the duration, so each leg
     * takes a third of the time. For a 200 px view that is -200, 30, -10, 0: it overshoots 30 px
     * down and 10 px back before resting. Before layout getHeight() is 0, so the drop starts from
     * the resting place.
     */
    public static AnimatorSet playYresizeAnimator(View _view, Animator.AnimatorListener _animatorListener, int _duration, boolean _isBouncUp) {

        AnimatorSet _animatorSet = new AnimatorSet();
        _animatorSet.playTogether(
                ObjectAnimator.ofFloat(_view, "scaleY", 0f, 1f),
                ObjectAnimator.ofFloat(_view, "translationY",
                        -_view.getHeight(), 30, -10, 0));

        _animatorSet.setDuration(_duration);
        // With bounce, the BounceInterpolator is applied to the children of the set, on top of the
        // keyframe overshoot.
        if (_isBouncUp)
            _animatorSet.setInterpolator(new BounceInterpolator());
        if (_animatorListener != null)
            _animatorSet.addListener(_animatorListener);

        _animatorSet.start();

        return _animatorSet;
    }

    /**
     * Scales the view horizontally around its pivot. _isAppeared picks 0→1 to show it or 1→0 to
     * collapse it. When collapsed, the view keeps scaleX 0 but still takes its layout space.
     */
    public static AnimatorSet playXresizeAnimator(View _view, Animator.AnimatorListener _animatorListener, int _duration, boolean _isNewBounce, boolean _isAppeared) {

        AnimatorSet _animatorSet = new AnimatorSet();
        if (_isAppeared)
            _animatorSet.playTogether(
                    ObjectAnimator.ofFloat(_view, "scaleX", 0f, 1f));
        else
            _animatorSet.playTogether(
                    ObjectAnimator.ofFloat(_view, "scaleX", 1f, 0f));


        _animatorSet.setDuration(_duration);
        if (_isNewBounce)
            _animatorSet.setInterpolator(new BounceInterpolator());
        if (_animatorListener != null)
            _animatorSet.addListener(_animatorListener);

        _animatorSet.start();

        return _animatorSet;
    }

    /**
     * Flips the view in around its horizontal axis. rotationX swings 90, -15, 15, 0, each step a
     * third of the duration, while alpha rises 0.25, 0.5, 0.75, 1 over the same thirds, so the
     * view is never fully transparent.
     */
    public static AnimatorSet playFlipInXAnimator(View _view, Animator.AnimatorListener _animatorListener, int _duration) {

        AnimatorSet _animatorSet = new AnimatorSet();
        _animatorSet.playTogether(
                ObjectAnimator.ofFloat(_view, "rotationX", 90, -15, 15, 0),
                ObjectAnimator.ofFloat(_view, "alpha", 0.25f, 0.5f, 0.75f, 1f)
        );

        _animatorSet.setDuration(_duration);
        if (_animatorListener != null)
            _animatorSet.addListener(_animatorListener);

        _animatorSet.start();

        return _animatorSet;
    }

    /**
     * Fades in while sliding from a quarter of the view's width to the left. The quarter uses
     * integer division: width 300 gives -75, width 10 gives -2, and an unmeasured view (width 0)
     * only fades.
     */
    public static AnimatorSet playFadeInLeftAnimator(View _view, Animator.AnimatorListener _animatorListener, int _duration) {

        AnimatorSet _animatorSet = new AnimatorSet();
        _animatorSet.playTogether(
                ObjectAnimator.ofFloat(_view, "alpha", 0, 1),
                ObjectAnimator.ofFloat(_view, "translationX", -_view.getWidth() / 4, 0)
        );

        _animatorSet.setDuration(_duration);
        if (_animatorListener != null)
            _animatorSet.addListener(_animatorListener);

        _animatorSet.start();

        return _animatorSet;
    }

    /**
     * Animates alpha from 0 to 1 whatever the current alpha is, so a half-visible view first jumps
     * to transparent.
     */
    public static AnimatorSet playFadeInAnimator(View _view, Animator.AnimatorListener _animatorListener, int _duration) {

        AnimatorSet _animatorSet = new AnimatorSet();
        _animatorSet.play(
                ObjectAnimator.ofFloat(_view, "alpha", 0f, 1f));
        _animatorSet.setDuration(_duration);
        if (_animatorListener != null)
            _animatorSet.addListener(_animatorListener);

        _animatorSet.start();

        return _animatorSet;
    }

    /**
     * Forces alpha to 1 first and ends at 0. The view stays in the layout afterwards.
     */
    public static AnimatorSet playFadeOutAnimator(View _view, Animator.AnimatorListener _animatorListener, int _duration) {

        AnimatorSet _animatorSet = new AnimatorSet();
        _animatorSet.play(
                ObjectAnimator.ofFloat(_view, "alpha", 1f, 0f));
        _animatorSet.setDuration(_duration);
        if (_animatorListener != null)
            _animatorSet.addListener(_animatorListener);

        _animatorSet.start();

        return _animatorSet;
    }

    /**
     * Slides the view from _distanceToTravel pixels below its rest position up to rest,
     * decelerating to a stop. A negative distance makes it come from above instead.
     */
    public static AnimatorSet playSlideUpAnimation(View _view, int _distanceToTravel, Animator.AnimatorListener _animatorListener, int _duration) {

        AnimatorSet _animatorSet = new AnimatorSet();
        _animatorSet.play(
                ObjectAnimator.ofFloat(_view, "translationY", _distanceToTravel, 0));
        _animatorSet.setDuration(_duration);
        _animatorSet.setInterpolator(new DecelerateInterpolator());
        if (_animatorListener != null)
            _animatorSet.addListener(_animatorListener);

        _animatorSet.start();

        return _animatorSet;
    }

    /**
     * Slides from rest to _distanceToTravel pixels down, accelerating away. The view stays
     * translated there until something resets translationY.
     */
    public static AnimatorSet playSlideDownAnimation(View _view, int _distanceToTravel, Animator.AnimatorListener _animatorListener, int _duration) {

        AnimatorSet _animatorSet = new AnimatorSet();
        _animatorSet.play(
                ObjectAnimator.ofFloat(_view, "translationY", 0, _distanceToTravel));
        _animatorSet.setDuration(_duration);
        _animatorSet.setInterpolator(new AccelerateInterpolator());

        if (_animatorListener != null)
            _animatorSet.addListener(_animatorListener);
        _animatorSet.start();

        return _animatorSet;
    }

    /**
     * Horizontal counterpart of the slide up: starts _distanceToTravel pixels to the right (when
     * positive) and decelerates to rest.
     */
    public static AnimatorSet playSlideLeftAnimation(View _view, int _distanceToTravel, Animator.AnimatorListener _animatorListener, int _duration) {

        AnimatorSet _animatorSet = new AnimatorSet();
        _animatorSet.play(
                ObjectAnimator.ofFloat(_view, "translationX", _distanceToTravel, 0));
        _animatorSet.setDuration(_duration);
        _animatorSet.setInterpolator(new DecelerateInterpolator());
        if (_animatorListener != null)
            _animatorSet.addListener(_animatorListener);

        _animatorSet.start();

        return _animatorSet;
    }

    /**
     * Moves from rest to _distanceToTravel pixels along X, accelerating, and stays translated at
     * the end.
     */
    public static AnimatorSet playSlideRightAnimation(View _view, int _distanceToTravel, Animator.AnimatorListener _animatorListener, int _duration) {

        AnimatorSet _animatorSet = new AnimatorSet();
        _animatorSet.play(
                ObjectAnimator.ofFloat(_view, "translationX", 0, _distanceToTravel));
        _animatorSet.setDuration(_duration);
        _animatorSet.setInterpolator(new AccelerateInterpolator());
        if (_animatorListener != null)
            _animatorSet.addListener(_animatorListener);

        _animatorSet.start();

        return _animatorSet;
    }

    /**
     * Comes in from one full width to the left, with the same overshoot pattern as
     * playYresizeAnimator: width 120 gives -120, 30, -10, 0. Alpha gets four values 0, 1, 1, 1, so
     * it reaches full opacity at the end of the first third, together with the first leg of
     * motion, and holds there.
     */
    public static AnimatorSet playBounceLeftAnimation(View _view, Animator.AnimatorListener _animatorListener, int _duration) {

        AnimatorSet _animatorSet = new AnimatorSet();
        _animatorSet.playTogether(
                ObjectAnimator.ofFloat(_view, "translationX",
                        -_view.getWidth(), 30, -10, 0),
                ObjectAnimator.ofFloat(_view, "alpha", 0f, 1f, 1f, 1f)
        );
        _animatorSet.setDuration(_duration);
        if (_animatorListener != null)
            _animatorSet.addListener(_animatorListener);

        _animatorSet.start();

        return _animatorSet;
    }

    /**
     * Pops the view in: scale goes 0.3, 1.05, 0.9, 1 in thirds, while alpha reaches 1 after the
     * first third. Rotation runs 0 to -200 degrees over the whole duration and is not undone, so
     * the view ends turned -200 degrees.
     */
    public static AnimatorSet playBounceInAnimation(View _view, Animator.AnimatorListener _animatorListener, int _duration) {

        AnimatorSet _animatorSet = new AnimatorSet();
        _animatorSet.playTogether(
                ObjectAnimator.ofFloat(_view, "alpha", 0f, 1f, 1f, 1f),
                ObjectAnimator.ofFloat(_view, "rotation", 0f, -200f),
                ObjectAnimator.ofFloat(_view, "scaleX", .3f, 1.05f, .9f, 1),
                ObjectAnimator.ofFloat(_view, "scaleY", .3f, 1.05f, .9f, 1)

        );

        _animatorSet.setDuration(_duration);
        if (_animatorListener != null)
            _animatorSet.addListener(_animatorListener);

        _animatorSet.start();

        return _animatorSet;
    }

    /**
     * Drops the view in from one height above while alpha reaches 1 after the first third. With
     * _isSkiperBounce set, the bounce interpolator makes it bounce on arrival. Adding the listener
     * before the interpolator and duration is harmless, since nothing runs until start.
     */
    public static AnimatorSet playBounceInDownAnimation(View _view, Animator.AnimatorListener _animatorListener, int _duration, boolean _isSkiperBounce) {

        AnimatorSet _animatorSet = new AnimatorSet();

        _animatorSet.playTogether(
                ObjectAnimator.ofFloat(_view, "alpha", 0f, 1f, 1f, 1f),
                ObjectAnimator.ofFloat(_view, "translationY", -_view.getHeight(), 0));
        if (_animatorListener != null)
            _animatorSet.addListener(_animatorListener);
        if (_isSkiperBounce)
            _animatorSet.setInterpolator(new BounceInterpolator());
        _animatorSet.setDuration(_duration);
        _animatorSet.start();

        return _animatorSet;
    }

    /**
     * Removes the view with a spin: alpha 1 to 0, rotation 0 to 200 degrees and scale down to 0.3,
     * all together over the duration. The final state persists, so showing the view again means
     * restoring alpha, rotation and scale.
     */
    public static AnimatorSet playRotateScaleOutAnimation(View _view, Animator.AnimatorListener _animatorListener, int _duration) {
        AnimatorSet _animatorSet = new AnimatorSet();
        _animatorSet.playTogether(
                ObjectAnimator.ofFloat(_view, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(_view, "rotation", 0f, 200f),
                ObjectAnimator.ofFloat(_view, "scaleX", 1f, .3f),
                ObjectAnimator.ofFloat(_view, "scaleY", 1f, .3f)

        );

        _animatorSet.setDuration(_duration);

        if (_animatorListener != null)
            _animatorSet.addListener(_animatorListener);

        _animatorSet.start();
        return _animatorSet;
    }

    /**
     * Shrinks the view toward its top and moves it down by a quarter of _relatedContainerHeight
     * (800 gives 200 px). Scale and translation start from the view's current values, so calling
     * this mid-animation continues smoothly instead of jumping.
     */
    public static void shrinkWebView(final View _webView, final float _relatedContainerHeight, final int _duration, final float _InfoContainerScale, float _infoContainerXScale, Animator.AnimatorListener _animatorListener) {

        float _scaeX = ScreenUtils.getScreenSize(_webView.getContext(), true) / 2;

        AnimatorSet _animatorSet = new AnimatorSet();
        // Pivot X is half of what ScreenUtils.getScreenSize returns for true, and pivot Y is 0, so
        // the top edge stays put while scaling. These pivot animators have equal start and end
        // values and only hold the pivots during the run.
        _animatorSet.playTogether(
                ObjectAnimator.ofFloat(_webView, "pivotY", 0f, 0f),
                ObjectAnimator.ofFloat(_webView, "pivotX", _scaeX, _scaeX),
                ObjectAnimator.ofFloat(_webView, "scaleY", _webView.getScaleY(), _InfoContainerScale),
                ObjectAnimator.ofFloat(_webView, "scaleX", _webView.getScaleX(), _infoContainerXScale),
                ObjectAnimator.ofFloat(_webView, "translationY", _webView.getTranslationY(), _relatedContainerHeight / 4));

        _animatorSet.setDuration(_duration);
        _animatorSet.setInterpolator(new DecelerateInterpolator());
        if (_animatorListener != null)
            _animatorSet.addListener(_animatorListener);

        _animatorSet.start();
    }


    /**
     * Undoes shrinkWebView with the same pivots: scale goes back to 1 and translationY back to 0
     * from whatever values the view has now. Neither method returns its set, so the listener is
     * the only way to learn when it finishes.
     */
    public static void resetWebView(View _webView, final int _duration, Animator.AnimatorListener _animatorListener) {

        float _scaeX = ScreenUtils.getScreenSize(_webView.getContext(), true) / 2;

        AnimatorSet _animatorSet = new AnimatorSet();
        _animatorSet.playTogether(
                ObjectAnimator.ofFloat(_webView, "pivotY", 0f, 0f),
                ObjectAnimator.ofFloat(_webView, "pivotX", _scaeX, _scaeX),
                ObjectAnimator.ofFloat(_webView, "scaleY", _webView.getScaleY(), 1f),
                ObjectAnimator.ofFloat(_webView, "scaleX", _webView.getScaleX(), 1f),
                ObjectAnimator.ofFloat(_webView, "translationY", _webView.getTranslationY(), 0f));

        _animatorSet.setDuration(_duration);
        _animatorSet.setInterpolator(new DecelerateInterpolator());
        if (_animatorListener != null)
            _animatorSet.addListener(_animatorListener);

        _animatorSet.start();
    }

    /**
     * Fades through the view's ViewPropertyAnimator, starting from the current alpha rather than a
     * fixed value. setListener replaces any listener that animator had, and passing null clears
     * it. Fade in takes 90 ms and decelerates; fade out takes 110 ms and accelerates.
     */
    public static void animateFade(View _view, boolean _isFadeIn, Animator.AnimatorListener _animatorListener) {
        if (_isFadeIn)
            _view.animate().alpha(1.0f).setDuration(ENTER_ANIMATION_TIME).setListener(_animatorListener).setInterpolator(new DecelerateInterpolator());
        else
            _view.animate().alpha(0.0f).setDuration(EXIT_ANIMATION_TIME).setListener(_animatorListener).setInterpolator(new AccelerateInterpolator());

    }

    /**
     * Returns the bar to its laid-out position, decelerating over the enter time.
     */
    public static void animateTopBarSlideIn(View _view) {
        _view.animate().translationY(0).setDuration(ENTER_ANIMATION_TIME).setInterpolator(new DecelerateInterpolator());
    }

    /**
     * Moves the bar up by exactly its measured height, so it sits just above its rest position.
     * Before measurement the height is 0 and nothing moves.
     */
    public static void animateTopBarSlideOut(View _view) {
        _view.animate().translationY(-_view.getMeasuredHeight() * 1).setDuration(EXIT_ANIMATION_TIME).setInterpolator(new AccelerateInterpolator());
    }

    /**
     * Same as the one-argument slide in, but waits _startOffset milliseconds before moving.
     */
    public static void animateTopBarSlideIn(View _view, long _startOffset) {
        _view.animate().translationY(0).setDuration(ENTER_ANIMATION_TIME).setStartDelay(_startOffset).setInterpolator(new DecelerateInterpolator());
    }

    /**
     * Delayed form of the slide out; the delay is in milliseconds.
     */
    public static void animateTopBarSlideOut(View _view, long _startOffset) {
        _view.animate().translationY(-_view.getMeasuredHeight() * 1).setDuration(EXIT_ANIMATION_TIME).setStartDelay(_startOffset).setInterpolator(new AccelerateInterpolator());
    }

    public static void animateRelatedContainerLandscapeSlideIn(View _view) {
        _view.animate().translationY(0).setDuration(ENTER_ANIMATION_TIME).setInterpolator(new DecelerateInterpolator());
    }

    /**
     * DecelerateInterpolator(1.5f) eases out more sharply than the default factor of 1 used by the
     * one-argument version.
     */
    public static void animateRelatedContainerLandscapeSlideIn(View _view, long _duration) {
        _view.animate().translationY(0).setDuration(_duration).setInterpolator(new DecelerateInterpolator(1.5f));
    }

    /**
     * Moves to an absolute translationY given by the caller, not an offset from the current value.
     */
    public static void animateRelatedContainerLandscapeSlideOut(View _view, int _translationY) {
        _view.animate().translationY(_translationY).setDuration(EXIT_ANIMATION_TIME).setInterpolator(new AccelerateInterpolator());
    }

    /**
     * Slide out with a caller-chosen duration. AccelerateInterpolator(1.5f) starts more slowly and
     * ends faster than the default factor.
     */
    public static void animateRelatedContainerLandscapeSlideOut(View _view, int _translationY, long _duration) {
        _view.animate().translationY(_translationY).setDuration(_duration).setInterpolator(new AccelerateInterpolator(1.5f));
    }

    /**
     * Spins the view around its own centre (0.5 of its width and height), one turn every 330 ms at
     * constant speed. It repeats until the view's animation is cleared or replaced.
     */
    public static void animateRotate(View ivInfinity) {
        RotateAnimation rAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rAnim.setDuration(330);
        rAnim.setRepeatCount(Animation.INFINITE);
        rAnim.setInterpolator(new LinearInterpolator());
        ivInfinity.startAnimation(rAnim);
    }

    /**
     * Plays a press effect: scale drops to 0.8 over 90 ms, returns to 1 over 110 ms (about 200 ms
     * in all), then onClickEnd is called. The returned set lets the caller cancel it.
     */
    public static AnimatorSet animateClick(View _animatedView, final IOnAnimateLClickListener _listener) {
        AnimatorSet _view = new AnimatorSet();
        AnimatorSet _shrinkAnimatorSet = new AnimatorSet();
        _shrinkAnimatorSet.playTogether(
                ObjectAnimator.ofFloat(_animatedView, "scaleX", 1f, 0.8f),
                ObjectAnimator.ofFloat(_animatedView, "scaleY", 1f, 0.8f)

        );
        _shrinkAnimatorSet.setDuration(ENTER_ANIMATION_TIME);

        //reset after shrink
        AnimatorSet _zoomInAnimatorSet = new AnimatorSet();

        _zoomInAnimatorSet.playTogether(
                ObjectAnimator.ofFloat(_animatedView, "scaleX", 0.8f, 1f),
                ObjectAnimator.ofFloat(_animatedView, "scaleY", 0.8f, 1f)

        );
        _zoomInAnimatorSet.setDuration(EXIT_ANIMATION_TIME);

        // playSequentially starts the regrow set only after the shrink set ends. playTogether
        // would run both at once on the same properties.
        _view.playSequentially(_shrinkAnimatorSet, _zoomInAnimatorSet);
        _view.setInterpolator(new AccelerateDecelerateInterpolator());

        _view.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Animator reports an end after a cancel too, so onClickEnd also fires when the
                // caller cancels the returned set.
                if (_listener != null)
                    _listener.onClickEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        _view.start();

        return _view;
    }


    /**
     * Single callback for animateClick, called when the press animation ends.
     */
    public interface IOnAnimateLClickListener {
        void onClickEnd();
    }
}
