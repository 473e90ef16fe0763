/*
 * Keeps the stored apps in step with the device: lists the launchable installed packages, finds
 * the ones not stored yet, stores app entries and per-kid statuses through DorlebexDataRepository,
 * and drops stored apps that are no longer installed.
 */
package com.dorlebex.logic.login;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.dorlebex.db.DorlebexDataRepository;
import com.dorlebex.logic.AppStatus;
import com.dorlebex.logic.login.AppsForKid.ApplicationData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class AppsManager {

	private final Context _context;
	private final DorlebexDataRepository _dataRepository;

	public AppsManager(Context context) {
		_context = context;
		_dataRepository = new DorlebexDataRepository(context);
	}

	/** Package names of the installed apps that have a launcher entry, this app left out. */
	public List<String> getAllInstalledApps() {
		Intent launcherIntent = new Intent(Intent.ACTION_MAIN, null);
		launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> activities = _context.getPackageManager().queryIntentActivities(launcherIntent, 0);
		Set<String> packageNames = new LinkedHashSet<String>();
		for (ResolveInfo info : activities) {
			String packageName = info.activityInfo.packageName;
			if (!packageName.equals(_context.getPackageName())) {
				packageNames.add(packageName);
			}
		}
		return new ArrayList<String>(packageNames);
	}

	/** Installed apps that are not stored yet as native apps. */
	public List<String> getNewApps() {
		List<String> newApps = getAllInstalledApps();
		List<String> storedApps = _dataRepository.getNativeApplications();
		if (storedApps != null) {
			newApps.removeAll(storedApps);
		}
		return newApps;
	}

	public boolean addNewAppsToDB(ArrayList<ApplicationData> applications, boolean isNative) {
		return _dataRepository.saveApplications(applications, isNative);
	}

	public boolean addAllowedApps(List<String> packageNames, String kidId) {
		return setStatus(packageNames, AppStatus.ALLOWED, kidId);
	}

	public boolean addDisallowedApps(List<String> packageNames, String kidId) {
		return setStatus(packageNames, AppStatus.DISALLOWED, kidId);
	}

	public boolean updateStoredApp(String kidId, String packageName, AppStatus status) {
		return setStatus(Collections.singletonList(packageName), status, kidId);
	}

	/** Removes stored native apps (and their kid statuses) that are no longer installed. */
	public boolean removeNonExistingAppsFromDB() {
		List<String> storedApps = _dataRepository.getNativeApplications();
		if (storedApps == null) {
			return false;
		}
		storedApps.removeAll(getAllInstalledApps());
		return storedApps.isEmpty() || _dataRepository.removeApplications(storedApps);
	}

	/** Updates the kid's rows that exist and inserts the others. */
	private boolean setStatus(List<String> packageNames, AppStatus status, String kidId) {
		if (packageNames == null || packageNames.isEmpty()) {
			return true;
		}
		List<PackageStatus> current = _dataRepository.getAppsStatusByPackageNames(packageNames, kidId);
		if (current == null) {
			return false;
		}
		List<String> stored = new ArrayList<String>();
		List<String> missing = new ArrayList<String>();
		for (PackageStatus packageStatus : current) {
			(packageStatus.getStatus() == AppStatus.NONE ? missing : stored).add(packageStatus.getPackageName());
		}
		boolean result = stored.isEmpty() || _dataRepository.updateStatusForApps(stored, status, kidId);
		return (missing.isEmpty() || _dataRepository.setKidApplication(missing, status, kidId)) && result;
	}

	/** The stored status of one package for a kid; NONE when it has no row. */
	public static class PackageStatus {
		private final String _packageName;
		private final AppStatus _status;

		public PackageStatus(String packageName, AppStatus status) {
			_packageName = packageName;
			_status = status;
		}

		public String getPackageName() {
			return _packageName;
		}

		public AppStatus getStatus() {
			return _status;
		}
	}
}
