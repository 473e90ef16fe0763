/*
 * Builds a fixed-style top bar: a scaled blue strip with an exit button pinned to the right, a
 * parental-lock button to its left, and a title view. The constructors call initView, which
 * creates the children in a set order because the lock button's layout rule reads the exit
 * button's id. Once the first layout finishes, both buttons are hidden and then dropped in with a
 * short stagger. Clicks on either button go through the shared mIsClicksBlocked flag, which also
 * makes the bar swallow touches while it is set. The exit click is logged and forwarded to the
 * registered DorlebexTopBarListener; the lock click is logged and opens the parental dialog.
 */
package com.dorlebex.sdk.api.ui_views;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorlebex.events.EventManager;
import com.dorlebex.sdk.api.dialogs.ParentalLockDialog;
import com.dorlebex.sdk.api.general.animations.GenAnimator;
import com.dorlebex.sdk.api.general.utils.ScreenUtils;
import com.dorlebex.sdk.api.general.utils.Utils;

import org.json.JSONObject;

public class DorlebexTopBar extends RelativeLayout {

    /**
     * the background ratio
     */
    public static final float BACKGROUND_RATIO = 0.061458334f;
    /**
     * the exit image button
     */
    private ExitButton mExitButton;
    /**
     * the parental lock button
     */
    private ParentalLockButton mParentalLockButton;
    /**
     * the clicks blocked flag
     */
    private boolean mIsClicksBlocked;
    /**
     * Sdk listener to call {@link DorlebexTopBarListener#onExitClicked(View)}
     */
    private DorlebexTopBarListener mDorlebexTopBarListener;
    /**
     * the properties Object that hold the style id and is used for logging
     */
    private JSONObject mPropertiesObject;
    /**
     * the style id
     */
    private String mStyleId = null;
    /**
     * the widget type
     */
    private String mWidgetType = null;

    /**
     * flag sign if lock button visible or not
     */
    private boolean mIsParentalLockVisible;

    /**
     * TitleView that added inside the Dorlebex Top Bar Layout
     */
    private TitleView mTitleView;

    /**
     * @param context      context
     * @param attributeSet attribute set
     */
    public DorlebexTopBar(final Context context, final AttributeSet attributeSet) {
        // The XML-style constructor leaves widget type, style id and properties null, so logged
        // events carry null fields, the title keeps its default color, and the X image is used
        // rather than the back arrow.
        super(context, attributeSet);
        initView(false);
    }

    /**
     * constructor
     *
     * @param context           context
     * @param isUseBackButton   flag sign to use the back button as the exit button
     * @param widgetType        the widget type
     * @param propertiesObject  the properties object
     */
    public DorlebexTopBar(final Context context, final boolean isUseBackButton, final String widgetType, final JSONObject propertiesObject) {
        super(context);
        mWidgetType = widgetType;
        mPropertiesObject = propertiesObject;
        if (propertiesObject != null) {
            // optString with a null fallback leaves mStyleId null when the key is absent, rather
            // than using an empty string.
            mStyleId = propertiesObject.optString("style_id", null);
        }
        initView(isUseBackButton);
    }

    /**
     * init the views
     *
     * @param isUseBackButton flag sign to use the back button as the exit button
     */
    private void initView(final boolean isUseBackButton) {
        // The order matters: the background is added first so later children draw over it, and the
        // exit button must exist and have an id before initLockButton places the lock button
        // LEFT_OF it.
        initRootView();
        addBackground();
        initExitButton(isUseBackButton);
        initLockButton();
        initTitle();
    }

