package com.dorlebex.event_logger.log_helpers;

import android.content.Context;

import com.dorlebex.application.AppsEngine;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.lib.app.data_infrastructure.ApplicationData;
import com.dorlebex.lib.app.data_infrastructure.ContentItem;
import com.dorlebex.lib.app.data_infrastructure.DorlebexSession;
import com.dorlebex.lib.app.server_connect.api.ContentRequestAttr;
import com.dorlebex.lib.event_loger.ItemAnalyticsData;

import java.util.ArrayList;

/**
 * Helper function for logging events
 */
public class LogEventHelperTypeEvent
{
    /**
     * Event log, called on auto login
     * CATEGORY :           Login Funnel
     * KEY :                Auto Login
     * FURTHER_QUALIFIER :  current screen
     *
     * @param ctx                  android context
     * @param currentScreen        current screen name
     * @param isAutologin          auto login value
     */
    public static void sendAutoLoginLog(Context ctx, String currentScreen, int isAutologin)
    {
        // currentScreen goes in the further-qualifier slot, and isAutologin is passed as the
        // event's numeric value. The Dorlebex call below passes the same value in its ninth argument.
        LogEventHelper.logGoogleEvent(ctx, "Event",
                "Login Funnel",
                "Auto Login" , null, currentScreen,
                null, isAutologin);

        // Argument order here is type, category, key, if-key-is, further qualifier, extra data, an
        // unnamed slot, numeric value, analytics data, and a trailing int. -1 fills each int slot
        // that has no value.
        LogEventHelper.logDorlebexEvent(ctx,
                "Event",
                "Login Funnel",
                "Auto Login",
                null,
                currentScreen,
                null,
                null,
                isAutologin,
                null,
                -1);
    }

    /**
     * Event log, called when application has changed
     * CATEGORY :           External Apps
     * KEY :                Ext. App Install / Ext. App approved Uninstall
     * IF_KEY_IS :          DORLEBEX / External
     * FURTHER_QUALIFIER :  NULL
     *
     * @param ctx                  android context
     * @param packageName          package name of application that has been changed
     * @param isApplicationInstalled true if the application was installed
     */
    public static void sendApplicationChangedLog(Context ctx, String packageName, boolean isApplicationInstalled)
    {
        // The same key is used for both events, so install and uninstall differ only by this
        // string.
        String ifKeyIs = isApplicationInstalled ? "Ext. App Install" :
                "Ext. App approved Uninstall";

        // The source is judged by whether a kid is active at logging time, not by how the package
        // was actually installed. With no session, or a session with no active kid ID, it reports
        // "External".
        DorlebexSession activeSession = DorlebexApplication.getApplicationInstance().getActiveSession();
        boolean isDorlebexInstall = activeSession != null && activeSession.getActiveKidID() != null;

        String installSource = (isDorlebexInstall) ? "DORLEBEX" :
                "External";

        String applicationName = null;
        ItemAnalyticsData installedItemAnalyticsData = null;

        // The package is looked up in the device app list taken now. If nothing matches,
        // applicationName and the analytics data stay null, but both events are still sent.
        ArrayList<ApplicationData> allAppZoneApplications = AppsEngine.getDeviceApps(ctx);
        // A null package name or an empty list skips the lookup entirely.
        if(packageName != null && allAppZoneApplications != null && allAppZoneApplications.size() > 0)
        {
            ApplicationData currentApp = null;
            // Linear scan; the first app whose package name equals the argument wins.
            for(ApplicationData app : allAppZoneApplications)
                if(app.getPackageName().equals(packageName))
                {
                    currentApp = app;
                    break;
                }
            // The analytics item carries only the package name as its item ID; no other app fields
            // are copied into it.
            if(currentApp != null)
            {
                applicationName = currentApp.getName();
                // create data for analytics
                installedItemAnalyticsData = new ItemAnalyticsData();
                ContentItem item = new ContentItem();
                item.setItemID(currentApp.getPackageName());
                installedItemAnalyticsData.setContentItem(item);
            }
        }

        // The Google event gets the analytics data but not the application name. Only the Dorlebex
        // event below carries the name, in its extra-data slot.
        LogEventHelper.logGoogleEvent(
                ctx, "Event",
                "External Apps",
                ifKeyIs,
                installSource,
                null,
                installedItemAnalyticsData,
                -1
        );

        LogEventHelper.logDorlebexEvent(
                ctx,
                "Event",
                "External Apps",
                ifKeyIs,
                installSource,
                null,
                applicationName,
                null,
                -1,
                installedItemAnalyticsData,
                -1
        );
    }


