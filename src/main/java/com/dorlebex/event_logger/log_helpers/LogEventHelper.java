/*
 * Turns UI actions into analytics events by merging the caller's arguments with state from the
 * active session, the promoted-content table and the item analytics data. logDorlebexEvent builds
 * an event and sends it through the event manager. createDorlebexEvent builds the same fields and
 * returns the event for the caller to send. Null strings and EMPTY_INTEGER_FIELD integers mean
 * absent and are left out of the event. The convert methods map content items, top-bar types, page
 * indexes and coin balances to fixed screen names or labels, and return null for any input they do
 * not map.
 */
package com.dorlebex.event_logger.log_helpers;

import android.content.Context;

import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.lib.app.data_infrastructure.ContentItem;
import com.dorlebex.lib.app.data_infrastructure.KidData;
import com.dorlebex.lib.app.data_infrastructure.DorlebexSession;
import com.dorlebex.lib.app.data_infrastructure.ParentData;
import com.dorlebex.lib.app.data_infrastructure.PromotedContentData;
import com.dorlebex.lib.app.server_connect.api.ContentRequestAttr;
import com.dorlebex.lib.application.LibApplication;
import com.dorlebex.lib.event_loger.ItemAnalyticsData;
import com.dorlebex.lib.event_loger.DorlebexEvent;
import com.dorlebex.lib.event_loger.DorlebexEventManager;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.ui.custom_views.TopBar;

import java.util.Locale;

public class LogEventHelper {
    /**
     * Sentinel meaning an integer argument was not set. A real value of -1 can therefore never be
     * logged, while 0 is sent as "0".
     */
    public static final int EMPTY_INTEGER_FIELD = -1;
    /**
     * Sent as UserID in place of the parent ID whenever the session's parent is a guest.
     */
    public static final String GUEST_USER_ID = "-1000";
    public static final String TAG = LogEventHelper.class.getSimpleName();

