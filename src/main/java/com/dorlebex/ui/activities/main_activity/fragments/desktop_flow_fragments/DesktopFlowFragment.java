/*
 * Runs the child-facing desktop screen: a view pager with a kid zone page at index 0 and an app
 * lobby page at index 1, a top bar, and the dialogs for password entry, kid selection, exit,
 * safe-environment toggling, tutorials, account activation and rating. onViewCreated calls
 * initFragment, which builds the top bar, SafeEnvironmentManager, pager pages, dialogs and the
 * local receiver. onResume and onHiddenChanged then call resumeAndRefreshFragmentViewAndDataState
 * to restart the desktop session and the kid's timer. Parent-only actions go through a
 * PasswordDialog, and guests instead get a LOUNCH_GUEST_MODE_DIALOG local broadcast. Moves to
 * other screens are LOAD_FRAGMENT broadcasts that carry a FragmentData, and exitDorlebex picks the
 * route to exit(), which stops the session and finishes the activity.
 */
package com.dorlebex.ui.activities.main_activity.fragments.desktop_flow_fragments;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.Toast;

import com.dorlebex.R;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.event_logger.log_helpers.LogEventHelper;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeClick;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeDialog;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeEvent;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeView;
import com.dorlebex.lib.app.data_infrastructure.AccountData;
import com.dorlebex.lib.app.data_infrastructure.ApplicationData;
import com.dorlebex.lib.app.data_infrastructure.ContentItem;
import com.dorlebex.lib.app.data_infrastructure.KidData;
import com.dorlebex.lib.app.data_infrastructure.DorlebexSession;
import com.dorlebex.lib.app.data_infrastructure.ParentData;
import com.dorlebex.lib.app.data_infrastructure.ServerPropertiesObj;
import com.dorlebex.lib.app.server_connect.api.ContentRequestAttr;
import com.dorlebex.lib.event_loger.DorlebexEventManager;
import com.dorlebex.lib.server_connect.api.BaseAPIManager;
import com.dorlebex.lib.server_connect.api.WebServiceResult;
import com.dorlebex.lib.shared_preferences.ChildLockSharedPreferences;
import com.dorlebex.lib.shared_preferences.GeneralSharedPreferences;
import com.dorlebex.lib.shared_preferences.SharedPreferencesUtils;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.lib.util.GeneralUtils;
import com.dorlebex.lib.util.SystemUiManager;
import com.dorlebex.permissions_managment.PermissionsManager;
import com.dorlebex.recievers_and_listeners.ActivationDialogReceiver;
import com.dorlebex.recievers_and_listeners.UserInterfaceUpdateBroadcastReciever;
import com.dorlebex.safe_envieronment.SafeEnvironmentManager;
import com.dorlebex.sdk.api.anr_handler.ANRBuster;
import com.dorlebex.sdk.api.anr_handler.ANRBusterListener;
import com.dorlebex.ui.activities.first_time_tutorial.TutorialDialog;
import com.dorlebex.ui.activities.first_time_tutorial.advanced_tutorial.AdvancedTutorialDialog;
import com.dorlebex.ui.activities.main_activity.MainActivity;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.BaseFragment;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.BaseFragmentEngine;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.FragmentData;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.FragmentsEngine;
import com.dorlebex.ui.activities.main_activity.fragments.desktop_flow_fragments.inner_views.DesktopViewPagerAdapter;
import com.dorlebex.ui.activities.main_activity.fragments.desktop_flow_fragments.inner_views.DesktopViewPagerPageLobby;
import com.dorlebex.ui.activities.main_activity.fragments.desktop_flow_fragments.inner_views.KidZoneView;
import com.dorlebex.ui.activities.main_activity.fragments.gallery_related_fragments.GalleryFragment;
import com.dorlebex.ui.activities.main_activity.fragments.gallery_related_fragments.GalleryFragmentHelper;
import com.dorlebex.ui.activities.main_activity.fragments.parental_control_fragment.ParentalControlFragment;
import com.dorlebex.ui.custom_views.TopBar;
import com.dorlebex.ui.custom_views.auto_scroll_view_pager.AutoScrollViewPager;
import com.dorlebex.ui.custom_views.html_video_player.ad_supported_views.HtmlPlayerOSWraperView;
import com.dorlebex.ui.custom_views.html_video_player.you_tube_iframe.IFrameVideoPlayerFragment;
import com.dorlebex.ui.custom_views.view_pager_slide_animation.BackgroundToForegroundTransformer;
import com.dorlebex.ui.dialogs.ActivationDialog;
import com.dorlebex.ui.dialogs.BasicMessageDialog;
import com.dorlebex.ui.dialogs.BasicMessageWithButtonDialog;
import com.dorlebex.ui.dialogs.HideNavigationBarsClosableDialog;
import com.dorlebex.ui.dialogs.DorlebexLoadingDialog;
import com.dorlebex.ui.dialogs.PasswordDialog;
import com.dorlebex.ui.dialogs.RateUsDialog;
import com.dorlebex.ui.dialogs.drag_lock_icon_to_exit_dialog.DragLockToExitDialog;
import com.dorlebex.ui.dialogs.select_kid_dialog.SelectKidDialog;
import com.dorlebex.ui.dialogs.toggle_safe_environment_dialog.ToggleSafeEnvironmentDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Both pages live in mDesktopInnerViewContent and are always reached through their index
 * constants, so the list order built in generatePagerAdapterViews must match KID_ZONE_VIEW and
 * DESKTOP_VIEW.
 */
public class DesktopFlowFragment extends BaseFragment
{
  public static final String TAG = DesktopFlowFragment.class.getSimpleName();

  /**
   * Page indices used both as positions in the pager and as positions in mDesktopInnerViewContent.
   */
  public static final int KID_ZONE_VIEW = 0;
  public static final int DESKTOP_VIEW = 1;
  /**
   * generatePagerAdapterViews adds only the two views at indices 0 and 1; this value appears in
   * the title switches alongside them.
   */
  public static final int FEED_WALL_VIEW = 2;

  /**
   * Static, so it is shared by every instance and outlives the fragment; onPageSelected overwrites
   * it with each selected position, and it starts as the desktop page.
   */
  public static int sCurrentSelectedPage = DESKTOP_VIEW;
  /**
   * Gates the timed page-view log in onPageSelected. It is cleared when the first layout finishes
   * and in resetDesktopView, so those page changes made by code are not logged, and it is set
   * again after every selection.
   */
  public boolean mIsNeedToLogEvent;
  /**
   * Runs the delayed tutorial, rate-us, shared-image, restart and title tasks; onDestroyView drops
   * everything queued on it, and startRateUsDialogIfNeeded clears it before posting its own check.
   */
  private GeneralUtils.StaticHandler staticHandler = new GeneralUtils.StaticHandler();
  public AutoScrollViewPager mViewPager;
  private DesktopViewPagerAdapter mAdapter;
  private View mRootView;
  private PasswordDialog mPasswordDialog;
  private TutorialDialog mTutorialDialogView;
  /**
   * Created in initFragment and used for the short delayed layout refresh and promoted-panel
   * resume in resumeAndRefreshFragmentViewAndDataState.
   */
  private Handler mHandler;
  /**
   * Index 0 holds a KidZoneView and index 1 a DesktopViewPagerPageLobby; callers cast by index, so
   * a list in another order would fail those casts.
   */
  public ArrayList<View> mDesktopInnerViewContent = new ArrayList<>();
  private DorlebexLoadingDialog mGeneralLoadingDialog;
  private DragLockToExitDialog mDragLockToExitDialog;
  private boolean mIsParentalControlLaunched = false;
  /**
   * Page type chosen in onPageSelected for the last selected page; it stays null until a page is
   * selected, and while it is null nothing is logged.
   */
  private BaseFragmentEngine.FRAGMENT_TYPE fragmentType = null;
  private UserInterfaceUpdateBroadcastReciever mUserInterfaceUpdateBroadcastReciever;
  private SafeEnvironmentManager mSafeEnvironmentManager;
  private SelectKidDialog mSelectKidDialog;
  /**
   * Set through setFragmentData; displayExitDialogIfNeeded reads its additional action type on
   * resume.
   */
  private FragmentData mFragmentData;
  private RateUsDialog rateUsDialog;
  private AdvancedTutorialDialog advancedTutorialDialog;
  private ActivationDialog mActivationDialog;
  private ToggleSafeEnvironmentDialog mToggleSafeEnvironmentDialog;
  private ActivationDialogReceiver mActivationDialogReceiver;
  private PromotedPanelHelper mPromotedPanelHelper;
  private PermissionsManager permissionsManager;