    /**
     * Event log, called when session is started or ended
     * CATEGORY :           Session
     * KEY :                Session Start / Session End
     * IF_KEY_IS :          NULL
     * FURTHER_QUALIFIER :  NULL
     *
     * @param ctx                  android context
     * @param isSessionStarted     true if session started, false for end
     */
    public static void sendSessionStateChanged(Context ctx, boolean isSessionStarted)
    {
        String ifKeyIs = isSessionStarted ? "Session Start" :
                "Session End";

        // The Google and Dorlebex events always use the same category and key, so reports from the
        // two sinks line up.
        LogEventHelper.logGoogleEvent(ctx, "Event", "Session",
                ifKeyIs, null, null, null, -1);
        LogEventHelper.logDorlebexEvent(ctx, "Event", "Session",
                ifKeyIs, null, null, null,null, -1, null, -1);
    }


    /**
     * Event log, called when action fired
     * CATEGORY :           Session
     * KEY :                action name
     * IF_KEY_IS :          NULL
     * FURTHER_QUALIFIER :  NULL
     *
     * @param ctx                  android context
     * @param actionName           action that fired
     */
    public static void sendActionLog(Context ctx, String actionName)
    {
        // The key is whatever action name the caller passes, under the fixed "Session" category,
        // so it must match the keys reports expect.
        LogEventHelper.logGoogleEvent(ctx, "Event", "Session",
                actionName, null, null, null, -1);
        LogEventHelper.logDorlebexEvent(ctx, "Event", "Session",
                actionName, null, null, null,null, -1, null, -1);
    }

    /**
     * Event log, called when user clicked on notification
     * CATEGORY :           Notifications
     * KEY :                Notification Click
     * IF_KEY_IS :          notification id
     * FURTHER_QUALIFIER :  NULL
     *
     * @param ctx                  android context
     * @param notificationId       the notification id
     */
    public static void sendNotificationClick(Context ctx, String notificationId)
    {
        // The notification id is sent as the if-key-is value to both sinks.
        LogEventHelper.logGoogleEvent(ctx, "Event", "Notifications",
                "Notification Click", notificationId, null, null, -1);
        LogEventHelper.logDorlebexEvent(ctx, "Event", "Notifications",
                "Notification Click", notificationId, null, null,null, -1, null, -1);
    }


    /**
     * Event log, called when the database is created
     * <p/>
     * CATEGORY :           Technical funnel
     * KEY :                Database Create
     * IF_KEY_IS :          NULL
     * FURTHER_QUALIFIER :  NULL
     *
     * @param ctx              android context
     */
    public static void sendDatabaseCreatedLog(Context ctx)
    {
        LogEventHelper.logGoogleEvent(ctx,
                "Event",
                "Technical Funnel",
                "Database Create", null, null, null, -1);

        LogEventHelper.logDorlebexEvent(ctx,
                "Event",
                "Technical Funnel",
                "Database Create",
                null,
                null,
                null,
                null,
                -1,
                null,
                -1);
    }