    /**
     * Each parameter key is added only when its argument is present. Session, orientation and item
     * fields are appended after that, and the finished event is handed to the event manager.
     * userID is written under the KidID key.
     */
    public static void logDorlebexEvent(Context context, String type, String category, String action, String label, String screenName, String contentItemID, String userID, int duration, ItemAnalyticsData itemAnalyticsData, int activityTime) {
        // The fallback context is used both for the package name check and for reading screen
        // orientation, so both still work when no context is passed.
        if (context == null) {
            context = DorlebexApplication.getApplicationInstance();
        }

        DorlebexEvent dorlebexEvent = new DorlebexEvent();

        if (type != null) {
            dorlebexEvent.addParameterToJsonObject("Type", type);
        }
        if (category != null) {
            // When the running app's package matches one of three known packages, the caller's
            // category is replaced by that app's fixed label. Any other package keeps the category
            // as given, and a null category is never replaced.
            if (context.getPackageName().equals("com.dorlebex.kurio.feed")) {
                category = "Kurio Feed";
            } else if (context.getPackageName().equals("com.dorlebex.kurio.video")) {
                category = "Dorlebex TV";
            } else if (context.getPackageName().equals("com.dorlebex.store.kurio")) {
                category = "Dorlebex Store";
            }
            dorlebexEvent.addParameterToJsonObject("Category", category);
        }
        if (action != null) {
            dorlebexEvent.addParameterToJsonObject("Action", action);

        }
        if (label != null) {
            dorlebexEvent.addParameterToJsonObject("Label", label);

        }
        if (screenName != null) {
            dorlebexEvent.addParameterToJsonObject("CallingScreen", screenName);

        }
        if (contentItemID != null) {
            dorlebexEvent.addParameterToJsonObject("Data", contentItemID);

        }
        // For example, a duration of 0 is logged as Duration=0, while -1 leaves the key out.
        if (duration != LogEventHelper.EMPTY_INTEGER_FIELD) {
            dorlebexEvent.addParameterToJsonObject("Duration", String.valueOf(duration));

        }
        if (activityTime != LogEventHelper.EMPTY_INTEGER_FIELD) {
            dorlebexEvent.addParameterToJsonObject("Activity Time", String.valueOf(activityTime));

        }
        if (userID != null) {
            dorlebexEvent.addParameterToJsonObject("KidID", userID);

        }


        // The session is loaded from the database on the calling thread every time an event is
        // logged. With no session, no user, kid, security or coins fields are added.
        DorlebexSession dorlebexSession = DorlebexApplication.getApplicationInstance().getDatabase().getActiveSessionTable().loadDorlebexSession();
        if (dorlebexSession != null) {

            ParentData parentData = dorlebexSession.getParentData();
            // A parent with a null ID adds no UserID at all, even when flagged as a guest.
            if (parentData != null && parentData.getParentID() != null) {
                if (!parentData.getIsGuest()) {
                    dorlebexEvent.addParameterToJsonObject("UserID", parentData.getParentID());

                } else {
                    dorlebexEvent.addParameterToJsonObject("UserID", GUEST_USER_ID);

                }
            }
            String activeKidID = dorlebexSession.getActiveKidID();
            // The session's active kid is used only when no explicit userID was passed, so a
            // caller-supplied ID already written as KidID is never overwritten.
            if (activeKidID != null && userID == null) {
                dorlebexEvent.addParameterToJsonObject("KidID", activeKidID);

            }
            // Lock mode takes precedence over block mode: with both active the level is 2, with
            // only block mode it is 1, and with neither it is 0.
            if (dorlebexSession.getIsLockModeActivated()) {
                dorlebexEvent.addParameterToJsonObject("SecurityLevel", "2");

            } else if (dorlebexSession.getIsBlockModeActivated()) {
                dorlebexEvent.addParameterToJsonObject("SecurityLevel", "1");

            } else {
                dorlebexEvent.addParameterToJsonObject("SecurityLevel", "0");

            }

            KidData kidData = dorlebexSession.getKidData();
            if (kidData != null) {
                // Records the kid's coin balance as stored in the session when the event is built.
                dorlebexEvent.addParameterToJsonObject("Coins of Kid before action", String.valueOf(kidData.getCoinsBalance()));

            }
        }

        // Configuration orientation 1 is ORIENTATION_PORTRAIT and is reported as P; any other
        // value, including undefined, is reported as L.
        dorlebexEvent.addParameterToJsonObject("ScreenOreintation", context.getResources().getConfiguration().orientation == 1 ? "P" : "L");

        if (itemAnalyticsData != null) {
            ContentItem contentItem = itemAnalyticsData.getContentItem();
            if (contentItem != null) {
                // A failed promoted-content lookup is logged and swallowed, so the event is still
                // built and sent, just without AdvertiserID.
                try {
                    PromotedContentData promotedContentData = LibApplication.getApplicationInstance().getDatabase().getPromotedContentTable()
                                                                                                         .loadPromotedContent(contentItem.getItemID());
                    if (promotedContentData != null) {
                        dorlebexEvent.addParameterToJsonObject("AdvertiserID", promotedContentData.getAdvertiserID());

                    }
                } catch (Exception e) {
                    AppLogger.printErrorLog(TAG, "Error when trying to set is promoted content: " + e.getMessage());
                }

                if (contentItem.getItemID() != null) {
                    dorlebexEvent.addParameterToJsonObject("ItemID", contentItem.getItemID());

                }
                // Locked items are labelled Premium, premium items that are not locked are
                // labelled Unlocked, and everything else is Free. The locked check must come
                // first, or a locked premium item would be reported as Unlocked.
                if (contentItem.getIsItemLocked()) {
                    dorlebexEvent.addParameterToJsonObject("ContentType", "Premium");

                } else if (contentItem.isPremiumContent()) {
                    dorlebexEvent.addParameterToJsonObject("ContentType", "Unlocked");

                } else {
                    dorlebexEvent.addParameterToJsonObject("ContentType", "Free");

                }
            }
            // The three position fields use the same -1 sentinel and are checked independently.
            // They are added even when the analytics data has no content item.
            if (itemAnalyticsData.getItemIndexInArray() != LogEventHelper.EMPTY_INTEGER_FIELD) {
                dorlebexEvent.addParameterToJsonObject("Index", String.valueOf(itemAnalyticsData.getItemIndexInArray()));

            }
            if (itemAnalyticsData.getNumberOfVisibleItems() != LogEventHelper.EMPTY_INTEGER_FIELD) {
                dorlebexEvent.addParameterToJsonObject("VisibleLength", String.valueOf(itemAnalyticsData.getNumberOfVisibleItems()));

            }
            if (itemAnalyticsData.getTotalNumberOfItems() != LogEventHelper.EMPTY_INTEGER_FIELD) {
                dorlebexEvent.addParameterToJsonObject("IndexLength", String.valueOf(itemAnalyticsData.getTotalNumberOfItems()));

            }
        }
        // The event is sent even when orientation is the only field that was added.
        DorlebexEventManager.logEvent(context, dorlebexEvent);
    }

