/*
 * Routes a clicked content item to the screen or action that matches its kind. Most handlers first
 * ask the play timer through checkIfKidCanPlay. They then fill a FragmentData with a fragment type
 * and an entry direction and send it as a local LOAD_FRAGMENT broadcast, which the UI update
 * receiver turns into a fragment load. The video, web site and game handlers can also write the
 * item to the active kid's history table after that broadcast. The onNotSpecifiedContentItemClick
 * overloads pick a handler by content type, app items pass through an optional promoted-app dialog
 * before launch, and performParentalControlClick gates the parental control screen behind guest
 * mode or a password. Every member is static and the class keeps no mutable state.
 */
package com.dorlebex.ui.activities.main_activity.fragments.gallery_related_fragments.gallery_helpers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.dorlebex.R;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.event_logger.log_helpers.LogEventHelper;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeClick;
import com.dorlebex.lib.app.data_infrastructure.ContentItem;
import com.dorlebex.lib.app.data_infrastructure.DorlebexSession;
import com.dorlebex.lib.app.server_connect.api.ContentRequestAttr;
import com.dorlebex.lib.event_loger.ItemAnalyticsData;
import com.dorlebex.lib.util.DeviceAppManager;
import com.dorlebex.recievers_and_listeners.UserInterfaceUpdateBroadcastReciever;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.BaseFragmentEngine;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.FragmentData;
import com.dorlebex.ui.activities.main_activity.fragments.desktop_flow_fragments.inner_views.DesktopViewPagerPageLobby;
import com.dorlebex.ui.activities.main_activity.fragments.parental_control_fragment.ParentalControlFragment;
import com.dorlebex.ui.custom_views.TopBar;
import com.dorlebex.ui.dialogs.BasicMessageDialog;
import com.dorlebex.ui.dialogs.PasswordDialog;
import com.dorlebex.ui.dialogs.PromotedClickConfirmationDialog;

import java.util.ArrayList;

/**
 * A UI helper that can open a gallery based on different types of clicked items
 */
public class ContentItemAndGalleryClickHelper {
    /**
     * Log tag built from the class's simple name.
     */
    private static final String TAG = ContentItemAndGalleryClickHelper.class.getSimpleName();

