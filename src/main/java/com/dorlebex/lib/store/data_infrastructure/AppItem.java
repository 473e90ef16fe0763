/*
 * Holds one catalog entry as plain get/set properties, plus three child lists of categories,
 * images and languages that start out empty. updateInnerData merges a second instance into this
 * one field by field, overwriting only the values the other instance carries, so one long-lived
 * object can absorb partial updates. The nested enum holds the entry's action state, starting at
 * FREE_DOWNLOAD, while fullView is a separate flag that the merge leaves alone.
 */
package com.dorlebex.lib.store.data_infrastructure;

import java.util.ArrayList;

public class AppItem {

	private int ItemID;
	private String AppPackageID;
	private String AppName;
	private String AppPrice;
	private String AppThumb;
	private String slidername;
	private String AppTags;
	private String AppDescription;
	private String AppVersionName;
	private int AppVersionCode;
	private String AppFileSize;
	private String AppAndroidVerMin; // Minimum version of Android needed to
										// run the app
	private String AppAndroidVerMax;
	private String NeedCamera;
	private String AppUrl;
	private String AppAge;
	private String AppLanguage;
	private String AppGender;
	private String AppPromoImage;
	private String AppPrivacyPolicy;
	/**
	 * Stored as an int; the default 0 is what updateInnerData reads as "no value", so a real value
	 * of 0 can never be merged in.
	 */
	private int AppCreateDate;
	private String AppSortRank;
	private int DeveloperID;
	private String mDeveloperName;
	/**
	 * A float whose default 0.0f also counts as "absent" during a merge.
	 */
	private float PublisherCommission;
	private String AppStatus;
	private String AppImage;
	private String DownloadCounter;
	private int Coins;
	/**
	 * Starts false and, unlike the other fields, is copied on every merge whether or not the
	 * source set it.
	 */
	private boolean isAppPurchased = false;
	/**
	 * The three child lists start empty rather than null, so their getters return a usable list
	 * unless a setter was given null.
	 */
	private ArrayList<AppItemCategory> appItemCategories = new ArrayList<AppItemCategory>();
	private ArrayList<AppItemImage> appItemImages = new ArrayList<AppItemImage>();
	private ArrayList<AppItemLanuage> appItemLanuages = new ArrayList<AppItemLanuage>();
	private int sequence;

	public AppItem() {

	}

	public int getItemID() {
		return ItemID;
	}

	public void setItemID(int itemID) {
		ItemID = itemID;
	}

	public String getAppPackageID() {
		return AppPackageID;
	}

	public void setAppPackageID(String appPackageID) {
		AppPackageID = appPackageID;
	}

	public String getAppName() {
		return AppName;
	}

	public void setAppName(String appName) {
		AppName = appName;
	}

	public String getAppPrice() {
		return AppPrice;
	}

	public void setAppPrice(String appPrice) {
		AppPrice = appPrice;
	}

	public String getAppThumb() {
		return AppThumb;
	}

	public void setAppThumb(String appThumb) {
		AppThumb = appThumb;
	}

	public String getSlidername() {
		return slidername;
	}

	public void setSlidername(String slidername) {
		this.slidername = slidername;
	}

	public String getAppTags() {
		return AppTags;
	}

	public void setAppTags(String appTags) {
		AppTags = appTags;
	}

	public String getAppDescription() {
		return AppDescription;
	}

	public void setAppDescription(String appDescription) {
		AppDescription = appDescription;
	}

	public String getAppVersionName() {
		return AppVersionName;
	}

	public void setAppVersionName(String appVersionName) {
		AppVersionName = appVersionName;
	}

	public String getAppFileSize() {
		return AppFileSize;
	}

	public void setAppFileSize(String appFileSize) {
		AppFileSize = appFileSize;
	}

	public String getAppAndroidVerMin() {
		return AppAndroidVerMin;
	}

	public void setAppAndroidVerMin(String appAndroidVerMin) {
		AppAndroidVerMin = appAndroidVerMin;
	}

	public String getAppAndroidVerMax() {
		return AppAndroidVerMax;
	}

	public void setAppAndroidVerMax(String appAndroidVerMax) {
		AppAndroidVerMax = appAndroidVerMax;
	}

	public String getNeedCamera() {
		return NeedCamera;
	}

	public void setNeedCamera(String needCamera) {
		NeedCamera = needCamera;
	}

	public String getAppUrl() {
		return AppUrl;
	}

	public void setAppUrl(String appUrl) {
		AppUrl = appUrl;
	}

	public String getAppAge() {
		return AppAge;
	}

	public void setAppAge(String appAge) {
		AppAge = appAge;
	}

