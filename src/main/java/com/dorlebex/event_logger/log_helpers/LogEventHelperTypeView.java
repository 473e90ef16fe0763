/*
 * Turns screen (fragment) changes into analytics "View" events and maps fragment types to fragment
 * tags and back. logTimedEvent picks a category, key and item name from the fragment data and
 * builds a Dorlebex event with LogEventHelper.createDorlebexEvent. It then hands that event to
 * DorlebexEventManager.logTimedEventView, which does the time tracking. The two conversion methods
 * are plain lookups and return null for anything they do not recognise. sendTutorial_2_View sends
 * an untimed view event through LogEventHelper directly.
 */
package com.dorlebex.event_logger.log_helpers;

import android.content.Context;

import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.lib.event_loger.ItemAnalyticsData;
import com.dorlebex.lib.event_loger.DorlebexEventManager;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.BaseFragmentEngine;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.FragmentData;
import com.dorlebex.ui.activities.main_activity.fragments.desktop_flow_fragments.DesktopFlowFragment;
import com.dorlebex.ui.activities.main_activity.fragments.first_time_flow_fragments.intro_fragment.IntroFragment;
import com.dorlebex.ui.activities.main_activity.fragments.first_time_flow_fragments.login_fragment.LoginFragment;
import com.dorlebex.ui.activities.main_activity.fragments.first_time_flow_fragments.registration_flow.create_avatar_fragment.CreateAvatarFragment;
import com.dorlebex.ui.activities.main_activity.fragments.first_time_flow_fragments.registration_flow.create_kid_profile_fragment.CreateKidProfileFragment;
import com.dorlebex.ui.activities.main_activity.fragments.first_time_flow_fragments.registration_flow.registration_fragment.RegistrationFragment;
import com.dorlebex.ui.activities.main_activity.fragments.gallery_related_fragments.ChannelFragment;
import com.dorlebex.ui.activities.main_activity.fragments.gallery_related_fragments.GalleryFragment;
import com.dorlebex.ui.activities.main_activity.fragments.gallery_related_fragments.DorlebexVideoPlayerFragment;
import com.dorlebex.ui.activities.main_activity.fragments.gallery_related_fragments.OnlineGamesFragment;
import com.dorlebex.ui.activities.main_activity.fragments.gallery_related_fragments.WebBrowserFragment;
import com.dorlebex.ui.activities.main_activity.fragments.parental_control_fragment.ParentalControlFragment;
import com.dorlebex.ui.activities.main_activity.fragments.splash_fragment.SplashFragment;
import com.dorlebex.ui.custom_views.html_video_player.you_tube_iframe.IFrameVideoPlayerFragment;

public class LogEventHelperTypeView
{
    /**
     * Index of the content item in an extra-data array; it holds the same value as the
     * content-type index below.
     */
    public static final int CONTENT_ITEM_INDEX_IN_EXTRA_DATA = 0;
    public static final int CONTENT_TYPE_INDEX_IN_EXTRA_DATA = 0;

