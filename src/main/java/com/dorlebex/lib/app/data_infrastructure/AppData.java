/*
 * Holds per-app launcher state: package, activity and display name, icon reference and its kind,
 * desktop visibility, safe-environment status, age and gender targeting, sync and parent-modified
 * flags, list order and tile color. Most members are plain accessors. updateInnerData merges
 * targeting values from a second instance into this one. Three methods turn an icon reference into
 * an android.resource URI. A fresh instance starts invisible and blocked, with a local-resource
 * icon type.
 */
package com.dorlebex.lib.app.data_infrastructure;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;

//Data structure holding the data needed per each app
public class AppData {
	
	private String 		mPackageName;
	private String 		mAppName = "";
	private String 		mIcon = null;
	private AppIconType mIconType = AppIconType.ICON_LOCAL_RESOURCE_TYPE;
	private String 		mActivityName = "";
	/**
	 * Both status fields start at their restrictive constant and change only through their
	 * setters.
	 */
	private AppDesktopStatus mAppDesktopStatus = AppDesktopStatus.APP_INVISIBLE;
	private AppSafeEnviermentStatus mAppSafeEnviermentStatus = AppSafeEnviermentStatus.APP_BLOCKED;
	/**
	 * Exposed as isAllowedByDorlebex / setAllowedByDorlebex, not under its own field name.
	 */
	private boolean 	mAllowed = false; 
	private String 		mGender = "all";
	/**
	 * With these defaults mAgeFrom (99) is greater than mAgeTo (0), and they stay that way until
	 * the setters or updateInnerData replace them.
	 */
	private int 		mAgeTo = 0;
	private int    		mAgeFrom = 99;
	private boolean		mPreloaded = false;
	private boolean 	mSynced = false;


	private boolean 	mModifiedByParent = false;

	//default background color
	private int 		mBackgroundColor = Color.parseColor("#59B4D8");
	private boolean     isDummyItem; 
	private boolean     mBeenAnimated = false;
	
	//order of this app in the list of apps
	private int mOrderIndex;
	public int getOrderIndex() {
		return mOrderIndex;
	}

	public void setOrderIndex(int orderIndex) {
		this.mOrderIndex = orderIndex;
	}

    //Getters & Setters
	public String getPackageName() {
		return mPackageName;
	}
	public void setPackageName(String packageName) {
		this.mPackageName = packageName;
	}
	public String getAppName() {
		return mAppName;
	}
	public void setAppName(String appName) {
		this.mAppName = appName;
	}
	public String getIcon() {
		return mIcon;
	}
	public void setIcon(String icon) {
		this.mIcon = icon;
	}
	public boolean isAllowedByDorlebex() {
		return mAllowed;
	}
	public void setAllowedByDorlebex(boolean allowed) {
		this.mAllowed = allowed;
	}
	public String getGender() {
		return mGender;
	}
	public void setGender(String gender) {
		this.mGender = gender;
	}
	public int getAgeTo() {
		return mAgeTo;
	}
	public void setAgeTo(int ageTo) {
		this.mAgeTo = ageTo;
	}
	public int getAgeFrom() {
		return mAgeFrom;
	}
	public void setAgeFrom(int ageFrom) {
		this.mAgeFrom = ageFrom;
	}
	public boolean isPreloaded() {
		return mPreloaded;
	}
	public void setPreloaded(boolean preloaded) {
		this.mPreloaded = preloaded;
	}
	public String getActivityName() {
		return mActivityName;
	}
	public void setActivityName(String activityName) {
		this.mActivityName = activityName;
	}
	//end of getters & Setters
	
	
	
