package com.dorlebex.lib.app.data_infrastructure;

import android.graphics.Color;

import com.dorlebex.lib.app.server_connect.api.ContentRequestAttr;

import java.io.Serializable;

/**
 * Serializable holder for one feed entry. Every field is filled through setters after the
 * no-argument constructor.
 */
public class FeedItem implements Serializable{
	
	private static final long serialVersionUID = 1L;

	
	
	/**
	 * feed item ID
	 */
	private String mFeedItemID;
	
	/**
	 * feed item creation date and time
	 */
	private String mFeedItemCreateDateTimeStamp;

	/**
	 * The text of the Feed Item
	 */
	private String mItemText;
	
	/**
	 * The URL of the Feed Thumbnail
	 */
	private String mItemThumb = null;
	
	/**
	 * Enum which represents the Filter Type of the Feed Item
	 */
	private ContentRequestAttr.FILTER_TYPE mFilterType;
	
	
	/**
	 * Indicates whether this feed should show up inside the notification wall or not.
	 */
	private boolean mAddToNotification = false;
	
	/**
	 * Indicates whether this feed item was viewed or not
	 */
	private boolean mIsViewed = false;
	
	
	/**
	 * Public colour ints, white background and black text by default. toString prints them, and
	 * they have no accessors.
	 */
	public int mPaliteBgColor = Color.WHITE;
	public int mPaliteTextColor = Color.BLACK;
	
	/**
	 * a generic referral category.
	 */
	private String mReferalType;
	
	/**
	 * the feed item Picture URL. Note that this differs from mItemThumb.
	 */
	private String mFeedPictureUrl;
	
	
	/**
	 * Feed Item's generic Content Item. Can hold details about the internal content item this Feed Item links to, if such item exists.
	 */
	private ContentItem mLinkedContentItem;
	
	
	
	/**
	 * The Feed Item Status.
	 */
	private int mItemStatus;
	
	/**
	 * the row ID in the DB.
	 */
	private int mDbRowId;
	
	
	/**
	 * Starts as {0, 0}. The setter stores the given array itself and the getter returns it, so
	 * changes made on either side are shared. toString reads elements 0 and 1, so any non-null
	 * array needs at least two entries.
	 */
	int[] mThumbnailSize = new int[2];


	public int[] getThumbnailSize(){
		return mThumbnailSize;
	}

	public void setThumbnailSize(int[] thumbnailSize){
		mThumbnailSize = thumbnailSize;
	}
	
	public FeedItem(){
		
	}
	
	
	
	
	public String getFeedItemID() {
		return mFeedItemID;
	}




	public void setFeedItemID(String feedItemID) {
		this.mFeedItemID = feedItemID;
	}




	public String getFeedItemCreateDateTimeStamp() {
		return mFeedItemCreateDateTimeStamp;
	}




	public void setFeedItemCreateDateTimeStamp(String feedItemCreateDateTimeStamp) {
		this.mFeedItemCreateDateTimeStamp = feedItemCreateDateTimeStamp;
	}




	public ContentRequestAttr.FILTER_TYPE getFilterType() {
		return mFilterType;
	}




	public void setFilterType(ContentRequestAttr.FILTER_TYPE filterType) {
		this.mFilterType = filterType;
	}




	public String getItemThumb() {
		return mItemThumb;
	}




	public void setItemThumb(String itemThumb) {
		this.mItemThumb = itemThumb;
	}




	public int getItemStatus() {
		return mItemStatus;
	}




	public void setItemStatus(int itemStatus) {
		this.mItemStatus = itemStatus;
	}




	public boolean isAddToNotification() {
		return mAddToNotification;
	}

	public void setAddToNotification(boolean addToNotification) {
		this.mAddToNotification = addToNotification;
	}

	

	public boolean isViewed() {
		return mIsViewed;
	}

	public void setViewed(boolean isViewed) {
		this.mIsViewed = isViewed;
	}

	public String getItemText() {
		return mItemText;
	}

	public void setItemText(String itemText) {
		mItemText = itemText;
	}

	public String getReferalType() {
		return mReferalType;
	}

	public void setReferalType(String referalType) {
		mReferalType = referalType;
	}

	public String getFeedPictureUrl() {
		return mFeedPictureUrl;
	}

	public void setFeedPictureUrl(String feedPictureUrl) {
		mFeedPictureUrl = feedPictureUrl;
	}

	public ContentItem getLinkedContentItem() {
		return mLinkedContentItem;
	}

	public void setLinkedContentItem(ContentItem linkedContentItem) {
		mLinkedContentItem = linkedContentItem;
	}



    public int getDbRowId() {
        return mDbRowId;
    }

    public void setDbRowId(int dbRowId) {
        this.mDbRowId = dbRowId;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append(">>>>Feed item<<<<").append("\n");

        sb.append("Row ID = " + String.valueOf(mDbRowId)).append("\n");

        sb.append("FeedItemID = " + mFeedItemID).append("\n");
        sb.append("ItemText = " + mItemText).append("\n");
        sb.append("ItemThumb = " + mItemThumb).append("\n");
        sb.append("FilterType = " + (mFilterType != null ? mFilterType.name() : "Null")).append("\n");
        sb.append("FeedItemCreateDateTimeStamp = " + mFeedItemCreateDateTimeStamp).append("\n");
        sb.append("ReferalType = " + mReferalType).append("\n");
        sb.append("FeedPictureUrl = " + mFeedPictureUrl).append("\n");
        sb.append("ItemStatus = " + String.valueOf(mItemStatus)).append("\n");
        sb.append("AddToNotification = " + Boolean.toString(mAddToNotification)).append("\n");
        sb.append("ThumbnailSize = " + ((mThumbnailSize != null) ? mThumbnailSize[0] + " X " + mThumbnailSize[1] : "Null")).append("\n");
        sb.append("IsViewed = " + Boolean.toString(mIsViewed)).append("\n");

        sb.append("PaliteBgColor = " + String.valueOf(mPaliteBgColor)).append("\n");
        sb.append("PaliteTextColor = " + String.valueOf(mPaliteTextColor)).append("\n");


        sb.append("ContentItem = " + (mLinkedContentItem != null ? mLinkedContentItem.toString() : "Null")).append("\n");

        return sb.toString();
    }
}
