/*
 * Serializable record describing one category: a name, an id, an icon resource id and a
 * CategoryType tag such as LIKED, HOT or SEARCH. Every member is a plain accessor with no
 * validation, so fields stay null or 0 until they are set.
 */
package com.dorlebex.lib.app.data_infrastructure;

import java.io.Serializable;

/*
 * CategoryData.java
 * CategoryData bean
 * 
 */
//holds information regarding a category
public class CategoryData implements Serializable{

	/**
	 * Fixed at 1, so Java serialization accepts stored instances only while the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String mCategoryName;
	private String mCategoryID;
	/**
	 * An int resource id rather than a name; it is 0 until set.
	 */
	private int mCategoryIconResourceID;
	private CategoryType mCategoryType;

	
	public int getCategoryIconResourceID() {
		return mCategoryIconResourceID;
	}

	public void setCategoryIconResourceID(int categoryIconResourceID) {
		this.mCategoryIconResourceID = categoryIconResourceID;
	}

	public String getCategoryID() {
		return mCategoryID;
	}

	public void setCategoryID(String categoryID) {
		this.mCategoryID = categoryID;
	}

	public String getCategoryName() {
		return mCategoryName;
	}

	public void setCategoryName(String categoryName) {
		this.mCategoryName = categoryName;
	}

	public CategoryType getCategoryType() {
		return mCategoryType;
	}

	public void setCategoryType(CategoryType type) {
		this.mCategoryType = type;
	}

	public enum CategoryType{
		
		LIKED,
		HOT,
		NEWEST,
		WALLPAPER,
		RECENT_ITEMS,
		SEARCH,
		LANGUAGE,
		ADD_CONTENT,
		MANAGE_CONTENT;
		
	}
}
