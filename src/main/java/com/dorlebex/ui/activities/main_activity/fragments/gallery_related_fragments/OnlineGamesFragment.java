/*
 * Plays an online game in a DorlebexWebView, surrounded by a top bar, a related-items panel and,
 * for locked items, an unlock container with a Ken Burns preview and premium plans. The caller
 * supplies the item and the allowed-site keywords through setContentItem before the view is built,
 * or onCreateView restores them from the saved bundle. initFragment then wires the loading dialog,
 * web view, top bar, unlock container and related panel in that order. loadUrl puts the item's own
 * address into the web view; it is reached from onResume, a related-game click or the end of an
 * unlock fade. mContentItem is shared state that a related click replaces in place, after which
 * the top bar, panel and unlock views are refreshed from it. onPause blanks the page, and onDetach
 * destroys the web view and clears pending handler work.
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
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.BaseFragment;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.BaseFragmentEngine;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.FragmentData;
import com.dorlebex.ui.activities.main_activity.fragments.gallery_related_fragments.gallery_helpers.ContentItemAndGalleryClickHelper;
import com.dorlebex.ui.adapters.related.RelatedItemsRecycleViewAdapter;
import com.dorlebex.ui.custom_views.KenBurnsView;
import com.dorlebex.ui.custom_views.TopBar;
import com.dorlebex.ui.custom_views.premium_plans_container_view.PremiumPlansContainerView;
import com.dorlebex.ui.custom_views.related_items_panel_view.RelatedItemsPanel;
import com.dorlebex.ui.dialogs.BasicMessageDialog;
import com.dorlebex.ui.dialogs.ItemInfoDialog;
import com.dorlebex.ui.dialogs.DorlebexLoadingDialog;
import com.dorlebex.ui.dialogs.PasswordDialog;
import com.dorlebex.ui.dialogs.webview.WebViewHelperUtils;
import com.dorlebex.ui.web_view.DorlebexWebView;

import java.util.ArrayList;

public class OnlineGamesFragment extends BaseFragment {
    /**
     * Used as the log tag for the error messages written when a coins balance update fails.
     */
    public final static String TAG = OnlineGamesFragment.class.getSimpleName();

    protected LinearLayout mLikesButtonLay;
    /**
     * Keywords passed to WebViewHelperUtils.isUrlAllowed to decide which navigations the game page
     * may follow; set by setContentItem and carried across recreation under the "gamekeyWords"
     * key.
     */
    protected ArrayList<String> mAllowedSitesKeyWords;
    protected RelatedItemsPanel mRelatedItemsPanel;

    /**
     * Opened when a purchase request starts, and closed first thing in both the result and the
     * error callbacks.
     */
    public DorlebexLoadingDialog mDorlebexLoadingDialog;

    /**
     * When true, the top bar GO_BACK action steps the web view back once and clears the flag
     * instead of leaving the screen; onCreateView resets it to false.
     */
    private boolean mIsFeedView = false;
    /**
     * Guards startLoadingDialog so a second call while the loader is shown sends no duplicate
     * broadcast and schedules no second timeout.
     */
    private boolean mIsLoadingView = false;

    private View mRootView;
    private DorlebexWebView dorlebexCustomWebView;
    private ContentItem mContentItem;
    private KenBurnsView mKenBurnsView;
    private ImageView mBottomImageView;
    private View mUnlockContainer;
    private PremiumPlansContainerView mPremiumPlansContainerView;
    /**
     * Main-looper handler that runs the loading dialog timeout; onDetach removes everything still
     * pending on it.
     */
    private Utils.StaticHandler staticHandler;

    /**
     * The framework recreates fragments through this public no-argument constructor, so the item
     * and keywords arrive through setContentItem or the saved bundle rather than as constructor
     * arguments.
     */
    public OnlineGamesFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Fields are restored before initFragment because every init step reads mContentItem (lock
        // state, title, like count); on a first launch it must already have been set through
        // setContentItem.
        if (savedInstanceState != null) {
            mAllowedSitesKeyWords = savedInstanceState.getStringArrayList("gamekeyWords");
            mContentItem = (ContentItem) savedInstanceState.getSerializable("gameContentItem");
        }

        mRootView = inflater.inflate(R.layout.online_games_layout,
                container, false);

        initFragment();

        // Web view history can only be restored after initFragment has found and configured the
        // view in initWebView.
        if (savedInstanceState != null) {
            dorlebexCustomWebView.restoreState(savedInstanceState);
        }

        mIsFeedView = false;
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentData fragmentData = new FragmentData();
        fragmentData.mFragmentType = BaseFragmentEngine.FRAGMENT_TYPE.ONLINE_GAME_PLAYER;
        fragmentData.mContentItem = mContentItem;

        // System bars are hidden again on every resume, so the game stays full screen after
        // returning from another screen or dialog.
        SystemUiManager.hideNavigationAndStatusBar(getActivity().getWindow());

        if (mPremiumPlansContainerView != null) {
            mPremiumPlansContainerView.loadPremiumPlansIfneeded(mContentItem);
        }

        // Locked items are not loaded here; they load only from an unlock callback. Because
        // onPause blanked the page, an unlocked game restarts from its address on each resume.
        if (!mContentItem.getIsItemLocked()) {
            loadUrl();
        }

    }

    @Override
    public void onPause() {
        // stopWebView swaps in a blank page before the fragment pauses, so the game's sound and
        // scripts stop while the screen is hidden.
        stopWebView();
        super.onPause();
    }

    @Override
    public void onDetach() {
        // The page is blanked and stopped before destroyWebview, which nulls the field. Handler
        // callbacks are then removed so the 12 second loader timeout cannot fire after detach.
        resetWebView();
        destroyWebview();
        stopLoadingDialog();

        staticHandler.removeCallbacksAndMessages(null);

        super.onDetach();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the web view history together with the item and keywords, under the same keys
        // onCreateView reads back.
        dorlebexCustomWebView.saveState(outState);
        outState.putStringArrayList("gamekeyWords", mAllowedSitesKeyWords);
        outState.putSerializable("gameContentItem", mContentItem);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * The order matters: initWebView creates the handler and the web view, and initTopBar assigns
     * mTopBar before the like indication is set on it. The related panel is initialised last and
     * loads items for the current mContentItem.
     */
    protected void initFragment() {

// init loading dialog
        initLoadingDialog();

// init the web view
        initWebView();

// init the top bar
        initTopBar();
        //update like indication if needed
        if (mContentItem != null) {
            // mTopBar is an inherited field assigned inside initTopBar; it shows the liked state
            // and like count of the item shown at creation.
            mTopBar.updateLikeIndication(mContentItem.getIsLiked(), mContentItem.getLikesNumber());
        }

// init the premium plans view if needed
        initUnlockContainer();

//init the bottom related panel view
        initRelaltedPanel();

    }

    /**
     * A click on a related item logs analytics and then either switches this player to the clicked
     * game in place or hands any other content type to ContentItemAndGalleryClickHelper.
     */
    private void initRelaltedPanel() {
        mRelatedItemsPanel = (RelatedItemsPanel) mRootView.findViewById(R.id.relatedPanel);
        mRelatedItemsPanel.setOnRelatedItemClickListener(new RelatedItemsPanel.IOnRelatedItemClickListener() {

            @Override
            public void onRelatedItemClicked(ContentItem contentItem, int position) {
                if (contentItem != null) {
                    //Performing the logic to send the analytics data
                    LinearLayoutManager linearLayoutManager = mRelatedItemsPanel.getLayoutManager();
                    RelatedItemsRecycleViewAdapter adapter = mRelatedItemsPanel.getAdapter();

                    if (linearLayoutManager != null && adapter != null) {
                        // Analytics fields are derived from the list position. For example, with
                        // items 2 to 5 visible it reports 5 - 2 + 1 = 4 visible items, and
                        // position 0 is reported as index 1, so indexes are 1-based.
                        int firstVisible = linearLayoutManager.findFirstVisibleItemPosition();
                        int lastVisible = linearLayoutManager.findLastVisibleItemPosition();
                        ItemAnalyticsData itemAnalyticsData = new ItemAnalyticsData();
                        itemAnalyticsData.setNumberOfVisibleItems(lastVisible - firstVisible + 1);
                        itemAnalyticsData.setItemIndexInArray(position + 1);
                        itemAnalyticsData.setTotalNumberOfItems(adapter.getItemCount());


                        String categoryId;
                        String actionId;

                        //Check if it's regular item or sponsored
                        if (contentItem != null && contentItem.getPromotedData() != null &&
                                (DeviceUtils.getLaunchIntentForPackageName(DorlebexApplication.getApplicationInstance(), contentItem.getItemID()) == null)
                                && DeviceUtils.getLaunchIntentForPackageName(DorlebexApplication.getApplicationInstance(), contentItem.getItemSource()) == null) {
                            //It's sponsored ad
                            categoryId = "Sponsored Content";
                            actionId = "Click";
                        } else {
                            //Regular item
                            categoryId = "Online Games";
                            actionId = "Game Play - Related Click";
                        }
                        // The click is logged only when the panel has both a layout manager and an
                        // adapter, but the content switch below runs in either case.
                        LogEventHelperTypeClick.sendRelatedContentClickLog(getActivity(), categoryId, actionId,
                                "Game Player", contentItem, itemAnalyticsData);
                    }

                    // Only GAME items replace the current item inside this player; the rest of the
                    // method refreshes every view that depends on mContentItem.
                    if (contentItem.getContentType() == ContentRequestAttr.CONTENT_TYPE.GAME) {
                        mContentItem = contentItem;
                        // The page is blanked first so the previous game stops at once; for a
                        // locked game it stays blank until an unlock callback calls loadUrl.
                        dorlebexCustomWebView.loadUrl("about:blank");
                        //update like indication if needed
                        mTopBar.updateLikeIndication(mContentItem.getIsLiked(), mContentItem.getLikesNumber());
                        //update the title
                        mTopBar.setTitle(mContentItem.getItemName());

                        // An unlocked game hides the unlock and plan views and loads straight
                        // away. mPremiumPlansContainerView is looked up only when the item shown
                        // at creation was locked, so otherwise only the unlock container changes
                        // here.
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

                        //load related panel items for the new item
                        mRelatedItemsPanel.loadRelatedItems(mContentItem);

                        // Starts a timed view event for the new game and records it in the active
                        // kid's content table, as opening an item from elsewhere would.
                        FragmentData fragmentData = new FragmentData();
                        fragmentData.mFragmentType = BaseFragmentEngine.FRAGMENT_TYPE.ONLINE_GAME_PLAYER;
                        fragmentData.mContentItem = mContentItem;
                        fragmentData.mCallingScreen = "Game Player";
                        LogEventHelperTypeView.logTimedEvent(getActivity(), fragmentData);
                        DorlebexApplication.getApplicationInstance().getDatabase().getKidContentTable().insertContentItem(DorlebexApplication.getApplicationInstance().getActiveSession().getActiveKidID(), contentItem);

                    } else {
                        // Non-game items open elsewhere through the shared click helper; this
                        // player keeps its current game.
                        ContentItemAndGalleryClickHelper.onNotSpecifiedContentItemClick(getActivity(), contentItem, true);
                    }
                }

            }
        });
        //load related panel items
        mRelatedItemsPanel.loadRelatedItems(mContentItem);
    }

    private void initLoadingDialog() {
// init loading dialog
        mDorlebexLoadingDialog = new DorlebexLoadingDialog(getActivity());
    }

    private void initUnlockContainer() {
        mUnlockContainer = mRootView.findViewById(R.id.UnlockContainer);

        // For a locked item the container shows a sized preview image and the premium plans view;
        // for an unlocked one it is hidden and the plan view is never looked up.
        if (mContentItem.getIsItemLocked()) {

            mUnlockContainer.setVisibility(View.VISIBLE);

            mKenBurnsView = (KenBurnsView) mRootView.findViewById(R.id.KenBurnsView);
            mBottomImageView = (SimpleDraweeView) mRootView.findViewById(R.id.BottomImageView);

            // update the view height according to device orientation
            double containerHeight;

            // The flag passed to getScreenSize follows the orientation, and the preview height is
            // 41% of the returned value; for example, 1000 gives 410 after the int cast.
            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                containerHeight = DeviceUtils.getScreenSize(getActivity(), false);
            } else {
                containerHeight = DeviceUtils.getScreenSize(getActivity(), true);
            }

            double unclockContainerHeight = containerHeight * 0.41;

            //change kenburn view sizes
            LinearLayout.LayoutParams kenBurnViewParams = (LinearLayout.LayoutParams)
                    mKenBurnsView.getLayoutParams();
            // The cast requires the KenBurnsView to sit inside a LinearLayout; any other parent
            // throws ClassCastException here.
            kenBurnViewParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            kenBurnViewParams.height = (int) (unclockContainerHeight);
            mKenBurnsView.setLayoutParams(kenBurnViewParams);

            // When Fresco delivers the final thumbnail, the Ken Burns animation starts and the
            // same thumbnail is set on the bottom image; on failure the preview stays still.
            BaseControllerListener listener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onSubmit(String id, Object callerContext) {
                    super.onSubmit(id, callerContext);
                }

                @Override
                public void onFinalImageSet(
                        final String id,
                        final ImageInfo imageInfo,
                        Animatable anim) {
                    mKenBurnsView.startKenBurnsAnimation();
                    mBottomImageView.setImageURI(Uri.parse(mContentItem.getThumbURL()));
                }


                @Override
                public void onFailure(String id, Throwable throwable) {
                    super.onFailure(id, throwable);
                }
            };

            // setOldController lets Fresco reuse the view's existing controller, and tap-to-retry
            // lets the child retry a failed thumbnail load by tapping it.
            AbstractDraweeController controller =
                    Fresco.newDraweeControllerBuilder()
                            .setUri(Uri.parse(mContentItem.getThumbURL()))
                            .setTapToRetryEnabled(true)
                            .setOldController(mKenBurnsView.getImageView().getController())
                            .setControllerListener(listener)
                            .build();
            mKenBurnsView.getImageView().setController(controller);


            mPremiumPlansContainerView = (PremiumPlansContainerView) mRootView.findViewById(R.id.PremiumPlansContainerView);
            mPremiumPlansContainerView.setTitle(mContentItem.getItemName());
            mPremiumPlansContainerView.setContentItem(mContentItem, LogEventHelper.convertContentItemToScreenName(mContentItem, false));
            mPremiumPlansContainerView.setPremiumPlansContainerViewListener(new PremiumPlansContainerView.PremiumPlansContainerViewListener() {

// interface for unlocking content
                @Override
                public void onUnlockContent() {
                    // The game loads only after the fade ends, so it does not start underneath the
                    // overlay; both the unlock container and the plan view are then hidden.
                    AnimationHelper.animateView(mUnlockContainer, new FadeAnimation(true), new ViewAnimationListener() {

                        @Override
                        public void onAnimationStart() {

                        }

                        @Override
                        public void onAnimationEnd() {
                            mUnlockContainer.setVisibility(View.GONE);
                            mPremiumPlansContainerView.setVisibility(View.GONE);
                            // load the url
                            loadUrl();
                        }
                    });
                }

//interface for premium plans loading
                @Override
                public void onLoadStart() {
                }

                @Override
                public void onLoadStop() {
                }

            });
        } else {
            mUnlockContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Buys the item for the active kid, then unlocks it and starts the game. The attribute list is
     * filled with explicit indexes in a fixed order: kid ID, item ID, content type name, item type
     * name, calling screen.
     */
    public void startBuyContentProcess(final ContentItem contentItem, String comingScreen){

        mDorlebexLoadingDialog.openDialog();

        ArrayList<String> serviceAttributes = new ArrayList<>();
        serviceAttributes.add(0, DorlebexApplication.getApplicationInstance().getActiveSession().getActiveKidID());
        serviceAttributes.add(1, contentItem.getItemID());
        serviceAttributes.add(2, ContentRequestAttr.CONTENT_TYPE.getNameFromType(contentItem.getContentType()));
        serviceAttributes.add(3, ContentRequestAttr.ITEM_TYPE.getNameFromType(contentItem.getItemType()));
        serviceAttributes.add(4, comingScreen);

        BaseAPIManager.WebServiceResultCallback<BalanceItem> webServiceResultCallback = new BaseAPIManager.WebServiceResultCallback<BalanceItem>() {
            @Override
            public void onResult(WebServiceResult<?> result) {
                mDorlebexLoadingDialog.closeDialog();
                // Success requires a result, a response status and both success flags. Anything
                // else goes to onError with the status error code, or with null when there is no
                // status.
                if (result != null && result.getResponseStatus() != null
                        && result.getResponseStatus().getIsSuccssesfull()
                        && result.getResponseStatus().getIsDataResponseSuccesfull()) {

                    BalanceItem balanceItem = (BalanceItem) result.getData();

                    // The balance returned by the server replaces the locally stored one, and the
                    // adapter broadcast lets other screens refresh this item's unlock indication.
                    sendUpdateCoinsBalanceBroadcast(balanceItem.getKidBalance());
                    sendUpdateAdapterBroadcast(contentItem);

                    // On success only the unlock container is faded out; the premium plans view
                    // keeps its current visibility.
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
                    onError(result != null && result.getResponseStatus() != null
                            ? result.getResponseStatus().getErrorCode() : null);
                }
            }

            @Override
            public void onError(String errorCode) {
                mDorlebexLoadingDialog.closeDialog();
                KidData kidData = (KidData) DorlebexApplication.getApplicationInstance().getDatabase().getKidsTable().loadKids(DorlebexApplication.getApplicationInstance().getActiveSession().getActiveKidID()).get(0);

                if (kidData != null) {
                    try {
                        // A price that is not an integer makes parseInt throw; the exception is
                        // logged and the balance is left unchanged.
                        kidData.setCoinsBalance(kidData.getCoinsBalance() - Integer.parseInt(contentItem.getItemPrice()));
                        ArrayList<KidData> kidDataList = new ArrayList<>();
                        kidDataList.add(kidData);
                        DorlebexApplication.getApplicationInstance().getDatabase().getKidsTable().updateKids(kidDataList);
                        DorlebexApplication.getApplicationInstance().updateSession(DorlebexApplication.getApplicationInstance().getActiveSession().getActiveKidID());

                        sendUpdateCoinsBalanceBroadcast(String.valueOf(kidData.getCoinsBalance()));
                        sendUpdateAdapterBroadcast(contentItem);

                    } catch (Exception e) {
                        AppLogger.printErrorLog(TAG, "Error when trying to update kid coins balance: " + e.getMessage());
                    }
                }

                // The container fades out and the game loads on every error path, whether or not
                // the balance update succeeded.
                AnimationHelper.animateView(mUnlockContainer, new FadeAnimation(true), new ViewAnimationListener() {

                    @Override
                    public void onAnimationStart() {

                    }

                    @Override
                    public void onAnimationEnd() {
                        mUnlockContainer.setVisibility(View.GONE);
                        // load the url
                        loadUrl();

                    }
                });
            }
        };
        DorlebexApplication.getApplicationInstance().getDorlebexApiManager().buyContent(serviceAttributes, webServiceResultCallback);

    }


    /**
     * Sets up the top bar for the game player and routes its actions. Like and Manage open a
     * guest-mode dialog through a broadcast when the parent is a guest; Report opens a browser
     * fragment.
     */
    private void initTopBar() {
//init the top bar
        mTopBar = (TopBar) mRootView.findViewById(R.id.OnlineGameTopBar);
        mTopBar.initTopBar(getActivity(), TopBar.TOP_BAR_TYPE.ONLINE_GAME_PLAYER);
        mTopBar.setTopBarStatus(true);
        mTopBar.setOnTopBarListener(new TopBar.OnTopBarListener() {

            @Override
            public void onClick(TopBar.TOP_BAR_ACTION topActionBar) {

                switch (topActionBar) {
                    case TOGGLE_LIKE:
                        if (!DorlebexApplication.getApplicationInstance().getActiveSession().getParentData().getIsGuest()) {
                            updateLikeStatus();
                        } else {
                            // Guests cannot like items; the activity is asked to show the
                            // guest-mode dialog, with the screen and the "like" label as extras.
                            Intent intent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOUNCH_GUEST_MODE_DIALOG.name());
                            intent.putExtra("CallingScreen", "Game Player");
                            intent.putExtra("Label", "like");
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                        }
                        break;
                    case GO_BACK:
                        // When the feed-view flag is set, one back step happens inside the web
                        // view; otherwise the activity handles back as usual.
                        if (mIsFeedView) {
                            mIsFeedView = false;
                            dorlebexCustomWebView.goBack();
                            break;
                        }
                        getActivity().onBackPressed();
                        break;

                    case OPEN_INFO_DIALOG:

                        ItemInfoDialog itemInfoDialog = new ItemInfoDialog(getActivity(), new ItemInfoDialog.IOnActionsButtonClickListener() {

                            @Override
                            public void onManageClick() {

                                if (!DorlebexApplication.getApplicationInstance().getActiveSession().getParentData().getIsGuest()) {
                                    ContentItemAndGalleryClickHelper.performParentalControlClick(getActivity(), mTopBar, false,
                                            mContentItem.getContentType());
                                } else {
                                    Intent intent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOUNCH_GUEST_MODE_DIALOG.name());
                                    intent.putExtra("CallingScreen", "Game Player");
                                    intent.putExtra("Label", "Manage Content Clicked");
                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                }
                            }

                            @Override
                            public void onReportClick() {
                                // Report builds a throwaway WEB_SITE item pointing at the web
                                // services base URL plus "/report". It asks the activity, through
                                // a LOAD_FRAGMENT broadcast, to open it in the browser fragment
                                // entering right to left.
                                ContentItem contentItem = new ContentItem();
                                String urlToSend = DorlebexApplication.getApplicationInstance().getDorlebexApiManager().getWebServericesURL() + "/report";
                                contentItem.setContentData(urlToSend);
                                contentItem.setContentType(ContentRequestAttr.CONTENT_TYPE.WEB_SITE);

                                FragmentData fragmentData = new FragmentData();
                                fragmentData.mFragmentType = BaseFragmentEngine.FRAGMENT_TYPE.BROWSER_PLAYER;
                                fragmentData.mContentItem = contentItem;
                                fragmentData.mFragmentEnterDirection = BaseFragmentEngine.FRAGMENT_ENTER_DIRECTION.RIGHT_TO_LEFT;

                                Intent intent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name());
                                intent.putExtra(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name(), fragmentData);
                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                            }

                            @Override
                            public void onExitDialogClicked() {

                            }
                        });
                        // The info dialog shows the current mContentItem, so after a related-game
                        // switch it describes the new game.
                        itemInfoDialog.setItemDetails(mContentItem);
                        itemInfoDialog.openDialog();

                        break;

                    default:
                        break;
                }

            }
        });

        // Title and icon come from the item shown at creation; a related-game click later updates
        // the title.
        mTopBar.setTitle(mContentItem.getItemName());

        mTopBar.setIcon(R.drawable.gallery_online_games_icon);

    }

    /**
     * A new main-looper handler is created with each view, so onDetach only clears work posted
     * since this view was built.
     */
    private void initWebView() {

        staticHandler = new Utils.StaticHandler(Looper.getMainLooper());
        staticHandler.removeCallbacksAndMessages(null);
        dorlebexCustomWebView = (DorlebexWebView) mRootView.findViewById(R.id.GameWebView);
        // initForTarget(GAME) runs before the client is installed, so the custom client below
        // replaces any client that call set.
        dorlebexCustomWebView.initForTarget(DorlebexWebView.WEB_CONTENT_TYPE.GAME);

        dorlebexCustomWebView.setWebViewClient(new WebViewClient() {

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

                if (url.startsWith("http://")) {
                    return new WebResourceResponse(null, null, null);
                }

                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {

                // Returning true tells the WebView not to load the URL, so plain http navigations
                // are dropped; only URLs passing the keyword check go further.
                if (url.startsWith("http://")) {
                    return true;
                }

                if (WebViewHelperUtils.isUrlAllowed(mAllowedSitesKeyWords, url)) {

                    // These tests use contains, so any allowed URL with one of these substrings
                    // anywhere, even in a query, is treated as a store link and opened outside the
                    // web view.
                    if ((url.contains("market://")) || (url.contains("play.google.com")) || (url.contains("start.google.com"))) {
                        if (DorlebexApplication.getApplicationInstance().getActiveSession().getKidData().getIsDownloadAppsRequiresPassword()) {
                            // When the kid's settings require a password for downloads, the store
                            // link opens only after a correct password. A wrong password leaves
                            // the password dialog open and shows an error message dialog over it.
                            final PasswordDialog PasswordDialog = new PasswordDialog(getContext());
                            PasswordDialog.setPasswordDialogListener(new PasswordDialog.PasswordDialogListener() {

                                @Override
                                public void onActionButtonClick(boolean isPasswordCorrect) {

                                    if (isPasswordCorrect) {
                                        PasswordDialog.closeDialog();

                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                                        browserIntent.setData(Uri.parse(url));
                                        // NEW_TASK starts the target in its own task. A failure to
                                        // start, such as no app handling the URI, is caught and
                                        // ignored.
                                        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                        try {

                                            getActivity().startActivity(browserIntent);

                                        } catch (Exception e1) {


                                        }


                                    } else {
                                        new BasicMessageDialog(getContext(), getContext().getString(R.string.PasswordErrorDialogTitle)).openDialog();
                                    }
                                }
                            });

                            // Returning true right after opening the dialog keeps the WebView from
                            // navigating while the password is pending.
                            PasswordDialog.openDialog(null, "Online Games", "Game Player");

                            return true;

                        }

                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                        browserIntent.setData(Uri.parse(url));
                        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {

                            getActivity().startActivity(browserIntent);

                        } catch (Exception e1) {

                        }
                        return true;

                    } else {
                        // Allowed non-store navigation stays inside this game view.
                        view.loadUrl(url);
                        return false;
                    }

                }


                // URLs that fail the keyword check are swallowed without loading.
                return true;

            }

        });


    }

    public void loadUrl() {

        if (mContentItem != null && dorlebexCustomWebView != null && mContentItem.getContentData() != null) {
            // plain http links are not loaded
            if (mContentItem.getContentData().startsWith("http://")) {
                return;
            }

            dorlebexCustomWebView.loadUrl(mContentItem.getContentData());
        }
    }

    private void startLoadingDialog() {

        // Asks the activity by broadcast to show its loading dialog and schedules an automatic
        // close after 12000 ms (12 seconds), skipped if the activity is gone or finishing.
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

    private void stopLoadingDialog() {

        // The flag is cleared before the broadcast so a later start can show the loader again; the
        // close broadcast is sent even when no loader was opened.
        mIsLoadingView = false;
        Intent intent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.CLOSE_LOADING_PROGRESS_DIALOG.name());
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    /**
     * Loading a blank page replaces the running game, then stopLoading cancels anything still
     * loading; any exception is swallowed so pause and detach carry on. All three web view helpers
     * synchronize on the fragment instance.
     */
    public synchronized void stopWebView() {
        try {
            if (dorlebexCustomWebView != null) {
                dorlebexCustomWebView.loadUrl("about:blank");
                dorlebexCustomWebView.stopLoading();
                dorlebexCustomWebView.clearAnimation();
            }
        } catch (Exception e) {
        }

    }

    public synchronized void destroyWebview() {
        try {
            if (dorlebexCustomWebView != null) {
                // The field is nulled after destroy so later loadUrl or stopWebView calls see null
                // and skip the view; System.gc then requests a collection.
                dorlebexCustomWebView.destroy();
                dorlebexCustomWebView = null;
                System.gc();
            }
        } catch (Exception e) {
        }

    }

    public synchronized void resetWebView() {
        stopWebView();
    }

    /**
     * Must run before the view is created on a first launch, because initFragment reads
     * mContentItem. The caller's keyword list is kept by reference.
     */
    public void setContentItem(ContentItem contentItem, ArrayList<String> allowedSite) {
        mContentItem = contentItem;
        mAllowedSitesKeyWords = allowedSite;
    }

    private void updateLikeStatus() {

        if (DorlebexApplication.getApplicationInstance().getActiveSession() != null) {
            // Passes the current liked state so the likes manager can toggle it; the callback
            // writes the new state and count back into mContentItem and refreshes the top bar.
            DorlebexApplication.getApplicationInstance().getLikesManager().invokeLikeUnlikeAction(getActivity(), mContentItem, mContentItem.getIsLiked(), new LikesManager.IonLikeStatusChangedListener() {

                @Override
                public void onLikeStatusChanged(boolean isContentLiked, String likesNumber) {
                    mContentItem.setIsLiked(isContentLiked);
                    mContentItem.setLikesNumber(likesNumber);
                    mTopBar.updateLikeIndication(mContentItem.getIsLiked(), mContentItem.getLikesNumber());

                }
            }, "Game Player");
        }
    }

    /**
     * Parses the balance string, saves it to the kids table and the active session, then tells the
     * UI to refresh. For example, "120" is stored as 120. A non-numeric value throws before
     * anything is saved, and the error is only logged.
     */
    private void sendUpdateCoinsBalanceBroadcast(String callbackCoinsBalance) {
        //Update the session
        try {
            ArrayList<KidData> kidDataList = new ArrayList<>();
            KidData kidData = DorlebexApplication.getApplicationInstance().getActiveSession().getKidData();
            kidData.setCoinsBalance(Integer.parseInt(callbackCoinsBalance));
            kidDataList.add(kidData);
            DorlebexApplication.getApplicationInstance().getDatabase().getKidsTable().updateKids(kidDataList);
            DorlebexApplication.getApplicationInstance().getActiveSession().setKidData(kidData);
            DorlebexApplication.getApplicationInstance().updateSession();

            Intent intent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.REFRESH_COINS_BALANCE.name());
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        } catch (Exception e) {
            AppLogger.printErrorLog(TAG, "Error when trying to send coins balance broadcast: " + e.getMessage());
        }
    }

    private void sendUpdateAdapterBroadcast(ContentItem contentItem) {
        //calling Broadcast reciever to update the catalog adapters UI
        Intent intent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.REFRESH_CONTENT_ITEM_UNLOCK_INDICATION.name());
        // The item travels as an extra under the same action name, so receivers know which item's
        // lock indication to refresh.
        intent.putExtra(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.REFRESH_CONTENT_ITEM_UNLOCK_INDICATION.name(), contentItem);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    /**
     * Forwards raw touch coordinates so the related panel can decide whether they hit one of its
     * items; ignored until the panel exists.
     */
    @Override
    public void delegateBottomBarClick(int x, int y) {
        if (mRelatedItemsPanel != null){
            mRelatedItemsPanel.checkTouchAndPerfomClickIfNeeded(x, y);
        }
    }
}
