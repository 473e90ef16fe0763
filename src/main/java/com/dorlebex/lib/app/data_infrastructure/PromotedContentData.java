/*
 * Pairs a promoted item's ID with its advertiser's ID, both null until set, and renders them on
 * one line in toString.
 */
package com.dorlebex.lib.app.data_infrastructure;

public class PromotedContentData{

	private final String Tag = PromotedContentData.class.getSimpleName();
	private String mItemID;
	private String mAdvertiserID;

	public PromotedContentData(){
		super();
	}

	public String getItemID(){
		return mItemID;
	}

	public void setItemID(String itemId){
		this.mItemID = itemId;
	}

	public String getAdvertiserID(){
		return mAdvertiserID;
	}

	public void setAdvertiserID(String advertiserId){
		this.mAdvertiserID = advertiserId;
	}

	@Override
	public String toString(){
		// For item "a1" and advertiser "b2" this gives "Item ID = a1 and Advertiser ID = b2";
		// unset IDs print as "null".
		return "Item ID = " + mItemID + " and" + " Advertiser ID = " + mAdvertiserID;
	}
}
