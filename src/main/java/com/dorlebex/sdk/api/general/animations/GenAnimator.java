/*
 * Static helpers that build Android property animations (AnimatorSet of ObjectAnimator) for views:
 * panel slides, pops, grows and shrinks, presses and tilts, slides and bounces, pulses, a looping
 * banner, a looping worm, and fades. Each method reads the view's current size, padding, position
 * or translation when it is called, and turns those into keyframe values. Most methods start their
 * set at once, and those that return it let the caller cancel or observe it. The flexi methods and
 * getBanner return an unstarted set, so the caller must call start(). Callers learn of the end
 * through a platform AnimatorListener or one of the two callback interfaces declared here, and no
 * method reads or writes the class's fields.
 */
package com.dorlebex.sdk.api.general.animations;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.dorlebex.sdk.api.ui_views.panel_view.PANEL_TYPE;

public class GenAnimator {
    public static String PRESS_LEFT = "pressLeft";
    public static String PRESS_RIGHT = "pressRight";
    public static String PRESS_TOP = "pressTop";
    public static String PRESS_IN_OUT = "pressInOut";
    public static String ROTATE_HORIZONTAL = "rotateHorizontal";

    /**
     * Single callback used by the playClickAnimation overload that takes it; onClickFinished runs
     * from the set's onAnimationEnd, which the platform also delivers after a cancel.
     */
    public interface IOnClickAnimFinishListener {
        void onClickFinished();
    }

    /**
     * Two-method callback that the item, click, recycle and walking animations bridge from the
     * platform AnimatorListener; repeat and cancel are not forwarded, and onAnimationEnd still
     * arrives after a cancel because AnimatorSet.cancel also ends the set.
     */
    public interface ViewAnimationListener {
        void onAnimationEnd();

        void onAnimationStart();
    }

    /**
     * Slides mainView away by the panel's height: up for TOP (0 to -height) and down for BOTTOM (0
     * to +height), accelerating over the given duration. Any other panel type adds no child
     * animation. panelView must already be laid out, because getHeight() returns 0 before layout
     * and the slide would then cover no distance. A null panel_type throws NullPointerException at
     * the switch.
     */
    public static void closePanelView(final View mainView, long duration, final View panelView, PANEL_TYPE panel_type, AnimatorListener animatorListener) {
        // clearAnimation only stops a legacy view Animation set on mainView; property animators
        // started by earlier calls are not cancelled here and can still be writing translationY.
        mainView.clearAnimation();

        AnimatorSet mainAnimatorSet = new AnimatorSet();
        switch (panel_type) {
            case TOP:
                // Example: a panel 180 px tall moves mainView from translationY 0 to -180, so it
                // ends one panel height above its laid-out position.
                mainAnimatorSet.play(ObjectAnimator.ofFloat(mainView, "translationY", new float[]{0.0f, -panelView.getHeight()}));
                break;

            case BOTTOM:
                mainAnimatorSet.play(ObjectAnimator.ofFloat(mainView, "translationY", new float[]{0.0f, panelView.getHeight()}));
                break;
            default:
                break;
        }

        mainAnimatorSet.setInterpolator(new AccelerateInterpolator());
        mainAnimatorSet.setDuration(duration);
        if (animatorListener != null) {
            mainAnimatorSet.addListener(animatorListener);
        }
        mainAnimatorSet.start();
    }

    /**
     * Reverses closePanelView: mainView starts one panel height off its place (above for TOP,
     * below for BOTTOM) and settles at translationY 0 with deceleration. The duration is fixed at
     * 200 ms here instead of being a parameter, and other panel types again add no child
     * animation.
     */
    public static void openPanelView(final View mainView, View panelView, PANEL_TYPE panel_type, AnimatorListener animatorListener) {
        mainView.clearAnimation();

        AnimatorSet mainAnimatorSet = new AnimatorSet();
        switch (panel_type) {
            case TOP:
                // The start value is absolute, so a view that a close left at -180 begins from
                // -180 with no jump, while a view left anywhere else snaps to -height on the first
                // frame.
                mainAnimatorSet.play(ObjectAnimator.ofFloat(mainView, "translationY", new float[]{-panelView.getHeight(), 0.0f}));
                break;

            case BOTTOM:
                mainAnimatorSet.play(ObjectAnimator.ofFloat(mainView, "translationY", new float[]{panelView.getHeight(), 0.0f}));
                break;

            default:
                break;
        }

        mainAnimatorSet.setInterpolator(new DecelerateInterpolator());
        mainAnimatorSet.setDuration(200);

        if (animatorListener != null) {
            mainAnimatorSet.addListener(animatorListener);
        }

        mainAnimatorSet.start();
    }

    /**
     * Moves the pivot from its current value to the view's centre and holds rotation at 0 for 300
     * ms, decelerating. Both rotation keyframes are 0, so the visible result is a view left
     * unrotated about its centre. The set is started and returned.
     */
    public static AnimatorSet animateHandleClose(final View theView, AnimatorListener animatorListener) {
        theView.clearAnimation();
        // The division is done on ints before widening, so a view 101 px wide gives pivotX 50.0,
        // not 50.5.
        float pivotX = theView.getWidth() / 2;
        float pivotY = theView.getHeight() / 2;
        AnimatorSet animSet = new AnimatorSet();
        animSet.setInterpolator(new DecelerateInterpolator());
        // Given a single value, ObjectAnimator treats it as the end value and reads the start from
        // the view's getter, so the pivot glides from wherever it was to the centre instead of
        // snapping.
        animSet.playTogether(ObjectAnimator.ofFloat(theView, "pivotX", new float[]{pivotX}), ObjectAnimator.ofFloat(theView, "pivotY", new float[]{pivotY}), ObjectAnimator.ofFloat(theView, "rotation", new float[]{0.0f, 0.0f}));
        animSet.setDuration(300);
        if (animatorListener != null) {
            animSet.addListener(animatorListener);
        }
        animSet.start();
        return animSet;
    }

    /**
     * Builds the same set as animateHandleClose: pivot moved to the centre, rotation held at 0,
     * 300 ms, decelerating.
     */
    public static AnimatorSet animateHandleOpen(final View theView, AnimatorListener animatorListener) {
        theView.clearAnimation();
        float pivotX = theView.getWidth() / 2;
        float pivotY = theView.getHeight() / 2;
        AnimatorSet animSet = new AnimatorSet();
        animSet.setInterpolator(new DecelerateInterpolator());
        animSet.playTogether(ObjectAnimator.ofFloat(theView, "pivotX", new float[]{pivotX}), ObjectAnimator.ofFloat(theView, "pivotY", new float[]{pivotY}), ObjectAnimator.ofFloat(theView, "rotation", new float[]{0.0f, 0.0f}));
        animSet.setDuration(300);
        if (animatorListener != null) {
            animSet.addListener(animatorListener);
        }
        animSet.start();
        return animSet;
    }

