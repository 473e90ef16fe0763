/*
 * Shows a card-framed, auto-scrolling carousel of content items and swaps an HTML web view into
 * the focused page when that item is HTML. The constructor builds the child views, but the pager
 * adapter is created only after the first layout pass, once the measured size is known. Each page
 * selection runs refreshNextViewItem, which does four things: it logs a one-time impression, tears
 * down the previous HTML page, attaches either the HtmlManager default view or this instance's own
 * special view, and decides whether auto-scroll runs. The enabled flag, the playback state and
 * visibility changes gate that path. EventBus registration while attached lets a closed maximized
 * dialog hand the web view back.
 */
package com.dorlebex.sdk.api.ui_views.one_item_view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorlebex.events.EventManager;
import com.dorlebex.sdk.api.general.EventMessage;
import com.dorlebex.sdk.api.general.animations.GenAnimator;
import com.dorlebex.sdk.api.general.assets_handling.AssetUtil;
import com.dorlebex.sdk.api.general.custom_views.CustomCardView.DorlebexCardView;
import com.dorlebex.sdk.api.general.enums.ContentType;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.interfaces.AnotherInterface;
import com.dorlebex.sdk.api.server_connect.BaseConnectionClient;
import com.dorlebex.sdk.api.structure.ContentItem;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlManager;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewWrapper;
import com.dorlebex.sdk.api.ui_views.html_view.IOnHtmlWebViewInterface;
import com.dorlebex.sdk.api.ui_views.html_view.MaximizedViewDialog;
import com.dorlebex.sdk.api.ui_views.loading_progress_view.LoadingProgressView;
import com.dorlebex.sdk.api.ui_views.panel_view.OneContentItemView;
import com.dorlebex.sdk.api.ui_views.parental_lock.AssetView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Nothing in refreshNextViewItem acts until setOneItemEnableState(true) has been called, so an
 * owner must enable the view before pages start showing or logging.
 */
public class OneItemFamilyView extends RelativeLayout {

    /**
     * In dp. initViewPager applies it as content padding on all four sides of the card, inside the
     * rounded border.
     */
    protected static final int ITEM_CONTAINER_STROKE_WIDTH = 4;

    /**
     * startPlaybackAction moves STOPED to PLAYING and stopPlaybackAction moves it back. Each acts
     * only from the opposite state, so repeated calls in a row do nothing after the first.
     */
    public enum PlaybackState {
        PLAYING,
        STOPED
    }

    /**
     * Fired on every pager scroll frame, and 100 ms after HTML loads or after the default web view
     * is attached, so the owner can redraw.
     */
    public interface IOnRefreshListener {
        void onRefreshDrawRequest();
    }

    /**
     * Sent to mOneItemActionListener. STOP_ANY_ANIMATION is sent when a default-HTML item takes
     * focus or the maximized dialog opens. RESTART_ANY_ANIMATION is sent for special-HTML items,
     * for non-HTML items and after the dialog closes.
     */
    public enum OneItemAction {
        STOP_ANY_ANIMATION,
        RESTART_ANY_ANIMATION,
        ON_RESET_AUTO_LAUNCH
    }

