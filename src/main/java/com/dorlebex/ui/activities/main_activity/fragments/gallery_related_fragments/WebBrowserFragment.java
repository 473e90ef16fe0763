/*
 * Shows one content item's web page inside a custom web view as a fragment, with a top bar (back,
 * like, info dialog), a loading indicator, full-screen video support and a panel of related items.
 * The item and allowed-site keywords arrive through setContentItem before the view exists, or come
 * back from the saved-state bundle. onViewCreated builds the views through initFragment, and the
 * first onResume opens the page, guarded by mIsPageInitialLoad. For ROVIO items, onPause and later
 * onResume calls tell the page script about background and foreground through invokeJSfunction,
 * and back presses walk the page history first. Pages can close the fragment through two
 * JavaScript bridge methods, and onDetach blanks and then destroys the web view.
 */
package com.dorlebex.ui.activities.main_activity.fragments.gallery_related_fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dorlebex.R;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeClick;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeView;
import com.dorlebex.events.Event;
import com.dorlebex.events.EventManager;
import com.dorlebex.lib.app.data_infrastructure.ContentItem;
import com.dorlebex.lib.app.server_connect.api.ContentRequestAttr.CONTENT_TYPE;
import com.dorlebex.lib.event_loger.ItemAnalyticsData;
import com.dorlebex.lib.util.DeviceUtils;
import com.dorlebex.lib.util.GeneralUtils;
import com.dorlebex.lib.util.SystemUiManager;
import com.dorlebex.likes_managment.LikesManager;
import com.dorlebex.recievers_and_listeners.UserInterfaceUpdateBroadcastReciever;
import com.dorlebex.sdk.api.fullscreen_video_layer.FullScreenVideoEnabledWebChromeClient;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.BaseFragment;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.BaseFragmentEngine;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.BaseFragmentEngine.FRAGMENT_ENTER_DIRECTION;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.BaseFragmentEngine.FRAGMENT_TYPE;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.FragmentData;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.IWebSpecificInterface;
import com.dorlebex.ui.activities.main_activity.fragments.gallery_related_fragments.gallery_helpers.ContentItemAndGalleryClickHelper;
import com.dorlebex.ui.adapters.related.RelatedItemsRecycleViewAdapter;
import com.dorlebex.ui.custom_views.TopBar;
import com.dorlebex.ui.custom_views.TopBar.OnTopBarListener;
import com.dorlebex.ui.custom_views.TopBar.TOP_BAR_ACTION;
import com.dorlebex.ui.custom_views.dorlebex_loader_progres_bar.DorlebexLoadingProgressView;
import com.dorlebex.ui.custom_views.related_items_panel_view.RelatedItemsPanel;
import com.dorlebex.ui.dialogs.ItemInfoDialog;
import com.dorlebex.ui.web_view.DorlebexWebView;

import java.util.ArrayList;

public class WebBrowserFragment extends BaseFragment implements IWebSpecificInterface {


