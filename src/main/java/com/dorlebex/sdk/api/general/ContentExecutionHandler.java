/*
 * Routes a click on a content item to the action for its content type. Depending on the type, it
 * opens a web player dialog, launches the market or a browser through an ACTION_VIEW intent, or
 * first passes a parental-lock check and an optional download password. handleContentItemClick is
 * the entry point: it drops clicks that come too soon after the last handled one, dispatches on
 * the type, records the click time, then posts a delayed callback so the caller can turn clicks
 * back on. Clicks are logged through the event manager, and promoted-app launches past the
 * password gate are also written as records to a database table. The throttle timestamp and the
 * main-thread handler are static, so every caller in the process shares them.
 */
package com.dorlebex.sdk.api.general;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.dorlebex.events.EventManager;
import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.dialogs.ParentalLockDialog;
import com.dorlebex.sdk.api.general.database.DatabaseManager;
import com.dorlebex.sdk.api.general.enums.ContentType;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.players.web_player.WebPlayerDialog;
import com.dorlebex.sdk.api.players.web_player.WebPlayerType;
import com.dorlebex.sdk.api.structure.ContentItem;
import com.dorlebex.sdk.api.structure.IsEventRecord;
import com.dorlebex.sdk.api.ui_views.PasswordDialogCallback;

import java.util.List;

/**
 * Handle the general item click behaviour for all the different content found
 */
public class ContentExecutionHandler
{
    public static final String TAG = ContentExecutionHandler.class.getSimpleName();
    /**
     * Compared with <=, so a click exactly 1700 ms after the last handled one is still dropped,
     * while one at 1701 ms passes.
     */
    public static final int CLICK_REGULATION_TIME_FRAME = 1700; // 1.7 seconds

    /**
     * Delay before the caller's IOnHandleClickListener.onRestoreClick is invoked.
     */
    public static final int PROMOTED_CONTENT_CLICK_RESTORE_TIMEOUT = 3 * 1000; // 3 seconds in milliseconds

    /**
     * Written only after a click passes the throttle. It starts at 0, so the first click always
     * passes.
     */
    public static long mLastClickActionTimeStamp = 0;

    /**
     * Created lazily by getUiHandlerInstance and shared by every click.
     */
    protected static Utils.StaticHandler mStaticHandler;

    //----------------------------------------------------------------------------------------------------------------//
    public interface IOnParentalLockStatusListener
    {
        /**
         * Called with the result of the parental password dialog; onLockNotActive is called
         * instead when no parental lock is active.
         */
        public void onLockActive(boolean isUnlocked);
        public void onLockNotActive();
    }

