package com.dorlebex.lib.app.data_infrastructure;

import java.util.ArrayList;

/**
 * One page of content items as the server returns it for getContent/search, with its page
 * number.
 */
public class ContentItemsDataPage {

	private int mPageNum;
	private ArrayList<ContentItem> mContentItems = new ArrayList<ContentItem>();

	public int getPageNum() {
		return mPageNum;
	}

	public void setPageNum(int pageNum) {
		this.mPageNum = pageNum;
	}

	public ArrayList<ContentItem> getContentItems() {
		return mContentItems;
	}

	public void addContentItem(ContentItem contentItem) {
		mContentItems.add(contentItem);
	}
}
