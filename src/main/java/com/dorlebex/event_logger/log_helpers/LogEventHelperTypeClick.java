/*
 * Turns UI clicks into analytics calls. Each public helper fills an action tag, a screen or
 * category string and a resource identifier, then calls LogEventHelper.logDorlebexEvent, and some
 * helpers call logGoogleEvent first. The tag is "Click", except "Dialog" for the item-info action.
 * Where a ContentItem is given, a switch on its content type picks the category and screen
 * strings, and the item is attached to an ItemAnalyticsData record that both calls share.
 * sendAppClickLog builds an event with createDorlebexEvent and passes it to
 * DorlebexEventManager.logTimedEventView, and convertBlockedPackageNameToLabel returns a label
 * instead of logging. Unused trailing slots get null and -1.
 */
package com.dorlebex.event_logger.log_helpers;

import android.content.Context;

import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.lib.app.data_infrastructure.ApplicationData;
import com.dorlebex.lib.app.data_infrastructure.ContentItem;
import com.dorlebex.lib.app.server_connect.api.ContentRequestAttr;
import com.dorlebex.lib.event_loger.ItemAnalyticsData;
import com.dorlebex.lib.event_loger.DorlebexEventManager;
import com.dorlebex.lib.util.DeviceUtils;

import java.util.Locale;

/**
 * Static helpers that report UI clicks. Most send the same arguments to
 * LogEventHelper.logDorlebexEvent, and many also to logGoogleEvent, so the two records carry matching
 * fields.
 */
public class LogEventHelperTypeClick {

    private static final String TAG = LogEventHelperTypeClick.class.getSimpleName();



    // <========================main bar click=========================================================
    /*
     *  Main bar - App click
     */
    public static void sendMainViewContentClickLog(Context context, String screenTitleInput, String recourcesIdentifier, String itemType
            , String position, ContentItem contentItem, ItemAnalyticsData log) {

        // The caller's record is changed in place, so both calls below report the same content
        // item. A null log skips this, and both calls then get null for the record.
        if (log != null)
            log.setContentItem(contentItem);


        // The Google call takes the action tag, four strings, the record and a trailing int. This
        // helper passes -1 in that int slot, as do most helpers in this class.
        LogEventHelper.logGoogleEvent(context, "Click", screenTitleInput,
                recourcesIdentifier,
                itemType,
                position, log, -1);

        // The Dorlebex call has more slots than the Google one. After the four shared strings come
        // two more strings, an int, the record and a final int; here they are null, null, -1, log,
        // -1.
        LogEventHelper.logDorlebexEvent(context, "Click", screenTitleInput,
                recourcesIdentifier,
                itemType,
                position, null, null, -1, log, -1);


    }

    /*
    *   Main bar - Bottom bar click
    */
    public static void sendBottomBarClickLog(Context context, String clickedResource, String itemType) {

        // Bottom bar clicks use the fixed screen "Main View" and identifier "Tabs Clicks". The
        // clicked resource goes in the fourth string slot, and no record is attached.
        LogEventHelper.logGoogleEvent(context, "Click", "Main View",
                "Tabs Clicks",
                itemType,
                clickedResource, null, -1);


        LogEventHelper.logDorlebexEvent(context, "Click", "Main View",
                "Tabs Clicks",
                itemType,
                clickedResource, null, null, -1, null, -1);

    }


    /**
     * Sent only to the Dorlebex event, with packageName in the argument slot after the name.
     */
    public static void sendBlockOperationLog(Context context, String appDorlebex, String name, String packageName) {
        LogEventHelper.logDorlebexEvent(context, "Click", "Main View",
                "Blocked Operation",
                appDorlebex,
                name, packageName, null, -1, null, -1);

    }


    // <========================Exit Popup=========================================================
    /*
    *   Exit - Exit Dorlebex click - On Launcher
    */
    public static void sendExitDorlebexClickedLog(Context context, String position) {

        // Only the position is recorded, in the third string slot. Every later string slot is
        // null, and no Google event is sent.
        LogEventHelper.logDorlebexEvent(context, "Click", "Exit",
                "Exit App Press (Desktop)",
                position,
                null, null, null, -1, null, -1);
    }


    /**
     * The caller's screen name and resource id pass straight through, and the remaining string
     * slots stay null.
     */
    public static void sendTutorial_2_Click(Context context, String screenName, String resourceId) {
        LogEventHelper.logDorlebexEvent(context, "Click", screenName,
                resourceId,
                null,
                null, null, null, -1, null, -1);

    }


