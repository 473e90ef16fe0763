/*
 * Runs one interstitial or rewarded ad through load and show. load() asks the content loader for a
 * waterfall of items. The first item's HTML page goes into a single shared web view, whose
 * callbacks report whether the ad is ready. A VAST item that is not ready falls through to the
 * next item. A private view state (CLOSED, LOADING, LOADED, SHOWING) decides which calls take
 * effect, so load() must reach LOADED before show() starts the ad activity. Results are posted on
 * EventBus, tagged with the placement's unique id.
 */
package com.dorlebex.sdk.api.ui_views.interstitial;

import android.content.Context;
import android.content.Intent;

import com.dorlebex.sdk.api.DorlebexInterstitial;
import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.general.ContentLogicLoader;
import com.dorlebex.sdk.api.general.EventMessage;
import com.dorlebex.sdk.api.general.UniquePlacement.UniqueInterstitialListener;
import com.dorlebex.sdk.api.general.UniquePlacement.UniquePlacementHelper;
import com.dorlebex.sdk.api.general.WidgetEventMessage;
import com.dorlebex.sdk.api.general.assets_handling.AssetUtil;
import com.dorlebex.sdk.api.general.database.DatabaseManager;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.general.utils.PropertiesObj;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.SdkCookieManager;
import com.dorlebex.ui.custom_views.html_video_player.you_tube_iframe.StorageLife;
import com.dorlebex.sdk.api.structure.ContentData;
import com.dorlebex.sdk.api.structure.ContentItem;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlManager;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewWrapper;
import com.dorlebex.sdk.api.ui_views.html_view.IOnHtmlWebViewInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class IntrstWrapper {
    protected final static int REQUEST_FILTER_TIMEOUT = 1000 * 5;
    protected static IntrstWrapper mInstance;
    protected ContentData mContentData;
    /**
     * Holds the items from the latest onDataReady and is replaced as a whole each time.
     * validateLayoutAndAssets reads it while it is still empty to decide whether to load the
     * app-wide default page.
     */
    private ArrayList<ContentItem> mContentList = new ArrayList<>(); //TODO - do we need contend list and the content at the same time?
    protected ContentLogicLoader mContentLogicLoader;
    /**
     * Becomes true once the web view reports onViewReady, so validateIfPrepared stops reloading
     * the default page after that.
     */
    protected boolean mIsInitializationFinished = false;
    protected boolean mIsLoaded = false;
    /**
     * Stops show() from launching a second activity while the state is still LOADED; load() and
     * onAdClose clear it.
     */
    protected boolean mIsShowRequested = false;
    protected boolean mIsLoadRequested = false;
    protected String mStyleId;
    protected long mLoadRequestTM = 0;
    protected DorlebexInterstitial.AD_TYPE mAdRequestType = DorlebexInterstitial.AD_TYPE.INTERSTITIAL;
    /**
     * Used with tryLock, so a concurrent caller skips the style parse instead of waiting; it only
     * guards starting the async parse, not its callback.
     */
    protected Lock raceConditionLock = new ReentrantLock();
    protected JSONObject mProperties;
    protected JSONObject mAdProperties;
    protected Lock mLaunchLock;
    protected boolean mIsLoadRequestedWhileNotReady;
    protected HtmlViewWrapper webView;
    protected InnerHelperInterface mInnerHelperInterface;
    protected Context mContext;
    /**
     * Index into mContentList of the item now in the web view; onDataReady and load() reset it to
     * 0, and loadNextInterstitial advances it.
     */
    private int mCurrentIndex;
    private VIEW_STATE mViewState;
    /**
     * When true, a ready ad is shown at once and the OPENED, CLOSED, READY and LOAD_FAILED events
     * are not posted; rewarded, no-offers and content-failure events are still posted.
     */
    private boolean mIsLocal = false;  //Indicates if this interstial was initialized from local request or not
    private UniquePlacementHelper mUniquePlacementHelper;


    /**
     * Moves CLOSED to LOADING in load(), LOADING to LOADED on a ready callback, and LOADED to
     * SHOWING after the activity starts; failures, no offers and the placement close listener
     * return it to CLOSED.
     */
    public enum VIEW_STATE {
        CLOSED,
        LOADING,
        LOADED,
        SHOWING,
    }


    public IntrstWrapper(Context context) {
        // Starting in CLOSED lets the first load() get past its state guards.
        setStateClosed();
        mContext = context;
        mUniquePlacementHelper = new UniquePlacementHelper();
        // A close reported through the placement helper sets CLOSED before onAdClose, so a later
        // load() is accepted again.
        mUniquePlacementHelper.setInternalInterstitialListener(new UniqueInterstitialListener() {
            @Override
            public void onInterstitialClose() {
                setStateClosed();
                if (mInnerHelperInterface != null) {
                    mInnerHelperInterface.onAdClose();
                }
            }
        });

        // EventBus throws if the same subscriber registers twice, so registration is guarded here
        // and in validateIfPrepared.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mLaunchLock = new ReentrantLock();

        // If the SDK is not initialised yet, the style parse waits for the INIT_SDK event handled
        // in onHandleEvent.
        if (DorlebexSDK.isInitialised()) {
            validateLayoutAndAssets();
        }

        mInnerHelperInterface = new InnerHelperInterface() {
            @Override
            public void onAdOpen() {
                if (!mIsLocal) {
                    sendEventToEventBus(EventMessage.MessageType.OPENED);
                }
            }

            @Override
            public void onAdClose() {
                if (!mIsLocal) {
                    sendEventToEventBus(EventMessage.MessageType.CLOSED);
                }
                // Only the flags are cleared here; the view state itself is reset by the placement
                // close listener.
                mIsShowRequested = false;
                mIsLoaded = false;

                //Reset the widget storage
                if (mAdRequestType != null && mAdRequestType == DorlebexInterstitial.AD_TYPE.REWARDED_VIDEO) {
                    SdkCookieManager.resetStorage(mContext, WidgetType.WIDGET_TYPE_INTERSTITIAL_REWARDED.getStringValue(), StorageLife.WIDGET);
                } else {
                    SdkCookieManager.resetStorage(mContext, WidgetType.WIDGET_TYPE_INTERSTITIAL.getStringValue(), StorageLife.WIDGET);
                }
            }
        };

        mContentLogicLoader = new ContentLogicLoader(new ContentLogicLoader.IOnContentDataReadyCallback() {
            @Override
            public void onDataReady(ContentData contentData) {
                mContentData = contentData;
                mContentList = new ArrayList<>();
                // Items are copied into a fresh list so later index lookups never see the loader's
                // own collection.
                mContentList.addAll(mContentData.getContentDataItems());

                // With an empty item list no page is loaded and the view state is left as it is.
                if (mContentList.size() > 0) {
                    mCurrentIndex = 0;
                    ContentItem item = mContentList.get(mCurrentIndex);
                    // The URL is the item's own URL, else the default for its HTML type, else the
                    // app-wide interstitial link; if all are null, nothing is loaded.
                    String htmlUrl = getUrlFromContent(item);
                    PropertiesObj properties = DatabaseManager.getInstance(mContext).getConfigTable().loadAppProperties();
                    String url;
                    if (htmlUrl != null) {
                        url = htmlUrl;
                    } else {
                        url = properties.getInterstitialHtmlLink();
                    }

                    if (url != null) {
                        prepareWebViewWithLink(url);
                    }
                }
            }

            @Override
            public void onLoadContentFailed() {
                sendEventToEventBus(EventMessage.MessageType.LOAD_FAILED);
                // Returning to CLOSED lets the caller retry with load().
                setStateClosed();
            }

            @Override
            public void onNoContentOffers() {
                sendEventToEventBus(EventMessage.MessageType.NO_OFFERS);
                setStateClosed();
            }
        });
    }

    public InnerHelperInterface getHelperInterface() {
        return mInnerHelperInterface;
    }

    private void validateLayoutAndAssets() {
        // If another thread holds the lock, this call returns without parsing.
        if (raceConditionLock.tryLock()) {
            try {
                AssetUtil.parseStyleAsync(mContext, AssetUtil.ParserAsyncTask.StyleType.INTERSTITIAL_STYLE, new AssetUtil.ParserAsyncTask.IOnStyleParseListener() {
                    @Override
                    public void onParseFinished(boolean isOk) {
                        if (isOk) {
                            //layout initialized successfully
                            mProperties = DatabaseManager.getInstance(mContext).getConfigTable().loadProperties(DorlebexInterstitial.TAG);
                            if (mProperties != null) {
                                // The style id feeds the waterfall request in load() and the
                                // styleId extra in openView.
                                mStyleId = mProperties.optString("style_id");
                            }

                            PropertiesObj properties = DatabaseManager.getInstance(mContext).getConfigTable().loadAppProperties();
                            // A waterfall item that already arrived keeps its own page.
                            if (properties != null && mContentList.isEmpty()) {
                                prepareWebViewWithLink(properties.getInterstitialHtmlLink());
                            }
                        } else {
                            sendEventToEventBus(EventMessage.MessageType.LOAD_FAILED);
                        }
                    }
                });
            } finally {
                raceConditionLock.unlock();
            }
        }
    }

    /**
     * Creates the web view for the current ad type; it is called only once, when webView is still
     * null.
     */
    protected void generateHtmlView() {
        webView = HtmlManager.initIntrstDefaultHtmlView(mContext, mAdRequestType);
    }


    /**
     * Builds the web view and its listener once; later calls only set the widget type and load the
     * new URL into the same view.
     */
    private synchronized void prepareWebViewWithLink(String url) {
        if (webView == null) {
            generateHtmlView();

            webView.setHtmlWebViewListener(new IOnHtmlWebViewInterface() {
                @Override
                public void onViewReady() {
                    super.onViewReady();

                    // onViewReady can fire for the default page before any waterfall data arrives;
                    // then no content is pushed, and only the finished flag is set.
                    if (mContentList.size() > mCurrentIndex) {
                        ContentItem contentItem = mContentList.get(mCurrentIndex);

                        org.json.JSONArray contentJson = contentItem.getJSONitem();
                        // mContentData is set in the same onDataReady that fills mContentList, so
                        // it is present whenever the bounds check passes.
                        HashMap<String, Integer> keys = mContentData.getmKeysMap();
                        String stringContent = contentJson.toString();
                        JSONObject stringObj = new JSONObject(keys);
                        String keysJson = stringObj.toString();
                        // The page receives two JSON strings: the keys map as an object and the
                        // item's JSON array.
                        webView.loadContent(keysJson, stringContent);
                    }
                    mIsInitializationFinished = true;
                }

                @Override
                public void onNotifyVastReady(boolean isVastReady, JSONObject adProperties) {
                    super.onNotifyVastReady(isVastReady, adProperties);

                    // Kept for openView, which reads interstitial_lock from it.
                    mAdProperties = adProperties;
                    mIsLoadRequested = false;

                    if (isVastReady) {
                        setStateLoaded(); //TODO - can this be initialised always after setReady?
                        if (!mIsLocal) {
                            sendEventToEventBus(EventMessage.MessageType.READY);
                        } else {
                            show();
                        }
                    } else {
                        // For example, with 3 items a failure at index 0 gives 0 < 2, so index 1
                        // loads; a failure at index 2 gives 2 < 2, false, so LOAD_FAILED is posted
                        // and the state goes back to CLOSED.
                        if (hasAnotherInterstitial()) {
                            loadNextInterstitial();
                        } else {
                            //Video is not ready
                            mIsLoaded = false;
                            if (!mIsLocal) {
                                sendEventToEventBus(EventMessage.MessageType.LOAD_FAILED);
                            }
                            setStateClosed(); //TODO - can this be initialised always after setReady?
                        }
                    }

                    // The widget type is set again after each ready callback, matching the current
                    // ad type.
                    if (mAdRequestType != null && mAdRequestType == DorlebexInterstitial.AD_TYPE.REWARDED_VIDEO) {
                        webView.setWidgetType(WidgetType.WIDGET_TYPE_INTERSTITIAL_REWARDED.getStringValue());
                    } else {
                        webView.setWidgetType(WidgetType.WIDGET_TYPE_INTERSTITIAL.getStringValue());
                    }
                }

                @Override
                public void onNotifyAdReady(boolean isReady, JSONObject adProperties) {
                    super.onNotifyAdReady(isReady, adProperties);


                    mAdProperties = adProperties;
                    mIsLoadRequested = false;

                    // Like the VAST path, a ready ad moves the view state to LOADED and also marks
                    // mIsLoaded.
                    if (isReady) {
                        mIsLoaded = true;
                        setStateLoaded();
                        if (!mIsLocal) {
                            sendEventToEventBus(EventMessage.MessageType.READY);
                        } else {
                            show();
                        }
                    } else {
                        //Video is not ready
                        mIsLoaded = false;
                        if (!mIsLocal) {
                            sendEventToEventBus(EventMessage.MessageType.LOAD_FAILED);
                        }
                        setStateClosed(); //TODO - can this be initialised always after setReady?
                    }

                    if (mAdRequestType != null && mAdRequestType == DorlebexInterstitial.AD_TYPE.REWARDED_VIDEO) {
                        webView.setWidgetType(WidgetType.WIDGET_TYPE_INTERSTITIAL_REWARDED.getStringValue());
                    } else {
                        webView.setWidgetType(WidgetType.WIDGET_TYPE_INTERSTITIAL.getStringValue());
                    }
                }

                @Override
                public void onClose() {
                    super.onClose();

                    // Only posts a widget close event typed by ad kind; the view state is not
                    // changed here.
                    WidgetEventMessage eventMessage;
                    if (mAdRequestType != null && mAdRequestType == DorlebexInterstitial.AD_TYPE.REWARDED_VIDEO) {
                        eventMessage = new WidgetEventMessage(EventMessage.MessageType.INTERSTITIAL_AD_CLOSE, WidgetType.WIDGET_TYPE_INTERSTITIAL_REWARDED);
                    } else {
                        eventMessage = new WidgetEventMessage(EventMessage.MessageType.INTERSTITIAL_AD_CLOSE, WidgetType.WIDGET_TYPE_INTERSTITIAL);
                    }
                    EventBus.getDefault().post(eventMessage);
                }


                @Override
                public void onHtmlFinishedLoading() {
                    super.onHtmlFinishedLoading();
                }

                @Override
                public void onRewarded() {
                    super.onRewarded();

                    // Posted whether or not the request is local.
                    sendEventToEventBus(EventMessage.MessageType.REWARDED);
                }

                @Override
                public void onRewardedVideoStarted() {
                    super.onRewardedVideoStarted();

                    sendEventToEventBus(EventMessage.MessageType.REWARDED_VIDEO_STARTED);
                }
            });
        }

        // Set on every call because setAdType or load() may change the ad type between loads.
        if (mAdRequestType != null && mAdRequestType == DorlebexInterstitial.AD_TYPE.REWARDED_VIDEO) {
            webView.setWidgetType(WidgetType.WIDGET_TYPE_INTERSTITIAL_REWARDED.getStringValue());
        } else {
            webView.setWidgetType(WidgetType.WIDGET_TYPE_INTERSTITIAL.getStringValue());
        }

        webView.loadHtml(url);
    }

    private void sendEventToEventBus(EventMessage.MessageType eventType) {
        EventMessage eventMessage = new EventMessage(eventType);
        // The placement's unique id lets subscribers tell this instance's events apart from
        // others.
        eventMessage.setAdditionalParam(getPlacementHelper().getUniqueId());
        EventBus.getDefault().post(eventMessage);
    }


    /**
     * Callers must first check hasAnotherInterstitial, since the index is advanced and read
     * without a bounds check here; URL selection matches onDataReady.
     */
    private void loadNextInterstitial() {
        mCurrentIndex++;
        ContentItem item = mContentList.get(mCurrentIndex);
        String htmlUrl = getUrlFromContent(item);
        PropertiesObj properties = DatabaseManager.getInstance(mContext).getConfigTable().loadAppProperties();
        String url;
        if (htmlUrl != null) {
            url = htmlUrl;
        } else {
            url = properties.getInterstitialHtmlLink();
        }

        if (url != null) {
            prepareWebViewWithLink(url);
        }
    }


    private boolean hasAnotherInterstitial() {
        // True only while an item remains after the current index; an empty list gives 0 < -1,
        // false.
        return (mCurrentIndex < mContentList.size() - 1);
    }

    public void setAdType(DorlebexInterstitial.AD_TYPE adType) {
        mAdRequestType = adType;
    }

    public DorlebexInterstitial.AD_TYPE getAdType() {
        return mAdRequestType;
    }

    synchronized public void load(DorlebexInterstitial.AD_TYPE adType) {
        // Only the CLOSED state gets past these three checks, so repeated calls during a load or
        // show are ignored.
        if (isStateShowing()) { //Show was requested but was not opened
            return;
        }

        if (isStateLoading()) {
            return;
        }

        if (isStateLoaded()) {
            return;
        }

        mIsShowRequested = false;
        mAdRequestType = adType;

        //sending event to load native ads
        if (mAdRequestType == DorlebexInterstitial.AD_TYPE.INTERSTITIAL) {
            // The interstitial type sends "0"; every other type, including rewarded video, sends
            // "1" and the rewarded widget type.
            mContentLogicLoader.loadWaterfall(mContext, WidgetType.WIDGET_TYPE_INTERSTITIAL.getStringValue(), mStyleId, "0");
        } else {
            mContentLogicLoader.loadWaterfall(mContext, WidgetType.WIDGET_TYPE_INTERSTITIAL_REWARDED.getStringValue(), mStyleId, "1");
        }

        // The index restarts at 0 so the fallback chain begins from the first item.
        mCurrentIndex = 0;
        setStateLoading();
    }

    private boolean isStateLoaded() {
        return mViewState == VIEW_STATE.LOADED;
    }

    private boolean isStateLoading() {
        return mViewState == VIEW_STATE.LOADING;
    }

    private boolean isStateShowing() {
        return mViewState == VIEW_STATE.SHOWING;
    }

    private boolean isStateClosed() {
        return mViewState == VIEW_STATE.CLOSED;
    }

    private void setStateClosed() {
        mViewState = VIEW_STATE.CLOSED;
    }

    private void setStateShowing() {
        mViewState = VIEW_STATE.SHOWING;
    }

    private void setStateLoaded() {
        mViewState = VIEW_STATE.LOADED;
    }

    private void setStateLoading() {
        mViewState = VIEW_STATE.LOADING;
    }

    synchronized public void show() {
        if (isStateLoaded()) {
            // The state only becomes SHOWING after startActivity returns, so this flag blocks a
            // second launch in the meantime.
            if (!mIsShowRequested) {
                mIsShowRequested = true;
                openView();
            }
        } else {
            // Calls made in any state other than LOADED, including SHOWING, only log a warning.
            SDKLogger.printWarningLog("DorlebexInterstitial", "Interstitial Ad is not loaded! Please call loadAd() first.");
        }
    }

    public boolean isInterstitialLoaded() {
        return isStateLoaded();
    }


    synchronized protected void openView() {

        // tryLock makes a concurrent launch return without waiting instead of starting a second
        // activity.
        if (mLaunchLock.tryLock()) {
            try {
                Intent intent = new Intent(mContext, DorlebexAdActivity.class);
                intent.putExtra("styleId", mStyleId);
                intent.putExtra("unique_placement_id_key", mUniquePlacementHelper.getUniqueId());
                intent.putExtra("ad_type_key", mAdRequestType);
                if (mAdProperties != null) {
                    // interstitial_lock defaults to false; without ad properties the disableBack
                    // extra is not added at all.
                    boolean disableBack = mAdProperties.optBoolean("interstitial_lock", false);
                    intent.putExtra("disableBack", disableBack);
                }
                // SINGLE_TOP with REORDER_TO_FRONT brings back an existing activity instance
                // instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                if (mInnerHelperInterface != null) {
                    // OPENED is posted before startActivity, so it is sent even if the launch then
                    // throws.
                    mInnerHelperInterface.onAdOpen();
                }

                // in case it was called not from activity context, FLAG_ACTIVITY_NEW_TASK should be used.
                mContext.startActivity(intent);
                setStateShowing();
            } catch (Exception e) {
                // Any launch failure returns the state to CLOSED so load() can run again.
                setStateClosed();
            } finally {
                mLaunchLock.unlock();
            }
        }
    }


    @Subscribe
    public void onHandleEvent(EventMessage event) {
        if (event.getMessageType() == EventMessage.MessageType.INIT_SDK) {
            validateLayoutAndAssets();
        }
    }

    public void validateIfPrepared() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Until the web view has reported ready once, each call loads the app-wide default page
        // again.
        if (!mIsInitializationFinished) {
            PropertiesObj properties = DatabaseManager.getInstance(mContext).getConfigTable().loadAppProperties();
            if (properties != null) {
                prepareWebViewWithLink(properties.getInterstitialHtmlLink());
            }
        }
    }

    private String getUrlFromContent(ContentItem contentItem) {
        // For example, an MRAID item with no URL takes the "mraid" default; HTML types not listed
        // in the switch keep a null URL.
        String htmlUrl = contentItem.getHTMLUrl();
        PropertiesObj propertiesObj = DatabaseManager.getInstance(mContext).getConfigTable().loadAppProperties();
        if (htmlUrl == null) { //no url was supplied. Checking if there is a default url for this type.
            switch (contentItem.getHtmlType()) {
                case VAST:
                    htmlUrl = propertiesObj.getInterstitialDefaultLinkForType("vast");
                    break;
                case MRAID:
                    htmlUrl = propertiesObj.getInterstitialDefaultLinkForType("mraid");
                    break;
                case DOUBLE_CLICK:
                    htmlUrl = propertiesObj.getInterstitialDefaultLinkForType("double_click");
                    break;
                case SUPER_AWESOME:
                    htmlUrl = propertiesObj.getInterstitialDefaultLinkForType("super_awesome");
                    break;
                case JAVASCRIPT:
                    htmlUrl = propertiesObj.getInterstitialDefaultLinkForType("javascript");
                    break;
            }
        }
        return htmlUrl;
    }

    public void setIsLocalRequest(boolean isLocal) {
        // Must be set before load(), since the ready callbacks read it to choose between posting
        // READY and showing at once.
        mIsLocal = isLocal;
    }

    public boolean getIsLocal() {
        return mIsLocal;
    }

    public UniquePlacementHelper getPlacementHelper() {
        return mUniquePlacementHelper;
    }

    public interface InnerHelperInterface {
        void onAdOpen();

        void onAdClose();

    }


}