    /**
     * Event log, called when guest mode profile is created in the database
     * <p/>
     * CATEGORY :           Technical funnel
     * KEY :                Guest Profile Creation in DB
     * IF_KEY_IS :          FTUE
     * FURTHER_QUALIFIER :  NULL
     *
     * @param ctx              android context
     */
    public static void sendGuestProfileCreatedInDatabasedLog(Context ctx)
    {
        // "FTUE" is a fixed if-key-is value; the event takes no data from the caller.
        LogEventHelper.logGoogleEvent(ctx,
                "Event",
                "Technical Funnel",
                "Guest Profile Creation in DB",
                "FTUE",
                null, null, -1);

        LogEventHelper.logDorlebexEvent(ctx,
                "Event",
                "Technical Funnel",
                "Guest Profile Creation in DB",
                "FTUE",
                null,
                null,
                null,
                -1,
                null,
                -1);
    }

    /**
     * Event log, called when validation check is done on user data,
     * to check if such user exist
     * <p/>
     * CATEGORY :           Technical Funnel
     * KEY :                Validate User
     * IF_KEY_IS :          mail or phone
     * FURTHER_QUALIFIER :  is already registered
     *
     * @param context android context
     * @param isAlreadyRegistered is the user already registered on dorlebex or not
     * @param mailOrPhone user mail or phone
     * @param userPass unused
     * @param kid value passed with the event
     */
    public static void sendValidateUserLog(Context context, String isAlreadyRegistered, String mailOrPhone, String userPass, int kid)
    {
        // mailOrPhone fills the if-key-is slot, isAlreadyRegistered the further qualifier, and kid
        // the numeric value. userPass is not forwarded to either sink.
        LogEventHelper.logGoogleEvent(context, "Event",
                "Technical Funnel",
                "Validate User",
                mailOrPhone, isAlreadyRegistered, null, kid);

        LogEventHelper.logDorlebexEvent(context, "Event",
                "Technical Funnel",
                "Validate User",
                mailOrPhone, isAlreadyRegistered,  null,null, kid, null, -1);
    }

    /**
     * Event log, called when text input element is clicked
     * <p/>
     * CATEGORY :           given category
     * KEY :                given action text
     * IF_KEY_IS :          text input destination
     * FURTHER_QUALIFIER :  Screen name
     *
     * @param context android context
     * @param category                event category
     * @param actionText              event action
     * @param screenName              current screen name
     * @param textInputDestination    description of the input destination
     */
    public static void sendTextInputIndicationLog(Context context, String category, String actionText, String screenName, String textInputDestination)
    {
        // The caller supplies category and key, so this one method serves many text inputs. The
        // input destination and screen name fill the if-key-is and further-qualifier slots.
        LogEventHelper.logGoogleEvent(context, "Event", category,
                actionText, textInputDestination, screenName, null, -1);
        LogEventHelper.logDorlebexEvent(context, "Event", category,
                actionText, textInputDestination, screenName, null,null, -1, null, -1);
    }

    /**
     * Event log, called when coins plan purchase completed successfully
     * <p/>
     * CATEGORY :           MT
     * KEY :                MT Completed
     * IF_KEY_IS :          Payment Method Google / Payment Method Plimus
     *
     * @param context android context
     * @param platimusTransactionReceipt the purchase receipt from plimus
     */
    public static void sendCoinsPlanPurchaseCompletedLog(Context context, String platimusTransactionReceipt)
    {
        // A null context falls back to the application instance, so both sinks always receive a
        // non-null context here.
        Context ctx = context;
        if (context == null)
        {
            ctx = DorlebexApplication.getApplicationInstance();
        }

        // The payment method comes from the static flag as it is when logging happens, not from
        // the purchase itself.
        String paymentMethod = DorlebexApplication.IS_USING_GOOGLE_PLAY_BILLING ? "Payment Method Google" :
                "Payment Method Plimus";


        LogEventHelper.logGoogleEvent(ctx, "Event",
                "MT",
                "MT Completed",
                paymentMethod,
                null, null, -1);

        // The transaction receipt goes only to the Dorlebex event, in the extra-data slot; the Google
        // event above never sees it.
        LogEventHelper.logDorlebexEvent(ctx, "Event",
                "MT",
                "MT Completed",
                 paymentMethod,
                null,
                platimusTransactionReceipt,
                null,
                -1, null, -1);
    }

