/*
 * Shows a kid's feed wall by reading cached feed items from the local feed database first and
 * calling the server only when the cache is empty or exhausted. loadKidFeeds chooses the path:
 * with no cached timestamp it does a full server load, and otherwise it shows the cached items and
 * then asks the server only for items newer than the first one. loadSomeMoreKidFeedsFromServer
 * pages backwards the same way, database first and server second. Every server result is written
 * back to the database asynchronously so later loads can be served locally. All paths share the
 * FeedWallView passed to the constructor and read the active kid from the application's session.
 */
package com.dorlebex.ui.activities.main_activity.fragments.desktop_flow_fragments.inner_views;

import android.content.Context;
import android.widget.Toast;

import com.dorlebex.R;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.database.feed_content.FeedContentDbHelepr;
import com.dorlebex.database.feed_content.FeedContentTable;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeEvent;
import com.dorlebex.lib.app.data_infrastructure.FeedItem;
import com.dorlebex.lib.app.data_infrastructure.DorlebexSession;
import com.dorlebex.lib.app.data_infrastructure.KidsFeeds;
import com.dorlebex.lib.app.server_connect.api.KidsFeedRequest;
import com.dorlebex.lib.server_connect.api.BaseAPIManager;
import com.dorlebex.lib.server_connect.api.WebServiceResult;
import com.dorlebex.lib.server_connect.api_ok.BaseConnectionClient;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.lib.util.DeviceAppManager;
import com.dorlebex.lib.util.DeviceUtils;
import com.dorlebex.lib.util.ScreenUtils;
import com.dorlebex.lib.util.ErrorCodesUtils;
import com.dorlebex.ui.activities.main_activity.fragments.gallery_related_fragments.gallery_helpers.ContentItemAndGalleryClickHelper;

import java.util.ArrayList;
import java.util.Locale;

public class FeedWallViewHelper {
    private final String TAG = FeedWallViewHelper.class.getName();
    /**
     * Target view for all results; its refresh layout and loading progress view are also stopped
     * from the server callbacks.
     */
    protected FeedWallView mWallFeedView;
    /**
     * Item limit for the first page, used both for the database read and for the full server load.
     */
    private static final int MAX_FEED_FETCHED_PER_REQUEST = 50;
    /**
     * Smaller limit used for both backward paging and the newer-items check.
     */
    private static final int MAX_FEED_FETCHED_PER_LOAD_MORE_REQUEST = 30;
    /**
     * Used for the network check, toast strings, device referral, store detection and item clicks.
     */
    private Context mContext;

    public FeedWallViewHelper(Context context, FeedWallView feedWallView) {
        this.mContext = context;
        this.mWallFeedView = feedWallView;
    }

