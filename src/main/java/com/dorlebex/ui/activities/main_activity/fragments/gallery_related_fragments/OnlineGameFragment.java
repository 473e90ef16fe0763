/*
 * Hosts one online game in a web view and lets the player switch to other games from a
 * related-items panel. Either setContentItem or a restored bundle must supply the item before the
 * view is created, because initFragment reads it for the title and the lock check. A locked item
 * shows an unlock container with a thumbnail and premium plans. Unlocking happens through the
 * plans listener or through the coin purchase in startBuyContentProcess; either way the container
 * fades out and loadUrl starts the game. The web view client blocks plain http, keeps navigation
 * to allowed keywords and sends store links to an external activity. onResume loads the game if it
 * is unlocked, onPause blanks the web view, and onDetach also clears pending handler callbacks.
 */
package com.dorlebex.ui.activities.main_activity.fragments.gallery_related_fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.dorlebex.R;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.event_logger.log_helpers.LogEventHelper;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeClick;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeView;
import com.dorlebex.lib.animation.AnimationHelper;
import com.dorlebex.lib.animation.ViewAnimationListener;
import com.dorlebex.lib.animation.animation_implementations.FadeAnimation;
import com.dorlebex.lib.app.data_infrastructure.ContentItem;
import com.dorlebex.lib.app.data_infrastructure.KidData;
import com.dorlebex.lib.app.server_connect.api.ContentRequestAttr;
import com.dorlebex.lib.event_loger.ItemAnalyticsData;
import com.dorlebex.lib.server_connect.api.BaseAPIManager;
import com.dorlebex.lib.server_connect.api.WebServiceResult;
import com.dorlebex.lib.store.data_infrastructure.BalanceItem;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.lib.util.DeviceUtils;
import com.dorlebex.lib.util.SystemUiManager;
import com.dorlebex.likes_managment.LikesManager;
import com.dorlebex.recievers_and_listeners.UserInterfaceUpdateBroadcastReciever;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.ui.activities.main_activity.OnlineGamesActivity;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.BaseFragment;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.BaseFragmentEngine;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.FragmentData;
import com.dorlebex.ui.activities.main_activity.fragments.gallery_related_fragments.gallery_helpers.ContentItemAndGalleryClickHelper;
import com.dorlebex.ui.adapters.related.RelatedItemsRecycleViewAdapter;
import com.dorlebex.ui.custom_views.KenBurnsView;
import com.dorlebex.ui.custom_views.TopBar;
import com.dorlebex.ui.custom_views.premium_plans_container_view.PremiumPlansContainerView;
import com.dorlebex.ui.custom_views.related_items_panel_view.RelatedItemsPanel;
import com.dorlebex.ui.dialogs.ItemInfoDialog;
import com.dorlebex.ui.dialogs.DorlebexLoadingDialog;
import com.dorlebex.ui.dialogs.webview.WebViewHelperUtils;
import com.dorlebex.ui.web_view.DorlebexWebView;

import java.util.ArrayList;

/**
 * The screen state lives in the fields below and is shared by the lifecycle callbacks, the top bar
 * listener, the related panel listener and the purchase callbacks. All of these run on the main
 * thread.
 */
public class OnlineGameFragment extends BaseFragment {

