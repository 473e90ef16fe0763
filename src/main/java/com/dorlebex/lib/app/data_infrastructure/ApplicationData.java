/*
 * Serializable description of an item shown in the SDK, either built empty or filled from a
 * ContentItem. The ContentItem constructor picks the source: APP content becomes PROMOTED and any
 * other content type NONE_APP, while the no-arg constructor sets NONE. Identity rests only on the
 * package name, which both equals and hashCode use. Two instances with equal package names
 * therefore match in sets and maps whatever their other fields hold. The remaining members are
 * accessors plus a debug dump.
 */
package com.dorlebex.lib.app.data_infrastructure;

import com.dorlebex.lib.app.server_connect.api.ContentRequestAttr;
import com.dorlebex.lib.util.AppLogger;

import java.io.Serializable;

/*
 * ApplicationData.java
 * ApplicationData bean
 * Contains all the information relevant for application to be displayed in the sdk
 */
public class ApplicationData implements Serializable{
	// /////////////////////////////////////////

	private static final long 				serialVersionUID 			= 1L;

	/**
	 * Class TAG
	 */
	private final String 					TAG 						= ApplicationData.class.getSimpleName();

	//indicates where the app came from
	private APP_SOURCE 						mAppSource;

	/**
	 * Kept next to the copied fields; setContentItem replaces it without re-deriving the package,
	 * names, icon or source.
	 */
	private ContentItem 					mContentItem;	

	/**
	 * App's package name
	 */
	private String 							mPackageName;

	/**
	 * App's activity name
	 */
	private String 							mActivityName;

	/**
	 * Item name
	 */
	private String 							mName;

	/**
	 * App's icon identifier
	 */
	private String 							mIconIdentifier;

	/**
	 * Items allowed gender
	 */
	private String 							mGenderFilter;

	/**
	 * Items lower age category
	 */
	private String 							mLowerAgeFilter;

	/**
	 * Items upper age category
	 */
	private String 							mUpperAgeFilter;	

	/**
	 * boolean indicating if the app is allowed by Dorlebex
	 */
	private boolean mIsAllowedByDorlebex;

	/**
	 * boolean indicating if the app came preloaded
	 */
	private boolean mIsPreloaded;

	/**
	 * Indicates the sync state. 
	 */
	private boolean mIsSynced;

	/**
	 * boolean indicating that the app is new
	 */
	private boolean mIsNewApp;

	/**
	 * Unlike the other flags, which default to false, parent permission starts as true.
	 */
	private boolean mIsAllowedByParent = true;
	// /////////////////////////////////////////
	/**
	 * Ctor
	 * initial mAppSource is set to NONE
	 */
	public ApplicationData() {
		mAppSource = APP_SOURCE.NONE;
	}

	/**
	 * Ctor.
	 * initializes the inner data structure
	 * @param contentItem
	 */
	public ApplicationData(ContentItem contentItem) {
		// A null item leaves every field unset, including mAppSource, which then stays null rather
		// than NONE.
		mContentItem = contentItem;	
		
		if(mContentItem != null){
			if(mContentItem.getContentType() == ContentRequestAttr.CONTENT_TYPE.APP){
				mAppSource = APP_SOURCE.PROMOTED;
			}else{
				mAppSource = APP_SOURCE.NONE_APP;
			}
			
			mPackageName = mContentItem.getItemID();
			
			// Falls back to the internal item id when the item id is null or empty, so equals and
			// hashCode get a key whenever either id is present.
			if(mPackageName==null||mPackageName.isEmpty()){
				mPackageName = mContentItem.getInternalItemId(); 
			}
			// The item name fills both the activity name and the display name, and the thumbnail
			// URL becomes the icon identifier.
			mActivityName = mContentItem.getItemName();
			mName = mContentItem.getItemName();
			mIconIdentifier = mContentItem.getThumbURL();
		}
	}
	// /////////////////////////////////////////
	// setters & getters
	public void setIsNewApp(boolean isNew) {
		mIsNewApp = isNew;
	}

	public boolean getIsNewApp() {
		return mIsNewApp;
	}
	public void setAppSource(APP_SOURCE source) {
		mAppSource = source;
	}

	public APP_SOURCE getAppSource() {
		return mAppSource;
	}