    /**
     * Event log, called when coins plan purchase failed and NOT performed
     * <p/>
     * CATEGORY :           MT
     * KEY :                MT Failed
     * IF_KEY_IS :          Payment Method Google / Payment Method Plimus
     *
     * @param context android context
     * @param platimusTransactionReceipt plimus transaction id
     */
    public static void sendCoinsPlanPurchaseFailedLog(Context context, String platimusTransactionReceipt)
    {
        // Same null-context fallback as the completed-purchase log above.
        Context ctx = context;
        if (context == null)
        {
            ctx = DorlebexApplication.getApplicationInstance();
        }


        String paymentMethod = DorlebexApplication.IS_USING_GOOGLE_PLAY_BILLING ? "Payment Method Google" :
                "Payment Method Plimus";

        LogEventHelper.logGoogleEvent(ctx, "Event",
                "MT",
                "MT Failed",
                paymentMethod,
                null, null, -1);

        // As with completion, the receipt reaches only the Dorlebex event.
        LogEventHelper.logDorlebexEvent(ctx, "Event",
                "MT",
                "MT Failed",
                paymentMethod,
                null,
                platimusTransactionReceipt,
                null,
                -1, null, -1);
    }


    /**
     * Event log, called when coins balance increased
     * <p/>
     * CATEGORY :           MT
     * KEY :                Coins MT - Source
     * IF_KEY_IS :          source
     * FURTHER_QUALIFIER :  NULL
     *
     * @param context android context
     * @param source the source of the coins
     */
    public static void sendCoinsBalanceIncreasedLog(Context context, String source)
    {
        // The coin source is the if-key-is value; no coin amount is logged.
        LogEventHelper.logGoogleEvent(context,
                "Event",
                "MT",
                "Coins MT - Source",
                source, null, null, -1);

        LogEventHelper.logDorlebexEvent(context,
                "Event",
                "MT",
                "Coins MT - Source",
                source, null, null,null,
                -1, null, -1);
    }


    /**
     * Event log, called when video clip is played
     * <p/>
     * CATEGORY :           Videos
     * KEY :                Video Player - Clip Played
     * IF_KEY_IS :          source
     * FURTHER_QUALIFIER :  NULL
     *
     * @param context android context
     * @param source the play source
     * @param videoClipContentItem the video clip content item
     * @param videoDurationTime video duration time
     */
    public static void sendVideoPlayLog(Context context, String source, ContentItem videoClipContentItem, int videoDurationTime)
    {
        // The analytics data is built even when the content item is null. The same instance goes
        // to both sinks.
        ItemAnalyticsData itemAnalyticsData = new ItemAnalyticsData();
        itemAnalyticsData.setContentItem(videoClipContentItem);
        // The video duration is passed as the numeric value to both sinks.
        LogEventHelper.logGoogleEvent(context,
                "Event",
                "Videos",
                "Video Player - Clip Played",
                source,
                null,
                itemAnalyticsData,
                videoDurationTime);

        LogEventHelper.logDorlebexEvent(context,
                "Event",
                "Videos",
                "Video Player - Clip Played",
                source,
                null,
                null,null,
                videoDurationTime,
                itemAnalyticsData,
                -1);
    }