    /**
     * Handle video item click
     */
    public static void onContentVideoItemClick(Context pContext, ContentItem pContentItem, ArrayList<ContentItem> pContentItemArrayList, int pPositionInList, final boolean pIsNeedToPlayAllVideos, boolean pIsNeedToUpdateHistoryDB) {
        DeviceAppManager.getDorlebexStoreTypeExists(pContext);
        // The timer check comes before anything else. When checkIfKidCanPlay returns false, the
        // method ends with no broadcast and no history write.
        if (DorlebexApplication.getApplicationInstance().getDorlebexTimer().checkIfKidCanPlay(pContext, true)) {
            // Requires a non-empty list and a position in the range [0, size). With a three-item
            // list, positions 0 to 2 pass, while 3 or -1 fail and the click is dropped silently.
            // The item that is actually played is looked up from the list by position.
            if (pContentItemArrayList != null && !pContentItemArrayList.isEmpty() && pContentItemArrayList.size() > pPositionInList && pPositionInList >= 0) {
                ContentItem clickedContentItem = pContentItemArrayList.get(pPositionInList);
                // Only entries whose item type is ITEM are played. A null entry or any other item
                // type, such as CHANNEL, ends the method with no effect.
                if (clickedContentItem != null && clickedContentItem.getItemType() == ContentRequestAttr.ITEM_TYPE.ITEM) {
                    // Set the item domain by the content data
                    if (clickedContentItem.getContentData().contains("http")) {
                        // The domain comes from case-sensitive substring tests on the content
                        // data. Data containing "http" and "video" gives "video". Data containing
                        // "http" but not "video" gives "offline". Data without "http" gives
                        // "other". The same object sits in the list handed to the player, so the
                        // player sees the new domain.
                        if (clickedContentItem.getContentData().contains("video")) {
                            clickedContentItem.setItemDomain("video");
                        } else {
                            clickedContentItem.setItemDomain("offline");
                        }
                    } else {
                        clickedContentItem.setItemDomain("other");
                    }

                    // The player gets the whole list and starts from the clicked entry.
                    // pPositionInList also picks the item whose domain is set and which is written
                    // to history.
                    FragmentData fragmentData = new FragmentData();
                    fragmentData.mFragmentType = BaseFragmentEngine.FRAGMENT_TYPE.VIDEO_PLAYER;
                    fragmentData.mContentItemArrayList = pContentItemArrayList;
                    fragmentData.mCurrentVideoIndex = pPositionInList;
                    fragmentData.mContentItem = clickedContentItem;
                    // Passed through unchanged. The onNotSpecifiedContentItemClick paths always
                    // pass false, so their one-item list plays only that video.
                    fragmentData.mIsNeedToPlayAllVideos = pIsNeedToPlayAllVideos;
                    fragmentData.mFragmentEnterDirection = BaseFragmentEngine.FRAGMENT_ENTER_DIRECTION.RIGHT_TO_LEFT;

                    // The action and the extra key are both the LOAD_FRAGMENT name, and the
                    // receiver reads the FragmentData back under that same key.
                    // LocalBroadcastManager delivers the intent only within this app's process.
                    String fragmentAction = UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name();
                    Intent fragmentIntent = new Intent(fragmentAction);
                    fragmentIntent.putExtra(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name(), fragmentData);
                    LocalBroadcastManager.getInstance(pContext).sendBroadcast(fragmentIntent);

                    // The history row is inserted after the broadcast is sent, keyed by the active
                    // session's kid ID. It does not wait for the fragment to load.
                    if (pIsNeedToUpdateHistoryDB) {
                        // Adding video item to the history DB
                        DorlebexApplication.getApplicationInstance().getDatabase().getKidContentTable().insertContentItem(
                                DorlebexApplication.getApplicationInstance().getActiveSession().getActiveKidID(),
                                clickedContentItem);
                    }
                }
            }
        }
    }

    /**
     * Handle Channel item click
     */
    public static void onContentChannelItemClick(Context pContext, ContentItem pContentItem) {

        // The && runs the timer check first, so the check runs even for items that are not
        // channels. The fragment is loaded only when the timer allows play and the item type is
        // CHANNEL. Otherwise nothing happens.
        if (DorlebexApplication.getApplicationInstance().getDorlebexTimer().checkIfKidCanPlay(pContext, true) &&
                pContentItem.getItemType() == ContentRequestAttr.ITEM_TYPE.CHANNEL) {

            FragmentData fragmentData = new FragmentData();
            fragmentData.mFragmentType = BaseFragmentEngine.FRAGMENT_TYPE.CHANNEL;
            // The channel fragment gets only the channel item. No list or index is set, unlike the
            // video path.
            fragmentData.mContentItem = pContentItem;
            fragmentData.mFragmentEnterDirection = BaseFragmentEngine.FRAGMENT_ENTER_DIRECTION.RIGHT_TO_LEFT;

            String fragmentAction = UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name();
            Intent fragmentIntent = new Intent(fragmentAction);
            fragmentIntent.putExtra(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name(), fragmentData);
            LocalBroadcastManager.getInstance(pContext).sendBroadcast(fragmentIntent);
        }
    }


