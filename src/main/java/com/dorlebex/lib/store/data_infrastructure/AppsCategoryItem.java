/*
 * Holds one category as a list item: an ID, a thumbnail URL, a name and a description, all Strings
 * behind plain get/set pairs.
 */
package com.dorlebex.lib.store.data_infrastructure;

public class AppsCategoryItem {
	private String mCategoryID;
	private String mThumbURL;
	private String mCategoryName;
	private String mCategoryDescription;

	/**
	 * Accessors drop the m prefix of the backing fields, so getCategoryID reads mCategoryID.
	 */
	public String getCategoryID() {
		return mCategoryID;
	}

	public void setCategoryID(String mCategoryID) {
		this.mCategoryID = mCategoryID;
	}

	public String getThumbURL() {
		return mThumbURL;
	}

	public void setThumbURL(String mThumbURL) {
		this.mThumbURL = mThumbURL;
	}

	public String getCategoryName() {
		return mCategoryName;
	}

	public void setCategoryName(String mCategoryName) {
		this.mCategoryName = mCategoryName;
	}

	public String getCategoryDescription() {
		return mCategoryDescription;
	}

	public void setCategoryDescription(String mCategoryDescription) {
		this.mCategoryDescription = mCategoryDescription;
	}
}
