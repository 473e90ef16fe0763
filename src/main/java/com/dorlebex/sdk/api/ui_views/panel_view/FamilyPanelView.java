/*
 * Builds a panel whose inner container holds a one-item pager, a next button to the pager's right
 * and an animation asset view to its left, all positioned by panel type (TOP or BOTTOM) and handle
 * position. The pager is sized from fixed base dimensions times the screen scale factor.
 * initInnerPanelView creates the views, and initPanelViewsRules then rewires their RelativeLayout
 * rules, so it relies on those views and their ids already existing. Auto-scroll is stopped and
 * restarted on expand, collapse, window-focus and visibility changes, and runs only while the
 * panel is OPEN. Playback and the animation are paused on detach.
 */
package com.dorlebex.sdk.api.ui_views.panel_view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorlebex.sdk.api.general.ContentExecutionHandler;
import com.dorlebex.sdk.api.general.animations.GenAnimator;
import com.dorlebex.sdk.api.general.assets_handling.AssetUtil;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.general.utils.ScreenUtils;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.structure.ContentItem;
import com.dorlebex.sdk.api.ui_views.custom_drawables.ShadowView;
import com.dorlebex.sdk.api.ui_views.one_item_view.ItemViewPagerAdapter;
import com.dorlebex.sdk.api.ui_views.one_item_view.OneItemFamilyView;
import com.dorlebex.sdk.api.ui_views.parental_lock.AssetView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Panel showing one content item at a time, with a next button and an animation view
 */
public class FamilyPanelView extends AbstractPanelView {

    private static final int DEFAULT_CORNER_RADIUS = 4;
    public static final String TAG = FamilyPanelView.class.getSimpleName();
    /**
     * Base pager size before scaling; with a scale factor of 1.5 the pager becomes 990 x 630 px.
     */
    public static final float ITEM_WIDTH = 660f;
    public static final float ITEM_HEIGHT = 420f;

    public AssetView mNextButton;
    /**
     * Defaults to 1 and is replaced in prepareProperties by the "nextBtnAnimType" property when
     * present.
     */
    protected int mBtnAnimType = 1;

    //Scaling values
    protected int mViewPagerWidth;
    protected int mViewPagerHeight;

    protected AssetView mGifView;

    public FamilyPanelView(final Context context, final JSONObject properties) {
        super(context, properties);

        final float mScaleFactor = ScreenUtils.getScaleFactor(getContext());

        // The int cast truncates, so a product such as 660 * 1.33 = 877.8 becomes 877.
        mViewPagerWidth = (int) (ITEM_WIDTH * mScaleFactor);
        mViewPagerHeight = (int) (ITEM_HEIGHT * mScaleFactor);
    }

    @Override
    protected void prepareProperties() {
        super.prepareProperties();

        // optInt returns the default of 1 when the key is missing or is not a number.
        mBtnAnimType = mWidgetProperties.optInt("nextBtnAnimType", 1);
    }