    /**
     * Shrinks the view to nothing toward a point given in the parent's coordinates, accelerating
     * over 320 ms. coordinates needs at least two entries (x, then y); a shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static AnimatorSet playPopOutToRightTop(final View theView, int[] coordinates, AnimatorListener animatorListener) {
        theView.clearAnimation();

        // Subtracting getLeft() turns a parent-space x into the view's own space, where pivots are
        // measured. Example: left 100 and coordinates[0] 340 give pivotX 240, so the view
        // collapses onto a point 240 px from its left edge.
        int pivotX = -theView.getLeft() + coordinates[0];
        int pivotY = -theView.getTop() + coordinates[1];

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateInterpolator());

        // The two pivot keyframes are equal, so the pivot stays fixed for the whole run. The view
        // ends at scale 0 and stays invisible until its scale is set back.
        animatorSet.playTogether(ObjectAnimator.ofFloat(theView, "pivotX", new float[]{pivotX, pivotX}), ObjectAnimator.ofFloat(theView, "pivotY", new float[]{pivotY, pivotY}), ObjectAnimator.ofFloat(theView, "scaleX", new float[]{1.0f, 0.0f}), ObjectAnimator.ofFloat(theView, "scaleY", new float[]{1.0f, 0.0f}));
        animatorSet.setDuration(320);
        if (animatorListener != null) {
            animatorSet.addListener(animatorListener);
        }
        animatorSet.start();
        return animatorSet;
    }

    /**
     * Same 320 ms accelerating shrink as playPopOutToRightTop, but the pivot is measured in from
     * the right and bottom edges.
     */
    public static AnimatorSet playPopOutToRightBottom(final View theView, int[] coordinates, AnimatorListener animatorListener) {
        theView.clearAnimation();

        // coordinates are subtracted from the view's size rather than offset by its position.
        // Example: width 300 and coordinates[0] 40 give pivotX 260, which is 40 px in from the
        // right edge.
        int pivotX = theView.getWidth() - coordinates[0];
        int pivotY = theView.getHeight() - coordinates[1];

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.playTogether(ObjectAnimator.ofFloat(theView, "pivotX", new float[]{pivotX, pivotX}), ObjectAnimator.ofFloat(theView, "pivotY", new float[]{pivotY, pivotY,}), ObjectAnimator.ofFloat(theView, "scaleX", new float[]{1.0f, 0.0f}), ObjectAnimator.ofFloat(theView, "scaleY", new float[]{1.0f, 0.0f}));
        animatorSet.setDuration(320);
        if (animatorListener != null) {
            animatorSet.addListener(animatorListener);
        }
        animatorSet.start();
        return animatorSet;
    }

    /**
     * Inverse of playPopOutToRightTop: grows from scale 0 to 1 about the same parent-space point,
     * decelerating over a shorter 270 ms, so the same coordinates reopen the view at the spot a
     * pop-out collapsed it into.
     */
    public static AnimatorSet playPopInFromRightTop(final View theView, int[] coordinates, AnimatorListener animatorListener) {
        theView.clearAnimation();

        int pivotX = -theView.getLeft() + coordinates[0];
        int pivotY = -theView.getTop() + coordinates[1];

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.playTogether(ObjectAnimator.ofFloat(theView, "pivotX", new float[]{pivotX, pivotX}), ObjectAnimator.ofFloat(theView, "pivotY", new float[]{pivotY, pivotY}), ObjectAnimator.ofFloat(theView, "scaleX", new float[]{0.0f, 1.0f}), ObjectAnimator.ofFloat(theView, "scaleY", new float[]{0.0f, 1.0f}));
        animatorSet.setDuration(270);
        if (animatorListener != null) {
            animatorSet.addListener(animatorListener);
        }
        animatorSet.start();
        return animatorSet;
    }

    /**
     * Grow counterpart of playPopOutToRightBottom, using the same edge-relative pivot arithmetic
     * with the 270 ms decelerating timing.
     */
    public static AnimatorSet playPopInFromRightBottom(final View theView, int[] coordinates, AnimatorListener animatorListener) {
        theView.clearAnimation();

        int pivotX = theView.getWidth() - coordinates[0];
        int pivotY = theView.getHeight() - coordinates[1];

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.playTogether(ObjectAnimator.ofFloat(theView, "pivotX", new float[]{pivotX, pivotX}), ObjectAnimator.ofFloat(theView, "pivotY", new float[]{pivotY, pivotY}), ObjectAnimator.ofFloat(theView, "scaleX", new float[]{0.0f, 1.0f}), ObjectAnimator.ofFloat(theView, "scaleY", new float[]{0.0f, 1.0f}));
        animatorSet.setDuration(270);
        if (animatorListener != null) {
            animatorSet.addListener(animatorListener);
        }
        animatorSet.start();
        return animatorSet;
    }

    /**
     * Slides the view up by its own height in 450 ms, accelerating. The view is only moved, not
     * faded or hidden, and it stays at translationY -height after the set ends.
     */
    public static AnimatorSet playPopOutAnimation(final View theView, AnimatorListener animatorListener) {
        theView.clearAnimation();
        AnimatorSet animSet = new AnimatorSet();
        animSet.setInterpolator(new AccelerateInterpolator());
        animSet.playTogether(ObjectAnimator.ofFloat(theView, "translationY", new float[]{0.0f, -theView.getHeight()}));
        animSet.setDuration(450);
        if (animatorListener != null) {
            animSet.addListener(animatorListener);
        }
        animSet.start();
        return animSet;
    }

    /**
     * Scales the view from 0 to 1 on both axes over animDuration ms, starting after animDelay ms.
     */
    public static AnimatorSet playGrowAnimation(final View theView, long animDuration, long animDelay, Interpolator interpolator, AnimatorListener animatorListener) {
        theView.clearAnimation();
        AnimatorSet GrowAnimSet = new AnimatorSet();
        // This accelerating default is replaced when the interpolator argument is non-null.
        // AnimatorSet.setInterpolator pushes its interpolator down to every child, so the last
        // call wins.
        GrowAnimSet.setInterpolator(new AccelerateInterpolator());
        GrowAnimSet.playTogether(ObjectAnimator.ofFloat(theView, "scaleX", new float[]{0.0f, 1.0f}), ObjectAnimator.ofFloat(theView, "scaleY", new float[]{0.0f, 1.0f}));
        GrowAnimSet.setDuration(animDuration);
        GrowAnimSet.setStartDelay(animDelay);
        if (interpolator != null) {
            GrowAnimSet.setInterpolator(interpolator);
        }
        if (animatorListener != null) {
            GrowAnimSet.addListener(animatorListener);
        }
        GrowAnimSet.start();
        return GrowAnimSet;
    }