    protected static void logGoogleEvent(Context context, String type, String category, String action, String label, String screenName, ItemAnalyticsData itemAnalyticsData, int duration) {}

    protected static Object createGoogleEvent(Context context, String type, String category, String action, String label, String screenName, ItemAnalyticsData itemAnalyticsData, int duration) { return null; }

    /**
     * Sets the same fields as logDorlebexEvent but returns the event without sending it. There is no
     * userID parameter, so KidID always comes from the session's active kid.
     */
    protected static DorlebexEvent createDorlebexEvent(Context context, String type, String category, String action, String label, String screenName, String contentItemID, int duration, ItemAnalyticsData itemAnalyticsData, int activityTime) {
        // A null context falls back exactly as in logDorlebexEvent, and the orientation read near
        // the end depends on this fallback.
        if (context == null) {
            context = DorlebexApplication.getApplicationInstance();
        }

        DorlebexEvent dorlebexEvent = new DorlebexEvent();

        if (type != null) {
            dorlebexEvent.addParameterToJsonObject("Type", type);
        }
        if (category != null) {
            // Uses the same package-to-label mapping as logDorlebexEvent, so events built here and
            // events sent there carry the same Category.
            if (context.getPackageName().equals("com.dorlebex.kurio.feed")) {
                category = "Kurio Feed";
            } else if (context.getPackageName().equals("com.dorlebex.kurio.video")) {
                category = "Dorlebex TV";
            } else if (context.getPackageName().equals("com.dorlebex.store.kurio")) {
                category = "Dorlebex Store";
            }
            dorlebexEvent.addParameterToJsonObject("Category", category);
        }
        if (action != null) {
            dorlebexEvent.addParameterToJsonObject("Action", action);

        }
        if (label != null) {
            dorlebexEvent.addParameterToJsonObject("Label", label);

        }
        if (screenName != null) {
            dorlebexEvent.addParameterToJsonObject("CallingScreen", screenName);

        }
        if (contentItemID != null) {
            dorlebexEvent.addParameterToJsonObject("Data", contentItemID);

        }
        if (duration != LogEventHelper.EMPTY_INTEGER_FIELD) {
            dorlebexEvent.addParameterToJsonObject("Duration", String.valueOf(duration));

        }
        if (activityTime != LogEventHelper.EMPTY_INTEGER_FIELD) {
            dorlebexEvent.addParameterToJsonObject("Activity Time", String.valueOf(activityTime));

        }


        // Session fields follow the same rules as logDorlebexEvent: guest parents get
        // GUEST_USER_ID, and the security level prefers lock mode over block mode.
        DorlebexSession dorlebexSession = DorlebexApplication.getApplicationInstance().getDatabase().getActiveSessionTable().loadDorlebexSession();
        if (dorlebexSession != null) {

            ParentData parentData = dorlebexSession.getParentData();
            if (parentData != null && parentData.getParentID() != null) {
                if (!parentData.getIsGuest()) {
                    dorlebexEvent.addParameterToJsonObject("UserID", parentData.getParentID());

                } else {
                    dorlebexEvent.addParameterToJsonObject("UserID", GUEST_USER_ID);

                }
            }
            String activeKidID = dorlebexSession.getActiveKidID();
            // Unlike logDorlebexEvent, nothing here overrides the session's active kid.
            if (activeKidID != null) {
                dorlebexEvent.addParameterToJsonObject("KidID", activeKidID);

            }
            if (dorlebexSession.getIsLockModeActivated()) {
                dorlebexEvent.addParameterToJsonObject("SecurityLevel", "2");

            } else if (dorlebexSession.getIsBlockModeActivated()) {
                dorlebexEvent.addParameterToJsonObject("SecurityLevel", "1");

            } else {
                dorlebexEvent.addParameterToJsonObject("SecurityLevel", "0");

            }

            KidData kidData = dorlebexSession.getKidData();
            if (kidData != null) {
                dorlebexEvent.addParameterToJsonObject("Coins of Kid before action", String.valueOf(kidData.getCoinsBalance()));

            }
        }

        dorlebexEvent.addParameterToJsonObject("ScreenOreintation", context.getResources().getConfiguration().orientation == 1 ? "P" : "L");

        if (itemAnalyticsData != null) {
            ContentItem contentItem = itemAnalyticsData.getContentItem();
            if (contentItem != null) {
                // Lookup errors are caught here too, so a failing lookup still yields an event,
                // just without AdvertiserID.
                try {
                    PromotedContentData promotedContentData = LibApplication.getApplicationInstance().getDatabase().getPromotedContentTable()
                                                                                                         .loadPromotedContent(contentItem.getItemID());
                    if (promotedContentData != null) {
                        dorlebexEvent.addParameterToJsonObject("AdvertiserID", promotedContentData.getAdvertiserID());

                    }
                } catch (Exception e) {
                    AppLogger.printErrorLog(TAG, "Error when trying to set is promoted content: " + e.getMessage());
                }

                if (contentItem.getItemID() != null) {
                    dorlebexEvent.addParameterToJsonObject("ItemID", contentItem.getItemID());

                }
                if (contentItem.getIsItemLocked()) {
                    dorlebexEvent.addParameterToJsonObject("ContentType", "Premium");

                } else if (contentItem.isPremiumContent()) {
                    dorlebexEvent.addParameterToJsonObject("ContentType", "Unlocked");

                } else {
                    dorlebexEvent.addParameterToJsonObject("ContentType", "Free");

                }
            }
            if (itemAnalyticsData.getItemIndexInArray() != LogEventHelper.EMPTY_INTEGER_FIELD) {
                dorlebexEvent.addParameterToJsonObject("Index", String.valueOf(itemAnalyticsData.getItemIndexInArray()));

            }
            if (itemAnalyticsData.getNumberOfVisibleItems() != LogEventHelper.EMPTY_INTEGER_FIELD) {
                dorlebexEvent.addParameterToJsonObject("VisibleLength", String.valueOf(itemAnalyticsData.getNumberOfVisibleItems()));

            }
            if (itemAnalyticsData.getTotalNumberOfItems() != LogEventHelper.EMPTY_INTEGER_FIELD) {
                dorlebexEvent.addParameterToJsonObject("IndexLength", String.valueOf(itemAnalyticsData.getTotalNumberOfItems()));

            }
        }

        // Nothing has been sent at this point; the caller decides when to pass the event to the
        // event manager.
        return dorlebexEvent;
    }

