package com.dorlebex.promoted_apps;

import com.dorlebex.lib.app.data_infrastructure.ApplicationData;
import com.dorlebex.lib.app.data_infrastructure.ContentItem;
import com.dorlebex.lib.app.data_infrastructure.FeedItem;
import com.dorlebex.lib.application.LibApplication;
import com.dorlebex.lib.util.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Manage global promoted apps for DorleBex ecosystem apps
 */
public class GlobalPromotedAppsManager{

	// -------------------------------------
	// Class members
	// -------------------------------------

	/**
	 * Debug tag
	 */
	private final String TAG = GlobalPromotedAppsManager.class.getSimpleName();

	/**
	 * Holds global promoted apps per kid id
	 */
	private HashMap<String, ArrayList<ApplicationData>> mKidPromotedAppsDataHashMap = new HashMap<String, ArrayList<ApplicationData>>();

	public GlobalPromotedAppsManager() {
	}
	

	// -------------------------------------
	// Methods
	// -------------------------------------

	/**
	 * Insert kid promoted app
	 * @param kidID
	 * @param currentPromotedApp
	 */
	public void insertKidPromotedApps(String kidID, ApplicationData currentPromotedApp){
		
		if(kidID == null || currentPromotedApp == null){
			return;
		}
		
		ArrayList<ApplicationData> currentPromotedApps =  mKidPromotedAppsDataHashMap.get(kidID);
		
		if(currentPromotedApps == null){
			//Init to prevent null pointer
			currentPromotedApps = new ArrayList<ApplicationData>();
		}
			
		if(!currentPromotedApps.contains(currentPromotedApp)){
			currentPromotedApps.add(currentPromotedApp);
			AppLogger.printDebbugLog(TAG, ">>>>" + TAG + ": Insert - "
				+ "KidID = " + kidID + " >> App Package Name = " +currentPromotedApp.getPackageName() );
			mKidPromotedAppsDataHashMap.remove(kidID);
			mKidPromotedAppsDataHashMap.put(kidID, currentPromotedApps);
		}	
	}
	
	/**
	 * Insert kid promoted apps
	 * @param kidID
	 * @param currentPromotedApps
	 */
	public void insertKidPromotedApps(String kidID, ArrayList<ApplicationData> currentPromotedApps){
		if(kidID != null && currentPromotedApps != null && !currentPromotedApps.isEmpty()){
			for(ApplicationData appData :currentPromotedApps){
				insertKidPromotedApps(kidID, appData);
			}
		}
	}
	
	
		/**
	 * Extract promoted apps if exists from all apps feed items recieved from server
	 * @param kidID
	 * @param currentFeedItemList
	 */
	public void extractPromotedAppsFromFeed(String kidID, ArrayList<FeedItem> currentFeedItemList){	
		if(kidID != null && currentFeedItemList != null && !currentFeedItemList.isEmpty()){
			for(FeedItem currentFeedItem :currentFeedItemList){
				if(currentFeedItem != null && currentFeedItem.getLinkedContentItem() != null && 
						currentFeedItem.getLinkedContentItem().getPromotedData() != null){
						//We found promoted content
						ContentItem promotedItem = currentFeedItem.getLinkedContentItem();
						ApplicationData appData = new ApplicationData();
						appData.setPackageName((promotedItem.getItemID() != null) ? promotedItem.getItemID() : promotedItem.getItemSource());
						insertKidPromotedApps(kidID, appData);
				}	
			}
		}
	}
	
	/**
	 * Extract promoted apps if exists from all related apps feed items recieved from server
	 * @param kidID
	 * @param currentItemList
	 */
	public void extractPromotedAppsFromRelated(String kidID, ArrayList<ContentItem> currentItemList){	
		if(kidID != null && currentItemList != null && !currentItemList.isEmpty()){
			for(ContentItem currentItem :currentItemList){
				if(currentItem != null && currentItem.getPromotedData() != null){
						//We found promoted content
						ApplicationData appData = new ApplicationData();
						appData.setPackageName((currentItem.getItemID() != null) ? currentItem.getItemID() : currentItem.getItemSource());
						insertKidPromotedApps(kidID, appData);
				}	
			}
		}
	}
	
	/**
	 * Check if current item is promoted content
	 * @param itemID
	 */
	public boolean getIsPromotedApp(String itemID){
		boolean result = false;
		try {
			 Object promotedContent = LibApplication.getApplicationInstance().getDatabase().
					 getPromotedContentTable().loadPromotedContent(itemID);
			 if(promotedContent != null){
				 result = true;
			 }
		} catch (Exception e) {
			AppLogger.printErrorLog(TAG, "Error when trying to get is promoted content: " + e.getMessage());
		} 
		return result;
	}

}