    /**
     * Scales the view from 1 to 0 over animDuration ms with no start delay. When interpolator is
     * null none is set, so the children keep the ValueAnimator default, which accelerates and then
     * decelerates.
     */
    public static AnimatorSet playShrinkAnimation(final View theView, long animDuration, TimeInterpolator interpolator, AnimatorListener animatorListener) {
        theView.clearAnimation();
        AnimatorSet ShrinkAnimSet = new AnimatorSet();
        if (interpolator != null) {
            ShrinkAnimSet.setInterpolator(interpolator);
        }
        ShrinkAnimSet.playTogether(ObjectAnimator.ofFloat(theView, "scaleX", new float[]{1.0f, 0.0f}), ObjectAnimator.ofFloat(theView, "scaleY", new float[]{1.0f, 0.0f}));
        ShrinkAnimSet.setDuration(animDuration);
        if (animatorListener != null) {
            ShrinkAnimSet.addListener(animatorListener);
        }
        ShrinkAnimSet.start();
        return ShrinkAnimSet;
    }

    /**
     * Tips the view about a horizontal axis on the panel-facing edge for 200 ms. TOP hinges on the
     * top edge with negative rotationX, and BOTTOM hinges on the bottom edge with positive
     * rotationX. Other panel types leave the set empty, and it is still started and returned.
     */
    public static AnimatorSet playPanelButtonClickAnimation(final View theView, PANEL_TYPE panelType, AnimatorListener animatorListener) {
        theView.clearAnimation();
        float pivotY;
        float pivotX;
        float pivotX2;
        AnimatorSet animSet = new AnimatorSet();
        animSet.setInterpolator(new DecelerateInterpolator());
        switch (panelType) {
            case TOP:
                pivotX2 = (float) (theView.getWidth() / 2);
                // Four keyframes make three equal steps of about 67 ms each over 200 ms: -15 to
                // -30 degrees, back to -15, then 0. The first frame is already -15, so the tilt
                // begins partway in. Repeating the pivot value four times keeps it fixed while the
                // rotation plays.
                animSet.playTogether(ObjectAnimator.ofFloat(theView, "pivotX", new float[]{pivotX2, pivotX2, pivotX2, pivotX2}), ObjectAnimator.ofFloat(theView, "pivotY", new float[]{0.0f, 0.0f, 0.0f, 0.0f}), ObjectAnimator.ofFloat(theView, "rotationX", new float[]{-15.0f, -30.0f, -15.0f, 0.0f}));
                break;
            case BOTTOM:
                pivotX = (float) (theView.getWidth() / 2);
                pivotY = (float) theView.getHeight();
                animSet.playTogether(ObjectAnimator.ofFloat(theView, "pivotX", new float[]{pivotX, pivotX, pivotX, pivotX}), ObjectAnimator.ofFloat(theView, "pivotY", new float[]{pivotY, pivotY, pivotY, pivotY}), ObjectAnimator.ofFloat(theView, "rotationX", new float[]{15.0f, 30.0f, 15.0f, 0.0f}));
                break;
            default:
                break;
        }
        animSet.setDuration(200);
        if (animatorListener != null) {
            animSet.addListener(animatorListener);
        }
        animSet.start();
        return animSet;
    }

    /**
     * Squeezes the view to 80% and back in two sequential halves after a start delay, and reports
     * start and end through the optional ViewAnimationListener.
     */
    public static AnimatorSet animateItem(final View view, int delayTime, final ViewAnimationListener viewAnimationListener) {
        AnimatorSet mainScaleAnimatorSet = new AnimatorSet();
        mainScaleAnimatorSet.setStartDelay(delayTime);
        AnimatorSet set1 = new AnimatorSet();
        set1.playTogether(ObjectAnimator.ofFloat(view, "scaleX", new float[]{1.0f, 0.8f}), ObjectAnimator.ofFloat(view, "scaleY", new float[]{1.0f, 0.8f}));
        AnimatorSet set2 = new AnimatorSet();
        set2.playTogether(ObjectAnimator.ofFloat(view, "scaleX", new float[]{0.8f, 1.0f}), ObjectAnimator.ofFloat(view, "scaleY", new float[]{0.8f, 1.0f}));
        mainScaleAnimatorSet.playSequentially(set1, set2);
        // delayTime sets both the wait and the length of each half, because
        // AnimatorSet.setDuration applies to each child, not to the whole sequence. Example:
        // delayTime 150 waits 150 ms, shrinks for 150 ms and grows for 150 ms, 450 ms in all. A
        // negative value makes setDuration throw IllegalArgumentException.
        mainScaleAnimatorSet.setDuration((long) delayTime);
        mainScaleAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        // Adapts the platform listener to ViewAnimationListener. Each callback checks for null, so
        // passing no listener is allowed.
        mainScaleAnimatorSet.addListener(new AnimatorListener() {
            public void onAnimationStart(Animator animation) {
                if (viewAnimationListener != null) {
                    viewAnimationListener.onAnimationStart();
                }
            }

            public void onAnimationRepeat(Animator animation) {
            }

            // AnimatorSet.cancel and end both deliver onAnimationEnd, so the caller's end callback
            // also runs when the set is cancelled, while onAnimationCancel itself is not
            // forwarded.
            public void onAnimationEnd(Animator animation) {
                if (viewAnimationListener != null) {
                    viewAnimationListener.onAnimationEnd();
                }
            }

            public void onAnimationCancel(Animator animation) {
            }
        });
        mainScaleAnimatorSet.start();
        return mainScaleAnimatorSet;
    }

    /**
     * Pops the view in from 52% size and 20% opacity to full size and full opacity over 250 ms,
     * and forwards start and end to the optional listener.
     */
    public static AnimatorSet recycleItemAnimation(View view, final ViewAnimationListener viewAnimationListener) {
        // The start values are absolute, so a view already at full size and opacity jumps down to
        // 0.52 and 0.2 on the first frame.
        Animator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", new float[]{0.52f, 1.0f});
        // Durations are set on each child because the set has no duration of its own here; a
        // setDuration call on the set would override all three.
        scaleXAnimator.setDuration(250);
        Animator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", new float[]{0.52f, 1.0f});
        scaleYAnimator.setDuration(250);
        Animator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", new float[]{0.2f, 1.0f});
        alphaAnimator.setDuration(250);
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(new Animator[]{scaleXAnimator, scaleYAnimator, alphaAnimator});
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.addListener(new AnimatorListener() {
            public void onAnimationStart(Animator animation) {
                if (viewAnimationListener != null) {
                    viewAnimationListener.onAnimationStart();
                }
            }

            public void onAnimationRepeat(Animator animation) {
            }

            public void onAnimationEnd(Animator animation) {
                if (viewAnimationListener != null) {
                    viewAnimationListener.onAnimationEnd();
                }
            }

            public void onAnimationCancel(Animator animation) {
            }
        });
        animatorSet.start();
        return animatorSet;
    }