    /**
     * Does nothing without an active session or view, or when the view already holds items.
     * Passing true clears the view first, which forces the emptiness check to pass and the feed to
     * be reloaded.
     */
    public void loadKidFeeds(boolean onlyAdditonalItems) {
        final DorlebexSession activeSession = DorlebexApplication.getApplicationInstance().getActiveSession();
        if (activeSession != null && mWallFeedView != null) {
            if (onlyAdditonalItems) {
                mWallFeedView.clearFeed();
            }
            if (mWallFeedView.isFeedEmpty()) {
                String lastRequesteFeedItemTimeStamp = DorlebexApplication.getApplicationInstance().getFeedContentDBHelper().
                        getMostRecentFeedUpdateTimeStamp(activeSession.getActiveKidID());

                // Only the literal "0" leads to the server. A null timestamp falls into the local
                // database branch.
                if (lastRequesteFeedItemTimeStamp != null && lastRequesteFeedItemTimeStamp.equals("0")) {
                    // FIRST DATA LOAD -- NO CACHE FOUND
                    mWallFeedView.mPtrClassicFrameLayout.autoRefresh(true);
                    if (BaseConnectionClient.isNetworkAvailable(mContext)) {
                        loadKidFeedsFromServer();
                    } else {
                        DorlebexApplication.getApplicationInstance().getToastManager().
                                showToast(mContext.getString(R.string.ErrorCode_NO_INTERNENT_CONNECTION),
                                        Toast.LENGTH_SHORT);
                    }
                } else {
                    // Uses the current time in milliseconds as the "older than" bound, so up to 50
                    // cached items of any age up to now are returned.
                    DorlebexApplication.getApplicationInstance().getFeedContentDBHelper().
                            loadFeedContentFromLocalDB(activeSession.getActiveKidID(),
                                    String.valueOf(System.currentTimeMillis()),
                                    MAX_FEED_FETCHED_PER_REQUEST, FeedContentTable.FEED_REQUEST_TYPE.ODLER_THAN,
                                    new FeedContentDbHelepr.IOnLoadFeedContentListener() {
                                @Override
                                public void onLoad(ArrayList<FeedItem> feedItemsList) {
                                    // Clears again inside the callback because it runs after the
                                    // database read, by which time the view may have been filled.
                                    mWallFeedView.clearFeed();
                                    mWallFeedView.setContent(feedItemsList, true, false);
                                    // With no cached rows the view stays empty and no server check
                                    // is made.
                                    if(!feedItemsList.isEmpty()){
                                        // Treats the first returned item as the newest and uses
                                        // its create timestamp as the lower bound for a NEWER_THAN
                                        // server query.
                                        checkIfNewFeedsExistsAnLoadFromServer(String.valueOf((feedItemsList.get(0).getFeedItemCreateDateTimeStamp())));

                                    }
                                }
                            });
                }
            }
        }
    }

    /**
     * Full first-page load from the server. It assumes a non-null active session, because the
     * session is used without a check.
     */
    public void loadKidFeedsFromServer() {
        DorlebexSession activeSession = DorlebexApplication.getApplicationInstance().getActiveSession();
        KidsFeedRequest kidsFeedRequest = new KidsFeedRequest();
        String parentLanguageCode = null;
        // Only guest parents send the device locale's language, e.g. "en". All other parents send
        // null.
        if (activeSession.getParentData() != null && activeSession.getParentData().getIsGuest()) {
            Locale locale = Locale.getDefault();
            parentLanguageCode = locale.getLanguage();
        }

        // Requests up to 50 items OLDER_THAN the timestamp "0" for the active kid, with the store
        // flag, device referral and app version code.
        kidsFeedRequest.addKidToRequest(ScreenUtils.getDeviceScreenType(DorlebexApplication.getApplicationInstance()),
                activeSession.getActiveKidID(),
                "0",
                KidsFeedRequest.TimeFrameType.OLDER_THAN,
                MAX_FEED_FETCHED_PER_REQUEST,
                parentLanguageCode,
                false,
                isHasDorlebexSore(),
                DeviceUtils.getDeviceReferral(mContext),
                DorlebexApplication.getApplicationInstance().getAppVersionCode());

        LogEventHelperTypeEvent.sendSponsoredContentWidgetViewLog(DorlebexApplication.getApplicationInstance());
        DorlebexApplication.getApplicationInstance().getDorlebexApiManager().getFeedContent(kidsFeedRequest, 0,
                new BaseAPIManager.WebServiceResultCallback<KidsFeeds>() {
                    @Override
                    public void onResult(WebServiceResult<?> result) {
                        // Ends the refresh indicator before the result is checked, so it stops on
                        // both success and empty data.
                        if (mWallFeedView.mPtrClassicFrameLayout != null) {
                            mWallFeedView.mPtrClassicFrameLayout.refreshComplete();
                        }
                        // The request names a single kid, so the list for the first returned kid
                        // ID is the one shown. The view is cleared and filled before the response
                        // is saved to the database.
                        if (result.getData() != null && !((KidsFeeds) result.getData()).isEmpty()) {
                            ArrayList<FeedItem> feedItems = ((KidsFeeds) result.getData()).getFeedsLsit(((KidsFeeds) result.getData()).getKidsIDs().get(0));
                            mWallFeedView.clearFeed();
                            mWallFeedView.setContent(feedItems, true, false);
                            DorlebexApplication.getApplicationInstance().getFeedContentDBHelper().saveFeedContentToLocalDBAsync((KidsFeeds) result.getData());
                        } else {
                            // Null or empty data goes through the same handler as a network error,
                            // which only stops the refresh and logs the code.
                            onError(String.valueOf(ErrorCodesUtils.ERROR_GETTING_FEED_FOR_KID));
                        }
                    }

                    @Override
                    public void onError(String errorCode) {
                        if (mWallFeedView.mPtrClassicFrameLayout != null) {
                            mWallFeedView.mPtrClassicFrameLayout.refreshComplete();
                        }
                        AppLogger.printDebbugLog(TAG, "errorCode = " + errorCode);
                    }
                });
    }

