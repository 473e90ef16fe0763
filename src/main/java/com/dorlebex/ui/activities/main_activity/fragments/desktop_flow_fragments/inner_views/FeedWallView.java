/*
 * Shows a feed of items in a vertical staggered grid, with pull-to-refresh at the top and
 * page-by-page loading at the bottom. The constructor inflates the layout, then wires the adapter,
 * layout manager, scroll listeners and refresh handler in that order, and creates a
 * FeedWallViewHelper that receives this view and does all server loading. Pages are requested with
 * the oldest shown item's timestamp, and refreshes with the newest one's. setContent hands a new
 * list to the adapter, ends any refresh animation and scrolls to suit the kind of load. The first
 * visible position is tracked on every scroll so a rotation can rebuild the grid with a new column
 * count and return to it.
 */
package com.dorlebex.ui.activities.main_activity.fragments.desktop_flow_fragments.inner_views;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.LinearLayout;

import com.dorlebex.R;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeClick;
import com.dorlebex.lib.app.data_infrastructure.ContentItem;
import com.dorlebex.lib.app.data_infrastructure.FeedItem;
import com.dorlebex.lib.app.server_connect.api.ContentRequestAttr;
import com.dorlebex.lib.event_loger.ItemAnalyticsData;
import com.dorlebex.lib.server_connect.api_ok.BaseConnectionClient;
import com.dorlebex.lib.util.DeviceUtils;
import com.dorlebex.lib.util.GeneralUtils;
import com.dorlebex.lib.util.ScreenUtils;
import com.dorlebex.sdk.api.ui_views.RecycleEndlessScrollListener;
import com.dorlebex.ui.adapters.feed.FeedRecycleViewAdapter;
import com.dorlebex.ui.custom_views.DesktopBottomBar;
import com.dorlebex.ui.custom_views.PreLoadRecyclerView;
import com.dorlebex.ui.custom_views.dorlebex_loader_progres_bar.DorlebexLoadingProgressView;
import com.dorlebex.ui.custom_views.pull_to_refresh.PtrClassicFrameLayout;
import com.dorlebex.ui.custom_views.pull_to_refresh.PtrDefaultHandler;
import com.dorlebex.ui.custom_views.pull_to_refresh.PtrFrameLayout;
import com.dorlebex.ui.custom_views.pull_to_refresh.PtrHandler;

import java.util.ArrayList;

public class FeedWallView extends LinearLayout {

    private final String TAG = FeedWallView.class.getSimpleName();
    /**
     * Screens larger than this many inches get one more grid column in either orientation; see
     * getCurrentSpanCount.
     */
    public static final float MAX_SCREEN_INCH_FEED_THRESHOLD = 6.0f;
    protected DorlebexLoadingProgressView dorlebexLoadingProgressView;
    private Context mContext;
    private StaggeredGridLayoutManager mLayoutManager;
    protected PtrClassicFrameLayout mPtrClassicFrameLayout;
    protected PreLoadRecyclerView mRecyclerView;
    public FeedWallViewHelper mFeedWallFragmentHelper;
    public FeedRecycleViewAdapter mAdapter;
    protected ArrayList<FeedItem> list = new ArrayList<FeedItem>();
    public RecycleEndlessScrollListener endlesScollPaginghandler;
    /**
     * Used by setOrChangeViewSession to post its delayed reload.
     */
    private GeneralUtils.StaticHandler mStaticHandler = new GeneralUtils.StaticHandler();
    private DesktopBottomBar mDesktopBottomBar;
    private View mRootView;
    SwipeRefreshLayout dl;
    /**
     * Three slots is the most columns getCurrentSpanCount yields, so these arrays are big enough
     * for every layout manager this class builds. Only slot 0, the first column, is ever read.
     */
    int[] fPos= new int[3];
    int[] lPos= new int[3];
    /**
     * First visible position of column 0, refreshed on every scroll and used to restore the place
     * after the layout manager is replaced on rotation.
     */
    int mCurrentVisiblePosition=0;
    boolean mIsmanuallRefresh=false;