    /**
     * Same squeeze to 80% and back as animateItem, but without its start delay. delayTime is used
     * only as the length of each half, so 100 gives a 200 ms click.
     */
    public static AnimatorSet clickItemAnimation(View view, int delayTime, final ViewAnimationListener viewAnimationListener) {
        AnimatorSet mainScaleAnimatorSet = new AnimatorSet();
        AnimatorSet set1 = new AnimatorSet();
        set1.playTogether(ObjectAnimator.ofFloat(view, "scaleX", new float[]{1.0f, 0.8f}), ObjectAnimator.ofFloat(view, "scaleY", new float[]{1.0f, 0.8f}));
        AnimatorSet set2 = new AnimatorSet();
        set2.playTogether(ObjectAnimator.ofFloat(view, "scaleX", new float[]{0.8f, 1.0f}), ObjectAnimator.ofFloat(view, "scaleY", new float[]{0.8f, 1.0f}));
        mainScaleAnimatorSet.playSequentially(set1, set2);
        mainScaleAnimatorSet.setDuration((long) delayTime);
        mainScaleAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        mainScaleAnimatorSet.addListener(new AnimatorListener() {
            public void onAnimationStart(Animator animation) {
                if (viewAnimationListener != null) {
                    viewAnimationListener.onAnimationStart();
                }
            }

            public void onAnimationRepeat(Animator animation) {
            }

            public void onAnimationEnd(Animator animation) {
                if (viewAnimationListener != null) {
                    viewAnimationListener.onAnimationEnd();
                }
            }

            public void onAnimationCancel(Animator animation) {
            }
        });
        mainScaleAnimatorSet.start();
        return mainScaleAnimatorSet;
    }

    /**
     * Shallower variant that dips only to 95% and back. As in clickItemAnimation, delayTime is the
     * length of each half, so the total time is twice delayTime.
     */
    public static AnimatorSet animateLongDurationClick(View view, int delayTime, final ViewAnimationListener viewAnimationListener) {
        AnimatorSet mainScaleAnimatorSet = new AnimatorSet();
        AnimatorSet set1 = new AnimatorSet();
        set1.playTogether(ObjectAnimator.ofFloat(view, "scaleX", new float[]{1.0f, 0.95f}), ObjectAnimator.ofFloat(view, "scaleY", new float[]{1.0f, 0.95f}));
        AnimatorSet set2 = new AnimatorSet();
        set2.playTogether(ObjectAnimator.ofFloat(view, "scaleX", new float[]{0.95f, 1.0f}), ObjectAnimator.ofFloat(view, "scaleY", new float[]{0.95f, 1.0f}));
        mainScaleAnimatorSet.playSequentially(set1, set2);
        mainScaleAnimatorSet.setDuration((long) delayTime);
        mainScaleAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        mainScaleAnimatorSet.addListener(new AnimatorListener() {
            public void onAnimationStart(Animator animation) {
                if (viewAnimationListener != null) {
                    viewAnimationListener.onAnimationStart();
                }
            }

            public void onAnimationRepeat(Animator animation) {
            }

            public void onAnimationEnd(Animator animation) {
                if (viewAnimationListener != null) {
                    viewAnimationListener.onAnimationEnd();
                }
            }

            public void onAnimationCancel(Animator animation) {
            }
        });
        mainScaleAnimatorSet.start();
        return mainScaleAnimatorSet;
    }

    /**
     * Moves the view along x at constant speed from startPosition to endPosition over duration ms,
     * and forwards start and end to the optional listener. Both are absolute translationX values,
     * not offsets from the view's current position.
     */
    public static AnimatorSet animateWalking(View view, int duration, float startPosition, float endPosition, final ViewAnimationListener viewAnimationListener) {
        AnimatorSet mainAnimatorSet = new AnimatorSet();
        mainAnimatorSet.setDuration((long) duration);
        mainAnimatorSet.setInterpolator(new LinearInterpolator());
        mainAnimatorSet.play(ObjectAnimator.ofFloat(view, "translationX", new float[]{startPosition, endPosition}));
        mainAnimatorSet.addListener(new AnimatorListener() {
            public void onAnimationStart(Animator animation) {
                if (viewAnimationListener != null) {
                    viewAnimationListener.onAnimationStart();
                }
            }

            public void onAnimationRepeat(Animator animation) {
            }

            public void onAnimationEnd(Animator animation) {
                if (viewAnimationListener != null) {
                    viewAnimationListener.onAnimationEnd();
                }
            }

            public void onAnimationCancel(Animator animation) {
            }
        });
        mainAnimatorSet.start();
        return mainAnimatorSet;
    }

    /**
     * Slides topBar down into place, from height px above it to translationY 0. height is passed
     * in rather than read from the view, and a value smaller than the bar's own height leaves part
     * of the bar showing on the first frame.
     */
    public static AnimatorSet showTopBar(View topBar, int height, int duration, TimeInterpolator interpolator, AnimatorListener animatorListener) {
        AnimatorSet mainAnimatorSet = new AnimatorSet();
        mainAnimatorSet.play(ObjectAnimator.ofFloat(topBar, "translationY", new float[]{(float) (-height), 0.0f}));
        mainAnimatorSet.setDuration((long) duration);

        if (interpolator != null) {
            mainAnimatorSet.setInterpolator(interpolator);
        }

        if (animatorListener != null) {
            mainAnimatorSet.addListener(animatorListener);
        }
        mainAnimatorSet.start();
        return mainAnimatorSet;
    }

    /**
     * Moves topBar from 0 to +height, that is, downward by height px, while showTopBar enters it
     * from -height. With a null interpolator the children keep the ValueAnimator default.
     */
    public static AnimatorSet hideTopBar(View topBar, int height, int duration, TimeInterpolator interpolator, AnimatorListener animatorListener) {
        AnimatorSet mainAnimatorSet = new AnimatorSet();
        mainAnimatorSet.play(ObjectAnimator.ofFloat(topBar, "translationY", new float[]{0.0f, (float) height}));
        mainAnimatorSet.setDuration((long) duration);

        if (interpolator != null) {
            mainAnimatorSet.setInterpolator(interpolator);
        }

        if (animatorListener != null) {
            mainAnimatorSet.addListener(animatorListener);
        }
        mainAnimatorSet.start();
        return mainAnimatorSet;
    }

    /**
     * Fades the view in while sliding it from the left to its laid-out place, decelerating over
     * duration ms.
     */
    public static AnimatorSet playSlideInLeftAnimation(View theView, AnimatorListener animatorListener, int duration) {
        AnimatorSet hideAnimatorSet = new AnimatorSet();
        // The offset is width minus left. Example: width 200 and left 50 give 150, so the view
        // starts at translationX -150 and alpha 0. If left exceeds width the value turns negative
        // and the view enters from the right.
        int translationValue = theView.getWidth() - theView.getLeft();
        ObjectAnimator fadeObjectAnimator = ObjectAnimator.ofFloat(theView, "alpha", new float[]{0.0f, 1.0f});
        ObjectAnimator slideObjectAnimator = ObjectAnimator.ofFloat(theView, "translationX", new float[]{(float) (-translationValue), 0.0f});
        hideAnimatorSet.playTogether(fadeObjectAnimator, slideObjectAnimator);
        hideAnimatorSet.setDuration((long) duration);
        hideAnimatorSet.setInterpolator(new DecelerateInterpolator());
        if (animatorListener != null) {
            hideAnimatorSet.addListener(animatorListener);
        }
        hideAnimatorSet.start();
        return hideAnimatorSet;
    }

