/*
 * Holds a category's ID, thumbnail URL and name as a serializable value with plain getters and
 * setters.
 */
package com.dorlebex.lib.app.data_infrastructure;

import java.io.Serializable;

public class ItemCategory implements Serializable {

	/**
	 * Changing this value stops instances serialized earlier from being deserialized.
	 */
	private static final long serialVersionUID = 1L;

	private String mCatId;
	
	private String mThumburl;
	private String mName;
	
	public ItemCategory(String catId, String thumburl, String name){
		mCatId = catId;
		mThumburl = thumburl;
		mName = name;
	}
	
	/**
	 * Leaves all three fields null until the setters fill them in.
	 */
	public ItemCategory(){
		
	}
	
	public String getCatId() {
		return mCatId;
	}
	public void setCatId(String catId) {
		this.mCatId = catId;
	}
	public String getThumburl() {
		return mThumburl;
	}
	public void setThumburl(String thumburl) {
		this.mThumburl = thumburl;
	}
	public String getName() {
		return mName;
	}
	public void setName(String name) {
		this.mName = name;
	}
	
}
