/*
 * Keeps one promoted-apps object per kid, fetched from the server, and tracks in
 * mCurrentActiveKidID the kid whose load has already been started. loadPromotedAppsFromServer sets
 * that marker before the request, stores a successful result through setKidPromotedAppsData, which
 * also copies its app lists into the global manager, and sends a local PROMOTED_APPS_RECEIVED
 * broadcast. A failed call clears the marker so the next load can run again.
 * increaseRefreshCounter adds one to the stored cycle count and, once it reaches the refresh rate,
 * clears the marker and reloads.
 */
package com.dorlebex.promoted_apps;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeEvent;
import com.dorlebex.lib.app.data_infrastructure.KidPromotedAppsObject;
import com.dorlebex.lib.app.server_connect.api.ContentRequestAttr;
import com.dorlebex.lib.server_connect.api.BaseAPIManager;
import com.dorlebex.lib.server_connect.api.WebServiceResult;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.lib.util.DeviceUtils;
import com.dorlebex.lib.util.ErrorCodesUtils;
import com.dorlebex.lib.util.ScreenUtils;
import com.dorlebex.recievers_and_listeners.UserInterfaceUpdateBroadcastReciever;

import java.util.HashMap;

/**
 * This class in charge of managing promoted apps for current session kid
 */
public class PromotedAppsManager{

	// -------------------------------------
	// Class members
	// -------------------------------------

	/**
	 * Debug tag
	 */
	private final String TAG = PromotedAppsManager.class.getSimpleName();

	/**
	 *  Holds the promoted apps
	 */
	private HashMap<String, KidPromotedAppsObject> mKidPromotedAppsDataHashMap = new HashMap<String, KidPromotedAppsObject>();

	/**
	 *  Current active kid
	 */
	private String mCurrentActiveKidID = null;
	
	// -------------------------------------
	// Methods
	// -------------------------------------

	public PromotedAppsManager() {
	}
	
	/**
	 * Get the current active kid
	 */
	public String getCurrentActiveKid(){
		// Null until a load starts, and null again after a failed call for this kid or after a
		// refresh clears it.
		return mCurrentActiveKidID;
	}

	/**
	 * Set promoted apps for all types
	 */
	private void setKidPromotedAppsData(String kidID, KidPromotedAppsObject data){
		// Null data leaves the cached entry as it was. The three lists are passed to the global
		// manager, which skips apps already held for the kid, so storing the same object again
		// does not add duplicates there.
		if(data != null){
			DorlebexApplication.getApplicationInstance().getGlobalPromotedAppsManager().insertKidPromotedApps(kidID, data.getKidPromotedBeforeDorlebexApps());
			DorlebexApplication.getApplicationInstance().getGlobalPromotedAppsManager().insertKidPromotedApps(kidID, data.getKidPromotedAfterDorlebexApps());
			DorlebexApplication.getApplicationInstance().getGlobalPromotedAppsManager().insertKidPromotedApps(kidID, data.getKidPromotedAfterUserApps());
			mKidPromotedAppsDataHashMap.remove(kidID);
			mKidPromotedAppsDataHashMap.put(kidID, data);
		}	
	}
	
	/**
	 * Get promoted apps data
	 * @return
	 */
	public KidPromotedAppsObject getKidPromotedAppsData(String kidID){
		
		// Null for a null kid or a kid with nothing cached.
		KidPromotedAppsObject data = null;
		
		if(kidID != null){
			data = mKidPromotedAppsDataHashMap.get(kidID);
		}
		
		return data;
	}
	
	/**
	 * Increase refresh counter
	 */
	public void increaseRefreshCounter(){
		
		// The counter follows the session's active kid, not mCurrentActiveKidID.
		String kidID = DorlebexApplication.getApplicationInstance().getActiveSession().getActiveKidID();
		
		if(kidID != null){
		
			AppLogger.printDebbugLog(TAG, ">>>>" + TAG + ": Counter Increased");
		
			// Removing first means the entry is put back only through setKidPromotedAppsData
			// below; with nothing cached for the kid the call does nothing.
			KidPromotedAppsObject data = mKidPromotedAppsDataHashMap.remove(kidID);

			if(data != null){

				// For example, a count of 2 and a refresh rate of 3 give 3 here, so 3 >= 3
				// triggers a reload.
				int currentCycleCount = data.getCycleCount() + 1;
				data.setCycleCount(currentCycleCount);

				AppLogger.printDebbugLog(TAG, ">>>>" + TAG + ": KidID = " + kidID);
				AppLogger.printDebbugLog(TAG, ">>>>" + TAG + ": CycleCount = " + data.getCycleCount());
				AppLogger.printDebbugLog(TAG, ">>>>" + TAG + ": RefreshRate = " + data.getRefreshRate());

				// Stored back before any reload, so the request reads the raised count as its
				// refresh parameter.
				setKidPromotedAppsData(kidID,data);

				if(currentCycleCount >= data.getRefreshRate() ){
					//Time to load new apps set
					mCurrentActiveKidID = null;
					// The marker has just been cleared, which is what lets the load get past its
					// already-loaded check for the same kid.
					loadPromotedAppsFromServer();
				}
			}	
		}		
	}
	