    /**
     * Mirror of playSlideInLeftAnimation: the same width-minus-left offset is used with a positive
     * sign, so the view slides in from the right while fading in.
     */
    public static AnimatorSet playSlideInRightAnimation(View theView, AnimatorListener animatorListener, int duration) {
        AnimatorSet hideAnimatorSet = new AnimatorSet();
        int translationValue = theView.getWidth() - theView.getLeft();
        ObjectAnimator fadeObjectAnimator = ObjectAnimator.ofFloat(theView, "alpha", new float[]{0.0f, 1.0f});
        ObjectAnimator slideObjectAnimator = ObjectAnimator.ofFloat(theView, "translationX", new float[]{(float) translationValue, 0.0f});
        hideAnimatorSet.playTogether(fadeObjectAnimator, slideObjectAnimator);
        hideAnimatorSet.setDuration((long) duration);
        hideAnimatorSet.setInterpolator(new DecelerateInterpolator());
        if (animatorListener != null) {
            hideAnimatorSet.addListener(animatorListener);
        }
        hideAnimatorSet.start();
        return hideAnimatorSet;
    }

    /**
     * Fades the view out while sliding it left by its full width, where the other slides use width
     * minus left. Example: width 200 ends at translationX -200 and alpha 0. It uses the same
     * decelerating interpolator as the slide-ins.
     */
    public static AnimatorSet playSlideOutLeftAnimation(View theView, AnimatorListener animatorListener, int duration) {
        AnimatorSet hideAnimatorSet = new AnimatorSet();
        int translationValue = theView.getWidth();
        ObjectAnimator fadeObjectAnimator = ObjectAnimator.ofFloat(theView, "alpha", new float[]{1.0f, 0.0f});
        ObjectAnimator slideObjectAnimator = ObjectAnimator.ofFloat(theView, "translationX", new float[]{0.0f, (float) (-translationValue)});
        hideAnimatorSet.playTogether(fadeObjectAnimator, slideObjectAnimator);
        hideAnimatorSet.setDuration((long) duration);
        hideAnimatorSet.setInterpolator(new DecelerateInterpolator());
        if (animatorListener != null) {
            hideAnimatorSet.addListener(animatorListener);
        }
        hideAnimatorSet.start();
        return hideAnimatorSet;
    }

    /**
     * Slides the view right by width minus left while fading it out. With width 200 and left 50
     * the view ends at translationX 150 and alpha 0.
     */
    public static AnimatorSet playSlideOutRightAnimation(View theView, AnimatorListener animatorListener, int duration) {
        AnimatorSet hideAnimatorSet = new AnimatorSet();
        int translationValue = theView.getWidth() - theView.getLeft();
        ObjectAnimator fadeObjectAnimator = ObjectAnimator.ofFloat(theView, "alpha", new float[]{1.0f, 0.0f});
        ObjectAnimator slideObjectAnimator = ObjectAnimator.ofFloat(theView, "translationX", new float[]{0.0f, (float) translationValue});
        hideAnimatorSet.playTogether(fadeObjectAnimator, slideObjectAnimator);
        hideAnimatorSet.setDuration((long) duration);
        hideAnimatorSet.setInterpolator(new DecelerateInterpolator());
        if (animatorListener != null) {
            hideAnimatorSet.addListener(animatorListener);
        }
        hideAnimatorSet.start();
        return hideAnimatorSet;
    }

    /**
     * Brings the view in from one width to its left, overshoots 30 px past its place, swings back
     * to -10 and settles at 0, while alpha reaches 1 at the first interior keyframe and stays
     * there. Four keyframes split the interpolated fraction into thirds, and the accelerating
     * interpolator stretches the first third in time and compresses the last.
     */
    public static AnimatorSet playBounceInRightAnimation(View theView, AnimatorListener animatorListener, int duration) {
        AnimatorSet hideAnimatorSet = new AnimatorSet();
        int outX = theView.getWidth();
        hideAnimatorSet.playTogether(new Animator[]{ObjectAnimator.ofFloat(theView, "translationX", new float[]{(float) (-outX), 30.0f, -10.0f, 0.0f}), ObjectAnimator.ofFloat(theView, "alpha", new float[]{0.0f, 1.0f, 1.0f, 1.0f})});
        hideAnimatorSet.setDuration((long) duration);
        hideAnimatorSet.setInterpolator(new AccelerateInterpolator());
        if (animatorListener != null) {
            hideAnimatorSet.addListener(animatorListener);
        }
        hideAnimatorSet.start();
        return hideAnimatorSet;
    }

    /**
     * Mirror of playBounceInRightAnimation: enters from one width to the right, overshoots to -30,
     * rebounds to 10 and settles at 0. No interpolator is set, so the ValueAnimator default
     * applies instead of acceleration.
     */
    public static AnimatorSet playBounceInLeftAnimation(View target, AnimatorListener animatorListener, int duration) {
        AnimatorSet hideAnimatorSet = new AnimatorSet();
        int outX = target.getWidth();
        hideAnimatorSet.playTogether(new Animator[]{ObjectAnimator.ofFloat(target, "translationX", new float[]{(float) outX, -30.0f, 10.0f, 0.0f}), ObjectAnimator.ofFloat(target, "alpha", new float[]{0.0f, 1.0f, 1.0f, 1.0f})});
        hideAnimatorSet.setDuration((long) duration);
        if (animatorListener != null) {
            hideAnimatorSet.addListener(animatorListener);
        }
        hideAnimatorSet.start();
        return hideAnimatorSet;
    }

    /**
     * Damped wobble about the horizontal axis over 750 ms: rotationX first swings to -30, then
     * through peaks of 15, 10 and 5 degrees on each side, and rests at 0. Sixteen keyframes under
     * the linear interpolator give fifteen equal steps of 50 ms each.
     */
    public static AnimatorSet playStandUpAnimation(View angleView, AnimatorListener animatorListener) {
        angleView.clearAnimation();
        AnimatorSet hideAnimatorSet = new AnimatorSet();
        // pivotX is the centre of the content box. Example: width 120, left padding 10 and right
        // padding 30 give (120 - 10 - 30) / 2 + 10 = 50. The division is done on ints, so an odd
        // content width rounds down.
        float pivotX = (float) ((angleView.getWidth() - angleView.getPaddingLeft() - angleView.getPaddingRight()) / 2 + angleView.getPaddingLeft());
        // pivotY equals the bottom padding measured from the top edge, so the hinge sits that many
        // pixels below the view's top.
        float pivotY = (float) angleView.getPaddingBottom();
        hideAnimatorSet.setInterpolator(new LinearInterpolator());
        // pivotX gets a single value, so it moves from the current pivot to the computed one over
        // the run, while the two equal pivotY keyframes pin pivotY from the first frame.
        hideAnimatorSet.playTogether(ObjectAnimator.ofFloat(angleView, "pivotX", new float[]{pivotX}), ObjectAnimator.ofFloat(angleView, "pivotY", new float[]{pivotY, pivotY}), ObjectAnimator.ofFloat(angleView, "rotationX", new float[]{-15.0f, -30.0f, -15.0f, 0.0f, 15.0f, 0.0f, -15.0f, 0.0f, 10.0f, 0.0f, -10.0f, 0.0f, 5.0f, 0.0f, -5.0f, 0.0f}));
        hideAnimatorSet.setDuration(750);
        if (animatorListener != null) {
            hideAnimatorSet.addListener(animatorListener);
        }
        hideAnimatorSet.start();
        return hideAnimatorSet;
    }