    @Override
    protected void initInnerPanelView() {

        mOneItemFamilyView = new OneItemFamilyView(getContext(), WidgetType.WIDGET_TYPE_PANEL.getStringValue(),
                mStyleId, mWidgetProperties, new OneItemFamilyView.IOnOneItemActionListener() {
            @Override
            public void onAction(final OneItemFamilyView.OneItemAction action) {
                // mGifView is assigned later in this method by initAnimationView, so these actions
                // depend on that call having run first.
                switch (action) {
                    case STOP_ANY_ANIMATION:
                        mGifView.stopGifAnim();
                        break;
                    case RESTART_ANY_ANIMATION:
                        mGifView.startGifAnim();
                        break;
                    case ON_RESET_AUTO_LAUNCH:
                        // A null token removes every pending callback and message on the static
                        // handler, which cancels any scheduled auto-launch.
                        getStaticHandler().removeCallbacksAndMessages(null);
                        break;
                }
            }
        });
        // A generated id lets the next button, the animation view, the shadow and the bottom bar
        // be positioned relative to the pager.
        mOneItemFamilyView.setId(Utils.generateViewId());

        RelativeLayout.LayoutParams oneItemViewParams = new RelativeLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The 2 dp top margin and -2 dp bottom margin shift the pager down without shrinking its
        // height.
        oneItemViewParams.setMargins(0, Utils.dpTOpx(getContext(), 2), 0,
                Utils.dpTOpx(getContext(), -2));
        mInnerContainer.addView(mOneItemFamilyView, oneItemViewParams);

        mOneItemFamilyView.setViewPagerItemClickListener(new ItemViewPagerAdapter.ViewPagerItemClickListener() {
            @Override
            public void onClickEnd(final ContentItem item, final int pos) {

                // Only one content click is handled at a time; the flag is cleared here and set
                // again only when the execution handler calls onRestoreClick.
                if (mAllowClickHandling) {
                    mAllowClickHandling = false;
                    ContentExecutionHandler.handleContentItemClick(getContext(), item,
                            WidgetType.WIDGET_TYPE_PANEL.getStringValue(), mStyleId, pos, true,
                            new ContentExecutionHandler.IOnHandleClickListener() {
                                @Override
                                public void onRestoreClick() {
                                    mAllowClickHandling = true;
                                }
                            });
                }
            }
        });

        // The pager starts disabled while the panel is collapsed; onExpandPanelAnimationStarted
        // enables it.
        mOneItemFamilyView.setOneItemEnableState(false);
        mOneItemFamilyView.setOnRefreshDrawRequestListener(new OneItemFamilyView.IOnRefreshListener() {
            @Override
            public void onRefreshDrawRequest() {
                // Raises the panel above its siblings and gives it focus whenever the pager asks
                // for a redraw.
                FamilyPanelView.this.bringToFront();
                FamilyPanelView.this.requestFocus();
            }
        });

        // The button is created before the animation view, and both after the pager, so the ids
        // used in initPanelViewsRules exist by then.
        initNextButton();
        initAnimationView();
    }


    private void initNextButton() {
        mNextButton = new AssetView(getContext());
        mNextButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mNextButton.setId(Utils.generateViewId());
        RelativeLayout.LayoutParams nextButtonLayoutParams = new RelativeLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        mInnerContainer.addView(mNextButton, nextButtonLayoutParams);

        mNextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Disabling the button while the click animation runs ignores taps made during it;
                // the pager advances only once the animation ends.
                mNextButton.setClickable(false);
                GenAnimator.clickItemAnimation(v,
                        80,
                        new GenAnimator.ViewAnimationListener() {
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

        // optString with a null fallback yields null when "nextBtnUrl" is missing.
        final String nextButtonUrlBackup = mWidgetProperties.optString("nextBtnUrl", null);

        mNextButton.loadAsset(
                AssetUtil.getAssetFile(getContext(),
                        nextButtonUrlBackup),
                null);


    }

    private void initAnimationView() {

        mGifView = new AssetView(getContext());
        mGifView.setId(Utils.generateViewId());
        mGifView.setScaleType(ImageView.ScaleType.FIT_END);
        RelativeLayout.LayoutParams gifAnimLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        gifAnimLayoutParams.setMargins(0, 0, 0, Utils.dpTOpx(getContext(), 4));
        mInnerContainer.addView(mGifView, gifAnimLayoutParams);
        mGifView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                // Returning true consumes every touch on the animation view, so touches there do
                // not reach the views beneath it.
                return true;
            }
        });