    /**
     * Builds a new record from contentItem instead of taking one from the caller. A null
     * contentItem leaves all four locals null, and the event is still sent with null screen, name,
     * category and record.
     */
    public static void sendRelatedContainerInteraction(Context context, ContentItem contentItem, String relatedType) {


        String screenName = null;
        String itemName = null;
        String itemCategory = null;
        ItemAnalyticsData log=null;

        if (contentItem != null) {
            log = new ItemAnalyticsData();
            log.setContentItem(contentItem);
            itemName = contentItem.getItemName();

            // Only VIDEO, GAME and WEB_SITE map to strings. Any other content type leaves
            // screenName and itemCategory null, while itemName and the record are still set.
            // Example: a GAME item gives screen "Online Games" and category "Game Player".
            if (contentItem.getContentType() != null) {
                switch (contentItem.getContentType()) {
                    case VIDEO:
                        itemCategory = "Video Player";
                        screenName = "Videos";
                        break;
                    case GAME:
                        itemCategory = "Game Player";
                        screenName = "Online Games";
                        break;
                    case WEB_SITE:
                        itemCategory = "Web Browser";
                        screenName = "Websites";
                        break;
                }
            }

        }


        // relatedType goes in the resource slot and the item name in the third slot. No Google
        // event is sent for this interaction.
        LogEventHelper.logDorlebexEvent(context, "Click", screenName,
                relatedType,
                itemName,
                itemCategory, null, null, -1, log, -1);



    }

    public static void sendRelatedContentClickLog(Context context, String screenTitle, String resourceID, String itemType, ContentItem contentItem, ItemAnalyticsData log) {

        String itemCategory = null;
        if (contentItem != null) {
            if (contentItem.getContentType() != null) {
                // Unlike the switch-based helpers, the category is whatever getNameFromType
                // returns for the item's type; this method keeps no fixed list of types.
                itemCategory = ContentRequestAttr.CONTENT_TYPE
                        .getNameFromType(contentItem.getContentType());
            }
        }

        if (log != null)
            log.setContentItem(contentItem);

        // Here the derived category sits in the third slot and the caller's itemType moves to the
        // fourth. sendMainViewContentClickLog puts itemType third.
        LogEventHelper.logGoogleEvent(context, "Click", screenTitle,
                resourceID,
                itemCategory,
                itemType, log, -1);

        LogEventHelper.logDorlebexEvent(context, "Click", screenTitle,
                resourceID,
                itemCategory,
                itemType, null, null, -1, log, -1);

    }


    /**
     * The content type picks a category, which is sent in the screen slot, and a gallery title
     * built as the category plus " Gallery". Example: VIDEO gives "Videos" and "Videos Gallery",
     * and APP gives "Apps" with the fixed title "Desktop View". Types outside the six cases, and a
     * null item, leave both null.
     */
    public static void sendGalleryContentClickLog(Context context, String resourceId, ContentItem contentItem, ItemAnalyticsData log, String actionString, String position) {

        String itemCategory = null;
        String globalScreenTitle = null;

        if (contentItem != null) {
            if (contentItem.getContentType() != null) {
                switch (contentItem.getContentType()) {
                    case VIDEO:
                        itemCategory = "Videos";
                        globalScreenTitle = String.format(Locale.getDefault(),
                                "%s Gallery",
                                "Videos");

                        break;
                    case IMAGE:
                        itemCategory = "Gallery";
                        globalScreenTitle = String.format(Locale.getDefault(),
                                "%s Gallery",
                                "Gallery");
                        break;
                    case GAME:
                        itemCategory = "Online Games";
                        globalScreenTitle = String.format(Locale.getDefault(),
                                "%s Gallery",
                                "Online Games");
                        break;
                    case WEB_SITE:
                        itemCategory = "Websites";
                        globalScreenTitle = String.format(Locale.getDefault(),
                                "%s Gallery",
                                "Websites");
                        break;
                    case APP:
                        itemCategory = "Apps";
                        globalScreenTitle = "Desktop View";
                        break;
                    case WALLPAPER:
                        itemCategory = "Wallpapers";
                        globalScreenTitle = String.format(Locale.getDefault(),
                                "%s Gallery",
                                "Wallpapers");
                        break;
                }
            }

        }


        // Set after the switch and before both calls, so each event sees the item. A null log is
        // left as is.
        if (log != null) {
            log.setContentItem(contentItem);
        }

        // actionString fills the third slot and the gallery title the fourth.
        LogEventHelper.logGoogleEvent(context, "Click", itemCategory,
                resourceId,
                actionString,
                globalScreenTitle, log, -1);

        // position is passed only to the Dorlebex event, not to the Google one.
        LogEventHelper.logDorlebexEvent(context, "Click", itemCategory,
                resourceId,
                actionString,
                globalScreenTitle, position, null, -1, log, -1);

    }