    /**
     * Event log, called on a wallpaper action
     * <p/>
     * CATEGORY :           Wallpapers
     * KEY :                Wallpaper Action
     * IF_KEY_IS :          source
     * FURTHER_QUALIFIER :  NULL
     *
     * @param context android context
     * @param source the action source
     * @param wallpaperContentItem the wallpaper content item
     */
    public static void sendWallpaperSetLog(Context context, String source, ContentItem wallpaperContentItem)
    {
        // As with video play, one analytics instance is shared by both calls, whether or not the
        // content item is null.
        ItemAnalyticsData itemAnalyticsData = new ItemAnalyticsData();
        itemAnalyticsData.setContentItem(wallpaperContentItem);
        LogEventHelper.logGoogleEvent(context,
                "Event",
                "Wallpapers",
                "Wallpaper Action",
                source,
                null,
                itemAnalyticsData,
                -1);

        LogEventHelper.logDorlebexEvent(context,
                "Event",
                "Wallpapers",
                "Wallpaper Action",
                source,
                null,
                null,
                null,
                -1, itemAnalyticsData, -1);
    }

    /**
     * Event log, called when a single app is approved
     *
     * CATEGORY :           External Apps
     * KEY :                Ext. App Approve - whitelising single app
     * EXTRA DATA :         package name
     *
     * @param context android context
     * @param packageNameOfApprovedApkPath extra data
     */
    public static void sendAppApprovedLog(final Context context, final String packageNameOfApprovedApkPath)
    {
        LogEventHelper.logGoogleEvent(context, "Event",
                "External Apps",
                "Ext. App Approve - whitelising single app", null, null, null, -1);
        // The package name reaches only the Dorlebex event, as extra data.
        LogEventHelper.logDorlebexEvent(context, "Event",
                "External Apps",
                "Ext. App Approve - whitelising single app", null, null, packageNameOfApprovedApkPath,
                null, -1, null, -1);

    }

    /**
     * Event log, called when different technical call are performed
     *
     * CATEGORY :           Technical Funnel
     * KEY :                the given extra data
     * IF_KEY_IS :          NA
     * FURTHER_QUALIFIER :  NA
     *
     * @param context android context
     * @param extraData extra data
     */
    public static void sendTechnicalLog(final Context context, String extraData)
    {
        // extraData is used as the event key, not as extra data. Every distinct string becomes its
        // own key.
        LogEventHelper.logGoogleEvent(context, "Event",
                "Technical Funnel",
                extraData, null, null, null, -1);
        LogEventHelper.logDorlebexEvent(context, "Event",
                "Technical Funnel",
                extraData,null, null, null,null, -1, null, -1);
    }

    /**
     * Event log, called when change the safe mode
     *
     * CATEGORY :           Extra Safety
     * KEY :                safe mode state
     * IF_KEY_IS :          extra data
     *
     * @param context android context
     * @param isSafeModeOn safe mode on off.
     * @param extraData extra data
     */
    public static void sendSafeModeChangeLog(final Context context, String isSafeModeOn, String extraData)
    {
        // The safe-mode state string becomes the event key, so "on" and "off" appear as separate
        // keys.
        LogEventHelper.logGoogleEvent(context, "Event",
                "Extra Safety",
                isSafeModeOn, extraData, null, null, -1);
        LogEventHelper.logDorlebexEvent(context, "Event",
                "Extra Safety",
                isSafeModeOn, extraData, null, null, null,-1, null, -1);
    }

    /**
     * Event log, called when Dorlebex clicked to exit
     *
     * CATEGORY :           Exit
     * KEY :                Exit Dorlebex Performed
     *
     * @param context android context
     */
    public static void sendExitDorlebexClickedLog(final Context context)
    {
        LogEventHelper.logGoogleEvent(context, "Event",
                "Exit",
                "Exit Dorlebex Performed", null, null, null, -1);
        LogEventHelper.logDorlebexEvent(context, "Event",
                "Exit",
                "Exit Dorlebex Performed",null, null, null,null, -1, null, -1);
    }

    /**
     * Event log, called when UI language selection component appeared
     *
     * CATEGORY :           Technical Funnel
     * KEY :                UI Language Selection Component Appeared
     *
     * @param context android context
     */
    public static void sendUILanguageSelectionComponentAppearedLog(final Context context)
    {
        LogEventHelper.logGoogleEvent(context, "Event",
                "Technical Funnel",
                "UI Language Selection Component Appeared", null, null, null, -1);
        LogEventHelper.logDorlebexEvent(context, "Event",
                "Technical Funnel",
                "UI Language Selection Component Appeared",null, null, null,null, -1, null, -1);
    }