    /**
     * Shorter 550 ms wobble hinged on the bottom edge, starting with a positive tilt. Eight
     * keyframes make seven steps of about 79 ms each, peaking at 30, then -15, then 15 degrees
     * before resting at 0.
     */
    public static AnimatorSet playStandUpAnimationBottom(View angleView, AnimatorListener animatorListener) {
        angleView.clearAnimation();
        AnimatorSet hideAnimatorSet = new AnimatorSet();
        float pivotX = (float) ((angleView.getWidth() - angleView.getPaddingLeft() - angleView.getPaddingRight()) / 2 + angleView.getPaddingLeft());
        float pivotY = (float) angleView.getHeight();
        hideAnimatorSet.setInterpolator(new LinearInterpolator());
        hideAnimatorSet.playTogether(ObjectAnimator.ofFloat(angleView, "pivotX", new float[]{pivotX}), ObjectAnimator.ofFloat(angleView, "pivotY", new float[]{pivotY, pivotY}), ObjectAnimator.ofFloat(angleView, "rotationX", new float[]{15.0f, 30.0f, 15.0f, 0.0f, -15.0f, 0.0f, 15.0f, 0.0f}));
        hideAnimatorSet.setDuration(550);
        if (animatorListener != null) {
            hideAnimatorSet.addListener(animatorListener);
        }
        hideAnimatorSet.start();
        return hideAnimatorSet;
    }

    /**
     * One 250 ms tilt on a bottom-edge hinge: 15 to 30 degrees, back to 15, then 0, in three
     * linear steps of about 83 ms each. Both pivots get a single value, so they move from their
     * current values to the bottom centre while the tilt plays.
     */
    public static AnimatorSet playPressTopAnimation(View angleView, AnimatorListener animatorListener) {
        angleView.clearAnimation();
        AnimatorSet hideAnimatorSet = new AnimatorSet();
        float pivotX = (float) ((angleView.getWidth() - angleView.getPaddingLeft() - angleView.getPaddingRight()) / 2 + angleView.getPaddingLeft());
        float pivotY = (float) angleView.getHeight();
        hideAnimatorSet.setInterpolator(new LinearInterpolator());
        hideAnimatorSet.playTogether(ObjectAnimator.ofFloat(angleView, "pivotX", new float[]{pivotX}), ObjectAnimator.ofFloat(angleView, "pivotY", new float[]{pivotY}), ObjectAnimator.ofFloat(angleView, "rotationX", new float[]{15.0f, 30.0f, 15.0f, 0.0f}));
        hideAnimatorSet.setDuration(250);
        if (animatorListener != null) {
            hideAnimatorSet.addListener(animatorListener);
        }
        hideAnimatorSet.start();
        return hideAnimatorSet;
    }

    /**
     * Turns the view about a vertical axis on its right edge at mid-height. rotationY goes -5,
     * -10, -5, 0 over 250 ms, so the left edge swings while the right edge stays put.
     */
    public static AnimatorSet playPressLeftAnimation(View angleView, AnimatorListener animatorListener) {
        angleView.clearAnimation();
        AnimatorSet hideAnimatorSet = new AnimatorSet();
        float pivotX = (float) angleView.getWidth();
        float pivotY = (float) (angleView.getHeight() / 2);
        hideAnimatorSet.setInterpolator(new LinearInterpolator());
        hideAnimatorSet.playTogether(ObjectAnimator.ofFloat(angleView, "pivotX", new float[]{pivotX}), ObjectAnimator.ofFloat(angleView, "pivotY", new float[]{pivotY}), ObjectAnimator.ofFloat(angleView, "rotationY", new float[]{-5.0f, -10.0f, -5.0f, 0.0f}));
        hideAnimatorSet.setDuration(250);
        if (animatorListener != null) {
            hideAnimatorSet.addListener(animatorListener);
        }
        hideAnimatorSet.start();
        return hideAnimatorSet;
    }

    /**
     * Mirror of playPressLeftAnimation, hinged on the left edge (pivotX 0) with positive
     * rotationY, so the right edge swings.
     */
    public static AnimatorSet playPressRightAnimation(View angleView, AnimatorListener animatorListener) {
        angleView.clearAnimation();
        AnimatorSet hideAnimatorSet = new AnimatorSet();
        float pivotY = (float) (angleView.getHeight() / 2);
        hideAnimatorSet.setInterpolator(new LinearInterpolator());
        hideAnimatorSet.playTogether(ObjectAnimator.ofFloat(angleView, "pivotX", new float[]{0.0f}), ObjectAnimator.ofFloat(angleView, "pivotY", new float[]{pivotY}), ObjectAnimator.ofFloat(angleView, "rotationY", new float[]{5.0f, 10.0f, 5.0f, 0.0f}));
        hideAnimatorSet.setDuration(250);
        if (animatorListener != null) {
            hideAnimatorSet.addListener(animatorListener);
        }
        hideAnimatorSet.start();
        return hideAnimatorSet;
    }

    /**
     * Drops the view from one height above its place to translationY 0 over 800 ms.
     * BounceInterpolator makes it rebound a few times before it settles.
     */
    public static AnimatorSet playDropAnimation(View target, AnimatorListener animatorListener) {
        target.clearAnimation();
        AnimatorSet hideAnimatorSet = new AnimatorSet();
        hideAnimatorSet.setInterpolator(new BounceInterpolator());
        hideAnimatorSet.playTogether(ObjectAnimator.ofFloat(target, "translationY", new float[]{(float) (-target.getHeight()), 0.0f}));
        hideAnimatorSet.setDuration(800);
        if (animatorListener != null) {
            hideAnimatorSet.addListener(animatorListener);
        }
        hideAnimatorSet.start();
        return hideAnimatorSet;
    }

    /**
     * Same 800 ms drop from one height above, but linear, so the view arrives at constant speed
     * with no rebound.
     */
    public static AnimatorSet playOnBoardingCloudDropAnimation(View target, AnimatorListener animatorListener) {
        target.clearAnimation();
        AnimatorSet hideAnimatorSet = new AnimatorSet();
        hideAnimatorSet.setInterpolator(new LinearInterpolator());
        hideAnimatorSet.playTogether(ObjectAnimator.ofFloat(target, "translationY", new float[]{(float) (-target.getHeight()), 0.0f}));
        hideAnimatorSet.setDuration(800);
        if (animatorListener != null) {
            hideAnimatorSet.addListener(animatorListener);
        }
        hideAnimatorSet.start();
        return hideAnimatorSet;
    }

