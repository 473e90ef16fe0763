/*
 * Syncs a kid's apps with a server and with the local database through AppsManager.
 * loadNewKidsApps and loadAllKidsApps collect package names (only new ones, or every installed
 * one) and pass them to syncAppsFromServerToDB. That method sends them in one request and splits
 * them into allowed apps (the ones the server returns) and disallowed apps (every other requested
 * name), storing each group. ApplicationData wraps one server app entry for display: its label
 * comes from the package manager and its icon is loaded lazily, from the thumbnail first and then
 * from the installed app.
 */
package com.dorlebex.logic.login;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.dorlebex.communication.beans.requests.AllowedAppsForKidRequest;
import com.dorlebex.communication.beans.requests.DisallowedAppsApprovedRequest;
import com.dorlebex.communication.beans.responses.AllowedAppsForKidResponse;
import com.dorlebex.communication.beans.responses.AllowedAppsForKidResponse.CommunicationApplication;
import com.dorlebex.communication.beans.responses.ResultResponse;
import com.dorlebex.logic.AppStatus;
import com.dorlebex.logic.PresentableObject;
import com.dorlebex.logic.Result;
import com.dorlebex.ui.infrastructure.BitmapUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AppsForKid {

	Context _context;
	AppsManager _appsManager;
	
	public AppsForKid(Context context){
		_context = context;
		_appsManager = new AppsManager(_context);
	}
	
	/**
	 * Sends only the package names AppsManager reports as new. The server's result is returned
	 * even when it allows nothing.
	 */
	public Result loadNewKidsApps(String kidId){
		List<String> newAppsForKid = _appsManager.getNewApps();
		
		return syncAppsFromServerToDB(newAppsForKid, kidId);
	}
	
	public boolean areThereNewAppsInstalled(){
		List<String> newApps = _appsManager.getNewApps();
		// A null list counts the same as an empty one, so the answer is false.
		return (newApps != null && newApps.size() > 0);
	}
	
	/**
	 * Full resync: every installed package goes into the request, so each one ends up stored as
	 * either allowed or disallowed.
	 */
	public Result loadAllKidsApps(String kidId){
		List<String> allInstalledApps = _appsManager.getAllInstalledApps();
		return syncAppsFromServerToDB(allInstalledApps, kidId);
	}
	
	/**
	 * appsPackageNames must not be null, because it is iterated below without a check. The
	 * returned Result comes only from the parsed response and does not reflect the database
	 * writes.
	 */
	private Result syncAppsFromServerToDB(List<String> appsPackageNames, String kidId){
		
		AllowedAppsForKidRequest appsForKidRequest = new AllowedAppsForKidRequest(kidId,  appsPackageNames);
		
		String appsForKidRequestString = appsForKidRequest.sendRequest();
		
		AllowedAppsForKidResponse appsForKidResponse = new AllowedAppsForKidResponse();
		// Parses the raw reply string from sendRequest into the response's application list and
		// result.
		appsForKidResponse.populate(appsForKidRequestString, null);
		
		ArrayList<CommunicationApplication> userCommunicationApplications = appsForKidResponse.getApplications();
		ArrayList<ApplicationData> applicationDatas = new ArrayList<ApplicationData>();
		
		// A null or empty server list skips the allowed pass entirely, so every requested package
		// falls through to the disallowed pass.
		if (userCommunicationApplications != null && userCommunicationApplications.size() > 0){
			for (CommunicationApplication communicationApplication : userCommunicationApplications) {
				applicationDatas.add(new ApplicationData(communicationApplication, true, _context));
			}
		}
		
		List<String> allowedAppsPackageNames = new LinkedList<String>();
		if (userCommunicationApplications != null && userCommunicationApplications.size() > 0){
			for (CommunicationApplication application : userCommunicationApplications) {
				allowedAppsPackageNames.add(application.getAppPackageName());
			}
			// Both allowed writes run only when the server returned at least one app. Entries go
			// in flagged native, then their names are linked to the kid.
			_appsManager.addNewAppsToDB(applicationDatas,true);
			_appsManager.addAllowedApps(allowedAppsPackageNames, kidId);
		}
 
		// Every requested app the server did not allow is stored as disallowed
		List<String> disallowedAppsPackageNames = new LinkedList<String>();
		ArrayList<CommunicationApplication> communicationApps = new ArrayList<CommunicationApplication>();
		ArrayList<ApplicationData> applicationDisableData = new ArrayList<ApplicationData>();
		boolean isNewAppAllowed = false;
		
		// Example: the request holds [a, b, c] and the server returns [b]. Then a and c are marked
		// DISALLOWED, get placeholder entries that carry only the package name, and are added to
		// the disallowed list. The inner loop does not stop at a match, so its cost is requested
		// count times returned count.
		for (String app : appsPackageNames) {
			isNewAppAllowed = false;
			if (userCommunicationApplications != null && userCommunicationApplications.size() > 0){
				for (CommunicationApplication application : userCommunicationApplications) {
					if (application.getAppPackageName().equals(app)){
						isNewAppAllowed = true;
					}
				}
			}
			if (!isNewAppAllowed){
				updateStoredApp(app, AppStatus.DISALLOWED, kidId);
				disallowedAppsPackageNames.add(app);
				applicationDisableData.add(new ApplicationData(new CommunicationApplication(app, ""), true, _context));
				communicationApps.add(new CommunicationApplication(app, ""));
			}
		}
		
		// Runs even when both lists are empty, for instance when the server allowed every
		// requested app.
		_appsManager.addNewAppsToDB(applicationDisableData,true);
		_appsManager.addDisallowedApps(disallowedAppsPackageNames, kidId);
		
		return appsForKidResponse.getResponseResult();
	}
	
	private void updateStoredApp(String appPackageName, AppStatus newStatus, String kidId){
		_appsManager.updateStoredApp(kidId, appPackageName, newStatus);
	}
	
	/**
	 * Only reports the approval to the server. Nothing is changed locally here, and the parsed
	 * result is returned.
	 */
	public Result informOfDisallowedAppsApproved(List<String> appPackageNames, String kidId){
		DisallowedAppsApprovedRequest disallowedAppsApprovedRequest = new DisallowedAppsApprovedRequest(kidId, appPackageNames);
		String disallowedAppsApprovedRequestString = disallowedAppsApprovedRequest.sendRequest();
		
		ResultResponse resultResponse = new ResultResponse();
		resultResponse.populate(disallowedAppsApprovedRequestString, null);
		
		return resultResponse.getResponseResult();
	}
	
	public static class ApplicationData extends PresentableObject {
		
		private static final String TYPE = "ApplicationData";
		private static final int AMOUNT_TO_ROUND_ICON = 0;
		private boolean _isNaitiveApp;
		private CommunicationApplication _communicationApp;
		
		/**
		 * The label is read from the installed package using GET_META_DATA. If the package is not
		 * installed, NameNotFoundException is caught and _name stays as the superclass left it.
		 */
		public ApplicationData(CommunicationApplication communicationApplication, boolean isNaitiveApp, Context context) {
			super(context);
			
			_communicationApp = communicationApplication;
			_isNaitiveApp = isNaitiveApp;
			_roundIconBy = AMOUNT_TO_ROUND_ICON;
			_type = TYPE;
			_iconUrl = _communicationApp.getAppThumb();
			
			PackageManager packageManager = _context.getPackageManager();
			
			try {
	        	if(_communicationApp != null){
	            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(_communicationApp.getAppPackageName(), PackageManager.GET_META_DATA);
	            if (applicationInfo != null){
	            	_name = applicationInfo.loadLabel(packageManager).toString();
	            }
	        	}
	            
	        } catch (PackageManager.NameNotFoundException e) {
	            e.printStackTrace();
	        }
		}
		
		/**
		 * Uses the caller's name, so no package manager lookup is made.
		 */
		public ApplicationData(CommunicationApplication communicationApplication, String name, boolean isNaitiveApp, Context context) {
			super(context);
			
			_communicationApp = communicationApplication;
			_isNaitiveApp = isNaitiveApp;
			_roundIconBy = AMOUNT_TO_ROUND_ICON;
			_type = TYPE;
			_iconUrl = _communicationApp.getAppThumb();
			_name = name;
		}
		
		public void setApplicationIcon(Drawable icon){
			_icon = icon; 
		}
		
		public void setApplicationName(String name){
			_name = name; 
		}

		public String getAppPackageName(){
			// Returns null when the entry has no CommunicationApplication.
			return _communicationApp != null ? _communicationApp.getAppPackageName() : null;
		}
		
		public boolean isNativeApp(){
			return _isNaitiveApp;
		}
		
		public void setNativeApp(boolean isNaitiveApp){
			_isNaitiveApp = isNaitiveApp;
		}
		
		public CommunicationApplication getCommunicationApplication(){
			return _communicationApp;
		}

		/**
		 * Does nothing when an icon is already set. The thumbnail is fetched through
		 * BitmapUtils.getFromFSOrURL, keyed by type and package name; on success it is rounded and
		 * the method returns at once. A null bitmap or an exception falls through to the package
		 * manager icon.
		 */
		@Override
		public void loadObjectIcon(boolean isNative) {
			
			boolean loadedFromThumbUrl = false;
			
			if (_icon == null)
			{
				// Try the thumbnail first, fall back to the installed app's icon
				try {
					if (_icon == null && _communicationApp != null)
					{
						Bitmap originalIcon = BitmapUtils.getFromFSOrURL(_iconUrl, _type, _communicationApp.getAppPackageName(), _context);
				    	if (originalIcon != null){
				    		loadedFromThumbUrl = true;
				    		Bitmap roundedIcon = BitmapUtils.getRoundedBitmap(originalIcon, _roundIconBy);
				    		_icon = new BitmapDrawable(roundedIcon);
				    		return;
				    	} else {
				    		loadedFromThumbUrl = false;
				    	}
					}
				} catch (Exception e) {
					Log.d("Text", "Dana: Exception: Login: ApplicationData: Unable to load icon ");
					e.printStackTrace();
				}
				
		        if (!loadedFromThumbUrl) {
			        PackageManager packageManager = _context.getPackageManager();
			        
			        try {
			        	if(_communicationApp != null)
			        	{
			        		// If this drawable is not a BitmapDrawable, the cast on the next line
			        		// throws. The exception is only logged, and _icon keeps this unrounded
			        		// drawable.
			        		_icon = packageManager.getApplicationIcon(_communicationApp.getAppPackageName());
			        		Bitmap originalIcon = ((BitmapDrawable)_icon).getBitmap();
				        	Bitmap roundedIcon = BitmapUtils.getRoundedBitmap(originalIcon, _roundIconBy);
				        	_icon = new BitmapDrawable(_context.getResources(), roundedIcon);
			        	}
			        } catch (Exception e) {
			        	// An uninstalled package also ends here, which leaves _icon null.
			        	Log.d("Text", "Dana: Exception: Login: ApplicationData: Unable to load icon ", e);
			        }
				}
			}
		}
	}

}
