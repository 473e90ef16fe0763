/*
 * Handles package-added and package-removed events that arrive as intent extras, running on the
 * IntentService worker thread. onHandleIntent reads the event code, package name and replaced
 * flag, then calls one of two handlers. An added launchable app that is unknown or not yet synced
 * is described from PackageManager. A promoted app may be approved locally for the active kid, and
 * the app is then sent to the server, whose approval callback logs, notifies and refreshes the
 * desktop. A removed app is deleted from the apps and kid-apps tables unless the removed event has
 * the replaced flag set.
 */
package com.dorlebex.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import com.dorlebex.R;
import com.dorlebex.application.AppsEngine;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeEvent;
import com.dorlebex.lib.app.data_infrastructure.ApplicationData;
import com.dorlebex.lib.app.data_infrastructure.KidData;
import com.dorlebex.lib.app.data_infrastructure.ServerPropertiesObj;
import com.dorlebex.lib.application.LibApplication;
import com.dorlebex.lib.database.general.DatabaseManager;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.notifications.AppInstalledApprovedNotification;
import com.dorlebex.recievers_and_listeners.UserInterfaceUpdateBroadcastReciever;

import java.util.ArrayList;

@Deprecated
public class InstallDeletePackageActionService
  extends IntentService
{
  /**
   * Extra keys and event codes for the incoming intent; the string literals read in onHandleIntent
   * have the same values as these keys.
   */
  public static final String PACKAGE_ACTION_EVENT_KEY = "packageActionEvent";
  public static final String PACKAGE_NAME_KEY = "packageNameKey";
  public static final String PACKAGE_REPLACED_KEY = "packageReplacedKey";
  public static final int PACKAGE_ADDED_EVENT = 1;
  public static final int PACKAGE_REMOVED_EVENT = 2;
  private DatabaseManager mDatabaseManager;
  
  public InstallDeletePackageActionService(String name)
  {
    super(name);
  }
  
  /**
   * Android creates services through a no-argument constructor; this one gives the worker thread a
   * fixed name.
   */
  public InstallDeletePackageActionService()
  {
    super("InstallDeleteActionServiceHandler");
  }
  
  protected void onHandleIntent(Intent intent)
  {
    if (DorlebexApplication.getApplicationInstance() != null) {
      mDatabaseManager = DorlebexApplication.getApplicationInstance().getDatabase();
    }
    // A new manager is created only when none is held, so one obtained for an earlier intent is
    // kept if the application instance is now null.
    if (mDatabaseManager == null) {
      mDatabaseManager = new DatabaseManager(getApplicationContext());
    }
    if (intent != null)
    {
      // A missing event extra defaults to -1, which matches neither case, so the intent is
      // ignored; any other unknown code is ignored the same way.
      int packageEvent = intent.getIntExtra("packageActionEvent", -1);
      String packageName = intent.getStringExtra("packageNameKey");
      boolean replaced = intent.getBooleanExtra("packageReplacedKey", false);
      switch (packageEvent)
      {
      case PACKAGE_ADDED_EVENT: 
        handlePackageIstalled(packageName, replaced);
        break;
      case PACKAGE_REMOVED_EVENT: 
        handlePackageRemoved(packageName, replaced);
      }
    }
  }
  
  /**
   * Records a newly installed app and sends it to the server for approval, doing nothing for
   * packages already stored as synced.
   */
  private void handlePackageIstalled(String packageName, boolean replaced)
  {
    AppLogger.printWarningLog("--------------------   ADDED application package : " + packageName + 
      "   ------------------\n");
    if (packageName != null)
    {
      PackageManager pm = getPackageManager();
      Intent firstActivityIntent = pm.getLaunchIntentForPackage(packageName);
      // Packages with no launch intent stop here, so only launchable apps are recorded.
      if (firstActivityIntent == null) {
        return;
      }
      ActivityInfo aInfo = null;
      ApplicationInfo aInfos = null;
      try
      {
        aInfos = pm.getApplicationInfo(packageName, 0);
        aInfo = pm.getActivityInfo(firstActivityIntent.getComponent(), 0);
      }
      catch (PackageManager.NameNotFoundException e)
      {
        // A failed lookup leaves one or both infos null, and the check below then ends the handler
        // without recording anything.
        AppLogger.printErrorLog("Error Gathering application info \n + " + e.getMessage());
      }
      if ((aInfos != null) && (aInfo != null))
      {
        AppLogger.printWarningLog("--------------------   APP NAME ->>>>>>>> : " + pm.getApplicationLabel(aInfos)
          .toString() + "   ------------------\n");
        
        ApplicationData loadedUnAllowedAppData = null;
        ArrayList<ApplicationData> loadedUnAllowedApps = DorlebexApplication.getApplicationInstance().getDatabase().getAppsTable().loadApps(packageName);
        if ((loadedUnAllowedApps != null) && (!loadedUnAllowedApps.isEmpty())) {
          loadedUnAllowedAppData = loadedUnAllowedApps.get(0);
        }
        // Continues only when the package is absent from the apps table or its first stored entry
        // has the synced flag false.
        if ((loadedUnAllowedAppData == null) || (!loadedUnAllowedAppData.getIsSynced()))
        {
          ApplicationData appData = new ApplicationData();
          appData.setPackageName(packageName);
          appData.setActivityName(aInfo.name);
          appData.setName(pm.getApplicationLabel(aInfos).toString());
          // The icon is stored as the app's icon resource id written as decimal text.
          appData.setIconIdentifier(String.valueOf(aInfos.icon));
          
          // Promoted apps get extra handling: a local approval for the active kid when single-app
          // sync is off, an install log event, and removal of their promoted content.
          if (DorlebexApplication.getApplicationInstance().getGlobalPromotedAppsManager().getIsPromotedApp(packageName))
          {
            ServerPropertiesObj serverPropertiesObj = DorlebexApplication.getApplicationInstance()
              .getServerProperties();
            // A null ServerPropertiesObj also skips the local approval.
            if ((serverPropertiesObj != null) && (!serverPropertiesObj.getIsSyncSingleAppsActivated()))
            {
              String activeKidId = DorlebexApplication.getApplicationInstance().getActiveSession().getActiveKidID();
              if (activeKidId != null)
              {
                ArrayList<KidData> loadedKids = DorlebexApplication.getApplicationInstance()
                  .getDatabase()
                  .getKidsTable()
                  .loadKids(activeKidId);
                if ((loadedKids != null) && (!loadedKids.isEmpty()))
                {
                  KidData loadedKidData = loadedKids.get(0);
                  if (loadedKidData != null)
                  {
                    // Example: a kid with no stored gender or age gets gender ALL and ages 0 to
                    // 99; a kid whose age is "7" gets both bounds set to "7", so the filter covers
                    // that single age.
                    String genderFilter = KidData.KID_GENDER.ALL.getValue();
                    String lowerAgeFilter = String.valueOf(0);
                    String upperAgeFilter = String.valueOf(99);
                    if (loadedKidData.getKidGender() != null) {
                      genderFilter = loadedKidData.getKidGender().getValue();
                    }
                    if (loadedKidData.getKidAge() != null) {
                      lowerAgeFilter = upperAgeFilter = loadedKidData.getKidAge();
                    }
                    // The entry is written as new, allowed and synced, carrying the kid's gender
                    // and age filters.
                    appData.setIsNewApp(true);
                    appData.setIsAllowedByDorlebex(true);
                    appData.setIsSynced(true);
                    appData.setGenderFilter(genderFilter);
                    appData.setLowerAgeFilter(lowerAgeFilter);
                    appData.setUpperAgeFilter(upperAgeFilter);
                    ArrayList<ApplicationData> loadedApsList = new ArrayList();
                    loadedApsList.add(appData);
                    DorlebexApplication.getApplicationInstance().getDatabase().getAppsTable()
                      .insertApps(loadedApsList);
                    // Runs after the insert; then a REFRESH_DESKTOP broadcast with no extras is
                    // sent within this process.
                    AppsEngine.insertKidApplications();
                    Intent updateIntent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.REFRESH_DESKTOP
                      .name());
                    LocalBroadcastManager.getInstance(this).sendBroadcast(updateIntent);
                    // Any failure while notifying the safe-environment helper is swallowed so the
                    // install handling continues.
                    try
                    {
                      DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper()
                        .notifySafeEnvironmentSessionHaveBeenChanged();
                    }
                    catch (Exception localException) {}
                  }
                }
              }
            }
            // Sent for every promoted app, whether or not the local approval above ran.
            LogEventHelperTypeEvent.sendPromotedAppInstalledLog(getApplicationContext(), 
              appData);
            try
            {
              // Failures here are only logged; the server sync below still runs.
              LibApplication.getApplicationInstance().getDatabase().getPromotedContentTable()
                .deletePromotedContent(packageName);
            }
            catch (Exception e)
            {
              AppLogger.printErrorLog("Install", "Error when trying to delete promoted content data: "
                + e.getMessage());
            }
          }
          // Every new or unsynced app, promoted or not, goes to the server sync as a one-element
          // list.
          ArrayList<ApplicationData> apps = new ArrayList();
          apps.add(appData);
          
          AppsEngine.syncAppsWithServer(false, apps, new AppsEngine.IOnAppApprovedListener()
          {
            // Runs for an app the server approves; a null app is ignored. It logs the change and
            // the approval, posts a notification, and sends REFRESH_DESKTOP carrying the approved
            // app, using the action name as the extra key.
            public void onAppAproved(ApplicationData app)
            {
              if (app != null)
              {
                LogEventHelperTypeEvent.sendApplicationChangedLog(InstallDeletePackageActionService.this, app.getPackageName(), true);
                
                LogEventHelperTypeEvent.sendAppApprovedLog(InstallDeletePackageActionService.this, app.getName());
                
                AppInstalledApprovedNotification.createAndPublishNewAppApprovedNotification(
                  InstallDeletePackageActionService.this, app.getName(), 
                  InstallDeletePackageActionService.this.getString(R.string.app_is_approved_by_dorlebex));
                
                Intent updateIntent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.REFRESH_DESKTOP.name());
                updateIntent.putExtra(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.REFRESH_DESKTOP.name(), 
                  app);
                LocalBroadcastManager.getInstance(InstallDeletePackageActionService.this).sendBroadcast(updateIntent);
                try
                {
                  DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper()
                    .notifySafeEnvironmentSessionHaveBeenChanged();
                }
                catch (Exception localException) {}
              }
            }
          });
        }
      }
    }
  }
  
  /**
   * Removes an uninstalled package's records; events with the replaced flag set are ignored, so
   * their stored data stays.
   */
  private void handlePackageRemoved(String packageName, boolean replaced)
  {
    if ((packageName != null) && (!replaced))
    {
      ApplicationData loadedAppData = null;
      ArrayList<ApplicationData> loadedApps = DorlebexApplication.getApplicationInstance().getDatabase().getAppsTable().loadApps(packageName);
      if ((loadedApps != null) && (!loadedApps.isEmpty())) {
        loadedAppData = loadedApps.get(0);
      }
      // The change log is sent only when the stored app was allowed; the deletion below happens
      // either way.
      if ((loadedAppData != null) && (loadedAppData.getIsAllowedByDorlebex())) {
        LogEventHelperTypeEvent.sendApplicationChangedLog(this, packageName, false);
      }
      // Only the package name is set, and that is all the two delete calls receive to identify the
      // app.
      ApplicationData appData = new ApplicationData();
      appData.setPackageName(packageName);
      
      ArrayList<ApplicationData> apps = new ArrayList();
      apps.add(appData);
      DorlebexApplication.getApplicationInstance().getDatabase().getAppsTable().deleteApps(apps);
      DorlebexApplication.getApplicationInstance().getDatabase().getKidAppsTable().deleteApps(null, apps);
      Intent intent = new Intent();
      // FLAG_INCLUDE_STOPPED_PACKAGES exists from API 12, so it is added only there; it lets the
      // broadcast reach apps in the stopped state.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
      }
      sendBroadcast(intent);
      try
      {
        DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper()
          .notifySafeEnvironmentSessionHaveBeenChanged();
      }
      catch (Exception localException) {}
    }
  }
}