    public static final String TAG = WebBrowserFragment.class.getSimpleName();
    private View mRootView;
    /**
     * Assigned in initWebView and set to null by destroyWebview, so any code that may run after
     * onDetach (posted JavaScript calls, state saving) checks it for null first.
     */
    private DorlebexWebView mDorlebexWebView;
    /**
     * Item being shown. It comes from setContentItem or the "webContentItem" bundle entry, and a
     * related web-site click replaces it. onViewCreated, onPause and the first onResume use it
     * without a null check, so it must be set before the view is created.
     */
    private ContentItem mContentItem;
    private DorlebexLoadingProgressView mLoadingProgressView;
    /**
     * Handed to the web view with every content item it is given, and saved under "webkeyWords".
     */
    private ArrayList<String> mAllowedSitesKeyWords;
    private FullScreenVideoEnabledWebChromeClient webChromeClient;
    /**
     * False until the first onResume opens the page. initWebView resets it, so a rebuilt view
     * opens the page again; every later resume takes the foreground branch instead.
     */
    private boolean mIsPageInitialLoad = false;
    /**
     * Runs the delayed redirect close, JavaScript calls and bridge-triggered closes.
     */
    private GeneralUtils.StaticHandler mHandler = new GeneralUtils.StaticHandler();
    private String mLastOverloadUrl = "";
    protected RelatedItemsPanel mRelatedItemsPanel;
    /**
     * When true, the fragment is shown invisible and backs out on its own after a delay (see
     * onResume). It is kept across recreation under its own bundle key.
     */
    private boolean mIsOpenGooglePlayViaWebBrowser;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The fields are restored before inflating so that onViewCreated, which runs next, already
        // has the item and keywords. The keys match onSaveInstanceState.
        if (savedInstanceState != null) {
            mAllowedSitesKeyWords = savedInstanceState.getStringArrayList("webkeyWords");
            mContentItem = (ContentItem) savedInstanceState.getSerializable("webContentItem");
            mIsOpenGooglePlayViaWebBrowser=savedInstanceState.getBoolean("IsOpenGooglePlayViaWebBrowser");
        }

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        mRootView = inflater.inflate(R.layout.web_browser_layout, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This must run first, since it assigns the web view and top bar that the lines below and
        // onResume use.
        initFragment();
        // ROVIO pages get a background with alpha 1 out of 255, which is almost fully transparent.
        // Turning off the wide viewport and overview mode lays the page out at the web view's own
        // width instead of a zoomed-out desktop width.
        if (mContentItem.getContentType() == CONTENT_TYPE.ROVIO){
            mDorlebexWebView.setBackgroundColor(Color.argb(1, 0, 0, 0));
            mDorlebexWebView.getSettings().setUseWideViewPort(false);
            mDorlebexWebView.getSettings().setLoadWithOverviewMode(false);
        }


        // Puts the saved back/forward history back into the web view that initFragment just built.
        if (savedInstanceState != null) {
            mDorlebexWebView.restoreState(savedInstanceState);
        }


    }


    @Override
    public void onResume() {
        super.onResume();

        // Redirect mode: alpha 0 keeps the fragment invisible. After 12000 ms (12 seconds), if the
        // fragment is not detached, it presses back, broadcasts a request to close the loading
        // dialog, and logs a critical event with the item and advertiser IDs and the web view's
        // last overload URL.
        if (mIsOpenGooglePlayViaWebBrowser) {
            mRootView.setAlpha(0);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isDetached()) {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            getActivity().onBackPressed();
                            Intent intent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.CLOSE_LOADING_PROGRESS_DIALOG.name());
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                        }


