/*
 * Reacts to package-install broadcasts. It first starts AppsMonitorService, then builds an
 * ApplicationData for the installed package from the intent's data URI. A package found in the
 * application's list of market downloads is recorded as downloaded, saved, approved for kids, and
 * the parent's kids are flagged as unsynced. Every broadcast that carries data takes its package
 * out of the download list; entries for packages not installed yet stay.
 */
package com.dorlebex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorlebex.communication.beans.responses.AllowedAppsForKidResponse;
import com.dorlebex.communication.beans.responses.login.Kid;
import com.dorlebex.db.DorlebexDataRepository;
import com.dorlebex.logic.AppStatus;
import com.dorlebex.logic.log.Logger;
import com.dorlebex.logic.login.AppsForKid;
import com.dorlebex.logic.safety.AppsMonitorService;
import com.dorlebex.ui.infrastructure.DorlebexApplication;

import java.util.ArrayList;

/**
 * Checks whether an installed application is in the DorleBex application object's
 * market array of downloaded packages. If it is, the application is saved and
 * approved for the kids, and the kids are marked for sync. The installed package
 * is then taken out of the market array.
 */
public class InstallationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The monitor service is started for every broadcast, before the intent or its data is
		// checked.
		Intent appsMonitorIntent = new Intent(context, AppsMonitorService.class);
		context.startService(appsMonitorIntent);
		DorlebexDataRepository _dataRepository;
		DorlebexApplication dorlebexApplication = (DorlebexApplication) context.getApplicationContext();
		_dataRepository = dorlebexApplication.getDorlebexRepository();

		ArrayList<String> dorlebexMarketDownloadedApps = dorlebexApplication.getMarketDownloadedApps();

		if (intent != null) {
			String installedAppPackageName;
			if (intent.getData() != null) {
				// For a URI such as "package:com.example.app", the scheme-specific part is the
				// bare package name.
				installedAppPackageName = intent.getData()
						.getSchemeSpecificPart();
				Logger.d("installer", "INSTALL_APP onReceive " + installedAppPackageName);
				AllowedAppsForKidResponse.CommunicationApplication app = new AllowedAppsForKidResponse.CommunicationApplication(
						installedAppPackageName, null);
				AppsForKid.ApplicationData installedApp = new AppsForKid.ApplicationData(app, true,
						context);
				// The icon and name are loaded before the membership check, so this work is done
				// for every install, not only for market downloads.
				installedApp.loadObjectIcon(true);
				installedApp.setApplicationName(installedApp
						.getObjectName());

				if (dorlebexMarketDownloadedApps != null) {
					if (installedAppPackageName != null) {
						// If it is a dorlebexMarket downloaded app approve it automatically.
						if (dorlebexMarketDownloadedApps
								.contains(installedAppPackageName)) {
							_dataRepository
									.setDownloadedApps(installedAppPackageName);
							_dataRepository.saveApplication(installedApp);
							_dataRepository.insertKidsApps(installedApp,
									AppStatus.APPROVED);
							// Mark the parent's kids as not synced
							try {
								// Any exception while reading the parent or kids is logged, and
								// the app stays saved and approved.
								String parentId = _dataRepository.getParent()
										.getUserID();
								ArrayList<Kid> kids = _dataRepository
										.getKids(parentId);
								_dataRepository.updateKidsSyncedFlag(kids,
										false, parentId);
							} catch (Exception e) {
								Logger.e("installer", e, "Failed to mark kids as not synced");
							}
						}
					}
				}
				// Only the installed package leaves the list; entries for other packages that have
				// not been installed yet stay for their own broadcast.
				if (dorlebexMarketDownloadedApps != null) {
					dorlebexMarketDownloadedApps.remove(installedAppPackageName);
				}
			}
		}
	}

}