    /**
     * Handle web site item click
     */
    public static void onContentWebSiteItemClick(Context pContext,
                                                 final ContentItem pContentItem,
                                                 final ArrayList<String> pSafeBrowserSitesKeyWords,
                                                 boolean pIsNeedToUpdateHistoryDB) {
        // Unlike the video and channel handlers, this one does not check the item type. Any item
        // that passes the timer opens in BROWSER_PLAYER.
        if (DorlebexApplication.getApplicationInstance().getDorlebexTimer().checkIfKidCanPlay(pContext, true)) {

            FragmentData fragmentData = new FragmentData();
            fragmentData.mFragmentType = BaseFragmentEngine.FRAGMENT_TYPE.BROWSER_PLAYER;
            fragmentData.mContentItem = pContentItem;
            // The keyword list can be null here, because most callers in this class pass null.
            fragmentData.mSafeBrowserSitesKeyWords = pSafeBrowserSitesKeyWords;
            fragmentData.mFragmentEnterDirection = BaseFragmentEngine.FRAGMENT_ENTER_DIRECTION.RIGHT_TO_LEFT;

            String fragmentAction = UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name();
            Intent fragmentIntent = new Intent(fragmentAction);
            fragmentIntent.putExtra(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name(), fragmentData);
            LocalBroadcastManager.getInstance(pContext).sendBroadcast(fragmentIntent);

            if (pIsNeedToUpdateHistoryDB) {
                // Adding web site item to the history DB
                DorlebexApplication.getApplicationInstance().getDatabase().getKidContentTable().insertContentItem(
                        DorlebexApplication.getApplicationInstance().getActiveSession().getActiveKidID(),
                        pContentItem);
            }
        }

    }

    /**
     * Handle online game item click
     */
    public static void onContentGameItemClick(Context pContext, final ContentItem pContentItem, ArrayList<String> pSafeBrowserSitesKeyWords, boolean pIsNeedToUpdateHistoryDB) {

        if (DorlebexApplication.getApplicationInstance().getDorlebexTimer().checkIfKidCanPlay(pContext, true)) {
            // Items with promoted data open in an external browser instead of the in-app game
            // player. That branch also skips the history write, which exists only in the else
            // branch.
            if (pContentItem.getPromotedData() != null) {
                DesktopViewPagerPageLobby.openLinkInExternalBrowser(pContext, pContentItem);
            } else {

                FragmentData fragmentData = new FragmentData();
                fragmentData.mFragmentType = BaseFragmentEngine.FRAGMENT_TYPE.ONLINE_GAME_PLAYER;
                fragmentData.mContentItem = pContentItem;
                fragmentData.mSafeBrowserSitesKeyWords = pSafeBrowserSitesKeyWords;
                fragmentData.mFragmentEnterDirection = BaseFragmentEngine.FRAGMENT_ENTER_DIRECTION.RIGHT_TO_LEFT;

                String fragmentAction = UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name();
                Intent fragmentIntent = new Intent(fragmentAction);
                fragmentIntent.putExtra(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name(), fragmentData);
                LocalBroadcastManager.getInstance(pContext).sendBroadcast(fragmentIntent);

                if (pIsNeedToUpdateHistoryDB) {
                    // Adding game item to the history DB
                    DorlebexApplication.getApplicationInstance().getDatabase().getKidContentTable().insertContentItem(
                            DorlebexApplication.getApplicationInstance().getActiveSession().getActiveKidID(),
                            pContentItem);
                }
            }
        }
    }

    /**
     * Handle app item click
     */
    public static void onContentAppItemClick(Context pContext, ContentItem pContentItem) {
        // The app is resolved in three steps: a launch intent for the item ID as a package name,
        // then one for the item source, then the how-to-open fallback. getLaunchIntentForPackage
        // returns null when no launchable activity exists for that package. Unlike the other
        // handlers, this one does not check the play timer.
        String packageName = pContentItem.getItemID();
        Intent intentToLaunch = pContext.getPackageManager().getLaunchIntentForPackage(packageName);

        if (intentToLaunch != null) {
            pContext.startActivity(intentToLaunch);
        } else {
            packageName = pContentItem.getItemSource();
            intentToLaunch = pContext.getPackageManager().getLaunchIntentForPackage(packageName);

            if (intentToLaunch != null) {
                pContext.startActivity(intentToLaunch);
            } else {
                // A null how-to-open type ends the method with no effect. Values not listed in the
                // switch also do nothing, because there is no default branch.
                if (pContentItem.getHowToOpenType() != null) {
                    switch (pContentItem.getHowToOpenType()) {
                        case EXTERNAL_LINK:
                            // When the kid's settings require a password to download apps, a
                            // confirmation dialog is shown instead of opening the link right away.
                            if (DorlebexApplication.getApplicationInstance().getActiveSession().
                                    getKidData().getIsDownloadAppsRequiresPassword()) {
                                DesktopViewPagerPageLobby.showDownloadAppConfirmationDialog(
                                        pContext,
                                        pContentItem);
                            } else {
                                DesktopViewPagerPageLobby.openGooglePlayExternalLinkThrueWebView(pContext, pContentItem);
                            }
                            break;
                        // GOOGLE_PLAY and DEFAULT_ACTION share one branch. They use the same
                        // password rule as EXTERNAL_LINK but open the store with the item ID
                        // rather than the item itself.
                        case GOOGLE_PLAY:
                        case DEFAULT_ACTION:
                            if (DorlebexApplication.getApplicationInstance().getActiveSession().
                                    getKidData().getIsDownloadAppsRequiresPassword()) {
                                DesktopViewPagerPageLobby.showDownloadAppConfirmationDialog(
                                        pContext,
                                        pContentItem);
                            } else {
                                DesktopViewPagerPageLobby.openGooglePlay(pContext, false, pContentItem.getItemID());
                            }
                            break;
                        // DORLEBEX_STORE skips the download password check and uses the internal item
                        // ID instead of the item ID.
                        case DORLEBEX_STORE:
                            DesktopViewPagerPageLobby.openDorlebexStore(pContext, true, pContentItem.getInternalItemId());
                            break;
                    }
                }
            }
        }
    }

