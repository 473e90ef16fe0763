package com.dorlebex.sdk.api.structure;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event record backed by a single JSONObject. Setters write keys, getters read them with defaults,
 * and getStringParams serializes the whole object.
 */
public class IsEventRecord {

    private final static String ADVERTISING_ID = "advertisingId";
    private final static String PACKAGE_NAME = "packageName";
    private final static String TIME_STAMP = "timeStamp";
    private final static String CONTENT_TYPE = "contentType";
    private final static String POSITION_INDEX = "positionIndex";
    private final static String NAME = "name";
    private final static String STYLE_ID = "styleId";
    private final static String WIDGET_TYPE = "widgetType";

    // the json object describing this record
    private JSONObject mJsonObject;

    /**
     * Create a new empty record
     */
    public IsEventRecord() {
        mJsonObject = new JSONObject();
    }

    /**
     * Init an existing impression
     *
     * @param data Impression data
     */
    public IsEventRecord(String data) {

        // Starts empty, so data that cannot be parsed leaves an empty record instead of throwing.
        mJsonObject = new JSONObject();
        try {
            mJsonObject = new JSONObject(data);
        } catch (JSONException ignored) {
        }
    }

    /**
     * Gets advertising ID
     *
     * @return advertising ID
     */
    public String getAdvertiserId() {
        return mJsonObject.optString(ADVERTISING_ID, "");
    }

    /**
     * Sets advertising ID
     *
     * @param aAdvertiserId advertising ID
     */
    public void setAdvertiserId(String aAdvertiserId) {
        try {
            // Putting a null value removes the key, after which the getter returns its default.
            mJsonObject.put(ADVERTISING_ID, aAdvertiserId);
        } catch (JSONException ignored) {
        }
    }

    /**
     * Get content package name
     *
     * @return package name
     */
    public String getPackageName() {
        return mJsonObject.optString(PACKAGE_NAME, "");
    }

    /**
     * Sets content package name
     *
     * @param aId package name
     */
    public void setPackageName(String aId) {
        try {
            mJsonObject.put(PACKAGE_NAME, aId);
        } catch (JSONException ignored) {
        }
    }

    /**
     * Get content timestamp
     *
     * @return timestamp
     */
    public String getTimeStamp() {
        // The timestamp is kept as a string. It reads "-1" when it was never set.
        return mJsonObject.optString(TIME_STAMP, "-1");
    }

    /**
     * Sets content timestamp
     *
     * @param aTimestamp timestamp
     */
    public void setTimeStamp(String aTimestamp) {
        try {
            mJsonObject.put(TIME_STAMP, aTimestamp);
        } catch (JSONException ignored) {
        }
    }

    /**
     * Gets content type
     *
     * @return Content type
     */
    public String getContentType() {
        return mJsonObject.optString(CONTENT_TYPE, "");
    }

    /**
     * Sets content type
     *
     * @param aContentType Content type
     */
    public void setContentType(String aContentType) {
        try {
            mJsonObject.put(CONTENT_TYPE, aContentType);
        } catch (JSONException ignored) {
        }
    }

    /**
     * Gets position index
     *
     * @return position index
     */
    public int getPositionIndex() {
        // optInt returns 0 when the key is absent, so an unset index looks the same as position 0.
        return mJsonObject.optInt(POSITION_INDEX);
    }

    /**
     * Sets position index
     *
     * @param aPositionIndex position index
     */
    public void setPositionIndex(int aPositionIndex) {
        try {
            mJsonObject.put(POSITION_INDEX, aPositionIndex);
        } catch (JSONException ignored) {
        }
    }

    /**
     * Gets name
     *
     * @return name
     */
    public String getName() {
        return mJsonObject.optString(NAME, "");
    }

    /**
     * Sets name
     *
     * @param aName name
     */
    public void setName(String aName) {
        try {
            mJsonObject.put(NAME, aName);
        } catch (JSONException ignored) {
        }
    }

    /**
     * Gets Style ID
     *
     * @return Style ID
     */
    public String getStyleId() {
        // Returns null when unset, unlike most other string getters here, which return "".
        return mJsonObject.optString(STYLE_ID, null);
    }

    /**
     * Sets Style ID
     *
     * @param aStyleId Style ID
     */
    public void setStyleId(String aStyleId) {
        try {
            mJsonObject.put(STYLE_ID, aStyleId);
        } catch (JSONException ignored) {
        }
    }

    /**
     * Gets Widget Type
     *
     * @return Widget Type
     */
    public String getWidgetType() {
        // Returns null when unset, the same as the style ID.
        return mJsonObject.optString(WIDGET_TYPE, null);
    }

    /**
     * Sets Widget Type
     *
     * @param aWidgetType Widget Type
     */
    public void setWidgetType(String aWidgetType) {
        try {
            mJsonObject.put(WIDGET_TYPE, aWidgetType);
        } catch (JSONException ignored) {
        }
    }

    /**
     * Gets parameters
     *
     * @return Parameters string
     */
    public String getStringParams() {
        // Contains only the keys that were set or parsed. Keys that were never set are not written
        // out with defaults.
        return mJsonObject.toString();
    }

}
