/*
 * Builds and runs a fullscreen, non-cancelable feed dialog whose look, labels, colours and asset
 * files all come from the properties JSON passed in. The constructor builds every view at once: a
 * square centre container holding the item pager, a loading indicator, an animation strip and
 * next/previous buttons, with exit, about and parental-lock buttons plus a label on the root
 * around it. Each asset load callback calls openDialog, which shows the dialog only once every
 * AssetView reports its asset loaded and the animation callback has set gifReady. Content arrives
 * later through setContentData, while focus, visibility and pause/resume calls gate clicks and
 * playback.
 */
package com.dorlebex.sdk.api.ui_views.feed_view;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlebex.events.Event;
import com.dorlebex.events.EventManager;
import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.dialogs.AboutDorlebexDialog;
import com.dorlebex.sdk.api.dialogs.ParentalLockDialog;
import com.dorlebex.sdk.api.general.BaseDialog;
import com.dorlebex.sdk.api.general.ContentExecutionHandler;
import com.dorlebex.sdk.api.general.animations.GenAnimator;
import com.dorlebex.sdk.api.general.assets_handling.AssetUtil;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.ScreenUtils;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.interfaces.AnotherInterface;
import com.dorlebex.sdk.api.interfaces.IOnFeedViewEventListener;
import com.dorlebex.sdk.api.structure.ContentData;
import com.dorlebex.sdk.api.structure.ContentItem;
import com.dorlebex.sdk.api.ui_views.loading_progress_view.LoadingProgressView;
import com.dorlebex.sdk.api.ui_views.one_item_view.ItemViewPagerAdapter;
import com.dorlebex.sdk.api.ui_views.one_item_view.OneItemFamilyView;
import com.dorlebex.sdk.api.ui_views.parental_lock.AssetView;

import java.io.File;

import org.json.JSONObject;

public class FeedFamilyViewDialog extends BaseDialog {

    public static final String TAG = FeedFamilyViewDialog.class.getSimpleName();

    // UI elements
    private RelativeLayout mRootView;
    /**
     * Square container centred in the root; its width, set in applayViewContainerParams, is the
     * base that every later apply*LayoutParams method scales from.
     */
    private RelativeLayout mViewContainer;
    private LoadingProgressView mLoadingProgressView;
    private AssetView mExitButton;
    private AssetView mParentalLockButton;
    private AssetView mAboutButton;
    private AssetView mAnimation;
    private AssetView mNextButton;
    private AssetView mPreviousButton;

    // various
    public OneItemFamilyView mOneItemFamilyView;
    /**
     * Supplied by the host through setOnCloseButtonClickListener; the exit button calls it with a
     * null view once its press animation ends, and does nothing while it is null.
     */
    private View.OnClickListener mCloseBtnClickListener = null;
    private ContentData mContentData;
    /**
     * Gate for item clicks: cleared when an item click starts or the window loses focus, and set
     * again by onRestoreClick, by regaining focus or by a window visibility change, so a second
     * tap cannot start a second content action.
     */
    private boolean mAllowClickHandling = true;
    private IOnFeedViewEventListener mOnInterstitialViewEventListener;
    /**
     * Decides the "Open Type" value logged when the dialog opens: "0" for automatic, "1"
     * otherwise.
     */
    private boolean mIsAutomaticInvocation = false;
    /**
     * Source of every style value and asset key read here; read with optString, so a missing key
     * gives an empty string rather than null, and the constructor dereferences it at once, so it
     * must not be null.
     */
    protected JSONObject mProperties;
    private String mStyleId = null;
    private int assentsCnt = 0;
    /**
     * Set only by the animation's load callback and cleared by closeDialog and
     * onDetachedFromWindow; getIsCanOpen requires it, so after either reset the dialog cannot open
     * again until that callback runs once more.
     */
    private boolean gifReady = false;
    private boolean dataSet = false;