    /**
     * Loads items older than the given timestamp, up to 30 at a time. The local database is read
     * first, and the server is called only when the database returns null or no rows.
     */
    public void loadSomeMoreKidFeedsFromServer(final String oldestItemToLoadTimeStamp) {
        AppLogger.printWarningLog("*****  LOAD ADDITIONAL  FEEd ITEMS OLDER THAN : TIME STAMP = " + oldestItemToLoadTimeStamp);
        final DorlebexSession activeSession = DorlebexApplication.getApplicationInstance().getActiveSession();
        if (activeSession != null && mWallFeedView != null) {
            DorlebexApplication.getApplicationInstance().getFeedContentDBHelper().
                    loadFeedContentFromLocalDB(activeSession.getActiveKidID(),
                            oldestItemToLoadTimeStamp,
                            MAX_FEED_FETCHED_PER_LOAD_MORE_REQUEST, FeedContentTable.FEED_REQUEST_TYPE.ODLER_THAN,
                            new FeedContentDbHelepr.IOnLoadFeedContentListener() {
                        @Override
                        public void onLoad(ArrayList<FeedItem> feedItemsList) {
                            if (feedItemsList != null && !feedItemsList.isEmpty()) {
                                // Appends, using the flag pair opposite to the one the full loads
                                // use.
                                mWallFeedView.setContent(feedItemsList, false, true);
                            } else {
                                // Same guest-only language rule as the full server load.
                                String parentLanguageCode = null;
                                if (activeSession.getParentData() != null && activeSession.getParentData().getIsGuest()) {
                                    Locale locale = Locale.getDefault();
                                    parentLanguageCode = locale.getLanguage();
                                }

                                final KidsFeedRequest kidsFeedRequest = new KidsFeedRequest();
                                // Asks the server with the same bound and limit that the database
                                // read just failed to satisfy.
                                kidsFeedRequest.addKidToRequest(ScreenUtils.getDeviceScreenType(DorlebexApplication.getApplicationInstance()),
                                        activeSession.getActiveKidID(),
                                        oldestItemToLoadTimeStamp,
                                        KidsFeedRequest.TimeFrameType.OLDER_THAN,
                                        MAX_FEED_FETCHED_PER_LOAD_MORE_REQUEST,
                                        parentLanguageCode,
                                        false, isHasDorlebexSore(),
                                        DeviceUtils.getDeviceReferral(mContext),
                                        DorlebexApplication.getApplicationInstance().getAppVersionCode());

                                // This path shows the progress view rather than the
                                // pull-to-refresh indicator.
                                mWallFeedView.dorlebexLoadingProgressView.startLoadingAnimation(false);
                                LogEventHelperTypeEvent.sendSponsoredContentWidgetViewLog(DorlebexApplication.getApplicationInstance());
                                DorlebexApplication.getApplicationInstance().getDorlebexApiManager().getFeedContent(kidsFeedRequest, 0, new BaseAPIManager.WebServiceResultCallback<KidsFeeds>() {
                                    @Override
                                    public void onResult(WebServiceResult<?> result) {
                                        mWallFeedView.dorlebexLoadingProgressView.stopLoadingAnimation();
                                        // An empty server page stops the animation and appends
                                        // nothing. Non-empty pages are saved and then appended.
                                        if (result.getData() != null && !((KidsFeeds) result.getData()).isEmpty()) {
                                            ArrayList<FeedItem> feedItems = ((KidsFeeds) result.getData()).getFeedsLsit(((KidsFeeds) result.getData()).getKidsIDs().get(0));
                                            DorlebexApplication.getApplicationInstance().getFeedContentDBHelper().saveFeedContentToLocalDBAsync((KidsFeeds) result.getData());
                                            mWallFeedView.setContent(feedItems, false, true);
                                        }
                                    }

                                    @Override
                                    public void onError(String errorCode) {
                                        mWallFeedView.dorlebexLoadingProgressView.stopLoadingAnimation();
                                    }
                                });
                            }
                        }
                    });
        }
    }