    public FeedWallView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(final Context context) {
        this.mContext = context;
        // The helper exists before the child views, so it must not touch them while being
        // constructed.
        mFeedWallFragmentHelper = new FeedWallViewHelper(mContext, this);
        mRootView = inflate(context, R.layout.feed_wall_fragment_layout, null);
        addView(mRootView);
        // Must follow addView, because findViewById searches only views already attached under
        // this layout.
        initViews();
    }

    /**
     * Order matters: the pull-to-refresh handler reads mAdapter, which initGridRecycleView
     * creates.
     */
    private void initViews() {
        initGridRecycleView();
        initPullToRefreshLayout();
        initBottomLoadingProgressView();

    }

    private void initGridRecycleView() {
        // One span count is shared by the adapter and the layout manager so both agree on the
        // column layout.
        int spanCount = getCurrentSpanCount();
        mRecyclerView = (PreLoadRecyclerView) findViewById(R.id.feed_recycle_view);
        mAdapter = new FeedRecycleViewAdapter(getContext(), list);
        mAdapter.setSpannCount(spanCount);

        mLayoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        endlesScollPaginghandler = new RecycleEndlessScrollListener(4) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // An empty feed has no oldest item to anchor the next page on, so nothing is
                // requested.
                if (totalItemsCount > 0) {
                    FeedItem lastFeedItem = mAdapter.getLastItemInList();
                    if (lastFeedItem != null && mFeedWallFragmentHelper != null) {
                        try {
                            // The timestamp is kept as a string; if it does not parse as a long,
                            // the exception is swallowed and no page is requested. For example
                            // "50000" becomes a request anchored at "48000".
                            Long createDateStamp = Long.parseLong(lastFeedItem.getFeedItemCreateDateTimeStamp());
                            // Request older feeds starting 2 seconds before the last item's creation time
                            Long newCreationDate = createDateStamp - 2000;
                            mFeedWallFragmentHelper.loadSomeMoreKidFeedsFromServer("" + newCreationDate);
                        } catch (NumberFormatException nfe) {

                        }
                    }
                }
            }
        };

        mAdapter.setOnGridITemClickListener(new FeedRecycleViewAdapter.IOnGridItemClickListener() {

            @Override
            public void onFeedItemClick(FeedItem feedItem, int pos) {
                if (feedItem != null && feedItem.getLinkedContentItem() != null) {
                    // Local arrays sized to the current span count; they shadow the fields of the
                    // same name.
                    int[] fPos = new int[mLayoutManager.getSpanCount()];
                    int[] lPos = new int[mLayoutManager.getSpanCount()];
                    mLayoutManager.findFirstVisibleItemPositions(fPos);
                    mLayoutManager.findLastVisibleItemPositions(lPos);

                    int firstVisibleItem = fPos[0];
                    int lastVisibleItem = lPos[0];
                    ItemAnalyticsData mItemAnalyticsData = new ItemAnalyticsData();
                    // Counts visible items in column 0 only, and the index is 1-based. For
                    // example, first 4 and last 9 give 6 visible; adapter position 0 is logged as
                    // 1.
                    mItemAnalyticsData.setNumberOfVisibleItems(lastVisibleItem - firstVisibleItem + 1);
                    mItemAnalyticsData.setItemIndexInArray(pos + 1);
                    mItemAnalyticsData.setTotalNumberOfItems(mAdapter.getItemCount());

                    ContentItem linkedContentItem = feedItem.getLinkedContentItem();

                    // For app content, premium is false when the device has a launch intent for
                    // the package named by the item ID, and true otherwise.
                    if (linkedContentItem != null && linkedContentItem.getItemID() != null && linkedContentItem.getContentType() == ContentRequestAttr.CONTENT_TYPE.APP) {
                        if (DeviceUtils.getLaunchIntentForPackageName(mContext, linkedContentItem.getItemID()) != null) {

                            linkedContentItem.setPremiumContent(false);
                        } else {
                            linkedContentItem.setPremiumContent(true);
                        }
                        feedItem.setLinkedContentItem(linkedContentItem);
                    }

                    String interalEventCat;
                    String interalEventAction;

                    // linkedContentItem cannot be null here because of the check above. A click
                    // counts as sponsored only when the item has promoted data and neither its ID
                    // nor its source resolves to a launchable package.
                    if (linkedContentItem.getPromotedData() != null && DeviceUtils.getLaunchIntentForPackageName(mContext, linkedContentItem.getItemID()) == null && DeviceUtils.getLaunchIntentForPackageName(mContext, linkedContentItem.getItemSource()) == null) {
                        interalEventCat = "Sponsored Content";
                        interalEventAction = "Click";
                    } else {
                        interalEventCat = "Main View";
                        interalEventAction = "Feed Click";
                    }
                    // The click is logged before the helper acts on it.
                    LogEventHelperTypeClick.sendMainViewContentClickLog(getContext(), interalEventCat, interalEventAction, ContentRequestAttr.CONTENT_TYPE.getNameFromType(feedItem.getLinkedContentItem().getContentType()), "Feed View", feedItem.getLinkedContentItem(), mItemAnalyticsData);

                    if (mFeedWallFragmentHelper != null) {
                        mFeedWallFragmentHelper.onFeedItemClickAction(feedItem);
                    }
                }
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The bottom bar moves with each vertical scroll delta.
                if (mDesktopBottomBar != null) {
                    mDesktopBottomBar.scrollBottomBar(dy);
                }
                mLayoutManager.findFirstVisibleItemPositions(fPos);
                mLayoutManager.findLastVisibleItemPositions(lPos);

                mCurrentVisiblePosition=  fPos[0];
                // The listener gets the first visible position, the visible span and the total
                // count. For example, first 4 and last 10 give a span of 6.
                endlesScollPaginghandler.onScroll(fPos[0], lPos[0] -fPos[0], mLayoutManager.getItemCount());
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 0 is RecyclerView.SCROLL_STATE_IDLE, so the bar slides back up once scrolling
                // stops.
                if (newState == 0) {
                    if (mDesktopBottomBar != null) {
                        mDesktopBottomBar.animateBottomBarSlideUp();
                    }
                }
            }
        });

        mRecyclerView.setAdapter(mAdapter);
        if(mCurrentVisiblePosition !=0 )
        mRecyclerView.scrollToPosition(mCurrentVisiblePosition);

    }

    private void initPullToRefreshLayout() {
        mPtrClassicFrameLayout = (PtrClassicFrameLayout) mRootView.findViewById(R.id.pullToRefreshLay);
        mPtrClassicFrameLayout.setResistance(1.6f);
        mPtrClassicFrameLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrClassicFrameLayout.setDurationToClose(200);
        mPtrClassicFrameLayout.setDurationToCloseHeader(600);
        mPtrClassicFrameLayout.setLoadingMinTime(4000);
        mPtrClassicFrameLayout.setPullToRefresh(true);
        mPtrClassicFrameLayout.setKeepHeaderWhenRefresh(true);
        mPtrClassicFrameLayout.setPtrHandler(
                new PtrHandler() {

                    @Override
                    public void onRefreshBegin(PtrFrameLayout frame) {
                        // Without a network the refresh animation ends at once, but the request
                        // below is still made.
                        if (!BaseConnectionClient.isNetworkAvailable(mContext)) {
                            mPtrClassicFrameLayout.refreshComplete();
                        }
                        if (mFeedWallFragmentHelper != null) {
                            // The first item in the list is the newest, so its timestamp anchors
                            // the check for newer feeds.
                            FeedItem lastItem = mAdapter.getFirstItemInList();
                            if (lastItem != null && mFeedWallFragmentHelper != null) {
                                mFeedWallFragmentHelper.checkIfNewFeedsExistsAnLoadFromServer(lastItem.getFeedItemCreateDateTimeStamp() + "");
                            } else if ( !frame.getIsAutoRefresh()) {
                                mPtrClassicFrameLayout.refreshComplete();
                            }
                        }else if( !frame.getIsAutoRefresh()) {
                            mPtrClassicFrameLayout.refreshComplete();
                        }

                    }

                    @Override
                    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
                    }
                }
        );
    }

    private void initBottomLoadingProgressView() {
        dorlebexLoadingProgressView = (DorlebexLoadingProgressView) findViewById(R.id.feedAnimatedLoadingView);
        dorlebexLoadingProgressView.useSlideAnimation(true);
    }

    /**
     * Every call ends the refresh animation. After an append with addExtraScrool set, the grid
     * moves down 60 dp if it has items. After a pull-to-refresh it returns to the top so the
     * newest items show.
     */
    public void setContent(ArrayList<FeedItem> dataItems, boolean isPullToRefresh, boolean addExtraScrool) {
        if (mAdapter != null) {
            mAdapter.setContentDataWithNotify(dataItems, isPullToRefresh);

            mPtrClassicFrameLayout.refreshComplete();

            if (!isPullToRefresh) {
                if (!mAdapter.isEmpty() && addExtraScrool) {
                    mRecyclerView.smoothScrollBy(0, GeneralUtils.dpTOpx(getContext(), 60));
                }
            } else {
                if (!mAdapter.getData().isEmpty()) {
                    mRecyclerView.smoothScrollToPosition(0);
                }
            }
        }
    }

    public boolean isFeedEmpty() {
        return mAdapter.isEmpty();
    }

    public void clearFeed() {
        mAdapter.clearContentDataWithNotify();
    }

    public ArrayList<FeedItem> getCurrentFeedList() {
        return mAdapter.getData();
    }

    /**
     * After 300 ms the paging counters reset to page 0 and count 0, so the endless listener counts
     * the new session from scratch before the helper loads.
     */
    public void setOrChangeViewSession(final boolean froceLoadingFromServer) {
        if (mFeedWallFragmentHelper != null) {
            mStaticHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    endlesScollPaginghandler.setCurrentPageAndCount(0, 0);
                    mFeedWallFragmentHelper.loadKidFeeds(froceLoadingFromServer);
                }
            }, 300);
        }
    }

    /**
     * The layout manager is rebuilt rather than changed in place. The new span count goes to both
     * it and the adapter, then the saved column-0 position is restored.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final int spanCount = getCurrentSpanCount();
        mLayoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter.setSpannCount(spanCount);
        mRecyclerView.scrollToPosition(mCurrentVisiblePosition);

    }

    /**
     * Does nothing on an empty feed. It otherwise asks for items newer than the first, newest,
     * item.
     */
    public void loadNewlyAcceptedFeeds() {
        if (!mAdapter.isEmpty()) {
            FeedItem lastItem = mAdapter.getFirstItemInList();
            if (lastItem != null) {
                mFeedWallFragmentHelper.checkIfNewFeedsExistsAnLoadFromServer(lastItem.getFeedItemCreateDateTimeStamp());
            }
        }
    }

    /**
     * Landscape gives 3 columns above the threshold and 2 otherwise; portrait gives 2 and 1; any
     * other orientation gives 2. For example, a 7-inch screen in landscape gets 3.
     */
    private int getCurrentSpanCount() {
        int spanCount;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (ScreenUtils.getDeviceScreenSizeInInches(getContext()) > MAX_SCREEN_INCH_FEED_THRESHOLD) {
                spanCount = 3;
            } else {
                spanCount = 2;
            }
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (ScreenUtils.getDeviceScreenSizeInInches(getContext()) > MAX_SCREEN_INCH_FEED_THRESHOLD) {
                spanCount = 2;
            } else {
                spanCount = 1;
            }
        } else {
            spanCount = 2;
        }
        return spanCount;
    }

    public void setBottomBarView(final View bottomBarView) {
        // Throws ClassCastException for a view that is not a DesktopBottomBar. Null is accepted
        // because every use checks for it.
        this.mDesktopBottomBar = (DesktopBottomBar) bottomBarView;
    }

    public StaggeredGridLayoutManager getLayoutManager(){
        return mLayoutManager;
    }

    public FeedRecycleViewAdapter getFeedRecycleViewAdapter(){
        return mAdapter;
    }


    public void setmIsmanuallRefresh(boolean mIsmanuallRefresh) {
        this.mIsmanuallRefresh = mIsmanuallRefresh;

    }

    /**
     * Forces a server load at once, without the delay or paging reset that setOrChangeViewSession
     * applies.
     */
    public void refreshFeed() {
        mFeedWallFragmentHelper.loadKidFeeds(true);
    }
}