    /**
     * init the rootview
     */
    private void initRootView() {
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                // Returning true consumes the touch, so while a click is being handled the bar
                // stops touches from reaching views behind it.
                return mIsClicksBlocked;
            }
        });
        // Runs once layout has settled, so the drop animations start from the buttons' final
        // positions.
        Utils.setOnGlobalLayoutFinishListener(this, new Utils.OnGlobalLayoutFinishedListener() {

            @Override
            public void onLayoutFinished() {
                // The button is hidden right away so it does not flash at its resting place before
                // its delayed drop; if the lock is not meant to be visible, it simply stays
                // invisible.
                mParentalLockButton.setVisibility(View.INVISIBLE);
                if (mIsParentalLockVisible) {
                    // The 320 ms delay against the exit button's 240 ms makes the exit button drop
                    // first and the lock button follow 80 ms later.
                    mParentalLockButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            GenAnimator.playDropAnimation(mParentalLockButton, new Animator.AnimatorListener() {

                                @Override
                                public void onAnimationStart(final Animator animation) {
                                    // Visibility is restored at animation start so the drop is
                                    // seen, and again at the end in case the start callback was
                                    // not reached.
                                    mParentalLockButton.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationRepeat(final Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(final Animator animation) {
                                    mParentalLockButton.setVisibility(View.VISIBLE);

                                }

                                @Override
                                public void onAnimationCancel(final Animator animation) {

                                }
                            });
                        }
                    }, 320);
                }

                mExitButton.setVisibility(View.INVISIBLE);
                mExitButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GenAnimator.playDropAnimation(mExitButton, new Animator.AnimatorListener() {

                            @Override
                            public void onAnimationStart(final Animator animation) {
                                mExitButton.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(final Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(final Animator animation) {
                                mExitButton.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationCancel(final Animator animation) {

                            }
                        });
                    }
                }, 240);

            }
        });

    }

    /**
     * add background view
     */
    private void addBackground() {
        float scaleFactor = ScreenUtils.getScaleFactor(getContext());
        View view = new View(getContext());
        // The strip height scales with the screen factor, for example 118 × 0.5 gives 59 px, and
        // it fills the parent's width.
        view.setBackgroundColor(Color.parseColor("#04a0e1"));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) (118 * scaleFactor));
        addView(view, layoutParams);
    }

    /**
     *  add title view to the top bar
     */
    private void initTitle() {
        mTitleView = new TitleView(getContext(), null);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The title is added last, so it is drawn above the background and the buttons.
        addView(mTitleView, layoutParams);

        if (mPropertiesObject != null) {
            // The title is recolored only when a properties object was supplied, which is the
            // four-argument constructor with a non-null argument.
            mTitleView.setTitleColor(Color.parseColor("#04a0e1"));
        }
    }


    /**
     * init the lock button
     */
    private void initLockButton() {
        // The lock starts out visible; showParentalLockIcon can change this later, and the flag is
        // read again when layout finishes.
        mIsParentalLockVisible = true;
        mParentalLockButton = new ParentalLockButton(getContext(), null, null, new ParentalLockButton.ParentalLockButtonListener() {

            @Override
            public void onClickStarted() {
            }

            @Override
            public void onClickEnd() {
                // The shared block flag ignores a lock click that arrives while another click is
                // still being handled.
                if (!mIsClicksBlocked) {
                    mIsClicksBlocked = true;

                    // The lock state is logged as an int field, 1 when active and 0 otherwise,
                    // before the dialog opens.
                    int isActive = ParentalLockDialog.isParentalLockActive(getContext()) ? 1 : 0;
                    EventManager.getInstance(getContext()).LogEventWithIntField(getContext(), mWidgetType, mStyleId, EventManager.LOG_NORMAL_LEVEL, "Parental Lock", "Click", "Lock Button", isActive);
                    // The dialog gets the fractions 0.722 and 0.04 as given, and clicks stay
                    // blocked until onCloseDialog clears the flag.
                    ParentalLockDialog.startParentalDialog(getContext(), false, 72.2f / 100f, 4 / 100f, new ParentalLockDialog.IOnParentalDialogListener() {
                        @Override
                        public void onCloseDialog() {
                            mIsClicksBlocked = false;
                            boolean isParentalActive = ParentalLockDialog.isParentalLockActive(getContext());
                            mParentalLockButton.setIsLockActive(isParentalActive);
                        }

                        @Override
                        public void onInputPass(boolean isSuccessful) {
                            // A passed input refreshes the lock icon, but it leaves clicks blocked
                            // because only closing the dialog unblocks them.
                            boolean isParentalActive = ParentalLockDialog.isParentalLockActive(getContext());
                            mParentalLockButton.setIsLockActive(isParentalActive);
                        }
                    });

                }
            }
        });
        mParentalLockButton.setId(Utils.generateViewId());
        boolean isParentalActive = ParentalLockDialog.isParentalLockActive(getContext());
        // The icon state is read once here; after that it is updated only by the dialog callbacks.
        mParentalLockButton.setIsLockActive(isParentalActive);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // This rule relies on mExitButton already having its generated id, so initExitButton must
        // run first.
        layoutParams.addRule(RelativeLayout.LEFT_OF, mExitButton.getId());
        layoutParams.rightMargin = (int) (5 * ScreenUtils.getScaleFactor(getContext()));
        addView(mParentalLockButton, layoutParams);
    }

    /**
     * init the exit button
     *
     * @param isUseBackButton flag sign to use the back arrow button as the exit listener
     */
    private void initExitButton(final boolean isUseBackButton) {

        mExitButton = new ExitButton(getContext(), null, null, new ExitButton.ExitButtonListener() {

            @Override
            public void onClickStarted() {
            }

            @Override
            public void onClickEnd() {
                if (!mIsClicksBlocked) {
                    mIsClicksBlocked = true;
                    // The exit click is logged with a null field in the fifth position and fixed
                    // category, action and label strings.
                    EventManager.getInstance(getContext()).logEvent(getContext(), mWidgetType, mStyleId, EventManager.LOG_NORMAL_LEVEL, null, "SDK", "Click", "Exit");
                    if (mDorlebexTopBarListener != null) {
                        // The listener always receives null for the clicked view, and nothing is
                        // forwarded if no listener has been set.
                        mDorlebexTopBarListener.onExitClicked(null);
                    }
                    // The flag is cleared in the same call after the listener returns, so it only
                    // guards against re-entry while the listener runs.
                    mIsClicksBlocked = false;
                }

            }
        }, isUseBackButton);
        mExitButton.setId(Utils.generateViewId());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(ALIGN_PARENT_RIGHT);
        layoutParams.rightMargin = (int) (5 * ScreenUtils.getScaleFactor(getContext()));
        addView(mExitButton, layoutParams);

    }

    /**
     * set the top bar listener
     *
     * @param dorlebexTopBarListener the listener
     */
    public void setDorlebexTopBarListener(DorlebexTopBarListener dorlebexTopBarListener) {
        mDorlebexTopBarListener = dorlebexTopBarListener;
    }

    /**
     * set title for the top bar
     *
     * @param title the title string
     */
    public void setTitle(String title) {
        // mTitleView is assigned during construction, so the null check only matters if this is
        // reached before initTitle.
        if (mTitleView != null) {
            mTitleView.setTitle(title);
            invalidate();
        }
    }

    /**
     * set the top bar background color
     *
     * @param color the color
     */
    public void setTopBarBackgroundColor(int color) {

    }

    /***
     * change visibility of the parental lock
     * @param isVisible true if should be visible other wise false
     */
    public void showParentalLockIcon(boolean isVisible) {

        // Only visibility is switched here, with no drop animation; the stored flag also decides
        // whether the lock button animates in after the next layout.
        mIsParentalLockVisible = isVisible;
        if (mIsParentalLockVisible) {
            mParentalLockButton.setVisibility(VISIBLE);
        } else {
            mParentalLockButton.setVisibility(INVISIBLE);
        }
    }

    @Override
    protected void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait only: any running animation is cleared and the vertical offset is reset to 0,
        // so a bar that was slid away returns to its place.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            clearAnimation();
            setTranslationY(0);
        }
    }

    /**
     * the Dorlebex Top bar Listener
     */
    public interface DorlebexTopBarListener {
        /**
         * called when the x or back buttons clicked
         *
         * @param object the clicked view, may be null
         */
        void onExitClicked(View object);
    }

}
