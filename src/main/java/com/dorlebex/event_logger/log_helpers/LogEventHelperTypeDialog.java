/*
 * Reports dialog views and dialog errors. Each helper sends a Google event and then a Dorlebex
 * event, both tagged "Dialog" and both with the same screen and identifier strings. Most helpers
 * take an int and place it in the Google call's last slot and in the Dorlebex call's first int
 * slot, while the Dorlebex call's final int stays -1. Only sendItemInfoLog attaches an
 * ItemAnalyticsData record, built from a ContentItem; the other helpers pass null.
 */
package com.dorlebex.event_logger.log_helpers;

import android.content.Context;

import com.dorlebex.lib.app.data_infrastructure.ContentItem;
import com.dorlebex.lib.event_loger.ItemAnalyticsData;

/**
 * Helper class for "Dialog" types
 */

public class LogEventHelperTypeDialog {

    /**
     * All helpers here tag their events "Dialog". Where a helper takes additionalInfo, it reaches
     * both the Google and the Dorlebex call, and the final Dorlebex argument stays -1.
     */
    public static void sendLoginErrorLog(Context context, String attr, int additionalInfo, String label) {

        // The login error uses a fixed screen and identifier. The caller's label is the third slot
        // and attr the fourth.
        LogEventHelper.logGoogleEvent(context, "Dialog", "Login Funnel",
                "Login details error Dialog View",
                label,
                attr, null, additionalInfo);


        LogEventHelper.logDorlebexEvent(context, "Dialog", "Login Funnel",
                "Login details error Dialog View",
                label,
                attr, null, null, additionalInfo, null, -1);
    }


    /**
     * The screen name and resource id come from the caller, while the fourth slot is fixed to
     * "Signup screen View" whatever the screen.
     */
    public static void sendUILanguageSelectionLog(Context context, String screenName, int additionalInfo, String resourceID) {
        LogEventHelper.logGoogleEvent(context, "Dialog", screenName,
                resourceID,
                null,
                "Signup screen View", null, additionalInfo);

        LogEventHelper.logDorlebexEvent(context, "Dialog", screenName,
                resourceID,
                null,
                "Signup screen View", null, null, additionalInfo, null, -1);
    }


    /**
     * Logs the language selector opening. It shares the funnel and fourth-slot strings with
     * sendContentLanguageSelectedCloseLog in LogEventHelperTypeClick.
     */
    public static void sendContentLanguageSelectionDialogOpenLog(Context context, int additionalInfo) {
        LogEventHelper.logGoogleEvent(context, "Dialog", "Create Kid Funnel",
                "Create Kid - Content Language selector opened",
                null,
                "Create Kid Screen View", null, additionalInfo);


        LogEventHelper.logDorlebexEvent(context, "Dialog", "Create Kid Funnel",
                "Create Kid - Content Language selector opened",
                null,
                "Create Kid Screen View", null, null, additionalInfo, null, -1);

    }


    /**
     * Same layout as the language selector open event, with only the identifier changed.
     */
    public static void sendBirthdateSelectionDialogLog(Context context, int additionalInfo) {

        LogEventHelper.logGoogleEvent(context, "Dialog", "Create Kid Funnel",
                "Create Kid - Birth date picker opened",
                null,
                "Create Kid Screen View", null, additionalInfo);

        LogEventHelper.logDorlebexEvent(context, "Dialog", "Create Kid Funnel",
                "Create Kid - Birth date picker opened",
                null,
                "Create Kid Screen View", null, null, additionalInfo, null, -1);


    }


    /**
     * label and additionalInfo reach only the Dorlebex event. The Google call gets -1 in place of
     * additionalInfo and no label.
     */
    public static void sendPickPhotoSourceLog(Context context, int additionalInfo, String category, String label, String value, String eventAction) {
        LogEventHelper.logGoogleEvent(context, "Dialog", category,
                eventAction,
                null,
                value, null, -1);


        // label goes in the second extra string slot; no other helper in this class fills that
        // slot.
        LogEventHelper.logDorlebexEvent(context, "Dialog", category,
                eventAction,
                null,
                value, null, label, additionalInfo, null, -1);
    }