    /**
     * Event log, called when search action performed
     *
     * CATEGORY :           Actions
     * KEY :                Search results
     * IF_KEY_IS :          facade
     *
     * @param context android context
     * @param facade niner/prod
     * @param tileName the tile name searched
     */
    public static void sendSearchResultLog(final Context context, String facade, String tileName)
    {
        LogEventHelper.logGoogleEvent(context, "Event",
                "Actions",
                "Search results", facade, null, null, -1);
        // The searched tile name goes only to the Dorlebex event, as extra data.
        LogEventHelper.logDorlebexEvent(context, "Event",
                "Actions",
                "Search results", facade, null, tileName, null,-1, null, -1);

    }
    /**
     * Event log, called when search action performed in the search fragment
     *
     * CATEGORY :           Search_Fragment
     * KEY :                Search results
     * IF_KEY_IS :          facade
     *
     * @param context android context
     * @param facade niner/prod
     * @param tileName the tile name searched
     */
    public static void sendSearchTermResultLog(final Context context, String facade, String tileName)
    {
        LogEventHelper.logGoogleEvent(context, "Event",
                "Search_Fragment",
                "Search results", facade, null, null, -1);
        // Same slot layout as sendSearchResultLog; only the category differs.
        LogEventHelper.logDorlebexEvent(context, "Event",
                "Search_Fragment",
                "Search results", facade, null, tileName,null, -1, null, -1);

    }

    /**
     * Event log, called on a change of the timer that limits time in app.
     *
     * CATEGORY :           Parental Control
     * KEY :                PC Timer Activity
     * IF_KEY_IS :          timer activity
     *
     * @param context android context
     * @param activity what kind of change you have doing with the timer
     * @param remarks remarks about the event
     */
    public static void sendTimerChnageLog(final Context context, String activity, String remarks)
    {
        LogEventHelper.logGoogleEvent(context, "Event",
                "Parental Control",
                "PC Timer Activity", activity, null, null, -1);
        // remarks is not forwarded to either sink.
        LogEventHelper.logDorlebexEvent(context, "Event",
                "Parental Control",
                "PC Timer Activity", activity, null, null,null, -1, null, -1);

    }

    /**
     * Event log, called when crash happen
     * CATEGORY :           Crash reports
     * KEY :                Crash report
     * EXTRA DATA :         the exception
     *
     * @param ctx     android context
     * @param e the exception
     */
    public static void sendDorlebexCrashLog(Context ctx, String e)
    {
        // The Google event records only that a crash happened. The exception text goes only to the
        // Dorlebex event's extra-data slot.
        LogEventHelper.logGoogleEvent(ctx,
                "Event", "Crash reports",
                "Crash report", null, null, null, -1);

        LogEventHelper.logDorlebexEvent(ctx,
                "Event", "Crash reports",
                "Crash report", null, null, e,null, -1, null, -1);


    }

    /**
     * Event log, impression for app promotion on the desktop
     * <p/>
     * CATEGORY :           Sponsored Content
     * KEY :                Impression
     * IF_KEY_IS :          Desktop Impression
     * FURTHER_QUALIFIER :  Desktop View
     *
     * @param context android context
     * @param appPromotionMoreDataObject  the promoted advertise
     */
    public static void sendPromotedAppImpressionLog(Context context, ApplicationData appPromotionMoreDataObject)
    {
        // The analytics data stays null when either argument is null, but the impression event is
        // still logged below.
        ItemAnalyticsData appPromotionItemAnalyticsData = null;
        if (context != null && appPromotionMoreDataObject != null)
        {
            // create data for analytics
            appPromotionItemAnalyticsData = new ItemAnalyticsData();
            ContentItem contentItem = new ContentItem();
            contentItem.setItemID(appPromotionMoreDataObject.getPackageName());
            // The item is built fresh and marked premium, so the caller's ApplicationData is not
            // modified.
            contentItem.setPremiumContent(true);
            appPromotionItemAnalyticsData.setContentItem(contentItem);
        }

        // Sponsored impressions are logged only to the Dorlebex sink; there is no Google event.
        LogEventHelper.logDorlebexEvent(context,
                "Event",
                "Sponsored Content",
                "Impression",
                "Desktop Impression",
                "Desktop View", null,null, -1, appPromotionItemAnalyticsData, -1);

    }