    public static final String TAG = OnlineGameFragment.class.getSimpleName();
    /**
     * The same view is reused for every game. loadUrl points it at the current item's content
     * data, and about:blank replaces the page whenever play stops or switches.
     */
    private  DorlebexWebView dorlebexCustomWebView;
    private View mRootView;
    /**
     * When true, the back action steps back once in web history instead of leaving the screen, and
     * the flag resets to false after that single step.
     */
    private boolean mIsFeedView = false;
    /**
     * Guards startLoadingDialog so that repeated calls send only one launch broadcast until
     * stopLoadingDialog clears it.
     */
    private boolean mIsLoadingView = false;
    /**
     * Keywords checked by WebViewHelperUtils.isUrlAllowed for each navigation. They survive
     * recreation under the key "gamekeyWords".
     */
    protected ArrayList<String> mAllowedSitesKeyWords;
    /**
     * The game currently shown. A related game click replaces it. It is saved under
     * "gameContentItem" so the lock state and URL come back after recreation.
     */
    private ContentItem mContentItem;
    protected RelatedItemsPanel mRelatedItemsPanel;
    private View mUnlockContainer;
    private KenBurnsView mKenBurnsView;
    private ImageView mBottomImageView;
    public DorlebexLoadingDialog mDorlebexLoadingDialog;
    protected LinearLayout mLikesButtonLay;
    /**
     * Main-looper handler that runs the 12 second loading-dialog timeout. onDetach empties its
     * queue.
     */
    private Utils.StaticHandler staticHandler;
    /**
     * Assigned only when the item was locked at the moment initUnlockContainer ran, so it stays
     * null for screens that opened on an unlocked game. Every use checks for null.
     */
    private PremiumPlansContainerView mPremiumPlansContainerView;


    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restoring happens before initFragment because the top bar, unlock container and related
        // panel all read mContentItem and mAllowedSitesKeyWords during setup.
        if (savedInstanceState != null) {
            mAllowedSitesKeyWords = savedInstanceState.getStringArrayList("gamekeyWords");
            mContentItem = (ContentItem) savedInstanceState.getSerializable("gameContentItem");
        }
        mRootView = inflater.inflate(R.layout.online_games_layout, container, false);
        initFragment();

        // The web view history can only be restored after initWebView has looked up
        // dorlebexCustomWebView inside initFragment.
        if (savedInstanceState != null) {
            dorlebexCustomWebView.restoreState(savedInstanceState);
        }

        mIsFeedView = false;
        return mRootView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();
        FragmentData currentFragmentData = new FragmentData();
        currentFragmentData.mFragmentType = BaseFragmentEngine.FRAGMENT_TYPE.ONLINE_GAME_PLAYER;
        currentFragmentData.mContentItem = mContentItem;

        // Runs on every resume so the game stays full screen after returning from another screen
        // or dialog.
        SystemUiManager.hideNavigationAndStatusBar(getActivity().getWindow());

        // Null when the screen opened on an unlocked item, because the plans view is only looked
        // up for locked items.
        if (mPremiumPlansContainerView!=null) {
            mPremiumPlansContainerView.loadPremiumPlansIfneeded(mContentItem);
        }

