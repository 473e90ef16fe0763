/*
 * Controls which screen fragment fills the main activity's container and keeps its own navigation
 * record instead of using the fragment manager's back stack. That record is an ordered list of
 * fragment tags, newest last, plus a map from each tag to the FragmentData that opened it. A
 * forward move goes through loadFragment into autoLoadFragment: it cancels running API requests,
 * logs a timed view event and strips non-desktop fragments. It then builds a tag with
 * addDividerToFragmentTAG, records it with addFragmentData, sets the screen orientation and
 * commits a transaction. goBackToPreviousFragment reads the newest tag, picks the screen to return
 * to, trims the list and map, and enters autoLoadFragment again. addStateToBundle and restoreState
 * carry the list, the map and the last-left tag across activity recreation.
 */
package com.dorlebex.ui.activities.main_activity.fragments.base_fragment;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dorlebex.R;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.event_logger.log_helpers.LogEventHelper;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeView;
import com.dorlebex.lib.app.data_infrastructure.KidData;
import com.dorlebex.lib.event_loger.DorlebexEventManager;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.safe_envieronment.SafeEnviermentMonitorService;
import com.dorlebex.ui.activities.main_activity.fragments.desktop_flow_fragments.DesktopFlowFragment;
import com.dorlebex.ui.activities.main_activity.fragments.first_time_flow_fragments.intro_fragment.IntroFragment;
import com.dorlebex.ui.activities.main_activity.fragments.first_time_flow_fragments.login_fragment.LoginFragment;
import com.dorlebex.ui.activities.main_activity.fragments.first_time_flow_fragments.registration_flow.RegistrationFlowFragment;
import com.dorlebex.ui.activities.main_activity.fragments.first_time_flow_fragments.registration_flow.create_avatar_fragment.CreateAvatarFragment;
import com.dorlebex.ui.activities.main_activity.fragments.first_time_flow_fragments.registration_flow.create_kid_profile_fragment.CreateKidProfileFragment;
import com.dorlebex.ui.activities.main_activity.fragments.first_time_flow_fragments.registration_flow.grow_up_verification_fragment.GrowUpVerificationFragment;
import com.dorlebex.ui.activities.main_activity.fragments.first_time_flow_fragments.registration_flow.registration_fragment.RegistrationFragment;
import com.dorlebex.ui.activities.main_activity.fragments.gallery_related_fragments.ChannelFragment;
import com.dorlebex.ui.activities.main_activity.fragments.gallery_related_fragments.GalleryFragment;
import com.dorlebex.ui.activities.main_activity.fragments.gallery_related_fragments.DorlebexVideoPlayerFragment;
import com.dorlebex.ui.activities.main_activity.fragments.gallery_related_fragments.OnlineGamesFragment;
import com.dorlebex.ui.activities.main_activity.fragments.gallery_related_fragments.WebBrowserFragment;
import com.dorlebex.ui.activities.main_activity.fragments.parental_control_fragment.ParentalControlFragment;
import com.dorlebex.ui.activities.main_activity.fragments.splash_fragment.SplashFragment;
import com.dorlebex.ui.custom_views.TopBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Declares only a log tag and the static sCurrentFragmentTAG. The activity, fragment manager, tag
 * list, data map and mLastFragmentTAG it works on are inherited from BaseFragmentEngine.
 */
public class FragmentsEngine extends BaseFragmentEngine {
    //*******************************************************
    //     CLASS FIELDS
//******************************************************

    private final String TAG = FragmentsEngine.class.getSimpleName();


    //TAG of the most recently generated fragment TAG
    public static String sCurrentFragmentTAG;

//*******************************************************
    //     CONSTRUCTOR
    //******************************************************

    public FragmentsEngine(Activity activity, FragmentManager fragmentManager) {
        super(activity, fragmentManager);

        // The inherited fields are set again after the super call, so the tag list and data map
        // start as new empty collections for this engine whatever the base constructor did.
        // restoreState may replace both later.
        this.mActivity = activity;
        this.mFragmentManager = fragmentManager;
        this.mFragmentTagArrayList = new ArrayList<String>();
        this.mFragmentDataHashMap = new HashMap<String, FragmentData>();

        // Every new engine clears DorlebexEventManager's events, including one built again after the
        // activity is recreated.
        DorlebexEventManager.resetEvents();
    }


    //*******************************************************
    //     VIEW BEHAVIOR
    //******************************************************

    @Override
    public void restoreState(Bundle bundle) {
        // A null bundle, or one without these keys, leaves the empty collections from the
        // constructor in place.
        if (bundle != null) {
            Set<String> keys = bundle.keySet();
            if (keys != null) {
                if (keys.contains("INTENT_EXTRA_FRAGMENT_TAG_ARRAY_LIST")) {
                    Object object = bundle.get("INTENT_EXTRA_FRAGMENT_TAG_ARRAY_LIST");
                    // The instanceof check confirms only a list or a map. Because of erasure the
                    // element types are not checked at runtime, so a wrong element type would
                    // surface only when an element is read.
                    if (object instanceof ArrayList) {
                        mFragmentTagArrayList = (ArrayList<String>) object;
                    }
                }
                if (keys.contains("INTENT_EXTRA_FRAGMENT_DATA_HASH_MAP")) {
                    Object object = bundle.get("INTENT_EXTRA_FRAGMENT_DATA_HASH_MAP");
                    if (object instanceof HashMap) {
                        mFragmentDataHashMap = (HashMap<String, FragmentData>) object;
                    }
                }
                if (keys.contains("INTENT_EXTRA_FRAGMENT_DATA_HASH_MAP")) {
                    // The last-left tag is read only when the data-map key is present. Without
                    // that key, or when the value is not a String, mLastFragmentTAG keeps its
                    // current value.
                    Object object = bundle.get("INTENT_EXTRA_LAST_FRAGMENT_TAG");
                    if (object instanceof String) {
                        mLastFragmentTAG = (String) object;
                    }
                }
            }
        }
    }

    /**
     * Writes the three keys that restoreState reads back, so the key strings must match on both
     * sides. The bundle must not be null.
     */
    @Override
    public void addStateToBundle(Bundle bundle) {
        bundle.putSerializable("INTENT_EXTRA_FRAGMENT_TAG_ARRAY_LIST", mFragmentTagArrayList);
        bundle.putSerializable("INTENT_EXTRA_FRAGMENT_DATA_HASH_MAP", mFragmentDataHashMap);
        bundle.putSerializable("INTENT_EXTRA_LAST_FRAGMENT_TAG", mLastFragmentTAG);
    }

