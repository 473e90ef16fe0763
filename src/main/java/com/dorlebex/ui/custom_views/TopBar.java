/*
 * Builds and runs a configurable top bar. initTopBar clears the view, inflates the layout for the
 * chosen TOP_BAR_TYPE, sizes it from the screen, wires that layout's buttons and fades the result
 * in. Each wired button plays a click or bounce animation and reports a TOP_BAR_ACTION to the
 * single OnTopBarListener only after that animation ends. Most wired buttons are also kept in
 * viewsTouchList, so checkTouchAndPerfomClickIfNeeded can click them from raw screen coordinates.
 * The public setters look views up in the current mRootView, so initTopBar must run before any of
 * them, and many of them skip views the current layout does not contain.
 */
package com.dorlebex.ui.custom_views;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorlebex.R;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.lib.animation.AnimationHelper;
import com.dorlebex.lib.animation.ViewAnimationListener;
import com.dorlebex.lib.animation.animation_implementations.ItemClickAnimation;
import com.dorlebex.lib.app.data_infrastructure.KidData;
import com.dorlebex.lib.util.AppAnimationUtils;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.lib.util.DeviceUtils;
import com.dorlebex.ui.activities.main_activity.fragments.search_fragment.AnimationUtils;
import com.dorlebex.ui.activities.main_activity.fragments.search_fragment.SoundUtils;
import com.dorlebex.ui.custom_views.hamburger_view.HamburgerView;

import java.util.ArrayList;
import java.util.Locale;

public class TopBar extends RelativeLayout {

    /**
     * Fraction of the longer screen side used as the bar height by caclulateTopBarHeight; the
     * width and height of many buttons are then set from that height.
     */
    public static final float TOP_BAR_HEIGHT_PERCENTAGE = 0.057F;

    /**
     * Chooses the layout that initTopBar inflates and which buttons it wires. REGISTRATION,
     * CREATE_KID_PROFILE and CREATE_AVATAR all share the registration layout.
     */
    public enum TOP_BAR_TYPE {
        SEARCH_APP,
        DESKTOP,
        REGISTRATION,
        LOGIN,
        INTRO,
        GALLERY,
        CHANNEL,
        VIDEO_PLAYER,
        WEB_BROWSER_PLAYER,
        PARAENTAL_CONTROL,
        ONLINE_GAME_PLAYER,
        CREATE_KID_PROFILE,
        CREATE_AVATAR
    }

    /**
     * Values passed to OnTopBarListener.onClick. Each one comes from a specific button handler in
     * this class.
     */
    public enum TOP_BAR_ACTION {
        AVATAR_CLICKED,
        HOME_CLICKED,
        TOGGLE_SOUND,
        OPEN_PARENTAL_CONTROL,
        CHANGE_LANGUAGE,
        GO_BACK,
        CLOCK_BUTTON_CLICK,
        WIFI_BUTTON_CLICK,
        CHILD_LOCK_BUTTON_CLICK,
        EXIT_DORLEBEX,
        SEARCH,
        COINS_BALANCE_CLICKED,
        TOGGLE_LIKE,
        OPEN_INFO_DIALOG;

    }

    /**
     * Single callback for every bar button. Each handler checks for null first, so clicks made
     * while no listener is set still animate but report nothing.
     */
    public interface OnTopBarListener {

        public void onClick(TOP_BAR_ACTION topBarAction);
    }

    private final String TAG = TopBar.class
            .getSimpleName();
    /**
     * Type from the most recent initTopBar call; toggleClickableState switches on it.
     */
    private TOP_BAR_TYPE mCurrentTopBarType;
    private Context mContext;
    private SimpleDraweeView mAvatarImageView;
    /**
     * Bar height in pixels. Only the SEARCH_APP and DESKTOP setups store the computed height here;
     * the other types leave the value from an earlier call, or 0 if neither has run.
     */
    private int mTopBarHeight;
    private RelativeLayout mTopBarLayoutContainer;
    private View mRootView;
    /**
     * Views that checkTouchAndPerfomClickIfNeeded hit-tests, in insertion order. initTopBar clears
     * the list, so it only ever holds buttons from the current layout.
     */
    private ArrayList<View> viewsTouchList;
    /**
     * Last status applied by setTopBarStatus; it starts true, so a first call with true changes
     * nothing.
     */
    private boolean mIsEnabled = true;
    /**
     * Cached clock button. setTimerIconVisibility looks it up lazily if initClockControlButton has
     * not run yet.
     */
    private ImageView mTimerBtn;