	public void updateInnerData(AppData tempCaaAppData) {
		
		// Age range, Dorlebex permission and gender are always overwritten from the argument. Name,
		// package, activity, statuses, color and order index are kept. A null argument throws.
		this.mAgeFrom = tempCaaAppData.getAgeFrom();
		this.mAgeTo = tempCaaAppData.getAgeTo();
		this.mAllowed = tempCaaAppData.isAllowedByDorlebex();
		this.mGender = tempCaaAppData.getGender();
		
		// The icon is replaced only when the argument carries a non-null, non-empty value, and the
		// type then becomes ICON_URL_TYPE; otherwise the old icon and its type are both kept.
		if(tempCaaAppData.getIcon() != null && !tempCaaAppData.getIcon().equals("")){
			this.mIcon = tempCaaAppData.getIcon();
			setIconType(AppIconType.ICON_URL_TYPE);
		}
		
	}
	
	public AppDesktopStatus getAppDesktopStatus() {
		return mAppDesktopStatus;
	}
	public void setAppDesktopStatus(AppDesktopStatus status) { 
		this.mAppDesktopStatus = status;
	}
	public AppSafeEnviermentStatus getAppSafeEnviermentStatus() {
		return mAppSafeEnviermentStatus;
	}
	public void setAppSafeEnviermentStatus(
			AppSafeEnviermentStatus appSafeEnviermentStatus) {
		
		this.mAppSafeEnviermentStatus = appSafeEnviermentStatus;
	}
	
	public boolean isSynced() {
		return mSynced;
	}
	public void setSynced(boolean synced) {
		this.mSynced = synced;
	}
	
	public enum AppDesktopStatus{
		
		APP_INVISIBLE,
		APP_VISIBLE;
	}
	
	public enum AppSafeEnviermentStatus{
		APP_BLOCKED,
		APP_ALLOWED;
	}
	
	public AppIconType getIconType() {
		return mIconType;
	}
	public void setIconType(AppIconType iconType) {
		this.mIconType = iconType;
	}
	/**
	 * Within this class only updateInnerData changes the type, and only to ICON_URL_TYPE; the
	 * field otherwise keeps its ICON_LOCAL_RESOURCE_TYPE default.
	 */
	public enum AppIconType{
		
		ICON_NONE,//no icon found
		ICON_URL_TYPE, //icon is found on the server
		ICON_LOCAL_RESOURCE_TYPE, //icon is found locally in the entire device
		ICON_APP_PACKAGE_TYPE // icon is taken from the package name
		
	}
	
	public boolean isModifiedByParent() {
		return mModifiedByParent;
	}
	public void setModifiedByParent(boolean modifiedByParent) {
		this.mModifiedByParent = modifiedByParent;
	}
	public int getBackgroundColor() {
		return mBackgroundColor;
	}
	public void setBackgroundColor(int backgroundColor) {
		this.mBackgroundColor = backgroundColor;
	}
	public boolean isDummyItem(){
		return isDummyItem;
	}
	public void setDummyItem(boolean isDummy){
		isDummyItem = isDummy;
	}

	/**
	 * Uses this app's package name and treats mIcon as a drawable name; if mIcon is null, string
	 * concatenation puts the text "null" at the end of the path.
	 */
	public Uri getIconUriBasedOnItemsResource(){
		
		return  getIconUriFromResId(getPackageName(),mIcon);
	}
	
	public Uri getIconUriFromResId(String packageName ,String resID){
		
		return Uri.parse("android.resource://" + packageName + "/drawable/" + resID);
	} 
	
	public Uri getIconUriFromName(Context c ,String resID){
		  // Resolves the name as a drawable in the context's own package, not in this app's
		  // package; getIdentifier returns 0 when no such drawable exists.
		  int imageResource = c.getResources().getIdentifier(resID, "drawable", c.getPackageName());
		  return imageResource != 0 ? getIconUriFromResId(c.getPackageName(),""+imageResource) : null ;
	}
	public boolean isBeenAnimated() {
		return mBeenAnimated;
	}
	public void setBeenAnimated(boolean isAnimated) {
		this.mBeenAnimated = isAnimated;
	}
}