    /**
     * Gets the activity.
     *
     * @param context the context
     * @return the activity
     */
    public Activity getActivity(Context context) {
        // Walks up the wrapper chain. An Activity is returned as is, and any other ContextWrapper
        // is unwrapped through getBaseContext and checked again. A null context, or one that is
        // not a wrapper, yields null. For a ContextThemeWrapper around an activity, one recursive
        // step returns that activity.
        if (context == null) {
            return null;
        } else if (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            } else {
                return getActivity(((ContextWrapper) context).getBaseContext());
            }
        }
        return null;
    }


    /**
     * Performs the actual screen switch. Inside it, only removeAllRelevantFragments is wrapped in
     * a try block; loadFragment and goBackToPreviousFragment wrap their calls to it. A non-null
     * fragmentData with a type takes the main path. Otherwise it falls back to splash when nothing
     * is recorded, or to the desktop unless the newest screen is avatar creation or splash.
     */
    @Override
    public void autoLoadFragment(FragmentData fragmentData, FRAGMENT_ENTER_DIRECTION fragmentEnterDirection) {
        // Runs before the activity check, so every load request drops in-flight API calls, even
        // when the activity is finishing and nothing gets loaded.
        DorlebexApplication.getApplicationInstance().getDorlebexApiManager().cancelAllRunningRequests();
        if ((mActivity != null) && (!mActivity.isFinishing())) {
            AppLogger.printDebbugLog(TAG, ">>>>autoLoadFragment going to load a fragment");
            // Both the data and its type are needed for the main path; a missing type falls to the
            // recovery branches at the end.
            if ((fragmentData != null) && (fragmentData.mFragmentType != null)) {
                AppLogger.printDebbugLog(TAG, ">>>>autoLoadFragment going to load a fragment 2");
                //Log the time spent on last fragment
                DesktopFlowFragment desktopFlowFragment = (DesktopFlowFragment) mFragmentManager.findFragmentByTag(DesktopFlowFragment.TAG);
                // The desktop is looked up by its plain tag, which addDividerToFragmentTAG never
                // suffixes. Only when the request is for the desktop and one already exists does
                // the calling-screen field take the desktop's current screen name, so the timed
                // event logged next carries it.
                if ((desktopFlowFragment != null) && (fragmentData.mFragmentType == FRAGMENT_TYPE.DESKTOP)) {
                    fragmentData.mCallingScreen = desktopFlowFragment.getScreenNameAsUglySolution();
                }

                // Logged before any tag or fragment changes, while fragmentData still holds
                // exactly what the caller set.
                LogEventHelperTypeView.logTimedEvent(mActivity, fragmentData);
                //---------------------------------------------
                //Remove registration related fragments and all relevant fragments
                //---------------------------------------------
                removeRegistrationRelatedFragments();

                if (mFragmentTagArrayList.size() > 0) {
                    String fragmentTAG = mFragmentTagArrayList.get(mFragmentTagArrayList.size() - 1);
                    removeDividerFromFragmentTAG(fragmentTAG);
                }
                // The target tag decides whether the desktop is hidden: any non-desktop target
                // hides it. A failure here is only logged, so the new screen still loads.
                try {
                    removeAllRelevantFragments(LogEventHelperTypeView.convertFragmentTypeToFragmentTAG(fragmentData.mFragmentType));
                } catch (Exception e) {
                    AppLogger.printErrorLog(TAG, "Error when trying to remove all relevant fragments: " + e.getMessage());
                }
                //---------------------------------------------
                //Begin fragment transaction
                //---------------------------------------------
                switch (fragmentData.mFragmentType) {
                    // Splash and intro use replace, so any fragment in the main container, the
                    // desktop included, is removed rather than hidden.
                    case SPLASH: {
                        // The tag must be set before addFragmentData, which records the data under
                        // fragmentData.mFragmentTAG.
                        fragmentData.mFragmentTAG = addDividerToFragmentTAG(SplashFragment.TAG); //Get Unique TAG for current fragment
                        addFragmentData(fragmentData); //Save data about current fragment
                        // Sensor orientation lets the screen follow device rotation. Intro and the
                        // registration-type screens lock to portrait instead.
                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

                        //Create fragment and replace container
                        FragmentTransaction fragmentTransaction = createFragmentTransaction(fragmentEnterDirection);
                        SplashFragment splashFragment = new SplashFragment();
                        // The fragment is placed under the same unique tag, so later lookups
                        // through list entries find it.
                        fragmentTransaction.replace(R.id.MainFragmentsContainer, splashFragment, fragmentData.mFragmentTAG);
                        fragmentTransaction.commit();
                        break;
                    }
                    case INTRO: {
                        fragmentData.mFragmentTAG = addDividerToFragmentTAG(IntroFragment.TAG); //Get Unique TAG for current fragment
                        addFragmentData(fragmentData); //Save data about current fragment
                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                        //Create fragment and replace container
                        FragmentTransaction fragmentTransaction = createFragmentTransaction(fragmentEnterDirection);
                        IntroFragment introFragment = new IntroFragment();
                        fragmentTransaction.replace(R.id.MainFragmentsContainer, introFragment, fragmentData.mFragmentTAG);
                        fragmentTransaction.commit();
                        break;

                    } case DESKTOP: {
                        // Orientation is set before the tag check, so a desktop that is already
                        // shown also gets sensor orientation.
                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        // For the desktop this returns the plain DesktopFlowFragment.TAG, so the
                        // contains check tells whether a desktop is already recorded in the list.
                        fragmentData.mFragmentTAG = addDividerToFragmentTAG(DesktopFlowFragment.TAG); //Get Unique TAG for current fragment;
                        //Check if we got a new TAG - if not the desktop fragment is already displayed
                        if (!mFragmentTagArrayList.contains(fragmentData.mFragmentTAG)) {
                            addFragmentData(fragmentData); //Save data about current fragment
                            //Create fragment and add it to container
                            FragmentTransaction fragmentTransaction = createFragmentTransaction(fragmentEnterDirection);
                            DesktopFlowFragment desktopFlowFragment2 = new DesktopFlowFragment();
                            // addFragmentData stored this same object, so overwriting mFragmentTAG
                            // with mLastFragmentTAG also changes the stored entry.
                            // mLastFragmentTAG is the tag of the screen most recently left through
                            // goBackToPreviousFragment, and the desktop receives it through
                            // setFragmentData.
                            fragmentData.mFragmentTAG = mLastFragmentTAG;
                            desktopFlowFragment2.setFragmentData(fragmentData);
                            // The fragment's tag is rebuilt with addDividerToFragmentTAG because
                            // fragmentData.mFragmentTAG no longer holds the desktop tag. The call
                            // yields the plain desktop tag again.
                            fragmentTransaction.replace(R.id.MainFragmentsContainer, desktopFlowFragment2, addDividerToFragmentTAG(DesktopFlowFragment.TAG));
                            fragmentTransaction.commit();
                        } else { //We only need to show the Desktop fragment
                            // The desktop is already recorded, so this branch shows the existing
                            // fragment instead of creating another, and its state is kept.
                            Fragment desktopFlowFragment2 = mFragmentManager.findFragmentByTag(fragmentData.mFragmentTAG);
                            if (desktopFlowFragment2 != null) {
                                //Remove all fragment data from mFragmentTagArrayList - the desktop fragment should be the only fragment here.
                                mFragmentTagArrayList.clear();
                                mFragmentTagArrayList.add(fragmentData.mFragmentTAG);
                                //Remove all fragment data from mFragmentDataHashMap - the desktop fragments should be the only fragment data here.
                                FragmentData fragmentDataToKeep = mFragmentDataHashMap.get(fragmentData.mFragmentTAG);
                                if (fragmentDataToKeep != null) {
                                    mFragmentDataHashMap.clear();
                                    mFragmentDataHashMap.put(fragmentData.mFragmentTAG, fragmentDataToKeep);
                                }
                                DesktopFlowFragment desktopFragment = (DesktopFlowFragment) desktopFlowFragment2; //Get a reference to the desktop fragment
                                fragmentData.mFragmentTAG = mLastFragmentTAG;
                                // As in the first branch, the desktop receives the last-left tag
                                // through the data object rather than its own tag.
                                desktopFragment.setFragmentData(fragmentData); //Update state and last TAG in DesktopFragment

                                //Fall back to committing with state loss if the commit is not allowed
                                try {
                                    FragmentTransaction fragmentTransaction = createFragmentTransaction(fragmentEnterDirection);
                                    fragmentTransaction.show(desktopFlowFragment2);
                                    fragmentTransaction.commit();
                                } catch (IllegalStateException e) {
                                    // commit throws IllegalStateException once the activity has
                                    // saved its state. The retry uses commitAllowingStateLoss,
                                    // which still shows the desktop but may lose that change if
                                    // the activity is later restored from saved state. A failure
                                    // of the retry is swallowed.
                                    try {
                                        FragmentTransaction fragmentTransaction = createFragmentTransaction(fragmentEnterDirection);
                                        fragmentTransaction.show(desktopFlowFragment2);
                                        fragmentTransaction.commitAllowingStateLoss();
                                        AppLogger.printErrorLog(TAG, "Error when trying to return to desktop: " + e.getMessage());
                                    } catch (Exception ex) {
                                        //ignore
                                    }
                                }
                            }else {
                                //Create fragment and add it to container
                                addFragmentData(fragmentData); //Save data about current fragment
                                // Reached when the desktop tag is listed but the fragment manager
                                // holds no fragment under it. A new desktop is built the same way
                                // as in the first branch.
                                FragmentTransaction fragmentTransaction = createFragmentTransaction(fragmentEnterDirection);
                                DesktopFlowFragment desktopFlowFragment3 = new DesktopFlowFragment();
                                fragmentData.mFragmentTAG = mLastFragmentTAG;
                                desktopFlowFragment3.setFragmentData(fragmentData);
                                fragmentTransaction.replace(R.id.MainFragmentsContainer, desktopFlowFragment3, addDividerToFragmentTAG(DesktopFlowFragment.TAG));
                                fragmentTransaction.commit();
                            }
                        }
                        break;
                    } case GALLERY: {
                        // From here on, screens are added rather than replaced. The desktop,
                        // hidden by removeAllRelevantFragments, stays in the container under the
                        // new screen and can be shown again later.
                        fragmentData.mFragmentTAG = addDividerToFragmentTAG(GalleryFragment.TAG); //Get Unique TAG for current fragment
                        addFragmentData(fragmentData); //Save data about current fragment
                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        //Create fragment and add it to container
                        FragmentTransaction fragmentTransaction = createFragmentTransaction(fragmentEnterDirection);
                        GalleryFragment galleryFragment = new GalleryFragment();
                        // Without a content item, setGalleryType is not called on the new gallery.
                        if (fragmentData.mContentItem != null) {
                            galleryFragment.setGalleryType(fragmentData.mContentItem.getContentType(), fragmentData.mContentItem.getItemType(), fragmentData.mAdditionalActionType);
                        }

                        // The gallery's data was recorded under its timestamped tag before this
                        // commit, so a later back press can rebuild the gallery from that entry.
                        fragmentTransaction.add(R.id.MainFragmentsContainer, galleryFragment, fragmentData.mFragmentTAG);
                        fragmentTransaction.commit();
                        break;
                    }
                    case CHANNEL: {
                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

                        fragmentData.mFragmentTAG = addDividerToFragmentTAG(ChannelFragment.TAG); //Get Unique TAG for current fragment
                        addFragmentData(fragmentData); //Save data about current fragment

                        //Create fragment and add it to container
                        FragmentTransaction fragmentTransaction = createFragmentTransaction(fragmentEnterDirection);
                        ChannelFragment channelFragment = new ChannelFragment();
                        if (fragmentData.mContentItem != null) {
                            channelFragment.setContentItem(fragmentData.mContentItem);
                        }
                        fragmentTransaction.add(R.id.MainFragmentsContainer, channelFragment, fragmentData.mFragmentTAG);
                        fragmentTransaction.commit();
                        break;

                    }
                    case VIDEO_PLAYER: {
                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

                        fragmentData.mFragmentTAG = addDividerToFragmentTAG(DorlebexVideoPlayerFragment.TAG); //Get Unique TAG for current fragment
                        addFragmentData(fragmentData); //Save data about current fragment

                        //Create fragment and add it to container
                        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
                        // The transaction above comes straight from the fragment manager instead
                        // of createFragmentTransaction, so the video player never gets the slide
                        // animation, whatever direction is passed.
                        DorlebexVideoPlayerFragment dorlebexVideoPlayerFragment2 = new DorlebexVideoPlayerFragment();
                        // Unlike the other screens, the content item is passed even when null,
                        // together with the playlist, the index to start at and the play-all flag.
                        dorlebexVideoPlayerFragment2.setContentItem(fragmentData.mContentItem, fragmentData.mContentItemArrayList, fragmentData.mCurrentVideoIndex, fragmentData.mIsNeedToPlayAllVideos);
                        fragmentTransaction.add(R.id.MainFragmentsContainer, dorlebexVideoPlayerFragment2, fragmentData.mFragmentTAG);

                        fragmentTransaction.commit();
                        break;
                    } case ONLINE_GAME_PLAYER: {
                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

                        fragmentData.mFragmentTAG = addDividerToFragmentTAG(OnlineGamesFragment.TAG); //Get Unique TAG for current fragment
                        addFragmentData(fragmentData); //Save data about current fragment
                        //Create fragment and add it to container
                        FragmentTransaction fragmentTransaction = createFragmentTransaction(fragmentEnterDirection);
                        OnlineGamesFragment onlineGamesFragment = new OnlineGamesFragment();
                        if (fragmentData.mContentItem != null) {
                            onlineGamesFragment.setContentItem(fragmentData.mContentItem, fragmentData.mSafeBrowserSitesKeyWords);

                        }
                        fragmentTransaction.add(R.id.MainFragmentsContainer, onlineGamesFragment, fragmentData.mFragmentTAG);
                        fragmentTransaction.commit();
                        break;
                    }
                    case BROWSER_PLAYER: {
                        fragmentData.mFragmentTAG = addDividerToFragmentTAG(WebBrowserFragment.TAG); //Get Unique TAG for current fragment
                        addFragmentData(fragmentData); //Save data about current fragment
                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        //Create fragment and add it to container
                        FragmentTransaction fragmentTransaction = createFragmentTransaction(fragmentEnterDirection);
                        WebBrowserFragment webBrowserFragment = new WebBrowserFragment();
                        if (fragmentData.mContentItem != null) {
                            webBrowserFragment.setContentItem(fragmentData.mContentItem, fragmentData.mSafeBrowserSitesKeyWords);
                        }

                        // This flag is set whether or not a content item exists.
                        webBrowserFragment.setIsOpenGooglePlayViaWebBrowser(fragmentData.mIsOpenGooglePlayViaWebBrowser);

                        fragmentTransaction.add(R.id.MainFragmentsContainer, webBrowserFragment, fragmentData.mFragmentTAG);
                        fragmentTransaction.commit();
                        break;
                    } case PARENTAL_CONTROL: {
                        fragmentData.mFragmentTAG = addDividerToFragmentTAG(ParentalControlFragment.TAG); //Get Unique TAG for current fragment
                        addFragmentData(fragmentData); //Save data about current fragment
                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

                        //Create fragment and add it to container
                        FragmentTransaction fragmentTransaction = createFragmentTransaction(fragmentEnterDirection);
                        ParentalControlFragment webBrowserFragment = new ParentalControlFragment();
                        if (fragmentData.mParentalControlShortcut != null) {
                            webBrowserFragment.setShortCut(fragmentData.mParentalControlShortcut);
                        }

                        fragmentTransaction.add(R.id.MainFragmentsContainer, webBrowserFragment, fragmentData.mFragmentTAG);
                        fragmentTransaction.commit();
                        // The desktop is notified right after commit. commit only schedules the
                        // transaction, so this runs before the parental control fragment is
                        // attached. The call also overwrites sCurrentFragmentTAG with the plain
                        // desktop tag.
                        String desktopFragmentTAG = addDividerToFragmentTAG(DesktopFlowFragment.TAG);
                        Fragment desktopFragment = mFragmentManager.findFragmentByTag(desktopFragmentTAG);
                        if (desktopFragment != null) {
                            ((DesktopFlowFragment) desktopFragment).setParentalControlStarted();
                        }

                        break;
                    } case REGISTRATION: {
                        // Registration-type screens are two fragments. A RegistrationFlowFragment
                        // is added to the main container under its plain tag, then a child screen
                        // is placed into the flow fragment's own container.
                        removeRegistrationRelatedFragments();

                        fragmentData.mFragmentTAG = addDividerToFragmentTAG(RegistrationFlowFragment.TAG); //Get Unique TAG for current fragment
                        // The same fragmentData object is recorded under the flow tag here and
                        // under the child tag below, so both map entries end up holding the child
                        // tag in mFragmentTAG. The list gains two entries: the flow tag, then the
                        // child tag.
                        addFragmentData(fragmentData); //Save data about current fragment
                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                        //Create fragment and add it to container
                        FragmentTransaction fragmentTransaction = createFragmentTransaction(fragmentEnterDirection);
                        RegistrationFlowFragment registrationFlowFragment1 = new RegistrationFlowFragment();
                        registrationFlowFragment1.setTopBarTypeAndState(TopBar.TOP_BAR_TYPE.REGISTRATION, true);
                        fragmentTransaction.add(R.id.MainFragmentsContainer, registrationFlowFragment1, fragmentData.mFragmentTAG);
                        fragmentTransaction.commit();

                        fragmentData.mFragmentTAG = addDividerToFragmentTAG(RegistrationFragment.TAG); //Get Unique TAG for current fragment
                        addFragmentData(fragmentData); //Save data about current fragment
                        //Create fragment and replace container
                        FragmentTransaction fragmentTransaction2 = createFragmentTransaction(fragmentEnterDirection);
                        RegistrationFragment registrationFragment = new RegistrationFragment();
                        // The child screen reports back through the flow fragment's listener.
                        registrationFragment.setRegistrationFlowFragmentListener(registrationFlowFragment1.getRegistrationFlowFragmentListener());
                        // Committed second, so in commit order it runs after the transaction that
                        // adds the flow fragment owning this container.
                        fragmentTransaction2.replace(R.id.RegistraionFlowFragmentsContainer, registrationFragment, fragmentData.mFragmentTAG);
                        fragmentTransaction2.commit();
                        break;
                    } case GROW_UP_VERIFICATION: {
                        removeRegistrationRelatedFragments();

                        // Same two-fragment layout as registration, with grow-up verification as
                        // the child screen.
                        fragmentData.mFragmentTAG = addDividerToFragmentTAG(RegistrationFlowFragment.TAG); //Get Unique TAG for current fragment
                        addFragmentData(fragmentData); //Save data about current fragment
                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                        //Create fragment and add it to container
                        FragmentTransaction fragmentTransaction = createFragmentTransaction(fragmentEnterDirection);
                        RegistrationFlowFragment registrationFlowFragment1 = new RegistrationFlowFragment();
                        registrationFlowFragment1.setTopBarTypeAndState(TopBar.TOP_BAR_TYPE.REGISTRATION, true);
                        fragmentTransaction.add(R.id.MainFragmentsContainer, registrationFlowFragment1, fragmentData.mFragmentTAG);
                        fragmentTransaction.commit();

                        fragmentData.mFragmentTAG = addDividerToFragmentTAG(GrowUpVerificationFragment.TAG); //Get Unique TAG for current fragment
                        addFragmentData(fragmentData); //Save data about current fragment
                        //Create fragment and replace container
                        FragmentTransaction fragmentTransaction2 = createFragmentTransaction(fragmentEnterDirection);
                        GrowUpVerificationFragment growUpVerificationFragment = new GrowUpVerificationFragment();
                        growUpVerificationFragment.setRegistrationFlowFragmentListener(registrationFlowFragment1.getRegistrationFlowFragmentListener());
                        fragmentTransaction2.replace(R.id.RegistraionFlowFragmentsContainer, growUpVerificationFragment, fragmentData.mFragmentTAG);
                        fragmentTransaction2.commit();
                        break;
                    } case CREATE_KID_PROFILE: {
                        removeRegistrationRelatedFragments();

                        fragmentData.mFragmentTAG = addDividerToFragmentTAG(RegistrationFlowFragment.TAG); //Get Unique TAG for current fragment
                        addFragmentData(fragmentData); //Save data about current fragment
                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                        //Create fragment and add it to container
                        FragmentTransaction fragmentTransaction = createFragmentTransaction(fragmentEnterDirection);
                        RegistrationFlowFragment registrationFlowFragment1 = new RegistrationFlowFragment();
                        // The top bar's second argument is true only when the kids table returns
                        // at least one row; a null list counts as empty.
                        ArrayList<KidData> kids = DorlebexApplication.getApplicationInstance().getDatabase().getKidsTable().loadKids(null);
                        if(kids != null && kids.size() > 0) {
                            registrationFlowFragment1.setTopBarTypeAndState(TopBar.TOP_BAR_TYPE.CREATE_KID_PROFILE, true);
                        } else {
                            registrationFlowFragment1.setTopBarTypeAndState(TopBar.TOP_BAR_TYPE.CREATE_KID_PROFILE, false);
                        }
                        fragmentTransaction.add(R.id.MainFragmentsContainer, registrationFlowFragment1, fragmentData.mFragmentTAG);
                        fragmentTransaction.commit();

                        fragmentData.mFragmentTAG = addDividerToFragmentTAG(CreateKidProfileFragment.TAG); //Get Unique TAG for current fragment
                        addFragmentData(fragmentData); //Save data about current fragment
                        //Create fragment and replace container
                        FragmentTransaction fragmentTransaction2 = createFragmentTransaction(fragmentEnterDirection);
                        CreateKidProfileFragment registrationFragment = new CreateKidProfileFragment();
                        registrationFragment.setRegistrationFlowFragmentListener(registrationFlowFragment1.getRegistrationFlowFragmentListener());
                        fragmentTransaction2.replace(R.id.RegistraionFlowFragmentsContainer, registrationFragment, fragmentData.mFragmentTAG);
                        fragmentTransaction2.commit();
                        break;
                    } case CREATE_AVATAR: {
                        removeRegistrationRelatedFragments();

                        fragmentData.mFragmentTAG = addDividerToFragmentTAG(RegistrationFlowFragment.TAG); //Get Unique TAG for current fragment
                        addFragmentData(fragmentData); //Save data about current fragment
                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                        //Create fragment and add it to container
                        FragmentTransaction fragmentTransaction = createFragmentTransaction(fragmentEnterDirection);
                        RegistrationFlowFragment registrationFlowFragment1 = new RegistrationFlowFragment();
                        // The avatar step always passes false for the top bar state.
                        registrationFlowFragment1.setTopBarTypeAndState(TopBar.TOP_BAR_TYPE.CREATE_AVATAR, false);
                        fragmentTransaction.add(R.id.MainFragmentsContainer, registrationFlowFragment1, fragmentData.mFragmentTAG);
                        fragmentTransaction.commit();

                        fragmentData.mFragmentTAG = addDividerToFragmentTAG(CreateAvatarFragment.TAG); //Get Unique TAG for current fragment
                        addFragmentData(fragmentData); //Save data about current fragment
                        //Create fragment and replace container
                        FragmentTransaction fragmentTransaction2 = createFragmentTransaction(fragmentEnterDirection);
                        CreateAvatarFragment registrationFragment = new CreateAvatarFragment();
                        registrationFragment.setRegistrationFlowFragmentListener(registrationFlowFragment1.getRegistrationFlowFragmentListener());
                        fragmentTransaction2.replace(R.id.RegistraionFlowFragmentsContainer, registrationFragment, fragmentData.mFragmentTAG);
                        fragmentTransaction2.commit();
                        break;
                    } case LOGIN: {
                        removeRegistrationRelatedFragments();

                        fragmentData.mFragmentTAG = addDividerToFragmentTAG(RegistrationFlowFragment.TAG); //Get Unique TAG for current fragment
                        addFragmentData(fragmentData); //Save data about current fragment
                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                        //Create fragment and add it to container
                        FragmentTransaction fragmentTransaction = createFragmentTransaction(fragmentEnterDirection);
                        RegistrationFlowFragment registrationFlowFragment1 = new RegistrationFlowFragment();
                        registrationFlowFragment1.setTopBarTypeAndState(TopBar.TOP_BAR_TYPE.LOGIN, true);
                        fragmentTransaction.add(R.id.MainFragmentsContainer, registrationFlowFragment1, fragmentData.mFragmentTAG);
                        fragmentTransaction.commit();

                        fragmentData.mFragmentTAG = addDividerToFragmentTAG(LoginFragment.TAG); //Get Unique TAG for current fragment
                        addFragmentData(fragmentData); //Save data about current fragment
                        //Create fragment and add it to container
                        FragmentTransaction fragmentTransaction2 = createFragmentTransaction(fragmentEnterDirection);
                        LoginFragment loginFragment = new LoginFragment();
                        // The login child goes into a separate login container and, unlike the
                        // other child screens, gets no flow listener.
                        fragmentTransaction2.replace(R.id.LoginFlowFragmentsContainer, loginFragment, fragmentData.mFragmentTAG);
                        fragmentTransaction2.commit();
                        break;
                    }
                }

                // Debug dump of the navigation list after the switch, oldest tag first.
                AppLogger.printDebbugLog(TAG, ">>>>>> Load Fragment <<<");
                AppLogger.printDebbugLog(TAG, ">>>>>> Current number of fragments: " + String.valueOf(mFragmentTagArrayList.size()));
                for (String tag : mFragmentTagArrayList) {
                    AppLogger.printDebbugLog(TAG, ">>>>>> " + tag);
                }
            } else if (mFragmentTagArrayList.size() == 0) {
                // Reached when fragmentData or its type is null. With no screen recorded, splash
                // is loaded, reusing the given data object if there is one. loadFragment re-enters
                // this method with a type set, so the recursion ends on the main path.
                if (fragmentData == null) {
                    fragmentData = new FragmentData();
                }
                fragmentData.mFragmentType = FRAGMENT_TYPE.SPLASH;
                // Going through loadFragment means an exception in this nested load is caught and
                // logged there.
                loadFragment(fragmentData, fragmentEnterDirection);
            } else {
                // Fall back to the desktop unless the last fragment is the avatar creation or the splash fragment
                if (!mFragmentTagArrayList.get(mFragmentTagArrayList.size() - 1).contains(CreateAvatarFragment.TAG)
                        && !mFragmentTagArrayList.get(mFragmentTagArrayList.size() - 1).contains(SplashFragment.TAG)) {

                    // Only reached when the newest tag is neither avatar creation nor splash; a
                    // typeless request then goes to the desktop. Example: a list ending in an
                    // avatar tag leaves the screen as it is.
                    if (fragmentData == null) {
                        fragmentData = new FragmentData();
                    }

                    fragmentData.mFragmentType = FRAGMENT_TYPE.DESKTOP;
                    loadFragment(fragmentData, fragmentEnterDirection);
                }
            }
        } else {
            AppLogger.printDebbugLog(TAG, ">>>>autoLoadFragment activity is finishing, can't load fragment.");
        }
    }


    /**
     * Entry point for forward navigation. Any exception from autoLoadFragment, including from its
     * own fallback loads, is logged and dropped. A failed load therefore leaves the current screen
     * plus whatever tag changes were already made.
     */
    @Override
    public void loadFragment(FragmentData fragmentData, FRAGMENT_ENTER_DIRECTION fragmentEnterDirection) {
        try {
            autoLoadFragment(fragmentData, fragmentEnterDirection);
        } catch (Exception e) {
            AppLogger.printErrorLog(TAG, "Error loading fragment: " + e.getMessage());
        }
    }

    /**
     * Acts on the newest tag only. It decides which screen to return to, trims the tag list and
     * data map, and loads that screen through autoLoadFragment. Everything runs in one try block,
     * so a failure at any step is logged and the back press has no further effect.
     */
    @Override
    public void goBackToPreviousFragment() {
        try {
            // createFragmentTransaction gives LEFT_TO_RIGHT no animation, so back navigation never
            // slides.
            FRAGMENT_ENTER_DIRECTION fragmentEnterDirection = FRAGMENT_ENTER_DIRECTION.LEFT_TO_RIGHT;

            DorlebexApplication.getApplicationInstance().getDorlebexApiManager().cancelAllRunningRequests();
            if ((mActivity != null) && (!mActivity.isFinishing())) {

                // With one tag or none there is nothing to return to; only the debug dump runs.
                if (mFragmentTagArrayList.size() > 1) {
                    FragmentData previousFragmentData;
                    boolean isFragmentFound = true;
                    final String fragmentTag = mFragmentTagArrayList.get(mFragmentTagArrayList.size() - 1); //Get the TAG of the last fragment
                    // Saved before any branch, so when the desktop is loaded below, its
                    // setFragmentData receives the tag of the screen being left.
                    mLastFragmentTAG = fragmentTag;
                    // A web browser screen that is found and whose isCanGoBack returns false stops
                    // the back handling here. If the fragment is not found, the back press
                    // proceeds as for any other screen.
                    if (fragmentTag.startsWith(WebBrowserFragment.TAG)) {

                        Fragment fragment = mFragmentManager.findFragmentByTag(fragmentTag);
                        if (fragment != null) {
                            WebBrowserFragment webBrowserFragment = (WebBrowserFragment) fragment;
                            isFragmentFound = webBrowserFragment.isCanGoBack();
                        }
                    }

                    if (isFragmentFound) {

                        // Stays a blank FragmentData when a special case below picks the target
                        // type; only the list scan replaces it with stored data.
                        previousFragmentData = new FragmentData(); //Initialize FragmentData object
                        //Create a new list that will be used to remove old fragment data from hash map
                        ArrayList<String> removedFragmentsList = new ArrayList<String>();
                        // Tags collected here are dropped from the list and map before the target
                        // loads; the current tag is always the first of them.
                        removedFragmentsList.add(fragmentTag);

                        //Set when the previous fragment must not be looked up in the TAG list
                        boolean resetAllFragments = false;
                        // When the type stays null, nothing is loaded and the back press is
                        // ignored. That is the outcome for avatar, desktop and splash, and for kid
                        // profile creation with no active kid ID and no stored kid.
                        FRAGMENT_TYPE fragmentType = null;
                        //Check if it is a fragment that needs special handling
                        if (fragmentTag.startsWith(ParentalControlFragment.TAG)) {

                            // With no stored kid, leaving parental control clears every fragment
                            // and record, desktop included, and opens kid profile creation.
                            // Otherwise it returns to the desktop without scanning the list.
                            if(DorlebexApplication.getApplicationInstance().getDatabase().getKidsTable().loadKids(null).size() == 0 ) {
                                resetAllFragments();
                                fragmentType = FRAGMENT_TYPE.CREATE_KID_PROFILE;
                            } else {
                                fragmentType = FRAGMENT_TYPE.DESKTOP;
                                resetAllFragments = true;
                            }

                        } else if (fragmentTag.startsWith(LoginFragment.TAG)) {
                            // Leaving login or registration drops the whole registration flow and
                            // returns to the desktop.
                            removeRegistrationRelatedFragments();
                            fragmentType = FRAGMENT_TYPE.DESKTOP;
                            resetAllFragments = true;
                        }else if (fragmentTag.startsWith(RegistrationFragment.TAG)) {
                            removeRegistrationRelatedFragments();
                            fragmentType = FRAGMENT_TYPE.DESKTOP;
                            resetAllFragments = true;
                        }else if (fragmentTag.startsWith(CreateKidProfileFragment.TAG)) {
                            // The desktop is chosen when there is an active kid ID or at least one
                            // stored kid.
                            String kidID = DorlebexApplication.getApplicationInstance().getActiveSession().getActiveKidID();
                            int kidCount = DorlebexApplication.getApplicationInstance().getDatabase().getKidsTable().loadKids(null).size();
                            if(kidID!= null || kidCount > 0){
                                removeRegistrationRelatedFragments();
                                fragmentType = FRAGMENT_TYPE.DESKTOP;
                            }
                            resetAllFragments = true;
                        }else if (fragmentTag.startsWith(CreateAvatarFragment.TAG)) {
                            //No previous fragment to go back to
                            resetAllFragments = true;
                        } else if (fragmentTag.startsWith(DesktopFlowFragment.TAG)) {
                            //No previous fragment to go back to
                            resetAllFragments = true;
                        }else if (fragmentTag.startsWith(SplashFragment.TAG)) {
                            //No previous fragment to go back to
                            resetAllFragments = true;
                        }else if (fragmentTag.startsWith(DorlebexVideoPlayerFragment.TAG)) {
                            // The player is stopped before leaving; the target type then comes
                            // from the list scan like any ordinary screen.
                            Fragment fragment = mFragmentManager.findFragmentByTag(fragmentTag);
                            if (fragment != null) {
                                DorlebexVideoPlayerFragment videoPlayerFragment = (DorlebexVideoPlayerFragment) fragment;
                                videoPlayerFragment.stopVideoPlayer();
                            }
                        }
                        // A separate check rather than part of the chain above. It resets the
                        // game's web view, and the list scan still runs afterwards.
                        if (fragmentTag.startsWith(OnlineGamesFragment.TAG)) {
                            Fragment fragment = mFragmentManager.findFragmentByTag(fragmentTag);
                            if (fragment != null) {
                                OnlineGamesFragment onlineGamesFragment = (OnlineGamesFragment) fragment;
                                onlineGamesFragment.resetWebView();
                                AppLogger.printDebbugLog(TAG, ">>>> ONLINE GAME FRAGMENT - WEBVIEW RESET");
                            } else {
                                AppLogger.printDebbugLog(TAG, ">>>> ONLINE GAME FRAGMENT - CAN'T RESET WEBVIEW");
                            }
                        }
                        // Scans backwards from the second-newest tag, skipping tags whose base
                        // name convertFragmentTAGToFragmentType maps to no type. Example: with
                        // [desktop, T_100, V_200] and V_200 newest, index 1 yields T's type.
                        // previousFragmentData becomes the map entry for T_100, and the removal
                        // list stays [V_200].
                        if (!resetAllFragments) {
                            //Check the second to last TAG in the FragmentTagArrayList (since the last TAG equals the current TAG)
                            int tagIndexID = mFragmentTagArrayList.size() - 2;
                            while (tagIndexID >= 0) {

                                String previousFragmentTagName = mFragmentTagArrayList.get(tagIndexID);
                                fragmentType = LogEventHelperTypeView.convertFragmentTAGToFragmentType(removeDividerFromFragmentTAG(previousFragmentTagName));
                                if (fragmentType != null) {
                                    // The matched screen's stored data becomes the load request,
                                    // so the screen is rebuilt from what originally opened it.
                                    previousFragmentData = mFragmentDataHashMap.get(previousFragmentTagName);
                                    break;
                                } else {
                                    // A skipped tag is dropped along with the current one. If the
                                    // scan runs out without a match, fragmentType ends null and
                                    // nothing is loaded.
                                    removedFragmentsList.add(previousFragmentTagName);
                                    tagIndexID--;
                                }
                            }
                        }

                        if (fragmentType != null) {
                            // Removes every non-desktop fragment without hiding the desktop, then
                            // drops the collected tags. In the example the list becomes [desktop,
                            // T_100]. autoLoadFragment then reuses T_100 as the reloaded screen's
                            // tag, because the newest listed tag has the same base name.
                            removeAllRelevantFragments(null);
                            //Remove old fragment TAGs and from the mFragmentTagArrayList and mFragmentDataHashMap
                            removePreviousFragmentTAGs(removedFragmentsList);
                            previousFragmentData.mFragmentType = fragmentType;
                            //Call autoLoadFragment to actually load the fragment
                            autoLoadFragment(previousFragmentData, fragmentEnterDirection);
                        }
                    }
                }

                AppLogger.printDebbugLog(TAG, ">>> Load Last Fragment <<<");
                AppLogger.printDebbugLog(TAG, ">>> Current number of fragments: " + String.valueOf(mFragmentTagArrayList.size()));
                for (String tag : mFragmentTagArrayList) {
                    AppLogger.printDebbugLog(TAG, ">>> " + tag);
                }
            }
        } catch (Exception e) {
            AppLogger.printErrorLog(TAG, "Error when trying to go back to previous fragment:  " + e.getMessage());
        }
    }

    @Override
    public void endTimedEvent() {
        if (mFragmentTagArrayList.size() > 0) {
            String fragmentTag = mFragmentTagArrayList.get(mFragmentTagArrayList.size() - 1);
        }
    }

    /**
     * Clears everything, desktop included. Each listed fragment still held by the manager is
     * removed in one unanimated transaction, and each tag leaves both the list and the map.
     */
    @Override
    public void resetAllFragments() {
        if ((mFragmentTagArrayList != null) && (mFragmentTagArrayList.size() > 0)) {
            FragmentTransaction fragmentTransaction = createFragmentTransaction(FRAGMENT_ENTER_DIRECTION.NONE);

            // The loop runs over a copy, because removing from the list being iterated would throw
            // ConcurrentModificationException.
            ArrayList<String> fragmentTags = new ArrayList<String>();
            fragmentTags.addAll(mFragmentTagArrayList);
            for (String tag : fragmentTags) {
                // A tag whose fragment the manager no longer holds is still dropped from the list
                // and map.
                Fragment fragment = mFragmentManager.findFragmentByTag(tag);
                if (fragment != null) {
                    fragmentTransaction.remove(fragment);
                }
                mFragmentTagArrayList.remove(tag);
                mFragmentDataHashMap.remove(tag);
            }

            // An empty transaction is not committed, which happens when no listed tag has a
            // fragment in the manager.
            if (!fragmentTransaction.isEmpty()) {
                fragmentTransaction.commit();
            }
        }
    }

    /**
     * Removes every fragment and record whose tag starts with one of the five registration-related
     * prefixes; tags with other prefixes, grow-up verification among them, are kept. Iterating a
     * copied array lets the list shrink inside the loop.
     */
    @Override
    public void removeRegistrationRelatedFragments() {
        String[] fragmentTAGs = mFragmentTagArrayList.toArray(new String[0]);
        FragmentTransaction fragmentTransaction = createFragmentTransaction(FRAGMENT_ENTER_DIRECTION.NONE);
        for (String tag : fragmentTAGs) {
            boolean isFragmentTad = (tag.startsWith(RegistrationFlowFragment.TAG)
                    || tag.startsWith(RegistrationFragment.TAG)
                    || tag.startsWith(LoginFragment.TAG)
                    || tag.startsWith(CreateKidProfileFragment.TAG)
                    || tag.startsWith(CreateAvatarFragment.TAG));
            if (isFragmentTad) {
                Fragment fragment = mFragmentManager.findFragmentByTag(tag);
                if (fragment != null) {
                    fragmentTransaction.remove(fragment);
                }
                mFragmentTagArrayList.remove(tag);
                mFragmentDataHashMap.remove(tag);
            }
        }
        if (!fragmentTransaction.isEmpty()) {
            fragmentTransaction.commit();
        }
    }

    /**
     * An intent with the monitor service's extra asks the desktop, found by its plain tag, to run
     * its exit method with the name of the pager page in view; failures are logged. Otherwise a
     * main-action intent returns to the desktop only when all four conditions hold: the oldest tag
     * is the desktop, another screen sits above it, the parent is not a guest, and lock mode is
     * on.
     */
    @Override
    public void handleNewIntent(Intent intent) {
        if (intent != null) {

            if (intent.hasExtra(SafeEnviermentMonitorService.TAG)) {
                try {
                    DesktopFlowFragment desktopFlowFragment = (DesktopFlowFragment) mFragmentManager.findFragmentByTag(DesktopFlowFragment.TAG);
                    if (desktopFlowFragment != null) {
                        desktopFlowFragment.exitDorlebex(LogEventHelper.convertDesktopViewPagerPageIndexToScreenName(desktopFlowFragment.mViewPager.getCurrentItem()));
                    }
                } catch (Exception e) {
                    AppLogger.printErrorLog(TAG, "Error when trying to pop exit dorlebex dialog: " + e.getMessage());
                }
            } else {
                final String action = intent.getAction();
                if ((action != null)
                        && (action.equals(Intent.ACTION_MAIN))
                        && (mFragmentTagArrayList != null)
                        && (mFragmentTagArrayList.size() > 0)
                        && (mFragmentTagArrayList.get(0).startsWith(removeDividerFromFragmentTAG(DesktopFlowFragment.TAG)))) {
                    if (mFragmentTagArrayList.size() > 1) { //Do not reset if desktop is already in view
                        if (!DorlebexApplication.getApplicationInstance().getActiveSession().getParentData().getIsGuest()) {
                            if (DorlebexApplication.getApplicationInstance().getActiveSession().getIsLockModeActivated()) {
                                // Loading the desktop collapses the list back to the desktop tag
                                // alone, as in the DESKTOP case of autoLoadFragment.
                                FragmentData fragmentData = new FragmentData();
                                fragmentData.mFragmentType = FRAGMENT_TYPE.DESKTOP;
                                loadFragment(fragmentData, FRAGMENT_ENTER_DIRECTION.LEFT_TO_RIGHT);
                                AppLogger.printDebbugLog(TAG, "GO TO DORLEBEX DESkTOP  -  !!!!!!!!!!!!!!!!!!!!!!!");
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * NONE and LEFT_TO_RIGHT return a plain transaction, so cleanup transactions and every back
     * navigation change the screen without sliding.
     */
    @Override
    public FragmentTransaction createFragmentTransaction(FRAGMENT_ENTER_DIRECTION fragmentEnterDirection) {
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        //Only the right to left direction is animated
        if (fragmentEnterDirection == FRAGMENT_ENTER_DIRECTION.RIGHT_TO_LEFT) {
            fragmentTransaction.setCustomAnimations(R.anim.fragment_slide_in_animation_right, R.anim.fragment_slide_out_animation_right);
        }
        return fragmentTransaction;
    }

    /**
     * Clears the way for a new screen. In one transaction it may hide the desktop and removes
     * every listed non-desktop fragment, then trims the list. A null target, as
     * goBackToPreviousFragment passes, or a desktop target leaves the desktop visible; any other
     * target hides it.
     */
    @Override
    public void removeAllRelevantFragments(String targetFragmentTAGString) {

        FragmentTransaction fragmentTransaction = createFragmentTransaction(FRAGMENT_ENTER_DIRECTION.NONE);

        if ((targetFragmentTAGString != null) && (!targetFragmentTAGString.startsWith(DesktopFlowFragment.TAG))) {
            // Found by its plain tag, since the desktop tag never gets a suffix.
            Fragment desktopFragment = mFragmentManager.findFragmentByTag(DesktopFlowFragment.TAG);
            if (desktopFragment != null) { //Hide Desktop Flow Fragment
                fragmentTransaction.hide(desktopFragment);
            }
        }

        //For each TAG in the FragmentTagArrayList (except the desk top) perform fragment.remove()
        for (String fragmentTAG : mFragmentTagArrayList) {
            if (!fragmentTAG.startsWith(DesktopFlowFragment.TAG)) {
                Fragment fragment = mFragmentManager.findFragmentByTag(fragmentTAG);
                if (fragment != null) {
                    fragmentTransaction.remove(fragment);
                }
            }
        }

        if (!fragmentTransaction.isEmpty()) {
            fragmentTransaction.commit();
        }

        //Remove old fragment TAGs and from the mFragmentTagArrayList and mFragmentDataHashMap
        for (java.util.Iterator<String> tags = mFragmentTagArrayList.iterator(); tags.hasNext(); ) {
            // Only entries before the first desktop tag are dropped, together with their map data.
            // When the desktop is first in the list, which it is after returning to the desktop,
            // nothing is dropped here, and later tags stay listed although their fragments were
            // removed above.
            String fragmentTAG = tags.next();
            if (fragmentTAG.startsWith(DesktopFlowFragment.TAG)) {//Break before removing desk top fragment
                break;
            } else {
                tags.remove();
                mFragmentDataHashMap.remove(fragmentTAG);
            }
        }
    }

    /**
     * Desktop and registration-flow tags come back unchanged, so each is stored and looked up
     * under one fixed tag. Any other base tag T reuses the newest listed tag when that tag has the
     * same base name; otherwise it gets "_" and the current time in milliseconds appended.
     * Example: with newest tag T_1000, T returns T_1000; U at time 2000 returns U_2000; with an
     * empty list, T at 3000 returns T_3000.
     */
    @Override
    public String addDividerToFragmentTAG(String fragmentTAG) {
        if (!fragmentTAG.startsWith(DesktopFlowFragment.TAG) && !fragmentTAG.startsWith(RegistrationFlowFragment.TAG)) { //DesktopFlow is unique all other fragments are unique by time
            //Get last saved dividend (if it exists)
            if (mFragmentTagArrayList.size() > 0) {
                String fragmentTAGOfLaseEvent = mFragmentTagArrayList.get(mFragmentTagArrayList.size() - 1);
                final String fragmentTAGOfLaseEventWithoutDividend = removeDividerFromFragmentTAG(fragmentTAGOfLaseEvent);
                final String fragmentTAGWithoutDividend = removeDividerFromFragmentTAG(fragmentTAG);
                boolean isLastFragmentIsSame = fragmentTAGOfLaseEventWithoutDividend.equals(fragmentTAGWithoutDividend);
                //Check if current TAG is the same as the last TAG
                if (isLastFragmentIsSame) {  //Return the old TAG
                    fragmentTAG = fragmentTAGOfLaseEvent;
                } else { //Return a new  TAG
                    fragmentTAG = fragmentTAG.concat("_").concat(String.valueOf(System.currentTimeMillis()));
                }
            } else { //Return a new  TAG
                fragmentTAG = fragmentTAG.concat("_").concat(String.valueOf(System.currentTimeMillis()));
            }
        }

        // Every call overwrites the static current tag, including calls made only to rebuild the
        // desktop tag for a lookup.
        sCurrentFragmentTAG = fragmentTAG;
        return fragmentTAG;
    }


    /**
     * Desktop tags are skipped, so the desktop entry survives this method. ArrayList.remove drops
     * only the first equal tag from the list.
     */
    @Override
    public void removePreviousFragmentTAGs(ArrayList<String> removedFragmentsTAGsList) { //Receive a list of all fragment TAGs owed to be removed (all TAGs after a specific FRAGMENT_TYPE that needs to be shown)

        //Remove old fragment TAGs and from the mFragmentTagArrayList and mFragmentDataHashMap
        for (String fragmentTag : removedFragmentsTAGsList) {
            if (!fragmentTag.startsWith(DesktopFlowFragment.TAG)) {
                mFragmentTagArrayList.remove(fragmentTag);
                mFragmentDataHashMap.remove(fragmentTag);
            }
        }
    }

    @Override
    public void addFragmentData(FragmentData fragmentData) {
        // A tag is recorded only when its base name differs from the top one. A repeat of the same
        // type keeps the first entry, so the list does not grow, but its stored data is replaced.
        if (mFragmentTagArrayList.size() > 0) {
            // Only the newest tag is compared, so a base name already present deeper in the list
            // is appended again. Example: [T_1, U_2] plus T_3 gives [T_1, U_2, T_3], while [T_1]
            // plus T_3 keeps [T_1] and stores the new data under T_1.
            String lastTag = mFragmentTagArrayList.get(mFragmentTagArrayList.size() - 1);
            //Remove divider from fragment TAG so that they are the same no mater how many IDs I generated
            final String lastTagWithoutDivider = removeDividerFromFragmentTAG(lastTag);
            final String currentTagWithoutDivider = removeDividerFromFragmentTAG(fragmentData.mFragmentTAG);
            if (!(lastTagWithoutDivider.equals(currentTagWithoutDivider))) {
                // A new base name: its data is stored and its tag appended as the newest entry.
                mFragmentDataHashMap.put(fragmentData.mFragmentTAG, fragmentData);
                mFragmentTagArrayList.add(fragmentData.mFragmentTAG);
            } else {
                mFragmentDataHashMap.put(lastTag, fragmentData);
            }
        } else {
            mFragmentDataHashMap.put(fragmentData.mFragmentTAG, fragmentData);
            mFragmentTagArrayList.add(fragmentData.mFragmentTAG);
        }
    }

    /**
     * Looks the desktop up by its plain tag and returns null when the fragment manager holds no
     * fragment under it.
     */
    @Override
    public DesktopFlowFragment getDeskTopFragment() {
        Fragment desktopFlowFragment = mFragmentManager.findFragmentByTag(DesktopFlowFragment.TAG);
        if (desktopFlowFragment != null) {
            return (DesktopFlowFragment) desktopFlowFragment;
        } else {
            return null;
        }
    }

    /**
     * Sends a top-bar touch to the fragment under the newest tag. A BaseFragment handles it
     * through delegateTopBarClick, a video player fragment gets performClickIfNeeded, and any
     * other fragment ignores it. Exceptions from the handler are logged rather than thrown.
     */
    @Override
    public void delegateAndPerformClickOfAppropriateTopBarAction(int touchX, int touchY) {

        if ((mFragmentTagArrayList != null) && (!mFragmentTagArrayList.isEmpty())) {
            String currentFragmentTAG = mFragmentTagArrayList.get(mFragmentTagArrayList.size() - 1);
            if (currentFragmentTAG != null) {
                Fragment fragment = mFragmentManager.findFragmentByTag(currentFragmentTAG);
                if (fragment != null) {
                    try {
                        if (fragment instanceof BaseFragment) {
                            BaseFragment baseFragment = (BaseFragment) fragment;
                            baseFragment.delegateTopBarClick(touchX, touchY);
                        } else if (fragment instanceof DorlebexVideoPlayerFragment) {
                            DorlebexVideoPlayerFragment videoPlayerFragment = (DorlebexVideoPlayerFragment) fragment;
                            videoPlayerFragment.performClickIfNeeded(touchX, touchY);
                        }

                    } catch (Exception e) {
                        AppLogger.printErrorLog(TAG, "Error when trying to pass touch event to fragment: " + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Same lookup for the bottom bar, but only BaseFragment instances receive the touch.
     */
    @Override
    public void delegateAndPerformClickOfAppropriateBottomBarAction(int touchX, int touchY) {

        if ((mFragmentTagArrayList != null) && (!mFragmentTagArrayList.isEmpty())) {
            String currentFragmentTAG = mFragmentTagArrayList.get(mFragmentTagArrayList.size() - 1);
            if (currentFragmentTAG != null) {
                Fragment fragment = mFragmentManager.findFragmentByTag(currentFragmentTAG);
                if (fragment != null) {
                    try {
                        if (fragment instanceof BaseFragment) {
                            BaseFragment baseFragment = (BaseFragment) fragment;
                            baseFragment.delegateBottomBarClick(touchX, touchY);
                        } else if (fragment instanceof DorlebexVideoPlayerFragment) {
                            //Do nothing - does not have bottom bar
                        }

                    } catch (Exception e) {
                        AppLogger.printErrorLog(TAG, "Error when trying to pass touch event to fragment: " + e.getMessage());
                    }
                }
            }
        }
    }

}