    /**
     * Two pulses up to 110% size and back. None of the flexi methods call start(): the caller
     * starts the returned set or nests it in a larger one. Five keyframes make four steps, so with
     * duration 400 and a linear interpolator each step lasts 100 ms.
     */
    public static AnimatorSet flexiPulseAnimation(View theView, int duration, TimeInterpolator interpolator) {
        AnimatorSet mScaleAnim = new AnimatorSet();
        mScaleAnim.playTogether(ObjectAnimator.ofFloat(theView, "scaleY", new float[]{1.0f, 1.1f, 1.0f, 1.1f, 1.0f}), ObjectAnimator.ofFloat(theView, "scaleX", new float[]{1.0f, 1.1f, 1.0f, 1.1f, 1.0f}));
        mScaleAnim.setDuration((long) duration);
        if (interpolator != null) {
            mScaleAnim.setInterpolator(interpolator);
        }
        return mScaleAnim;
    }

    /**
     * Rocks the view about its pivot, with rotation peaks of 10, 6 and 3 degrees to each side, and
     * returns to 0. Eight keyframes give seven steps across duration ms.
     */
    public static AnimatorSet flexiSwingAnimation(View theView, int duration, TimeInterpolator interpolator) {
        AnimatorSet mFlexiAnim = new AnimatorSet();
        mFlexiAnim.playTogether(ObjectAnimator.ofFloat(theView, "rotation", new float[]{0.0f, 10.0f, -10.0f, 6.0f, -6.0f, 3.0f, -3.0f, 0.0f}));
        mFlexiAnim.setDuration((long) duration);
        if (interpolator != null) {
            mFlexiAnim.setInterpolator(interpolator);
        }
        return mFlexiAnim;
    }

    /**
     * Hops the view up relative to where it is. The current translationY is read once, here, and
     * every keyframe is an offset from it. Example: translationY 10 gives 10, 10, -20, 10, -5, 10,
     * 10, a 30 px hop followed by a 15 px hop. If the view moves between building and starting,
     * the first frame snaps it back to the captured value.
     */
    public static AnimatorSet flexiBounceAnimation(View theView, int duration, TimeInterpolator interpolator) {
        AnimatorSet flexiAnim = new AnimatorSet();
        flexiAnim.playTogether(ObjectAnimator.ofFloat(theView, "translationY", new float[]{theView.getTranslationY(), theView.getTranslationY(), theView.getTranslationY() - 30.0f, theView.getTranslationY(), theView.getTranslationY() - 15.0f, theView.getTranslationY(), theView.getTranslationY()}));
        flexiAnim.setDuration((long) duration);
        if (interpolator != null) {
            flexiAnim.setInterpolator(interpolator);
        }
        return flexiAnim;
    }

    /**
     * Blinks the view fully out and back in twice, ending at alpha 1 whatever its starting alpha
     * was.
     */
    public static AnimatorSet flexiFlashAnimation(View theView, int duration, TimeInterpolator interpolator) {
        AnimatorSet flexiAnim = new AnimatorSet();
        flexiAnim.playTogether(ObjectAnimator.ofFloat(theView, "alpha", new float[]{1.0f, 0.0f, 1.0f, 0.0f, 1.0f}));
        flexiAnim.setDuration((long) duration);
        if (interpolator != null) {
            flexiAnim.setInterpolator(interpolator);
        }
        return flexiAnim;
    }

    /**
     * Plays three parts in order: a hop, a second identical hop, then a shrink-and-wiggle that
     * grows to 110% and rocks ±3 degrees before returning to normal size and angle.
     */
    public static AnimatorSet flexiTadaAnimation(View theView, int duration, TimeInterpolator interpolator) {
        float scaleFactor = 1.1f;
        AnimatorSet flexiAnim = new AnimatorSet();
        ObjectAnimator oA = ObjectAnimator.ofFloat(theView, "translationY", new float[]{theView.getTranslationY(), theView.getTranslationY(), theView.getTranslationY() - 30.0f, theView.getTranslationY(), theView.getTranslationY() - 15.0f, theView.getTranslationY(), theView.getTranslationY()});
        // Each hop first waits 300 ms. Start delays are kept, and the set's setDuration applies to
        // each of the three children, so the total time is three times duration plus 600 ms.
        // Example: duration 500 gives 300 + 500 + 300 + 500 + 500 = 2100 ms.
        oA.setStartDelay(300);
        ObjectAnimator oB = ObjectAnimator.ofFloat(theView, "translationY", new float[]{theView.getTranslationY(), theView.getTranslationY(), theView.getTranslationY() - 30.0f, theView.getTranslationY(), theView.getTranslationY() - 15.0f, theView.getTranslationY(), theView.getTranslationY()});
        oB.setStartDelay(300);
        AnimatorSet delayScale = new AnimatorSet();
        // Ten keyframes make nine steps: scale dips to 0.9 for two steps while rotation moves to
        // -3, then scale holds at 1.1 while rotation flips sides on every step, and both return to
        // rest at the end.
        delayScale.playTogether(ObjectAnimator.ofFloat(theView, "scaleX", new float[]{1.0f, 0.9f, 0.9f, scaleFactor, scaleFactor, scaleFactor, scaleFactor, scaleFactor, scaleFactor, 1.0f}), ObjectAnimator.ofFloat(theView, "scaleY", new float[]{1.0f, 0.9f, 0.9f, scaleFactor, scaleFactor, scaleFactor, scaleFactor, scaleFactor, scaleFactor, 1.0f}), ObjectAnimator.ofFloat(theView, "rotation", new float[]{0.0f, -3.0f, -3.0f, 3.0f, -3.0f, 3.0f, -3.0f, 3.0f, -3.0f, 0.0f}));
        flexiAnim.playSequentially(new Animator[]{oA, oB, delayScale});
        flexiAnim.setDuration((long) duration);
        if (interpolator != null) {
            flexiAnim.setInterpolator(interpolator);
        }
        return flexiAnim;
    }

