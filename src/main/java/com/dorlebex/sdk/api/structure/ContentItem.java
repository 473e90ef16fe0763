/*
 * Models one content entry parsed from a positional JSON array, where a map from key names to
 * indexes tells which slot holds each value. The constructor copies only the keys that the map
 * names, passes thumbnail links through Utils.fixUrlLink, maps the type code to a ContentType and
 * picks a background color, falling back to a fixed color per type. The nested extra-parameters
 * object feeds the flag and HTML getters, each of which tolerates that object being null. Custom
 * writeObject and readObject carry both JSON fields as text so the item survives Java
 * serialization.
 */
package com.dorlebex.sdk.api.structure;

import android.graphics.Color;

import com.dorlebex.sdk.api.general.enums.ContentType;
import com.dorlebex.sdk.api.general.enums.HtmlType;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.Utils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentItem implements Serializable {
    // keys indexes
    // key + value in json arrays
    private static final String EXTERNAL_PARAMETERS__KEY = "ext";
    /**
     * These names are looked up in keysMap, not in a JSON object, because the values come from
     * array positions.
     */
    private static final String ADVERTISER_KEY = "advertiser_id";
    private static final String CONTENT_TYPE_KEY = "type";
    private static final String ID_KEY = "id";
    private static final String THUMB_KEY = "thumb";
    private static final String SEC_THUMB_KEY = "sec_thumb";
    private static final String THIRD_PARTY_IMPRESSION_URL = "impUrl";
    private static final String DATA_KEY = "data";
    private static final String TITLE_KEY = "title";
    private static final String LANG_KEY = "lang";
    private static final String PROMOTED_KEY = "promoted";
    private static final String BG_COLOR_KEY = "bg_color";
    private static final String IMAGE_RATIO_KEY = "img_ratio";

    /**
     * Stays NONE when the type key is not in the map or its code cannot be mapped.
     */
    private ContentType mContentType = ContentType.NONE;
    private int mRealViewIndex;
    private String mThumb, mData;
    public String mSecThumb;
    private boolean mPromoted;
    // the json array describing this content item; the JSON fields are not Serializable, so
    // writeObject and readObject carry them as their JSON text
    private transient JSONArray mJSONitem = new JSONArray();
    private transient JSONObject mExtraParameters = new JSONObject();
    /**
     * The 0.5 default holds only when img_ratio is absent from the map.
     */
    public float mMainThumbImageRatio = 0.5f;
    private int[] mMainThumbSize;
    /**
     * White doubles as "no color given": the constructor replaces it with a type-based color when
     * it is still white after parsing.
     */
    private int mPalliteBgColor = Color.WHITE;
    /**
     * Changed only through setPaliteTextColor; parsing never sets it.
     */
    private int mPalliteTextColor = Color.parseColor("#484848");

    private String mId, mTiltle, mLang, mAdvertiserID;

    private String mImpUrl = null;


    /**
     * Hidden: Default constructor
     */
    public ContentItem() {
    }

    /**
     * Hidden: Construct a new Content Action
     *
     * @param jsonAction : The JSON array describing this content action
     * @param keysMap    : The index in the array of each value, by key
     */
    public ContentItem(JSONArray jsonAction, HashMap<String, Integer> keysMap) {
        // Get the action details from the Json Array
        if (jsonAction != null) {
            // Kept as given for getJSONitem and serialization; with null input it stays the empty
            // array and every other field keeps its default.
            this.mJSONitem = jsonAction;

            // Each field is read only when keysMap names it, and keysMap must be non-null whenever
            // jsonAction is. Example: a map of id to 0 and title to 2 with the array
            // ["17","x","Chess"] gives id "17" and name "Chess", leaving thumb, data and the rest
            // null.
            if (keysMap.containsKey(ID_KEY)) {
                this.mId = jsonAction.optString(keysMap.get(ID_KEY), "");
            }

            if (keysMap.containsKey(THUMB_KEY)) {
                this.mThumb = jsonAction.optString(keysMap.get(THUMB_KEY), "");
                // The raw string is stored only after Utils.fixUrlLink; the secondary thumbnail
                // goes through the same step.
                this.mThumb = Utils.fixUrlLink(this.mThumb);
            }

            if (keysMap.containsKey(SEC_THUMB_KEY)) {
                this.mSecThumb = jsonAction.optString(keysMap.get(SEC_THUMB_KEY), "");
                this.mSecThumb = Utils.fixUrlLink(this.mSecThumb);
            }

            if (keysMap.containsKey(CONTENT_TYPE_KEY)) {
                try {
                    // A missing slot yields -1; any exception from the lookup is logged and the
                    // type falls back to NONE.
                    this.mContentType = ContentType.getTypeByValue(jsonAction.optInt(keysMap.get(CONTENT_TYPE_KEY), -1));
                } catch (Exception ex) {
                    SDKLogger.printErrorLog("Error parsing single content item Action : \n" + ex.getMessage());
                    this.mContentType = ContentType.NONE;
                }
            }

            if (keysMap.containsKey(DATA_KEY)) {
                this.mData = jsonAction.optString(keysMap.get(DATA_KEY), "");
            }

            if (keysMap.containsKey(TITLE_KEY)) {
                this.mTiltle = jsonAction.optString(keysMap.get(TITLE_KEY), "");
            }

            if (keysMap.containsKey(LANG_KEY)) {
                this.mLang = jsonAction.optString(keysMap.get(LANG_KEY), "");
            }

            if (keysMap.containsKey(ADVERTISER_KEY)) {
                // Unlike the other strings, a missing advertiser slot gives "0" instead of "".
                this.mAdvertiserID = jsonAction.optString(keysMap.get(ADVERTISER_KEY), "0");
            }

            if (keysMap.containsKey(PROMOTED_KEY)) {
                // Only the number 1 counts as promoted; 0, 2 or a missing slot give false.
                this.mPromoted = (jsonAction.optInt(keysMap.get(PROMOTED_KEY), 0) == 1);
            }

            if (keysMap.containsKey(BG_COLOR_KEY)) {
                String bgColor = jsonAction.optString(keysMap.get(BG_COLOR_KEY), "#ffffff");

                if (bgColor != null) {
                    try {
                        // Color.parseColor throws on text it cannot read, and the catch then keeps
                        // the white default.
                        this.mPalliteBgColor = Color.parseColor(bgColor);
                    } catch (Exception ex) {
                    }
                }
            }

            // Runs whether white came from the default or from the server, since "#ffffff" also
            // parses to white. Example: a WEBSITE_URL item with no bg_color ends with the website
            // color, while one that sends any other valid color keeps it. Types not listed here
            // stay white.
            if (this.mPalliteBgColor == Color.WHITE && this.mContentType != null) {
                try {
                    if (this.mContentType == ContentType.EXTERNAL_BROWSER_URL ||
                            this.mContentType == ContentType.WEB_GAME_URL) {
                        // Trying to get kiddoz color scheme
                        this.mPalliteBgColor = Color.parseColor("#b0d63a");
                    } else if (this.mContentType == ContentType.WEBSITE_URL) {
                        this.mPalliteBgColor = Color.parseColor("#f8a850");
                    } else if (this.mContentType == ContentType.GOOGLE_PLAY_APPLICATION ||
                            this.mContentType == ContentType.PROMOTED_PLAY_APPLICATION) {
                        this.mPalliteBgColor = Color.parseColor("#4aaed3");
                    }
                } catch (Exception ex) {

                }
            }

            if (keysMap.containsKey(IMAGE_RATIO_KEY)) {
                // optDouble gives NaN for a missing or non-numeric slot, so a named but unusable
                // slot stores NaN instead of keeping 0.5.
                this.mMainThumbImageRatio = (float) jsonAction.optDouble(keysMap.get(IMAGE_RATIO_KEY));
            }

            if (keysMap.containsKey(EXTERNAL_PARAMETERS__KEY)) {
                // optJSONObject gives null when the slot is not an object, which replaces the
                // empty default; the getters below check for that null.
                this.mExtraParameters = jsonAction.optJSONObject(keysMap.get(EXTERNAL_PARAMETERS__KEY));
            }

            if (keysMap.containsKey(THIRD_PARTY_IMPRESSION_URL)) {
                // The null fallback makes getThirdPartyImpressionBeacon return null when no URL
                // was given.
                this.mImpUrl = jsonAction.optString(keysMap.get(THIRD_PARTY_IMPRESSION_URL), null);
            }
        }
    }

    /**
     * Hidden: Set the advertiser ID of this from the DORLEBEX system
     *
     * @param advertiserID the advertiser ID
     */
    public void setAdvertiserID(String advertiserID) {
        this.mAdvertiserID = advertiserID;
    }

    public int getPaliteBgColor() {
        return this.mPalliteBgColor;
    }

    public void setPaliteBgColor(int color) {

    }

    public int getPaliteTextColor() {
        return mPalliteTextColor;
    }

    public void setPaliteTextColor(int mPalliteTextColor) {
        this.mPalliteTextColor = mPalliteTextColor;
    }

    public float getMainThumbImageRatio() {
        return this.mMainThumbImageRatio;
    }

    public int[] getMainThumbSize() {
        return this.mMainThumbSize;
    }

    /**
     * Get the application unique ID for DORLEBEX internal use
     */
    public String getId() {
        return this.mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    /**
     * Get the action visual thumbnail for widgets
     */
    public String getThumb() {
        return this.mThumb;
    }

    public void setThumb(String thumb) {
        this.mThumb = thumb;
    }

    public ContentType getContentType() {
        return this.mContentType;
    }

    /**
     * Get the second row main thumbnail for promoted widget
     */
    public String getSecThumb() {
        return this.mSecThumb;
    }

    /**
     * Get the action data or application package name
     */
    public String getData() {
        return this.mData;
    }

    public void setData(String data) {
        this.mData = data;
    }

    /**
     * Get the action name or application human readable name.
     */
    public String getName() {
        return this.mTiltle;
    }

    public void setName(String name) {
        this.mTiltle = name;
    }

    /**
     * Get the widget language
     */
    public String getLang() {
        return this.mLang;
    }

    /**
     * Whether this item is promoted.
     */
    public boolean isPromoted() {
        return this.mPromoted;
    }

    public void setIsPromoted(boolean promoted) {
        this.mPromoted = promoted;
    }

    /**
     * Get the advertiser ID
     */
    public String getAdvertiserID() {
        return this.mAdvertiserID;
    }

    public void setContentType(ContentType type) {
        this.mContentType = type;
    }

    public int getRealViewIndex() {
        return mRealViewIndex;
    }

    public void setRealViewIndex(int mRealViewIndex) {
        this.mRealViewIndex = mRealViewIndex;
    }

    public JSONArray getJSONitem() {
        return this.mJSONitem;
    }

    public JSONObject getExtraParameters() {
        return this.mExtraParameters;
    }

    public void setExtraParameters(JSONObject mExtraParameters) {
        this.mExtraParameters = mExtraParameters;
    }

    /**
     * Each flag getter reads one boolean from the extra parameters and falls back when the key is
     * missing or the object is null.
     */
    public boolean getIsAvoidAutoImpression() {
        if (this.mExtraParameters != null) {
            return this.mExtraParameters.optBoolean("avoidAutoImpression", false);
        }
        return false;
    }

    public boolean getIsNonDefaultHtml() {
        if (this.mExtraParameters != null) {
            return this.mExtraParameters.optBoolean("nonDefaultHTML", false);
        }
        return false;
    }

    public boolean getShouldDisplayMaximizeButton() {
        if (this.mExtraParameters != null) {
            return this.mExtraParameters.optBoolean("showMaximize", false);
        }
        return false;
    }

    public boolean getIsUseNativeTopBar() {
        if (this.mExtraParameters != null) {
            // The fallbacks differ here. Without the ext key in the map, the object is the empty
            // default and this returns true; with an ext slot that is not an object, the object is
            // null and this returns false.
            return this.mExtraParameters.optBoolean("useNativeTopBar", true);
        }
        return false;
    }

    public boolean getIsHideTextOverlay() {
        if (this.mExtraParameters != null) {
            return this.mExtraParameters.optBoolean("hideTextOverlay", false);
        }
        return false;
    }

    public String getThirdPartyImpressionBeacon() {
        return this.mImpUrl;
    }

    public HtmlType getHtmlType() {
        HtmlType type = HtmlType.NONE;

        if (this.mExtraParameters != null) {
            // A missing html_type falls back to NONE's own value, so the result is NONE;
            // HtmlType.getTypeByValue decides what unknown codes map to.
            int typeValue = this.mExtraParameters.optInt("html_type",
                    HtmlType.getValueFromType(HtmlType.NONE));

            type = HtmlType.getTypeByValue(typeValue);
        }
        return type;
    }

    public String getHTMLUrl() {
        if (this.mExtraParameters != null) {
            // null when there are no extra parameters or no html_url entry.
            return this.mExtraParameters.optString("html_url", null);
        }
        return null;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // Non-transient fields go first; the two JSON texts then follow in a fixed order that
        // readObject must read back in the same order.
        out.defaultWriteObject();
        // A null field is written as null, so readObject can restore null instead of an empty
        // array.
        out.writeObject(this.mJSONitem == null ? null : this.mJSONitem.toString());
        out.writeObject(this.mExtraParameters == null ? null : this.mExtraParameters.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String jsonItem = (String) in.readObject();
        String extraParameters = (String) in.readObject();
        // A parse failure is rethrown as IOException, so deserialization fails instead of leaving
        // a half-built item.
        try {
            this.mJSONitem = jsonItem == null ? null : new JSONArray(jsonItem);
            this.mExtraParameters = extraParameters == null ? null : new JSONObject(extraParameters);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