    private OnTopBarListener mOnTopBarListener;
    private DosisTextView titleView;
    private HamburgerView mHamburgerView;

    /**
     * Each constructor only creates the touch list; the bar stays empty until initTopBar inflates
     * a layout.
     */
    public TopBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        viewsTouchList = new ArrayList<>();
    }

    public TopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewsTouchList = new ArrayList<>();
    }

    public TopBar(Context context) {
        super(context);
        viewsTouchList = new ArrayList<>();
    }

    /**
     * Makes the avatar container and home button squares whose side is the given size, and keeps
     * the avatar view for getAvatarImageView. It must run after mRootView is inflated.
     */
    private void initSwithKidButton(int minSideTopBarSize) {
        mAvatarImageView = (SimpleDraweeView) mRootView.findViewById(R.id.AvatarBottomBarImageViewSmall_item);
        mRootView.findViewById(R.id.TopBarAvatarContainer).getLayoutParams().width = minSideTopBarSize;
        mRootView.findViewById(R.id.TopBarAvatarContainer).getLayoutParams().height = minSideTopBarSize;
        mRootView.findViewById(R.id.TopBarHomeButton).getLayoutParams().width = minSideTopBarSize;
        mRootView.findViewById(R.id.TopBarHomeButton).getLayoutParams().height = minSideTopBarSize;
    }

    /**
     * One listener on the shared container serves two actions. If the home button is visible, it
     * animates BackButtonImageView and reports HOME_CLICKED; otherwise it animates the avatar and
     * reports AVATAR_CLICKED. setHomeButtonVisibility therefore decides which action a tap
     * produces.
     */
    public void initHomeAndAvatarContainer() {
        mRootView.findViewById(R.id.AvatarAndHomeContainer).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visibility is read at click time rather than when the listener is attached,
                // so later setHomeButtonVisibility calls take effect without rewiring.
                if (mRootView.findViewById(R.id.TopBarHomeButton).getVisibility() == View.VISIBLE) {
                    AnimationHelper.animateView(mRootView.findViewById(R.id.BackButtonImageView), new ItemClickAnimation(), new ViewAnimationListener() {

                        @Override
                        public void onAnimationStart() {
                        }

                        @Override
                        public void onAnimationEnd() {
                            if (mOnTopBarListener != null) {
                                mOnTopBarListener.onClick(TOP_BAR_ACTION.HOME_CLICKED);
                            }
                        }
                    });
                } else {
                    AnimationHelper.animateView(mRootView.findViewById(R.id.AvatarBottomBarImageViewSmall_item), new ItemClickAnimation(), new ViewAnimationListener() {

                        @Override
                        public void onAnimationStart() {
                        }

                        @Override
                        public void onAnimationEnd() {
                            if (mOnTopBarListener != null) {
                                mOnTopBarListener.onClick(TOP_BAR_ACTION.AVATAR_CLICKED);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Changing this visibility also switches the container between HOME_CLICKED and
     * AVATAR_CLICKED, as described in initHomeAndAvatarContainer.
     */
    public void setHomeButtonVisibility(int visibility) {
        mRootView.findViewById(R.id.TopBarHomeButton).setVisibility(visibility);
    }

    /**
     * Only changes whether direct touches on the container produce clicks; the listener itself
     * stays attached.
     */
    public void toggleHomeAndAvatarButtonEnable(boolean flag) {
        mRootView.findViewById(R.id.AvatarAndHomeContainer).setClickable(flag);
    }

    public SimpleDraweeView getAvatarImageView() {
        return mAvatarImageView;
    }

    /**
     * Rebuilds the bar for one type. The order matters because many init helpers read
     * mTopBarHeight or register views in viewsTouchList, so the height must be computed before the
     * sizing helpers run.
     */
    public void initTopBar(Context context, TOP_BAR_TYPE topBarType) {
        // Clears the previous root and touch targets first, so calling this again replaces the bar
        // instead of stacking a second one.
        removeAllViews();
        mContext = context;
        mCurrentTopBarType = topBarType;
        viewsTouchList.clear();
        switch (topBarType) {
            case SEARCH_APP:
                mRootView = inflate(context, R.layout.top_bar_view_search_layout, null);
                // The height must be stored before initSearchBackButton and initSoundButton, which
                // size their views from mTopBarHeight.
                mTopBarHeight = initTopBarHeight();
                initSearchBackButton();
                initSoundButton();
                break;

            case DESKTOP:
                mRootView = inflate(context, R.layout.top_bar_view_desktop_layout, null);
                // DESKTOP stores the height before the logo, avatar and hamburger sizing helpers
                // run, because all of them read it.
                mTopBarHeight = initTopBarHeight();
                initLogoImageViewSize(mTopBarHeight);
                initPraentalControlButton();
                initClockControlButton();
                initWifiControlButton();
                initChildLockControlButton();
                initExitButton();
                initSwithKidButton(mTopBarHeight);
                // Posts a delayed label update if the active kid's name differs from the label's
                // current text.
                refreshKidNameLabel();
                initHamburgerView();
                initHomeAndAvatarContainer();

                // Add the avatar/home container as a clickable button
                viewsTouchList.add(mRootView.findViewById(R.id.AvatarAndHomeContainer));

                break;

            case REGISTRATION:
            case CREATE_KID_PROFILE:
            case CREATE_AVATAR:
                mRootView = inflate(context, R.layout.top_bar_view_registration_layout, null);
                // The return value is not stored here, so mTopBarHeight keeps its earlier value
                // for this type.
                initTopBarHeight();
                initBackButton();
                break;

            case LOGIN: {
                mRootView = inflate(context, R.layout.top_bar_view_login_layout, null);
                initTopBarHeight();
                initBackButton();
            }
            break;

            case INTRO: {
                mRootView = inflate(context, R.layout.top_bar_view_intro_layout, null);
                initTopBarHeight();
            }
            break;

            case GALLERY: {
                mRootView = inflate(context, R.layout.top_bar_view_gallery_layout, null);
                initTopBarHeight();

                // Add back Button
                initBackButton();

                // Add search button as a clickable button
                initSearchButton();

                // Add the coins balance
                initCoinsBalanceButton();
            }
            break;

            case CHANNEL: {
                mRootView = inflate(context, R.layout.top_bar_view_channel_layout, null);
                initTopBarHeight();
                // Add back Button
                initBackButton();
            }
            break;

            case VIDEO_PLAYER: {
                mRootView = inflate(context, R.layout.top_bar_view_video_player_layout, null);
                initTopBarHeight();
                // Add back Button
                initBackButton();
                // Add like
                initLikeButton();
                //Add info details
                initDetailsInfoButton();
            }
            break;

            case WEB_BROWSER_PLAYER:
                mRootView = inflate(context, R.layout.top_bar_view_web_browser_player_layout, null);
                initTopBarHeight();
                // Add back Button
                initBackButton();
                // Add like
                initLikeButton();

                initDetailsInfoButton();
                break;

            case ONLINE_GAME_PLAYER:
                mRootView = inflate(context, R.layout.top_bar_view_online_game_player_layout, null);
                initTopBarHeight();
                // Add back Button
                initBackButton();
                // Add like
                initLikeButton();
                //Add info details
                initDetailsInfoButton();

                break;
            case PARAENTAL_CONTROL: {
                mRootView = inflate(context, R.layout.top_bar_view_parental_control_layout, null);
                initTopBarHeight();
                // Add back Button
                initBackButton();
                // Add exit button
                initExitButton();
            }
            break;

            // Every current enum value has its own case, so no value reaches this branch; a null
            // type would fail at the switch itself.
            default:
                break;
        }

        // Add the root view
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // The inflated root fills the bar's width, and its height comes from its content, which is
        // the container sized by initTopBarHeight.
        mRootView.setLayoutParams(params);
        addView(mRootView);

        // Animate in
        animateTopBar();
    }

    /**
     * Formats the welcome label from the active session's kid name. It only changes the text when
     * the formatted result differs from the current text, which avoids replaying the flip
     * animation on identical refreshes.
     */
    public void refreshKidNameLabel() {
        try {
            final KidData kidData = DorlebexApplication.getApplicationInstance().getActiveSession().getKidData();
            if (kidData != null) {
                final TextView textView = (TextView) mRootView.findViewById(R.id.WelcomeKidLabel);
                final String formatString = getResources().getString(R.string.WelcomeKidzLabelFormat);
                final String oldText = textView.getText().toString();
                final String newText = String.format(Locale.getDefault(), formatString, kidData.getKidName());

                if (oldText != null && newText != null && !oldText.equals(newText)) {
                    // The update waits 500 ms, then sets the text and flips it in with 700 passed
                    // to the animator. It needs a handler from an attached view; any exception in
                    // the lookup, formatting or posting is caught and logged, and the label keeps
                    // its old text.
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            textView.setText(newText);
                            AppAnimationUtils.playFlipInXAnimator(textView, null, 700);
                        }
                    }, 500);
                }
            }
        } catch (Exception e) {
            AppLogger.printErrorLog(TAG, "Error when trying to refresh kid name label: " + e.getMessage());
        }
    }

    /**
     * Sets the height of the layout's topBarLayoutContainer to the screen-derived value and
     * returns it. Every layout used by initTopBar must contain that container as a child of a
     * RelativeLayout, because of the cast.
     */
    private int initTopBarHeight() {
        mTopBarLayoutContainer = (RelativeLayout) mRootView.findViewById(R.id.topBarLayoutContainer);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTopBarLayoutContainer.getLayoutParams();
        params.height = caclulateTopBarHeight(getContext());
        return params.height;
    }

    /**
     * Takes the longer screen side so the result is the same in either orientation, then
     * truncates. For example, a 1920x1080 screen gives 1920 * 0.057 ≈ 109.44, which becomes 109
     * px.
     */
    public static int caclulateTopBarHeight(Context context) {
        Point screenSize = DeviceUtils.getScreenSize(context);
        return (int) (Math.max(screenSize.x, screenSize.y) * TOP_BAR_HEIGHT_PERCENTAGE);
    }

    /**
     * One 500 ms alpha animation from 0 to 1 is started on each direct child of the root. This
     * requires the inflated root to be a ViewGroup.
     */
    private void animateTopBar() {
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(500);

        for (int index = 0; index < ((ViewGroup) mRootView).getChildCount(); index++) {
            ((ViewGroup) mRootView).getChildAt(index).startAnimation(fadeIn);
        }
    }

    public void toggleClickableState(boolean isClicable) {
        switch (mCurrentTopBarType) {
            case SEARCH_APP:
                break;
            case DESKTOP:
                break;
            case REGISTRATION:
                break;
            case LOGIN:
                break;
            case INTRO:
                break;
            case GALLERY:
                break;
            case CHANNEL:
                break;
            case VIDEO_PLAYER:
                break;
            case WEB_BROWSER_PLAYER:
                break;
            case PARAENTAL_CONTROL:
                break;
            default:
                break;

        }
    }

    /**
     * The exit button is optional. If the layout has one, a click animates it and reports
     * EXIT_DORLEBEX, and the button joins the touch list.
     */
    private void initExitButton() {
        final View mExitButton = mRootView.findViewById(R.id.Xbutton);
        if (mExitButton != null) {
            mExitButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    AnimationHelper.animateView(v, new ItemClickAnimation(), new ViewAnimationListener() {

                        @Override
                        public void onAnimationStart() {
                        }

                        @Override
                        public void onAnimationEnd() {
                            if (mOnTopBarListener != null) {
                                mOnTopBarListener.onClick(TOP_BAR_ACTION.EXIT_DORLEBEX);
                            }
                        }
                    });

                }
            });
            viewsTouchList.add(mExitButton);
        }
    }

    /**
     * The square back button of the search layout. It is registered for hit-testing before being
     * sized, and it blocks repeat taps while its bounce plays.
     */
    private void initSearchBackButton() {
        final View backButton = mRootView.findViewById(R.id.SearchBackButtonImageView);
        viewsTouchList.add(backButton);
        backButton.getLayoutParams().width = mTopBarHeight;
        backButton.getLayoutParams().height = mTopBarHeight;
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Clickability is turned off until the bounce ends so repeated taps cannot queue
                // several GO_BACK reports. It is restored after the listener has been called.
                view.setClickable(false);
                AnimationUtils.playBounceAnimation(view, new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (mOnTopBarListener != null) {
                            mOnTopBarListener.onClick(TOP_BAR_ACTION.GO_BACK);
                        }
                        if (view != null) {
                            view.setClickable(true);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
            }
        });

    }

    /**
     * The like button is optional. It reports TOGGLE_LIKE after its click animation and is only
     * registered for hit-testing when the layout contains it.
     */
    private void initLikeButton() {
        final View likeactionButton = mRootView.findViewById(R.id.LikeStatusImageView);

        OnClickListener onClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                AnimationHelper.animateView(v, new ItemClickAnimation(), new ViewAnimationListener() {

                    @Override
                    public void onAnimationStart() {
                    }

                    @Override
                    public void onAnimationEnd() {
                        if (mOnTopBarListener != null) {
                            mOnTopBarListener.onClick(TOP_BAR_ACTION.TOGGLE_LIKE);
                        }
                    }
                });

            }
        };

        if (likeactionButton != null) {
            viewsTouchList.add(likeactionButton);
            likeactionButton.setOnClickListener(onClickListener);
        }
    }

    /**
     * No null check is made here, so every layout whose type calls this must contain
     * details_info_btnView; otherwise setOnClickListener throws.
     */
    private void initDetailsInfoButton() {
        final View mDetailsInfoButton = mRootView.findViewById(R.id.details_info_btnView);
        mDetailsInfoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationHelper.animateView(v, new ItemClickAnimation(), new ViewAnimationListener() {
                    @Override
                    public void onAnimationStart() {
                    }

                    @Override
                    public void onAnimationEnd() {
                        if (mOnTopBarListener != null) {
                            mOnTopBarListener.onClick(TOP_BAR_ACTION.OPEN_INFO_DIALOG);
                        }
                    }
                });
            }
        });
        viewsTouchList.add(mDetailsInfoButton);
    }

    /**
     * The coins container reports COINS_BALANCE_CLICKED after its animation. Unlike most buttons
     * here, it is not added to viewsTouchList, so coordinate-based clicks never reach it.
     */
    private void initCoinsBalanceButton() {
        final View coinsBalanceContainer = mRootView.findViewById(R.id.CoinsBalanceContainer);
        if (coinsBalanceContainer != null) {
            coinsBalanceContainer.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    AnimationHelper.animateView(coinsBalanceContainer, new ItemClickAnimation(), new ViewAnimationListener() {

                        @Override
                        public void onAnimationStart() {
                        }

                        @Override
                        public void onAnimationEnd() {
                            if (mOnTopBarListener != null) {
                                mOnTopBarListener.onClick(TOP_BAR_ACTION.COINS_BALANCE_CLICKED);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * The search button is optional. It animates the button itself and reports SEARCH, and it is
     * only registered for hit-testing when present.
     */
    private void initSearchButton() {
        final View searchButton = mRootView.findViewById(R.id.TopBarSearchButton);
        if (searchButton != null) {
            searchButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    AnimationHelper.animateView(searchButton, new ItemClickAnimation(), new ViewAnimationListener() {

                        @Override
                        public void onAnimationStart() {
                        }

                        @Override
                        public void onAnimationEnd() {
                            if (mOnTopBarListener != null) {
                                mOnTopBarListener.onClick(TOP_BAR_ACTION.SEARCH);
                            }
                        }
                    });
                }
            });
            viewsTouchList.add(searchButton);
        }
    }

    /**
     * Used only by DESKTOP, whose layout must contain ActionParentalControlButton, since no null
     * check is made.
     */
    private void initPraentalControlButton() {
        final View parentalControlContainer = mRootView.findViewById(R.id.ActionParentalControlButton);
        parentalControlContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationHelper.animateView(v, new ItemClickAnimation(), new ViewAnimationListener() {
                    @Override
                    public void onAnimationStart() {
                    }

                    @Override
                    public void onAnimationEnd() {
                        if (mOnTopBarListener != null) {
                            mOnTopBarListener.onClick(TOP_BAR_ACTION.OPEN_PARENTAL_CONTROL);
                        }
                    }
                });
            }
        });
        viewsTouchList.add(parentalControlContainer);
    }

    /**
     * Wires the layout's BackButtonContainer, if present, to onBackButtonAction so that taps and
     * programmatic calls share one path.
     */
    private void initBackButton() {

        final View backButton = mRootView.findViewById(R.id.BackButtonContainer);
        OnClickListener onClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackButtonAction(v);
            }
        };

        if (backButton != null) {
            backButton.setOnClickListener(onClickListener);
            viewsTouchList.add(backButton);
        }

    }

    /**
     * With a view, it animates the view and reports GO_BACK when the animation ends; with null, it
     * reports GO_BACK at once and plays no animation.
     */
    public void onBackButtonAction(View v) {
        if (v != null) {
            AnimationHelper.animateView(v, new ItemClickAnimation(), new ViewAnimationListener() {
                @Override
                public void onAnimationStart() {

                }

                @Override
                public void onAnimationEnd() {
                    if (mOnTopBarListener != null) {
                        mOnTopBarListener.onClick(TOP_BAR_ACTION.GO_BACK);
                    }
                }
            });
        } else {
            if (mOnTopBarListener != null) {
                mOnTopBarListener.onClick(TOP_BAR_ACTION.GO_BACK);
            }
        }
    }

    /**
     * Makes the logo a square with the bar's height as its side, when the layout has a logo; the
     * cast requires its parent to be a RelativeLayout.
     */
    private void initLogoImageViewSize(int topBarSize) {
        final ImageView logoImageView = (ImageView) mRootView.findViewById(R.id.LogoImageView);

        if (logoImageView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) logoImageView.getLayoutParams();
            params.height = topBarSize;
            params.width = topBarSize;
        }
    }

    /**
     * Sets the click listener on the clock button and registers it for hit-testing.
     * setTimerIconVisibility calls this again each time it shows the button.
     */
    private void initClockControlButton() {
        mTimerBtn = ((ImageView) mRootView.findViewById(R.id.ActionClockTimerButton));

        if (mTimerBtn != null) {
            mTimerBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    AnimationHelper.animateView(v, new ItemClickAnimation(), new ViewAnimationListener() {

                        @Override
                        public void onAnimationStart() {
                        }

                        @Override
                        public void onAnimationEnd() {
                            if (mOnTopBarListener != null) {
                                mOnTopBarListener.onClick(TOP_BAR_ACTION.CLOCK_BUTTON_CLICK);
                            }
                        }
                    });
                }
            });
            viewsTouchList.add(mTimerBtn);
        }
    }

    private void initWifiControlButton() {
    }

    /**
     * Used only by DESKTOP. After wiring the lock button, it sets the button's selected state from
     * the application's block mode, so the icon matches the current mode when the bar is built.
     */
    private void initChildLockControlButton() {
        final View childLockActionButton = mRootView.findViewById(R.id.ActionLockButton);
        childLockActionButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                AnimationHelper.animateView(v, new ItemClickAnimation(), new ViewAnimationListener() {

                    @Override
                    public void onAnimationStart() {
                    }

                    @Override
                    public void onAnimationEnd() {
                        if (mOnTopBarListener != null) {
                            mOnTopBarListener.onClick(TOP_BAR_ACTION.CHILD_LOCK_BUTTON_CLICK);
                        }
                    }
                });

            }
        });
        viewsTouchList.add(childLockActionButton);
        if (DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper().getIsBlockModeActivated()) {
            setSafeEnviermentActivatedView();
        } else {
            setSafeEnviermentDeActivatedView();

        }

    }

    /**
     * Replaces any earlier listener; passing null silences every button report while the
     * animations keep playing.
     */
    public void setOnTopBarListener(OnTopBarListener listener) {
        mOnTopBarListener = listener;
    }

    /**
     * Acts only when the status actually changes. When disabled, the back image becomes GONE and
     * gives up its space, while the divider becomes INVISIBLE and keeps its space.
     */
    public void setTopBarStatus(boolean status) {
        if (this.mIsEnabled != status) {
            this.mIsEnabled = status;
            View backButton = mRootView.findViewById(R.id.BackButtonImageView);
            View verticalDivider = mRootView.findViewById(R.id.VerticalDivider);

            if (backButton != null) {
                backButton.setVisibility(status ? View.VISIBLE : View.GONE);
            }

            if (verticalDivider != null) {
                verticalDivider.setVisibility(status ? View.VISIBLE : View.INVISIBLE);
            }
        }

    }

    public void set3GActionView() {
    }

    public void setWifiActionView(final int level) {
    }

    /**
     * Marks the lock button as selected so its selector can show the active state. It assumes the
     * current layout contains ActionLockButton.
     */
    public void setSafeEnviermentActivatedView() {
        AppLogger.printDebbugLog("TEST", ">>>> setSafeEnviermentActivatedView");
        ImageView childLockActionButton = (ImageView) mRootView.findViewById(R.id.ActionLockButton);
        childLockActionButton.setSelected(true);
    }

    /**
     * Clears the lock button's selected state. Like the activated variant, it assumes
     * ActionLockButton exists in the current layout.
     */
    public void setSafeEnviermentDeActivatedView() {
        ImageView childLockActionButton = (ImageView) mRootView.findViewById(R.id.ActionLockButton);

        childLockActionButton.setSelected(false);
    }

    /**
     * Caches the title view and, if the layout has one, sets the text and replays the flip
     * animation on every call, including calls with the same text.
     */
    public void setTitle(String titleText) {
        titleView = ((DosisTextView) mRootView.findViewById(R.id.TopBarTitleTextView));
        if (titleView != null) {
            titleView.setText(titleText);
            AppAnimationUtils.playFlipInXAnimator(titleView, null, 700);

        }
    }

    /**
     * Changes the icon only when the current layout has TopBarIconImageView; otherwise the call
     * does nothing.
     */
    public void setIcon(final int resId) {
        ImageView iconImageView = (ImageView) mRootView.findViewById(R.id.TopBarIconImageView);
        if (iconImageView != null) {
            iconImageView.setImageResource(resId);
        }
    }

    /**
     * GONE removes the search button from layout and also from hit-testing, because
     * checkTouchAndPerfomClickIfNeeded only considers VISIBLE views.
     */
    public void setSearchIconVisibility(boolean flag) {
        View searchButton = mRootView.findViewById(R.id.TopBarSearchButton);
        if (searchButton != null) {
            searchButton.setVisibility(flag ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The change is posted to the button's message queue and runs later on the UI thread. Showing
     * restores the image and rewires the button through initClockControlButton, which adds it to
     * viewsTouchList again. That duplicate entry is harmless, because the hit test stops at the
     * first match.
     */
    public void setTimerIconVisibility(final boolean flag) {
        if (mTimerBtn == null) {
            mTimerBtn = ((ImageView) mRootView.findViewById(R.id.ActionClockTimerButton));
        }

        if (mTimerBtn != null) {
            mTimerBtn.post(new Runnable() {

                @Override
                public void run() {
                    if (flag) {
                        mTimerBtn.setVisibility(View.VISIBLE);
                        mTimerBtn.setImageResource(R.drawable.top_bar_action_clock_button_selector);
                        initClockControlButton();
                    } else {
                        // Hiding uses INVISIBLE, so the slot keeps its space, and clears the
                        // drawable.
                        mTimerBtn.setVisibility(View.INVISIBLE);
                        mTimerBtn.setImageDrawable(null);
                    }
                }
            });
        }

    }

    public void setLikeContainerVisibility(boolean flag) {
        View likeContainer = mRootView.findViewById(R.id.LikeTabLinearLayout);
        if (likeContainer != null) {
            likeContainer.setVisibility(flag ? View.VISIBLE : View.GONE);
        }
    }

    public void setCoinsIconVisibility(boolean flag) {
        View coinsBalanceContainer = mRootView.findViewById(R.id.CoinsBalanceContainer);
        if (coinsBalanceContainer != null) {
            coinsBalanceContainer.setVisibility(flag ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returns the screen coordinates of the view's center, or null when the layout lacks the view.
     * For example, a view at (100, 20) that is 50x40 gives (125, 40); the halves use integer
     * division, so a width of 51 adds 25.
     */
    public int[] getViewLocationOnScreen(int viewResId) {
        View view = mRootView.findViewById(viewResId);
        int[] location = null;

        if (view != null) {
            location = new int[2];
            view.getLocationOnScreen(location);
            location[0] += view.getWidth() / 2;
            location[1] += view.getHeight() / 2;
        }

        return location;
    }

    /**
     * The text is set at once, and a null balance shows as "null" through String.valueOf. With
     * animate, the flip starts 500 ms later with 700 passed to the animator, and the balance sound
     * plays when that animation starts.
     */
    public void setCoinsBalance(String balance, boolean animate) {
        TextView balanceTextView = (TextView) mRootView.findViewById(R.id.ConinsBalanceTextView);
        if (balanceTextView != null) {
            balanceTextView.setText(String.valueOf(balance));

            if (animate) {
                final TextView view = balanceTextView;
                view.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        AppAnimationUtils.playFlipInXAnimator(view, new Animator.AnimatorListener() {

                            @Override
                            public void onAnimationStart(Animator animation) {
                                DorlebexApplication.getApplicationInstance().getAppSoundManager()
                                        .playSound(R.raw.balance_cash_sound);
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
                        }, 700);

                    }
                }, 500);
            }
        }
    }

    /**
     * Returns the displayed text, or null when the current layout has no balance view.
     */
    public String getCoinsBalance() {
        TextView balanceTextView = (TextView) mRootView.findViewById(R.id.ConinsBalanceTextView);
        if (balanceTextView != null) {
            return balanceTextView.getText().toString();
        }

        return null;
    }

    /**
     * Landscape makes the container background transparent and hides the icon and title as
     * INVISIBLE, so the layout keeps its space; portrait restores the navigation bar color. Both
     * views must exist, and mContext must already be set by initTopBar.
     */
    public void setVideoPlayerTobBarLandscapeMode(boolean isLandscape) {
        if (isLandscape) {
            // setBackground exists only from JELLY_BEAN (API 16), so older versions use
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                mRootView.findViewById(R.id.topBarLayoutContainer)
                        .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            } else {
                mRootView.findViewById(R.id.topBarLayoutContainer)
                        .setBackground(new ColorDrawable(Color.TRANSPARENT));
            }



            mRootView.findViewById(R.id.TopBarIconImageView).setVisibility(View.INVISIBLE);
            mRootView.findViewById(R.id.TopBarTitleTextView).setVisibility(View.INVISIBLE);


        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                mRootView.findViewById(R.id.topBarLayoutContainer)
                        .setBackgroundDrawable(
                                new ColorDrawable(mContext.getResources().getColor(R.color.NavigationBarBackground)));
            } else {
                mRootView.findViewById(R.id.topBarLayoutContainer)
                        .setBackground(
                                new ColorDrawable(mContext.getResources().getColor(R.color.NavigationBarBackground)));
            }




            mRootView.findViewById(R.id.TopBarIconImageView).setVisibility(VISIBLE);
            mRootView.findViewById(R.id.TopBarTitleTextView).setVisibility(VISIBLE);
        }
    }

    /**
     * Both casts run without null checks, so the current layout must contain the like counter and
     * the like status views.
     */
    public void updateLikeIndication(boolean isLike, String anonymousSaveLikeCounter) {
        ((DosisTextView) mRootView.findViewById(R.id.LikeNumberTextView)).setText(anonymousSaveLikeCounter);
        ((ImageView) mRootView.findViewById(R.id.LikeStatusImageView)).setSelected(isLike);
    }

    /**
     * Returns the stored height, which is only refreshed by the SEARCH_APP and DESKTOP setups.
     */
    public int getTopBarHeight() {
        return mTopBarHeight;
    }

    /**
     * Clicks the first visible registered view whose on-screen rectangle contains the point, then
     * stops, so list order decides overlaps. Rect.contains includes the left and top edges but not
     * the right and bottom ones: a 50x40 view at (100, 20) accepts (149, 59) but rejects (150,
     * 30).
     */
    public void checkTouchAndPerfomClickIfNeeded(int x, int y) {
        for (int index = 0; index < viewsTouchList.size(); index++) {
            View touchView = viewsTouchList.get(index);
            if (touchView.getVisibility() == VISIBLE) {
                int[] location = new int[2];
                touchView.getLocationOnScreen(location);
                int w = touchView.getWidth();
                int h = touchView.getHeight();
                Rect touchRect = new Rect(location[0], location[1], location[0] + w, location[1] + h);

                if (touchRect.contains(x, y)) {
                    touchView.performClick();
                    return;
                }
            }
        }
    }

    /**
     * Makes the hamburger as tall as the bar and keeps a 20:56 width ratio. For example, a height
     * of 109 gives 109 * 20 / 56 ≈ 38.9, truncated to 38. This is only called for DESKTOP.
     */
    private void initHamburgerView() {
        mHamburgerView = (HamburgerView) mRootView.findViewById(R.id.HamburgerView);

        mHamburgerView.getLayoutParams().height = mTopBarHeight;
        mHamburgerView.getLayoutParams().width = (int) (((float) mTopBarHeight * 20f) / 56);
    }

    /**
     * Forwards the offset to the hamburger view, which is only found by the DESKTOP setup; for
     * other types, mHamburgerView is still null or left over from an earlier DESKTOP bar.
     */
    public void setSlideOffset(float slideOffset) {
        mHamburgerView.setSlideOffset(slideOffset);
    }

    /**
     * The sound container toggles the activated state of the inner image when its bounce ends,
     * then stores that state through SoundUtils before reporting TOGGLE_SOUND, so the listener
     * sees the new value.
     */
    private void initSoundButton() {
        final View soundButtonContainer = mRootView.findViewById(R.id.SoundButtonContainer);

        viewsTouchList.add(soundButtonContainer);

        final View soundButton = mRootView.findViewById(R.id.SearchButtonImageView);
        soundButtonContainer.getLayoutParams().width = mTopBarHeight;
        soundButtonContainer.getLayoutParams().height = mTopBarHeight;

        soundButtonContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Clicks are blocked during the bounce so one animation cannot toggle the sound
                // twice; they are re-enabled before the listener is called.
                view.setClickable(false);
                AnimationUtils.playBounceAnimation(view, new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        soundButton.setActivated(!soundButton.isActivated());
                        SoundUtils.setIsSoundActivated(soundButton.isActivated());

                        view.setClickable(true);

                        if (mOnTopBarListener != null) {
                            mOnTopBarListener.onClick(TOP_BAR_ACTION.TOGGLE_SOUND);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });

            }
        });

        // Every new search bar starts with sound activated, and SoundUtils is set to match, so the
        // stored flag and the icon agree from the start.
        soundButton.setActivated(true);
        SoundUtils.setIsSoundActivated(soundButton.isActivated());

        // The layout's icon image is also made a square with the bar's height as its side.
        final View iconImg = mRootView.findViewById(R.id.TopBarIconImageView);
        iconImg.getLayoutParams().width = mTopBarHeight;
        iconImg.getLayoutParams().height = mTopBarHeight;
    }
}