        loadAnimation();
    }

    @Override
    protected void initPanelViewsRules() {

        int nextButtonVerticalMarginPX = Utils.dpTOpx(getContext(), 30);

        // Room for one and a half pager widths plus the 30 dp button: with a 990 px pager and 30
        // dp converting to 90 px, the width is 990 * 1.5 + 90 = 1575 px.
        final int innerContainerWidth = (int) ((mViewPagerWidth * 1.5) + nextButtonVerticalMarginPX);
        final RelativeLayout.LayoutParams innerContainerParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        innerContainerParams.width = innerContainerWidth;
        final int innerContainerVerticalPadding = Utils.dpTOpx(getContext(), 4);
        mInnerContainer.setPadding(0, innerContainerVerticalPadding, 0, innerContainerVerticalPadding);
        mInnerContainer.setLayoutParams(innerContainerParams);

        // These are the params set in initInnerPanelView, changed in place; replacing the
        // match-parent size with the scaled pager size.
        final RelativeLayout.LayoutParams viewPagerParams = (RelativeLayout.LayoutParams) mOneItemFamilyView
                .getLayoutParams();
        viewPagerParams.width = mViewPagerWidth;
        viewPagerParams.height = mViewPagerHeight;
        ((RelativeLayout.LayoutParams) mOneItemFamilyView.getLayoutParams()).addRule(RelativeLayout.LEFT_OF,
                mNextButton.getId());

        // The animation view takes the space left of the pager, with its top and bottom tied to
        // the pager's edges.
        final RelativeLayout.LayoutParams gifViewParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        gifViewParams.addRule(RelativeLayout.LEFT_OF, mOneItemFamilyView.getId());
        gifViewParams.addRule(RelativeLayout.ALIGN_TOP, mOneItemFamilyView.getId());
        gifViewParams.addRule(RelativeLayout.ALIGN_BOTTOM, mOneItemFamilyView.getId());
        mGifView.setLayoutParams(gifViewParams);

        final RelativeLayout.LayoutParams nextButtonParams = new RelativeLayout.LayoutParams(
                Utils.dpTOpx(getContext(), 30), ViewGroup.LayoutParams.MATCH_PARENT);
        // The params are attached before their rules are added; the rules still take effect
        // because the button holds this same object.
        mNextButton.setLayoutParams(nextButtonParams);
        nextButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        nextButtonParams.addRule(RelativeLayout.ALIGN_TOP, mOneItemFamilyView.getId());
        nextButtonParams.addRule(RelativeLayout.ALIGN_BOTTOM, mOneItemFamilyView.getId());

        final RelativeLayout.LayoutParams bottomBarLayoutParams =
                (RelativeLayout.LayoutParams) mBottomBarContainer.getLayoutParams();

        bottomBarLayoutParams.width = innerContainerWidth;
        // Keeps the bottom bar under the pager and as wide as the inner container.
        bottomBarLayoutParams.addRule(RelativeLayout.BELOW, mOneItemFamilyView.getId());

        final RelativeLayout.LayoutParams shadowViewParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mShadowView.setLayoutParams(shadowViewParams);

        // The shadow tracks the inner container's four edges; the negative margins set below then
        // let it extend 10 dp past chosen edges.
        shadowViewParams.addRule(RelativeLayout.ALIGN_LEFT, mInnerContainer.getId());
        shadowViewParams.addRule(RelativeLayout.ALIGN_RIGHT, mInnerContainer.getId());
        shadowViewParams.addRule(RelativeLayout.ALIGN_TOP, mInnerContainer.getId());
        shadowViewParams.addRule(RelativeLayout.ALIGN_BOTTOM, mInnerContainer.getId());

        final RelativeLayout.LayoutParams panelHandleParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPanelHandle.setLayoutParams(panelHandleParams);
        mPoweredByTextView.setVisibility(View.VISIBLE);

        // Visibility follows the current open state, so laying out a collapsed panel does not
        // reveal its contents.
        if (mPanelState == AbstractPanelView.PanelViewState.OPEN) {
            mShadowView.setVisibility(View.VISIBLE);
            mInnerContainer.setVisibility(View.VISIBLE);
        } else {
            mShadowView.setVisibility(View.INVISIBLE);
            mInnerContainer.setVisibility(View.INVISIBLE);
        }

        final int ArrowMarginFromScreen = Utils.dpTOpx(getContext(), 10);

        switch (mPanelType) {
            // TOP places the container at the parent's top with the handle under it, and the
            // shadow extends 10 dp below; BOTTOM mirrors this.
            case TOP:
                innerContainerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                panelHandleParams.addRule(RelativeLayout.BELOW, mInnerContainer.getId());
                shadowViewParams.bottomMargin = -ArrowMarginFromScreen;
                break;
            case BOTTOM:
                innerContainerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                panelHandleParams.addRule(RelativeLayout.ABOVE, mInnerContainer.getId());
                shadowViewParams.topMargin = -ArrowMarginFromScreen;
                break;
            default:
                break;
        }

        final int horizontalMarginFromTab = Utils.dpTOpx(getContext(), 6);

        switch (mHandlePosition) {
            // START, and any unmatched value, aligns the handle with the container's left edge
            // inset by 6 dp and extends the shadow 10 dp to the right; END mirrors this, and
            // CENTER centers both and extends the shadow on both sides.
            case START:
            default:
                panelHandleParams.addRule(RelativeLayout.ALIGN_LEFT, mInnerContainer.getId());
                panelHandleParams.leftMargin = horizontalMarginFromTab;
                innerContainerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                shadowViewParams.rightMargin = -ArrowMarginFromScreen;
                break;
            case CENTER:
                panelHandleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                innerContainerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                shadowViewParams.leftMargin = -ArrowMarginFromScreen;
                shadowViewParams.rightMargin = -ArrowMarginFromScreen;
                break;
            case END:
                panelHandleParams.addRule(RelativeLayout.ALIGN_RIGHT, mInnerContainer.getId());
                panelHandleParams.rightMargin = horizontalMarginFromTab;
                innerContainerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                shadowViewParams.leftMargin = -ArrowMarginFromScreen;
                break;
        }

        mShadowView.setConfiguration(mPanelType, mHandlePosition);
    }

    @Override
    protected void setContentAndRefresh(final ArrayList<ContentItem> contentItems) {
        // A null or empty list leaves the current pager content unchanged.
        if (contentItems != null && !contentItems.isEmpty()) {
            mOneItemFamilyView.setContent(contentItems);
        }
    }

    @Override
    protected void onContentDataLoadStarted() {

    }

    @Override
    protected void onContentDataLoadEnded() {
    }

    @Override
    protected void onContentDataLoadFailed() {
    }

    @Override
    protected void onNoOffers() {
    }

    @Override
    protected void clearPanelContent() {
        mOneItemFamilyView.clearContent();
    }

    @Override
    public void setPanelEnabled(final boolean isEnabled) {
        // Playback is started whether the panel is enabled or disabled.
        mOneItemFamilyView.setOneItemEnableState(isEnabled);
        mOneItemFamilyView.startPlaybackAction();
    }

    @Override
    protected void onExpandPanelAnimationStarted() {
        mOneItemFamilyView.setOneItemEnableState(true);
        mShadowView.setVisibility(View.VISIBLE);
        mInnerContainer.setVisibility(View.VISIBLE);
        mOneItemFamilyView.invokeWidgetOpen();
        // startHandlers begins auto-scroll only if getPanelViewState reports OPEN at this point.
        startHandlers();
    }

    @Override
    protected void onCollapsePanelAnimationEnded() {
        mShadowView.setVisibility(View.INVISIBLE);
        mInnerContainer.setVisibility(View.INVISIBLE);
        mOneItemFamilyView.invokeWidgetClose();
        // Auto-scroll stops before the pager is disabled, leaving no scrolling on a hidden panel.
        stopHandlers();
        mOneItemFamilyView.setOneItemEnableState(false);
    }

    @Override
    protected void initShadowView() {
        mShadowView = new ShadowView(getContext());
        final RelativeLayout.LayoutParams shadowViewLayoutParams = new RelativeLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mContainer.addView(mShadowView, shadowViewLayoutParams);
    }

    @Override
    protected void initBottomBar() {
        super.initBottomBar();
    }

    @Override
    public void setPanelColor(int panelColor) {
        super.setPanelColor(panelColor);
        // The null check skips the reshape while the inner container does not exist yet; the base
        // class still receives the color.
        if (mInnerContainer != null) {
            setFamilyColorAndShape(mPanelType, mHandlePosition, mPanelBgColor);
        }
    }

    private void setFamilyColorAndShape(final PANEL_TYPE panelType, final
    HANDLE_POSITION handlePosition, int color) {
        // setCornerRadii takes four x/y pairs in the order top-left, top-right, bottom-right,
        // bottom-left. Only the corners away from the screen edge are rounded: for a TOP panel
        // with START handle that is the bottom-right pair at indices 4 and 5, and for BOTTOM with
        // START the top-right pair at indices 2 and 3.
        final GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);

        final float cornerRadius = (float) Utils.dpTOpx(getContext(), DEFAULT_CORNER_RADIUS);

        switch (panelType) {
            case TOP:
                switch (handlePosition) {
                    default:
                    case START:
                        shape.setCornerRadii(new float[]{0.0f, 0.0f, 0.0f, 0.0f, cornerRadius, cornerRadius, 0.0f, 0.0f});
                        break;
                    case CENTER:
                        shape.setCornerRadii(new float[]{0.0f, 0.0f, 0.0f, 0.0f, cornerRadius, cornerRadius, cornerRadius,
                                cornerRadius});
                        break;
                    case END:
                        shape.setCornerRadii(new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, cornerRadius, cornerRadius});
                        break;
                }
                break;
            // Any panel type other than TOP is shaped like BOTTOM, and any handle position other
            // than CENTER or END is shaped like START.
            case BOTTOM:
            default:
                switch (handlePosition) {
                    default:
                    case START:
                        shape.setCornerRadii(new float[]{0.0f, 0.0f, cornerRadius, cornerRadius, 0.0f, 0.0f, 0.0f, 0.0f});
                        break;
                    case CENTER:
                        shape.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0.0f, 0.0f,
                                0.0f, 0.0f});
                        break;
                    case END:
                        shape.setCornerRadii(new float[]{cornerRadius, cornerRadius, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f});
                        break;
                }
                break;
        }

        // setBackground is available from API 16; older versions use setBackgroundDrawable.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            mInnerContainer.setBackground(shape);
        } else {
            mInnerContainer.setBackgroundDrawable(shape);
        }
    }

    private void loadAnimation() {
        if (mGifView != null) {
            // Tries the "animUrlNew" asset first; the fallback load of "animUrl" passes no
            // listener, so a second failure is not acted on.
            mGifView.loadAsset(
                    AssetUtil.getAssetFile(getContext(), mWidgetProperties.optString("animUrlNew", null)),
                    new AssetView.IOnAssetLoadedListener() {
                        @Override
                        public void onAssetLoaded(final boolean isLoaded) {
                            // fall back to the older animation asset
                            if (!isLoaded) {
                                mGifView.loadAsset(
                                        AssetUtil.getAssetFile(getContext(),
                                                mWidgetProperties.optString("animUrl", null)), null);
                            }
                        }
                    });
        }
    }

    @Override
    public void onWindowFocusChanged(final boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            startHandlers();
        } else {
            stopHandlers();
        }
    }

    @Override
    protected void onVisibilityChanged(final View changedView, final int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Skipped while the pager is missing or empty, so visibility changes during construction
        // or before content arrives never touch auto-scroll.
        if (mOneItemFamilyView != null && !mOneItemFamilyView.isEmpty()) {
            if (visibility == View.VISIBLE) {
                startHandlers();
            } else {
                stopHandlers();
            }
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching pauses playback with logging enabled and stops the animation.
        pauseAction(true);
    }

    private void stopHandlers() {
        mOneItemFamilyView.stopAutoScroll();
    }

    private void startHandlers() {
        // Stopping first means repeated calls never leave more than one auto-scroll running.
        stopHandlers();
        if (getPanelViewState() == AbstractPanelView.PanelViewState.OPEN) {
            mOneItemFamilyView.startAutoScroll();
        }
    }

    public void resumeAction(final boolean pShowLogs) {
        if (mOneItemFamilyView != null) {
            mOneItemFamilyView.startPlaybackAction();
        }
    }

    public void pauseAction(final boolean pShowLogs) {

        if (mOneItemFamilyView != null) {
            // pShowLogs is passed on to the pager's stop call.
            mOneItemFamilyView.stopPlaybackAction(pShowLogs);
        }

        // stop the GIF animation
        if (mGifView != null) {
            mGifView.stopGifAnim();
        }
    }
}