    /**
     * Handle wallpaper item click
     */
    public static void onContentWallpaperItemClick(Context pContext, ContentItem pContentItem) {
        // The clicked wallpaper is not passed on. A new descriptor item with content type
        // WALLPAPER and item type GALLERY makes the gallery fragment open in wallpaper mode. No
        // history write happens on this path.
        if (DorlebexApplication.getApplicationInstance().getDorlebexTimer().checkIfKidCanPlay(pContext, true)) {

            // Create new content item for loading gallery fragment
            ContentItem contentItem = new ContentItem();
            contentItem.setContentType(ContentRequestAttr.CONTENT_TYPE.WALLPAPER);
            contentItem.setItemType(ContentRequestAttr.ITEM_TYPE.GALLERY);

            FragmentData fragmentData = new FragmentData();
            fragmentData.mFragmentType = BaseFragmentEngine.FRAGMENT_TYPE.GALLERY;
            fragmentData.mContentItem = contentItem;
            fragmentData.mFragmentEnterDirection = BaseFragmentEngine.FRAGMENT_ENTER_DIRECTION.RIGHT_TO_LEFT;

            String fragmentAction = UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name();
            Intent fragmentIntent = new Intent(fragmentAction);
            fragmentIntent.putExtra(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name(), fragmentData);
            LocalBroadcastManager.getInstance(pContext).sendBroadcast(fragmentIntent);
        }
    }


    /**
     * Handle not specified item click
     */
    public static void onNotSpecifiedContentItemClick(Context pContext, final ContentItem pContentItem, boolean pIsNeedToUpdateHistoryDB) {
        // Passing null analytics data makes the ROVIO branch build a fresh ItemAnalyticsData for
        // its click log.
        onNotSpecifiedContentItemClick(pContext, pContentItem, pIsNeedToUpdateHistoryDB, null);
    }