    /**
     * Search events use the fixed screen "Actions" and identifier "Search". resourceId goes in the
     * fourth slot, and resourceIdentifier goes in the first extra string slot, which only the
     * Dorlebex call has.
     */
    public static void sendSearchPerformedLog(Context context, String resourceId, String resourceIdentifier) {

        LogEventHelper.logDorlebexEvent(context, "Click", "Actions",
                "Search",
                null,
                resourceId, resourceIdentifier, null, -1, null, -1);

    }

    /**
     * Shares "Actions" and "Search" with sendSearchPerformedLog, so the two events differ only in
     * which slots are filled. Here category is third, globalScreenTitle is fourth, and the extra
     * string slot is null.
     */
    public static void sendOnFilterContentClickLog(Context context, String globalScreenTitle, String category) {
        LogEventHelper.logDorlebexEvent(context, "Click", "Actions",
                "Search",
                category,
                globalScreenTitle, null, null, -1, null, -1);

    }

    /**
     * Tagged "Dialog" rather than "Click". A record is built from contentItem, and its type picks
     * a screen title, a category and a global title; the global title is sent in the screen slot.
     */
    public static void sendItemInfoDialogActionLog(Context context, ContentItem contentItem, String resourceId) {

        String screenTitle = null;
        String itemCategory = null;
        String itemName = null;
        String globalScreenTitle = null;
        ItemAnalyticsData log=null;

        if (contentItem != null) {
            log = new ItemAnalyticsData();
            log.setContentItem(contentItem);
            itemName = contentItem.getItemName();

            // WEB_SITE example: screen slot "Website Player", identifier "Websites Item Info
            // Action", fourth slot "Web Browser". Other types, and a null item, leave these three
            // null, and both events are still sent.
            if (contentItem.getContentType() != null) {
                switch (contentItem.getContentType()) {
                    case VIDEO:
                        itemCategory = "Video Player";
                        screenTitle = "Video Player Item Info Action";
                        globalScreenTitle = "Videos";
                        break;
                    case GAME:
                        itemCategory = "Game Player";
                        screenTitle = "Online Games Player Item Info Action";
                        globalScreenTitle = "Games Player";
                        break;
                    case WEB_SITE:
                        itemCategory = "Web Browser";
                        screenTitle = "Websites Item Info Action";
                        globalScreenTitle = "Website Player";
                        break;
                }
            }

        }

        LogEventHelper.logGoogleEvent(context, "Dialog", globalScreenTitle,
                screenTitle,
                resourceId,
                itemCategory, log, -1);

        // The item name goes in the first extra string slot, so only the Dorlebex event carries
        // it.
        LogEventHelper.logDorlebexEvent(context, "Dialog", globalScreenTitle,
                screenTitle,
                resourceId,
                itemCategory, itemName, null, -1, log, -1);

    }


    /**
     * Uses the fixed "Camera" and "Picture Taken" strings, with position in the third slot; this
     * event goes to Dorlebex only.
     */
    public static void sendPictureTakenLog(Context context, String position) {

        LogEventHelper.logDorlebexEvent(context, "Click", "Camera",
                "Picture Taken", position, null, null, null, -1, null, -1);
    }

    /**
     * Records only the resource id, under the fixed "Gallery" and "Gallery Action" strings.
     */
    public static void sendPictureGalleryActionLog(Context context, String resourceId) {

        LogEventHelper.logDorlebexEvent(context, "Click", "Gallery",
                "Gallery Action", resourceId, null, null, null, -1, null, -1);

    }


