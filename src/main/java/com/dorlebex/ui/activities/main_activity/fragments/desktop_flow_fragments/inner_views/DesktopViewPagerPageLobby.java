/*
 * A grid page of the launcher desktop that lists apps in a RecyclerView and decides what each
 * tapped entry opens. A click flows from the adapter listener through logging, a play-time check
 * and an interstitial counter into openApplication. openApplication then routes to one of four
 * places: a built-in screen (sent as a LOAD_FRAGMENT local broadcast), an installed package's
 * launch intent, a promoted-app confirmation flow, or an external browser. Before handing control
 * to another app, several paths pause the safe environment's blocking for a short timeout or add a
 * package to an allowed or blocked list. The static helpers only need a Context, so other screens
 * can reuse the download, store and browser flows.
 */
package com.dorlebex.ui.activities.main_activity.fragments.desktop_flow_fragments.inner_views;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorlebex.R;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.camera.PhotoCameraActivity;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeClick;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeView;
import com.dorlebex.lib.animation.AnimationHelper;
import com.dorlebex.lib.animation.animation_implementations.ScaleAndRotateAnimation;
import com.dorlebex.lib.app.data_infrastructure.ApplicationData;
import com.dorlebex.lib.app.data_infrastructure.ContentItem;
import com.dorlebex.lib.app.data_infrastructure.KidPromotedAppsObject;
import com.dorlebex.lib.app.data_infrastructure.DorlebexSession;
import com.dorlebex.lib.app.data_infrastructure.PromotedData;
import com.dorlebex.lib.app.data_infrastructure.ServerPropertiesObj;
import com.dorlebex.lib.app.server_connect.api.ContentRequestAttr;
import com.dorlebex.lib.event_loger.ItemAnalyticsData;
import com.dorlebex.lib.receivers.BaseAllowPackageNameReciever;
import com.dorlebex.lib.shared_preferences.ChildLockSharedPreferences;
import com.dorlebex.lib.shared_preferences.GeneralSharedPreferences;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.lib.util.DeviceAppManager;
import com.dorlebex.lib.util.DeviceUtils;
import com.dorlebex.permissions_managment.PermissionsManager;
import com.dorlebex.recievers_and_listeners.UserInterfaceUpdateBroadcastReciever;
import com.dorlebex.ui.activities.main_activity.MainActivity;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.BaseFragmentEngine;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.FragmentData;
import com.dorlebex.ui.activities.main_activity.fragments.gallery_related_fragments.gallery_helpers.ContentItemAndGalleryClickHelper;
import com.dorlebex.ui.activities.main_activity.fragments.parental_control_fragment.ParentalControlFragment;
import com.dorlebex.ui.adapters.desktop.LobbyRecycleViewAdapter;
import com.dorlebex.ui.custom_views.DesktopBottomBar;
import com.dorlebex.ui.dialogs.BasicMessageDialog;
import com.dorlebex.ui.dialogs.BasicMessageWithButtonDialog;
import com.dorlebex.ui.dialogs.PasswordDialog;
import com.dorlebex.ui.dialogs.PromotedClickConfirmationDialog;

import java.util.ArrayList;
import java.util.List;

public class DesktopViewPagerPageLobby extends RelativeLayout {

    /**
     * Log tag built from the class's simple name.
     */
    private static final String TAG = DesktopViewPagerPageLobby.class.getSimpleName();
    /**
     * Passed to stoptSafeEnvironmentBlokingTemporary whenever this page launches another activity:
     * a package, the camera or the standalone store.
     */
    private static final int DISABLE_SAFE_ENVIERMENT_TEMPORARY_TIMEOUT = 2500;
    /**
     * Request code shared by the camera permission request in openInstalledApp and the check in
     * invokeOnPermissionsResult; both must use the same value for the camera to start after a
     * grant.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 23;

    /**
     * Column count for the grid, recomputed from screen size and orientation in initGridView and
     * callConfigurationChanged; mPadding holds the base padding derived from the screen size.
     */
    private int mCurrentSpannCount = 3, mPadding;
    private Activity mActivity;
    private View mRootView;
    // Data
    private LobbyRecycleViewAdapter mAdapter;
    /**
     * Set when logEvent records an app click and cleared by endTimedEvent, so the timed desktop
     * event is logged at most once per click.
     */
    private boolean mIsClickedOnApp;
    private RecyclerView mRecyclerView;
    private GridLayoutManager mLayoutManager;
    /**
     * Stays null until setBottomBarView is called; the scroll listener checks it and does nothing
     * before then.
     */
    private DesktopBottomBar mDesktopBottomBar;
    /**
     * Used only to schedule the delayed bottom-bar slide-up, so clearing all of its callbacks on
     * scroll cancels just that pending slide.
     */
    private Handler mHandler;

    /**
     * The adapter is created before initView because initGridView attaches it to the RecyclerView
     * and registers its click listener.
     */
    public DesktopViewPagerPageLobby(Activity activity) {
        super(activity);

        this.mAdapter = new LobbyRecycleViewAdapter(activity);
        this.mActivity = activity;
        initView();
    }

    // ////////////////////////////////////////////////////////////

    // Initiation methods
    // ///////////////////
    private void initView() {
        // Inflated with a null parent and then added explicitly, so the layout root becomes this
        // RelativeLayout's only child.
        mRootView = inflate(mActivity, R.layout.desktop_view_pager_page_lobby, null);
        addView(mRootView);

        // Init
        initGridView();
        // Created after initGridView, but the scroll listener reads it only when a scroll happens,
        // which is after construction has finished.
        mHandler = new Handler();
    }