    /**
     * Fraction of the smaller side used for the square spinner, e.g. a 1080x1920 screen gives 0.35
     * * 1080 = 378 px.
     */
    protected static final float LOADING_PROGRESS_DEFAULT_RATIO = 0.35f;
    protected JSONObject mProperties;
    protected int mWidth;
    protected int mHeight;
    protected String mWidgetType;
    protected String mStyleId;
    /**
     * Milliseconds. applyStyleProperties overwrites it from seconds before initViewPager reads it,
     * so that order must hold.
     */
    protected int AUTO_SCROLL_DELAY = 12000;
    protected ItemViewPagerAdapter mAdapter;
    public DorlebexCardView mViewPagerCardContainerView;
    public AutoScrollViewPager mViewPager;
    protected AssetView mMaximizeBtn;
    protected String mMaximizeBtnUrl;
    protected int mThumbContainerBgColor;
    /**
     * Maps content id to the real item index at which its impression was logged. setContent and
     * clearContent empty it, which lets impressions be logged again.
     */
    protected HashMap<String, Integer> mContentDisplayed = new HashMap<String, Integer>();
    protected IOnOneItemActionListener mOneItemActionListener;
    protected ItemViewPagerAdapter.ViewPagerItemClickListener mViewPagerItemClickListener;
    protected boolean mIsEnabled = false;
    protected PlaybackState mPlaybackState = PlaybackState.STOPED;
    protected HtmlViewWrapper mHtmlDefaultView;
    protected HtmlViewWrapper mHtmlSpecialView;
    protected ContentItem mCurrentItemInView;
    protected LoadingProgressView mLoadingProgressView;
    /**
     * Raw pager position, not reduced modulo the item count; that reduction happens at each
     * lookup.
     */
    protected int mCurrentViewPagerIndexInFocus = 0;
    /**
     * -1 means no HTML page is waiting for teardown. It is set only after an HTML page view was
     * found and activated.
     */
    protected int mPreviousViewPagerIndexInFocus = -1;
    protected MaximizedViewDialog mMaximizedViewDialog;
    private IOnRefreshListener mRefreshListener;
    /**
     * Posts on the main thread. Pending posts are dropped when the view is hidden or detached.
     */
    private Utils.StaticHandler staticHandler = new Utils.StaticHandler(Looper.getMainLooper());
    /**
     * Holds the latest click re-enable task so the next page selection can cancel it before
     * posting a new one.
     */
    private Runnable mEnableClickRunnable;
    /**
     * setContent uses tryLock, so a call that overlaps another returns without applying its list.
     */
    private Lock mLock = new ReentrantLock();

    private AnotherInterface mAnotherInterface;

    public OneItemFamilyView(Context context, String widgetType, String styleId, JSONObject properties,
                             IOnOneItemActionListener onOneItemActionListener) {

        super(context);
        this.mProperties = properties;
        this.mWidgetType = widgetType;
        this.mStyleId = styleId;
        this.mOneItemActionListener = onOneItemActionListener;

        // Must run before initView: the card colour, pager interval and maximize asset path are
        // read while the views are built.
        applyStyleProperties();

        initView();

        // The adapter needs the measured width and height, so until this callback mAdapter is
        // null; setContent drops its list and isEmpty returns true in that window.
        Utils.setOnGlobalLayoutFinishListener(OneItemFamilyView.this,
                new Utils.OnGlobalLayoutFinishedListener() {
                    @Override
                    public void onLayoutFinished() {

                        mWidth = getMeasuredWidth();
                        mHeight = getMeasuredHeight();

                        mAdapter = new ItemViewPagerAdapter(mProperties, mWidth, mHeight);
                        // Passes the listener held at this moment; setViewPagerItemClickListener
                        // does not itself update the adapter.
                        mAdapter.setViewPagerItemClickListener(mViewPagerItemClickListener);
                        mViewPager.setAdapter(mAdapter);
                        // Starts empty so the pager has an adapter but no pages until setContent
                        // supplies items.
                        mAdapter.setContent(new ArrayList<ContentItem>());
                        mAdapter.notifyDataSetChanged();
                        mAdapter.setOnItemInstantiateFinishListener(new ItemViewPagerAdapter.IOnItemInstaniateFinishListener() {
                            @Override
                            public void onFirstItemReady() {

                                // ViewPager does not call onPageSelected for the initial page 0,
                                // so feed widgets run the focus logic here once the first page
                                // exists.
                                if (mWidgetType.equals(WidgetType.WIDGET_TYPE_FEED.getStringValue())) {
                                    refreshNextViewItem(0);
                                }
                            }
                        });


                        // 22% of the measured width, e.g. 500 px wide gives a 110 px square
                        // button.
                        int btnSize = (int) (0.22f * (float) mWidth);
                        mMaximizeBtn.getLayoutParams().width = btnSize;
                        mMaximizeBtn.getLayoutParams().height = btnSize;


                    }
                });

    }

    protected void applyStyleProperties() {
        if (mProperties != null) {
            // A null fallback flows into AssetUtil.getAssetFile in initMaximizeButton.
            mMaximizeBtnUrl = mProperties.optString("htmlMaximizeBtn", null);
            // Seconds to milliseconds, e.g. 8 becomes 8000; a missing key gives 12000.
            AUTO_SCROLL_DELAY = mProperties.optInt("swapContentRefreshRateSec", 12) * 1000;

            // Color.parseColor throws IllegalArgumentException for an unparseable string, which
            // aborts construction. With null properties the colour stays 0.
            mThumbContainerBgColor = Color.parseColor(mProperties.optString("thumbBgColor", "#ccffffff"));
        }
    }