                        // Any exception while building or logging the event is dropped, so a
                        // logging failure cannot crash the posted callback.
                        try {
                            Event event = new Event();

                            if (mContentItem != null) {
                                event.addParameterToJsonObject("ItemID", mContentItem.getItemID());
                                event.addParameterToJsonObject("AdvertiserID", mContentItem.getAdvertiserID());

                            }

                            EventManager eventManager = EventManager.getInstance(getContext());
                            eventManager.logEvent(getContext(), "0", "", EventManager.LOG_CRITICAL_LEVEL, event, "WebView Error", "Error opening goggle play redirect", mDorlebexWebView.getLastOverloadUrl());

                        } catch (Exception ignored) {
                        }

                    }
                }
            }, 12000);
        } else {
            // Restores full opacity, so a view hidden during an earlier redirect-mode resume
            // becomes visible again.
            mRootView.setAlpha(1);
        }

        // First resume after the view was built. A store URL opens the DESKTOP fragment through a
        // LOAD_FRAGMENT broadcast when the store package has a launch intent; otherwise, and for
        // every other URL, the system bars are hidden and the page loads.
        if (!mIsPageInitialLoad) {
            mIsPageInitialLoad = true;

            if (mContentItem.getContentData().equals("http://www.dorlebex.net/getStore")) {
                Intent i = DeviceUtils.getLaunchIntentForPackageName(getActivity(), "com.dorlebex.store");
                if (i != null) {

                    FragmentData fragmentData = new FragmentData();
                    fragmentData.mFragmentType= FRAGMENT_TYPE.DESKTOP;
                    fragmentData.mFragmentEnterDirection= FRAGMENT_ENTER_DIRECTION.RIGHT_TO_LEFT;

                    Intent loudnWebgalleryFragmentIntent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name());
                    loudnWebgalleryFragmentIntent.putExtra(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name(), fragmentData);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(loudnWebgalleryFragmentIntent);
                } else {
                    SystemUiManager.hideNavigationAndStatusBar(getActivity().getWindow());
                    mDorlebexWebView.openUrl();
                }
            } else {
                SystemUiManager.hideNavigationAndStatusBar(getActivity().getWindow());
                mDorlebexWebView.openUrl();
            }
        } else {
            // Later resumes: a non-ROVIO item with promoted data triggers the top bar's back
            // action, which leaves the fragment. A ROVIO page is told it is back in the
            // foreground, which pairs with the background call in onPause.
            if (mContentItem.getContentType() != CONTENT_TYPE.ROVIO) {
                if (mContentItem != null && mContentItem.getPromotedData() != null) {
                    mTopBar.onBackButtonAction(null);
                }
            } else {
                invokeJSfunction("javascript:toonsWebApi.appForeground()");
            }

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the orientation from the current resources rather than from newConfig. The top bar
        // stays only in portrait; in landscape it is GONE, so the page gets the full height.
        int orientation = getContext().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT)
            mTopBar.setVisibility(View.VISIBLE);
        else {
            mTopBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only ROVIO pages get the background notice, matching the foreground notice sent by later
        // resumes.
        if (mContentItem.getContentType() == CONTENT_TYPE.ROVIO) {
            invokeJSfunction("javascript:toonsWebApi.appBackground()");
        }
    }

    @Override
    public void onDetach() {
        // The page is blanked and stopped first, then the view is destroyed and its field cleared,
        // so later posted JavaScript calls and state saves skip it.
        resetWebView();

        destroyWebview();

        super.onDetach();
    }

    /**
     * Synchronized, so two callers cannot destroy the same view twice. Any exception from destroy
     * is swallowed, and after destroy the code asks the VM for a garbage collection.
     */
    public synchronized void destroyWebview() {
        try {

            if (mDorlebexWebView != null) {
                mDorlebexWebView.destroy();

                mDorlebexWebView = null;

                System.gc();

            }

        } catch (Exception ignored) {
        }

    }

    public void resetWebView() {
        if (mDorlebexWebView != null) {
            // Loading about:blank replaces the current page before stopLoading halts any load
            // still running.
            mDorlebexWebView.loadUrl("about:blank");
            mDorlebexWebView.stopLoading();
            mDorlebexWebView.clearAnimation();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The web view may already be null here if onDetach ran first; the other entries are saved
        // either way.
        if (mDorlebexWebView != null)
            mDorlebexWebView.saveState(outState);

        outState.putStringArrayList("webkeyWords", mAllowedSitesKeyWords);
        outState.putSerializable("webContentItem", mContentItem);
        outState.putBoolean("IsOpenGooglePlayViaWebBrowser",mIsOpenGooglePlayViaWebBrowser);
        super.onSaveInstanceState(outState);
    }

    /**
     * Order matters: initTopBar must run before initRelaltedPanel, which may hide the top bar's
     * like container. The web view's load listener reads mLoadingProgressView only when it fires,
     * which happens after the page is opened in onResume, so assigning it last is enough.
     */
    protected void initFragment() {

        initWebView();

        initTopBar();

        initRelaltedPanel();

        initDorlebexLoadingProgressView();

        if (mContentItem != null) {
            mTopBar.updateLikeIndication(mContentItem.getIsLiked(), mContentItem.getLikesNumber());
        }


    }

    private void initRelaltedPanel() {
        mRelatedItemsPanel = (RelatedItemsPanel) mRootView.findViewById(R.id.relatedPanel);

        // Handles taps on related items; a null item is ignored.
        mRelatedItemsPanel.setOnRelatedItemClickListener(new RelatedItemsPanel.IOnRelatedItemClickListener() {
            @Override
            public void onRelatedItemClicked(ContentItem contentItem, int itemIndexOnArray) {

                if (contentItem != null) {

                    LinearLayoutManager layoutManager = mRelatedItemsPanel.getLayoutManager();
                    RelatedItemsRecycleViewAdapter adapter = mRelatedItemsPanel.getAdapter();

                    if (layoutManager != null && adapter != null) {


                        // Analytics for the tap. With first visible 2 and last visible 5, the
                        // visible count is 5 - 2 + 1 = 4, and the zero-based array index 0 is
                        // reported as position 1. This logging runs only when the panel has both a
                        // layout manager and an adapter.
                        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                        ItemAnalyticsData itemAnalyticsData = new ItemAnalyticsData();
                        itemAnalyticsData.setNumberOfVisibleItems(lastVisibleItem - firstVisibleItem + 1);
                        itemAnalyticsData.setItemIndexInArray(itemIndexOnArray + 1);
                        itemAnalyticsData.setTotalNumberOfItems(adapter.getItemCount());

                        String category = "Websites";
                        String action = "Website Play - Related Click";

                        // A promoted item counts as "Sponsored Content"/"Click" only when neither
                        // its item ID nor its item source resolves to a launch intent for an
                        // installed package.
                        if (contentItem != null && contentItem.getPromotedData() != null) {
                            if (DeviceUtils.getLaunchIntentForPackageName(DorlebexApplication.getApplicationInstance(), contentItem.getItemID()) == null &&
                                    DeviceUtils.getLaunchIntentForPackageName(DorlebexApplication.getApplicationInstance(), contentItem.getItemSource()) == null) {
                                category = "Sponsored Content";
                                action = "Click";
                            }
                        }



                        LogEventHelperTypeClick.sendRelatedContentClickLog(getActivity(),category,action, "Web Browser", contentItem, itemAnalyticsData);



                    }


                    // A web-site item replaces the current one in place: the web view is given the
                    // new item, the like indicator is updated, the page is opened, related items
                    // are reloaded, a timed BROWSER_PLAYER view event is logged, and the item is
                    // stored for the active kid. Any other content type goes to the shared gallery
                    // click helper.
                    if (contentItem.getContentType() == CONTENT_TYPE.WEB_SITE) {

                        mContentItem = contentItem;



                        mDorlebexWebView.setContentItem(mContentItem, mAllowedSitesKeyWords);

                        mTopBar.updateLikeIndication(mContentItem.getIsLiked(), mContentItem.getLikesNumber());

                        mDorlebexWebView.openUrl();

                        mRelatedItemsPanel.loadRelatedItems(mContentItem);


                        FragmentData fragmentData = new FragmentData();
                        fragmentData.mFragmentType = BaseFragmentEngine.FRAGMENT_TYPE.BROWSER_PLAYER;
                        fragmentData.mContentItem = mContentItem;
                        fragmentData.mCallingScreen ="Web Browser";

                        LogEventHelperTypeView.logTimedEvent(getActivity(),fragmentData);

                        DorlebexApplication.getApplicationInstance().getDatabase().getKidContentTable().insertContentItem(DorlebexApplication.getApplicationInstance().getActiveSession().getActiveKidID(), contentItem);

                    } else {

                        ContentItemAndGalleryClickHelper.onNotSpecifiedContentItemClick(getActivity(), contentItem, true);
                    }
                }
            }


        });


        // Related items load for every item except ROVIO items and the OS info page; for those,
        // the like container is hidden instead.
        if (mContentItem.getContentType() != CONTENT_TYPE.ROVIO && !mContentItem.getContentData().equals("http://dorlebex.net/osinfo/")) {

            mRelatedItemsPanel.loadRelatedItems(mContentItem);
        } else {
            mTopBar.setLikeContainerVisibility(false);
        }
    }

    private void initDorlebexLoadingProgressView() {
        mLoadingProgressView = (DorlebexLoadingProgressView) mRootView.findViewById(R.id.localLoadingProgressView);
    }

    private void initTopBar() {
        // The bar is set up for the web-browser player type before listeners and title are added.
        mTopBar = (TopBar) mRootView.findViewById(R.id.WebBrowserTopBar);
        mTopBar.initTopBar(getActivity(), TopBar.TOP_BAR_TYPE.WEB_BROWSER_PLAYER);
        mTopBar.setTopBarStatus(true);

        mTopBar.setOnTopBarListener(new OnTopBarListener() {
            @Override
            public void onClick(TOP_BAR_ACTION action) {
                // GO_BACK walks the page history only for a ROVIO item that has history; otherwise
                // it presses the activity's back. A failing goBack is ignored.
                switch (action) {
                    case GO_BACK:

                        if (mContentItem!=null&&mContentItem.getContentType() == CONTENT_TYPE.ROVIO && mDorlebexWebView.canGoBack()) {
                            try {
                                mDorlebexWebView.goBack();

                            } catch (Exception ignored) {

                            }
                        } else {

                            if (getActivity() != null && !getActivity().isFinishing()) {
                                getActivity().onBackPressed();

                            }
                        }

                        break;

                    case TOGGLE_LIKE:

                        // Guests cannot like an item; a guest-mode dialog broadcast is sent
                        // instead, with the calling screen and the "like" label.
                        if (!DorlebexApplication.getApplicationInstance().getActiveSession().getParentData().getIsGuest()) {
                             updateLikeStatus();
                        } else {

                            Intent intent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOUNCH_GUEST_MODE_DIALOG.name());
                            intent.putExtra("CallingScreen","Web Browser");
                            intent.putExtra("Label","like");
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                        }

                        break;

                    case OPEN_INFO_DIALOG:


                        // Report opens a new BROWSER_PLAYER fragment for the web-services
                        // "/report" page through a LOAD_FRAGMENT broadcast. Manage runs parental
                        // control for non-guests and shows the guest dialog otherwise. Exit does
                        // nothing.
                        ItemInfoDialog itemInfoDialog = new ItemInfoDialog(getActivity(), new ItemInfoDialog.IOnActionsButtonClickListener() {
                            @Override
                            public void onReportClick() {
                                FragmentData fragmentData = new FragmentData();
                                fragmentData.mFragmentType=FRAGMENT_TYPE.BROWSER_PLAYER;

                                ContentItem contentItem = new ContentItem();
                                contentItem.setContentData(DorlebexApplication.getApplicationInstance().getDorlebexApiManager().getWebServericesURL()+"/report");
                                contentItem.setContentType(CONTENT_TYPE.WEB_SITE);

                                fragmentData.mContentItem = contentItem;
                                fragmentData.mFragmentEnterDirection= FRAGMENT_ENTER_DIRECTION.RIGHT_TO_LEFT;

                                Intent loudnWebgalleryFragmentIntent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name());
                                loudnWebgalleryFragmentIntent.putExtra(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name(), fragmentData);
                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(loudnWebgalleryFragmentIntent);
                            }

                            @Override
                            public void onManageClick() {

                                if (getActivity() != null) {
                                    if (!DorlebexApplication.getApplicationInstance().getActiveSession().getParentData().getIsGuest()) {
                                        ContentItemAndGalleryClickHelper.performParentalControlClick(getActivity(), mTopBar, false, mContentItem.getContentType());
                                    } else {

                                        Intent intent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOUNCH_GUEST_MODE_DIALOG.name());
                                        intent.putExtra("CallingScreen","Web Browser");
                                        intent.putExtra("Label","Manage Content Clicked");
                                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                    }

                                }
                            }

                            @Override
                            public void onExitDialogClicked() {

                            }
                        });
                        itemInfoDialog.setItemDetails(mContentItem);
                        itemInfoDialog.openDialog();
                        break;
                }
            }
        });


        // The title comes from the item, and the like container is hidden when the item has no ID.
        if (mContentItem != null) {
            mTopBar.setTitle(mContentItem.getItemName());
            if (mContentItem.getItemID() == null) {
                mTopBar.setLikeContainerVisibility(false);
            }
        }

        mTopBar.setIcon(R.drawable.gallery_browser_icon);

    }

    /**
     * Only stores the references. Call this before the view is created, because initWebView passes
     * both values to the web view.
     */
    public void setContentItem(ContentItem contentItem, ArrayList<String> allowedWebSitesKeyWords) {
        mContentItem = contentItem;

        mAllowedSitesKeyWords = allowedWebSitesKeyWords;
    }

    private void initWebView() {

        // Reset so the next onResume treats this freshly built view as a first load and opens the
        // page.
        mIsPageInitialLoad = false;
        mDorlebexWebView = (DorlebexWebView) mRootView.findViewById(R.id.DorlebexWebView);
        mDorlebexWebView.initForTarget(DorlebexWebView.WEB_CONTENT_TYPE.WEB_SITE);

        mDorlebexWebView.setContentItem(mContentItem, mAllowedSitesKeyWords);


        mDorlebexWebView.setOnDownloadApkFileFinishedListener(new DorlebexWebView.IOnDownloadApkFileFinishedListener() {
            @Override
            public void onDownloadApkFinished() {

                // The block mode is stopped only when the allowed keywords contain "dorlebex.net".
                if (mAllowedSitesKeyWords.contains("dorlebex.net")) {
                    DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper().stopBlockMode();

                }
            }
        });

        // The same object is exposed to page scripts under two names, "DorlebexAndroid" and "Bridge",
        // so pages using either name reach onInvokeCloseClick and closeWebView.
        mDorlebexWebView.addJavascriptInterface(this, "DorlebexAndroid");
        mDorlebexWebView.addJavascriptInterface(this, "Bridge");


        // Starts and stops the local loading animation as pages begin and finish loading.
        mDorlebexWebView.setOnWebLoadListener(new DorlebexWebView.IOnWebViewLoadListener() {
            @Override
            public void onLoadStarted() {
                mLoadingProgressView.startLoadingAnimation(false);
            }

            @Override
            public void onLoadFinished() {
                mLoadingProgressView.stopLoadingAnimation();
            }
        });

        // Initialize a new WebChromeClient

        // Layouts used to swap between the regular page and full screen video
        View nonVideoLayout = mRootView.findViewById(R.id.nonVideoLayout);
        // Both containers are made visible, and the client gets the regular layout, the
        // full-screen container, no placeholder, and the web view.
        nonVideoLayout.setVisibility(View.VISIBLE);
        ViewGroup videoLayout = (ViewGroup) mRootView.findViewById(R.id.videoLayoutFullScreenContainer);
        videoLayout.setVisibility(View.VISIBLE);
        ViewGroup webViewPlaceholder = null;

        // onProgressChanged is overridden with an empty body, so progress updates have no effect;
        // the loading state comes only from the load listener.
        webChromeClient = new FullScreenVideoEnabledWebChromeClient(nonVideoLayout, videoLayout, webViewPlaceholder, mDorlebexWebView) {
            @Override
            public void onProgressChanged(WebView view, int progress) {

            }


        };

        webChromeClient.setOnToggledFullscreen(new FullScreenVideoEnabledWebChromeClient.ToggledFullscreenCallback() {
            @Override
            public void toggledFullscreen(boolean fullscreen) {
                // Hide or restore the window decorations and system bars when video enters or leaves full screen
                if (fullscreen) {
                    // Entering full screen sets FLAG_FULLSCREEN and FLAG_KEEP_SCREEN_ON by OR-ing
                    // them into the window flags, then hides the status and navigation bars in
                    // immersive mode.
                    WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getActivity().getWindow().setAttributes(attrs);
                    int targetSdkVersion = android.os.Build.VERSION.SDK_INT;
                    getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                } else {
                    // Leaving full screen clears both flags with AND-NOT. On API 14 and above it
                    // also makes the system UI visible again.
                    WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getActivity().getWindow().setAttributes(attrs);
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                }
            }
        });

        mDorlebexWebView.setWebChromeClient(webChromeClient);
    }

    /**
     * Reports whether the current item has a channel as its top level; with no item it returns
     * false.
     */
    public boolean isHasChannel() {
        if (mContentItem != null) {
            return mContentItem.isItemHasChannelAsTopLevel();
        }

        return false;
    }


    /**
     * Does nothing when there is no active session. Otherwise it sends the item's current like
     * state to the likes manager. The callback writes the new state and count back into the item
     * and refreshes the top bar, so the item keeps matching what the bar shows.
     */
    private void updateLikeStatus() {

        if (DorlebexApplication.getApplicationInstance().getActiveSession() != null) {
            LikesManager likesManager = DorlebexApplication.getApplicationInstance().getLikesManager();
            likesManager.invokeLikeUnlikeAction(getActivity(), mContentItem, mContentItem.getIsLiked(), new LikesManager.IonLikeStatusChangedListener() {
                @Override
                public void onLikeStatusChanged(boolean isLiked, String likesNumber) {
                    mContentItem.setIsLiked(isLiked);
                    mContentItem.setLikesNumber(likesNumber);
                    mTopBar.updateLikeIndication(mContentItem.getIsLiked(), mContentItem.getLikesNumber());
                }
            }, "Web Browser");
        }


    }

    public void setIsOpenGooglePlayViaWebBrowser(boolean isOpenGooglePlayViaWebBrowser) {
        mIsOpenGooglePlayViaWebBrowser = isOpenGooglePlayViaWebBrowser;
    }


    /**
     * Forwards a touch at the given coordinates to the related panel, which decides whether it
     * hits an item.
     */
    @Override
    public void delegateBottomBarClick(int x, int y) {
        if (mRelatedItemsPanel != null) {
            mRelatedItemsPanel.checkTouchAndPerfomClickIfNeeded(x, y);
        }

    }

    /**
     * Returns false when it has used the back press itself to step back in a ROVIO page's history
     * (even if goBack threw), and true to let the caller handle back normally.
     */
    public boolean isCanGoBack() {
        if (mContentItem != null && mContentItem.getContentType() == CONTENT_TYPE.ROVIO && mDorlebexWebView.canGoBack()) {
            try {
                mDorlebexWebView.goBack();

            } catch (Exception ex) {


            }
            return false;
        } else {
            return true;
        }
    }



    /**
     * The call is posted to the handler, and the null check is repeated inside, because
     * destroyWebview may clear the field between posting and running. On KitKat and above it uses
     * evaluateJavascript with no result callback; older versions load the string as a URL, which
     * is why callers prefix it with "javascript:".
     */
    public void invokeJSfunction(final String function) {

        try {
            if (mDorlebexWebView != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mDorlebexWebView == null) {
                            return;
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            mDorlebexWebView.evaluateJavascript(function, null);
                        } else {
                            mDorlebexWebView.loadUrl(function);
                        }
                    }
                });

            }
        } catch (Exception ignore) {
        }
    }

    /**
     * WebView calls bridge methods on its own background thread, so the back press is posted
     * through the handler instead of touching the activity here. It is skipped when the activity
     * is gone or finishing.
     */
    @Override
    @JavascriptInterface
    public void onInvokeCloseClick() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().onBackPressed();
                }
            }
        });
    }

    /**
     * Same close path as onInvokeCloseClick, reached by pages that call this name instead.
     */
    @Override
    @JavascriptInterface
    public void closeWebView() {

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().onBackPressed();
                }
            }
        });
    }

}