    /**
     * The content type picks the identifier, screen and fourth-slot strings. Example: GAME gives
     * screen "Games Player", identifier "Online Games Player Item Info" and fourth slot "Game
     * Player". Other types, and a null item, leave them null, and both events are still sent.
     */
    public static void sendItemInfoLog(Context context, ContentItem contentItem, int additionalInfo) {

        String dorlebexGlobalScreen = null;
        String resourceID = null;
        String label = null;
        String actionStr = null;
        ItemAnalyticsData log = null;


        // A record is built only for a non-null item, and that record is passed to both calls.
        if (contentItem != null) {
            log = new ItemAnalyticsData();
            log.setContentItem(contentItem);
            label = contentItem.getItemName();

            if (contentItem.getContentType() != null) {
                switch (contentItem.getContentType()) {
                    case VIDEO:
                        resourceID = "Video Player Item Info Action";
                        dorlebexGlobalScreen = "Video Player";
                        actionStr = "Video Player";
                        break;
                    case GAME:
                        resourceID = "Online Games Player Item Info";
                        dorlebexGlobalScreen = "Games Player";
                        actionStr = "Game Player";
                        break;
                    case WEB_SITE:
                        resourceID = "Websites Item Info";
                        dorlebexGlobalScreen = "Website Player";
                        actionStr = "Web Browser";
                        break;

                }
            }
        }


        // In this call both the record and the caller's int reach Google.
        LogEventHelper.logGoogleEvent(context, "Dialog", dorlebexGlobalScreen,
                resourceID,
                label,
                actionStr, log, additionalInfo);


        LogEventHelper.logDorlebexEvent(context, "Dialog", dorlebexGlobalScreen,
                resourceID,
                label,
                actionStr, null, null, additionalInfo, log, -1);
    }


    /**
     * Tutorial start is logged under "Technical Funnel", the same screen sendTutorialStepClickLog
     * uses for its steps.
     */
    public static void sendTutorialDialogLog(Context context, int additionalInfo) {
        LogEventHelper.logGoogleEvent(context, "Dialog", "Technical Funnel",
                "Tutorial Start",
                null,
                "Desktop View", null, additionalInfo);


        LogEventHelper.logDorlebexEvent(context, "Dialog", "Technical Funnel",
                "Tutorial Start",
                null,
                "Desktop View", null, null, additionalInfo, null, -1);


    }


    /**
     * The caller's label is the third slot and value the fourth in both calls.
     */
    public static void sendGuestSignUpLoginDialogLog(Context context, int additionalInfo, String value, String label) {
        LogEventHelper.logGoogleEvent(context, "Dialog", "Signup/Login dialog",
                "Login-Signup dialog View",
                label,
                value, null, additionalInfo);


        LogEventHelper.logDorlebexEvent(context, "Dialog", "Signup/Login dialog",
                "Login-Signup dialog View",
                label,
                value, null, null, additionalInfo, null, -1);


    }


    /**
     * The method takes no int, so -1 fills the Google int slot and both Dorlebex int slots.
     */
    public static void sendTooManyLanguagesErrorLog(Context context) {

        LogEventHelper.logGoogleEvent(context, "Dialog", "Create Kid Funnel",
                "Create Kid - Too many languages",
                null,
                "Create Kid Screen View", null, -1);


        LogEventHelper.logDorlebexEvent(context, "Dialog", "Create Kid Funnel",
                "Create Kid - Too many languages",
                null,
                "Create Kid Screen View", null, null, -1, null, -1);


    }


    /**
     * resourceID is passed only to the Dorlebex event. Google gets screenTitle and additionalInfo
     * alone.
     */
    public static void sendBuyCoinsDialogLog(Context context, String screenTitle, int additionalInfo, String resourceID) {
        LogEventHelper.logGoogleEvent(context, "Dialog", "Buy coins dialog",
                "Buy Panel Dialog View",
                null,
                screenTitle, null, additionalInfo);


        LogEventHelper.logDorlebexEvent(context, "Dialog", "Buy coins dialog",
                "Buy Panel Dialog View",
                null,
                screenTitle, resourceID, null, additionalInfo, null, -1);

    }