    //----------------------------------------------------------------------------------------------------------------//
    public interface IOnHandleClickListener
    {
        /**
         * Invoked on the main thread once the restore delay has passed, unless a later click
         * cancelled it.
         */
        public void onRestoreClick();
    }
    //----------------------------------------------------------------------------------------------------------------//
    public static void handleContentItemClick(final Context context, final ContentItem contentItem, final String feedType,
                                              final String feedStyle, final int positionIndex, final boolean isAllowedToChangeOrientation, final IOnHandleClickListener clickListener)
    {
        // A dropped click neither updates the timestamp nor posts a restore callback, so its
        // listener never gets onRestoreClick.
        if (System.currentTimeMillis() - mLastClickActionTimeStamp <= CLICK_REGULATION_TIME_FRAME)
        {
            // click to close to the last one, ignore
            return;
        }

        // contentItem must be non-null, because its type is read here before any null check.
        switch (contentItem.getContentType())
        {
            // Logs a sponsored click every time, then opens the web player for this type with no
            // lock or password check.
            case ROVIO_ITEM:
            {

                EventManager.getInstance(context).logSponsoredContentClickEvent(context, feedType, feedStyle, contentItem.getName(), contentItem.getAdvertiserID(), contentItem.getId(), positionIndex);
                WebPlayerDialog dlg = new WebPlayerDialog(context, contentItem, feedType, feedStyle, WebPlayerType.ROVIO, isAllowedToChangeOrientation);
                dlg.openDialog();
                break;
            }

            case GOOGLE_PLAY_APPLICATION:
                // A wrong parental password is logged as an "Incorrect Password" event and opens
                // nothing. A wrong download password opens nothing and logs nothing.
                checkForParentalLock(context, new IOnParentalLockStatusListener()
                {
                    public void onLockActive(boolean isUnlocked)
                    {
                        if (isUnlocked)
                        {
                            if (DorlebexSDK.getDorlebexSDKDelegate().isDownloadAppsRequiresPassword())
                            {
                                DorlebexSDK.getDorlebexSDKDelegate().openDownloadAppsPassword(context, new PasswordDialogCallback()
                                {
                                    public void passwordEntered(boolean isPasswordCorrect)
                                    {
                                        if (isPasswordCorrect)
                                        {
                                            onGooglePlayApp(context, contentItem, feedType, feedStyle, positionIndex);
                                        }
                                    }
                                });
                            }
                            else
                                onGooglePlayApp(context, contentItem, feedType, feedStyle, positionIndex);
                        }
                        else
                            EventManager.getInstance(context).logEvent(context, feedType, feedStyle, EventManager.LOG_NORMAL_LEVEL, null, "SDK", "Incorrect Password", contentItem.getId());
                    }

                    public void onLockNotActive()
                    {
                        if (DorlebexSDK.getDorlebexSDKDelegate().isDownloadAppsRequiresPassword())
                        {
                            DorlebexSDK.getDorlebexSDKDelegate().openDownloadAppsPassword(context, new PasswordDialogCallback()
                            {
                                public void passwordEntered(boolean isPasswordCorrect)
                                {
                                    if (isPasswordCorrect)
                                    {
                                        onGooglePlayApp(context, contentItem, feedType, feedStyle, positionIndex);
                                    }
                                }
                            });
                        }
                        else
                            onGooglePlayApp(context, contentItem, feedType, feedStyle, positionIndex);
                    }
                });


                break;

            case PROMOTED_PLAY_APPLICATION:
                // A null context skips this case entirely, but the timestamp and restore callback
                // below still run.
                if (context != null && contentItem != null)
                {
                    checkForParentalLock(context, new IOnParentalLockStatusListener()
                    {
                        public void onLockActive(boolean isUnlocked)
                        {
                            if (isUnlocked)
                            {
                                if (DorlebexSDK.getDorlebexSDKDelegate().isDownloadAppsRequiresPassword())
                                {
                                    DorlebexSDK.getDorlebexSDKDelegate().openDownloadAppsPassword(context, new PasswordDialogCallback()
                                    {
                                        public void passwordEntered(boolean isPasswordCorrect)
                                        {
                                            if (isPasswordCorrect)
                                            {
                                                // The market or URL is opened first, then the record
                                                // is built. The record is inserted whichever way
                                                // onPromotedAppItemClick went, even when it fell
                                                // back to the web dialog or failed to launch.
                                                onPromotedAppItemClick(context, contentItem, feedType, feedStyle, positionIndex, isAllowedToChangeOrientation);

                                                // insert item to the database
                                                IsEventRecord isEventRecord = new IsEventRecord();
                                                isEventRecord.setPackageName(contentItem.getId());
                                                isEventRecord.setContentType(contentItem.getContentType().toString());
                                                isEventRecord.setName(contentItem.getName());
                                                isEventRecord.setPositionIndex(positionIndex);
                                                isEventRecord.setAdvertiserId(contentItem.getAdvertiserID());
                                                // The time is stored as the decimal string of
                                                // System.currentTimeMillis().
                                                isEventRecord.setTimeStamp("" + System.currentTimeMillis());
                                                isEventRecord.setWidgetType(feedType);
                                                isEventRecord.setStyleId(feedStyle);

                                                // insert is event to database
                                                DatabaseManager.getInstance(context).getIsEventTable().insertRecord(isEventRecord);
                                            }
                                        }
                                    });
                                }
                                else
                                {
                                    // This is the same as the password branch above, minus the
                                    // password prompt.
                                    onPromotedAppItemClick(context, contentItem, feedType, feedStyle, positionIndex, isAllowedToChangeOrientation);

                                    // insert item to the database
                                    IsEventRecord isEventRecord = new IsEventRecord();
                                    isEventRecord.setPackageName(contentItem.getId());
                                    isEventRecord.setContentType(contentItem.getContentType().toString());
                                    isEventRecord.setName(contentItem.getName());
                                    isEventRecord.setPositionIndex(positionIndex);
                                    isEventRecord.setAdvertiserId(contentItem.getAdvertiserID());
                                    isEventRecord.setTimeStamp("" + System.currentTimeMillis());
                                    isEventRecord.setWidgetType(feedType);
                                    isEventRecord.setStyleId(feedStyle);

                                    // insert is event to database
                                    DatabaseManager.getInstance(context).getIsEventTable().insertRecord(isEventRecord);
                                }
                            }
                            else
                                EventManager.getInstance(context).logEvent(context, feedType, feedStyle, EventManager.LOG_NORMAL_LEVEL, null, "Sponsored Content", "Incorrect Password", contentItem.getId());
                        }

                        // This record-building block appears four times in this case; any change
                        // to the record fields has to be made in each copy.
                        public void onLockNotActive()
                        {
                            if (DorlebexSDK.getDorlebexSDKDelegate().isDownloadAppsRequiresPassword())
                            {
                                DorlebexSDK.getDorlebexSDKDelegate().openDownloadAppsPassword(context, new PasswordDialogCallback()
                                {
                                    public void passwordEntered(boolean isPasswordCorrect)
                                    {
                                        if (isPasswordCorrect)
                                        {
                                            onPromotedAppItemClick(context, contentItem, feedType, feedStyle, positionIndex, isAllowedToChangeOrientation);

                                            // insert item to the database
                                            IsEventRecord isEventRecord = new IsEventRecord();
                                            isEventRecord.setPackageName(contentItem.getId());
                                            isEventRecord.setContentType(contentItem.getContentType().toString());
                                            isEventRecord.setName(contentItem.getName());
                                            isEventRecord.setPositionIndex(positionIndex);
                                            isEventRecord.setAdvertiserId(contentItem.getAdvertiserID());
                                            isEventRecord.setTimeStamp("" + System.currentTimeMillis());
                                            isEventRecord.setWidgetType(feedType);
                                            isEventRecord.setStyleId(feedStyle);

                                            // insert is event to database
                                            DatabaseManager.getInstance(context).getIsEventTable().insertRecord(isEventRecord);
                                        }
                                    }
                                });
                            }
                            else
                            {
                                onPromotedAppItemClick(context, contentItem, feedType, feedStyle, positionIndex, isAllowedToChangeOrientation);

                                // insert item to the database
                                IsEventRecord isEventRecord = new IsEventRecord();
                                isEventRecord.setPackageName(contentItem.getId());
                                isEventRecord.setContentType(contentItem.getContentType().toString());
                                isEventRecord.setName(contentItem.getName());
                                isEventRecord.setPositionIndex(positionIndex);
                                isEventRecord.setAdvertiserId(contentItem.getAdvertiserID());
                                isEventRecord.setTimeStamp("" + System.currentTimeMillis());
                                isEventRecord.setWidgetType(feedType);
                                isEventRecord.setStyleId(feedStyle);

                                // insert is event to database
                                DatabaseManager.getInstance(context).getIsEventTable().insertRecord(isEventRecord);
                            }
                        }
                    });
                }
                break;

            case WEB_GAME_URL:
                // Web games open with no parental lock or password check.
                onlineGameItemClick(context, contentItem, feedType, feedStyle, positionIndex, isAllowedToChangeOrientation);
                break;

            case WEBSITE_URL:
                // Website items are logged here because onUrlItemClick does no logging of its own.
                // There is no parental lock for this type.
                if (contentItem.isPromoted())
                    EventManager.getInstance(context).logSponsoredContentClickEvent(context, feedType, feedStyle, contentItem.getName(), contentItem.getAdvertiserID(), contentItem.getId(), positionIndex);
                else
                    EventManager.getInstance(context).logClickEvent(context, feedType, feedStyle, "Feed Click", "URL", contentItem.getId(), positionIndex);
                onUrlItemClick(context, contentItem, feedType, feedStyle, positionIndex, isAllowedToChangeOrientation);
                break;

            case EXTERNAL_BROWSER_URL:
                // Only promoted external links go through the lock and password; non-promoted ones
                // open directly.
                if (contentItem.isPromoted())
                {
                    checkForParentalLock(context, new IOnParentalLockStatusListener()
                    {
                        public void onLockActive(boolean isUnlocked)
                        {
                            if (isUnlocked)
                            {
                                if (DorlebexSDK.getDorlebexSDKDelegate().isDownloadAppsRequiresPassword())
                                {
                                    DorlebexSDK.getDorlebexSDKDelegate().openDownloadAppsPassword(context, new PasswordDialogCallback()
                                    {
                                        public void passwordEntered(boolean isPasswordCorrect)
                                        {
                                            if (isPasswordCorrect)
                                                onExternalLinkItemClick(context, contentItem, feedType, feedStyle, positionIndex);
                                        }
                                    });
                                }
                                else
                                    onExternalLinkItemClick(context, contentItem, feedType, feedStyle, positionIndex);
                            }
                            else
                                EventManager.getInstance(context).logEvent(context, feedType, feedStyle, EventManager.LOG_NORMAL_LEVEL, null, "Sponsored Content", "Incorrect Password", contentItem.getId());
                        }

                        public void onLockNotActive()
                        {
                            if (DorlebexSDK.getDorlebexSDKDelegate().isDownloadAppsRequiresPassword())
                            {
                                DorlebexSDK.getDorlebexSDKDelegate().openDownloadAppsPassword(context, new PasswordDialogCallback()
                                {
                                    public void passwordEntered(boolean isPasswordCorrect)
                                    {
                                        if (isPasswordCorrect)
                                            onExternalLinkItemClick(context, contentItem, feedType, feedStyle, positionIndex);
                                    }
                                });
                            }
                            else
                                onExternalLinkItemClick(context, contentItem, feedType, feedStyle, positionIndex);
                        }
                    });
                }
                else
                    onExternalLinkItemClick(context, contentItem, feedType, feedStyle, positionIndex);
                break;

            case HTML:
                // HTML items are opened without logging a click event.
                onHtmlItemClick(context, contentItem, feedType, feedStyle, positionIndex, isAllowedToChangeOrientation);
                break;

            default:
                // Unlisted types do nothing, yet they still reset the throttle and post a restore
                // callback.
                break;
        }

        // This runs as soon as the switch finishes, whether or not the lock or password dialogs
        // opened above have been answered.
        mLastClickActionTimeStamp = System.currentTimeMillis();

        // restore view clicks:
        getUiHandlerInstance().removeCallbacksAndMessages(null);
        getUiHandlerInstance().postDelayed(new Runnable()
        {
            public void run()
            {
                // Exceptions thrown by the listener are swallowed so they do not escape the
                // main-thread handler.
                try
                {
                    if (clickListener != null)
                    {
                        clickListener.onRestoreClick();

                    }
                }
                catch (Exception e)
                {
                }
            }
        }, PROMOTED_CONTENT_CLICK_RESTORE_TIMEOUT);
    }
    //----------------------------------------------------------------------------------------------------------------//
    /**
     * Handles clicks on a promoted application item
     */
    protected static void onPromotedAppItemClick(Context context, ContentItem contentItem, String feedType, String feedStyle, int positionIndex, boolean isAllowedToChangeOrientation)
    {
        Log.e("LEV", "DORLEBEX_LOG  - onPromotedAppItemClick "+contentItem.getData());
        // The data counts as a store link if it contains any of these three substrings; anything
        // else, including null data, goes to the web dialog in the else branch.
        if (contentItem != null && contentItem.getData() != null && (contentItem.getData().contains("market://") || contentItem.getData().contains("start.google.com") || contentItem.getData().contains("play.google.com")))
        {
            Intent goToMarket;
            try
            {
                String uri = "market://details?id=" + contentItem.getId();

                String[] splited = contentItem.getData().split(contentItem.getId());
                if (splited != null && splited.length > 1)
                    uri += splited[1];

                goToMarket = new Intent(Intent.ACTION_VIEW);
                goToMarket.setData(Uri.parse(uri));

                // Asks the package manager which activities can handle the market URI; an empty
                // result means no store app is installed.
                List<ResolveInfo> rii = context.getPackageManager().queryIntentActivities(goToMarket, 0);

                // incase a google market activity is not found, open the url instead
                if (rii == null || rii.isEmpty())
                {
                    // The sponsored click is logged on both branches, before either the fallback
                    // or the launch.
                    EventManager.getInstance(context).logSponsoredContentClickEvent(context, feedType, feedStyle, contentItem.getName(), contentItem.getAdvertiserID(), contentItem.getId(), positionIndex);
                    onUrlItemClick(context, contentItem, feedType, feedStyle, positionIndex, isAllowedToChangeOrientation);
                    return;
                }
                else
                {
                    EventManager.getInstance(context).logSponsoredContentClickEvent(context, feedType, feedStyle, contentItem.getName(), contentItem.getAdvertiserID(), contentItem.getId(), positionIndex);
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an
                    // Activity.
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
            }
            catch (Exception e)
            {
                // Any failure while building the intent returns here, with no launch and no web
                // fallback.
                SDKLogger.printErrorLog(TAG, "Error when trying to open google start for promoted app: \n" + e.getMessage());
                return;
            }

            try
            {
                // A launch failure is swallowed, so the click silently does nothing.
                context.startActivity(goToMarket);
            }
            catch (Exception e)
            {
            }
        }
        // if the data given isnt the play serives url, open the web dialog:
        else
        {
            // Non-store data for a promoted app is shown in the web dialog as an external link
            // with an auto-close timer (see onUrlItemClick).
            EventManager.getInstance(context).logSponsoredContentClickEvent(context, feedType, feedStyle, contentItem.getName(), contentItem.getAdvertiserID(), contentItem.getId(), positionIndex);
            onUrlItemClick(context, contentItem, feedType, feedStyle, positionIndex, isAllowedToChangeOrientation);
        }
    }
    //----------------------------------------------------------------------------------------------------------------//
    /**
     * Handles clicks on a google play application item
     */
    protected static void onGooglePlayApp(Context context, ContentItem contentItem, String feedType, String feedStyle, int positionIndex)
    {
        // The click is logged first, so it is recorded even if the launch below fails.
        if (contentItem.isPromoted())
            EventManager.getInstance(context).logSponsoredContentClickEvent(context, feedType, feedStyle, contentItem.getName(), contentItem.getAdvertiserID(), contentItem.getId(), positionIndex);
        else
            EventManager.getInstance(context).logClickEvent(context, feedType, feedStyle, "Feed Click", "Google Play App", contentItem.getId(), positionIndex);

        Intent goToMarket;
        try
        {
            // Uses the id alone, with no extra parameters and no handler check. If no store app
            // can handle the URI, startActivity throws, the exception is swallowed, and nothing
            // opens.
            String uri = "market://details?id=" + contentItem.getId();
            goToMarket = new Intent(Intent.ACTION_VIEW);
            goToMarket.setData(Uri.parse(uri));
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        catch (Exception e)
        {
            return;
        }

        try
        {
            context.startActivity(goToMarket);
        }
        catch (Exception e)
        {
        }
    }
    //----------------------------------------------------------------------------------------------------------------//
    /**
     * Handles clicks on a online game item
     */
    protected static void onlineGameItemClick(Context context, ContentItem contentItem, String feedType, String feedStyle, int positionIndex, boolean isAllowedToChangeOrientation)
    {
        // The click is logged before the dialog is built, so it is recorded even if openDialog
        // refuses to show.
        if (contentItem.isPromoted())
            EventManager.getInstance(context).logSponsoredContentClickEvent(context, feedType, feedStyle, contentItem.getName(), contentItem.getAdvertiserID(), contentItem.getId(), positionIndex);
        else
            EventManager.getInstance(context).logClickEvent(context, feedType, feedStyle, "Feed Click", "Online Game", contentItem.getId(), positionIndex);

        WebPlayerDialog dialog = new WebPlayerDialog(context, contentItem, feedType, feedStyle, WebPlayerType.ONLINE_GAME, isAllowedToChangeOrientation);
        dialog.openDialog();
    }
    //----------------------------------------------------------------------------------------------------------------//
    /**
     * Handles clicks on a URL item
     */
    protected static void onUrlItemClick(Context context, ContentItem contentItem, String feedType, String feedStyle, int positionIndex, boolean isAllowedToChangeOrientation)
    {
        //if we are loading promoted app and click then we do not allwo changing orientation
        WebPlayerType type = WebPlayerType.WEB_BROWSER;
        // Promoted apps are forced to the external-link player with orientation changes off;
        // reassigning the parameter only affects this call.
        if (contentItem != null && contentItem.getContentType() == ContentType.PROMOTED_PLAY_APPLICATION)
        {
            type = WebPlayerType.EXTERNAL_LINK;
            isAllowedToChangeOrientation = false;
        }

        WebPlayerDialog dialog = new WebPlayerDialog(context, contentItem, feedType, feedStyle, type, isAllowedToChangeOrientation);

        //if we are loading promoted app, set a timer to close the dialog automatically
        if (contentItem != null && contentItem.getContentType() == ContentType.PROMOTED_PLAY_APPLICATION)
        {
            // The timer is set before openDialog and only for promoted apps; every other item
            // stays open until closed.
            dialog.setAutoCloseTimer();

        }

        dialog.openDialog();
    }
    //----------------------------------------------------------------------------------------------------------------//
    /**
     * Handles clicks on a HTML item
     */
    protected static void onHtmlItemClick(Context context, ContentItem contentItem, String feedType, String feedStyle, int positionIndex, boolean isAllowedToChangeOrientation)
    {
        // No click event is logged for HTML items.
        WebPlayerDialog dialog = new WebPlayerDialog(context, contentItem, feedType, feedStyle, WebPlayerType.HTML_PLAYBACK, isAllowedToChangeOrientation);
        dialog.openDialog();
    }
    //----------------------------------------------------------------------------------------------------------------//
    /**
     * Handles clicks on a external link item
     */
    static private void onExternalLinkItemClick(Context context, ContentItem contentItem, String feedType, String feedStyle, int positionIndex)
    {
        // Promoted items are logged as sponsored clicks and the rest as plain external-URL clicks,
        // before the intent is built.
        if (contentItem.isPromoted())
            EventManager.getInstance(context).logSponsoredContentClickEvent(context, feedType, feedStyle, contentItem.getName(), contentItem.getAdvertiserID(), contentItem.getId(), positionIndex);
        else
            EventManager.getInstance(context).logClickEvent(context, feedType, feedStyle, "Feed Click", "External Url", contentItem.getId(), positionIndex);

        Intent goToExternalLink;
        try
        {
            // Any exception while building the intent returns silently, with no launch.
            goToExternalLink = new Intent(Intent.ACTION_VIEW, Uri.parse(contentItem.getData()));
            goToExternalLink.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        catch (Exception e)
        {
            return;
        }

        try
        {
            // If no installed app handles the URI, the exception is swallowed and nothing opens.
            context.startActivity(goToExternalLink);
        }
        catch (Exception e)
        {
        }
    }
    //----------------------------------------------------------------------------------------------------------------//
    public static void checkForParentalLock(final Context context, final IOnParentalLockStatusListener statusListener)
    {
        // When the lock is active, the listener is called only from onInputPass. Closing the
        // dialog triggers the empty onCloseDialog, so neither listener method runs and the click
        // action never happens.
        if (ParentalLockDialog.isParentalLockActive(context))
        {
            ParentalLockDialog.startParentalDialog(context, true, 0.5f, 0.5f, new ParentalLockDialog.IOnParentalDialogListener()
            {
                public void onCloseDialog()
                {

                }

                public void onInputPass(boolean isPasswordRight)
                {
                    statusListener.onLockActive(isPasswordRight);
                }
            });
        }
        else
        {
            // With no lock, the listener is called at once on the calling thread.
            statusListener.onLockNotActive();
        }
    }

    //----------------------------------------------------------------------------------------------------------------//
    /**
     * returns a handler for ui updates
     */
    private static Utils.StaticHandler getUiHandlerInstance()
    {
        // Built on the main looper, so restore callbacks run on the main thread whichever thread
        // handled the click; handleMessage is empty, so only posted Runnables do anything.
        if (mStaticHandler == null)
        {
            mStaticHandler = new Utils.StaticHandler(Looper.getMainLooper())
            {
                @Override
                public void handleMessage(Message msg)
                {
                }
            };
        }

        return mStaticHandler;
    }
    //----------------------------------------------------------------------------------------------------------------//

}