  /**
   * Only inflates the layout; every view lookup happens later in onViewCreated through
   * initFragment, which reads mRootView.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    mRootView = inflater.inflate(R.layout.desktop_flow_fragment_layout, container, false);
    AppLogger.printWarningLog("!!!!!!!!!!!!!!!!!      ON CREATE DESKTOP FRAGMENT    !!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
    AppLogger.printWarningLog("!!!!!!!!!!!!!!!!!  !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!   !!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
    return mRootView;
  }

  /**
   * initFragment must run before registerBroadcastRecievers, because the receiver it registers is
   * created inside initLocalBroadcastRecievers.
   */
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);

    initFragment();
    registerBroadcastRecievers();
  }

  /**
   * Restarts the app by scheduling MainActivity through AlarmManager and then ending the process.
   */
  public static void triggerRebirth(Context context)
  {
    Intent intent = new Intent(context, MainActivity.class);
    // FLAG_CANCEL_CURRENT cancels any earlier pending intent with the same request code, so only
    // this one is delivered.
    PendingIntent pendingIntent = PendingIntent.getActivity(context, 123456, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    // The alarm is set in wall-clock time 100 ms ahead so it still fires after the process exits
    // on the next line and starts MainActivity again.
    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
    // Ends the whole process at once; code after this call does not run.
    System.exit(0);
  }

  /**
   * Builds and opens the activation dialog. Each of its callbacks asks the server again, through
   * the parent ID of the active session, before it closes the dialog or the screen.
   */
  private void showActivationDialog()
  {
    mActivationDialog = new ActivationDialog(getContext(), new ActivationDialog.ActivationDialogListener()
    {
      @Override
      public void onXclose()
      {
        // Closing with X re-checks verification: an unverified account or a failed request
        // finishes the activity, and only a verified account just dismisses the dialog.
        ParentData parentData = DorlebexApplication.getApplicationInstance().getActiveSession().getParentData();
        final ArrayList<String> requestParams = new ArrayList<>();
        requestParams.add(parentData.getParentID());

        DorlebexApplication.getApplicationInstance().getDorlebexApiManager().isUserVerified(requestParams, new BaseAPIManager.WebServiceResultCallback<Boolean>()
        {
          @Override
          public void onResult(WebServiceResult<?> result)
          {
            boolean isVerified = (boolean) result.getData();
            if (!isVerified)
            {
              getActivity().finish();
            }
            else
            {
              mActivationDialog.dismiss();
            }
          }

          @Override
          public void onError(String message)
          {
            getActivity().finish();
          }
        });
      }

      @Override
      public void onResendActivation()
      {
        // Resending first checks verification; a verified account only dismisses the dialog, so a
        // verification email goes out only when the server still reports the account as
        // unverified.
        ParentData parentData = DorlebexApplication.getApplicationInstance().getActiveSession().getParentData();
        final ArrayList<String> requestParams = new ArrayList<>();
        requestParams.add(parentData.getParentID());

        DorlebexApplication.getApplicationInstance().getDorlebexApiManager().isUserVerified(requestParams, new BaseAPIManager.WebServiceResultCallback<Boolean>()
        {
          @Override
          public void onResult(WebServiceResult<?> result)
          {
            boolean isVerified = (boolean) result.getData();
            if (!isVerified)
            {
              DorlebexApplication.getApplicationInstance().getDorlebexApiManager().sendVerificationEmail(requestParams, new BaseAPIManager.WebServiceResultCallback<Boolean>()
              {
                @Override
                public void onResult(WebServiceResult<?> result)
                {
                  boolean emailVerificationPerformedSuccess = (boolean) result.getData();

                  // The note about the sent email is shown only when the server reports success; a
                  // failure or error leaves the dialog as it is.
                  if (emailVerificationPerformedSuccess)
                  {
                    mActivationDialog.setEmailVerificationTextVisible();
                  }
                }

                @Override
                public void onError(String message)
                {

                }
              });
            }
            else
            {
              mActivationDialog.dismiss();
            }
          }

          @Override
          public void onError(String message)
          {

          }
        });
      }

      @Override
      public void onContinue()
      {

      }

      // Switching to guest removes the registered user on the server, then wipes the local kids
      // and parent rows and restarts the process.
      @Override
      public void onUseAsGuest()
      {
        ParentData parentData = DorlebexApplication.getApplicationInstance().getActiveSession().getParentData();

        ArrayList<String> list = new ArrayList<>();
        list.add(parentData.getParentID());

        DorlebexApplication.getApplicationInstance().getDorlebexApiManager().removeUser(list, new BaseAPIManager.WebServiceResultCallback<Boolean>()
        {
          @Override
          public void onResult(WebServiceResult<?> result)
          {
            boolean fl = (boolean) result.getData();
            // Nothing happens when the server returns false or an error; the dialog stays open.
            if (fl)
            {
              mActivationDialog.dismiss();
              // Any loading dialog already showing is closed first so only one stays on screen
              // while local data is deleted.
              if (mGeneralLoadingDialog != null && mGeneralLoadingDialog.isShowing())
              {
                mGeneralLoadingDialog.closeDialog();
              }
              mGeneralLoadingDialog = new DorlebexLoadingDialog(getActivity());
              mGeneralLoadingDialog.openDialog();
              // Kids are deleted before the parent; both tables are cleared before the restart so
              // the next launch starts without stored account data.
              DorlebexApplication.getApplicationInstance().getDatabase().getKidsTable().deleteKids(null);
              DorlebexApplication.getApplicationInstance().getDatabase().getParentTable().deleteParent();

              // On API 25 (N_MR1) an exception thrown while showing the toast is caught and
              // ignored; on other versions the same call runs without a guard.
              if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1)
              {
                try
                {
                  Toast.makeText(getContext(), "Restarting...", Toast.LENGTH_SHORT).show();
                }
                catch (Exception e)
                {
                }
              }
              else
              {
                Toast.makeText(getContext(), "Restarting...", Toast.LENGTH_SHORT).show();
              }
              // The 2000 ms delay leaves the toast on screen before triggerRebirth ends the
              // process.
              staticHandler.postDelayed(new Runnable()
              {
                @Override
                public void run()
                {
                  triggerRebirth(getContext());
                }
              }, 2000);
            }
          }

          @Override
          public void onError(String message)
          {

          }
        });
      }
    });

    mActivationDialog.openDialog();
  }

  /**
   * Marks the app to be relaunched on boot (exit() clears this), validates the account, then
   * refreshes pages, session, exit request and tutorials in that order. The kid zone view is
   * resumed before the shared refresh so it is active when invokeOnRefreshViewAndData runs.
   */
  @Override
  public void onResume()
  {
    GeneralSharedPreferences.setNeedToRelaunchOnBoot(getActivity(), true);
    AppLogger.printWarningLog("!!!!!!!!!!!!!!!!!      ON RESUME DESKTOP FRAGMENT    !!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
    AppLogger.printWarningLog("!!!!!!!!!!!!!!!!!  !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!   !!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
    super.onResume();
    validateUser();

    ((KidZoneView) mDesktopInnerViewContent.get(KID_ZONE_VIEW)).onResume();

    resumeAndRefreshFragmentViewAndDataState();

    displayExitDialogIfNeeded();

    showProperTutorialView();

      // Guest users are sent the store guest-mode dialog through a local broadcast whenever this
      // preference is set; registered parents are skipped.
      if (GeneralSharedPreferences.isShowGuestModeDialogForDorlebexStore(getActivity())){
          DorlebexSession activeSession = DorlebexApplication.getApplicationInstance().getActiveSession();
          if(activeSession != null && activeSession.getParentData().getIsGuest()){
              Intent loungeGuestModeDialog = new Intent(
                      UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOUNCH_GUEST_MODE_DIALOG.name());
              loungeGuestModeDialog.putExtra("CallingScreen", "DORLEBEX Store");
              loungeGuestModeDialog.putExtra("Label", "DORLEBEX Store");
              LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(loungeGuestModeDialog);
          }
      }

    // Block only action bar (upper bar)
    DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper().blockOnlyActionBar();

    // Runs on every resume, so the permission request repeats until the fragment holds all the
    // permissions that PermissionsManager checks for.
    if (!PermissionsManager.checkIfHasAllPermissions(this))
    {
      permissionsManager.invokePermissionRequestForDesktop(this);
    }
  }

  /**
   * The tutorial type comes from the server properties; both tutorial kinds are shown only to
   * guest parents and only when their own show flag says so, and other types show nothing.
   */
  private void showProperTutorialView()
  {
    ServerPropertiesObj.TutorialType tutorialType = DorlebexApplication.getApplicationInstance().getServerProperties().getTutorialType();
    switch (tutorialType)
    {
      case TUTORIAL_TYPE_1:
        if (TutorialDialog.isShowTutorial(getActivity())
            && DorlebexApplication.getApplicationInstance().getActiveSession().getParentData().getIsGuest())
        {
          // The 500 ms delay lets the page settle first; the dialog object is kept and reused, and
          // it opens only if it is not already showing.
          staticHandler.postDelayed(new Runnable()
          {
            @Override
            public void run()
            {
              if (mTutorialDialogView == null)
              {
                mTutorialDialogView = new TutorialDialog(getActivity(), mTopBar);
              }
              if (!mTutorialDialogView.isShowing())
              {
                mTutorialDialogView.openDialog();
              }
            }
          }, 500);
        }
        break;

      case NEW_TUTORIAL_TYPE_2:
        if (AdvancedTutorialDialog.isShowTutorial(getActivity())
            && DorlebexApplication.getApplicationInstance().getActiveSession().getParentData() != null
            && AdvancedTutorialDialog.isShowTutorial(getActivity())
            && DorlebexApplication.getApplicationInstance().getActiveSession().getParentData().getIsGuest())
        {
          // A new AdvancedTutorialDialog is created each time unless one is on screen, and step
          // one is pointed at the lobby page as the desktop step.
          staticHandler.postDelayed(new Runnable()
          {
            @Override
            public void run()
            {
              if (advancedTutorialDialog == null || !advancedTutorialDialog.isShowing())
              {
                DesktopViewPagerPageLobby lobby = (DesktopViewPagerPageLobby) mDesktopInnerViewContent.get(DESKTOP_VIEW);
                advancedTutorialDialog = new AdvancedTutorialDialog(getActivity());
                advancedTutorialDialog.openDialog();
                advancedTutorialDialog.starStepOneTutorial(lobby, AdvancedTutorialDialog.StepOneType.DESKTOP);
              }
            }
          }, 500);
        }
        break;

      default:
        break;
    }
  }

  private void displayExitDialogIfNeeded()
  {
    // Runs the exit flow when this fragment was opened with an EXIT_DORLEBEX action.
    if (mFragmentData != null && mFragmentData.mAdditionalActionType == GalleryFragment.ADDITIONAL_ACTION_TYPE.EXIT_DORLEBEX)
    {
      // The screen name passed to the exit flow is taken from the page currently shown in the
      // pager.
      exitDorlebex(LogEventHelper.convertDesktopViewPagerPageIndexToScreenName(mViewPager.getCurrentItem()));
    }
  }

  /**
   * Returns the log screen name of the current page; it falls back to "Desktop View" when the
   * pager is not built yet or the converter gives null.
   */
  public String getScreenNameAsUglySolution()
  {
    String screenName = null;
    if (mViewPager != null)
    {
      screenName = LogEventHelper.convertDesktopViewPagerPageIndexToScreenName(mViewPager.getCurrentItem());
    }

    if (screenName == null)
      screenName = "Desktop View";

    return screenName;
  }

  /**
   * Shared refresh used by onResume and by onHiddenChanged when the fragment is shown again. It
   * reapplies the layout configuration, resets safe-environment state, and then, only if the
   * fragment is marked visible to the user, either starts the desktop session and timer or asks
   * for a kid when one must be chosen first.
   */
  public void resumeAndRefreshFragmentViewAndDataState()
  {
    refreshLayoutConfiguration(getActivity().getResources().getConfiguration());

    // Only the onStart callback does work here: it removes the stored
    // "CLICKED_APP_NAME_SHARED_PREFERENCES_KEY" entry; the other two callbacks are empty.
    new ANRBuster(new ANRBusterListener()
    {
      @Override
      public void onStart()
      {
        ChildLockSharedPreferences.removeSharedPreferencesData(getActivity(), "CLICKED_APP_NAME_SHARED_PREFERENCES_KEY");
      }

      @Override
      public void onANRDetected()
      {
      }

      @Override
      public void onSuccess()
      {
      }
    }).start();

    // The shared image is saved only when no kid has to be picked first; otherwise the
    // kid-selection handler saves it after the session switches to the picked kid.
    if (!DesktopEngine.getIsNeedToPopUpSelectKidDialog())
    {
      saveSharedUserImageToKidGalleryAndOpenIt();
    }

    mSafeEnvironmentManager.onResumeHandle();
    // Temporary package permissions are cleared and the store package "com.android.vending" is
    // taken off the blocked list on each refresh.
    DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper().clearTemporaryPackageAllowedList();
    DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper().removePackageFromBlockedList("com.android.vending");

    // The sensor orientation is requested only when the fragment engine reports this fragment as
    // the current one, so other screens keep their own orientation.
    if (FragmentsEngine.sCurrentFragmentTAG != null && FragmentsEngine.sCurrentFragmentTAG.equals(TAG))
    {
      getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    if (getUserVisibleHint())
    {
      // When a kid must be chosen first, the session and timer are not started here; the
      // select-kid dialog opens instead, and its onKidSelected starts them.
      if (!DesktopEngine.getIsNeedToPopUpSelectKidDialog())
      {
        DesktopEngine.startSession(getActivity(), mTopBar, (DesktopViewPagerPageLobby) mDesktopInnerViewContent.get(DESKTOP_VIEW), (KidZoneView) mDesktopInnerViewContent.get(KID_ZONE_VIEW));

        checkTimerStateAndStartIfNeeded();
      }
      else
      {
        initIfNeededAndToggleSelectKidDialog(true, false);
      }

      ((KidZoneView) (mDesktopInnerViewContent.get(KID_ZONE_VIEW))).invokeOnRefreshViewAndData();
      ((DesktopViewPagerPageLobby) (mDesktopInnerViewContent.get(DESKTOP_VIEW))).endTimedEvent();

      // The 15 ms delay posts the lobby refresh after the current layout pass rather than during
      // it.
      mHandler.postDelayed(new Runnable()
      {
        @Override
        public void run()
        {
          ((DesktopViewPagerPageLobby) (mDesktopInnerViewContent.get(DESKTOP_VIEW))).refreshLayout();
        }
      }, 15);

      // The promoted panel is resumed 100 ms later, and only if the activity still exists and is
      // not finishing.
      mHandler.postDelayed(new Runnable()
      {
        @Override
        public void run()
        {
          if (getActivity() != null && !getActivity().isFinishing())
          {

            mPromotedPanelHelper.resumePromotedItemsPanel(getActivity());
          }
        }
      }, 100);
    }
  }

  /**
   * The visible hint is set before the refresh because resumeAndRefreshFragmentViewAndDataState
   * skips its session and page work when the hint is false.
   */
  @Override
  public void onHiddenChanged(boolean hidden)
  {
    setUserVisibleHint(!hidden);
    super.onHiddenChanged(hidden);

    if (!hidden)
    {
      resumeAndRefreshFragmentViewAndDataState();
      startRateUsDialogIfNeeded();

      // The back-to-desktop interstitial is considered only when the activity reports that the SDK
      // is in use.
      if (((MainActivity) getActivity()).getUseDorlebexSDK(getActivity()))
      {
        showInterstitialAdOnBackIfNeeded();
      }
    }

    AppLogger.printWarningLog("HIDDEN STATE CAHNAGE  -- IS HIDDEN  =  [" + hidden + "]");
  }

  /**
   * Asks MainActivity for an interstitial only when the server enables it and
   * GeneralSharedPreferences approves it for the server's show-after count and show rate.
   */
  private void showInterstitialAdOnBackIfNeeded()
  {
    ServerPropertiesObj serverPropertiesObj = DorlebexApplication.getApplicationInstance().getServerProperties();
    if (serverPropertiesObj.getShowOnBackToDesktopInterstitial()
        && GeneralSharedPreferences.getIsShowOnBackInterstitial(getActivity(), serverPropertiesObj.getBackToDesktopInterstitialShowAfterXTimes(),
        serverPropertiesObj.getInterstitialOnBackToDesktopShowRate()))
    {
      ((MainActivity) getActivity()).invokeInterstitialRequest(MainActivity.InterstitialRequestSourceType.ON_DESKTOP_BACK_REQUEST, null);
    }
  }

  /**
   * Syncs the app timer with the active kid. The timer gets the database copy of the kid, while
   * the timer-enabled check and the top bar clock icon follow the session's kid object.
   */
  private void checkTimerStateAndStartIfNeeded()
  {
    // get current session active kid
    final KidData activeKid = DorlebexApplication.getApplicationInstance().getActiveSession().getKidData();

    // With no active kid, the timer is marked as not up, so no time limit applies.
    if (activeKid != null)
    {
      // load active kid from database
      final ArrayList<KidData> results = DorlebexApplication.getApplicationInstance().getDatabase().getKidsTable().loadKids(activeKid.getKidID());

      // If the kid's row is missing from the database, the timer is left untouched, but the clock
      // icon below is still set from the session kid.
      if (results != null && results.size() > 0)
      {
        DorlebexApplication.getApplicationInstance().getDorlebexTimer().setActiveKidData(results.get(0));
        // With the timer on, checkIfKidCanPlay resumes it; with it off, the time-up flag is
        // cleared so a limit from an earlier state does not carry over.
        if (activeKid.getIsTimerEnabled())
        {
          // resume timer
          DorlebexApplication.getApplicationInstance().getDorlebexTimer().checkIfKidCanPlay(getContext(), false);
        }
        else
        {
          DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper().setTimerIsUp(false);
        }
      }

      if (DorlebexApplication.getApplicationInstance().getActiveSession().getKidData().getIsTimerEnabled())
      {
        mTopBar.setTimerIconVisibility(true);
      }
      else
      {
        mTopBar.setTimerIconVisibility(false);
      }
    }
    else
    {
      // if "activeKid" is null

      DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper().setTimerIsUp(false);
    }
  }

  /**
   * Only sets mIsParentalControlLaunched to true.
   */
  public void setParentalControlStarted()
  {
    mIsParentalControlLaunched = true;
  }

  /**
   * System dialogs are closed through SafeEnvironmentManager each time the fragment stops.
   */
  @Override
  public void onStop()
  {
    super.onStop();
    mSafeEnvironmentManager.closeSystemDialogs(false);
  }


  /**
   * Registered parents are validated against the server with password, email and language in that
   * list order. Guests and a null parent skip the request, and errors are ignored.
   */
  private void validateUser()
  {
    ParentData parentData = DorlebexApplication.getApplicationInstance().getActiveSession().getParentData();

    if (parentData != null)
    {
      if (parentData.getIsGuest())
      {

      }
      else
      {
        final ArrayList<String> requestParams = new ArrayList<>();

        requestParams.add(parentData.getPassword());
        requestParams.add(parentData.getEmail());
        requestParams.add(parentData.getLanguage());

        DorlebexApplication.getApplicationInstance().getDorlebexApiManager().validateUser(requestParams, new BaseAPIManager.WebServiceResultCallback<AccountData>()
        {
          @Override
          public void onResult(WebServiceResult<?> result)
          {
            if (result != null)
            {
              if (result.getData() != null)
              {
                AccountData data = (AccountData) result.getData();
                if (data.getParentData() != null)
                {
                  // Only a parent status of NOT_VERIFIED leads to activation; any other status
                  // leaves the screen as it is.
                  boolean needToActivate = data.getParentData().getUserStatus() == ParentData.USER_STATUS.NOT_VERIFIED;
                  if (needToActivate)
                  {
                      // Block and lock modes are stopped before the activation dialog opens so
                      // they do not keep the parent from using the dialog.
                      mSafeEnvironmentManager.stopBlockMode(false);
                      mSafeEnvironmentManager.stopLockMode(false);
                    showActivationDialog();
                  }
                }
              }
            }
          }

          @Override
          public void onError(String message)
          {

          }
        });
      }
    }
  }

  /**
   * Undoes the resume work: pauses the kid zone page, closes the select-kid dialog, lifts the
   * action bar block set in onResume, closes any loading dialog, and saves the safe-environment
   * state.
   */
  @Override
  public void onPause()
  {
    super.onPause();
    ((KidZoneView) mDesktopInnerViewContent.get(KID_ZONE_VIEW)).onPause();
    initIfNeededAndToggleSelectKidDialog(false, false);
    DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper().unBlockOnlyActionBar();

    if (mGeneralLoadingDialog != null && mGeneralLoadingDialog.isShowing())
    {
      mGeneralLoadingDialog.closeDialog();
    }

    mSafeEnvironmentManager.saveCurrentSafeEnvSetState(getActivity());
  }

  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
    // Pending delayed tasks are dropped so none of them runs after the views are gone; the
    // receiver registered in onViewCreated is removed here as well.
    staticHandler.removeCallbacksAndMessages(null);
    unRegisterBroadcastRecievers();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    refreshLayoutConfiguration(newConfig);
  }

  /**
   * Reapplies language, full-screen mode and the layout of each open dialog and of the lobby page
   * for the given configuration. It does nothing once the fragment is detached.
   */
  private void refreshLayoutConfiguration(Configuration newConfig)
  {
    if (!isDetached())
    {
      MainActivity.updateCurrentUserLanguage(getActivity());
      SystemUiManager.hideNavigationAndStatusBar(getActivity().getWindow());
      // mDragLockToExitDialog is always refreshed; initDialogs creates it during initFragment,
      // before any configuration call can reach this point.
      mDragLockToExitDialog.refreshLayout();

      if (mToggleSafeEnvironmentDialog != null && mToggleSafeEnvironmentDialog.isShowing())
      {
        mToggleSafeEnvironmentDialog.refreshOnOrientationChange();
      }

      // A failure while the lobby handles the configuration is logged rather than thrown, so the
      // tutorial dialogs below still get the change.
      try
      {
        ((DesktopViewPagerPageLobby) (mDesktopInnerViewContent.get(DESKTOP_VIEW))).callConfigurationChanged(newConfig);
      }
      catch (Exception e)
      {
        AppLogger.printErrorLog(TAG, "Error when trying to handle screen orientation: " + e.getMessage());
      }

      if (mTutorialDialogView != null && mTutorialDialogView.isShowing())
      {
        mTutorialDialogView.invokeOrientationChange();
      }


      if (advancedTutorialDialog != null && advancedTutorialDialog.isShowing())
      {
        advancedTutorialDialog.onConfigChangeInvoked(newConfig);
      }
    }
  }

  /**
   * Registers a local receiver whose only job is to open the activation dialog when
   * ActivationDialogReceiver's filter matches.
   */
  public void RegisterActivationDialogReceiver()
  {
    mActivationDialogReceiver = new ActivationDialogReceiver();
    mActivationDialogReceiver.setActivationDialogReceiverListener(new ActivationDialogReceiver.ActivationDialogReceiverListener()
    {
      @Override
      public void openActivationDialog()
      {
        showActivationDialog();
      }
    });

    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mActivationDialogReceiver, mActivationDialogReceiver.getIntentFilter());
  }

  /**
   * The order of these calls matters. The top bar must exist before SafeEnvironmentManager and the
   * pager pages, which read mTopBar. The pager must fill mDesktopInnerViewContent before
   * PromotedPanelHelper takes the lobby at DESKTOP_VIEW.
   */
  public void initFragment()
  {
    mHandler = new Handler();
    initTopBar();
    mSafeEnvironmentManager = new SafeEnvironmentManager(getActivity(), mTopBar);
    permissionsManager = new PermissionsManager();
    initParentalControlDrawer();
    initDrawerLayout();
    initViewPager();
    initDialogs();
    initLocalBroadcastRecievers();
    mPromotedPanelHelper = new PromotedPanelHelper(getActivity(), (DesktopViewPagerPageLobby) mDesktopInnerViewContent.get(DESKTOP_VIEW));
    // The shared video player's page loads with the desktop, and exit() releases it.
    HtmlPlayerOSWraperView videoPlayer = IFrameVideoPlayerFragment.getHtmlVideoPlayerView(getActivity(), DorlebexApplication.DEVICE_REFFERAL);
    // The shared HTML video player page is loaded only if it has not been loaded yet, using the
    // player URL from the server properties.
    if (!videoPlayer.isLoaded())
    {
      videoPlayer.loadHtml(DorlebexApplication.getApplicationInstance().getServerProperties().getHtmlVideoPlayerUrl());
    }
  }

  /**
   * Maps each UI update type to its handler and wraps the map in one receiver; it gets no
   * broadcasts until registerBroadcastRecievers adds it with these five types.
   */
  private void initLocalBroadcastRecievers()
  {
    HashMap<UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE, UserInterfaceUpdateBroadcastReciever.UserInterfaceUpdateListener> listenersMap = new HashMap<>();
    listenersMap.put(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.REFRESH_LIKE_STATUS, new UserInterfaceUpdateBroadcastReciever.UserInterfaceUpdateListener()
    {
      // REFRESH_LIKE_STATUS is part of the filter, but its handler does nothing.
      @Override
      public void onAction(Intent intent)
      {
      }
    });

    listenersMap.put(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.USER_VALIDATED, new UserInterfaceUpdateBroadcastReciever.UserInterfaceUpdateListener()
    {
      @Override
      public void onAction(Intent intent)
      {
        // The kid list is reloaded only while the select-kid dialog is on screen.
        if (mSelectKidDialog != null && mSelectKidDialog.isShowing())
        {
          mSelectKidDialog.refreshChildList();
        }
      }
    });

    listenersMap.put(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.PROMOTED_APPS_RECEIVED, new UserInterfaceUpdateBroadcastReciever.UserInterfaceUpdateListener()
    {
      @Override
      public void onAction(Intent intent)
      {
        ((DesktopViewPagerPageLobby) (mDesktopInnerViewContent.get(DESKTOP_VIEW))).addPromotedApps();
      }
    });

    listenersMap.put(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOUNCH_LOADING_PROGRESS_DIALOG, new UserInterfaceUpdateBroadcastReciever.UserInterfaceUpdateListener()
    {
      @Override
      public void onAction(Intent intent)
      {
        // Any loading dialog already showing is closed before a new one opens, so repeated
        // requests leave a single dialog.
        if (mGeneralLoadingDialog != null && mGeneralLoadingDialog.isShowing())
        {
          mGeneralLoadingDialog.closeDialog();
        }
        mGeneralLoadingDialog = new DorlebexLoadingDialog(getActivity());
        mGeneralLoadingDialog.openDialog();
      }
    });

    listenersMap.put(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.CLOSE_LOADING_PROGRESS_DIALOG, new UserInterfaceUpdateBroadcastReciever.UserInterfaceUpdateListener()
    {
      @Override
      public void onAction(Intent intent)
      {
        if (mGeneralLoadingDialog != null && mGeneralLoadingDialog.isShowing())
        {
          mGeneralLoadingDialog.closeDialog();
        }
      }
    });

    mUserInterfaceUpdateBroadcastReciever = new UserInterfaceUpdateBroadcastReciever(listenersMap);
  }

  private void initDrawerLayout()
  {
  }

  /**
   * Builds the drag-lock exit dialog with its listener; updateTextFields calls this again, which
   * creates a new dialog from the current resources.
   */
  private void initDialogs()
  {
    mDragLockToExitDialog = new DragLockToExitDialog(getActivity());
    mDragLockToExitDialog.setDragLockToExitDialogListener(new DragLockToExitDialog.DragLockToExitDialogListener()
    {
      @Override
      public void onTooEasyClicked()
      {
        // "Too easy" closes the dialog and opens parental control with the security shortcut,
        // behind the password check.
        mDragLockToExitDialog.closeDialog();
        performParentalControlClick(true);
      }

      @Override
      public void onCanExit()
      {
        // The exit is logged with the time the dialog was on screen, before the dialog is closed
        // and the app exits.
        LogEventHelperTypeDialog.sendExitDialogViewLog(getActivity(), LogEventHelper.convertDesktopViewPagerPageIndexToScreenName(mViewPager.getCurrentItem()),
            "By Drag Lock Icon", mDragLockToExitDialog.getTotalDisplayDuration());
        mDragLockToExitDialog.closeDialog();
        exit();
      }
    });
  }

  /**
   * Rebuilds both pages in index order: the kid zone first at 0, then the lobby at 1. mTopBar must
   * already be set up because the kid zone uses the top bar's avatar image view.
   */
  public void generatePagerAdapterViews()
  {
    mDesktopInnerViewContent = new ArrayList<>();
    KidZoneView kidZoneView = new KidZoneView(getActivity(), this);
    kidZoneView.setBottomBarView(mTopBar.getAvatarImageView());
    mDesktopInnerViewContent.add(KID_ZONE_VIEW, kidZoneView);
    DesktopViewPagerPageLobby desktopView = new DesktopViewPagerPageLobby(getActivity());
    desktopView.setScrollingListener(new RecyclerView.OnScrollListener()
    {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy)
      {
        super.onScrolled(recyclerView, dx, dy);

        // Scroll events go to mPromotedPanelHelper, which initFragment sets only after this
        // listener is attached; scrolling can only happen once the helper exists.
        mHandler.removeCallbacks(null);
        mPromotedPanelHelper.onScrolled(dx, dy);
      }

      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState)
      {
        super.onScrollStateChanged(recyclerView, newState);
        mPromotedPanelHelper.onScrolledChanged(newState);
      }
    });
    mDesktopInnerViewContent.add(DESKTOP_VIEW, desktopView);
  }

  /**
   * Creates the pages, attaches the adapter and listeners, and picks the starting page after the
   * first layout.
   */
  private void initViewPager()
  {
    mViewPager = (AutoScrollViewPager) mRootView.findViewById(R.id.ViewPager);
    mViewPager.setPageTransformer(true, new BackgroundToForegroundTransformer());
    // Up to 3 pages on each side stay alive off screen, so both pages keep their views while the
    // other is shown.
    mViewPager.setOffscreenPageLimit(3);

    generatePagerAdapterViews();
    mAdapter = new DesktopViewPagerAdapter(mDesktopInnerViewContent);
    mViewPager.setAdapter(mAdapter);

    mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
    {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
      {
        // positionOffset runs from 0 to just under 1 during a swipe and is passed on to the top
        // bar as it slides.
        mTopBar.setSlideOffset(positionOffset);
      }

      @Override
      public void onPageSelected(int position)
      {
        // Page changes after the fragment is detached are ignored.
        if (!isDetached())
        {
          mPromotedPanelHelper.onPageSelected(position, mTopBar);
          sCurrentSelectedPage = position;

          switch (position)
          {
            case KID_ZONE_VIEW:
              fragmentType = BaseFragmentEngine.FRAGMENT_TYPE.KID_ZONE;
              // The guest-mode prompt for the kid zone is sent 250 ms after the page is selected,
              // and only for guest parents; the RETURN_TO_DESKTOP extra goes with it.
              staticHandler.postDelayed(new Runnable()
              {
                @Override
                public void run()
                {
                  //Guest Mode Dialog KidZone
                  final ParentData parentData = DorlebexApplication.getApplicationInstance().getActiveSession().getParentData();
                  if (parentData != null && parentData.getIsGuest())
                  {
                    Intent loungeGuestModeDialog = new Intent(
                        UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOUNCH_GUEST_MODE_DIALOG.name());
                    loungeGuestModeDialog.putExtra("CallingScreen", LogEventHelper.convertDesktopViewPagerPageIndexToScreenName(mViewPager.getCurrentItem()));
                    loungeGuestModeDialog.putExtra("Label", "My Zone View");
                    loungeGuestModeDialog.putExtra("RETURN_TO_DESKTOP", "RETURN_TO_DESKTOP");
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(loungeGuestModeDialog);
                  }
                }
              }, 250);

              mTopBar.setTitle(getString(R.string.my_favorites));
              ((KidZoneView) mDesktopInnerViewContent.get(KID_ZONE_VIEW)).setOrChangeViewSession(false);
              break;
            case DESKTOP_VIEW:

              fragmentType = BaseFragmentEngine.FRAGMENT_TYPE.DESKTOP;
              mTopBar.setTitle(getString(R.string.my_apps));
              break;

          }

          // A timed view event is logged only for page changes after the first layout, and only
          // once a page type has been set.
          if (mIsNeedToLogEvent && fragmentType != null)
          {
            FragmentData fragmentData = new FragmentData();
            fragmentData.mFragmentType = fragmentType;
            LogEventHelperTypeView.logTimedEvent(getActivity(), fragmentData);
          }

          mIsNeedToLogEvent = true;
        }
      }

      @Override
      public void onPageScrollStateChanged(int state)
      {

      }
    });

    // After the first layout, logging is switched off for any page change made here. The pager
    // jumps to the desktop unless a stored feed-notification click makes openFeedViewIfNeeded
    // return false.
    GeneralUtils.setOnGlobalLayoutFinishListener(mViewPager, new GeneralUtils.OnGlobalLayoutFinishedListener()
    {
      @Override
      public void onLayoutFinished()
      {
        mIsNeedToLogEvent = false;

        if (openFeedViewIfNeeded(false))
        {
          mViewPager.setCurrentItem(DESKTOP_VIEW, false);
        }
      }
    });
  }

  /**
   * Connects the top bar actions to pager moves, dialogs and exit, then sets the title for the
   * current page one second later.
   */
  private void initTopBar()
  {
    mTopBar = (TopBar) mRootView.findViewById(R.id.DesktopTopBar);
    mTopBar.initTopBar(getActivity(), TopBar.TOP_BAR_TYPE.DESKTOP);
    mTopBar.setOnTopBarListener(new TopBar.OnTopBarListener()
    {
      @Override
      public void onClick(TopBar.TOP_BAR_ACTION ACTION)
      {
        switch (ACTION)
        {
          // The avatar drags the pager backward toward the kid zone, and home drags it forward
          // toward the desktop.
          case AVATAR_CLICKED:
            animatePagerTransition(false);
            break;
          case HOME_CLICKED:
            animatePagerTransition(true);
            break;
          case OPEN_PARENTAL_CONTROL:
            performParentalControlClick(false);
            break;
          case CLOCK_BUTTON_CLICK:
            DorlebexApplication.getApplicationInstance().getDorlebexTimer().startTimeReminderDialog(getActivity());
            break;
          case CHILD_LOCK_BUTTON_CLICK:
            // The safe-environment dialog opens at once only if the overlay permission is already
            // held; otherwise onActivityResult opens it after the permission screen returns with
            // OVERLAY_PERMISSION_REQUEST_CODE.
            if (PermissionsManager.checkAndRequestSystemOverlayPermission(DesktopFlowFragment.this))
            {
              openSafeEnvironmentDialog();
            }
            break;
          case EXIT_DORLEBEX:
            exitDorlebex(LogEventHelper.convertDesktopViewPagerPageIndexToScreenName(mViewPager.getCurrentItem()));
            break;
          case GO_BACK:
            getActivity().onBackPressed();
            break;
        }
      }
    });

    // The 1000 ms delay gives the pager time to be built and its page set before the title is
    // read; any failure is logged instead of thrown.
    staticHandler.postDelayed(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          switch (mViewPager.getCurrentItem())
          {
            case KID_ZONE_VIEW:
              mTopBar.setTitle(getString(R.string.my_favorites));
              break;
            case DESKTOP_VIEW:
              mTopBar.setTitle(getString(R.string.my_apps));
              break;
            case FEED_WALL_VIEW:
              mTopBar.setTitle(getString(R.string.top_pick));
              break;
          }
        }
        catch (Exception e)
        {
          AppLogger.printErrorLog(TAG, "Error when trying to set top bar title: " + e.getMessage());
        }
      }
    }, 1000);
  }

  @Override
  public void onDestroy()
  {
    // The two promoted-app managers are reset before super.onDestroy so the next desktop starts
    // with new ones.
    DorlebexApplication.getApplicationInstance().resetPromotedAppsManager();
    DorlebexApplication.getApplicationInstance().resetGlobalPromotedAppsManager();
    super.onDestroy();
  }

  /**
   * Registered parents get the select-kid dialog marked as opened by hand; guests get the
   * guest-mode prompt instead.
   */
  public void startSelecKidDialog()
  {
    if (!DorlebexApplication.getApplicationInstance().getActiveSession().getParentData().getIsGuest())
    {
      initIfNeededAndToggleSelectKidDialog(true, true);
    }
    else
    {
      Intent loungeGuestModeDialog = new Intent(
          UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOUNCH_GUEST_MODE_DIALOG.name());
      loungeGuestModeDialog.putExtra("CallingScreen", LogEventHelper.convertDesktopViewPagerPageIndexToScreenName(mViewPager.getCurrentItem()));
      loungeGuestModeDialog.putExtra("Label", "Select Kid Profile Clicked");
      LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(loungeGuestModeDialog);
    }
  }

  /**
   * Opens parental control behind the parent password; a null session does nothing, and guests get
   * the guest-mode prompt. When the flag is true, the security section of parental control opens
   * first.
   */
  private void performParentalControlClick(final boolean mIsSecurityShortCut)
  {
    DorlebexSession dorlebexSession = DorlebexApplication.getApplicationInstance().getActiveSession();
    if (dorlebexSession != null)
    {
      if (dorlebexSession.getParentData().getIsGuest())
      {
        Intent loungeGuestModeDialog = new Intent(
            UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOUNCH_GUEST_MODE_DIALOG.name());
        loungeGuestModeDialog.putExtra("CallingScreen", LogEventHelper.convertDesktopViewPagerPageIndexToScreenName(mViewPager.getCurrentItem()));
        loungeGuestModeDialog.putExtra("Label", "Parental Control Clicked");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(loungeGuestModeDialog);
      }
      else
      {
        // A password dialog that is already showing is closed and replaced, so only one is active
        // at a time.
        if (mPasswordDialog != null && mPasswordDialog.isShowing())
        {
          mPasswordDialog.closeDialog();
        }

        mPasswordDialog = new PasswordDialog(getActivity());
        mPasswordDialog.setPasswordDialogListener(new PasswordDialog.PasswordDialogListener()
        {
          @Override
          public void onActionButtonClick(boolean isPassed)
          {
            if (isPassed)
            {
              // After the password passes, block mode is stopped and the select-kid dialog closed
              // before PARENTAL_CONTROL is requested through a LOAD_FRAGMENT broadcast.
              DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper().stopBlockMode();

              initIfNeededAndToggleSelectKidDialog(false, false);
              mPasswordDialog.closeDialog();
              FragmentData fragmentData = new FragmentData();
              fragmentData.mFragmentType = BaseFragmentEngine.FRAGMENT_TYPE.PARENTAL_CONTROL;

              if (mIsSecurityShortCut)
              {
                fragmentData.mParentalControlShortcut = ParentalControlFragment.PARENTAL_SHORTCUT.SECURITY;
              }

              fragmentData.mFragmentEnterDirection = BaseFragmentEngine.FRAGMENT_ENTER_DIRECTION.RIGHT_TO_LEFT;

              Intent loadFragment = new Intent(
                  UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name());
              loadFragment.putExtra(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name(), fragmentData);
              LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(loadFragment);
            }
            else
            {
              new BasicMessageDialog(getActivity(), getString(R.string.PasswordErrorDialogTitle)).openDialog();
            }
          }
        });
        // The dialog is placed at the parental control button's screen location and tagged with
        // the current page's screen name.
        mPasswordDialog.openDialog(mTopBar.getViewLocationOnScreen(R.id.ActionParentalControlButton), "Parental Control", LogEventHelper.convertDesktopViewPagerPageIndexToScreenName(mViewPager.getCurrentItem()));
      }
    }
  }

  /**
   * Chooses how leaving is guarded. Block mode off: a kid with quit-with-password needs the
   * password, otherwise exit() runs at once. Block mode on: no kid exits at once,
   * quit-with-password needs the password, otherwise the drag-lock dialog opens. The drag-lock
   * route is used only when block mode is on and the kid does not require a password.
   */
  public void exitDorlebex(final String logTitle)
  {
    LogEventHelperTypeClick.sendExitDorlebexClickedLog(getActivity(), logTitle);
    if (!DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper().getIsBlockModeActivated())
    {
      KidData activeKid = DorlebexApplication.getApplicationInstance().getActiveSession().getKidData();
      if (activeKid != null && activeKid.getIsQuitWithPassword())
      {
        if (mPasswordDialog != null && mPasswordDialog.isShowing())
        {
          mPasswordDialog.closeDialog();
        }

        mPasswordDialog = new PasswordDialog(getActivity());
        mPasswordDialog.setPasswordDialogListener(new PasswordDialog.PasswordDialogListener()
        {
          @Override
          public void onActionButtonClick(boolean isPassed)
          {
            if (isPassed)
            {
              // A correct password logs the exit with how long the password dialog was shown, then
              // closes it and exits; a wrong one shows an error and leaves the app running.
              LogEventHelperTypeDialog.sendExitDialogViewLog(getActivity(), LogEventHelper.convertDesktopViewPagerPageIndexToScreenName(mViewPager.getCurrentItem()),
                  "By Password", mPasswordDialog.getTotalDisplayDuration());
              mPasswordDialog.closeDialog();
              exit();
            }
            else
            {
              new BasicMessageDialog(getActivity(), getString(R.string.PasswordErrorDialogTitle)).openDialog();
            }
          }
        });
        mPasswordDialog.openDialog(mTopBar.getViewLocationOnScreen(R.id.Xbutton), "Exit", LogEventHelper.convertDesktopViewPagerPageIndexToScreenName(mViewPager.getCurrentItem()));
      }
      else
      {
        exit();
      }
    }
    else
    {

      if (DorlebexApplication.getApplicationInstance().getActiveSession().getKidData() == null)
      {
        exit();
      }
      else
      {
        if (DorlebexApplication.getApplicationInstance().getActiveSession().getKidData().getIsQuitWithPassword())
        {
          if (mPasswordDialog != null && mPasswordDialog.isShowing())
          {
            mPasswordDialog.closeDialog();
          }

          mPasswordDialog = new PasswordDialog(getActivity());
          mPasswordDialog.setPasswordDialogListener(new PasswordDialog.PasswordDialogListener()
          {
            @Override
            public void onActionButtonClick(boolean isPassed)
            {
              if (isPassed)
              {
                LogEventHelperTypeDialog.sendExitDialogViewLog(getActivity(), LogEventHelper.convertDesktopViewPagerPageIndexToScreenName(mViewPager.getCurrentItem()),
                    "By Password", mPasswordDialog.getTotalDisplayDuration());
                mPasswordDialog.closeDialog();
                exit();
              }
              else
              {
                new BasicMessageDialog(getActivity(), getString(R.string.PasswordErrorDialogTitle)).openDialog();
              }
            }
          });
          mPasswordDialog.openDialog(mTopBar.getViewLocationOnScreen(R.id.Xbutton), "Exit", LogEventHelper.convertDesktopViewPagerPageIndexToScreenName(mViewPager.getCurrentItem()));
        }
        else
        {
          mDragLockToExitDialog.openDialog();
        }
      }
    }
  }

  /**
   * Tears the app down: forgets the active kid, logs the exit, ends the session, stops block and
   * lock modes, turns off relaunch on boot, cancels pending requests and frees the HTML player
   * loaded in initFragment.
   */
  private void exit()
  {
    SharedPreferencesUtils.removeSharedPreferencesData(getActivity(), "ACTIVE_KID_ID_KEY");
    LogEventHelperTypeEvent.sendActionLog(getActivity(), "Exit");
    LogEventHelperTypeEvent.sendExitDorlebexClickedLog(getActivity());
    DorlebexEventManager.endTimedEventAndGetLastScreenLabel(getActivity());
    DorlebexApplication.getApplicationInstance().stopSession();
    AppLogger.printDebbugLog("TEST", ">>>> Session ended");
    AppLogger.printDebbugLog("TEST", ">>>> Block mode activated = " + String.valueOf(DorlebexApplication.getApplicationInstance().getActiveSession().getIsBlockModeActivated()));
    AppLogger.printDebbugLog("TEST", ">>>> Lock mode activated = " + String.valueOf(DorlebexApplication.getApplicationInstance().getActiveSession().getIsLockModeActivated()));
    mSafeEnvironmentManager.stopBlockMode(false);
    mSafeEnvironmentManager.stopLockMode(false);

    GeneralSharedPreferences.setNeedToRelaunchOnBoot(getActivity(), false);

    DorlebexApplication.getApplicationInstance().getDorlebexApiManager().cancelAllRunningRequests();

    IFrameVideoPlayerFragment.releaseHtmlPlayerResource();

    // The activity is sent to the back and finished 100 ms later, only if the fragment is still
    // attached to it.
    mRootView.postDelayed(new Runnable()
    {
      @Override
      public void run()
      {
        if (getActivity() != null)
        {
          getActivity().moveTaskToBack(true);
          getActivity().finish();
        }
      }
    }, 100);
  }

  /**
   * Opens the block and block-and-lock toggles; a call while the dialog is already on screen
   * returns without doing anything. Each toggle closes the dialog, then guests get the guest-mode
   * prompt and registered parents the password check.
   */
  public void openSafeEnvironmentDialog()
  {
    //create dialog just if needed
    if (mToggleSafeEnvironmentDialog == null || !mToggleSafeEnvironmentDialog.isShowing())
    {
      mToggleSafeEnvironmentDialog = new ToggleSafeEnvironmentDialog(getActivity());
    }
    else
    {
      //dialog is already shown
      return;
    }

    mToggleSafeEnvironmentDialog.setToggleSafeEnvironmentDialogListener(new ToggleSafeEnvironmentDialog.ToggleSafeEnvironmentDialogListener()
    {
      @Override
      public void onToggleBlockMode(final boolean currentState)
      {
        mToggleSafeEnvironmentDialog.closeDialog();
        if (DorlebexApplication.getApplicationInstance().getActiveSession().getParentData().getIsGuest())
        {
          Intent loungeGuestModeDialog = new Intent(
              UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOUNCH_GUEST_MODE_DIALOG.name());
          loungeGuestModeDialog.putExtra("CallingScreen", LogEventHelper.convertDesktopViewPagerPageIndexToScreenName(mViewPager.getCurrentItem()));
          loungeGuestModeDialog.putExtra("Label", "Block Mode Clicked");
          LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(loungeGuestModeDialog);
        }
        else
        {
          if (mPasswordDialog != null && mPasswordDialog.isShowing())
          {
            mPasswordDialog.closeDialog();
          }

          mPasswordDialog = new PasswordDialog(getActivity());
          mPasswordDialog.setPasswordDialogListener(new PasswordDialog.PasswordDialogListener()
          {
            @Override
            public void onActionButtonClick(boolean isPassed)
            {
              // A password result that arrives after the fragment is detached is ignored on this
              // path.
              if (isDetached())
              {
                // the fragment is not active
                return;
              }

              if (isPassed)
              {
                // currentState is the mode's state before the toggle, so the log records the new
                // state: on becomes "Off" and off becomes "On".
                LogEventHelperTypeEvent.sendSafeModeChangeLog(getActivity(), "Extra Safety - Block Mode Change", currentState ? "Off" : "On");
                mPasswordDialog.closeDialog();

                // If the mode was on it is stopped, and if it was off it is started through
                // handleBlockModeLogics; a closable dialog that hides the navigation bars follows
                // both.
                if (currentState)
                {
                  mSafeEnvironmentManager.stopBlockMode(true);
                }
                else
                {
                  mSafeEnvironmentManager.handleBlockModeLogics();
                }

                new HideNavigationBarsClosableDialog(getActivity()).openDialog();
              }
              else
              {
                new BasicMessageDialog(getActivity(), getString(R.string.PasswordErrorDialogTitle)).openDialog();
              }
            }
          });
          mPasswordDialog.openDialog(mTopBar.getViewLocationOnScreen(R.id.ActionParentalControlButton), "Parental Control", LogEventHelper.convertDesktopViewPagerPageIndexToScreenName(mViewPager.getCurrentItem()));
        }
      }

      @Override
      public void onToggleBlockAndLock(final boolean currentState)
      {
        mToggleSafeEnvironmentDialog.closeDialog();
        if (DorlebexApplication.getApplicationInstance().getActiveSession().getParentData().getIsGuest())
        {
          Intent loungeGuestModeDialog = new Intent(
              UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOUNCH_GUEST_MODE_DIALOG.name());
          loungeGuestModeDialog.putExtra("CallingScreen", LogEventHelper.convertDesktopViewPagerPageIndexToScreenName(mViewPager.getCurrentItem()));
          loungeGuestModeDialog.putExtra("Label", "Block And Lock Mode Clicked");
          LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(loungeGuestModeDialog);
        }
        else
        {
          if (mPasswordDialog != null && mPasswordDialog.isShowing())
          {
            mPasswordDialog.closeDialog();
          }

          mPasswordDialog = new PasswordDialog(getActivity());
          mPasswordDialog.setPasswordDialogListener(new PasswordDialog.PasswordDialogListener()
          {
            @Override
            public void onActionButtonClick(boolean isPassed)
            {
              if (isPassed)
              {
                // Block And Lock
                LogEventHelperTypeEvent.sendSafeModeChangeLog(getActivity(), "Extra Safety - Lock Mode Change", currentState ? "Off" : "On");
                mPasswordDialog.closeDialog();

                // Turning lock on first stops block mode without its own flag, then starts block
                // and lock together; turning it off only stops lock mode.
                if (currentState)
                {
                  mSafeEnvironmentManager.stopLockMode(true);
                }
                else
                {
                  mSafeEnvironmentManager.stopBlockMode(false);
                  mSafeEnvironmentManager.handleBlockAndLockLogics();
                }

                new HideNavigationBarsClosableDialog(getActivity()).openDialog();
              }
              else
              {
                new BasicMessageDialog(getActivity(), getString(R.string.PasswordErrorDialogTitle)).openDialog();
              }
            }
          });
          mPasswordDialog.openDialog(mTopBar.getViewLocationOnScreen(R.id.ActionParentalControlButton), "Parental Control", LogEventHelper.convertDesktopViewPagerPageIndexToScreenName(mViewPager.getCurrentItem()));
        }
      }
    });

    mToggleSafeEnvironmentDialog.openDialog(LogEventHelper.convertDesktopViewPagerPageIndexToScreenName(mViewPager.getCurrentItem()));
  }

  /**
   * Hands the new intent on to SafeEnvironmentManager so it can continue its mode logic.
   */
  public void handleNewIntent()
  {
    mSafeEnvironmentManager.continueHandleSafeEnvironmentModeLogics();
  }

  /**
   * Copies an image that was shared into the app into the active kid's gallery folder and opens
   * the gallery. The path comes from MainActivity; a null path does nothing.
   */
  public void saveSharedUserImageToKidGalleryAndOpenIt()
  {
    final String path = ((MainActivity) getActivity()).getPassedSharedImage();
    if (path != null)
    {
      // The work runs 250 ms later and is skipped if the fragment is no longer in MainActivity or
      // the session is missing or belongs to a guest.
      staticHandler.postDelayed(new Runnable()
      {
        @Override
        public void run()
        {
          if (getActivity() instanceof MainActivity)
          {
            if (path != null)
            {
              DorlebexSession activeSession = DorlebexApplication.getApplicationInstance().getActiveSession();
              if (activeSession != null && !activeSession.getParentData().getIsGuest())
              {
                GalleryFragmentHelper.copyImageToKidGalleryFolder(getActivity(), path);

                //Open Gallery Fragment
                ContentItem contentItem = new ContentItem();
                contentItem.setContentType(ContentRequestAttr.CONTENT_TYPE.IMAGE);
                contentItem.setItemType(ContentRequestAttr.ITEM_TYPE.GALLERY);

                FragmentData fragmentData = new FragmentData();
                fragmentData.mFragmentType = BaseFragmentEngine.FRAGMENT_TYPE.GALLERY;
                fragmentData.mContentItem = contentItem;
                fragmentData.mFragmentEnterDirection = BaseFragmentEngine.FRAGMENT_ENTER_DIRECTION.RIGHT_TO_LEFT;

                Intent loadFragment = new Intent(
                    UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name());
                loadFragment.putExtra(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name(), fragmentData);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(loadFragment);
              }
            }
          }
        }
      }, 250);
    }
  }

  /**
   * An overlay permission result on Android M and later reopens the safe-environment dialog if
   * drawing overlays is now allowed; every result is also passed to the kid zone page.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    AppLogger.printDebbugLog(TAG, ">>>onActivityResult: " + TAG);
    if (requestCode == PermissionsManager.OVERLAY_PERMISSION_REQUEST_CODE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
    {
      if (Settings.canDrawOverlays(getActivity()))
      {
        openSafeEnvironmentDialog();
      }
    }

    ((KidZoneView) (mDesktopInnerViewContent.get(KID_ZONE_VIEW))).invokeOnActivityResult(requestCode, resultCode, data);

    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Results go to PermissionsManager first, then to both pages, so each part that asked for
   * permissions sees its answer.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    permissionsManager.onRequestPermissionsResultDesktop(requestCode, permissions, grantResults, this);

    ((KidZoneView) (mDesktopInnerViewContent.get(KID_ZONE_VIEW))).invokeOnPermissionsResult(requestCode, permissions, grantResults);
    ((DesktopViewPagerPageLobby) (mDesktopInnerViewContent.get(DESKTOP_VIEW))).invokeOnPermissionsResult(requestCode, permissions, grantResults);
  }

  /**
   * Registers the receiver for exactly the five types in the listener map; a failure is logged and
   * the fragment goes on without those updates.
   */
  private void registerBroadcastRecievers()
  {
    try
    {
      LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mUserInterfaceUpdateBroadcastReciever, UserInterfaceUpdateBroadcastReciever.getIntentFilter(
          UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.REFRESH_LIKE_STATUS,
          UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.PROMOTED_APPS_RECEIVED,
          UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.USER_VALIDATED,
          UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOUNCH_LOADING_PROGRESS_DIALOG,
          UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.CLOSE_LOADING_PROGRESS_DIALOG
      ));
    }
    catch (Exception e)
    {
      AppLogger.printErrorLog(TAG, "Error registering Broadcast recievers In DesktopFlowFragment\n\n" + e.getMessage());
    }
  }

  private void UnregisterActivationDialogReceiver()
  {
    try
    {
      LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mActivationDialogReceiver);
    }
    catch (Exception e)
    {
      AppLogger.printErrorLog(TAG, "Error UN registering Broadcast recievers In DesktopFlowFragment\n\n" + e.getMessage());
    }
  }

  private void unRegisterBroadcastRecievers()
  {
    try
    {
      LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUserInterfaceUpdateBroadcastReciever);
    }
    catch (Exception e)
    {
      AppLogger.printErrorLog(TAG, "Error UN registering Broadcast recievers In DesktopFlowFragment\n\n" + e.getMessage());
    }
  }

  /**
   * Creates the select-kid dialog and its listeners once, then opens or closes it. The flag passed
   * as isOpenedManually reaches openDialog only when open is true.
   */
  private void initIfNeededAndToggleSelectKidDialog(boolean open, boolean isOpenedManually)
  {
    // still not initialize
    if (mSelectKidDialog == null)
    {
      mSelectKidDialog = new SelectKidDialog(getActivity());
      mSelectKidDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
      {
        @Override
        public void onDismiss(DialogInterface dialog)
        {
          // Each dismissal logs how long the dialog was on screen.
          LogEventHelperTypeDialog.sendSwitchKidProfileDialogLog(getActivity(), mSelectKidDialog.getTotalDisplayDuration());
        }
      });

      mSelectKidDialog.setSelectKidDialogListener(new SelectKidDialog.SelectKidDialogListener()
      {
        @Override
        public void onKidSelected(final String selectedKidID)
        {
          LogEventHelperTypeClick.sendKidSelectedLog(getActivity());
          // Called for its side effect: a stored feed-notification click is consumed here even
          // while the select-kid popup is required.
          openFeedViewIfNeeded(true);
          mSelectKidDialog.closeDialog();

          // Picking the kid who is already active only closes the dialog; the session switch below
          // runs for a different kid or when none is active.
          if (DorlebexApplication.getApplicationInstance().getActiveSession().getActiveKidID() == null || !DorlebexApplication.getApplicationInstance().getActiveSession().getActiveKidID().equals(selectedKidID))
          {
            KidData lastSessionActiveKid = DorlebexApplication.getApplicationInstance().getActiveSession().getKidData();
            // The previous kid's timer is stopped before the session changes, so it does not keep
            // running for the new kid.
            if (lastSessionActiveKid != null && lastSessionActiveKid.getIsTimerEnabled())
            {
              // stop current kid timer
              DorlebexApplication.getApplicationInstance().getDorlebexTimer().stopTimer();
            }

            // Session update comes first because the feed load, timer check, kid zone, desktop
            // session and shared-image save below all read the new active kid.
            DorlebexApplication.getApplicationInstance().updateSession(selectedKidID);
            mPromotedPanelHelper.loadFeedFromServer(getActivity(), "0");

            // check timer state
            checkTimerStateAndStartIfNeeded();

            ((KidZoneView) mDesktopInnerViewContent.get(KID_ZONE_VIEW)).setOrChangeViewSession(true);
            DesktopEngine.startSession(getActivity(), mTopBar, (DesktopViewPagerPageLobby) mDesktopInnerViewContent.get(DESKTOP_VIEW), (KidZoneView) mDesktopInnerViewContent.get(KID_ZONE_VIEW));

            saveSharedUserImageToKidGalleryAndOpenIt();

            LogEventHelperTypeEvent.sendActionLog(getActivity(), "Profile change");
          }
        }

        @Override
        public void onAddAnotherChildClicked()
        {
          // The parent is read from the database rather than the session; a null or guest parent
          // gets the create-account prompt instead of the password check.
          ParentData parentData = DorlebexApplication.getApplicationInstance().getDatabase().getParentTable().loadParent();
          if (parentData != null && !parentData.getIsGuest())
          {
            if (mPasswordDialog != null && mPasswordDialog.isShowing())
            {
              mPasswordDialog.closeDialog();
            }

            mPasswordDialog = new PasswordDialog(getActivity());
            mPasswordDialog.setPasswordDialogListener(new PasswordDialog.PasswordDialogListener()
            {
              @Override
              public void onActionButtonClick(boolean isPassed)
              {
                if (isPassed)
                {
                  DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper().stopBlockMode();
                  mSelectKidDialog.closeDialog();
                  mPasswordDialog.closeDialog();
                  // Marks the fragment as not visible to the user before the next fragment loads;
                  // resumeAndRefreshFragmentViewAndDataState reads this hint.
                  setUserVisibleHint(false);
                  FragmentData fragmentData = new FragmentData();
                  fragmentData.mFragmentType = BaseFragmentEngine.FRAGMENT_TYPE.CREATE_KID_PROFILE;
                  fragmentData.mFragmentEnterDirection = BaseFragmentEngine.FRAGMENT_ENTER_DIRECTION.RIGHT_TO_LEFT;

                  Intent loadFragment = new Intent(
                      UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name());
                  loadFragment.putExtra(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name(), fragmentData);
                  LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(loadFragment);
                }
                else
                {
                  new BasicMessageDialog(getActivity(), getString(R.string.PasswordErrorDialogTitle)).openDialog();
                }
              }
            });
            mPasswordDialog.openDialog(null, "Create Kid Funnel", LogEventHelper.convertDesktopViewPagerPageIndexToScreenName(mViewPager.getCurrentItem()));
          }
          else
          {
            final BasicMessageWithButtonDialog basicMessageWithButtonDialog = new BasicMessageWithButtonDialog(getActivity(), "Only registered users can use this feature!", "Create Account");
            basicMessageWithButtonDialog.setOnBasicMessageWithButtonDialogListener(new BasicMessageWithButtonDialog.OnBasicMessageWithButtonDialogListener()
            {
              @Override
              public void onActionButtonClick()
              {
                mSelectKidDialog.closeDialog();
                basicMessageWithButtonDialog.closeDialog();
                setUserVisibleHint(false);

                FragmentData fragmentData = new FragmentData();
                fragmentData.mFragmentType = BaseFragmentEngine.FRAGMENT_TYPE.REGISTRATION;
                fragmentData.mFragmentEnterDirection = BaseFragmentEngine.FRAGMENT_ENTER_DIRECTION.RIGHT_TO_LEFT;

                Intent loadFragment = new Intent(
                    UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name());
                loadFragment.putExtra(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name(), fragmentData);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(loadFragment);
              }

              @Override
              public void onSecondActionButtonClick()
              {

              }
            });
            basicMessageWithButtonDialog.openDialog();
          }
        }

        @Override
        public void onParentalControlClick()
        {
          performParentalControlClick(false);
        }

        @Override
        public void onAccidentlyOpen()
        {
          // user select this option if he press on the button accidently, so just exit
          exitDorlebex("From Select Kid Dialog");
        }
      });
    }

    // open shows the dialog, and passing false closes it; onPause and the parental control flow
    // use false to hide it.
    if (open)
    {
      mSelectKidDialog.openDialog(isOpenedManually);
    }
    else
    {
      mSelectKidDialog.closeDialog();
    }
  }

  /**
   * Schedules the rate-us check 500 ms after the desktop is shown again, only when the package
   * name is "com.dorlebex".
   */
  public void startRateUsDialogIfNeeded()
  {
    // The rate-us flow runs only when the app's package name is exactly "com.dorlebex".
    if (getActivity().getPackageName().equals("com.dorlebex"))
    {
      // Everything already queued on staticHandler is dropped before the check is posted, so
      // earlier delayed tasks on it do not run.
      staticHandler.removeCallbacksAndMessages(null);
      staticHandler.postDelayed(new Runnable()
      {
        @Override
        public void run()
        {
          if (RateUsDialog.checkIfLounchNeeded(getActivity()))
          {
            // Reporting requires the parent password and then opens parental control at the
            // support section; the store button opens the Google Play page for "com.dorlebex".
            rateUsDialog = new RateUsDialog(getActivity(), new RateUsDialog.IOnParentalActionListener()
            {
              @Override
              public void onReport()
              {
                if (getActivity() != null && !getActivity().isFinishing())
                {
                  final PasswordDialog passwordDialog = new PasswordDialog(getActivity());
                  passwordDialog.setPasswordDialogListener(new PasswordDialog.PasswordDialogListener()
                  {
                    @Override
                    public void onActionButtonClick(boolean isPassed)
                    {
                      if (isPassed)
                      {
                        passwordDialog.closeDialog();

                        if (rateUsDialog != null)
                        {
                          rateUsDialog.closeDialog();
                        }

                        FragmentData fragmentData = new FragmentData();
                        fragmentData.mFragmentType = BaseFragmentEngine.FRAGMENT_TYPE.PARENTAL_CONTROL;
                        fragmentData.mParentalControlShortcut = ParentalControlFragment.PARENTAL_SHORTCUT.SUPPORT;
                        fragmentData.mFragmentEnterDirection = BaseFragmentEngine.FRAGMENT_ENTER_DIRECTION.RIGHT_TO_LEFT;

                        Intent loadFragment = new Intent(
                            UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name());
                        loadFragment.putExtra(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name(), fragmentData);
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(loadFragment);
                      }
                      else
                      {
                        new BasicMessageDialog(getActivity(), getActivity().getString(R.string.PasswordErrorDialogTitle)).openDialog();
                      }
                    }
                  });
                  passwordDialog.openDialog(null, "Rate Us", "Desktop View");
                }
              }

              @Override
              public void onGoToPlayStore()
              {
                DesktopViewPagerPageLobby.openGooglePlay(getActivity(), false, "com.dorlebex");
              }
            });
            rateUsDialog.openDialog(LogEventHelper.convertDesktopViewPagerPageIndexToScreenName(mViewPager.getCurrentItem()));
          }
        }
      }, 500);
    }
  }

  public void setFragmentData(FragmentData fragmentData)
  {
    mFragmentData = fragmentData;
  }

  /**
   * Returns to the desktop page only while the fragment is visible and hinted, closing the
   * safe-environment dialog first; the move is not logged as a page view.
   */
  public void resetDesktopView()
  {
    if (isVisible() && getUserVisibleHint())
    {
      if (mToggleSafeEnvironmentDialog != null)
      {
        mToggleSafeEnvironmentDialog.closeDialog();
      }

      mIsNeedToLogEvent = false;
      mViewPager.setCurrentItem(DESKTOP_VIEW);
    }
  }

  /**
   * Returns true when the desktop should be the starting page. A stored feed-notification click
   * makes it return false and removes the key, but only when no kid has to be selected first or
   * the call comes from a kid selection. Example: key present and no popup needed gives false; key
   * absent gives true.
   */
  private boolean openFeedViewIfNeeded(boolean isOnKidSelect)
  {
    boolean openDesktopAsDefaultView = true;
    String indicateFeedNotificationClickValue = SharedPreferencesUtils.loadSharedPreferencesData(getActivity(), "IS_FEED_NOTIFICATION_CLICK_KEY");
    if (indicateFeedNotificationClickValue != null && (!DesktopEngine.getIsNeedToPopUpSelectKidDialog() || isOnKidSelect))
    {
      SharedPreferencesUtils.removeSharedPreferencesData(getActivity(), "IS_FEED_NOTIFICATION_CLICK_KEY");
      openDesktopAsDefaultView = false;
    }

    return openDesktopAsDefaultView;
  }

  /**
   * Rebuilds the drag-lock dialog, refreshes both pages and resets the top bar title for the
   * current page, so text follows the current language.
   */
  public void updateTextFields()
  {
    initDialogs();
    ((KidZoneView) mDesktopInnerViewContent.get(KID_ZONE_VIEW)).refreshLayout();
    ((DesktopViewPagerPageLobby) mDesktopInnerViewContent.get(DESKTOP_VIEW)).refreshLayout();

    switch (mViewPager.getCurrentItem())
    {
      case KID_ZONE_VIEW:
        mTopBar.setTitle(getString(R.string.my_favorites));
        break;
      case DESKTOP_VIEW:
        mTopBar.setTitle(getString(R.string.my_apps));
        break;
      case FEED_WALL_VIEW:
        mTopBar.setTitle(getString(R.string.top_pick));
        break;
    }
  }

  /**
   * Refreshes the single matching item in the lobby's adapter; a null application, missing lobby
   * or missing adapter does nothing.
   */
  public void refreshDesktop(ApplicationData applicationData)
  {
    DesktopViewPagerPageLobby desktopView = (DesktopViewPagerPageLobby) mDesktopInnerViewContent.get(DESKTOP_VIEW);
    if (applicationData != null && desktopView != null && desktopView.getAdapter() != null)
    {
      desktopView.getAdapter().refreshOneItem(applicationData);
    }
  }

  @Override
  public void delegateBottomBarClick(int clickX, int clickY)
  {
    // Bottom bar tap coordinates are handed to the promoted panel helper.
    mPromotedPanelHelper.handleBottomBarClick(clickX, clickY);
  }

  /**
   * Starts the desktop session with the top bar and both pages, the same call the resume path and
   * kid selection make.
   */
  public void startSession()
  {
    DesktopEngine.startSession(getActivity(), mTopBar, (DesktopViewPagerPageLobby) mDesktopInnerViewContent.get(DESKTOP_VIEW), (KidZoneView) mDesktopInnerViewContent.get(KID_ZONE_VIEW));
  }

  // forward drags the pager towards the next page, otherwise towards the previous one
  private void animatePagerTransition(final boolean forward)
  {
    // Home and avatar buttons and the pager stay disabled during the 500 ms drag so a second
    // transition cannot start; both end and cancel turn them back on.
    mTopBar.toggleHomeAndAvatarButtonEnable(false);
    mViewPager.setEnabled(false);

    // The animated value runs from 0 to the pager width, so the total drag is one page. Example:
    // width 1080 and values 0, 120, 400 give drag steps of 120 and 280.
    ValueAnimator animator = ValueAnimator.ofInt(0, mViewPager.getWidth());
    animator.addListener(new Animator.AnimatorListener()
    {
      @Override
      public void onAnimationStart(Animator animation)
      {

      }

      @Override
      public void onAnimationEnd(Animator animator)
      {
        // If the fragment is detached when the animation ends or is cancelled, nothing is
        // restored.
        if (isDetached())
        {
          return;
        }

        if (mViewPager != null)
        {
          // The fake drag is ended only if it is still active, and an exception while ending it is
          // swallowed.
          if (mViewPager.isFakeDragging())
          {
            try
            {
              mViewPager.endFakeDrag();
            }
            catch (Exception e)
            {
            }
          }

          mViewPager.setEnabled(true);
        }

        if (mTopBar != null)
        {
          mTopBar.toggleHomeAndAvatarButtonEnable(true);
        }
      }

      @Override
      public void onAnimationCancel(Animator animator)
      {
        if (isDetached())
        {
          return;
        }

        if (mViewPager != null)
        {
          if (mViewPager.isFakeDragging())
          {
            try
            {
              mViewPager.endFakeDrag();
            }
            catch (Exception e)
            {
            }
          }

          mViewPager.setEnabled(true);
        }

        mTopBar.toggleHomeAndAvatarButtonEnable(true);
      }

      @Override
      public void onAnimationRepeat(Animator animation)
      {

      }
    });
    animator.setInterpolator(new AccelerateInterpolator());
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
    {
      // Belongs to this listener instance, so each new transition starts counting from 0.
      private int oldDragPosition = 0;

      @Override
      public void onAnimationUpdate(ValueAnimator animation)
      {
        int dragPosition = (Integer) animation.getAnimatedValue();
        int dragOffset = dragPosition - oldDragPosition;
        oldDragPosition = dragPosition;

        if (mViewPager != null)
        {
          try
          {
            if (mViewPager != null)
            {
              if (!mViewPager.isFakeDragging())
              {
                mViewPager.beginFakeDrag();
              }

              // Only the change since the last frame is applied. A forward move drags by a
              // negative amount (for example -120 then -280), which moves toward the next page; a
              // backward move drags by the positive amount.
              mViewPager.fakeDragBy(dragOffset * (forward ? -1 : 1));
            }
          }
          catch (Exception e)
          {
          }
        }
      }
    });
    animator.setDuration(500);

    try
    {
      if (mViewPager != null)
      {
        // The fake drag begins before the animator starts; the update listener begins it again
        // only if it is no longer dragging.
        mViewPager.beginFakeDrag();
      }
    }
    catch (Exception e)
    {
    }

    animator.start();
  }

  private void initParentalControlDrawer()
  {
  }

}