    /**
     * Unlike the other helpers, this one sends nothing to Google. It passes an event built by
     * createDorlebexEvent to DorlebexEventManager.logTimedEventView.
     */
    public static void sendAppClickLog(Context context, ApplicationData appData, ItemAnalyticsData itemLog, String screenTitle, String resourceId) {

        // Null defaults: a missing screen title becomes "Apps" and a missing resource id becomes
        // "Click".
        screenTitle = screenTitle == null ? "Apps" : screenTitle;
        resourceId = resourceId == null ? "Click" : resourceId;


        String appName = null;
        ContentItem contentItem = null;

        // For non-null appData, a new ContentItem keyed by the package name is made. Otherwise
        // appName and contentItem stay null, so a given itemLog then has its content item set to
        // null.
        if (appData != null) {
            appName = appData.getName();
            contentItem = new ContentItem();
            contentItem.setItemID(appData.getPackageName());
            // Apps that cannot be launched are treated as not purchased premium content
            if (DeviceUtils.getLaunchIntentForPackageName(context, appData.getPackageName()) == null) {
                contentItem.setPremiumContent(true);
                contentItem.setPurchased(false);
            }
        }

        if (itemLog != null)
            itemLog.setContentItem(contentItem);

        // createDorlebexEvent takes one string slot fewer than logDorlebexEvent. appName is the
        // last of the four caller-side strings, followed by null, null, -1, the record and -1.
        DorlebexEventManager.logTimedEventView(context, LogEventHelper.createDorlebexEvent(context, "Click", screenTitle,
                resourceId,
                appName,
                null, null, -1, itemLog, -1));

    }

    /**
     * Values of avatarSource outside 0 to 2 leave newAvatar null, and the event is still sent.
     * kidId goes in the resource slot, and screenTitleInput goes in the fourth slot.
     */
    public static void sendChangeAvaterLog(Context context, String dorlebexEventCategory, String screenTitleInput, String recourcesIdentifier, int avatarSource, ItemAnalyticsData mItemLog, String kidId) {
        String newAvatar = null;
        // Avatar source: 0 - pre-made, 1 - photo, 2 - gallery
        switch (avatarSource) {
            case 0:
                newAvatar = "Pre-made";
                break;
            case 1:
                newAvatar = "Photo";
                break;
            case 2:
                newAvatar = "Gallery";
                break;
        }


        LogEventHelper.logDorlebexEvent(context, "Click", dorlebexEventCategory,
                kidId,
                newAvatar,
                screenTitleInput, null, null, -1, mItemLog, -1);


    }

    /**
     * The like state decides the identifier text. Example: a VIDEO item with isLiked false gives
     * "Video Play - Item Unlike" under screen "Video Player". The item name is sent in the third
     * slot.
     */
    public static void sendContentLikeLog(Context context, ContentItem contentItem, boolean isLiked) {

        String recourcesIdentifier = null;
        String screenTitle = null;
        String itemType = null;
        ItemAnalyticsData log=null;


        if (contentItem != null) {
            log = new ItemAnalyticsData();
            log.setContentItem(contentItem);

            itemType = contentItem.getItemName();

            // Types other than VIDEO, GAME and WEB_SITE leave the identifier and screen null, but
            // both events are still sent under "Actions".
            if (contentItem.getContentType() != null) {
                switch (contentItem.getContentType()) {
                    case VIDEO:
                        screenTitle = "Video Player";
                        recourcesIdentifier = isLiked ? "Video Play - Item Like" : "Video Play - Item Unlike";

                        break;
                    case GAME:
                        screenTitle = "Game Player";
                        recourcesIdentifier = isLiked ? "Game Play - Item Like" : "Game Play - Item Unlike";
                        break;
                    case WEB_SITE:
                        screenTitle = "Web Browser";
                        recourcesIdentifier = isLiked ? "Website Play - Item Like" : "Website Play - Item Unlike";
                        break;
                }
            }

        }


        LogEventHelper.logGoogleEvent(context, "Click", "Actions",
                recourcesIdentifier,
                itemType,
                screenTitle, log, -1);

        LogEventHelper.logDorlebexEvent(context, "Click", "Actions",
                recourcesIdentifier,
                itemType,
                screenTitle, null, null, -1, log, -1);

    }