    /**
     * Returns a screen name for the item's content type; isRelated forces the player or browser
     * name even for gallery or channel items. Both content type and item type must be non-null,
     * even for APP, IMAGE and WALLPAPER, which ignore the item type. Content types without a case
     * fall out of the switch and return null.
     */
    public static String convertContentItemToScreenName(ContentItem contentItem, boolean isRelated) {
        if (contentItem != null) {
            ContentRequestAttr.ITEM_TYPE contentItemType = contentItem.getItemType();
            if (contentItem.getContentType() != null && contentItemType != null) {
                switch (contentItem.getContentType()) {
                    case APP:
                        return "Desktop View";
                    case GAME:
                        // For example, a GAME gallery item gives Online Games Gallery when
                        // isRelated is false and Game Player when it is true. Any other item type
                        // also gives Game Player.
                        return !isRelated && contentItemType == ContentRequestAttr.ITEM_TYPE.GALLERY ? String.format(Locale.getDefault(), "%s Gallery", "Online Games")
                                : "Game Player";
                    case VIDEO:
                        if (!isRelated) {
                            // For example, a VIDEO channel item with isRelated false gives Videos
                            // Channel. Other item types, and any related item, fall through to
                            // Video Player.
                            if (contentItemType == ContentRequestAttr.ITEM_TYPE.GALLERY) {
                                return String.format(Locale.getDefault(), "%s Gallery", "Videos");
                            } else if (contentItemType == ContentRequestAttr.ITEM_TYPE.CHANNEL) {
                                return String.format(Locale.getDefault(), "%s Channel", "Videos");
                            }
                        }
                        return "Video Player";
                    case IMAGE:
                        // The format call only joins two fixed strings, giving Gallery Gallery
                        // here, so the default locale has no effect on the result.
                        return String.format(Locale.getDefault(), "%s Gallery", "Gallery");
                    case WEB_SITE:
                        return !isRelated && contentItemType == ContentRequestAttr.ITEM_TYPE.GALLERY ? String.format(Locale.getDefault(), "%s Gallery", "Websites")
                                : "Web Browser";
                    case WALLPAPER:
                        return String.format(Locale.getDefault(), "%s Gallery", "Wallpapers");
                }
            }
        }
        return null;
    }