	public String getAppLanguage() {
		return AppLanguage;
	}

	public void setAppLanguage(String appLanguage) {
		AppLanguage = appLanguage;
	}

	public String getAppGender() {
		return AppGender;
	}

	public void setAppGender(String appGender) {
		AppGender = appGender;
	}

	public int getAppCreateDate() {
		return AppCreateDate;
	}

	public void setAppCreateDate(int appCreateDate) {
		AppCreateDate = appCreateDate;
	}

	public String getAppSortRank() {
		return AppSortRank;
	}

	public void setAppSortRank(String appSortRank) {
		AppSortRank = appSortRank;
	}

	public int getDeveloperID() {
		return DeveloperID;
	}

	public void setDeveloperID(int developerID) {
		DeveloperID = developerID;
	}

	public float getPublisherCommission() {
		return PublisherCommission;
	}

	public void setPublisherCommission(float publisherCommission) {
		PublisherCommission = publisherCommission;
	}

	public String getAppStatus() {
		return AppStatus;
	}

	public void setAppStatus(String appStatus) {
		AppStatus = appStatus;
	}

	public String getAppImage() {
		return AppImage;
	}

	public void setAppImage(String appImage) {
		AppImage = appImage;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	/**
	 * Defaults to FREE_DOWNLOAD, so a new entry has a state before any setter runs.
	 */
	private APP_STATUS innerAppStaus = APP_STATUS.FREE_DOWNLOAD;

	public APP_STATUS getInnerAppStaus() {
		return innerAppStaus;
	}

	public void setInnerAppStaus(APP_STATUS innerAppStaus) {
		this.innerAppStaus = innerAppStaus;
	}

	public String getAppPromoImage() {
		return AppPromoImage;
	}

	public void setAppPromoImage(String appPromoImage) {
		AppPromoImage = appPromoImage;
	}

	public String getAppPrivacyPolicy() {
		return AppPrivacyPolicy;
	}

	public void setAppPrivacyPolicy(String appPrivacyPolicy) {
		AppPrivacyPolicy = appPrivacyPolicy;
	}

	public int getCoins() {
		return Coins;
	}

	public void setCoins(int coins) {
		Coins = coins;
	}

	public String getDownloadCounter() {
		return DownloadCounter;
	}

	public void setDownloadCounter(String downloadCounter) {
		DownloadCounter = downloadCounter;
	}

	/**
	 * Returns the live internal list, so any change the caller makes to it changes this entry too.
	 */
	public ArrayList<AppItemCategory> getAppItemCategories() {
		return appItemCategories;
	}

	public void setAppItemCategories(ArrayList<AppItemCategory> appItemCategories) {
		this.appItemCategories = appItemCategories;
	}

	public ArrayList<AppItemImage> getAppItemImages() {
		return appItemImages;
	}

	public void setAppItemImages(ArrayList<AppItemImage> appItemImages) {
		this.appItemImages = appItemImages;
	}

	public ArrayList<AppItemLanuage> getAppItemLanuages() {
		return appItemLanuages;
	}

	public void setAppItemLanuages(ArrayList<AppItemLanuage> appItemLanuages) {
		this.appItemLanuages = appItemLanuages;
	}

	public int getAppVersionCode() {
		return AppVersionCode;
	}

	public void setAppVersionCode(int appVersionCode) {
		AppVersionCode = appVersionCode;
	}

	public boolean isAppPurchased() {
		return isAppPurchased;
	}

	public void setAppPurchased(boolean isAppPurchased) {
		this.isAppPurchased = isAppPurchased;
	}

	/**
	 * A flag held only on this object; updateInnerData never copies it, so each instance keeps its
	 * own value.
	 */
	private boolean fullView = false;

	public void setDeveloperName(String developerName) {
		mDeveloperName = developerName;
	}

	public String getDeveloperName() {
		return mDeveloperName;
	}

	/**
	 * Merges item into this object in place: each reference field is taken only when item's value
	 * is non-null, and each numeric field only when it is non-zero. For example, if this has
	 * AppName "A" and AppPrice "1", and item has AppName null and AppPrice "2", the result is
	 * AppName "A" and AppPrice "2". A null item leaves everything unchanged. No field can be
	 * cleared this way, because null, zero and empty values are all skipped.
	 */
	public void updateInnerData(AppItem item) {
		if (item != null) {
			// The ID needs a strictly positive value, so a negative ID is skipped as well as 0,
			// while the other int fields below accept any value except 0.
			if (item.getItemID() > 0) {
				ItemID = item.getItemID();
			}
			if (item.getAppPackageID() != null) {
				AppPackageID = item.getAppPackageID();
			}
			if (item.getAppName() != null) {
				AppName = item.getAppName();
			}
			if (item.getAppPrice() != null) {
				AppPrice = item.getAppPrice();
			}
			if (item.getAppThumb() != null) {
				AppThumb = item.getAppThumb();
			}
			if (item.getSlidername() != null) {
				slidername = item.getSlidername();
			}
			if (item.getAppTags() != null) {
				AppTags = item.getAppTags();
			}
			if (item.getAppDescription() != null) {
				AppDescription = item.getAppDescription();
			}
			if (item.getAppVersionName() != null) {
				AppVersionName = item.getAppVersionName();
			}
			// For int fields 0 means "not supplied": a source with AppVersionCode 0 keeps the
			// current code, and one with 7 replaces it.
			if (item.getAppVersionCode() != 0) {
				AppVersionCode = item.getAppVersionCode();
			}
			if (item.getAppFileSize() != null) {
				AppFileSize = item.getAppFileSize();
			}
			if (item.getAppAndroidVerMin() != null) {
				AppAndroidVerMin = item.getAppAndroidVerMin();
			}
			if (item.getAppAndroidVerMax() != null) {
				AppAndroidVerMax = item.getAppAndroidVerMax();
			}
			if (item.getNeedCamera() != null) {
				NeedCamera = item.getNeedCamera();
			}
			if (item.getAppUrl() != null) {
				AppUrl = item.getAppUrl();
			}
			if (item.getAppAge() != null) {
				AppAge = item.getAppAge();
			}
			if (item.getAppLanguage() != null) {
				AppLanguage = item.getAppLanguage();
			}
			if (item.getAppGender() != null) {
				AppGender = item.getAppGender();
			}
			if (item.getAppPromoImage() != null) {
				AppPromoImage = item.getAppPromoImage();
			}
			if (item.getAppPrivacyPolicy() != null) {
				AppPrivacyPolicy = item.getAppPrivacyPolicy();
			}
			if (item.getAppCreateDate() != 0) {
				AppCreateDate = item.getAppCreateDate();
			}
			if (item.getAppSortRank() != null) {
				AppSortRank = item.getAppSortRank();
			}
			if (item.getDeveloperID() != 0) {
				DeveloperID = item.getDeveloperID();
			}
			// A float compared against 0; only an exact 0.0f is skipped, so any other value,
			// including a negative one, is copied.
			if (item.getPublisherCommission() != 0) {
				PublisherCommission = item.getPublisherCommission();
			}
			if (item.getAppStatus() != null) {
				AppStatus = item.getAppStatus();
			}
			if (item.getAppImage() != null) {
				AppImage = item.getAppImage();
			}
			if (item.getDownloadCounter() != null) {
				DownloadCounter = item.getDownloadCounter();
			}
			if (item.getCoins() != 0) {
				Coins = item.getCoins();
			}
			// Copied with no guard: a source that never set the flag carries false, which turns a
			// purchased entry back into an unpurchased one.
			isAppPurchased = item.isAppPurchased();
			if (item.getDeveloperName() != null) {
				mDeveloperName = item.getDeveloperName();
			}
			// A list is taken only when it is non-null and non-empty, so an empty source list
			// never wipes the current one. The assignment shares the source's list object instead
			// of copying it, so later changes to that list show up here too.
			if (item.getAppItemCategories() != null && !item.getAppItemCategories().isEmpty()) {
				appItemCategories = item.getAppItemCategories();
			}
			if (item.getAppItemImages() != null && !item.getAppItemImages().isEmpty()) {
				appItemImages = item.getAppItemImages();
			}
			if (item.getAppItemLanuages() != null && !item.getAppItemLanuages().isEmpty()) {
				appItemLanuages = item.getAppItemLanuages();
			}
			if (item.getSequence() != 0) {
				sequence = item.getSequence();
			}
			// The source's state is taken whenever it is non-null; since it defaults to
			// FREE_DOWNLOAD, a source that never set it still overwrites the current state with
			// FREE_DOWNLOAD.
			if (item.getInnerAppStaus() != null) {
				innerAppStaus = item.getInnerAppStaus();
			}
		}
	}

	public boolean isFullView() {
		return fullView;
	}

	public void setFullView(boolean fullView) {
		this.fullView = fullView;
	}

	/**
	 * The set of action states an entry can be in; only the default FREE_DOWNLOAD is chosen within
	 * this class.
	 */
	public static enum APP_STATUS {
		BUY, FREE_DOWNLOAD, UPGRADE, DOWNLOADING, OPEN_AND_PLAY, DOWNLOAD, LOADING, INSTALLING
	}

}