    /**
     * View log, called when fragment is changed for time tracking events
     * CATEGORY :           derived from the fragment type
     * KEY :                derived from the fragment type
     * IF_KEY_IS :          mainContentItem name
     *
     * @param ctx  android context
     * @param fragmentArgumentsObject the fragment argument. helper data for creating the log
     */
    public static void logTimedEvent(Context ctx, FragmentData fragmentArgumentsObject)
    {
        // All three start as null and are left null by any fragment type the switch does not set.
        // The event is still logged with those nulls, so a maintainer adding a fragment type must
        // add a case here to get a named view.
        String category = null, action = null, keyRemark = null;

        ItemAnalyticsData timedEventItemAnalyticsData = null;

        // With no fragment data or no fragment type, the mapping is skipped, but the timed event
        // at the end is still sent with null category, key, remark and item data.
        if (fragmentArgumentsObject != null && fragmentArgumentsObject.mFragmentType != null)
        {
            // from fragment data
            if(fragmentArgumentsObject.mContentItem != null)
            {
                // Item analytics data exists only when the fragment carries a content item;
                // otherwise null goes to the event.
                timedEventItemAnalyticsData = new ItemAnalyticsData();
                timedEventItemAnalyticsData.setContentItem(fragmentArgumentsObject.mContentItem);
                // The item name is taken before the switch, so every fragment type with a content
                // item gets it as the if-key-is value, not only galleries and channels.
                keyRemark = fragmentArgumentsObject.mContentItem.getItemName();
            }

            switch (fragmentArgumentsObject.mFragmentType)
            {
                case SPLASH:
                    action = "Splash";
                    category = "Technical Funnel";
                    break;
                case INTRO:
                    action = "Intro Begin";
                    category = "Technical Funnel";
                    break;
                case REGISTRATION:
                    action = "Signup screen View";
                    category = "Signup Funnel";
                    break;
                case CREATE_AVATAR:
                    action = "Kid Avatar View";
                    category = "Create Avatar Funnel";
                    break;
                case CREATE_KID_PROFILE:
                    category = "Create Kid Funnel";
                    action = "Create Kid Screen View";
                    break;
                case LOGIN:
                    category = "Login Funnel";
                    action = "Login Screen View";
                    break;
                case DESKTOP:
                    // Logging a desktop view has a side effect: each call bumps the promoted apps
                    // manager's refresh counter. Skipping or duplicating this log changes that
                    // counter.
                    DorlebexApplication.getApplicationInstance().getPromotedAppsManager().increaseRefreshCounter();
                    category = "Main View";
                    // A calling screen, when present, replaces the default key. For example, a
                    // calling screen of "Search" logs the key "Search" under "Main View" instead
                    // of "Desktop View".
                    action = fragmentArgumentsObject.mCallingScreen != null ? fragmentArgumentsObject.mCallingScreen : "Desktop View";
                    break;
                case KID_ZONE:
                    category = "Main View";
                    action = "My Zone View";
                    break;
                case FEED:
                    category = "Main View";
                    action = "Feed View";
                    break;
                case GALLERY:
                    // A gallery with no content item or no content type leaves both category and
                    // key null. A type not listed also does. For example, a VIDEO item gives
                    // "Videos" / "Channel Gallery View".
                    if(fragmentArgumentsObject.mContentItem != null && fragmentArgumentsObject.mContentItem.getContentType() != null)
                        switch (fragmentArgumentsObject.mContentItem.getContentType())
                        {
                            case IMAGE:
                                category = "Gallery";
                                action = "Gallery View";
                                break;
                            case VIDEO:
                                category = "Videos";
                                action = "Channel Gallery View";
                                break;
                            case GAME:
                                category = "Online Games";
                                action = "Online Games Gallery View";
                                break;
                            case WEB_SITE:
                                category = "Websites";
                                action = "Websites Gallery View";
                                break;
                            case WALLPAPER:
                                category = "Wallpapers";
                                action = "Wallpapers Gallery View";
                                break;
                            default:
                                break;
                        }
                    break;

                case CHANNEL:
                    if(fragmentArgumentsObject.mContentItem != null)
                    {
                        // This sets the same item name already taken before the switch, so the
                        // remark does not change here.
                        keyRemark = fragmentArgumentsObject.mContentItem.getItemName();
                        // Only the category depends on the content type here. An unknown or
                        // missing type leaves it null while the key is still set.
                        if(fragmentArgumentsObject.mContentItem.getContentType() != null)
                            switch (fragmentArgumentsObject.mContentItem.getContentType())
                            {
                                case IMAGE:
                                    category = "Gallery";
                                    break;
                                case VIDEO:
                                    category = "Videos";
                                    break;
                                case GAME:
                                    category = "Online Games";
                                    break;
                                case WEB_SITE:
                                    category = "Websites";
                                    break;
                                case WALLPAPER:
                                    category = "Wallpapers";
                                    break;
                                default:
                                    break;
                            }
                    }
                    // The key is "Clips Gallery View" for every channel, whatever the content
                    // type, and is set even when there is no content item.
                    action = "Clips Gallery View";
                    break;
                case BROWSER_PLAYER:
                    category = "Website Player";
                    action = "Websites Player View";
                    break;
                case ONLINE_GAME_PLAYER:
                    category = "Games Player";
                    action = "Online Games Player View";
                    break;
                case VIDEO_PLAYER:
                    category = "Video Player";
                    action = "Video Player View";
                    break;
                case PARENTAL_CONTROL:
                    category = "Parental Control";
                    action = "PC Screen - View";
                    break;
                case SEARCH_FRAGMENT:
                    category = "SearchFragment";
                    action = "Search Screen";
                    break;

            }
        }
        // The event is built with the "View" type and the values chosen above, then queued as a
        // timed view rather than sent at once. Timing is handled inside logTimedEventView, not
        // here.
        DorlebexEventManager.logTimedEventView(ctx, LogEventHelper.createDorlebexEvent(ctx, "View", category, action, keyRemark,
                null, null, -1, timedEventItemAnalyticsData, -1));
    }

    public static void sendCameraViewLog(final Context ctx, final int containerViewId)
    {
    }