    public static void sendBuyCoinsPlanClickedLog(Context context, ItemAnalyticsData createLog) {
        // A null context is replaced with the application instance before logging, so the Dorlebex
        // call never gets a null context from this path.
        if(context==null)
            context=DorlebexApplication.getApplicationInstance();

        // The third slot names the payment method from the static IS_USING_GOOGLE_PLAY_BILLING
        // flag, which is read at each call.
        LogEventHelper.logDorlebexEvent(context, "Click", "Buy coins dialog",
                "Buy Panel - offer selected",
                (DorlebexApplication.IS_USING_GOOGLE_PLAY_BILLING) ? "Payment Method Google" : "Payment Method Plimus",
                null, null, null, -1, createLog, -1);
    }

    public static void sendBirthdateDialogOkButtonClickLog(Context context) {
    }

    /**
     * Uses fixed strings only; the caller supplies nothing but the context.
     */
    public static void sendBuyCoinsDialogBackButtonClickLog(Context context) {

        LogEventHelper.logDorlebexEvent(context, "Click", "Buy coins dialog",
                "Buy Panel - Back", null, null, null, null, -1, null, -1);
    }

    /**
     * Unlike most helpers here, all four caller strings pass unchanged to both calls, in the same
     * order.
     */
    public static void sendUILanguageSelectedLog(Context context, String screenName, String resourceId, String label, String value) {
        LogEventHelper.logGoogleEvent(context, "Click", screenName, resourceId, label, value, null, -1);
        LogEventHelper.logDorlebexEvent(context, "Click", screenName, resourceId, label, value, null, null, -1, null, -1);
    }



    /**
     * label goes in the resource slot under the fixed screen "Technical Funnel".
     * sendTutorialDialogLog in LogEventHelperTypeDialog uses the same screen.
     */
    public static void sendTutorialStepClickLog(Context context, String label) {

        LogEventHelper.logDorlebexEvent(context, "Click", "Technical Funnel", label, null, null, null, null, -1, null, -1);
    }


    /**
     * label goes in the resource slot; the screen string matches the one in
     * sendGuestSignUpLoginDialogLog.
     */
    public static void sendSignUpLoginDialogButtonClickLog(Context context, String label) {
        LogEventHelper.logDorlebexEvent(context, "Click", "Signup/Login dialog",
                label,
                null,
                null, null, null, -1, null, -1);

    }


    public static void sendStartLogingButtonClickLog(Context context) {
        LogEventHelper.logDorlebexEvent(context, "Click", "Login Funnel",
                "Login Screen Login button press",
                null,
                null, null, null, -1, null, -1);

    }

    public static void sendLoginLinkClickLog(Context context) {
    }


    public static void sendStartSignUpButtonClickLog(Context context) {

        LogEventHelper.logDorlebexEvent(context, "Click", "Signup Funnel",
                "Signup Screen - Signup Press",
                null,
                null, null, null, -1, null, -1);


    }


    public static void sendCreateKidClickLog(Context context, String[] selectedLanguages) {

        String createKidContentLanguage = null;
        if (selectedLanguages != null && selectedLanguages.length > 0) {
            createKidContentLanguage = selectedLanguages[0];
            for (int i = 1; i < selectedLanguages.length; i++) {
                createKidContentLanguage = createKidContentLanguage.concat(",").concat(selectedLanguages[i]);
            }
        }

    }





    public static void sendKidGenderSelectedLog(Context context, String selectedGender) {

    }

    /**
     * kidName goes in the resource slot, and avatarImagePosition goes in the first extra string
     * slot, which only the Dorlebex call has.
     */
    public static void sendFinalAvatarLog(Context context, String avatarResourceType, String avatarImagePosition, String kidName) {


        LogEventHelper.logDorlebexEvent(context, "Click", "Create Avatar Funnel",
                kidName,
                avatarResourceType,
                null, avatarImagePosition, null, -1, null, -1);

    }

    public static void sendTopBarBackButtonClickLog(Context context, String ccreate_AvaterScreenName, String kidName) {

    }

    /**
     * Returns "App" when packageName is null or has a launch intent. It returns "Android" only
     * when a non-null package has no launch intent. Nothing is logged.
     */
    public static String convertBlockedPackageNameToLabel(Context context, String packageName) {

        String appLabel = "App";
        if (packageName != null) {
            if (DeviceUtils.getLaunchIntentForPackageName(context, packageName) == null) {
                appLabel = "Android";
            }
        }
        return appLabel;
    }



    public static void sendKidSelectedLog(Context context) {

        LogEventHelper.logDorlebexEvent(context, "Click", "My Zone",
                "My Zone - Kid Selected",
                null,
                null, null, null, -1, null, -1);


    }