        // A locked game waits for one of the unlock callbacks, which call loadUrl themselves.
        // Because onPause blanks the page, each resume restarts an unlocked game from its URL.
        if (!mContentItem.getIsItemLocked()) {
            loadUrl();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        // Blanks and stops the page before the base pause so the game does not keep running while
        // the screen is hidden.
        stopWebView();
        super.onPause();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDetach() {
        // The web view is blanked and the close-dialog broadcast is sent while getActivity() is
        // still available for LocalBroadcastManager.
        resetWebView();
        stopLoadingDialog();

        // Removes the pending 12 second timeout so its runnable cannot fire after the fragment has
        // left its activity.
        staticHandler.removeCallbacksAndMessages(null);
        super.onDetach();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        // The web view history, the keywords and the item all go into one bundle, and onCreateView
        // reads back the keywords and the item under the same keys.
        dorlebexCustomWebView.saveState(outState);
        outState.putStringArrayList("gamekeyWords", mAllowedSitesKeyWords);
        outState.putSerializable("gameContentItem", mContentItem);
        super.onSaveInstanceState(outState);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The order matters. initWebView creates the handler and the web view, and initTopBar assigns
     * mTopBar, which the like indication below needs. The unlock container and related panel come
     * last because they only read mContentItem.
     */
    protected void initFragment() {

        initLoadingDialog();
        initWebView();
        initTopBar();
        // Shows the item's current like state and count as soon as the bar exists.
        // updateLikeStatus refreshes them later through the listener.
        if (mContentItem != null) {
            this.mTopBar.updateLikeIndication(mContentItem.getIsLiked(), mContentItem.getLikesNumber());
        }


        initUnlockContainer();
        initRelaltedPanel();
    }

    private void initRelaltedPanel() {

        mRelatedItemsPanel = (RelatedItemsPanel) mRootView.findViewById(R.id.relatedPanel);
        // A click first logs analytics when the panel has a layout manager and adapter. A game
        // then replaces the current one inside this fragment, and any other content type is handed
        // to ContentItemAndGalleryClickHelper.
        mRelatedItemsPanel.setOnRelatedItemClickListener(new RelatedItemsPanel.IOnRelatedItemClickListener() {
            @Override
            public void onRelatedItemClicked(final ContentItem relatedItem, int index) {

                if (relatedItem != null) {

                    // logging.
                    LinearLayoutManager relatedItemsAdapterLayoutManager = mRelatedItemsPanel.getLayoutManager();

                    RelatedItemsRecycleViewAdapter relatedItemsRecycleViewAdapter = mRelatedItemsPanel.getAdapter();

                    if (relatedItemsAdapterLayoutManager != null
                            && relatedItemsRecycleViewAdapter != null) {

                        // Visible count is last minus first plus one, and the index is logged
                        // one-based. For example, first 2 and last 5 give 4 visible items, and
                        // index 0 is logged as 1.
                        int first = relatedItemsAdapterLayoutManager.findFirstVisibleItemPosition();
                        int last = relatedItemsAdapterLayoutManager.findLastVisibleItemPosition();

                        ItemAnalyticsData itemAnalyticsData = new ItemAnalyticsData();
                        itemAnalyticsData.setNumberOfVisibleItems((last - first) + 1);
                        itemAnalyticsData.setItemIndexInArray(index + 1);
                        itemAnalyticsData.setTotalNumberOfItems(relatedItemsRecycleViewAdapter.getItemCount());

                        String screenName = "Online Games";
                        String actionName = "Game Play - Related Click";

                        // The click counts as sponsored only when the item has promoted data and
                        // neither its ID nor its source resolves to a launch intent on the device.
                        // A promoted app that is already installed keeps the default labels.
                        if (relatedItem != null && relatedItem.getPromotedData() != null &&
                                DeviceUtils.getLaunchIntentForPackageName(DorlebexApplication.getApplicationInstance(), relatedItem.getItemID()) == null &&
                                DeviceUtils.getLaunchIntentForPackageName(DorlebexApplication.getApplicationInstance(), relatedItem.getItemSource()) == null) {

                            // item is sponsored
                            screenName = "Sponsored Content";
                            actionName = "Click";
                        }

                        LogEventHelperTypeClick.sendRelatedContentClickLog(getActivity(), screenName, actionName, "Game Player", relatedItem, itemAnalyticsData);
                    }

                    // go into related item.
                    if (relatedItem.getContentType() == ContentRequestAttr.CONTENT_TYPE.GAME) {

                        // The new game becomes current, and the old page is blanked before the
                        // lock check decides whether to load the new one.
                        mContentItem = relatedItem;

                        dorlebexCustomWebView.loadUrl("about:blank");

                        mTopBar.updateLikeIndication(mContentItem.getIsLiked(), mContentItem.getLikesNumber());

                        mTopBar.setTitle(mContentItem.getItemName());

                        // Mirrors initUnlockContainer for the new item. mUnlockContainer is always
                        // assigned, but the plans view may be null if the first game was unlocked,
                        // in which case only the container is shown.
                        if (!mContentItem.getIsItemLocked()) {

                            if (mUnlockContainer != null) {
                                mUnlockContainer.setVisibility(View.GONE);
                            }

                            if (mPremiumPlansContainerView != null) {
                                mPremiumPlansContainerView.setVisibility(View.GONE);
                            }

                            loadUrl();
                        } else {

                            if (mUnlockContainer != null) {
                                mUnlockContainer.setVisibility(View.VISIBLE);
                            }

                            if (mPremiumPlansContainerView != null) {
                                mPremiumPlansContainerView.setVisibility(View.VISIBLE);
                                mPremiumPlansContainerView.loadPremiumPlansIfneeded(mContentItem);
                            }
                        }

                        // Replaces the related list with the one for the newly selected game.
                        mRelatedItemsPanel.loadRelatedItems(mContentItem);

                        // update time based event.
                        FragmentData currentFragmentData = new FragmentData();
                        // Starts a new timed view event for the selected game, with "Game Player"
                        // as the calling screen.
                        currentFragmentData.mFragmentType = BaseFragmentEngine.FRAGMENT_TYPE.ONLINE_GAME_PLAYER;

                        currentFragmentData.mContentItem = mContentItem;

                        currentFragmentData.mCallingScreen = "Game Player";

                        LogEventHelperTypeView.logTimedEvent(getActivity(), currentFragmentData);

                        // Records the selected game for the active kid in the local content table.
                        DorlebexApplication.getApplicationInstance().getDatabase().getKidContentTable().insertContentItem(DorlebexApplication.getApplicationInstance().getActiveSession().getActiveKidID(), relatedItem);
                    } else {
                        ContentItemAndGalleryClickHelper.onNotSpecifiedContentItemClick(getActivity(), relatedItem, true);
                    }
                }
            }
        });
        // The first load of related items, for the item the screen was opened with.
        mRelatedItemsPanel.loadRelatedItems(mContentItem);
    }

    private void initLoadingDialog() {
        mDorlebexLoadingDialog = new DorlebexLoadingDialog(getActivity());
    }

    private void initUnlockContainer() {

        mUnlockContainer = mRootView.findViewById(R.id.UnlockContainer);

        // The lock state is read once at creation. Later related clicks reuse these views and
        // toggle their visibility instead of building them again.
        if (mContentItem.getIsItemLocked()) {

            mUnlockContainer.setVisibility(View.VISIBLE);

            mKenBurnsView = (KenBurnsView) mRootView.findViewById(R.id.KenBurnsView);
            mBottomImageView = (SimpleDraweeView) mRootView.findViewById(R.id.BottomImageView);

            // Picks the getScreenSize flag by orientation, then makes the banner height 0.41 of
            // that value. For example, 1080 gives 442.8, which the cast truncates to 442.
            int screenWidth = getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                    ? DeviceUtils.getScreenSize(getActivity(), false) : DeviceUtils.getScreenSize(getActivity(), true);
            double imageHight = screenWidth * 0.41;

            LinearLayout.LayoutParams layoutParameters = (LinearLayout.LayoutParams) mKenBurnsView.getLayoutParams();
            layoutParameters.width = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParameters.height = (int) imageHight;
            mKenBurnsView.setLayoutParams(layoutParameters);

            // The Ken Burns animation starts only after the final thumbnail is set, and the same
            // thumbnail URL then goes into the bottom image. Submit and failure just defer to the
            // base listener.
            BaseControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {

                @Override
                public void onSubmit(String id, Object callerContext) {
                    super.onSubmit(id, callerContext);

                }

                @Override
                public void onFinalImageSet(String
                                                    id, ImageInfo imageInfo, Animatable animatable) {
                    mKenBurnsView.startKenBurnsAnimation();
                    mBottomImageView.setImageURI(Uri.parse(mContentItem.getThumbURL()));
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    super.onFailure(id, throwable);

                }
            };

            // Reusing the old controller lets the pipeline recycle resources, and tap-to-retry
            // lets the user reload a failed thumbnail.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(Uri.parse(mContentItem.getThumbURL()))
                    .setTapToRetryEnabled(true)
                    .setOldController(mKenBurnsView.getImageView().getController())
                    .setControllerListener(controllerListener)
                    .build();

            mKenBurnsView.getImageView().setController(controller);

            mPremiumPlansContainerView = (PremiumPlansContainerView) mRootView.findViewById(R.id.PremiumPlansContainerView);
            mPremiumPlansContainerView.setTitle(mContentItem.getItemName());
            mPremiumPlansContainerView.setContentItem(mContentItem, LogEventHelper.convertContentItemToScreenName(mContentItem, false));
            // Only onUnlockContent acts. It fades the container out, then hides it and the plans
            // view and starts the game.
            mPremiumPlansContainerView.setPremiumPlansContainerViewListener(new PremiumPlansContainerView.PremiumPlansContainerViewListener() {
                @Override
                public void onLoadStart() {
                }

                @Override
                public void onLoadStop() {

                }

                @Override
                public void onUnlockContent() {
                    AnimationHelper.animateView(mUnlockContainer, new FadeAnimation(true), new ViewAnimationListener() {
                        @Override
                        public void onAnimationStart() {

                        }

                        @Override
                        public void onAnimationEnd() {
                            mUnlockContainer.setVisibility(View.GONE);
                            mPremiumPlansContainerView.setVisibility(View.GONE);

                            loadUrl();
                        }
                    });
                }
            });
        } else {
            // For an unlocked item the plans view is never looked up, so
            // mPremiumPlansContainerView stays null.
            mUnlockContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Sends a purchase whose parameters go in this fixed order: active kid ID, item ID, content
     * type name, item type name and price. The loading dialog opened here is closed in both
     * callbacks.
     */
    public void startBuyContentProcess(final ContentItem contentItem, String itemPrice) {

        mDorlebexLoadingDialog.openDialog();

        ArrayList<String> params = new ArrayList<>();
        params.add(DorlebexApplication.getApplicationInstance().getActiveSession().getActiveKidID());

        params.add(contentItem.getItemID());
        params.add(ContentRequestAttr.CONTENT_TYPE.getNameFromType(contentItem.getContentType()));
        params.add(ContentRequestAttr.ITEM_TYPE.getNameFromType(contentItem.getItemType()));
        params.add(itemPrice);

        DorlebexApplication.getApplicationInstance().getDorlebexApiManager().buyContent(params, new BaseAPIManager.WebServiceResultCallback<BalanceItem>() {
            @Override
            public void onResult(WebServiceResult<?> result) {
                mDorlebexLoadingDialog.closeDialog();
                // Success needs a result, a response status and both success flags. Anything else
                // goes to onError.
                if (result != null
                        && result.getResponseStatus() != null
                        && result.getResponseStatus().getIsSuccssesfull()
                        && result.getResponseStatus().getIsDataResponseSuccesfull()) {

                    // The returned balance is written to the session and database by
                    // sendUpdateCoinsBalanceBroadcast, which also refreshes the coin display.
                    BalanceItem balanceItem = (BalanceItem) result.getData();

                    // update coins balance
                    sendUpdateCoinsBalanceBroadcast(balanceItem.getKidBalance());

                    // update adapter item unlock indication
                    sendUpdateAdapterBroadcast(contentItem);

                    // On success only the unlock container is hidden here, and then the game
                    // loads.
                    AnimationHelper.animateView(mUnlockContainer, new FadeAnimation(true), new ViewAnimationListener() {
                        @Override
                        public void onAnimationStart() {

                        }

                        @Override
                        public void onAnimationEnd() {
                            mUnlockContainer.setVisibility(View.GONE);
                            loadUrl();
                        }
                    });
                } else {
                    // Passes the server error code if there is one, otherwise null.
                    onError(result != null && result.getResponseStatus() != null ? result.getResponseStatus().getErrorCode() : null);
                }
            }

            @Override
            public void onError(String errorCode) {

                mDorlebexLoadingDialog.closeDialog();

                // get current stored coins balance.
                KidData kidData = (KidData) DorlebexApplication.getApplicationInstance().getDatabase().getKidsTable().loadKids(DorlebexApplication.getApplicationInstance().getActiveSession().getActiveKidID()).get(0);

                if (kidData != null) {
                    try {
                        // The price string is parsed as an integer and subtracted. For example, a
                        // balance of 100 and a price of "30" give 70. A non-numeric price throws,
                        // the exception is logged, and no broadcasts are sent.
                        kidData.setCoinsBalance(kidData.getCoinsBalance() - Integer.parseInt(contentItem.getItemPrice()));

                        ArrayList<KidData> kidDataRequestBrik = new ArrayList<>();
                        kidDataRequestBrik.add(kidData);

                        DorlebexApplication.getApplicationInstance().getDatabase().getKidsTable().updateKids(kidDataRequestBrik);

                        // Writes the kid row and refreshes the session for the active kid before
                        // broadcasting, so receivers read the new balance.
                        DorlebexApplication.getApplicationInstance().updateSession(DorlebexApplication.getApplicationInstance().getActiveSession().getActiveKidID());
                        // update coins balance
                        sendUpdateCoinsBalanceBroadcast(String.valueOf(kidData.getCoinsBalance()));

                        // update adapter item unlock indication
                        sendUpdateAdapterBroadcast(contentItem);

                    } catch (Exception e) {
                        AppLogger.printErrorLog(TAG, "Error when trying to update kid coins balance: " + e.getMessage());
                    }
                }

                // Runs whether or not the balance update succeeded, so the game still unlocks and
                // loads after an error.
                AnimationHelper.animateView(mUnlockContainer, new FadeAnimation(true), new ViewAnimationListener() {
                    @Override
                    public void onAnimationStart() {

                    }

                    @Override
                    public void onAnimationEnd() {
                        mUnlockContainer.setVisibility(View.GONE);

                        loadUrl();
                    }
                });
            }
        });
    }

    /**
     * Sets up the top bar and handles its three actions: back, like toggle and the info dialog.
     */
    private void initTopBar() {

        mTopBar = (TopBar) mRootView.findViewById(R.id.OnlineGameTopBar);
        mTopBar.initTopBar(getActivity(), TopBar.TOP_BAR_TYPE.ONLINE_GAME_PLAYER);

        mTopBar.setTopBarStatus(true);

        mTopBar.setOnTopBarListener(new TopBar.OnTopBarListener() {
            @Override
            public void onClick(TopBar.TOP_BAR_ACTION action) {
                switch (action) {
                    case GO_BACK:

                        // When the flag is set, back steps back once in web history and clears the
                        // flag. Otherwise the activity handles back.
                        if (mIsFeedView) {
                            mIsFeedView = false;
                            dorlebexCustomWebView.goBack();
                        } else {
                            getActivity().onBackPressed();
                        }
                        break;


                    case TOGGLE_LIKE:

                        // Only logged-in parents can like. Guests get a dialog from the host
                        // activity, which must be an OnlineGamesActivity for the cast to work.
                        if (!DorlebexApplication.getApplicationInstance().getActiveSession().getParentData().getIsGuest()) {
                            // logged in mode.
                            updateLikeStatus();
                        } else {
                            // guest mode
                            OnlineGamesActivity galleryMainActivity = (OnlineGamesActivity) getActivity();
                            galleryMainActivity.launchGuestModeDialog();
                        }
                        break;

                    case OPEN_INFO_DIALOG:

                        // Report and manage both go to the host OnlineGamesActivity. Manage
                        // receives the current item and the top bar.
                        final ItemInfoDialog itemInfoDialog = new ItemInfoDialog(getActivity(), new ItemInfoDialog.IOnActionsButtonClickListener() {
                            @Override
                            public void onReportClick() {
                                ((OnlineGamesActivity) getActivity()).onReportClick();
                            }

                            @Override
                            public void onManageClick() {
                                ((OnlineGamesActivity) getActivity()).onManageClick(getActivity(), mTopBar, mContentItem, false);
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

        // Uses mContentItem without a null check, so the item must already be set.
        mTopBar.setTitle(mContentItem.getItemName());
        mTopBar.setIcon(R.drawable.gallery_online_games_icon);
    }


    /**
     * Set up the game web view and its url filtering client.
     */

    private void initWebView() {

        // Created before any code posts to it or clears it. It is tied to the main looper, so the
        // timeout runs on the UI thread.
        staticHandler = new Utils.StaticHandler(Looper.getMainLooper());
        staticHandler.removeCallbacksAndMessages(null);

        dorlebexCustomWebView = (DorlebexWebView) mRootView.findViewById(R.id.GameWebView);

        // Applies the web view's game-specific setup before the client is attached.
        dorlebexCustomWebView.initForTarget(DorlebexWebView.WEB_CONTENT_TYPE.GAME);

        dorlebexCustomWebView.setWebViewClient(new WebViewClient() {

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Any subresource requested over plain http gets an empty response with no MIME
                // type, encoding or stream. Other schemes use the default handling.
                if (url.startsWith("http://")) {
                    return new WebResourceResponse(null, null, null);
                }
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView webView, String url) {

                // Returning true consumes the navigation, so a plain http page is never loaded.
                if (url.startsWith("http://")) {
                    return true;
                }

                // Only URLs that match the keywords go further. Store links anywhere in the URL
                // open through an external ACTION_VIEW intent, and a failure to start it is
                // ignored. Other allowed URLs are loaded directly, and disallowed ones are
                // consumed.
                if (WebViewHelperUtils.isUrlAllowed(mAllowedSitesKeyWords, url)) {

                    if (url.contains("market://") || url.contains("play.google.com") || url.contains("start.google.com")) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        try {
                            getActivity().startActivity(i);
                        } catch (Exception e) {
                        }
                        return true;
                    } else {
                        webView.loadUrl(url);
                    }
                    return false;
                }
                return true;
            }
        });
    }

    /**
     * The item's content data is the game URL. Nothing happens when the item, the web view or the
     * data is null, or when the URL uses plain http.
     */
    public void loadUrl() {
        AppLogger.printErrorLog(TAG, "loadUrl");

        if (mContentItem != null && dorlebexCustomWebView != null && mContentItem.getContentData() != null) {

            if (mContentItem.getContentData().startsWith("http://")) {
                return;
            }

            dorlebexCustomWebView.loadUrl(mContentItem.getContentData());
        }
    }

    /**
     * start loading dialog while loading url in web view.
     */
    private void startLoadingDialog() {

        // Shows the shared loading dialog through a local broadcast and schedules it to close
        // after 12000 ms, but only if the activity still exists and is not finishing by then.
        if (!mIsLoadingView) {
            mIsLoadingView = true;

            Intent intent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOUNCH_LOADING_PROGRESS_DIALOG.name());

            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

            staticHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        stopLoadingDialog();
                    }
                }
            }, 12000);
        }
    }

    /**
     * stop loading dialog while loading url in web view.
     */
    private void stopLoadingDialog() {
        // Clears the flag and always sends the close broadcast, even when no dialog was opened.
        mIsLoadingView = false;
        Intent intent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.CLOSE_LOADING_PROGRESS_DIALOG.name());

        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    /**
     * Stop the web view by loading a blank page and halting any loading.
     */
    public synchronized void stopWebView() {
        // Exceptions are swallowed so that onPause and onDetach always reach their super calls.
        try {
            if (dorlebexCustomWebView != null) {
                dorlebexCustomWebView.loadUrl("about:blank");
                dorlebexCustomWebView.stopLoading();
                dorlebexCustomWebView.clearAnimation();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reset web view by stopping it.
     */
    public synchronized void resetWebView() {
        stopWebView();
    }

    /**
     * Set the content item to play and the allowed site key words.
     */
    public void setContentItem(ContentItem contentItem, ArrayList<String> keyWords) {
        // Must be called before the view is created. Otherwise the setup in initFragment finds no
        // item.
        mContentItem = contentItem;
        mAllowedSitesKeyWords = keyWords;
    }

    private void updateLikeStatus() {

        if (DorlebexApplication.getApplicationInstance().getActiveSession() != null) {

            LikesManager likesManager = DorlebexApplication.getApplicationInstance().getLikesManager();

            // Passes the current liked state. The listener then stores the new state and count on
            // the item and redraws the top bar.
            likesManager.invokeLikeUnlikeAction(getActivity(), mContentItem, mContentItem.getIsLiked(), new LikesManager.IonLikeStatusChangedListener() {
                @Override
                public void onLikeStatusChanged(boolean isLiked, String likesCount) {

                    mContentItem.setIsLiked(isLiked);
                    mContentItem.setLikesNumber(likesCount);

                    mTopBar.updateLikeIndication(mContentItem.getIsLiked(), mContentItem.getLikesNumber());
                }
            }, "Game Player");
        }
    }

    /**
     * Parses the balance string, updates the session's kid data and its row in the database,
     * refreshes the session, and broadcasts a coin refresh. A non-numeric balance throws, the
     * exception is logged, and nothing is broadcast.
     */
    private void sendUpdateCoinsBalanceBroadcast(String newBalanace) {
        try {
            ArrayList<KidData> kids = new ArrayList<>();
            KidData kidData = DorlebexApplication.getApplicationInstance().getActiveSession().getKidData();
            kidData.setCoinsBalance(Integer.parseInt(newBalanace));

            kids.add(kidData);

            DorlebexApplication.getApplicationInstance().getDatabase().getKidsTable().updateKids(kids);
            DorlebexApplication.getApplicationInstance().getActiveSession().setKidData(kidData);
            DorlebexApplication.getApplicationInstance().updateSession();

            Intent intent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.REFRESH_COINS_BALANCE.name());

            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        } catch (Exception e) {
            AppLogger.printErrorLog(TAG, "Error when trying to send coins balance broadcast: " + e.getMessage());
        }
    }

    private void sendUpdateAdapterBroadcast(ContentItem relatedItem) {
        // The enum name is both the action and the extra key. The extra carries the whole item so
        // receivers can refresh its unlock indication.
        Intent intent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.REFRESH_CONTENT_ITEM_UNLOCK_INDICATION.name());
        intent.putExtra(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.REFRESH_CONTENT_ITEM_UNLOCK_INDICATION.name(), relatedItem);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    @Override
    public void delegateBottomBarClick(int x, int y) {
        // Passes bottom bar touch coordinates to the related panel, which decides whether they hit
        // an item and clicks it if so.
        if (mRelatedItemsPanel != null) {
            mRelatedItemsPanel.checkTouchAndPerfomClickIfNeeded(x, y);
        }
    }
}