    /**
     * Handle not specified item click
     */
    public static void onNotSpecifiedContentItemClick(Context pContext, final ContentItem pContentItem, boolean pIsNeedToUpdateHistoryDB, ItemAnalyticsData pItemAnalyticsData) {
        // A null item or a null content type does nothing. Otherwise, VIDEO goes to the channel or
        // single-video path, GAME and WEB_SITE go to their handlers with null keywords, APP goes
        // through the promoted-app dialog, WALLPAPER opens the gallery, and ROVIO opens as a web
        // site and then logs a click. Content types not listed do nothing.
        if (pContentItem != null && pContentItem.getContentType() != null) {
            ItemAnalyticsData itemAnalyticsData;
            switch (pContentItem.getContentType()) {
                case VIDEO:
                    // The timer is checked here and again inside the handler that is called next,
                    // so a video click runs checkIfKidCanPlay twice. Item types other than CHANNEL
                    // and ITEM do nothing.
                    if (DorlebexApplication.getApplicationInstance().getDorlebexTimer().checkIfKidCanPlay(pContext, true)) {
                        if (pContentItem.getItemType() == ContentRequestAttr.ITEM_TYPE.CHANNEL) {
                            onContentChannelItemClick(pContext, pContentItem);
                        } else {
                            if (pContentItem.getItemType() == ContentRequestAttr.ITEM_TYPE.ITEM) {
                                // The single item is wrapped in a one-element list at index 0.
                                // That way the bounds check in onContentVideoItemClick passes
                                // (size 1 > 0), and play-all is false, so only this video plays.
                                ArrayList<ContentItem> contentItemArrayList = new ArrayList<ContentItem>();
                                contentItemArrayList.add(pContentItem);

                                onContentVideoItemClick(pContext, null, contentItemArrayList, 0, false, pIsNeedToUpdateHistoryDB);
                            }
                        }
                    }
                    break;
                case GAME:
                    onContentGameItemClick(pContext, pContentItem, null, pIsNeedToUpdateHistoryDB);
                    break;
                case WEB_SITE:
                    onContentWebSiteItemClick(pContext, pContentItem, null, pIsNeedToUpdateHistoryDB);
                    break;
                case APP:
                    // No timer check happens on the app path, neither here nor in the handlers it
                    // calls.
                    openPromotedAppDialogIfNeeded(pContext, pContentItem);
                    break;
                case WALLPAPER:
                    onContentWallpaperItemClick(pContext, pContentItem);
                    break;
                case ROVIO:
                    // The click log below is sent even when the timer blocks opening, because
                    // onContentWebSiteItemClick returns nothing the caller could test. The
                    // section, action and screen name are fixed strings.
                    onContentWebSiteItemClick(pContext, pContentItem, null, pIsNeedToUpdateHistoryDB);
                    // Uses the caller's analytics data when given, or an empty new instance
                    // otherwise.
                    if (pItemAnalyticsData == null) {
                        itemAnalyticsData = new ItemAnalyticsData();
                    } else {
                        itemAnalyticsData = pItemAnalyticsData;
                    }
                    String section = "Sponsored Content";
                    String action = "Click";
                    // The logged item type is the name that getNameFromType gives for this item's
                    // content type.
                    String itemType = ContentRequestAttr.CONTENT_TYPE.getNameFromType(pContentItem.getContentType());
                    String screenName = "Desktop View";
                    LogEventHelperTypeClick.sendMainViewContentClickLog(pContext,
                            section,
                            action,
                            itemType,
                            screenName,
                            pContentItem,
                            itemAnalyticsData);
                    break;
            }
        }
    }