    /**
     * The card comes first because the pager is added into it, and the spinner container and
     * maximize button align to its id. The HTML views are only configured here, not added to this
     * layout.
     */
    protected void initView() {

        initPagerContainerCard();
        initViewPager();
        initHtmlDefaultWebView();
        initHtmlSpecialWebView();
        initLoadingProgressView();
        initMaximizeButton();
    }

    private void initPagerContainerCard() {

        mViewPagerCardContainerView = new DorlebexCardView(getContext());
        mViewPagerCardContainerView.setId(Utils.generateViewId());
        // 4 dp corner radius.
        mViewPagerCardContainerView.setRadius(Utils.dpTOpx(getContext(), 4));
        mViewPagerCardContainerView.setCardBackgroundColor(mThumbContainerBgColor);


        RelativeLayout.LayoutParams bgCardViewContainerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        addView(mViewPagerCardContainerView, bgCardViewContainerParams);

    }

    private void initHtmlDefaultWebView() {

        // May be null; in that case no context, type or listener is applied.
        mHtmlDefaultView = HtmlManager.getDefaultHtmlView(getContext());
        if (mHtmlDefaultView != null) {
            mHtmlDefaultView.setInFocusActivityContext(getContext());
            mHtmlDefaultView.setWidgetType(mWidgetType);
            mHtmlDefaultView.setStyleID(mStyleId);
            applyListenerToDefaultHtmlView();
        }
    }