	public void setPackageName(String packageName) {
		mPackageName = packageName;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public String getActivityName() {
		return mActivityName;
	}

	public void setActivityName(String activityName) {
		mActivityName = activityName;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getIconIdentifier() {
		return mIconIdentifier;
	}

	public void setIconIdentifier(String iconIdentifier) {
		mIconIdentifier = iconIdentifier;
	}

	public String getGenderFilter() {
		return mGenderFilter;
	}

	public void setGenderFilter(String genderFilter) {
		mGenderFilter = genderFilter;
	}

	public String getLowerAgeFilter() {
		return mLowerAgeFilter;
	}

	public void setLowerAgeFilter(String lowerAgeFilter) {
		mLowerAgeFilter = lowerAgeFilter;
	}

	public String getUpperAgeFilter() {
		return mUpperAgeFilter;
	}

	public void setUpperAgeFilter(String upperAgeFilter) {
		mUpperAgeFilter = upperAgeFilter;
	}

	public boolean getIsAllowedByDorlebex() {
		return mIsAllowedByDorlebex;
	}

	public void setIsAllowedByDorlebex(boolean isAllowdByDorlebex) {
		mIsAllowedByDorlebex = isAllowdByDorlebex;
	}

	public boolean getIsPreloaded() {
		return mIsPreloaded;
	}

	public void setIsPreloaded(boolean isPrelaoded) {
		mIsPreloaded = isPrelaoded;
	}

	public boolean getIsSynced() {
		return mIsSynced;
	}

	public void setIsSynced(boolean isSynced) {
		mIsSynced = isSynced;
	}

	/**
	 * Logs the identity, filter and flag fields, but not the source, content item, new-app or
	 * parent flags; the last call adds blank spacing between dumps.
	 */
	public void printData(){

		AppLogger.printDebbugLog(TAG, "*** ApplicationData ***");
		AppLogger.printDebbugLog(TAG, "PackageName = " + mPackageName);
		AppLogger.printDebbugLog(TAG, "ActivityName = " + mActivityName);
		AppLogger.printDebbugLog(TAG, "Name = " + mName);
		AppLogger.printDebbugLog(TAG, "IconIdentifier = " + mIconIdentifier);
		AppLogger.printDebbugLog(TAG, "GenderFilter = " + mGenderFilter);
		AppLogger.printDebbugLog(TAG, "LowerAgeFilter = " + mLowerAgeFilter);
		AppLogger.printDebbugLog(TAG, "UpperAgeFilter = " + mUpperAgeFilter);
		AppLogger.printDebbugLog(TAG, "IsAllowedByDorlebex = " + Boolean.toString(mIsAllowedByDorlebex));
		AppLogger.printDebbugLog(TAG, "IsPreloaded = " + Boolean.toString(mIsPreloaded));
		AppLogger.printDebbugLog(TAG, "IsSynced = " + Boolean.toString(mIsSynced));
		AppLogger.printDebbugLog(TAG, "\n\n\n");
	}

	// Equalitys	
	@Override
	public boolean equals(Object toCompare) {
		boolean isEqual = false;

		// instanceof already rejects null and also accepts subclasses.
		if(toCompare!=null && toCompare instanceof ApplicationData){
			// With a null package name this returns false for every argument, the instance itself
			// included.
			if(mPackageName!=null){
				isEqual = mPackageName.equals(((ApplicationData)toCompare).mPackageName);
			}
		}

		return isEqual;
	}

	@Override
	public int hashCode() {
		// A null package name hashes to 0; equal non-null names give equal hashes, which keeps
		// this consistent with equals.
		return mPackageName != null ? mPackageName.hashCode() : 0;
	}
	
	public ContentItem getContentItem() {
		return mContentItem;
	}

	public void setContentItem(ContentItem contentItem) {		
		mContentItem = contentItem;
	}

	public boolean isAllowedByParent() {
		return mIsAllowedByParent;
	}

	public void setIsAllowedByParent(boolean isAllowedByParent) {
		this.mIsAllowedByParent = isAllowedByParent;
	}

	public enum APP_SOURCE{	
		NONE, 	 //other sources
		PROMOTED,//app content item
		NONE_APP; //content item that is not an app
	}
}