    /**
     * Handle not specified item click - safe browser site key word can be specified
     */
    public static void onNotSpecifiedContentItemClick(Context pContext, final ContentItem pContentItem, boolean pIsNeedToUpdateHistoryDB, ItemAnalyticsData pItemAnalyticsData,
                                                      final ArrayList<String> pSafeBrowserSitesKeyWords) {
        // Same dispatch as the four-argument overload, except that WEB_SITE passes
        // pSafeBrowserSitesKeyWords through. GAME and ROVIO still receive null keywords.
        if (pContentItem != null && pContentItem.getContentType() != null) {
            ItemAnalyticsData itemAnalyticsData;
            switch (pContentItem.getContentType()) {
                case VIDEO:
                    if (DorlebexApplication.getApplicationInstance().getDorlebexTimer().checkIfKidCanPlay(pContext, true)) {
                        if (pContentItem.getItemType() == ContentRequestAttr.ITEM_TYPE.CHANNEL) {
                            onContentChannelItemClick(pContext, pContentItem);
                        } else {
                            if (pContentItem.getItemType() == ContentRequestAttr.ITEM_TYPE.ITEM) {
                                ArrayList<ContentItem> contentItemArrayList = new ArrayList<ContentItem>();
                                contentItemArrayList.add(pContentItem);
                                onContentVideoItemClick(pContext, null, contentItemArrayList, 0, false, pIsNeedToUpdateHistoryDB);
                            }
                        }
                    }
                    break;
                case GAME:
                    onContentGameItemClick(pContext, pContentItem, null, pIsNeedToUpdateHistoryDB);
                    break;
                case WEB_SITE:
                    onContentWebSiteItemClick(pContext, pContentItem, pSafeBrowserSitesKeyWords, pIsNeedToUpdateHistoryDB);
                    break;
                case APP:
                    openPromotedAppDialogIfNeeded(pContext, pContentItem);
                    break;
                case WALLPAPER:
                    onContentWallpaperItemClick(pContext, pContentItem);
                    break;
                case ROVIO:
                    onContentWebSiteItemClick(pContext, pContentItem, null, pIsNeedToUpdateHistoryDB);
                    if (pItemAnalyticsData == null) {
                        itemAnalyticsData = new ItemAnalyticsData();
                    } else {
                        itemAnalyticsData = pItemAnalyticsData;
                    }
                    String section = "Sponsored Content";
                    String action = "Click";
                    String itemType = ContentRequestAttr.CONTENT_TYPE.getNameFromType(pContentItem.getContentType());
                    String screenName = "Desktop View";
                    LogEventHelperTypeClick.sendMainViewContentClickLog(pContext,
                            section,
                            action,
                            itemType,
                            screenName,
                            pContentItem,
                            itemAnalyticsData);
                    break;
            }
        }
    }

    /**
     * Show parent control panel dialog and load the parental control screen
     */
    public static void performParentalControlClick(final Context pContext, final TopBar pTopBar, final boolean pIsCreateNewChannel, final ContentRequestAttr.CONTENT_TYPE pContentType) {
        // A null context or a null active session ends the method with no effect. A guest parent
        // gets a guest-mode dialog request. Any other parent gets a password dialog that opens the
        // parental control fragment.
        if (pContext != null) {
            DorlebexSession dorlebexSession = DorlebexApplication.getApplicationInstance().getActiveSession();
            if (dorlebexSession != null) {
                if (dorlebexSession.getParentData().getIsGuest()) {
                    // Create new content item for resolving the calling screen name
                    ContentItem contentItem = new ContentItem();
                    contentItem.setItemType(ContentRequestAttr.ITEM_TYPE.GALLERY);
                    contentItem.setContentType(pContentType);

                    String action = UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOUNCH_GUEST_MODE_DIALOG.name();
                    Intent intent = new Intent(action);
                    intent.putExtra("CallingScreen", LogEventHelper.convertContentItemToScreenName(contentItem, false));
                    // The label records whether the click was for adding new content or for
                    // managing existing content.
                    if (pIsCreateNewChannel) {
                        intent.putExtra("Label", "Add New Content Clicked");
                    } else {
                        intent.putExtra("Label", "Manage Content Clicked");
                    }

                    LocalBroadcastManager.getInstance(pContext).sendBroadcast(intent);
                } else {
                    // The listener is attached before the dialog is opened below. Its callback
                    // runs later, when the dialog's action button is pressed.
                    final PasswordDialog passwordDialog = new PasswordDialog(pContext);
                    passwordDialog.setPasswordDialogListener(new PasswordDialog.PasswordDialogListener() {
                        @Override
                        public void onActionButtonClick(boolean pIsPasswordValid) {
                            if (pIsPasswordValid) {
                                // On a valid password the dialog is closed before the fragment
                                // load is broadcast. On an invalid one it stays open and an error
                                // dialog appears on top of it.
                                passwordDialog.closeDialog();

                                FragmentData fragmentData = new FragmentData();
                                fragmentData.mFragmentType = BaseFragmentEngine.FRAGMENT_TYPE.PARENTAL_CONTROL;
                                // VIDEO maps to NEW_CHANNEL or VIDEOS depending on
                                // pIsCreateNewChannel. GAME always maps to GAMES. WEB_SITE maps to
                                // NEW_WEB_SITE or WEBSITES. Any other content type leaves the
                                // shortcut unset.
                                switch (pContentType) {
                                    case VIDEO:
                                        if (pIsCreateNewChannel) {
                                            fragmentData.mParentalControlShortcut = ParentalControlFragment.PARENTAL_SHORTCUT.NEW_CHANNEL;
                                        } else {
                                            fragmentData.mParentalControlShortcut = ParentalControlFragment.PARENTAL_SHORTCUT.VIDEOS;
                                        }
                                        break;
                                    case GAME:
                                        fragmentData.mParentalControlShortcut = ParentalControlFragment.PARENTAL_SHORTCUT.GAMES;
                                        break;
                                    case WEB_SITE:
                                        if (pIsCreateNewChannel) {
                                            fragmentData.mParentalControlShortcut = ParentalControlFragment.PARENTAL_SHORTCUT.NEW_WEB_SITE;
                                        } else {
                                            fragmentData.mParentalControlShortcut = ParentalControlFragment.PARENTAL_SHORTCUT.WEBSITES;
                                        }
                                        break;
                                }

                                fragmentData.mFragmentEnterDirection = BaseFragmentEngine.FRAGMENT_ENTER_DIRECTION.RIGHT_TO_LEFT;

                                String fragmentAction = UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name();
                                Intent fragmentIntent = new Intent(fragmentAction);
                                fragmentIntent.putExtra(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name(), fragmentData);
                                LocalBroadcastManager.getInstance(pContext).sendBroadcast(fragmentIntent);
                            } else {
                                // The error dialog uses only the password error title string.
                                String title = pContext.getString(R.string.PasswordErrorDialogTitle);
                                BasicMessageDialog messageDialog = new BasicMessageDialog(pContext, title);
                                messageDialog.openDialog();
                            }
                        }
                    });

                    // Positions the dialog at the parental control button of the top bar when one
                    // is given. Without a top bar the position stays null.
                    int[] dialogPosition = null;
                    if (pTopBar != null) {
                        dialogPosition = pTopBar.getViewLocationOnScreen(R.id.ActionParentalControlButton);
                    }

                    // Create new content item for resolving the calling screen name
                    ContentItem contentItem = new ContentItem();
                    contentItem.setItemType(ContentRequestAttr.ITEM_TYPE.GALLERY);
                    contentItem.setContentType(pContentType);

                    // The fixed label "Parental Control" and the resolved screen name are passed
                    // along with the position when the dialog opens.
                    passwordDialog.openDialog(dialogPosition, "Parental Control", LogEventHelper.convertContentItemToScreenName(contentItem, false));
                }
            }
        }
    }