    /**
     * Event log, impression for sponsored gallery content
     * <p/>
     * CATEGORY :           Sponsored Content
     * KEY :                Impression
     * IF_KEY_IS :          content type name
     * FURTHER_QUALIFIER :  screen name of the content item
     *
     * @param context android context
     * @param contentItem  the main gallery sponsored content
     */
    public static void sendPromotedContentImpressionLog(Context context, ContentItem contentItem)
    {

        ItemAnalyticsData appPromotionItemAnalyticsData = null;
        // The content item passed in is modified in place, so the premium flag and GALLERY type
        // stay on the caller's object after this returns.
        if (context != null && contentItem != null)
        {
            appPromotionItemAnalyticsData = new ItemAnalyticsData();
            contentItem.setPremiumContent(true);
            contentItem.setItemType(ContentRequestAttr.ITEM_TYPE.GALLERY); // always logged as GALLERY
            appPromotionItemAnalyticsData.setContentItem(contentItem);
        }


        // These arguments are evaluated after the changes above. When context is non-null, the
        // screen name is therefore derived from the item with type GALLERY. A null item logs null
        // if-key-is and further-qualifier values.
        LogEventHelper.logDorlebexEvent(context,
                "Event",
                "Sponsored Content",
                "Impression",
                contentItem != null ? ContentRequestAttr.CONTENT_TYPE.getNameFromType(contentItem.getContentType()) : null,
                contentItem != null ? LogEventHelper.convertContentItemToScreenName(contentItem, false) : null,
                null,null, -1,
                appPromotionItemAnalyticsData, -1);

    }


    /**
     * Event log, called when Feed app promotion impression is viewed
     * <p/>
     * CATEGORY :           Sponsored Content
     * KEY :                Impression
     * IF_KEY_IS :          Feed Impression
     * FURTHER_QUALIFIER :  Feed View
     *
     * @param context android context
     * @param contentItem  the promoted advertise
     */
    public static void sendFeedPromotedAppImpressionLog(Context context, ContentItem contentItem)
    {
        ItemAnalyticsData appPromotionItemAnalyticsData = null;
        if (context != null && contentItem != null)
        {
            // create data for analytics
            appPromotionItemAnalyticsData = new ItemAnalyticsData();
            // The caller's item is marked premium in place; with a null context it is left
            // unchanged, and the analytics data is null.
            contentItem.setPremiumContent(true);
            appPromotionItemAnalyticsData.setContentItem(contentItem);
        }

        LogEventHelper.logDorlebexEvent(context,
                "Event",
                "Sponsored Content",
                "Impression",
                "Feed Impression",
                "Feed View",
                null,
                null,
                -1,
                appPromotionItemAnalyticsData,
                -1);

    }