    /**
     * Quick press: shrinks the view to 80% in 90 ms, decelerating, then returns it to full size in
     * 90 ms, accelerating, 180 ms in all. animatorListener is called without a null check, so a
     * null listener throws NullPointerException when the set ends, and the callback also runs
     * after a cancel.
     */
    public static AnimatorSet playClickAnimation(final View view, final IOnClickAnimFinishListener animatorListener) {
        view.clearAnimation();

        AnimatorSet animatorSet = new AnimatorSet();

        AnimatorSet downAnimatorSet = new AnimatorSet();
        downAnimatorSet.setInterpolator(new DecelerateInterpolator());
        downAnimatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0.8f),
                ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 0.8f));
        downAnimatorSet.setDuration(90);

        AnimatorSet upAnimatorSet = new AnimatorSet();
        upAnimatorSet.setInterpolator(new AccelerateInterpolator());
        upAnimatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "scaleX", 0.8f, 1.0f),
                ObjectAnimator.ofFloat(view, "scaleY", 0.8f, 1.0f));
        upAnimatorSet.setDuration(90);

        animatorSet.playSequentially(downAnimatorSet, upAnimatorSet);

        animatorSet.addListener(new AnimatorListener() {
            public void onAnimationStart(Animator animation) {
            }

            public void onAnimationRepeat(Animator animation) {
            }

            public void onAnimationEnd(Animator animation) {
                animatorListener.onClickFinished();
            }

            public void onAnimationCancel(Animator animation) {
            }
        });
        animatorSet.start();
        return animatorSet;
    }

    /**
     * Same 180 ms press as the overload above, but any platform listener passed in is attached
     * directly, so it receives every callback, cancel included.
     */
    public static AnimatorSet playClickAnimation(View theView, AnimatorListener animatorListener) {
        theView.clearAnimation();
        AnimatorSet animatorSet = new AnimatorSet();
        AnimatorSet set1 = new AnimatorSet();
        set1.setInterpolator(new DecelerateInterpolator());
        set1.playTogether(ObjectAnimator.ofFloat(theView, "scaleX", new float[]{1.0f, 0.8f}), ObjectAnimator.ofFloat(theView, "scaleY", new float[]{1.0f, 0.8f}));
        set1.setDuration(90);
        AnimatorSet set2 = new AnimatorSet();
        set2.setInterpolator(new AccelerateInterpolator());
        set2.playTogether(ObjectAnimator.ofFloat(theView, "scaleX", new float[]{0.8f, 1.0f}), ObjectAnimator.ofFloat(theView, "scaleY", new float[]{0.8f, 1.0f}));
        set2.setDuration(90);
        animatorSet.playSequentially(new Animator[]{set1, set2});
        if (animatorListener != null) {
            animatorSet.addListener(animatorListener);
        }
        animatorSet.start();
        return animatorSet;
    }

    /**
     * Builds, without starting, an animation that spins the view a full turn while it shrinks to
     * half size and slides left by topY px, pauses, then spins back the other way, regrows and
     * returns to place. The caller must call start().
     */
    public static AnimatorSet getBanner(View view, int topY, int duration, TimeInterpolator interpolator, AnimatorListener animatorListener) {
        final AnimatorSet fullAnimSet = new AnimatorSet();

        AnimatorSet set1 = new AnimatorSet();
        set1.playTogether(new Animator[]{ObjectAnimator.ofFloat(view, "scaleY", new float[]{1.0f, 0.5f, 0.5f, 0.5f, 1.0f}), ObjectAnimator.ofFloat(view, "scaleX", new float[]{1.0f, 0.5f, 0.5f, 0.5f, 1.0f}), ObjectAnimator.ofFloat(view, "rotation", new float[]{360.0f, 0.0f}), ObjectAnimator.ofFloat(view, "translationX", new float[]{0.0f, (float) (-topY)})});
        AnimatorSet set2 = new AnimatorSet();
        set2.playTogether(new Animator[]{ObjectAnimator.ofFloat(view, "scaleY", new float[]{1.0f, 0.5f, 0.5f, 0.5f, 1.0f}), ObjectAnimator.ofFloat(view, "scaleX", new float[]{1.0f, 0.5f, 0.5f, 0.5f, 1.0f}), ObjectAnimator.ofFloat(view, "rotation", new float[]{0.0f, 360.0f}), ObjectAnimator.ofFloat(view, "translationX", new float[]{(float) (-topY), 0.0f})});
        // The pause between the two halves is half of duration, and duration applies to each half.
        // Example: duration 1000 gives a 1500 ms wait, 1000 ms out, a 500 ms pause and 1000 ms
        // back, 4000 ms per run. The 1500 ms wait repeats on every restart.
        int halfDuration = duration / 2;
        set2.setStartDelay(halfDuration);
        fullAnimSet.playSequentially(new Animator[]{set1, set2});
        fullAnimSet.setDuration(duration);
        // This accelerate-decelerate default is replaced whenever interpolator is non-null.
        fullAnimSet.setInterpolator(new AccelerateDecelerateInterpolator());
        fullAnimSet.setStartDelay(1500);
        if (interpolator != null) {
            fullAnimSet.setInterpolator(interpolator);
        }

        if (animatorListener != null) {
            fullAnimSet.addListener(animatorListener);
        } else {
            // Without a caller listener the banner animation loops forever
            fullAnimSet.addListener(new AnimatorListener() {
                public void onAnimationStart(Animator animation) {
                }

                public void onAnimationRepeat(Animator animation) {
                }

                // Restarting from onAnimationEnd begins another run, start delay included. cancel
                // and end both deliver onAnimationEnd, so either call starts another run while
                // this listener is attached.
                public void onAnimationEnd(Animator animation) {
                    fullAnimSet.start();
                }

                public void onAnimationCancel(Animator animation) {
                }
            });
        }
        return fullAnimSet;
    }

    /**
     * Loops a squash-and-stretch for as long as the view's animations keep running. After a 1000
     * ms wait the view swells to 110%, collapses to 20%, recovers to 60%, holds at 50% and returns
     * to full size over 1000 ms. The end callback then calls this method again. Nothing is
     * returned, so callers get no handle to the running set.
     */
    public static void playWormAnimation(final View view) {
        AnimatorSet set1 = new AnimatorSet();
        set1.playTogether(new Animator[]{ObjectAnimator.ofFloat(view, "scaleY", new float[]{1.0f, 1.1f, 0.2f, 0.6f, 0.5f, 0.5f, 0.5f, 0.5f, 1.0f}), ObjectAnimator.ofFloat(view, "scaleX", new float[]{1.0f, 1.1f, 0.2f, 0.6f, 0.5f, 0.5f, 0.5f, 0.5f, 1.0f})});
        set1.setDuration(1000);
        set1.setStartDelay(1000);
        set1.setInterpolator(new AccelerateInterpolator());
        set1.addListener(new AnimatorListener() {
            public void onAnimationStart(Animator animation) {
            }

            public void onAnimationRepeat(Animator animation) {
            }

            public void onAnimationEnd(Animator animation) {
                // Each cycle builds a new set and takes 2000 ms (1000 ms wait plus 1000 ms run).
                // The call comes from a later animation callback, not from this method's own
                // frame, so the loop does not deepen the stack.
                playWormAnimation(view);
            }

            public void onAnimationCancel(Animator animation) {
            }
        });
        set1.start();
    }

    /**
     * Animates alpha from 0 to 1 when fadeIn is true and from 1 to 0 otherwise, accelerating then
     * decelerating over duration ms. Both ends are absolute, so a half-faded view jumps to the
     * start value first.
     */
    public static AnimatorSet fade(final boolean fadeIn, View target, int duration, AnimatorListener animatorListener) {
        AnimatorSet fadeAnimatorSet = new AnimatorSet();
        float[] fArr = new float[2];
        fArr[0] = fadeIn ? 0.0f : 1.0f;
        fArr[1] = fadeIn ? 1.0f : 0.0f;
        ObjectAnimator fadeObjectAnimator = ObjectAnimator.ofFloat(target, "alpha", fArr);
        fadeAnimatorSet.play(fadeObjectAnimator);
        fadeAnimatorSet.setDuration((long) duration);
        fadeAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        if (animatorListener != null) {
            fadeAnimatorSet.addListener(animatorListener);
        }
        fadeAnimatorSet.start();
        return fadeAnimatorSet;
    }
}