    /**
     * Builds the whole view tree right away; the dialog itself is shown later, from the asset load
     * callbacks, once getIsCanOpen passes.
     */
    public FeedFamilyViewDialog(Context context, IOnFeedViewEventListener onFeedViewEventListener,
                                boolean isAutomaticInvocation, JSONObject properties) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen, true);

        // no cancel or outside touch in this dialog
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        mContentData = null;
        mProperties = properties;
        // Style id read once here and passed to the item view, the click handler and the open
        // event.
        mStyleId = mProperties.optString("style_id");
        mIsAutomaticInvocation = isAutomaticInvocation;
        mOnInterstitialViewEventListener = onFeedViewEventListener;

        initDialog();
    }

    /**
     * The order is needed: the root view must exist before anything is added, the item view must
     * have its id before the loading wrapper aligns to it, and the about and parental-lock buttons
     * must have ids before the label places itself between them. All apply*LayoutParams calls come
     * after applayViewContainerParams because they read the container's width from its layout
     * params.
     */
    private void initDialog() {

        // init the root view
        initRootView();

        // init the one item view
        initFamilyOneItemView();

        // view that presents the loading element
        initLoadingProgressView();

        // init buttons
        initNextAndPreviousButtons();

        // init animation
        initAnimation();

        // init parentalLock button
        initParentalLockButton();

        // init about Dorlebex button
        initAboutDorlebexButton();

        // init exit button
        initExitButton();

        // show dorlebex label
        initDorlebexText();

        // configure the layout options
        applayViewContainerParams();

        // set the params to the view pager
        applyViewPagerLayoutParams();

        // apply the params to the next button
        applyNextButtonLayoutParams();

        // apply the params to the Previous button
        applyPreviousButtonLayoutParams();

        // apply the params to the animation asset
        applyAnimationLayoutParams();

        // Needs the container size set just above, since the loading circle is sized from it.
        applyLoadingViewLayoutParams();

        // show loading view
        mOneItemFamilyView.showLoadingProgressView(true);
    }

    /**
     * Builds this class's own loading circle, hidden at first, inside a centring wrapper laid over
     * the item view; it is shown or hidden only through showLoadingProgressView.
     */
    private void initLoadingProgressView() {

        mLoadingProgressView = new LoadingProgressView(getContext());
        mLoadingProgressView.setVisibility(View.GONE);

        // Create the wrapper LinearLayout to center the LoadingProgressView over the one item view
        LinearLayout loadingWrapperLayout = new LinearLayout(getContext());
        loadingWrapperLayout.setGravity(Gravity.CENTER);
        loadingWrapperLayout.addView(mLoadingProgressView);

        // Aligning all four edges to the item view gives the wrapper the item view's bounds, so
        // the centred circle sits over the pager, not over the whole container.
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, mOneItemFamilyView.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, mOneItemFamilyView.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, mOneItemFamilyView.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, mOneItemFamilyView.getId());

        mViewContainer.addView(loadingWrapperLayout, layoutParams);
    }

    /**
     * Makes the container a square centred in the root, sized from the screen size on the axis
     * chosen by orientation minus the system bars. Example: a phone in portrait with a width of
     * 1080 and a status bar of 72 gets 1008 by 1008; a tablet in landscape with a height of 1600,
     * status bar 48 and navigation bar 96 gets 1456 by 1456.
     */
    private void applayViewContainerParams() {
        // get screen or layout size for given axis
        int widthScreenSize = ScreenUtils.getScreenSize(getContext(), true);
        int heightScreenSize = ScreenUtils.getScreenSize(getContext(), false);

        // Zero sizes are placeholders; every branch below overwrites width and copies it into
        // height, so the result is always square.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        // phones: only the status bar is subtracted
        if (!ScreenUtils.getIsTablet(getContext())) {
            if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                layoutParams.width = widthScreenSize - ScreenUtils.getStatusBarHeight(getContext());
                layoutParams.height = layoutParams.width;
            } else {
                layoutParams.width = heightScreenSize - ScreenUtils.getStatusBarHeight(getContext());
                layoutParams.height = layoutParams.width;
            }

        } else {
            // tablets: status bar and navigation bar are subtracted
            if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                layoutParams.width =
                        widthScreenSize - ScreenUtils.getStatusBarHeight(getContext()) - ScreenUtils.getNavigationBarHeight(getContext());
                layoutParams.height = layoutParams.width;
            } else {
                layoutParams.width =
                        heightScreenSize - ScreenUtils.getStatusBarHeight(getContext()) - ScreenUtils.getNavigationBarHeight(getContext());
                layoutParams.height = layoutParams.width;
            }
        }

        mViewContainer.setLayoutParams(layoutParams);
    }

    private void applyLoadingViewLayoutParams() {
        // Width and height are equal after applayViewContainerParams, so min only guards against
        // that changing. Example: a 1008 container gives a circle of (int)(1008 * 0.35) = 352
        // pixels.
        int minDimension = Math.min(mViewContainer.getLayoutParams().width, mViewContainer.getLayoutParams().height);

        // Set circle loading element to be 35% of the smallest dimension
        int circleMeasurement = (int) (minDimension * 0.35f);

        // Size the circle relative to the loading element
        mLoadingProgressView.setCircleWidthRelativeToSize(circleMeasurement);

        // Fixed square params matching the circle size, set inside the centring LinearLayout
        // wrapper.
        LinearLayout.LayoutParams loadingLayoutParams = new LinearLayout.LayoutParams(circleMeasurement, circleMeasurement);
        mLoadingProgressView.setLayoutParams(loadingLayoutParams);
    }

    /**
     * Adds the label at the bottom of the root, squeezed between the about button on the left and
     * the parental-lock button on the right, with text and colour from the "labelText" and
     * "labelColor" properties.
     */
    private void initDorlebexText() {
        TextView dorlebexTextView = new TextView(getContext());
        dorlebexTextView.setGravity(Gravity.CENTER);

        // set size
        float textSizePortrait = Utils.spTOpx(getContext(), 10.0f);
        // The phone size is converted from 4.0f and the tablet size from 10.0f, whatever the
        // orientation.
        float textSizeLandScape = Utils.spTOpx(getContext(), 4.0f);

        // smaller text on phones, larger on tablets
        if (!ScreenUtils.getIsTablet(getContext())) {
            dorlebexTextView.setTextSize(textSizeLandScape);
        } else {
            dorlebexTextView.setTextSize(textSizePortrait);
        }

        // 5dp converted to pixels, used on the left, right and bottom edges.
        int margin = Utils.dpTOpx(getContext(), 5.0f);
        // set parameters
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = margin;
        layoutParams.rightMargin = margin;
        layoutParams.bottomMargin = margin;
        layoutParams.addRule(RelativeLayout.RIGHT_OF, mAboutButton.getId());
        layoutParams.addRule(RelativeLayout.LEFT_OF, mParentalLockButton.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        mRootView.addView(dorlebexTextView, layoutParams);

        // The text is set before the colour, so if "labelColor" is missing or cannot be parsed
        // (Color.parseColor throws on an empty or bad string) the label keeps its text in the
        // default colour and the error is only logged.
        try {
            dorlebexTextView.setText(mProperties.optString("labelText"));
            dorlebexTextView.setTextColor(Color.parseColor(mProperties.optString("labelColor").trim()));
        } catch (Exception e) {
            SDKLogger.printErrorLog(TAG, "Error when trying to load label: " + e.getMessage());
        }
    }

    /**
     * Creates the next and previous arrow buttons inside the container. Each gets its click
     * behaviour only when its animation property names a supported animation; with any other
     * value, including a missing key, the button is shown but does nothing on click.
     */
    private void initNextAndPreviousButtons() {
        // init next button
        mNextButton = new AssetView(getContext());
        mNextButton.setScaleType(ImageView.ScaleType.FIT_XY);
        mNextButton.setId(Utils.generateViewId());

        // Only GenAnimator.PRESS_LEFT and GenAnimator.PRESS_IN_OUT are handled for the next
        // button.
        String nextBtnAnimation = mProperties.optString("nextBtnAnimation");

        if (nextBtnAnimation != null) {
            if (nextBtnAnimation.equals(GenAnimator.PRESS_LEFT)) {
                // The pager advances only after the press animation ends; clickability is turned
                // off first so taps during the animation are ignored.
                mNextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // prevent user from clicking again until the animation has finished
                        mNextButton.setClickable(false);

                        GenAnimator.playPressLeftAnimation(mNextButton, new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mNextButton.setClickable(true);
                                mOneItemFamilyView.nextPagerItem();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }
                        });
                    }
                });
            } else if (nextBtnAnimation.equals(GenAnimator.PRESS_IN_OUT)) {
                mNextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // prevent user from clicking again until the animation has finished
                        mNextButton.setClickable(false);

                        // Same flow with the in/out press animation: disabled while it plays,
                        // re-enabled and advanced in onAnimationEnd.
                        GenAnimator.clickItemAnimation(mNextButton, 150, new GenAnimator.ViewAnimationListener() {

                            @Override
                            public void onAnimationStart() {
                            }

                            @Override
                            public void onAnimationEnd() {
                                mNextButton.setClickable(true);
                                mOneItemFamilyView.nextPagerItem();
                            }
                        });
                    }
                });
            }
        }

        // add the loaded view
        mViewContainer.addView(mNextButton);

        // init the button images with the downloaded images
        mNextButton.loadAsset(AssetUtil.getAssetFile(getContext(), mProperties.optString("nextBtn")), new AssetView.IOnAssetLoadedListener() {
            @Override
            public void onAssetLoaded(boolean loaded) {
                // Every asset load callback tries to open the dialog; openDialog only proceeds
                // once all assets report loaded, so whichever load finishes last is the one that
                // actually shows it.
                openDialog();
            }
        });

        // init previous button
        mPreviousButton = new AssetView(getContext());
        // The previous button mirrors the next one, with GenAnimator.PRESS_RIGHT in place of
        // PRESS_LEFT, and steps back with previousItem.
        mPreviousButton.setScaleType(ImageView.ScaleType.FIT_XY);
        mPreviousButton.setId(Utils.generateViewId());

        // Only GenAnimator.PRESS_RIGHT and GenAnimator.PRESS_IN_OUT are handled here.
        String previousBtnAnimation = mProperties.optString("previousBtnAnimation");

        if (previousBtnAnimation != null) {
            if (previousBtnAnimation.equals(GenAnimator.PRESS_RIGHT)) {
                mPreviousButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // prevent user from clicking again until the animation has finished
                        mPreviousButton.setClickable(false);

                        GenAnimator.playPressRightAnimation(mPreviousButton, new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mPreviousButton.setClickable(true);
                                mOneItemFamilyView.previousItem();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }
                        });
                    }
                });
            } else if (previousBtnAnimation.equals(GenAnimator.PRESS_IN_OUT)) {
                mPreviousButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // prevent user from clicking again until the animation has finished
                        mPreviousButton.setClickable(false);

                        // Re-enables the button and steps back only when the animation ends.
                        GenAnimator.clickItemAnimation(mPreviousButton, 150, new GenAnimator.ViewAnimationListener() {

                            @Override
                            public void onAnimationEnd() {
                                mPreviousButton.setClickable(true);
                                mOneItemFamilyView.previousItem();
                            }

                            @Override
                            public void onAnimationStart() {
                            }
                        });
                    }
                });
            }
        }

        // add the view to the container view
        mViewContainer.addView(mPreviousButton);

        // init the button images with the downloaded images
        mPreviousButton.loadAsset(AssetUtil.getAssetFile(getContext(), mProperties.optString("previousBtn")), new AssetView.IOnAssetLoadedListener() {
            @Override
            public void onAssetLoaded(boolean loaded) {
                // Same open attempt as the next button's callback.
                openDialog();
            }
        });
    }

    /**
     * Loads the animation strip shown at the top of the container; its callback is the only place
     * that sets gifReady.
     */
    private void initAnimation() {
        mAnimation = new AssetView(getContext());
        mAnimation.setScaleType(ImageView.ScaleType.FIT_XY);
        mAnimation.setId(Utils.generateViewId());

        // add the loaded view
        mViewContainer.addView(mAnimation);

        // init the animation with the downloaded asset
        mAnimation.loadAsset(AssetUtil.getAssetFile(getContext(), mProperties.optString("animationUrl")), new AssetView.IOnAssetLoadedListener() {
            @Override
            public void onAssetLoaded(boolean loaded) {
                // Set whatever the loaded flag says, before the open attempt, since getIsCanOpen
                // requires it.
                gifReady = true;
                openDialog();
            }
        });
    }

    /**
     * Creates the exit button at the root's top-left corner; the close action runs only when
     * "XBtnAnimation" equals GenAnimator.PRESS_IN_OUT.
     */
    private void initExitButton() {
        mExitButton = new AssetView(getContext());
        mExitButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mExitButton.setId(Utils.generateViewId());

        String xBtnAnimation = mProperties.optString("XBtnAnimation");

        if (xBtnAnimation != null) {
            // only the pressIn/pressOut animation is handled for the X button
            if (xBtnAnimation.equals(GenAnimator.PRESS_IN_OUT)) {
                mExitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // prevent user from clicking again until the animation has finished
                        mExitButton.setClickable(false);

                        // Click disables the button, plays the press animation, then re-enables it
                        // and forwards the close to the host listener.
                        GenAnimator.clickItemAnimation(mExitButton, 150, new GenAnimator.ViewAnimationListener() {
                            @Override
                            public void onAnimationStart() {
                            }

                            @Override
                            public void onAnimationEnd() {
                                mExitButton.setClickable(true);

                                if (mCloseBtnClickListener != null) {
                                    mCloseBtnClickListener.onClick(null);
                                }
                            }
                        });
                    }
                });
            }
        }

        // fetch the screen dimensions
        int widthScreenSize = ScreenUtils.getScreenSize(getContext(), true) - ScreenUtils.getStatusBarHeight(getContext()) - ScreenUtils
                .getNavigationBarHeight(getContext());
        // Each axis has both status and navigation bar heights removed before the larger one is
        // kept. Example: 1920 and 1080 with bars of 72 and 126 give 1722 and 882, so sizeToFit is
        // 1722.
        int heightScreenSize = ScreenUtils.getScreenSize(getContext(), false) - ScreenUtils.getStatusBarHeight(getContext()) - ScreenUtils
                .getNavigationBarHeight(getContext());
        // The larger reduced side is used so the button gets the same sizing rule on phones and
        // tablets.
        int sizeToFit = Math.max(widthScreenSize, heightScreenSize);

        // set the close button, as we want the same size button for phones as well as tablets we will fetch the image to determine the size of the image
        File imageFile = AssetUtil.getAssetFile(getContext(), mProperties.optString("xBtn"));

        // When the "xBtn" file is missing the button is never added to the root and no load is
        // started.
        if (imageFile != null && imageFile.exists()) {
            BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
            // Decodes only the image's bounds, filling outWidth and outHeight without loading
            // pixels, so the native size can be read cheaply.
            bmpOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imageFile.getAbsolutePath(), bmpOptions);
            int actualWidth = bmpOptions.outWidth;
            int actualHeight = bmpOptions.outHeight;

            // Find out the scaled dimensions to create. We use 8% of the screen space at most
            int finalCalculatedLength = (int) (sizeToFit * 0.08f);

            // The bounding box is 8% of sizeToFit on both sides; with 1722 that is (int)(1722 *
            // 0.08) = 137, and the native width and height are passed so getScaledDimension can
            // fit them into that box.
            int[] scaledDimensions = ScreenUtils.getScaledDimension(actualWidth, actualHeight, finalCalculatedLength, finalCalculatedLength);
            RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(scaledDimensions[0], scaledDimensions[1]);

            imgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            imgParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            mRootView.addView(mExitButton, imgParams);

            // init the button images with the downloaded images
            mExitButton.loadAsset(imageFile, new AssetView.IOnAssetLoadedListener() {
                @Override
                public void onAssetLoaded(boolean loaded) {
                    openDialog();
                }
            });
        }
    }

    /***
     * init the root view
     */
    private void initRootView() {
        // Creates the root and the square container and makes the root the dialog's content; every
        // later init adds views to one of these two.
        mRootView = new RelativeLayout(getContext());
        // Colour from "bgRootColor", falling back to the given default; a value that
        // Color.parseColor cannot read throws here, inside the constructor.
        mRootView.setBackgroundColor(Color.parseColor(mProperties.optString("bgRootColor", "#CC261304")));
        setContentView(mRootView, new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The container gets its real size and centring only later, in applayViewContainerParams.
        mViewContainer = new RelativeLayout(getContext());
        mRootView.addView(mViewContainer);
    }

    /**
     * Creates the parental-lock button at the root's bottom-right; its click opens the parental
     * dialog only when "parentalLockAnimation" equals GenAnimator.PRESS_IN_OUT.
     */
    private void initParentalLockButton() {
        mParentalLockButton = new AssetView(getContext());
        mParentalLockButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mParentalLockButton.setId(Utils.generateViewId());

        String parentalLockAnimation = mProperties.optString("parentalLockAnimation");

        // After the press animation the parental dialog opens; both its close and its
        // successful-input callbacks refresh the icon to match the lock state at that moment.
        if (parentalLockAnimation != null && parentalLockAnimation.equals(GenAnimator.PRESS_IN_OUT)) {
            mParentalLockButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // prevent user from clicking again until the animation has finished
                    mParentalLockButton.setClickable(false);

                    GenAnimator.clickItemAnimation(mParentalLockButton, 150, new GenAnimator.ViewAnimationListener() {
                        @Override
                        public void onAnimationStart() {
                        }

                        @Override
                        public void onAnimationEnd() {
                            mParentalLockButton.setClickable(true);

                            ParentalLockDialog.startParentalDialog(getContext(), false, 0.5f, 0.5f, new ParentalLockDialog.IOnParentalDialogListener() {
                                @Override
                                public void onCloseDialog() {
                                    updateLockIcon();
                                }

                                @Override
                                public void onInputPass(boolean isParentalLockActive) {
                                    updateLockIcon();
                                }
                            });
                        }
                    });
                }
            });
        }

        // fetch the screen dimensions
        int widthScreenSize = ScreenUtils.getScreenSize(getContext(), true) - ScreenUtils.getStatusBarHeight(getContext()) - ScreenUtils
                .getNavigationBarHeight(getContext());
        int heightScreenSize = ScreenUtils.getScreenSize(getContext(), false) - ScreenUtils.getStatusBarHeight(getContext()) - ScreenUtils
                .getNavigationBarHeight(getContext());
        // Same sizing base as the exit button: the larger screen side after both bars are removed.
        int sizeToFit = Math.max(widthScreenSize, heightScreenSize);

        // set the parental lock button, as we want the same size button for phones as well as tablets we will fetch the image to determine the size of the image
        File imageFile = AssetUtil.getAssetFile(getContext(), mProperties.optString("parentalLockActive"));

        // The size always comes from the "parentalLockActive" image, whatever the current lock
        // state, so both icons share one set of layout params; the image actually shown is picked
        // by updateLockIcon below.
        if (imageFile != null && imageFile.exists()) {
            BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
            bmpOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imageFile.getAbsolutePath(), bmpOptions);
            int actualWidth = bmpOptions.outWidth;
            int actualHeight = bmpOptions.outHeight;

            // Find out the scaled dimensions to create. We use 8% of the screen space
            // at the most
            int finalCalculatedLength = (int) (sizeToFit * 0.08f);
            int[] scaledDimensions = ScreenUtils.getScaledDimension(actualWidth, actualHeight, finalCalculatedLength, finalCalculatedLength);
            RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(scaledDimensions[0], scaledDimensions[1]);

            // Bottom-right of the root; the label is placed LEFT_OF this button's id.
            imgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            imgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            mRootView.addView(mParentalLockButton, imgParams);

            // init the button images with the downloaded images
            updateLockIcon();
        }
    }

    /***
     * update the parental lock icon
     */
    private void updateLockIcon() {

        // Chooses between the "parentalLockActive" and "parentalLockNotActive" assets from
        // ParentalLockDialog.isParentalLockActive. Any exception, including from the lock check,
        // is logged and leaves the current icon.
        try {
            if (ParentalLockDialog.isParentalLockActive(getContext())) {
                mParentalLockButton.loadAsset(AssetUtil.getAssetFile(getContext(), mProperties.optString("parentalLockActive")), new AssetView.IOnAssetLoadedListener() {
                    @Override
                    public void onAssetLoaded(boolean loaded) {
                        // Reached both at startup and after the parental dialog closes; once the
                        // dialog is already showing, openDialog's isShowing check makes these
                        // later calls do nothing.
                        openDialog();
                    }
                });
            } else {
                mParentalLockButton.loadAsset(AssetUtil.getAssetFile(getContext(), mProperties.optString("parentalLockNotActive")), new AssetView.IOnAssetLoadedListener() {
                    @Override
                    public void onAssetLoaded(boolean loaded) {
                        openDialog();
                    }
                });
            }
        } catch (Exception e) {
            SDKLogger.printErrorLog(TAG, "Error when trying to load parental lock image: " + e.getMessage());
        }
    }

    /**
     * Creates the about button at the root's bottom-left, sized smaller than the other two corner
     * buttons, and opens the about dialog after its press animation when "aboutDorlebexAnimation"
     * equals GenAnimator.PRESS_IN_OUT.
     */
    private void initAboutDorlebexButton() {

        mAboutButton = new AssetView(getContext());
        mAboutButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mAboutButton.setId(Utils.generateViewId());

        String aboutDorlebexBtnAnimation = mProperties.optString("aboutDorlebexAnimation");

        if (aboutDorlebexBtnAnimation != null) {
            if (aboutDorlebexBtnAnimation.equals(GenAnimator.PRESS_IN_OUT)) {
                mAboutButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // prevent user from clicking again until the animation has finished
                        mAboutButton.setClickable(false);

                        GenAnimator.clickItemAnimation(mAboutButton, 150, new GenAnimator.ViewAnimationListener() {
                            @Override
                            public void onAnimationStart() {
                            }

                            @Override
                            public void onAnimationEnd() {
                                mAboutButton.setClickable(true);

                                // Half of each getScreenSize value. For example, 1920 and 1080
                                // give (960, 540), the point the about dialog pops from.
                                int[] popLocation = new int[]{(int) (ScreenUtils.getScreenSize(getContext(), true) * 0.5f),
                                        (int) (ScreenUtils.getScreenSize(getContext(), false) * 0.5f)};

                                // A new about dialog is built on every click, centred on the point
                                // computed above.
                                final AboutDorlebexDialog aboutDorlebexDialog = new AboutDorlebexDialog(getContext(), popLocation);
                                aboutDorlebexDialog.openDialog();
                            }
                        });
                    }
                });
            }
        }

        // fetch the screen dimensions
        int widthScreenSize = ScreenUtils.getScreenSize(getContext(), true) - ScreenUtils.getStatusBarHeight(getContext()) - ScreenUtils
                .getNavigationBarHeight(getContext());
        int heightScreenSize = ScreenUtils.getScreenSize(getContext(), false) - ScreenUtils.getStatusBarHeight(getContext()) - ScreenUtils
                .getNavigationBarHeight(getContext());
        // Same sizing base as the other corner buttons.
        int sizeToFit = Math.max(widthScreenSize, heightScreenSize);

        // set the about button, as we want the same size button for phones as well as tablets we will fetch the image to determine the size of the image
        File imageFile = AssetUtil.getAssetFile(getContext(), mProperties.optString("aboutDorlebex"));
        // When the "aboutDorlebex" file is missing the button is not added and no load is started;
        // the label's RIGHT_OF rule still uses the id set above.
        if (imageFile != null && imageFile.exists()) {
            BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
            bmpOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imageFile.getAbsolutePath(), bmpOptions);

            // margin
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics());
            // The 10dp margin is used on the left and bottom only, keeping the button off the
            // screen edge.
            int actualWidth = bmpOptions.outWidth;
            int actualHeight = bmpOptions.outHeight;

            // Find out the scaled dimensions to create, we use 6% of the final screen
            // space at the most
            int finalCalculatedLength = (int) (sizeToFit * 0.06f);
            // 6% instead of 8%; with a sizeToFit of 1722 the box is (int)(1722 * 0.06) = 103
            // pixels square.
            int[] scaledDimensions = ScreenUtils.getScaledDimension(actualWidth, actualHeight, finalCalculatedLength, finalCalculatedLength);
            RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(scaledDimensions[0], scaledDimensions[1]);
            imgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            imgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            imgParams.leftMargin = margin;
            imgParams.bottomMargin = margin;

            mRootView.addView(mAboutButton, imgParams);

            // init the button images with the downloaded images
            mAboutButton.loadAsset(AssetUtil.getAssetFile(getContext(), mProperties.optString("aboutDorlebex")), new AssetView.IOnAssetLoadedListener() {
                @Override
                public void onAssetLoaded(boolean loaded) {
                    // Open attempt, as for every other asset.
                    openDialog();
                }
            });
        }
    }

    /**
     * Builds the item pager view, links its actions to the animation strip, routes item clicks
     * through ContentExecutionHandler behind the mAllowClickHandling gate, and wires the widget
     * enable/disable hook.
     */
    private void initFamilyOneItemView() {

        // Items are tagged with the feed widget type and this dialog's style id and properties.
        mOneItemFamilyView = new OneItemFamilyView(this.getContext(), WidgetType.WIDGET_TYPE_FEED.getStringValue(), mStyleId, mProperties,
                new OneItemFamilyView.IOnOneItemActionListener() {

                    @Override
                    public void onAction(OneItemFamilyView.OneItemAction action) {
                        // The item view can pause and resume the top animation; any other action
                        // is ignored here.
                        switch (action) {

                            case STOP_ANY_ANIMATION:
                                mAnimation.stopGifAnim();
                                break;

                            case RESTART_ANY_ANIMATION:
                                mAnimation.startGifAnim();
                                break;

                            default:
                                break;
                        }
                    }
                });

        // set the way it request draws
        mOneItemFamilyView.setOnRefreshDrawRequestListener(new OneItemFamilyView.IOnRefreshListener() {
            @Override
            public void onRefreshDrawRequest() {

                // On a redraw request the whole container is focused and raised above its siblings
                // in the root.
                mViewContainer.requestFocus();
                mViewContainer.bringToFront();
            }
        });

        // A generated id is needed before initLoadingProgressView adds rules that align to it.
        mOneItemFamilyView.setId(Utils.generateViewId());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, Utils.dpTOpx(getContext(), 2.0f), 0, Utils.dpTOpx(getContext(), -2.0f));

        mViewContainer.addView(mOneItemFamilyView, params);

        mOneItemFamilyView.setViewPagerItemClickListener(new ItemViewPagerAdapter.ViewPagerItemClickListener() {
            @Override
            public void onClickEnd(ContentItem clickedItem, int position) {
                // The flag is cleared before handling starts and is set again only by
                // onRestoreClick, a focus gain or a visibility change, so a click while it is
                // false is dropped.
                if (mAllowClickHandling) {
                    mAllowClickHandling = false;
                    ContentExecutionHandler.handleContentItemClick(getContext(),
                            clickedItem,
                            WidgetType.WIDGET_TYPE_FEED.getStringValue(),
                            mStyleId,
                            position,
                            true,
                            new ContentExecutionHandler.IOnHandleClickListener() {

                                @Override
                                public void onRestoreClick() {
                                    mAllowClickHandling = true;
                                }
                            });
                }
            }
        });

        // set enable flag
        mOneItemFamilyView.setOneItemEnableState(true);

        // init another interface
        setAnotherInterface();
    }

    /**
     * Installs the hook the item view uses to enable or disable the dialog's own controls; any
     * exception while installing it is swallowed, so the item view then runs without the hook.
     */
    private void setAnotherInterface() {
        try {
            mOneItemFamilyView.setAnotherInterface(new AnotherInterface() {

                @Override
                public void toggleWidgetState(boolean enable) {
                    // All five buttons are dereferenced here, so the hook must only fire after
                    // initDialog has created them; exit, about and parental-lock views exist even
                    // when their images were missing.
                    mExitButton.setClickable(enable);
                    mParentalLockButton.setClickable(enable);
                    mAboutButton.setClickable(enable);
                    mNextButton.setClickable(enable);
                    mPreviousButton.setClickable(enable);
                    // Blocks pager swipes while disabled, the inverse of the enable flag.
                    mOneItemFamilyView.mViewPager.mIsBlocked = !enable;

                    // Enabling also makes the dialog cancelable, overriding the false set in the
                    // constructor.
                    FeedFamilyViewDialog.this.setCancelable(enable);
                }
            });
        } catch (Exception e) {
            // nothing to do
        }
    }

    /**
     * Sizes the item pager from the container: width minus 20dp on each side, height three
     * quarters of that width. Example: a 1008 container at 3 pixels per dp gives 1008 - 120 = 888
     * by (int)(888 * 3 / 4f) = 666, raised 24dp from the bottom.
     */
    private void applyViewPagerLayoutParams() {

        int hMargin = Utils.dpTOpx(getContext(), 20.0f);
        int bottomMargin = Utils.dpTOpx(getContext(), 24.0f);

        int widthNeeded = mViewContainer.getLayoutParams().width - (hMargin * 2);

        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(widthNeeded, (int) ((widthNeeded * 3) / 4f));

        imgParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        imgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        imgParams.bottomMargin = bottomMargin;

        mOneItemFamilyView.setLayoutParams(imgParams);
    }

    private void applyAnimationLayoutParams() {
        // The strip spans the whole container width and sits at its top.
        int widthNeeded = mViewContainer.getLayoutParams().width;

        // The height is a fixed share of the width, 0.366 on phones and 0.357 on tablets; 1008
        // gives (int)(1008 * 0.366) = 368 on a phone.
        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(widthNeeded, !ScreenUtils.getIsTablet(getContext())
                ? (int) (widthNeeded * 0.366f) : (int) (widthNeeded * 0.357f));

        imgParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mAnimation.setLayoutParams(imgParams);
    }

    /**
     * The next button is 17% of the container width wide and 25% tall, pinned right and pushed 43%
     * of the width down. Example: 1008 gives 171 by 252 with a top margin of 433.
     */
    private void applyNextButtonLayoutParams() {
        float widthNeeded = mViewContainer.getLayoutParams().width;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (widthNeeded * 0.17f), (int) (widthNeeded * 0.25f));

        // rules
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.topMargin = (int) (widthNeeded * 0.43f);

        mNextButton.setLayoutParams(params);
    }

    private void applyPreviousButtonLayoutParams() {
        float widthNeeded = mViewContainer.getLayoutParams().width;

        // Same proportions as the next button, pinned to the left edge instead.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (widthNeeded * 0.17f), (int) (widthNeeded * 0.25f));

        // rules
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.topMargin = (int) (widthNeeded * 0.43f);

        mPreviousButton.setLayoutParams(params);
    }

    /**
     * Hands the items to the pager and hides the item view's loading indicator; the ContentData
     * itself is not kept in this class, and a null argument throws.
     */
    public void setContentData(ContentData contentData) {
        this.mOneItemFamilyView.setContent(contentData.getContentDataItems());
        this.mOneItemFamilyView.showLoadingProgressView(false);
    }

    /**
     * Replaces any earlier listener; null means the exit button's animation still plays but
     * nothing is closed.
     */
    public void setOnCloseButtonClickListener(View.OnClickListener closeListener) {
        this.mCloseBtnClickListener = closeListener;
    }

    @Override
    public Bundle onSaveInstanceState() {

        return super.onSaveInstanceState();
    }


    @Override
    public void closeDialog() {
        // Resets the open state before the base close, so getIsCanOpen fails until the animation's
        // load callback runs again.
        gifReady = false;
        mIsWaitingToOpen = false;
        assentsCnt = 0;

        if (this.mOneItemFamilyView != null) {
            // Lets the item view react to the close before the base class closes the dialog.
            mOneItemFamilyView.invokeWidgetClose();
        }

        super.closeDialog();
    }

    @Override
    public synchronized void openDialog() {
        // Runs from many asset callbacks; synchronized keeps two callbacks from both passing the
        // isShowing check at the same time.
        mIsWaitingToOpen = true;

        //make sure the SDK is initialized and the widget isn't already visible
        if (DorlebexSDK.isInitialised() && !this.isShowing() && mIsWaitingToOpen && getIsCanOpen()) {

            // Only runs when the SDK is initialised, the dialog is not showing, and getIsCanOpen
            // confirms all six assets plus gifReady.
            super.openDialog();

            // animate open the dialog
            animateOpen();

            // log open widget event
            Event event = new Event();
            // Open type "0" means the dialog was opened automatically and "1" that it was not.
            if (mIsAutomaticInvocation) {
                event.addParameterToJsonObject("Open Type", "0"); //mIsAutomaticInvocation
            } else {
                event.addParameterToJsonObject("Open Type", "1"); //!mIsAutomaticInvocation
            }
            // The event is logged against mCallingActivity, a field of the base dialog, at
            // critical level.
            EventManager.getInstance(mCallingActivity).logEvent(mCallingActivity, WidgetType.WIDGET_TYPE_FEED.getStringValue(), mStyleId, EventManager.LOG_CRITICAL_LEVEL, event,
                    "Sponsored Content", "Widget View", "Feed View");

            if (this.mOneItemFamilyView != null) {
                // notify one item that widget is open
                mOneItemFamilyView.invokeWidgetOpen();
            }
        }
    }

    private void animateOpen() {

        // Every listener callback is empty; the grow animation on the container runs for 500 ms
        // with no start delay and a decelerating curve, and nothing waits for it.
        Animator.AnimatorListener listener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
        };

        // play animation on view
        GenAnimator.playGrowAnimation(mViewContainer, 500L, 0L, new DecelerateInterpolator(1.5f), listener);
    }

    public void setOnInterstitialViewEventListener(IOnFeedViewEventListener listener) {
        // A null listener is ignored, so the current one is kept.
        if (listener != null) {
            mOnInterstitialViewEventListener = listener;
        }
    }


    @Override
    public void onDetachedFromWindow() {
        // A null token makes Handler.removeCallbacksAndMessages drop every pending callback and
        // message on the base dialog's handler, so none runs once the window is gone.
        getMyHandlerInstance().removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();

        // Same reset as closeDialog, so a detached dialog cannot reopen until the animation's load
        // callback sets gifReady again.
        mIsWaitingToOpen = false;
        gifReady = false;
        assentsCnt = 0;
    }

    /**
     * True from the first openDialog call until closeDialog or detach resets it.
     */
    public boolean isWaitingToOpen() {
        return mIsWaitingToOpen;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDialogWindowVisibilityChange(boolean isVisible) {
        super.onDialogWindowVisibilityChange(isVisible);

        // Only VISIBLE or INVISIBLE is forwarded to the item view, never GONE.
        int visibility = isVisible ? View.VISIBLE : View.INVISIBLE;
        this.mOneItemFamilyView.handleVisibilityChange(visibility);

        // Any visibility change, shown or hidden, re-enables item clicks.
        mAllowClickHandling = true;
    }

    /**
     * Focus loss blocks item clicks, for example while another dialog is on top, and focus gain
     * allows them again.
     */
    @Override
    protected void onDialogFocusChange(boolean hasFocus) {
        super.onDialogFocusChange(hasFocus);

        if (hasFocus)
            mAllowClickHandling = true;
        else
            mAllowClickHandling = false;
    }

    /***
     * Checks if the current dialog can actually be opened
     */
    @Override
    public boolean getIsCanOpen() {
        // True only when all six asset views exist, each reports its asset loaded, and gifReady is
        // set; gifReady is checked twice, which does not change the result.
        return ((mParentalLockButton != null) && (mAboutButton != null) && (mExitButton != null) && mAnimation != null && mNextButton != null && mPreviousButton != null && gifReady &&
                mParentalLockButton.getIsAssetLoaded() && mAboutButton.getIsAssetLoaded() && mExitButton.getIsAssetLoaded() && mAnimation.getIsAssetLoaded()
                && mNextButton.getIsAssetLoaded() && mPreviousButton.getIsAssetLoaded()) && gifReady;
    }

    /**
     * Shows and animates, or stops and hides, this class's own loading circle; the constructor
     * instead uses the item view's own indicator.
     */
    private void showLoadingProgressView(boolean show) {
        if (show) {
            mLoadingProgressView.setVisibility(View.VISIBLE);
            mLoadingProgressView.startLoadingAnimation();
        } else {
            mLoadingProgressView.stopLoadingAnimation();
            mLoadingProgressView.setVisibility(View.GONE);
        }
    }

    public void resumeAction(boolean resume) {
        // Playback restarts only when resume is true; false does nothing.
        if (mOneItemFamilyView != null && resume) {
            mOneItemFamilyView.startPlaybackAction();
        }
    }

    /**
     * Stops the item view's playback, passing gifOnly through, and always stops the top animation
     * strip when it exists.
     */
    public void pauseAction(boolean gifOnly) {
        if (mOneItemFamilyView != null) {
            mOneItemFamilyView.stopPlaybackAction(gifOnly);
        }

        if (mAnimation != null) {
            mAnimation.stopGifAnim();
        }
    }

}
