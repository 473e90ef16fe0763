/*
 * Plain mutable holder: callers fill it through setters before an event is built, and each count
 * that is never set keeps its -1 default.
 */
package com.dorlebex.lib.event_loger;

import com.dorlebex.lib.app.data_infrastructure.ContentItem;

import org.json.JSONArray;

/**
 * Where a clicked item sat (index, visible and total counts, columns) and which item it was, for
 * the analytics events. Counts left at -1 are not sent.
 */
public class ItemAnalyticsData {

    private ContentItem mContentItem;
    /**
     * -1 marks each count as unset, so 0 stays a real value, such as the first position or zero
     * items.
     */
    private int mItemIndexInArray = -1;
    private int mNumberOfVisibleItems = -1;
    private int mTotalNumberOfItems = -1;
    private int mColumnsNumber = -1;
    /**
     * Starts as an empty array rather than null, so addValueToJSONArray can append without a null
     * check; values keep their call order and duplicates are kept.
     */
    private JSONArray mValuesJSONArray = new JSONArray();

    public ContentItem getContentItem() {
        return mContentItem;
    }

    public void setContentItem(ContentItem contentItem) {
        mContentItem = contentItem;
    }

    public int getItemIndexInArray() {
        return mItemIndexInArray;
    }

    public void setItemIndexInArray(int itemIndexInArray) {
        mItemIndexInArray = itemIndexInArray;
    }

    public int getNumberOfVisibleItems() {
        return mNumberOfVisibleItems;
    }

    public void setNumberOfVisibleItems(int numberOfVisibleItems) {
        mNumberOfVisibleItems = numberOfVisibleItems;
    }

    public int getTotalNumberOfItems() {
        return mTotalNumberOfItems;
    }

    public void setTotalNumberOfItems(int totalNumberOfItems) {
        mTotalNumberOfItems = totalNumberOfItems;
    }

    public void setColumnsNumber(int columnsNumber) {
        mColumnsNumber = columnsNumber;
    }

    /**
     * Each call adds one more entry at the end; nothing here removes entries, so the array only
     * grows for the life of this object.
     */
    public void addValueToJSONArray(String value) {
        mValuesJSONArray.put(value);
    }
}