	/**
	 * Load promoted apps from server
	 */
	public void loadPromotedAppsFromServer(){

		//Get active kid
		final String kidID = DorlebexApplication.getApplicationInstance().getActiveSession().getActiveKidID();

		//Check if active kid is valid
		if(kidID != null){

			//Check if already loaded to current kid
			if(mCurrentActiveKidID == null || !mCurrentActiveKidID.equals(kidID) ){
				AppLogger.printDebbugLog(TAG, ">>>>" + TAG + ": Load Promoted Apps");
				// Set before the request is sent, so further calls for the same kid return early
				// while it is still in flight.
				mCurrentActiveKidID = kidID;
			}else{
				//Already loaded to current kid
				return;
			}
			
			KidPromotedAppsObject data = getKidPromotedAppsData(kidID);
			//Setup service call

			int refreshCycleCount = 0;

			if(data != null){
				// Without cached data the server receives a count of 0.
				refreshCycleCount = data.getCycleCount();
			}
			ContentRequestAttr requestAttributes = new ContentRequestAttr(kidID);

			requestAttributes.addRequestParameter(ContentRequestAttr.REQUEST_PARAMETERS.KID_ID, kidID);
			requestAttributes.addRequestParameter(ContentRequestAttr.REQUEST_PARAMETERS.DEVICE_SCREEN_TYPE, String.valueOf(ScreenUtils.getDeviceScreenType(DorlebexApplication.getApplicationInstance())));
			requestAttributes.addRequestParameter(ContentRequestAttr.REQUEST_PARAMETERS.PROMOTED_CONTENT_REFRESH_RATE, String.valueOf(refreshCycleCount));
			requestAttributes.addRequestParameter(ContentRequestAttr.REQUEST_PARAMETERS.DEVICE_HASH, DeviceUtils.getDeviceHash(DorlebexApplication.getApplicationInstance()));
			requestAttributes.addRequestParameter(ContentRequestAttr.REQUEST_PARAMETERS.SUPPORTED_CONTENT_TYPES, ContentRequestAttr.CONTENT_TYPE.getSupportedContentTypes());
			
			// The widget view log goes out with each request sent, whatever its result.
			LogEventHelperTypeEvent.sendSponsoredContentWidgetViewLog(DorlebexApplication.getApplicationInstance());
			
			DorlebexApplication.getApplicationInstance().getDorlebexApiManager().getPromotedDesktopItems(requestAttributes, new BaseAPIManager.WebServiceResultCallback<KidPromotedAppsObject>() {

				@Override
				public void onResult(WebServiceResult<?> result) {

					String errorCode = null;

					boolean isSuccesfullCall = false;

					if(result != null){
						if(result.getResponseStatus() != null){
							// The error code is read even for a failed status, so the failure path
							// can report it.
							errorCode = result.getResponseStatus().getErrorCode();
						}
						// Success needs a status flagged as successful and non-null data; anything
						// else falls through to onError.
						if( result != null && result.getResponseStatus() != null && 
								(result.getResponseStatus().getIsSuccssesfull()) && result.getData() != null ) {

							errorCode = result.getResponseStatus().getErrorCode();
							isSuccesfullCall = true;
							
							// The server object replaces the cached one, cycle count included, and
							// its lists are added to the global manager.
							KidPromotedAppsObject data = (KidPromotedAppsObject) result.getData();	
							data.printData();
							setKidPromotedAppsData(kidID, data);
						}
					}

					if(isSuccesfullCall){

						AppLogger.printDebbugLog(TAG, ">>>>" + TAG + ": onResult");

						//Send broadcast to update desktop
						Intent notifyDataChangeIntent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.PROMOTED_APPS_RECEIVED.name());
						// A local broadcast reaches only receivers registered inside this process.
						LocalBroadcastManager.getInstance(DorlebexApplication.getApplicationInstance()).sendBroadcast(notifyDataChangeIntent);

					}else{
						// A failure with no error code is reported as SERVER_ERROR.
						if(errorCode != null){
							onError(errorCode);
						}else{
							//Un-Defined error
							onError(String.valueOf(ErrorCodesUtils.SERVER_ERROR));
						}
					}

				}

				@Override
				public void onError(String errorDescription) {
					AppLogger.printDebbugLog(TAG, ">>>>" + TAG + ": onError: " + errorDescription);
					// Cleared only while the marker still names this kid, so a load already
					// started for another kid keeps its marker.
					if(kidID.equals(mCurrentActiveKidID)){
						mCurrentActiveKidID = null;
					}
				}
			});
		}
	}

	/**
	 * Check if current item is promoted content
	 * @param itemID
	 * @param isOnlyBeforeDorlebexApps
	 */
	public boolean getIsPromotedApp(String itemID, boolean isOnlyBeforeDorlebexApps){

		boolean result = false;

		// Returns false while no load has been marked, such as before the first load or after a
		// failed one.
		if(mCurrentActiveKidID != null){

			KidPromotedAppsObject data = getKidPromotedAppsData(mCurrentActiveKidID);

			if(data != null && itemID != null ){
				// The flag is handed to getIsAppFound unchanged.
				return data.getIsAppFound(itemID, isOnlyBeforeDorlebexApps);
			}
		}

		return result;
	}

}