    private void applyListenerToDefaultHtmlView() {

        if (mHtmlDefaultView != null) {
            // Routes playback-done, maximize and load-finished callbacks back into this view. It
            // is re-applied in onMaximizedScreenPlayerViewClosed so callbacks reach this instance
            // again after the dialog.
            mHtmlDefaultView.setHtmlWebViewListener(new IOnHtmlWebViewInterface() {
                @Override
                public void toggleWidgetState(boolean isEnabled) {

                    if (mAnotherInterface != null)
                        mAnotherInterface.toggleWidgetState(isEnabled);
                }

                @Override
                public void onOpenMaximized() {
                    openMaximizedDialogVew(mCurrentItemInView);
                }

                @Override
                public void onDonePlayBack() {
                    // Auto-scroll restarts before advancing. If the next item is also HTML,
                    // refreshNextViewItem stops it again through onPageSelected.
                    startAutoScroll();
                    nextPagerItem();
                }

                @Override
                public void onHtmlFinishedLoading() {
                    super.onHtmlFinishedLoading();
                    // Redraw is delayed 100 ms on the main handler after the HTML reports it has
                    // loaded.
                    staticHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mRefreshListener != null)
                                mRefreshListener.onRefreshDrawRequest();
                        }
                    }, 100);
                }
            });
        }
    }

    private void initHtmlSpecialWebView() {

        // Created per instance and kept GONE until refreshNextViewItem picks a non-default HTML
        // item.
        mHtmlSpecialView = new HtmlViewWrapper(getContext(), false);
        mHtmlSpecialView.setInFocusActivityContext(getContext());
        mHtmlSpecialView.setWidgetType(mWidgetType);
        mHtmlSpecialView.setStyleID(mStyleId);
        applyListenerToSpecialHtmlView();
        mHtmlSpecialView.setVisibility(View.GONE);

    }

    private void applyListenerToSpecialHtmlView() {

        if (mHtmlSpecialView != null) {
            mHtmlSpecialView.setHtmlWebViewListener(new IOnHtmlWebViewInterface() {
                @Override
                public void toggleWidgetState(boolean isEnabled) {

                    if (mAnotherInterface != null)
                        mAnotherInterface.toggleWidgetState(isEnabled);

                }

                @Override
                public void onDonePlayBack() {
                    startAutoScroll();
                    nextPagerItem();
                }

                @Override
                public void onHtmlStartLoading() {
                    // The spinner is shown only while the special view is on screen. The maximize
                    // button is hidden during load and restored in onHtmlFinishedLoading according
                    // to the current item.
                    if (mHtmlSpecialView.getVisibility() == VISIBLE) {
                        mHtmlSpecialView.showLoadingProgressView();
                    }

                    mMaximizeBtn.setVisibility(INVISIBLE);
                }

                @Override
                public void onHtmlFinishedLoading() {
                    if (mHtmlSpecialView.getVisibility() == VISIBLE) {
                        mHtmlSpecialView.hideLoadingProgressView();
                    }

                    if (mCurrentItemInView != null) {
                        if (mCurrentItemInView.getShouldDisplayMaximizeButton()) {
                            mMaximizeBtn.setVisibility(VISIBLE);
                        } else {
                            mMaximizeBtn.setVisibility(INVISIBLE);
                        }
                    }
                }
            });
        }
    }

    private void initMaximizeButton() {

        mMaximizeBtn = new AssetView(getContext());

        RelativeLayout.LayoutParams maximizeBtnContainerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Anchored to the card's bottom-right corner with 5 dp margins on those two sides.
        maximizeBtnContainerParams.addRule(ALIGN_RIGHT, mViewPagerCardContainerView.getId());
        maximizeBtnContainerParams.addRule(ALIGN_BOTTOM, mViewPagerCardContainerView.getId());
        maximizeBtnContainerParams.setMargins(0, 0, Utils.dpTOpx(getContext(), 5), Utils.dpTOpx(getContext(), 5));

        addView(mMaximizeBtn, maximizeBtnContainerParams);
        mMaximizeBtn.setVisibility(INVISIBLE);
        mMaximizeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog opens only after the 70 ms click animation, using whichever item is
                // current at that moment.
                GenAnimator.clickItemAnimation(v, 70, new GenAnimator.ViewAnimationListener() {
                    @Override
                    public void onAnimationStart() {

                    }

                    @Override
                    public void onAnimationEnd() {
                        openMaximizedDialogVew(mCurrentItemInView);
                    }
                });
            }
        });

        mMaximizeBtn.loadAsset(AssetUtil.getAssetFile(getContext(), mMaximizeBtnUrl), null);

    }

    /**
     * Takes a raw pager position and reduces it modulo the real item count, e.g. position 7 with 3
     * items gives item 1. Does nothing with no items or while disabled; startPlaybackAction
     * re-runs it for the stored position once playing.
     */
    private void refreshNextViewItem(int viewPagerIndexInFocus) {

        if (mAdapter.getRealCount() > 0) {

            int currentItemIndex = (viewPagerIndexInFocus % mAdapter.getRealCount());

            if (mIsEnabled) {

                // Scrolling stops up front. The non-HTML branch restarts it, while the HTML branch
                // leaves it stopped until onDonePlayBack or a later non-HTML item.
                stopAutoScroll();
                mCurrentViewPagerIndexInFocus = viewPagerIndexInFocus;


                // Logged even when the page view itself is not yet found below.
                sendImpressionLog(currentItemIndex);

                //Handle Previous View Pager Item if Needed - Stop Html , Media Playback etc if Any
                if (mPreviousViewPagerIndexInFocus != -1 && mPreviousViewPagerIndexInFocus != mCurrentViewPagerIndexInFocus) {


                    // Teardown runs only when a previous HTML page is recorded and differs from
                    // the new one, e.g. previous 4 and current 5; reselecting the same page keeps
                    // its web view.
                    ContentItem previousContentItem = mAdapter.getContentItem(mPreviousViewPagerIndexInFocus % mAdapter.getRealCount());
                    if (previousContentItem != null) {
                        if (previousContentItem.getContentType() == ContentType.HTML) {
                            if (previousContentItem.getIsNonDefaultHtml()) {
                                //clear special web view
                                mHtmlSpecialView.clearHtmlView();
                            } else {
                                //request focus off on shared web view
                                mHtmlDefaultView.requestFocusOff();
                            }
                        }
                    }

                    // Pages are found by their raw pager position used as the view tag.
                    View previousView = mViewPager.findViewWithTag(mPreviousViewPagerIndexInFocus);
                    if (previousView != null) {
                        OneContentItemView itemView = ((OneContentItemView) previousView);
                        if (itemView != null)
                            itemView.clearActiveWebView();
                    }

                    // Cleared so the previous page is torn down once only.
                    mPreviousViewPagerIndexInFocus = -1;
                }


                mCurrentItemInView = mAdapter.getContentItem(currentItemIndex);

                // Only HTML items need a web view; any other type, or a null item, goes to the
                // else branch.
                if (mCurrentItemInView != null && mCurrentItemInView.getContentType() == ContentType.HTML) {

                    View currentView = mViewPager.findViewWithTag(mCurrentViewPagerIndexInFocus);

                    // If the page has not been instantiated yet, nothing is attached and no
                    // previous index is recorded.
                    if (currentView != null) {

                        OneContentItemView itemView = ((OneContentItemView) currentView);

                        if (mCurrentItemInView.getIsNonDefaultHtml()) {

                            if (itemView != null)
                                itemView.setActiveWebView(mHtmlSpecialView);

                            if (mHtmlDefaultView != null)
                                mHtmlDefaultView.setVisibility(View.INVISIBLE);
                            // The special view is cleared before new data, so leftover content
                            // does not show while reloading.
                            mHtmlSpecialView.setVisibility(View.VISIBLE);
                            mHtmlSpecialView.clearHtmlView();
                            mHtmlSpecialView.setData(mCurrentItemInView);
                            mHtmlSpecialView.reloadHtml();

                            if (mOneItemActionListener != null)
                                mOneItemActionListener.onAction(OneItemAction.RESTART_ANY_ANIMATION);

                        } else {

                            mHtmlSpecialView.setVisibility(View.INVISIBLE);


                            if (mHtmlDefaultView != null) {
                                mHtmlDefaultView.setData(mCurrentItemInView);
                                if (itemView != null)
                                    itemView.setActiveWebView(mHtmlDefaultView);
                                mHtmlDefaultView.setVisibility(View.VISIBLE);

                                // Redraw and focus-on are deferred 100 ms on the main handler,
                                // after the view has been attached and made visible.
                                staticHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mRefreshListener != null)
                                            mRefreshListener.onRefreshDrawRequest();

                                        mHtmlDefaultView.requestFocusOn(false);
                                    }
                                }, 100);
                            }

                            if (mOneItemActionListener != null)
                                mOneItemActionListener.onAction(OneItemAction.STOP_ANY_ANIMATION);
                        }

                        // Set immediately; for special HTML, onHtmlStartLoading and
                        // onHtmlFinishedLoading reset it again around the reload.
                        if (mCurrentItemInView.getShouldDisplayMaximizeButton()) {
                            mMaximizeBtn.setVisibility(View.VISIBLE);
                        } else {
                            mMaximizeBtn.setVisibility(INVISIBLE);
                        }

                        // Recorded so the next page change can tear this page down.
                        mPreviousViewPagerIndexInFocus = mCurrentViewPagerIndexInFocus;
                    }

                } else {
                    // Non-HTML items use the timer, so scrolling resumes and both web views and
                    // the maximize button are hidden.
                    startAutoScroll();
                    if (mHtmlDefaultView != null)
                        mHtmlDefaultView.setVisibility(INVISIBLE);

                    mHtmlSpecialView.setVisibility(INVISIBLE);
                    mMaximizeBtn.setVisibility(INVISIBLE);

                    if (mOneItemActionListener != null)
                        mOneItemActionListener.onAction(OneItemAction.RESTART_ANY_ANIMATION);
                }
            }
        }
    }


    private void initLoadingProgressView() {

        mLoadingProgressView = new LoadingProgressView(getContext());
        mLoadingProgressView.setVisibility(View.GONE);
        // DO NO REMOVE - LoadingProgressView inner dimensions.

        Point screenSize = Utils.getScreenSize(getContext());
        // Initial square size from the screen, e.g. 1080x1920 gives 378 px; onSizeChanged later
        // resizes it from this view's own size.
        int progressViewDimensions = (int) (Math.min(screenSize.x, screenSize.y) * LOADING_PROGRESS_DEFAULT_RATIO);

        LinearLayout containerLinearLayout = new LinearLayout(getContext());
        containerLinearLayout.setGravity(Gravity.CENTER);

        containerLinearLayout.addView(mLoadingProgressView, new LinearLayout.LayoutParams(progressViewDimensions,
                progressViewDimensions));


        RelativeLayout.LayoutParams containerLinearLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // The container spans the card horizontally, and Gravity.CENTER centres the spinner within
        // it.
        containerLinearLayoutParams.addRule(ALIGN_LEFT, mViewPagerCardContainerView.getId());
        containerLinearLayoutParams.addRule(ALIGN_RIGHT, mViewPagerCardContainerView.getId());


        addView(containerLinearLayout, containerLinearLayoutParams);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        //SETTING PROGRESS CIRCLE DIMENSIONS
        int progViewSize = (int) (Math.min(w, h) * LOADING_PROGRESS_DEFAULT_RATIO);
        mLoadingProgressView.getLayoutParams().height = progViewSize;
        mLoadingProgressView.getLayoutParams().width = progViewSize;
        mLoadingProgressView.setCircleWidthRelativeToSize(w);

    }

    private void initViewPager() {

        mViewPager = new AutoScrollViewPager(getContext());
        // Uses the value parsed by applyStyleProperties, which the constructor runs before
        // initView.
        mViewPager.setInterval(AUTO_SCROLL_DELAY);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position,
                                       float positionOffset,
                                       int positionOffsetPixels) {

                if (mRefreshListener != null) {
                    mRefreshListener.onRefreshDrawRequest();
                }
            }

            @Override
            public void onPageSelected(final int position) {

                // Clicks are blocked for 750 ms after each selection. A pending re-enable is
                // cancelled first, so selections 500 ms apart keep clicks off until 1250 ms after
                // the first.
                if (mAdapter.getRealCount() > 0) {

                    mAdapter.toggleIsClickable(false);
                    staticHandler.removeCallbacks(mEnableClickRunnable);
                    mEnableClickRunnable = new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.toggleIsClickable(true);
                        }
                    };
                    staticHandler.postDelayed(mEnableClickRunnable, 750);

                    refreshNextViewItem(position);
                }

            }

        });

        mViewPager.setId(Utils.generateViewId());

        FrameLayout.LayoutParams autoScrollViewPagerParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        // 3 dp gap between pages; with clipToPadding off, pages can draw into the card padding.
        mViewPager.setPageMargin(Utils.dpTOpx(getContext(), 3));
        mViewPager.setClipToPadding(false);

        int pagerContainerPadding = Utils.dpTOpx(getContext(), ITEM_CONTAINER_STROKE_WIDTH);
        mViewPagerCardContainerView.setContentPadding(pagerContainerPadding, pagerContainerPadding, pagerContainerPadding,
                pagerContainerPadding);

        mViewPagerCardContainerView.addView(mViewPager, autoScrollViewPagerParams);
    }


    /**
     * Logs at most one impression per content id until the map is cleared, and skips items flagged
     * to avoid auto impressions. Promoted items go out as sponsored events with an advertiser id,
     * others as organic events. Each event carries the real item index, not the raw pager
     * position.
     */
    private void sendImpressionLog(int currentItemIndex) {

        ContentItem contentItem = mAdapter.getContentItem(currentItemIndex);
        if (contentItem != null &&
                mContentDisplayed != null &&
                !mContentDisplayed.containsKey(contentItem.getId()) &&
                !contentItem.getIsAvoidAutoImpression()) {

            if (contentItem.isPromoted()) {
                EventManager.getInstance(getContext()).logSponsoredContentImpressionEvent(
                        getContext(),
                        mWidgetType,
                        mStyleId,
                        "Impression",
                        contentItem.getName(),
                        contentItem.getAdvertiserID(),
                        contentItem.getId(),
                        currentItemIndex);
            } else {
                EventManager.getInstance(getContext()).logOrganicContentImpressionEvent(
                        getContext(),
                        mWidgetType,
                        mStyleId,
                        "Impression",
                        contentItem.getName(),
                        contentItem.getId(),
                        currentItemIndex);
            }

            // Recorded before the beacon request, so a failed beacon does not cause a second
            // impression log.
            mContentDisplayed.put(contentItem.getId(), currentItemIndex);

            if (contentItem.getThirdPartyImpressionBeacon() != null) {
                // Asynchronous GET with no callback, fired only when the item has a beacon URL.
                BaseConnectionClient.makeAsyncGet(contentItem.getThirdPartyImpressionBeacon(), null);
            }

        }

    }


    /**
     * Only starts or stops the spinner animation.
     */
    public void showLoadingProgressView(boolean show) {

        if (show) {
            mLoadingProgressView.startLoadingAnimation();
        } else {
            mLoadingProgressView.stopLoadingAnimation();
        }
    }

    /**
     * Applied to the HTML views here; the adapter takes the field's value when it is created after
     * layout.
     */
    public void setViewPagerItemClickListener(ItemViewPagerAdapter.ViewPagerItemClickListener viewPagerItemClickListener) {
        this.mViewPagerItemClickListener = viewPagerItemClickListener;
        if (mHtmlDefaultView != null)
            mHtmlDefaultView.setViewPagerItemClickListener(mViewPagerItemClickListener);
        mHtmlSpecialView.setViewPagerItemClickListener(mViewPagerItemClickListener);
    }

    public void setContent(ArrayList<ContentItem> contentList) {

        // Focus indices reset so the next focus starts at page 0 with nothing to tear down. Any
        // exception while applying content is swallowed, and the lock is always released.
        if (mLock.tryLock()) {
            mCurrentViewPagerIndexInFocus = 0;
            mPreviousViewPagerIndexInFocus = -1;
            try {
                mContentDisplayed.clear();
                if (this.mAdapter != null) {
                    this.mAdapter.setContent(contentList);
                    mViewPager.setCurrentItem(0);
                }
            } catch (Exception e) {
                //Nothing
            } finally {
                mLock.unlock();
            }
        }
    }

    /**
     * Unlike setContent, this leaves the focus indices and the pager position as they are.
     */
    public void clearContent() {
        mContentDisplayed.clear();
        if (this.mAdapter != null) {
            this.mAdapter.clearContent();
        }
    }


    public void startAutoScroll() {
        // The guard keeps an already running timer from being restarted.
        if (!mViewPager.isAutoScrollOn()) {
            mViewPager.startAutoScroll(AUTO_SCROLL_DELAY);
        }
    }

    public void stopAutoScroll() {
        mViewPager.stopAutoScroll();
    }


    public boolean isEmpty() {
        // No adapter exists before the first layout pass, so the view counts as empty then.
        if (this.mAdapter == null)
            return true;
        else
            return this.mAdapter.isAdapterEmpty();
    }

    /**
     * Every attached instance receives each posted message. Only a full-view close naming this
     * widget type is handled, so instances sharing a type all react.
     */
    @Subscribe
    public void onHandleEvent(EventMessage eventMessage) {

        if (eventMessage != null) {
            if (eventMessage.getMessageType() == EventMessage.MessageType.HTML_FULL_VIEW_CLOSE && eventMessage.getAdditionalParam() != null
                    && eventMessage.getAdditionalParam().equals(mWidgetType)) {


                onMaximizedScreenPlayerViewClosed();
            }
        }

    }

    protected void openMaximizedDialogVew(ContentItem contentItem) {
        // Scrolling stays stopped while the dialog is open; STOP_ANY_ANIMATION is sent even if the
        // item is null.
        stopAutoScroll();
        if (contentItem != null) {
            // The dialog receives the same web view kind that was showing the item in the page.
            if (contentItem.getIsNonDefaultHtml()) {
                mMaximizedViewDialog = new MaximizedViewDialog(getContext(), mWidgetType, mStyleId, mHtmlSpecialView);
            } else {
                mMaximizedViewDialog = new MaximizedViewDialog(getContext(), mWidgetType, mStyleId, mHtmlDefaultView);
            }

            mMaximizedViewDialog.loadHtmlView(contentItem);
            mMaximizedViewDialog.openDialog();
        }

        if (mOneItemActionListener != null)
            mOneItemActionListener.onAction(OneItemAction.STOP_ANY_ANIMATION);

    }

    /**
     * For special HTML, it re-listens and reloads, then restarts animations. For default HTML, it
     * re-listens, reattaches the web view to the focused page and asks it to minimize; animations
     * restart only if the current item is not HTML.
     */
    protected void onMaximizedScreenPlayerViewClosed() {

        if (mCurrentItemInView == null)
            return;
        if (mCurrentItemInView.getIsNonDefaultHtml()) {
            applyListenerToSpecialHtmlView();
            mHtmlSpecialView.reloadHtml();
            if (mOneItemActionListener != null)
                mOneItemActionListener.onAction(OneItemAction.RESTART_ANY_ANIMATION);

        } else {

            //re-attach this view's listener to the shared default html view
            applyListenerToDefaultHtmlView();
            if (mCurrentViewPagerIndexInFocus != -1) {
                View currentView = mViewPager.findViewWithTag(mCurrentViewPagerIndexInFocus);
                if (currentView != null) {
                    OneContentItemView itemView = ((OneContentItemView) currentView);
                    itemView.setActiveWebView(mHtmlDefaultView);
                    mHtmlDefaultView.requestMinimize();
                    if (mCurrentItemInView != null) {
                        if (mCurrentItemInView.getContentType() != ContentType.HTML) {
                            if (mOneItemActionListener != null)
                                mOneItemActionListener.onAction(OneItemAction.RESTART_ANY_ANIMATION);
                        }
                    }
                }
            } else {
                if (mOneItemActionListener != null)
                    mOneItemActionListener.onAction(OneItemAction.RESTART_ANY_ANIMATION);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // EventBus throws if an object is registered twice, so registration is checked first.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

        if (mHtmlSpecialView != null) {
            // The special web view is released on detach; the default view from HtmlManager is
            // left alone.
            mHtmlSpecialView.stopAndReleaseWebView();
        }

        // Drops pending redraw, focus-on and click re-enable posts, so none of them run after
        // detach.
        staticHandler.removeCallbacksAndMessages(null);
    }

    public void nextPagerItem() {
        // Moves one raw position forward; the resulting onPageSelected runs refreshNextViewItem.
        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // The visibility may belong to an ancestor; startPlaybackAction also checks this view's
        // own visibility.
        handleVisibilityChange(visibility);
    }

    /**
     * Visible: refreshes the web views' context and resumes playback. Otherwise: stops with
     * focus-off and drops pending posts, swallowing any exception.
     */
    public synchronized void handleVisibilityChange(int visibility) {

        if (visibility == View.VISIBLE) {
            //set activity context for html view
            mHtmlSpecialView.setInFocusActivityContext(getContext());
            if (mHtmlDefaultView != null)
                mHtmlDefaultView.setInFocusActivityContext(getContext());
            startPlaybackAction();
        } else {
            try {
                stopPlaybackAction(true);
                staticHandler.removeCallbacksAndMessages(null);
            } catch (Exception e) {

            }
        }
    }

    public void previousItem() {
        mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
    }

    /**
     * Auto-scroll always stops. The HTML cleanup runs only when enabled and PLAYING: the special
     * view is cleared, and the default view loses focus only if shouldRequestFocusOff is true.
     */
    public synchronized void stopPlaybackAction(boolean shouldRequestFocusOff) {

        stopAutoScroll();

        if (mIsEnabled && mPlaybackState == PlaybackState.PLAYING) {

            mPlaybackState = PlaybackState.STOPED;

            if (mAdapter != null && mAdapter.getRealCount() > 0) {

                ContentItem contentItem = mAdapter.getContentItem(mCurrentViewPagerIndexInFocus % mAdapter.getRealCount());
                if (contentItem != null) {

                    if (contentItem.getContentType() == ContentType.HTML) {
                        if (contentItem.getIsNonDefaultHtml()) {
                            mHtmlSpecialView.clearHtmlView();
                        } else if (shouldRequestFocusOff) {
                            mHtmlDefaultView.requestFocusOff();
                        }
                    }
                }
            }
        }
    }


    public synchronized void startPlaybackAction() {

        // Needs the view visible, enabled and STOPED. The state becomes PLAYING even with no
        // items; refreshNextViewItem then restores the stored focused page.
        if (getVisibility() == View.VISIBLE && mIsEnabled && mPlaybackState == PlaybackState.STOPED) {

            mPlaybackState = PlaybackState.PLAYING;
            if (mAdapter != null && mAdapter.getRealCount() > 0) {
                refreshNextViewItem(mCurrentViewPagerIndexInFocus);
            }
        }
    }

    public void setOnRefreshDrawRequestListener(IOnRefreshListener refreshListener) {
        this.mRefreshListener = refreshListener;
    }

    public void invokeWidgetOpen() {
        if (mHtmlDefaultView != null)
            mHtmlDefaultView.requestWidgetOpen(mWidgetType);
    }

    public void invokeWidgetClose() {
        if (mHtmlDefaultView != null)
            mHtmlDefaultView.requestWidgetClose(mWidgetType);
    }

    public void setAnotherInterface(AnotherInterface anotherInterface) {
        this.mAnotherInterface = anotherInterface;
    }

    /**
     * Only stores the flag; playback is not started or stopped here, so callers follow up with
     * startPlaybackAction or stopPlaybackAction.
     */
    public void setOneItemEnableState(boolean isEnable) {

        this.mIsEnabled = isEnable;
    }

    public interface IOnOneItemActionListener {
        void onAction(OneItemAction oneItemAction);
    }
}
