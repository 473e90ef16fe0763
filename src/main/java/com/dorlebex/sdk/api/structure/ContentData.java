/*
 * Holds the parsed form of a content response: display colors, an item corner radius, header text,
 * a list of ContentItem rows, the raw items array and a map from key name to column index.
 * decodeResponse fills all of these from a JSON string, and it is the only place that builds the
 * key map. Callers then read them through the getters, or replace the item list with
 * setContentItems. The custom writeObject and readObject pair must stay in step so the raw array
 * survives serialization.
 */
package com.dorlebex.sdk.api.structure;

import android.graphics.Color;

import com.dorlebex.sdk.api.general.utils.SDKLogger;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentData implements Serializable {

    private static final String VIEW_ITEM_BG_COLOR_KEY = "viewItemBgColor";
    private static String FOOTER_VIEW_BG_COLOR_KEY = "footerColor";
    private static String CONTAINER_VIEW_BG_COLOR_KEY = "containerViewBgColor";
    private static String HEADER_VIEW_BG_COLOR_KEY = "headerColor";
    private static String VIEW_ITEM_CORENR_RADIUS_PX_KEY = "viewItemCorenrRadiusPx";
    private static String DATA_KEY = "data";
    private static String CONTENT_ITEMS_KEY = "content_items";
    private static String HEADER_TEXT_KEY = "headerText";
    private static String POWERED_BY_URL_KEY = "powerd_by_url";
    public String mHeaderTextStr = "";
    public String mPowerByUrl = "";
    public String mBackgroundURL = "";
    public int mViewItemBgColor;
    public int mFooterViewBgColor;
    public int mViewItemCorenrRadiusPx;
    public int mContainerViewBgColor;
    public int mHeaderViewBgColor;
    /**
     * Null until decodeResponse finds content_items or setContentItems is called;
     * isHasContentToShow treats null and empty the same way.
     */
    private ArrayList<ContentItem> mItems;
    // JSONArray is not Serializable: writeObject and readObject carry it as its JSON text.
    private transient JSONArray mItemsJsonArray = new JSONArray();
    /**
     * Set only by decodeResponse, and only when the header row yields at least one name; otherwise
     * it stays null or keeps its earlier value.
     */
    private HashMap<String, Integer> mKeysMap;
    private String mWidgetType = null;
    private String mStyleID = null;

    public boolean isHasContentToShow() {

        return mItems != null && !mItems.isEmpty();
    }

    public ArrayList<ContentItem> getContentDataItems() {

        return mItems;
    }

    /**
     * Nothing changes unless the response has success true and a data object. Any error, including
     * a malformed color that makes Color.parseColor throw, is caught and logged at the bottom.
     * Fields assigned before the failure keep their new values, and later fields keep their old
     * ones.
     */
    public void decodeResponse(String result) {

        try {

            JSONObject object = new JSONObject(result);

            if (object.optBoolean("success")) {

                JSONObject dataObj = object.optJSONObject(DATA_KEY);

                if (dataObj != null) {

                    // A missing color key falls back to opaque white. A present but malformed
                    // value throws instead, which stops parsing of every later field.
                    String itemBgColor = dataObj.optString(VIEW_ITEM_BG_COLOR_KEY, "#ffffffff");
                    mViewItemBgColor = Color.parseColor(itemBgColor);
                    mViewItemCorenrRadiusPx = dataObj.optInt(VIEW_ITEM_CORENR_RADIUS_PX_KEY, 20);

                    String containerBgColor = dataObj.optString(CONTAINER_VIEW_BG_COLOR_KEY, "#ffffffff");
                    mContainerViewBgColor = Color.parseColor(containerBgColor);

                    String headerViewBgColor = dataObj.optString(HEADER_VIEW_BG_COLOR_KEY, "#ffffffff");
                    mHeaderViewBgColor = Color.parseColor(headerViewBgColor);

                    String footerViewBgColor = dataObj.optString(FOOTER_VIEW_BG_COLOR_KEY, "#ffffffff");
                    mFooterViewBgColor = Color.parseColor(footerViewBgColor);

                    mHeaderTextStr = dataObj.optString(HEADER_TEXT_KEY, "More Cool Stuff");
                    mPowerByUrl = dataObj.optString(POWERED_BY_URL_KEY, "");

                    if (dataObj.has(CONTENT_ITEMS_KEY)) {

                        // A new list replaces earlier items only when content_items is present;
                        // without that key the previous list is kept.
                        mItems = new ArrayList<>();

                        // optJSONArray gives null when the value is not an array, so the list
                        // stays empty and the stored array becomes null.
                        mItemsJsonArray = dataObj.optJSONArray(CONTENT_ITEMS_KEY);

                        if (mItemsJsonArray != null && mItemsJsonArray.length() > 0) {

                            HashMap<String, Integer> testMap = new LinkedHashMap<String, Integer>();

                            // getJSONArray throws if the first entry is not itself an array; the
                            // outer catch then ends parsing and leaves the list empty.
                            JSONArray keysArray = mItemsJsonArray.getJSONArray(0);

                            // The first row holds the key names; map each name to its column index
                            if (keysArray != null && keysArray.length() > 0) {

                                for (int i = 0; i < keysArray.length(); i++) {

                                    String keyName = keysArray.getString(i);

                                    // A duplicate name keeps the later index, and LinkedHashMap
                                    // keeps header order. For example, the header ["title","url"]
                                    // maps title to 0 and url to 1.
                                    testMap.put(keyName, i);
                                }
                            }

                            if (!testMap.isEmpty()) {

                                mKeysMap = testMap;

                                // Row 0 is the header, so items start at index 1.
                                for (int j = 1; j < mItemsJsonArray.length(); j++) {

                                    try {
                                        // A row that is not an array throws JSONException here;
                                        // the row is logged and skipped, and the loop goes on.
                                        JSONArray childArray = mItemsJsonArray.getJSONArray(j);

                                        ContentItem dataItem = new ContentItem(childArray, testMap);
                                        mItems.add(dataItem);

                                    } catch (JSONException e) {
                                        SDKLogger.printDebugLog("Error parsing Content data item!");
                                    }
                                }
                            }
                        }

                        // Indices follow list position, not source row. If rows 1 and 3 parse but
                        // row 2 is skipped, they get indices 0 and 1.
                        for (int i = 0; i < mItems.size(); i++) {

                            mItems.get(i).setRealViewIndex(i);
                        }
                    }
                }
            }
        } catch (Exception ex) {

            SDKLogger.printDebugLog("Error parsing Content data object!\n" + ex.getMessage());
        }

    }

    public int getHeaderViewBgColor() {

        return mHeaderViewBgColor;
    }

    public int getContainerViewBgColor() {

        return mContainerViewBgColor;
    }

    public int getViewItemCorenrRadiusPx() {

        return mViewItemCorenrRadiusPx;
    }

    public int getViewItemBgColor() {

        return mViewItemBgColor;
    }

    public int getFooterViewBgColor() {

        return mFooterViewBgColor;
    }

    public String getHeaderTextStr() {

        return mHeaderTextStr;
    }

    public String getPowerByUrl() {

        return mPowerByUrl;
    }

    public String getSourceWidgetType() {

        return mWidgetType;
    }

    public void setWidgetType(String widgetType) {

        mWidgetType = widgetType;
    }

    public String getStyleID() {
        return mStyleID;
    }

    public void setStyleID(String sStyleID) {
        this.mStyleID = sStyleID;
    }

    public void setContentItems(ArrayList<ContentItem> items) {

        mItems = items;
    }

    public JSONArray getItemsJsonArray() {
        return mItemsJsonArray;
    }

    public HashMap<String, Integer> getmKeysMap() {
        return mKeysMap;
    }

    /**
     * Writes the array's JSON text, or null, after the default fields; readObject must read them
     * in the same order.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(mItemsJsonArray == null ? null : mItemsJsonArray.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String itemsJson = (String) in.readObject();
        try {
            // Malformed text is rethrown as IOException, so deserialization fails instead of
            // producing an object with a broken array.
            mItemsJsonArray = itemsJson == null ? null : new JSONArray(itemsJson);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
