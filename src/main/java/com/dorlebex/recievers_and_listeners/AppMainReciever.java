package com.dorlebex.recievers_and_listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import com.dorlebex.application.AppsEngine;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeEvent;
import com.dorlebex.lib.app.data_infrastructure.ApplicationData;
import com.dorlebex.lib.app.data_infrastructure.KidData;
import com.dorlebex.lib.app.data_infrastructure.ServerPropertiesObj;
import com.dorlebex.lib.application.LibApplication;
import com.dorlebex.lib.util.AppLogger;

import java.util.ArrayList;

/**
 * This reciever is in charge of managing app related events from the OS <br/>
 * (added, deleted, replaced)
 */
public class AppMainReciever extends BroadcastReceiver {

	// -------------------------------------
	// Class members
	// -------------------------------------
	/**
	 * Class tag
	 */
	private static final String TAG = AppMainReciever.class.getName();

	/**
	 * Holds the status of the receiver to see if is register
	 */
	boolean isRegistered;

	/**
	 * Invoked when Intents are recieved by the app including add/delete/rep
	 * events
	 */
	@Override
	public void onReceive(final Context context, Intent intent) { 

		final PendingResult result = goAsync(); 

		try {
			AppLogger.printWarningLog("-------------------- +++++  Main App Reciever Invoked +++++---------------- \n");

			//Check Valid Intent
			if (intent != null) {

				//Get Intent Action
				String actionType = intent.getAction();

				//Parse incomming event type
				if(intent.getData() != null){

					if (actionType.equalsIgnoreCase("android.intent.action.PACKAGE_ADDED")) {
						// ------------------- Package added event ------------------------
						// *

						String installedPackageName = intent.getData().getSchemeSpecificPart();
						AppLogger.printDebbugLog(TAG, ">>>>installedPackageName = " + installedPackageName);
						if (installedPackageName != null && !installedPackageName.equals("com.dorlebex.store")) {
							AppLogger.printWarningLog("--------------------  Action package ADDED ivoked : " +
									"(PackageName) : " + installedPackageName +
									"  ------------------\n");
							this.handlePackageInstalled(context, installedPackageName);

						} else {
							//Refresh the desktop
							Intent refeshIntent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.REFRESH_DESKTOP.name());
							refeshIntent.putExtra(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.REFRESH_DESKTOP.name(), "");
							LocalBroadcastManager.getInstance(context).sendBroadcast(refeshIntent);
							
							//Un-Block for the DorleBex download dialog
							Intent removeInstallIntent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.REMOVE_INSTALLING_DIALOG_MESSAGE.name());
							LocalBroadcastManager.getInstance(context).sendBroadcast(removeInstallIntent);
						}
					}

					else if (actionType.equalsIgnoreCase("android.intent.action.PACKAGE_REMOVED")) {
						// ------------------- Package removed event ------------------------
						// *
						String removedAppPackageName = intent.getData().getSchemeSpecificPart();
						if (removedAppPackageName != null && !removedAppPackageName.equals("com.dorlebex.store")) {
							AppLogger.printWarningLog("--------------------  Action package REMOVED ivoked : " +
									"(PackageName) : " + removedAppPackageName +
									"  ------------------\n");

							this.handlePackageRemoved(context, removedAppPackageName);
						}
					}

					else if (actionType.equalsIgnoreCase("android.intent.action.PACKAGE_REPLACED")) {
						// Package replaced events are not handled
					}
				}
			}
		} catch (Exception ex) {
			AppLogger.printErrorLog(TAG, "Error handling package event: " + ex.getMessage());
		} finally {
			result.finish();
		}
	}//onRecieve

	/**
	 * Create intentFilter for receiver registration
	 * 
	 * @return intent filter
	 */
	public IntentFilter getIntentFilter() {

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
		intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
		intentFilter.addAction("android.intent.action.PACKAGE_REPLACED");
		
		intentFilter.addDataScheme("package");

		return intentFilter;
	}

	/**
	 * Register Receiver
	 * 
	 * @param context
	 * @param intentFilter
	 */
	public Intent register(Context context, IntentFilter intentFilter) {
		try {
			if (!isRegistered) {
				return context.registerReceiver(this, intentFilter);
			}
		} finally {
			isRegistered = true;
		}
		return null;
	}

	/**
	 * Handle app installation event
	 * 
	 * @param context
	 * @param installedPackageName
	 */
	private void handlePackageInstalled(final Context context,
			final String installedPackageName) {

		AppLogger.printWarningLog("--------------------   ADDED application package : "
				+ installedPackageName + "   ------------------\n");

		//Get app package name
		if (installedPackageName != null) {

			//Init package manager
			PackageManager packageManager = context.getPackageManager();

			// *
			// Use the launch intent to resolve the launch activity
			Intent packageLaunchIntent = packageManager
					.getLaunchIntentForPackage(installedPackageName);

			if (packageLaunchIntent != null) {

				//Activity info
				ActivityInfo activityInfo = null;
				ApplicationInfo applicationInfo = null;

				try {

					//Get app info
					applicationInfo = packageManager.getApplicationInfo(
							installedPackageName,
							PackageManager.GET_META_DATA);

					//Get activity info
					activityInfo = packageManager.getActivityInfo(
							packageLaunchIntent.getComponent(),
							PackageManager.GET_META_DATA);	

				} catch (PackageManager.NameNotFoundException e) {
					AppLogger.printErrorLog("Error Gathering application info \n + "+e.getMessage());
				}

				if (applicationInfo != null && activityInfo != null) {

					AppLogger.printWarningLog("--------------------   APP NAME ->>>>>>>> : "
									+ packageManager.getApplicationLabel(applicationInfo).toString()
									+ "   ------------------\n");

					//Create new application data obj
					ApplicationData installedApplicationData = null;

					//Check if the app is already in DB
					ArrayList<ApplicationData> foundDorlebexMarketApps = DorlebexApplication.getApplicationInstance().
							getDatabase().getAppsTable().loadApps(installedPackageName);

					if(foundDorlebexMarketApps != null && !foundDorlebexMarketApps.isEmpty()){
						//We have find the app
						installedApplicationData = foundDorlebexMarketApps.get(0);
					}

					//Handle only apps that are not synced yet
					if(installedApplicationData == null || !installedApplicationData.getIsSynced()){
						//Create new application obj according to recieved app in OS
						installedApplicationData = new ApplicationData();
						installedApplicationData
						.setPackageName(installedPackageName);
						installedApplicationData
						.setActivityName(activityInfo.name);
						installedApplicationData.setName(packageManager.getApplicationLabel(applicationInfo).toString());	
						
						//Set icon
						installedApplicationData.setIconIdentifier(String.valueOf(applicationInfo.icon));
					
						//Check if the app installed is promoted app
						logEventIfTheAppInstalledIsPromotedApp(context, installedApplicationData, installedPackageName);
						
						//Update the app as part of the application DB
						ArrayList<ApplicationData> newAppsSet = new ArrayList<ApplicationData>();
						newAppsSet.add(installedApplicationData);
						
						AppsEngine.syncAppsWithServer(false, newAppsSet, new AppsEngine.IOnAppApprovedListener() {
							@Override
							public void onAppAproved(ApplicationData appData) {
								if(appData != null){
									
									//Log app installed event
									LogEventHelperTypeEvent.sendApplicationChangedLog(context, appData.getPackageName(), true);
									//Log app approved event
									LogEventHelperTypeEvent.sendAppApprovedLog(context, appData.getName());

									//Notify for reset in desktop
									Intent refeshIntent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.REFRESH_DESKTOP.name());
									refeshIntent.putExtra(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.REFRESH_DESKTOP.name(), appData);
									LocalBroadcastManager.getInstance(context).sendBroadcast(refeshIntent);

									try {
										DorlebexApplication.getApplicationInstance()
										.getSafeEnviornmetHelper().notifySafeEnvironmentSessionHaveBeenChanged();
									} catch (Exception e) {
									}
								}
							}
						});
					}
				}
			}
		}

	}//handlePackageInstalled

	/**
	 * Log event and if needed add to the kid DB if the app installed is promoted app
	 * @param context
	 * @param installedApplicationData
	 * @param installedPackageName
	 */
	private void logEventIfTheAppInstalledIsPromotedApp(Context context, ApplicationData installedApplicationData, String installedPackageName){

		ApplicationData appData = installedApplicationData;
		
		//Check if the app installed is promoted app
		if(DorlebexApplication.getApplicationInstance().
				getGlobalPromotedAppsManager().getIsPromotedApp(installedPackageName)){

			//If it isn't single app sync mode we need to add the app to the DB as new app
			//if that app fit the kid age and gender profile
			ServerPropertiesObj props = DorlebexApplication.getApplicationInstance().getServerProperties();

			if (props != null && !props.getIsSyncSingleAppsActivated()) {
				
				String activeKidID = DorlebexApplication.getApplicationInstance().getActiveSession().getActiveKidID();

				if (activeKidID != null) {
					ArrayList<KidData> kids = DorlebexApplication
							.getApplicationInstance().getDatabase()
							.getKidsTable().loadKids(activeKidID);

					if (kids != null && !kids.isEmpty()) {

						KidData currentKid = kids.get(0);

						if (currentKid != null) {
							
							String genderValue = KidData.KID_GENDER.ALL.getValue();
							String lowerAgeFilter = String.valueOf(0);
							String upperAgeFilter = String.valueOf(99);
							
							if (currentKid.getKidGender() != null) {
								genderValue = currentKid
										.getKidGender().getValue();
							}

							if (currentKid.getKidAge() != null) {
								lowerAgeFilter = currentKid.getKidAge();
								upperAgeFilter = lowerAgeFilter;
							}

							//Setting promoted apps attributes
							installedApplicationData.setIsNewApp(true);
							installedApplicationData.setIsAllowedByDorlebex(true);
							installedApplicationData.setIsSynced(true);
							installedApplicationData.setGenderFilter(genderValue);
							installedApplicationData.setLowerAgeFilter(lowerAgeFilter);
							installedApplicationData.setUpperAgeFilter(upperAgeFilter);

							//Add the app to the kids DB 
							ArrayList<ApplicationData> installedPromotedAppList = new ArrayList<ApplicationData>();

							installedPromotedAppList.add(installedApplicationData);

							DorlebexApplication.getApplicationInstance().getDatabase()
							.getAppsTable().insertApps(installedPromotedAppList);

							//Perform for sync
							AppsEngine.insertKidApplications();

							//Update desktop
							Intent refeshIntent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.REFRESH_DESKTOP.name());
							LocalBroadcastManager.getInstance(context).sendBroadcast(refeshIntent);

							try {
								//Notify for reset in desktop
								DorlebexApplication.getApplicationInstance()
								.getSafeEnviornmetHelper().notifySafeEnvironmentSessionHaveBeenChanged();
							} catch (Exception e) {
							}
						}
					}
				}			
			}

			//Log promoted app installed event
			LogEventHelperTypeEvent.sendPromotedAppInstalledLog(context, appData);
			
			try {
				//Remove app from promoted apps table
				LibApplication.getApplicationInstance().getDatabase().getPromotedContentTable().
				deletePromotedContent(installedPackageName);
			} catch (Exception e) {
				AppLogger.printErrorLog("Install", "Error when trying to delete promoted content data: " + e.getMessage());
			}
		}
	}

	/**
	 * Handle app removal
	 * 
	 * @param context
	 * @param removedPacakgeName
	 */
	private void handlePackageRemoved(final Context context,final String removedPacakgeName) {

		//Get app package name
		if (removedPacakgeName != null) {

			ArrayList<ApplicationData> removedAppList = DorlebexApplication.getApplicationInstance()
					.getDatabase().getAppsTable()
					.loadApps(removedPacakgeName);

			ApplicationData removedApp = null;
			
			if (removedAppList != null && !removedAppList.isEmpty()) {
				removedApp = removedAppList.get(0);
			}
			
			if(removedApp != null && removedApp.getIsAllowedByDorlebex()) {
				//Log app removed
				LogEventHelperTypeEvent.sendApplicationChangedLog(context, removedPacakgeName, false);
			}

			//Create new app to delete
			ApplicationData removedAppData = new ApplicationData();
			removedAppData.setPackageName(removedPacakgeName);

			//Delete the app
			ArrayList<ApplicationData> appsListToSend = new ArrayList<ApplicationData>();
			appsListToSend.add(removedAppData);

			//Remove from all ecosystem
			DorlebexApplication.getApplicationInstance().getDatabase().getAppsTable().deleteApps(appsListToSend);
			DorlebexApplication.getApplicationInstance().getDatabase().getKidAppsTable().deleteApps(null, appsListToSend);

			//Send a broadcast about the removal
			Intent intent = new Intent();	

			//Set flag
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			}

			context.sendBroadcast(intent);

			try {
				//Notify for reset in desktop
				DorlebexApplication.getApplicationInstance()
				.getSafeEnviornmetHelper().notifySafeEnvironmentSessionHaveBeenChanged();
			} catch (Exception e) {
			}

		}

	}//handlePackageRemoved
}//Class AppMainReciever
