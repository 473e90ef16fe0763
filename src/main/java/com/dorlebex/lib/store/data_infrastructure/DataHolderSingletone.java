/*
 * Keeps one process-wide, lazily created instance that caches store data: a map from package ID to
 * AppItem, plus lobby, category, search, my-apps and details state. Items come in through the
 * setAppItem... methods, which merge repeat package IDs into the object already cached, so every
 * holder of that reference sees updates. The clear methods reset only the screen-level lists and
 * fields; the package map outlives clearAllData.
 */
package com.dorlebex.lib.store.data_infrastructure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class DataHolderSingletone {
	/**
	 * Created on first use by init and never replaced afterwards.
	 */
	private static DataHolderSingletone holderInstance;
	private LobbyItems mLobbyItems = null;
	private ArrayList<String> mCategoryItems = null;
	private String appDetailsItemPackageID = null;
	private ArrayList<String> mMyApps = null;
	private ArrayList<String> mSearchResultsItems = null;
	/**
	 * Maps each package ID to the single AppItem object kept for it; entries are only ever added
	 * or merged into, never removed, in this class.
	 */
	private HashMap<String, AppItem> fastAccessItemMapByPackage = new HashMap<String, AppItem>();

	public static void init() {
		if (holderInstance == null) {
			holderInstance = new DataHolderSingletone();
		}
	}

	/**
	 * Calls init itself, so callers never need to call init first.
	 */
	public static DataHolderSingletone getHolder() {
		init();
		return holderInstance;
	}

	/**
	 * The first item seen for a package ID becomes the cached object, and later items for the same
	 * ID are merged into it through updateInnerData instead of replacing it. A null item throws
	 * NullPointerException when its package ID is read.
	 */
	public void setAppItemToLocalFastAccessMaps(AppItem item) {
		if (!fastAccessItemMapByPackage.containsKey(item.getAppPackageID())) {
			fastAccessItemMapByPackage.put(item.getAppPackageID(), item);
		} else {
			AppItem mItem = fastAccessItemMapByPackage.get(item.getAppPackageID());
			if (mItem != null) {
				mItem.updateInnerData(item);
			}

		}
	}

	/**
	 * A null list is ignored; the items are stored one by one in order, so a later duplicate
	 * merges over an earlier one.
	 */
	public void setAppItemsToLocalFastAccessMaps(ArrayList<AppItem> items) {
		if (items != null) {
			for (AppItem item : items) {
				setAppItemToLocalFastAccessMaps(item);
			}
		}
	}

	public void setLobbyItems(LobbyItems items) {
		mLobbyItems = items;
	}

	/**
	 * Appends to the current results instead of replacing them, so later pages add on until
	 * clearSearchData resets the list to null. A null argument throws NullPointerException from
	 * addAll.
	 */
	public void setSearchResults(ArrayList<String> items) {
		if (mSearchResultsItems == null) {
			mSearchResultsItems = new ArrayList<String>();
		}
		mSearchResultsItems.addAll(items);
	}

	/**
	 * Replaces the reference outright and does not copy, unlike the appending setters.
	 */
	public void setMyApps(ArrayList<String> items) {
		mMyApps = items;
	}

	public void setAppDetailsItem(String item) {
		appDetailsItemPackageID = item;
	}

	/**
	 * Appends only strings not already stored. Duplicates inside the incoming list are not
	 * filtered, and when the stored list is empty everything is added. For example, stored [a,b]
	 * plus incoming [b,c,c] gives [a,b,c,c].
	 */
	public void setCategoryItems(ArrayList<String> items) {
		if (mCategoryItems == null) {
			mCategoryItems = new ArrayList<String>();
		}
		if (!mCategoryItems.isEmpty()) {
			// Builds the set once, so each incoming string costs a hash lookup rather than a scan
			// of the whole list.
			HashSet<String> mHashSetFromCategortItems = new HashSet<String>();
			for (String item : mCategoryItems) {
				mHashSetFromCategortItems.add(item);
			}
			ArrayList<String> itemsNotContainsInCategoryItems = new ArrayList<String>();
			for (String item : items) {
				if (!mHashSetFromCategortItems.contains(item)) {
					itemsNotContainsInCategoryItems.add(item);
				}
			}
			mCategoryItems.addAll(itemsNotContainsInCategoryItems);
		} else {
			mCategoryItems.addAll(items);
		}

	}

	public ArrayList<String> getCategoryItems() {
		return mCategoryItems;
	}

	public String getAppDetailsItem() {
		return appDetailsItemPackageID;
	}

	public ArrayList<String> getMyApps() {
		return mMyApps;
	}

	public ArrayList<String> getSearchResults() {
		return mSearchResultsItems;
	}

	public LobbyItems getLobbyItems() {
		return mLobbyItems;
	}

	/**
	 * Returns the live map, so changes made by the caller act directly on the cache.
	 */
	public HashMap<String, AppItem> getFastAccesAppMap() {
		return fastAccessItemMapByPackage;
	}

	public AppItem getAppItemByPackageId(String packageId) {

		return fastAccessItemMapByPackage.get(packageId);
	}

	public void clearCategoryItemsData() {
		mCategoryItems = null;
	}

	public void clearMyAppsData() {
		mMyApps = null;
	}

	public void clearSearchData() {
		mSearchResultsItems = null;
	}

	public void clearDetailsItemData() {
		appDetailsItemPackageID = null;
	}

	/**
	 * Resets the lobby and every screen list to null but leaves fastAccessItemMapByPackage
	 * untouched, so cached AppItems survive.
	 */
	public void clearAllData() {
		clearCategoryItemsData();
		clearDetailsItemData();
		clearMyAppsData();
		clearSearchData();
		mLobbyItems = null;
	}

}