    // ////////////////////////////////////////////////////////////

    private void initGridView() {


        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.DesktopRecyclerView);
        // Every item change first plays a scale-and-rotate animation on the new holder's view,
        // then falls through to the default change animation, whose return value is passed on
        // unchanged.
        mRecyclerView.setItemAnimator(new DefaultItemAnimator() {
            @Override
            public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromLeft, int fromTop, int toLeft, int toTop) {
                AnimationHelper.animateView(newHolder.itemView, new ScaleAndRotateAnimation(), null);
                return super.animateChange(oldHolder, newHolder, fromLeft, fromTop, toLeft, toTop);
            }
        });


        // Picks the span count: normal-size screens get 5 columns in landscape and 3 in portrait,
        // while every other size bucket gets 6 and 4.
        if ((mActivity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mCurrentSpannCount = 5;
            } else {
                mCurrentSpannCount = 3;
            }
        } else {
            if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mCurrentSpannCount = 6;
            } else {
                mCurrentSpannCount = 4;
            }
        }

        mLayoutManager = new GridLayoutManager(mActivity, mCurrentSpannCount);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        // Takes the smaller of the two DeviceUtils.getScreenSize results, so the padding does not
        // change with orientation.
        double screenSizeInInches = Math.min(DeviceUtils.getScreenSize(mActivity, true), DeviceUtils.getScreenSize(mActivity, false));
        // Example: a minimum of 400 gives mPadding 20, so the sides get 5, the top 20 and the
        // bottom 80; the larger bottom leaves room for the bottom bar.
        mPadding = (int) (screenSizeInInches * 0.05);
        mRecyclerView.setPadding(mPadding / 4, mPadding, mPadding / 4, mPadding * 4);

        mAdapter.setLobbyGridViewAdapterListener(new LobbyRecycleViewAdapter.LobbyGridViewAdapterListener() {
            @Override
            public void onAppClick(ApplicationData applicationData, int clickAppIndex) {

                // Logged before the play-time check, so a click is recorded even when the timer
                // then refuses to open the app.
                logEvent(applicationData, clickAppIndex);

                // Clear shared preferences
                ChildLockSharedPreferences.removeSharedPreferencesData(getContext(), "CLICKED_APP_NAME_SHARED_PREFERENCES_KEY");

                // Nothing opens unless the timer allows play; when it does, the interstitial
                // counter is advanced before the app is opened.
                if (DorlebexApplication.getApplicationInstance().getDorlebexTimer().checkIfKidCanPlay(mActivity, true)) {
                    handleOpenInterstitialOnDesktopAppClick();
                    openApplication(applicationData);
                }

            }
        });

        // Keeps the bottom bar in step with the grid: each scroll step cancels any pending
        // slide-up and moves the bar by dy, and when scrolling stops the bar slides back up after
        // a 1000 ms delay.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (mDesktopBottomBar != null) {
                    mHandler.removeCallbacksAndMessages(null);
                    mDesktopBottomBar.scrollBottomBar(dy);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (mDesktopBottomBar != null) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mDesktopBottomBar.animateBottomBarSlideUp();
                            }
                        }, 1000);

                    }
                }
            }
        });
    }

    /**
     * Adds rather than replaces, so the internal bottom-bar listener keeps working alongside the
     * caller's listener.
     */
    public void setScrollingListener(RecyclerView.OnScrollListener onScrollListener) {
        mRecyclerView.addOnScrollListener(onScrollListener);
    }

    /**
     * Routes by app source. A PROMOTED GAME opens in an external browser and a PROMOTED APP goes
     * through the promoted dialog; other promoted content types do nothing. NONE_APP items go to
     * the gallery click helper, and every other source is treated as an installed package. A null
     * argument does nothing.
     */
    public void openApplication(ApplicationData applicationData) {

        if (applicationData != null) {

            switch (applicationData.getAppSource()) {
                case PROMOTED:

                    if (applicationData.getContentItem().getContentType() == ContentRequestAttr.CONTENT_TYPE.GAME) {
                        openLinkInExternalBrowser(getContext(), applicationData.getContentItem());
                    } else if (applicationData.getContentItem().getContentType() == ContentRequestAttr.CONTENT_TYPE.APP) {
                        openPromotedAppDialogIfNeeded(applicationData);
                    }
                    break;
                case NONE_APP:
                    ContentItemAndGalleryClickHelper.onNotSpecifiedContentItemClick(getContext(), applicationData.getContentItem(), false);
                    break;
                default:
                    openInstalledApp(applicationData);
                    break;
            }

        }
    }

    /**
     * A set of fixed package names opens built-in screens: the store, the camera (after a
     * permission check), and gallery screens for images, videos, games, web sites and wallpapers.
     * Any other package is started through its launch intent, and nothing happens when the package
     * has no launch intent.
     */
    private void openInstalledApp(ApplicationData applicationData) {

        if (applicationData != null && applicationData.getPackageName() != null) {

            if (applicationData.getPackageName().equals("com.dorlebex.store")) {

                openDorlebexStore(getContext(), true, null);

            } else if (applicationData.getPackageName().equals("com.dorlebex.apps.camera")) {
                // If the permission is not yet granted, the request is made and the camera starts
                // later from invokeOnPermissionsResult.
                if (PermissionsManager.checkCameraPermissionAndAskForIfNeeded(mActivity, CAMERA_PERMISSION_REQUEST_CODE)) {
                    startCamera();
                }
            } else if (applicationData.getPackageName().equals("com.dorlebex.apps.gallery")) {
                startGalleryFragment(ContentRequestAttr.CONTENT_TYPE.IMAGE, ContentRequestAttr.ITEM_TYPE.GALLERY);
            } else if (applicationData.getPackageName().equals("com.dorlebex.apps.videos")) {
                startGalleryFragment(ContentRequestAttr.CONTENT_TYPE.VIDEO, ContentRequestAttr.ITEM_TYPE.GALLERY);
            } else if (applicationData.getPackageName().equals("com.dorlebex.apps.online_games")) {
                startGalleryFragment(ContentRequestAttr.CONTENT_TYPE.GAME);
            } else if (applicationData.getPackageName().equals("com.dorlebex.apps.browser")) {
                startGalleryFragment(ContentRequestAttr.CONTENT_TYPE.WEB_SITE, ContentRequestAttr.ITEM_TYPE.GALLERY);
            } else if (applicationData.getPackageName().equals("com.dorlebex.apps.wallpapers")) {
                startGalleryFragment(ContentRequestAttr.CONTENT_TYPE.WALLPAPER);
            } else {

                Intent intent = DeviceUtils.getLaunchIntentForPackageName(mActivity, applicationData.getPackageName());

                if (intent != null) {

                    // Saved so the name of the launched app is available later; the next grid
                    // click removes it again.
                    ChildLockSharedPreferences.saveSharedPreferencesData(getContext(), "CLICKED_APP_NAME_SHARED_PREFERENCES_KEY", applicationData.getName());

                    // Blocking is paused before startActivity, so the launched app is not blocked
                    // while it comes to the front.
                    DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper().stoptSafeEnvironmentBlokingTemporary(DISABLE_SAFE_ENVIERMENT_TEMPORARY_TIMEOUT);

                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    DorlebexSession session = DorlebexApplication.getApplicationInstance().getActiveSession();

                    // The kid id and name extras are added only when both parent and kid data
                    // exist; otherwise the app is launched without them.
                    if (session.getParentData() != null && session.getKidData() != null) {

                        // When downloads need a password, the Play Store package is put on the
                        // blocked list before the other app opens.
                        if (session.getKidData().getIsDownloadAppsRequiresPassword()) {
                            DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper().addPackageToBlockedList("com.android.vending");
                        }

                        intent.putExtra("dorlebexKidId", session.getActiveKidID());
                        intent.putExtra("dorlebexName", session.getKidData().getKidName());
                    }


                    mActivity.startActivity(intent);

                }
            }
        }
    }

    /**
     * Shorthand that defaults the item type to GALLERY.
     */
    private void startGalleryFragment(ContentRequestAttr.CONTENT_TYPE contentType) {
        startGalleryFragment(contentType, ContentRequestAttr.ITEM_TYPE.GALLERY);
    }

    /**
     * Builds a placeholder ContentItem carrying only the content and item types. It wraps the item
     * in FragmentData and sends it as a local LOAD_FRAGMENT broadcast, using the enum name as both
     * the action and the extra key, so whatever handles that broadcast opens the gallery.
     */
    private void startGalleryFragment(ContentRequestAttr.CONTENT_TYPE contentType, ContentRequestAttr.ITEM_TYPE itemType) {

        ContentItem contentItem = new ContentItem();
        contentItem.setContentType(contentType);
        contentItem.setItemType(itemType);

        FragmentData fd = new FragmentData();
        fd.mFragmentType = BaseFragmentEngine.FRAGMENT_TYPE.GALLERY;
        fd.mContentItem = contentItem;
        fd.mFragmentEnterDirection = BaseFragmentEngine.FRAGMENT_ENTER_DIRECTION.RIGHT_TO_LEFT;

        Intent i = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name());
        i.putExtra(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name(), fd);

        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(i);

    }

    // ////////////////////////////////////////////////////////////

    // Getters & Setters
    // //////////////////
    public GridLayoutManager getLayoutManager() {
        // Replaced in callConfigurationChanged, refreshLayout and addPromotedApps, so callers
        // should fetch it again after those calls rather than keep a reference.
        return mLayoutManager;
    }

    public LobbyRecycleViewAdapter getAdapter() {
        return mAdapter;
    }

    // ////////////////////////////////////////////////////////////
    public void callConfigurationChanged(Configuration newConfig) {

        if ((mActivity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mCurrentSpannCount = 5;
            } else {
                mCurrentSpannCount = 3;
            }
        } else {
            if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mCurrentSpannCount = 6;
            } else {
                mCurrentSpannCount = 4;
            }
        }

        mAdapter.notifyDataSetChanged();
        mLayoutManager = new GridLayoutManager(mActivity, mCurrentSpannCount);
        mRecyclerView.setLayoutManager(mLayoutManager);

    }

    // ////////////////////////////////////////////////////////////
    public static void showDownloadAppConfirmationDialog(final Context context, final ContentItem contentItem) {

        if (!DorlebexApplication.getApplicationInstance().getActiveSession().getParentData().getIsGuest()) {

            String title = context.getString(R.string.DownloadAppConfirmationDialogTitle);
            String actionButtonText = context.getString(R.string.DownloadAppConfirmationDialogSecondButtonButtonText_1);
            String spaceString = context.getString(R.string.DownloadAppConfirmationDialogSecondButtonButtonText_2);
            String secondButtonButtonText = context.getString(R.string.DownloadAppConfirmationDialogSecondButtonButtonText_3);
            SpannableString content = new SpannableString(actionButtonText + spaceString + secondButtonButtonText);

            // Only the middle string is underlined: with lengths 6, 4 and 5 the span covers
            // characters 6 to 10 of the 15.
            content.setSpan(new UnderlineSpan(), actionButtonText.length(), actionButtonText.length() + spaceString.length(), 0);

            final BasicMessageWithButtonDialog basicMessageWithButtonDialog = new BasicMessageWithButtonDialog(context, title, context.getString(R.string.DownloadAppConfirmationDialogButtonText), content);
            basicMessageWithButtonDialog.setOnBasicMessageWithButtonDialogListener(new BasicMessageWithButtonDialog.OnBasicMessageWithButtonDialogListener() {
                @Override
                public void onActionButtonClick() {
                    openPasswordDialog(context, contentItem);
                    basicMessageWithButtonDialog.closeDialog();
                }

                @Override
                public void onSecondActionButtonClick() {
                    basicMessageWithButtonDialog.closeDialog();

                    final PasswordDialog passwordDialog = new PasswordDialog(context);
                    passwordDialog.setPasswordDialogListener(new PasswordDialog.PasswordDialogListener() {
                        @Override
                        public void onActionButtonClick(boolean isCorrectPassword) {
                            passwordDialog.closeDialog();
                            if (isCorrectPassword) {
                                FragmentData fd = new FragmentData();
                                fd.mFragmentType = BaseFragmentEngine.FRAGMENT_TYPE.PARENTAL_CONTROL;
                                fd.mParentalControlShortcut = ParentalControlFragment.PARENTAL_SHORTCUT.SECURITY;
                                fd.mFragmentEnterDirection = BaseFragmentEngine.FRAGMENT_ENTER_DIRECTION.RIGHT_TO_LEFT;

                                Intent i = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name());
                                i.putExtra(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name(), fd);
                                LocalBroadcastManager.getInstance(context).sendBroadcast(i);
                            } else {
                                String errorDialogTitle = context.getString(R.string.PasswordErrorDialogTitle);
                                BasicMessageDialog errorPasswordDialog = new BasicMessageDialog(context, errorDialogTitle);
                                errorPasswordDialog.openDialog();
                            }
                        }
                    });
                    passwordDialog.openDialog(null, "Parental Control", "Desktop View");
                }
            });
            basicMessageWithButtonDialog.openDialog();
        }
    }


    /**
     * A correct password first broadcasts a loading-progress request and then opens the item in
     * one of two ways: by Google Play id when its how-to-open type is GOOGLE_PLAY, otherwise
     * through the in-app browser. A wrong password shows an error dialog and nothing else.
     */
    private static void openPasswordDialog(final Context context, final ContentItem contentItem) {
        final PasswordDialog passwordDialog = new PasswordDialog(context);
        passwordDialog.setPasswordDialogListener(new PasswordDialog.PasswordDialogListener() {
            @Override
            public void onActionButtonClick(boolean isCorrectPassword) {
                passwordDialog.closeDialog();
                if (isCorrectPassword) {

                    Intent i = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOUNCH_LOADING_PROGRESS_DIALOG.name());
                    LocalBroadcastManager.getInstance(context).sendBroadcast(i);

                    // Send the user to Google Play or to the download link
                    if (contentItem.getHowToOpenType() == ContentRequestAttr.HOW_TO_OPEN_TYPE.GOOGLE_PLAY) {
                        openGooglePlay(context, true, contentItem.getItemID());
                    } else {
                        openGooglePlayExternalLinkThrueWebView(context, contentItem);
                    }

                } else {
                    String title = context.getString(R.string.PasswordErrorDialogTitle);
                    final BasicMessageDialog basicMessageWithActionsDialog = new BasicMessageDialog(context, title);
                    basicMessageWithActionsDialog.openDialog();
                }
            }
        });
        passwordDialog.openDialog(null, "Apps", "Desktop View");
    }


    /**
     * Opens the store download page in the in-app browser fragment. The allowed keywords are the
     * full page address plus its bare domain, so navigation stays within that site.
     */
    public static void sendToDownloadStore(Context context) {
        ContentItem ci = new ContentItem();
        ci.setItemName(context.getString(R.string.AppName) + " online");
        ci.setContentData("http://www.store.example/getStore");

        final ArrayList<String> allowedDomains = new ArrayList<>();
        allowedDomains.add(ci.getContentData());
        allowedDomains.add("store.example");

        FragmentData fd = new FragmentData();
        fd.mFragmentType = BaseFragmentEngine.FRAGMENT_TYPE.BROWSER_PLAYER;
        fd.mContentItem = ci;
        fd.mSafeBrowserSitesKeyWords = allowedDomains;
        fd.mFragmentEnterDirection = BaseFragmentEngine.FRAGMENT_ENTER_DIRECTION.RIGHT_TO_LEFT;

        Intent i = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name());
        i.putExtra(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name(), fd);
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }


    /**
     * The allow broadcast for itemID goes out before Play opens, so the package is already on the
     * allowed list when it installs.
     */
    public static void openGooglePlay(Context context, boolean enterAutoMaticlyToDownloadApp, String itemID) {

        // Add the current package name to the allowed applist !!
        context.sendBroadcast(BaseAllowPackageNameReciever.createSendIntent(itemID));

        try {
            // Disable the safe enviorment for a moment
            DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper().stoptSafeEnvironmentBlokingTemporary(1500);

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + itemID));
            // If no activity can handle the market URI, the exception is swallowed and nothing
            // else happens; the allow broadcast has already been sent.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            // unable to launch Play Store
        }
    }

    /**
     * Does nothing when the content data is null or empty. Otherwise it gives the item a fresh
     * PromotedData and opens it in the browser fragment, flagged as a Google Play page and limited
     * to the item's own domain. APP items also get their package id broadcast to the allowed list.
     */
    public static void openGooglePlayExternalLinkThrueWebView(Context context, ContentItem contentItem) {
        if (contentItem.getContentData() != null && !contentItem.getContentData().isEmpty()) {

            contentItem.setPromotedData(new PromotedData());

            // add content domain to allowed list
            final ArrayList<String> allowedDomains = new ArrayList<>();
            allowedDomains.add(contentItem.getItemDomain());
            FragmentData fd = new FragmentData();
            fd.mFragmentType = BaseFragmentEngine.FRAGMENT_TYPE.BROWSER_PLAYER;
            fd.mContentItem = contentItem;
            fd.mIsOpenGooglePlayViaWebBrowser = true;
            fd.mSafeBrowserSitesKeyWords = allowedDomains;
            fd.mFragmentEnterDirection = BaseFragmentEngine.FRAGMENT_ENTER_DIRECTION.RIGHT_TO_LEFT;

            Intent i = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name());
            i.putExtra(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name(), fd);
            LocalBroadcastManager.getInstance(context).sendBroadcast(i);

            if (contentItem.getContentType() == ContentRequestAttr.CONTENT_TYPE.APP) {
                context.sendBroadcast(BaseAllowPackageNameReciever.createSendIntent(contentItem.getItemID()));
            }
        }
    }

    /**
     * Packs the active session's kid, parent, language, coin and launcher details into one bundle.
     * Where that bundle goes depends on how the store is present on the device. It assumes the
     * session has both parent and kid data.
     */
    public static void openDorlebexStore(Context context, boolean enterAutoMaticlyToDownloadApp, String appId) {
        DorlebexSession session = DorlebexApplication.getApplicationInstance().getActiveSession();

        Bundle dorlebexV3DataBundle = new Bundle();
        dorlebexV3DataBundle.putString("KEY_ACTIVE_KID_ID", session.getActiveKidID());
        dorlebexV3DataBundle.putString("KEY_ACTIVE_KID_NAME", session.getKidData().getKidName());
        dorlebexV3DataBundle.putString("KEY_USER_ID", session.getParentData().getParentID());
        dorlebexV3DataBundle.putString("KEY_PARENT_EMAIL", session.getParentData().getEmail());
        dorlebexV3DataBundle.putBoolean("KEY_IS_GUEST_MODE", session.getParentData().getIsGuest());
        dorlebexV3DataBundle.putString("KEY_PARENT_PASSWORD", session.getParentData().getPassword());
        dorlebexV3DataBundle.putString("KEY_PARENT_LANGUAGE", session.getParentData().getLanguage());
        dorlebexV3DataBundle.putString("KEY_COINS_BALACE", "" + session.getKidData().getCoinsBalance());
        dorlebexV3DataBundle.putString("KEY_LAUNCHER_PACKAGE_NAME", context.getPackageName());

        // The optional appId asks the store to open that item's details page; a null appId leaves
        // the key out.
        if (appId != null) {
            dorlebexV3DataBundle.putString("KEY_OPEN_APP_DETAILS_ITEM_ID", appId);
        }


        DeviceAppManager.DORLEBEX_STORE_TYPE dorlebexStoreExistsType = DeviceAppManager.getDorlebexStoreTypeExists(context);
        if (dorlebexStoreExistsType == DeviceAppManager.DORLEBEX_STORE_TYPE.INNER_ACTIVITY) {
            Class<?> c = null;
            // The store activity is looked up by class name; if the class is missing, the
            // exception is ignored and no activity starts.
            try {
                c = Class.forName("com.dorlebex.store.ui.activities.MarketLauncherActivity");
            } catch (ClassNotFoundException e) {
            }
            if (c != null) {
                Intent intent = new Intent(context, c);
                intent.putExtra("DORLEBEX_V3_OPEN_STORE_DATA_BUNDLE", dorlebexV3DataBundle);
                context.startActivity(intent);
            }
        } else if (dorlebexStoreExistsType == DeviceAppManager.DORLEBEX_STORE_TYPE.STAND_ALONE) {

            Intent intent = DeviceUtils.getLaunchIntentForPackageName(context, "com.dorlebex.store");
            if (intent != null) {
                DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper().stoptSafeEnvironmentBlokingTemporary(DISABLE_SAFE_ENVIERMENT_TEMPORARY_TIMEOUT);
                // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK,
                // so both are set to start the standalone store in a fresh task.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("DORLEBEX_V3_OPEN_STORE_DATA_BUNDLE", dorlebexV3DataBundle);
                context.startActivity(intent);
            }

        } else if (dorlebexStoreExistsType == DeviceAppManager.DORLEBEX_STORE_TYPE.NOT_INSTALLED) {

            // When the store is not installed, the download page opens only if the caller asked
            // for it; otherwise the call does nothing.
            if (enterAutoMaticlyToDownloadApp) {
                sendToDownloadStore(context);
            }
        }
    }
    // ////////////////////////////////////////////////////////////

    public void setBottomBarView(View bottomBarView) {
        // The cast means the view passed in must be a DesktopBottomBar, or a ClassCastException is
        // thrown.
        mDesktopBottomBar = (DesktopBottomBar) bottomBarView;
    }

    private void logEvent(ApplicationData applicationData, int clickedItemIndex) {

        // Only clicks that can lead somewhere are logged: promoted items, packages with a launch
        // intent, and the camera entry.
        if (applicationData != null && (applicationData.getAppSource() == ApplicationData.APP_SOURCE.PROMOTED || DeviceUtils.getLaunchIntentForPackageName(mActivity, applicationData.getPackageName()) != null || "com.dorlebex.apps.camera".equals(applicationData.getPackageName()))) {

            int firstVisiblePosition = mLayoutManager.findFirstVisibleItemPosition();
            int lastVisiblePosition = mLayoutManager.findLastVisibleItemPosition();

            ItemAnalyticsData itemAnalyticsData = new ItemAnalyticsData();
            itemAnalyticsData.setColumnsNumber(mLayoutManager.getSpanCount());
            // The visible count is inclusive: with first 3 and last 11 it is 9. The clicked index
            // is logged 1-based, so adapter index 0 is reported as 1.
            itemAnalyticsData.setNumberOfVisibleItems(lastVisiblePosition - firstVisiblePosition + 1);
            itemAnalyticsData.setItemIndexInArray(clickedItemIndex + 1);
            itemAnalyticsData.setTotalNumberOfItems(mAdapter.getItemCount());

            // The package names of the visible entries are added to the analytics record, skipping
            // null entries and entries with no package.
            List<ApplicationData> appsList = mAdapter.getContent(firstVisiblePosition, lastVisiblePosition + 1);
            if (appsList != null && !appsList.isEmpty()) {
                for (ApplicationData appData : appsList) {
                    if (appData != null && appData.getPackageName() != null) {
                        itemAnalyticsData.addValueToJSONArray(appData.getPackageName());
                    }
                }
            }

            if (applicationData.getAppSource() == ApplicationData.APP_SOURCE.PROMOTED) {

                ContentItem contentItem = applicationData.getContentItem();
                // This changes the promoted item itself: its id becomes the package name and it is
                // marked premium before the sponsored click is logged.
                contentItem.setItemID(applicationData.getPackageName());
                contentItem.setPremiumContent(true);

                LogEventHelperTypeClick.sendMainViewContentClickLog(getContext(), "Sponsored Content", "Click", ContentRequestAttr.CONTENT_TYPE.getNameFromType(contentItem.getContentType()), "Desktop View", contentItem, itemAnalyticsData);

            } else {
                LogEventHelperTypeClick.sendAppClickLog(mActivity, applicationData, itemAnalyticsData, "Apps", "App Play");
            }

            mIsClickedOnApp = true;
        }
    }

    /**
     * Logs the timed desktop view event only if an app click was recorded since the last call,
     * then clears the flag.
     */
    public void endTimedEvent() {
        if (mIsClickedOnApp) {

            FragmentData data = new FragmentData();
            data.mFragmentType = BaseFragmentEngine.FRAGMENT_TYPE.DESKTOP;

            LogEventHelperTypeView.logTimedEvent(mActivity, data);
            mIsClickedOnApp = false;
        }
    }

    public void refreshLayout() {
        // Rebuilds the layout manager with the current span count without recomputing it, then
        // refreshes the adapter if one exists.
        mLayoutManager = new GridLayoutManager(mActivity, mCurrentSpannCount);
        mRecyclerView.setLayoutManager(mLayoutManager);

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Asks for the active kid's promoted lists. If there are any, it passes the three lists
     * (before the built-in apps, after them, and after the user's apps) to the adapter. It then
     * scrolls to the top and installs a new layout manager; when no data exists it changes
     * nothing.
     */
    public void addPromotedApps() {
        KidPromotedAppsObject kidPromotedAppsObject = DorlebexApplication.getApplicationInstance().getPromotedAppsManager().getKidPromotedAppsData(DorlebexApplication.getApplicationInstance().getActiveSession().getActiveKidID());

        if (kidPromotedAppsObject != null) {

            ArrayList<ApplicationData> beforeList = kidPromotedAppsObject.getKidPromotedBeforeDorlebexApps();
            ArrayList<ApplicationData> firstList = kidPromotedAppsObject.getKidPromotedAfterDorlebexApps();
            ArrayList<ApplicationData> secondList = kidPromotedAppsObject.getKidPromotedAfterUserApps();

            mAdapter.addPromotedApps(beforeList, firstList, secondList);
            mLayoutManager.scrollToPosition(0);

            mLayoutManager = new GridLayoutManager(mActivity, mCurrentSpannCount);
            mRecyclerView.setLayoutManager(mLayoutManager);
        }
    }


    /**
     * Same two-button flow as showDownloadAppConfirmationDialog, but with no guest check; it only
     * requires a non-null content item.
     */
    public static void showDownloadPromotedAppConfirmationDialog(final Context context, final ContentItem contentItem) {

        if (contentItem != null) {
            String title = context.getString(R.string.DownloadAppConfirmationDialogTitle);
            String actionButtonText = context.getString(R.string.DownloadAppConfirmationDialogSecondButtonButtonText_1);
            String spaceString = context.getString(R.string.DownloadAppConfirmationDialogSecondButtonButtonText_2);
            String secondButtonButtonText = context.getString(R.string.DownloadAppConfirmationDialogSecondButtonButtonText_3);
            SpannableString content = new SpannableString(actionButtonText + spaceString + secondButtonButtonText);

            content.setSpan(new UnderlineSpan(), actionButtonText.length(), actionButtonText.length() + spaceString.length(), 0);

            final BasicMessageWithButtonDialog basicMessageWithButtonDialog = new BasicMessageWithButtonDialog(context, title, context.getString(R.string.DownloadAppConfirmationDialogButtonText), content);
            basicMessageWithButtonDialog.setOnBasicMessageWithButtonDialogListener(new BasicMessageWithButtonDialog.OnBasicMessageWithButtonDialogListener() {
                @Override
                public void onActionButtonClick() {

                    openPasswordDialog(context, contentItem);
                    basicMessageWithButtonDialog.closeDialog();

                }

                @Override
                public void onSecondActionButtonClick() {
                    basicMessageWithButtonDialog.closeDialog();

                    final PasswordDialog passwordDialog = new PasswordDialog(context);
                    passwordDialog.setPasswordDialogListener(new PasswordDialog.PasswordDialogListener() {
                        @Override
                        public void onActionButtonClick(boolean isCorrectPassword) {
                            passwordDialog.closeDialog();
                            if (isCorrectPassword) {

                                FragmentData fd = new FragmentData();
                                fd.mFragmentType = BaseFragmentEngine.FRAGMENT_TYPE.PARENTAL_CONTROL;
                                fd.mParentalControlShortcut = ParentalControlFragment.PARENTAL_SHORTCUT.SECURITY;
                                fd.mFragmentEnterDirection = BaseFragmentEngine.FRAGMENT_ENTER_DIRECTION.RIGHT_TO_LEFT;

                                Intent i = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name());
                                i.putExtra(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name(), fd);
                                LocalBroadcastManager.getInstance(context).sendBroadcast(i);
                            } else {
                                String errorDialogTitle = context.getString(R.string.PasswordErrorDialogTitle);
                                BasicMessageDialog errorPasswordDialog = new BasicMessageDialog(context, errorDialogTitle);
                                errorPasswordDialog.openDialog();
                            }
                        }
                    });
                    passwordDialog.openDialog(null, "Parental Control", "Desktop View");
                }
            });
            basicMessageWithButtonDialog.openDialog();
        }
    }

    /**
     * A server property decides whether a confirmation dialog comes first. When it is disabled,
     * the loading dialog is requested and the item goes straight to the content helper.
     */
    private void openPromotedAppDialogIfNeeded(final ApplicationData applicationData) {

        if (DorlebexApplication.getApplicationInstance().getServerProperties().getIsPromotedDialogEnabled()) {
            final ContentItem contentItem = applicationData.getContentItem();
            PromotedClickConfirmationDialog promotedClickConfirmationDialog = new PromotedClickConfirmationDialog(getContext(), contentItem, new PromotedClickConfirmationDialog.IOnPromotedConfirmationEventClickListener() {
                @Override
                public void onGoToGooglePlayClicked() {
                    // Marks the shared content item premium before either branch, so the download
                    // flows see it as premium.
                    contentItem.setPremiumContent(true);
                    Intent launchIntent = DeviceUtils.getLaunchIntentForPackageName(DorlebexApplication.getApplicationInstance(), applicationData.getPackageName());
                    if (launchIntent == null) {                                          // Not installed yet
                        // For an app that is not installed, a kid who needs a password for
                        // downloads gets the confirmation dialog; otherwise the loading dialog is
                        // requested and the content helper handles the item.
                        if (DorlebexApplication.getApplicationInstance().getActiveSession().getKidData().getIsDownloadAppsRequiresPassword()) {
                            showDownloadPromotedAppConfirmationDialog(getContext(), applicationData.getContentItem());
                        } else {
                            Intent i = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOUNCH_LOADING_PROGRESS_DIALOG.name());
                            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(i);
                            ContentItemAndGalleryClickHelper.onContentAppItemClick(getContext(), applicationData.getContentItem());
                        }
                    } else {
                        openInstalledApp(applicationData);
                    }
                }

                @Override
                public void onGoProClicked() {

                }
            });

            promotedClickConfirmationDialog.openDialog();

        } else {
            Intent i = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOUNCH_LOADING_PROGRESS_DIALOG.name());
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(i);
            ContentItemAndGalleryClickHelper.onContentAppItemClick(getContext(), applicationData.getContentItem());
        }
    }


    // ////////////////////////////////////////////////////////////

    public static void openLinkInExternalBrowser(final Context context, final ContentItem contentItem) {


        boolean isBrowserForcedOpen = DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper().getIsBlockModeActivated() || DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper().getIsLockModeActivated();

        if (isBrowserForcedOpen) {

            final PasswordDialog passwordDialog = new PasswordDialog(context);
            passwordDialog.setPasswordDialogListener(new PasswordDialog.PasswordDialogListener() {
                @Override
                public void onActionButtonClick(boolean isCurrentPasswordCorrect) {

                    passwordDialog.closeDialog();

                    if (isCurrentPasswordCorrect) {
                        openAvailableExternalBrowser(context, contentItem, true);
                    } else {
                        String errorDialogTitle = context.getString(R.string.PasswordErrorDialogTitle);
                        BasicMessageDialog errorPasswordDialog = new BasicMessageDialog(context, errorDialogTitle);
                        errorPasswordDialog.openDialog();
                    }
                }
            });
            passwordDialog.openDialog(null, "Parental Control", "Desktop View");

        } else {
            openAvailableExternalBrowser(context, contentItem, false);
        }
    }

    /**
     * Tries three ways in order. First a fixed browser package, then the launch intent of the app
     * that resolves the URL, then the first app returned by queryIntentActivities that has a
     * launch intent. Each way turns the launch intent into an ACTION_VIEW on the item's URL, and
     * allowPackageName temporarily allows whichever package is started.
     */
    private static void openAvailableExternalBrowser(Context context, ContentItem contentItem, boolean allowPackageName) {
        try {

            String APP_PACKAGE_NAME = "com.google.android.browser";    //Package's name
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(APP_PACKAGE_NAME);
            if (launchIntent != null) {
                Intent browserIntent = new Intent();
                browserIntent.setComponent(new ComponentName(APP_PACKAGE_NAME, "com.google.android.browser.BrowserActivity"));
                browserIntent.setAction(Intent.ACTION_VIEW);

                launchIntent.setAction(Intent.ACTION_VIEW);
                launchIntent.setData(Uri.parse(contentItem.getContentData()));

                if (allowPackageName) {
                    DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper().addPackageToTemporaryAllowedList(APP_PACKAGE_NAME);
                }

                context.startActivity(launchIntent);
            } else {

                final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(contentItem.getContentData()));
                final PackageManager packageManager = context.getPackageManager();
                ResolveInfo resolveInfo = packageManager.resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY);

                if (resolveInfo != null) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    if (packageName != null) {
                        Intent launchIntentAlternative = context.getPackageManager().getLaunchIntentForPackage(packageName);

                        if (launchIntentAlternative != null) {
                            launchIntentAlternative.setAction(Intent.ACTION_VIEW);
                            launchIntentAlternative.setData(Uri.parse(contentItem.getContentData()));

                            if (allowPackageName) {
                                DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper().addPackageToTemporaryAllowedList(packageName);
                            }

                            context.startActivity(launchIntentAlternative);
                        } else {
                            final PackageManager packagemanager = context.getPackageManager();
                            List<ResolveInfo> packages = packagemanager.queryIntentActivities(i, 0);


                            if (packages != null && !packages.isEmpty()) {
                                for (int j = 0; j < packages.size(); j++) {
                                    Intent launchIntent2 = context.getPackageManager().getLaunchIntentForPackage(packages.get(j).activityInfo.packageName);
                                    if (launchIntent2 != null) {
                                        launchIntent2.setAction(Intent.ACTION_VIEW);
                                        launchIntent2.setData(Uri.parse(contentItem.getContentData()));


                                        if (allowPackageName) {
                                            DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper().addPackageToTemporaryAllowedList(packages.get(j).activityInfo.packageName);
                                        }

                                        context.startActivity(launchIntent2);
                                        break;
                                    }
                                }
                            }

                        }
                    }

                }
            }
        } catch (Exception e) {
            // Any failure, such as a null URL or a failed start, ends here with only a log line,
            // so the caller is never told.
            AppLogger.printErrorLog("Unable to lounch an external Browser !!!");
        }
    }

    /**
     * Returns the index of the first adapter entry with this package name, or -1 when there is
     * none. Null entries and entries with no package are skipped, so a null argument always gives
     * -1.
     */
    public int getAppGridPositionByPackageName(String packageName) {
        ArrayList<ApplicationData> arrayList = mAdapter.getDataList();
        if (!arrayList.isEmpty()) {
            for (int i = 0; i < arrayList.size(); i++) {
                if (arrayList.get(i) != null && arrayList.get(i).getPackageName() != null && arrayList.get(i).getPackageName().equals(packageName)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Returns null when the position has no bound view holder, for example when that row is
     * scrolled off screen.
     */
    public int[] getDesctopItemSizeAndLocation(int position) {
        LobbyRecycleViewAdapter.ViewHolder desktopHolder = (LobbyRecycleViewAdapter.ViewHolder) mRecyclerView.findViewHolderForAdapterPosition(position);
        if (desktopHolder != null) {
            return desktopHolder.getViewSizeAndLocationOnScreen();
        }
        return null;
    }

    /**
     * Does nothing for a position that has no bound view holder, so only items currently laid out
     * can be clicked this way.
     */
    public void performGridItemManualClick(int index) {
        LobbyRecycleViewAdapter.ViewHolder desktopHolder = (LobbyRecycleViewAdapter.ViewHolder) mRecyclerView.findViewHolderForAdapterPosition(index);
        if (desktopHolder != null) {
            mAdapter.performManualClick(desktopHolder, index);
        }
    }

    private void startCamera() {
        Intent intent = new Intent(mActivity, PhotoCameraActivity.class);
        DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper().stoptSafeEnvironmentBlokingTemporary(DISABLE_SAFE_ENVIERMENT_TEMPORARY_TIMEOUT);
        mActivity.startActivity(intent);
    }

    private void handleOpenInterstitialOnDesktopAppClick() {
        ServerPropertiesObj serverPropertiesObj = DorlebexApplication.getApplicationInstance().getServerProperties();
        if (serverPropertiesObj.getShowOnAppClickInterstitial()) {
            int refreshCounter = GeneralSharedPreferences.getOnAppClickInterstitialRefreshCounter(mActivity);
            if (refreshCounter < serverPropertiesObj.getInterstitialOnAppClickShowRate()) {
                GeneralSharedPreferences.updateOnAppClickInterstitialRefreshCounter(mActivity, refreshCounter + 1);
            } else {
                GeneralSharedPreferences.updateOnAppClickInterstitialRefreshCounter(mActivity, 1);
                ((MainActivity) mActivity).invokeInterstitialRequest(MainActivity.InterstitialRequestSourceType.ON_DESKTOP_APP_CLICK, null);
            }
        }
    }

    /**
     * Handles only the camera request code. The camera starts only when the first result is a
     * grant; an empty result array, as from a cancelled request, does nothing.
     */
    public void invokeOnPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case CAMERA_PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCamera();
                }
                break;
        }
    }

    public void setContentPaddingBottom(int paddingBottom) {
        // Changes only the bottom padding and keeps the current left, top and right values.
        mRecyclerView.setPadding(mRecyclerView.getPaddingLeft(), mRecyclerView.getPaddingTop(), mRecyclerView.getPaddingRight(), paddingBottom);
    }
}