    /**
     * A server property decides whether a confirmation dialog comes before launching an app item.
     * When the dialog is shown, only its Google Play button continues to the launch. With the
     * property off, the launch starts right away. Both paths broadcast a loading-progress request
     * before calling onContentAppItemClick.
     */
    private static void openPromotedAppDialogIfNeeded(final Context pContext, final ContentItem pContentItem) {
        if (DorlebexApplication.getApplicationInstance().getServerProperties().getIsPromotedDialogEnabled()) {
            PromotedClickConfirmationDialog dialog = new PromotedClickConfirmationDialog(pContext, pContentItem, new PromotedClickConfirmationDialog.IOnPromotedConfirmationEventClickListener() {
                @Override
                public void onGoProClicked() {

                }

                @Override
                public void onGoToGooglePlayClicked() {
                    // The item is marked as premium only on the dialog path, before the launch.
                    // The path without the dialog leaves this flag unchanged.
                    pContentItem.setPremiumContent(true);
                    String action = UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOUNCH_LOADING_PROGRESS_DIALOG.name();
                    Intent intent = new Intent(action);
                    LocalBroadcastManager.getInstance(pContext).sendBroadcast(intent);

                    onContentAppItemClick(pContext, pContentItem);
                }
            });

            dialog.openDialog();
        } else {
            String action = UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOUNCH_LOADING_PROGRESS_DIALOG.name();
            Intent intent = new Intent(action);
            LocalBroadcastManager.getInstance(pContext).sendBroadcast(intent);

            onContentAppItemClick(pContext, pContentItem);
        }
    }
}
