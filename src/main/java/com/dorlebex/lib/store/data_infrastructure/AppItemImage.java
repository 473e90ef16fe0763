/*
 * Holds one image record for an entry, with a normal URL and a big URL, two ID fields and a sort
 * rank, all kept as Strings with plain accessors.
 */
package com.dorlebex.lib.store.data_infrastructure;

public class AppItemImage {

	private String AppItemID;
	private String BigImageUrl;
	private String ImageUrl;
	private String ItemID;
	/**
	 * Kept as a String, so sorting by it compares text unless a caller first parses it as a
	 * number.
	 */
	private String SortRank;

	public String getAppItemID() {
		return AppItemID;
	}

	public void setAppItemID(String appItemID) {
		AppItemID = appItemID;
	}

	public String getBigImageUrl() {
		return BigImageUrl;
	}

	public void setBigImageUrl(String bigImageUrl) {
		BigImageUrl = bigImageUrl;
	}

	public String getImageUrl() {
		return ImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}

	public String getItemID() {
		return ItemID;
	}

	public void setItemID(String itemID) {
		ItemID = itemID;
	}

	public String getSortRank() {
		return SortRank;
	}

	public void setSortRank(String sortRank) {
		SortRank = sortRank;
	}

}