    /**
     * Helper function - convert fragment type to fragment tag
     * @param fragmentType the fragment type
     * @return the corresponding fragment tag
     */
    public static String convertFragmentTypeToFragmentTAG(BaseFragmentEngine.FRAGMENT_TYPE fragmentType)
    {
        // A null type returns null instead of throwing from the switch.
        if (fragmentType != null)
        {
            switch (fragmentType)
            {
                case SPLASH:
                    return SplashFragment.TAG;
                case INTRO:
                    return IntroFragment.TAG;
                case REGISTRATION:
                    return RegistrationFragment.TAG;
                case LOGIN:
                    return LoginFragment.TAG;
                case CREATE_KID_PROFILE:
                    return CreateKidProfileFragment.TAG;
                case CREATE_AVATAR:
                    return CreateAvatarFragment.TAG;
                case DESKTOP:
                    return DesktopFlowFragment.TAG;
                case GALLERY:
                    return GalleryFragment.TAG;
                case CHANNEL:
                    return ChannelFragment.TAG;
                case VIDEO_PLAYER:
                    // VIDEO_PLAYER maps to the IFrame player's tag, while the reverse lookup below
                    // matches DorlebexVideoPlayerFragment's tag. Whether the round trip holds depends
                    // on those two tag values.
                    return IFrameVideoPlayerFragment.TAG;
                case BROWSER_PLAYER:
                    return WebBrowserFragment.TAG;
                case ONLINE_GAME_PLAYER:
                    return OnlineGamesFragment.TAG;
                case PARENTAL_CONTROL:
                    return ParentalControlFragment.TAG;
                // Types without a case here, such as KID_ZONE, FEED and SEARCH_FRAGMENT, fall
                // through to null.
                default:
                    break;
            }
        }
        return null;
    }
    /**
     * Helper function - convert fragment tag to fragment type
     * @param fragmentTAG the fragment tag
     * @return the corresponding fragment type
     */
    public static BaseFragmentEngine.FRAGMENT_TYPE convertFragmentTAGToFragmentType(String fragmentTAG)
    {
        // Tags are compared in order and the first equal one wins. If two fragments shared a tag
        // value, the earlier check would decide the type.
        if (fragmentTAG != null)
        {
            if(fragmentTAG.equals(SplashFragment.TAG))
                return BaseFragmentEngine.FRAGMENT_TYPE.SPLASH;
            if(fragmentTAG.equals(IntroFragment.TAG))
                return BaseFragmentEngine.FRAGMENT_TYPE.INTRO;
            if(fragmentTAG.equals(RegistrationFragment.TAG))
                return BaseFragmentEngine.FRAGMENT_TYPE.REGISTRATION;
            if(fragmentTAG.equals(LoginFragment.TAG))
                return BaseFragmentEngine.FRAGMENT_TYPE.LOGIN;
            if(fragmentTAG.equals(CreateKidProfileFragment.TAG))
                return BaseFragmentEngine.FRAGMENT_TYPE.CREATE_KID_PROFILE;
            if(fragmentTAG.equals(CreateAvatarFragment.TAG))
                return BaseFragmentEngine.FRAGMENT_TYPE.CREATE_AVATAR;
            if(fragmentTAG.equals(DesktopFlowFragment.TAG))
                return BaseFragmentEngine.FRAGMENT_TYPE.DESKTOP;
            if(fragmentTAG.equals(GalleryFragment.TAG))
                return BaseFragmentEngine.FRAGMENT_TYPE.GALLERY;
            if(fragmentTAG.equals(ChannelFragment.TAG))
                return BaseFragmentEngine.FRAGMENT_TYPE.CHANNEL;
            if(fragmentTAG.equals(DorlebexVideoPlayerFragment.TAG))
                return BaseFragmentEngine.FRAGMENT_TYPE.VIDEO_PLAYER;
            if(fragmentTAG.equals(WebBrowserFragment.TAG))
                return BaseFragmentEngine.FRAGMENT_TYPE.BROWSER_PLAYER;
            if(fragmentTAG.equals(OnlineGamesFragment.TAG))
                return BaseFragmentEngine.FRAGMENT_TYPE.ONLINE_GAME_PLAYER;
            if(fragmentTAG.equals(ParentalControlFragment.TAG))
                return BaseFragmentEngine.FRAGMENT_TYPE.PARENTAL_CONTROL;
        }
        // A null or unrecognised tag gives null, so callers must handle a missing type.
        return null;
    }

    /**
     * This is a one-off Dorlebex "View" event with a caller-supplied category and key. It is not
     * timed, and no Google event is sent.
     */
    public static void sendTutorial_2_View (Context context, String category, String action )
    {

        // Every optional slot is empty and the value is -1, so these events differ only by
        // category and key.
        LogEventHelper.logDorlebexEvent(context, "View", category,
                action,  null, null, null, null, -1, null, -1);
    }
}