    public static void sendKidSelectionDialogCloseLog(Context context) {

        LogEventHelper.logDorlebexEvent(context, "Click", "My Zone",
                "My Zone Kid Selection X Press",
                null,
                null, null, null, -1, null, -1);
    }


    /**
     * Sent to both destinations with fixed strings. The other Rate Us helpers below send only the
     * Dorlebex event.
     */
    public static void sendRateUsDialogCloseLog(Context context) {

        LogEventHelper.logGoogleEvent(context, "Click", "Rate Us",
                "Rate Us - Close", null,
                null, null, -1);

        LogEventHelper.logDorlebexEvent(context, "Click", "Rate Us",
                "Rate Us - Close",
                null,
                null, null, null, -1, null, -1);
    }

    /**
     * selectedStar goes in the first extra string slot, so the score is in none of the four shared
     * slots.
     */
    public static void sendRateUsScoreSelectedLog(Context context, String selectedStar) {

        LogEventHelper.logDorlebexEvent(context, "Click", "Rate Us",
                "Rate Us - Stars Pressed",
                null,
                null, selectedStar, null, -1, null, -1);
    }


    public static void sendRateUsActionLog(Context context, String dorlebexLabelName) {

        LogEventHelper.logDorlebexEvent(context, "Click", "Rate Us",
                dorlebexLabelName,
                null,
                null, null, null, -1, null, -1);
    }


    /**
     * errorCode fills the int slot that most helpers set to -1, and value is the fourth string.
     */
    public static void sendPrivacyAndTermsClickedLog(Context context, String dorlebexLabelName, String value, int errorCode) {
        LogEventHelper.logDorlebexEvent(context, "Click", "Legal docs",
                dorlebexLabelName,
                null,
                value, null, null, errorCode, null, -1);

    }


    /**
     * Selected languages are joined with commas and no spaces. Example: {"en","fr","de"} gives
     * "en,fr,de". A null or empty array leaves the result null. Only the Dorlebex event carries the
     * joined list.
     */
    public static void sendContentLanguageSelectedCloseLog(Context context, String[] selectedLanguages, String screenTitle) {

        String createKidContentLanguage = null;
        if (selectedLanguages != null && selectedLanguages.length > 0) {
            createKidContentLanguage = selectedLanguages[0];
            // Each concat makes a new String. A one-element array returns that element unchanged,
            // with no comma.
            for (int i = 1; i < selectedLanguages.length; i++) {
                createKidContentLanguage = createKidContentLanguage.concat(",").concat(selectedLanguages[i]);
            }
        }

        LogEventHelper.logGoogleEvent(context, "Click", "Create Kid Funnel",
                "Create Kid - Content Language Selector Closed",
                screenTitle,
                "Create Kid Screen View", null, -1);


        LogEventHelper.logDorlebexEvent(context, "Click", "Create Kid Funnel",
                "Create Kid - Content Language Selector Closed",
                screenTitle,
                "Create Kid Screen View", createKidContentLanguage, null, -1, null, -1);

    }


    /**
     * dorlebexLabelName goes in the third slot under the fixed "Parental Control" and "PC Screen
     * Options Click" strings.
     */
    public static void sendParentalControlButtonClickedLog(Context context, String dorlebexLabelName) {
        LogEventHelper.logDorlebexEvent(context, "Click", "Parental Control",
                "PC Screen Options Click",
                dorlebexLabelName,
                null, null, null, -1, null, -1);

    }


    /**
     * kidName goes in the third slot here, while sendFinalAvatarLog puts it in the resource slot
     * under the same funnel.
     */
    public static void setKidAvatarCompletedFunnelLog(Context context, String kidName) {

        LogEventHelper.logDorlebexEvent(context, "Click", "Create Avatar Funnel",
                "Kid Avater - complete funnel",
                kidName,
                null, null, null, -1, null, -1);
    }

    /**
     * The caller's category value goes in the slot after the resource identifier, and action goes
     * in the extra slot, Dorlebex event only.
     */
    public static void sendKidDesktopAppsChangedLog(Context context, String dorlebexEventCategory, String action) {

        LogEventHelper.logDorlebexEvent(context, "Click", "Parental Control",
                "Kid Desktop Apps Changed",
                dorlebexEventCategory,
                null, action, null, -1, null, -1);

    }

}