    /**
     * Fixed strings, with only the int taken from the caller.
     */
    public static void sendSwitchKidProfileDialogLog(Context context, int additionalInfo) {
        LogEventHelper.logGoogleEvent(context, "Dialog", "My Zone",
                "My Zone - Switch Profile dialog",
                null,
                "My Zone View", null, additionalInfo);

        LogEventHelper.logDorlebexEvent(context, "Dialog", "My Zone",
                "My Zone - Switch Profile dialog",
                null,
                "My Zone View", null, null, additionalInfo, null, -1);

    }


    public static void sendForgotPasswordDialogOpenLog(Context context, int additionalInfo) {
        LogEventHelper.logGoogleEvent(context, "Dialog", "Actions",
                "Forgot Password",
                null,
                "My Zone View", null, additionalInfo);


        LogEventHelper.logDorlebexEvent(context, "Dialog", "Actions",
                "Forgot Password",
                null,
                "My Zone View", null, null, additionalInfo, null, -1);


    }

    /**
     * action fills the fourth slot, not the action tag, which stays "Dialog".
     */
    public static void sendRateUsDialogLog(Context context, String action, int additionalInfo) {
        LogEventHelper.logGoogleEvent(context, "Dialog", "Rate Us",
                "Rate Us - View",
                null,
                action, null, additionalInfo);


        LogEventHelper.logDorlebexEvent(context, "Dialog", "Rate Us",
                "Rate Us - View",
                null,
                action, null, null, additionalInfo, null, -1);


    }


    /**
     * currentScreenTitle fills the fourth slot; the screen and identifier are fixed.
     */
    public static void sendSafeEnvironmentDialogLog(Context context, String currentScreenTitle, int additionalInfo) {

        LogEventHelper.logGoogleEvent(context, "Dialog", "Extra Safety",
                "Extra Safety View",
                null,
                currentScreenTitle, null, additionalInfo);


        LogEventHelper.logDorlebexEvent(context, "Dialog", "Extra Safety",
                "Extra Safety View",
                null,
                currentScreenTitle, null, null, additionalInfo, null, -1);


    }


    /**
     * label is the third slot and action the fourth.
     */
    public static void sendExitDialogViewLog(Context context, String action, String label, int additionalInfo) {
        LogEventHelper.logGoogleEvent(context, "Dialog", "Exit",
                "Exit Dialog",
                label,
                action, null, additionalInfo);


        LogEventHelper.logDorlebexEvent(context, "Dialog", "Exit",
                "Exit Dialog",
                label,
                action, null, null, additionalInfo, null, -1);


    }





    /**
     * Here action goes in the screen slot rather than the fourth one, and value fills the fourth.
     */
    public static void sendPasswordDialogViewLog(Context context, String action, String value, int additionalInfo) {

        LogEventHelper.logGoogleEvent(context, "Dialog", action,
                "PC Login dialog View",
                null,
                value, null, additionalInfo);


        LogEventHelper.logDorlebexEvent(context, "Dialog", action,
                "PC Login dialog View",
                null,
                value, null, null, additionalInfo, null, -1);


    }


    /**
     * Same slot layout as sendPasswordDialogViewLog, with the fixed "Password Error" identifier
     * and -1 in every int slot.
     */
    public static void sendPasswordWrongErrorLog(Context context, String action, String value) {

        LogEventHelper.logGoogleEvent(context, "Dialog", action,
                "Password Error",
                null,
                value, null, -1);


        LogEventHelper.logDorlebexEvent(context, "Dialog", action,
                "Password Error",
                null,
                value, null, null, -1, null, -1);


    }

    /**
     * Uses the "Parental Control" screen, the same screen sendKidDesktopAppsChangedLog in
     * LogEventHelperTypeClick uses for app changes.
     */
    public static void sendManageKidDeskopAppsDialogViewLog(Context context, int additionalInfo) {
        LogEventHelper.logGoogleEvent(context, "Dialog", "Parental Control",
                "Kid Desktop Apps Dialog View",
                null,
                "PC Screen - View", null, additionalInfo);


        LogEventHelper.logDorlebexEvent(context, "Dialog", "Parental Control",
                "Kid Desktop Apps Dialog View",
                null,
                "PC Screen - View", null, null, additionalInfo, null, -1);


    }


}