    /**
     * Compares two balances given as decimal strings. For example, old "10" and current "7" give
     * Coins Balance Decreased, "7" and "10" give Increased, and equal values give Not Changed. A
     * null argument returns null. A non-numeric string makes parseInt throw; the error is logged
     * and the method also returns null.
     */
    public static String convertKidCoinsBalanceChangeToLabel(String oldCoinsBalance, String currentCoinsBalance) {
        if (oldCoinsBalance != null && currentCoinsBalance != null) {
            try {
                int oldBalance = Integer.parseInt(oldCoinsBalance);
                int currentBalance = Integer.parseInt(currentCoinsBalance);
                String sourceMessage = "Coins Balance Not Changed";
                if (oldBalance > currentBalance) {
                    sourceMessage = "Coins Balance Decreased";
                } else if (oldBalance < currentBalance) {
                    sourceMessage = "Coins Balance Increased";
                }
                return sourceMessage;
            } catch (Exception e) {
                AppLogger.printErrorLog(TAG, "Error when trying to convert kid balance to label: " + e.getMessage());
            }
        }

        return null;
    }

    /**
     * Maps only the four account-setup top-bar types to screen names; every other type, and null,
     * returns null.
     */
    public static String convertTopBarTypeToScreenName(TopBar.TOP_BAR_TYPE screenName) {
        if (screenName != null) {
            switch (screenName) {
                case CREATE_KID_PROFILE:
                    return "Create Kid Screen View";
                case CREATE_AVATAR:
                    return "Kid Avatar View";
                case REGISTRATION:
                    return "Signup screen View";
                case LOGIN:
                    return "Login Screen View";
                default:
                    break;
            }
        }
        return null;
    }

    /**
     * Picks an open or close action name for GAME, VIDEO and WEB_SITE items; other content types
     * return null. The item type is checked for null but not otherwise used, so an item without an
     * item type also returns null.
     */
    public static String convertContentItemToRelatedAction(ContentItem contentItem, boolean isContentRelatedOpen) {
        if (contentItem != null) {
            ContentRequestAttr.ITEM_TYPE contentItemType = contentItem.getItemType();
            if (contentItem.getContentType() != null && contentItemType != null) {
                switch (contentItem.getContentType()) {
                    case GAME:
                        return isContentRelatedOpen ? "Online Games Player Related Open" : "Online Games Player Related Close";
                    case VIDEO:
                        return isContentRelatedOpen ? "Video Player Related Open" : "Video Player Related Close";
                    case WEB_SITE:
                        return isContentRelatedOpen ? "Websites Related Open" : "Websites Related Close";
                }
            }
        }
        return null;
    }

    /**
     * Unlike the related-action mapping, only the content type is required here, and the item type
     * may be null.
     */
    public static String convertContentItemToRelatedItemClick(ContentItem contentItem) {
        if (contentItem != null && contentItem.getContentType() != null) {
            switch (contentItem.getContentType()) {
                case GAME:
                    return "Game Play - Related Click";
                case VIDEO:
                    return "Video Play - Related Click";
                case WEB_SITE:
                    return "Website Play - Related Click";
            }
        }
        return null;
    }

    /**
     * Page 0 is My Zone, 1 is Desktop and 2 is Feed; any other index, including a negative one,
     * returns null.
     */
    public static String convertDesktopViewPagerPageIndexToScreenName(int pageIndex) {
        switch (pageIndex) {
            case 0:
                return "My Zone View";
            case 1:
                return "Desktop View";
            case 2:
                return "Feed View";
            default:
                break;
        }
        return null;
    }
}