    /**
     * Asks the server for up to 30 items NEWER_THAN the given timestamp and adds them to the
     * current view without clearing it, unlike the full load.
     */
    public void checkIfNewFeedsExistsAnLoadFromServer(String mostRecentFeedItemTimeStamp) {
        final DorlebexSession activeSession = DorlebexApplication.getApplicationInstance().getActiveSession();
        if (activeSession != null) {
            String parentLanguageCode = null;
            if (activeSession.getParentData() != null && activeSession.getParentData().getIsGuest()) {
                Locale locale = Locale.getDefault();
                parentLanguageCode = locale.getLanguage();
            }

            KidsFeedRequest kidsFeedRequest = new KidsFeedRequest();
            kidsFeedRequest.addKidToRequest(ScreenUtils.getDeviceScreenType(DorlebexApplication.getApplicationInstance()),
                    activeSession.getActiveKidID(),
                    mostRecentFeedItemTimeStamp,
                    KidsFeedRequest.TimeFrameType.NEWER_THAN,
                    MAX_FEED_FETCHED_PER_LOAD_MORE_REQUEST,
                    parentLanguageCode,
                    false,
                    isHasDorlebexSore(),
                    DeviceUtils.getDeviceReferral(mContext),
                    DorlebexApplication.getApplicationInstance().getAppVersionCode());

            LogEventHelperTypeEvent.sendSponsoredContentWidgetViewLog(DorlebexApplication.getApplicationInstance());
            DorlebexApplication.getApplicationInstance().getDorlebexApiManager().getFeedContent(kidsFeedRequest, 0,
                    new BaseAPIManager.WebServiceResultCallback<KidsFeeds>() {
                        @Override
                        public void onResult(WebServiceResult<?> result) {
                            // The refresh indicator is ended in both callbacks, whether or not new
                            // items came back.
                            if (mWallFeedView.mPtrClassicFrameLayout != null) {
                                mWallFeedView.mPtrClassicFrameLayout.refreshComplete();
                            }
                            // When nothing is newer, the cached items already shown stay as they
                            // are.
                            if (result.getData() != null && !((KidsFeeds) result.getData()).isEmpty()) {
                                ArrayList<FeedItem> feedItems = ((KidsFeeds) result.getData()).getFeedsLsit(((KidsFeeds) result.getData()).getKidsIDs().get(0));

                                mWallFeedView.setContent(feedItems, true, false);
                                DorlebexApplication.getApplicationInstance().getFeedContentDBHelper().saveFeedContentToLocalDBAsync((KidsFeeds) result.getData());
                            }
                        }

                        @Override
                        public void onError(String errorCode) {
                            if (mWallFeedView.mPtrClassicFrameLayout != null) {
                                mWallFeedView.mPtrClassicFrameLayout.refreshComplete();
                            }
                        }
                    });
        }
    }

    public void onFeedItemClickAction(FeedItem feedItem) {
        // Opens the content item linked to the feed item, not the feed item itself.
        ContentItemAndGalleryClickHelper.onNotSpecifiedContentItemClick(mContext, feedItem.getLinkedContentItem(), true);
    }

    /**
     * True for any store type other than NOT_INSTALLED. A null context gives false.
     */
    private boolean isHasDorlebexSore() {
        if (mContext != null) {
            DeviceAppManager.DORLEBEX_STORE_TYPE dorlebexStoreType = DeviceAppManager.getDorlebexStoreTypeExists(mContext);
            return (dorlebexStoreType != DeviceAppManager.DORLEBEX_STORE_TYPE.NOT_INSTALLED);
        }

        return false;
    }


}