    /**
     * Event log, called when Related app promotion impression is viewed
     * <p/>
     * CATEGORY :           Sponsored Content
     * KEY :                Impression
     * IF_KEY_IS :          impression type
     * FURTHER_QUALIFIER :  context action name
     *
     * @param context android context
     * @param relatedContentItem  the related promoted advertise
     * @param contextActionName  the context action name
     * @param impressionType  the impression type
     */
    public static void sendRelatedPromotedAppImpressionLog(Context context, ContentItem relatedContentItem, String contextActionName, String impressionType)
    {
        ItemAnalyticsData appPromotionItemAnalyticsData = null;
        if (context != null && relatedContentItem != null)
        {
            // create data for analytics
            appPromotionItemAnalyticsData = new ItemAnalyticsData();
            // As in the feed impression, the caller's item is marked premium in place only when
            // context is non-null.
            relatedContentItem.setPremiumContent(true);
            appPromotionItemAnalyticsData.setContentItem(relatedContentItem);
        }

        LogEventHelper.logDorlebexEvent(context,
                "Event",
                "Sponsored Content",
                "Impression",
                impressionType,
                contextActionName,
                null,
                null,
                -1,
                appPromotionItemAnalyticsData,
                -1);

    }
    /**
     * Event log, called when app is installed from Promotion
     * CATEGORY :           Sponsored Content
     * KEY :                Install Completed
     * IF_KEY_IS :          DORLEBEX / External
     * FURTHER_QUALIFIER :  NULL
     *
     * @param context android context
     * @param promotedApplicationData  the promoted advertise
     */
    public static void sendPromotedAppInstalledLog(Context context, ApplicationData promotedApplicationData)
    {
        // As with the desktop impression, a fresh item holds only the package name plus the
        // premium flag.
        ItemAnalyticsData appPromotionItemAnalyticsData = null;
        if (context != null && promotedApplicationData != null)
        {
            // create data for analytics
            appPromotionItemAnalyticsData = new ItemAnalyticsData();
            ContentItem contentItem = new ContentItem();
            contentItem.setItemID(promotedApplicationData.getPackageName());
            contentItem.setPremiumContent(true);
            appPromotionItemAnalyticsData.setContentItem(contentItem);
        }

        // The install source uses the same active-kid test as sendApplicationChangedLog.
        DorlebexSession activeSession = DorlebexApplication.getApplicationInstance().getActiveSession();
        boolean isDorlebexInstall = activeSession != null && activeSession.getActiveKidID() != null;

        String installSource = isDorlebexInstall ? "DORLEBEX" :
                "External";

        LogEventHelper.logDorlebexEvent(context,
                "Event",
                "Sponsored Content",
                "Install Completed",
                installSource,
                null,
                null,
                null,
                -1,
                appPromotionItemAnalyticsData,
                -1);
    }

    /**
     * Event log for the sponsored content widget view
     * CATEGORY :           Sponsored Content
     * KEY :                Widget View
     * IF_KEY_IS :          NULL
     * FURTHER_QUALIFIER :  NULL
     *
     * @param context android context
     */
    public static void sendSponsoredContentWidgetViewLog(Context context)
    {
        // Only a Dorlebex event is sent, with no caller data.
        LogEventHelper.logDorlebexEvent(context, "Event",
                "Sponsored Content",
                "Widget View", null, null,
                null, null, -1,null, -1);
    }

    /**
     * Billing event log
     *
     * @param ctx                  android context
     * @param category             event category
     * @param eventKey             event key
     * @param mainContentItemNameOrFirstFragment the pay order data contentItemName
     * @param platimusTransactionReceipt          session name (for back-end)
     */
    public static void sendBillingLog(Context ctx, String category, String eventKey,
                                      String mainContentItemNameOrFirstFragment, String platimusTransactionReceipt)
    {

        // The category and key come from the caller. The item name fills if-key-is and the receipt
        // fills extra data; no Google event is sent.
        LogEventHelper.logDorlebexEvent(ctx, "Event", category,
                eventKey, mainContentItemNameOrFirstFragment, null,
                platimusTransactionReceipt, null, -1, null, -1);
    }


    public static void sendAllInstalledApplicationsLog(Context ctx, ArrayList<ApplicationData> allInstalledAppsArray,
                                                       long executeTimeInMilliseconds)
    {
    }

    /**
     * Screen on/off event; currently logs nothing.
     *
     * @param context                 android context
     * @param isScreenOn              is the screen ON
     */
    public static void sendScreenStateChange(Context context, boolean isScreenOn)
    {
    }




}
