/*
 * Holds one content entry from the server (IDs, names, URLs, type enums, flags and a property map)
 * and lets it be serialized and compared by item ID. An item is built empty, from a content-data
 * string, or from a server JSON array whose columns are located through a key-to-index map. Liked
 * and rejected states are not separate fields: they are stored as "1"/"0" strings in the
 * FILTER_TYPE property map and read back by comparing against "1". The palette background color
 * uses -1 as an "unset" marker that initColors replaces with a default chosen by content type.
 */
package com.dorlebex.lib.app.data_infrastructure;

import android.graphics.Color;

import com.dorlebex.lib.app.server_connect.api.ContentRequestAttr.CONTENT_TYPE;
import com.dorlebex.lib.app.server_connect.api.ContentRequestAttr.FILTER_TYPE;
import com.dorlebex.lib.app.server_connect.api.ContentRequestAttr.HOW_TO_OPEN_TYPE;
import com.dorlebex.lib.app.server_connect.api.ContentRequestAttr.ITEM_TYPE;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.lib.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class ContentItem implements Serializable {
    /**
     * Log tag used by printData; the class name keeps debug lines from this class grouped
     * together.
     */
    private static final String TAG = ContentItem.class.getSimpleName();
    private static final long serialVersionUID = 1l;

    /* JSON keys from server */
    private static final String ID_KEY = "id";
    /**
     * Each key below is looked up in the keysMap passed to the JSON-array constructor to find
     * which array index holds that field.
     */
    private static final String CONTENT_TYPE_KEY = "type";
    private static final String DATA_KEY = "data";
    private static final String TITLE_KEY = "title";
    private static final String LANG_KEY = "lang";
    private static final String THUMB_KEY = "thumb";
    private static final String BG_COLOR_KEY = "bg_color";
    private static final String IMAGE_RATIO_KEY = "img_ratio";
    private static final String PROMOTED_KEY = "promoted";
    private static final String SEC_THUMB_KEY = "sec_thumb";
    private static final String ADVERTISER_KEY = "advertiser_id";

    /**
     * UI selection flag; it is not filled by the parsing constructor and is only printed by
     * printData.
     */
    private boolean mIsSelected;
    /**
     * "0" means the item has no parent; isItemHasChannelAsTopLevel returns true for any other
     * value, so this field must not be set to null.
     */
    private String mParentItemID = "0";
    private String mContentData;
    private String mItemID;
    private String mItemName;
    private String mThumbURL;
    private ITEM_TYPE mItemType;
    private CONTENT_TYPE mContentType;
    /* private variables */
    private String mItemDomain;
    private String mItemPrice;
    private boolean mPurchased;
    private String mLikesNumber;
    private String mLastPlayedTime;
    private String mContentProviderName;
    private String mScreenShotUrl;
    private int mIconResourceID;
    private boolean mIsPromoted;
    private String mLanguageCode;
    /**
     * Backing store for per-item flags keyed by filter type; getIsLiked and getIsRejected read
     * this map rather than dedicated boolean fields.
     */
    private HashMap<FILTER_TYPE, String> mProperties = new HashMap<FILTER_TYPE, String>();
    private String mItemSource;
    private String mSecondaryThumbURL = null;

    public String getSecondaryThumbURL() {
        return mSecondaryThumbURL;
    }

    public void setSecondaryThumbURL(String mSecondaryThumbURL) {
        this.mSecondaryThumbURL = mSecondaryThumbURL;
    }

    private String mAdvertiserID;
    private String mItemParentName;
    private boolean mPremium;
    private int mNumberOfPremiumPlans;
    /**
     * Starts as an empty list so getCategoryList returns a list, not null, until setCategoryList
     * replaces it.
     */
    private ArrayList<ItemCategory> mCategoryList = new ArrayList<ItemCategory>();
    private String mRejectTimeStamp;
    private String mLikeTimeStamp;
    /**
     * Defaults to DEFAULT_ACTION so printData can call name() on it even when no open type was
     * ever set.
     */
    private HOW_TO_OPEN_TYPE mHowToOpenType = HOW_TO_OPEN_TYPE.DEFAULT_ACTION;
    private PromotedData mPromotedData;

    private String mImpUrl = null;
    /**
     * -1 marks the background color as unset; initColors only writes a default while the value is
     * still -1.
     */
    public int mPaliteBgColor = -1;
    public int mPaliteTextColor = Color.BLACK;

    /**
     * Filled by the parsing constructor from the secondary-thumb column, separately from
     * mSecondaryThumbURL, which only its setter writes.
     */
    public String mSecThumb;

    public void setImpUrl(String impUrl) {
        mImpUrl = impUrl;
    }

    public String getImpUrl() {
        return mImpUrl;
    }

    /**
     * Kept as a string rather than a JSONObject because org.json.JSONObject is not Serializable,
     * which would break serializing this class.
     */
    private String mJsonObject;

    private String mInternalItemId = null;

    public ContentItem() {
    }

    /**
     * Only the content data is set here; every other field keeps its declared default.
     */
    public ContentItem(String contentData) {
        this.mContentData = contentData;
    }

    /**
     * The object is converted to text right away, so later changes to the passed-in JSONObject are
     * not reflected in this item.
     */
    public void setJSONObject(JSONObject jsonObObj) {
        mJsonObject = jsonObObj.toString();
    }

    public void setPaletteBgColor(int color) {
        mPaliteBgColor = color;
    }

    public void setPaletteTextColor(int color) {
        mPaliteTextColor = color;
    }

    public int getPaletteBgColor() {
        return mPaliteBgColor;
    }

    public int getPaletteTextColor() {
        return mPaliteTextColor;
    }

    public void setIsPromoted(boolean isPromoted) {
        this.mIsPromoted = isPromoted;
    }

    public boolean getIsPromoted() {
        return mIsPromoted;
    }

    public int getIconResourceID() {
        return mIconResourceID;
    }

    public void setIconResourceID(int iconResourceID) {
        this.mIconResourceID = iconResourceID;
    }

    /**
     * Parses the stored text again on each call, so the caller gets a new object and edits to it
     * do not change this item; returns null if setJSONObject was never called.
     */
    public JSONObject getJSONObject() throws JSONException {
        if (mJsonObject != null)
            return new JSONObject(mJsonObject);
        return null;
    }

    public String getAdvertiserID() {
        return mAdvertiserID;
    }

    public void setAdvertiserID(String id) {
        mAdvertiserID = id;
    }

    /**
     * @brief update number of plans
     */
    public void setNumberOfPremiumPlans(int numberOfPlans) {
        mNumberOfPremiumPlans = numberOfPlans;
    }

    /**
     * @brief get number of premium\combo plans
     */
    public int getNumberOfPremiumPlans() {
        return mNumberOfPremiumPlans;
    }

    public void setLanguageCode(String languageCode) {
        mLanguageCode = languageCode;
    }

    public String getLanguageCode() {
        return mLanguageCode;
    }

    public void setIsSelected(boolean isSelected) {
        this.mIsSelected = isSelected;
    }

    public boolean getIsSelected() {
        return this.mIsSelected;
    }

    /**
     * A missing property counts as not liked; only the exact string "1" gives true.
     */
    public boolean getIsLiked() {
        String likedValue = getPropertyValue(FILTER_TYPE.LIKED);
        if (likedValue != null && likedValue.equals("1")) {
            return true;
        }
        return false;
    }

    /**
     * Writes "1" or "0" into the property map, replacing any earlier LIKED value, so getIsLiked
     * reads it back.
     */
    public void setIsLiked(boolean isLiked) {
        String likedFlag = isLiked ? "1" : "0";
        addProperty(FILTER_TYPE.LIKED, likedFlag);
    }

    public void setParentItemID(String parentItemID) {
        this.mParentItemID = parentItemID;
    }

    public String getParentItemID() {
        return mParentItemID;
    }

    public void setContentType(CONTENT_TYPE contentType) {
        this.mContentType = contentType;
    }

    public CONTENT_TYPE getContentType() {
        return mContentType;
    }

    public void setItemType(ITEM_TYPE itemType) {
        this.mItemType = itemType;
    }

    public ITEM_TYPE getItemType() {
        return mItemType;
    }

    /* create palette default color */
    public void initColors() {
        // Example: a VIDEO item whose color is still -1 gets the yellow-group default, while a
        // type outside the four groups leaves it at -1. Opaque white parses to -1 as well, so an
        // item whose color was set to white is treated as unset here.
        if (mPaliteBgColor == -1 && mContentType != null) {
            try {
                if (mContentType == CONTENT_TYPE.GAME
                        || mContentType == CONTENT_TYPE.EXTERNAL_BROWSER_URL
                        || mContentType == CONTENT_TYPE.WEB_GAME_URL) {
                    mPaliteBgColor = Color.parseColor("#b0d63a");
                } else if (mContentType == CONTENT_TYPE.WEB_SITE
                        || mContentType == CONTENT_TYPE.WEBSITE_URL) {
                    mPaliteBgColor = Color.parseColor("#f8a850");
                } else if (mContentType == CONTENT_TYPE.APP
                        || mContentType == CONTENT_TYPE.GOOGLE_PLAY_APPLICATION
                        || mContentType == CONTENT_TYPE.PROMOTED_PLAY_APPLICATION) {
                    mPaliteBgColor = Color.parseColor("#4aaed3");
                } else if (mContentType == CONTENT_TYPE.VIDEO
                        || mContentType == CONTENT_TYPE.YOTUBE_VIDEO
                        || mContentType == CONTENT_TYPE.VIMEO_VIDEO
                        || mContentType == CONTENT_TYPE.STREAMING_VIDEO) {
                    mPaliteBgColor = Color.parseColor("#f8de46");
                }
            } catch (Exception e) {
            }
        }
    }

    public String getContentData() {
        return mContentData;
    }

    public void setContentData(String contentData) {
        this.mContentData = contentData;
    }

    public String getItemID() {
        return mItemID;
    }

    public void setItemID(String itemID) {
        this.mItemID = itemID;
    }

    public String getThumbURL() {
        return mThumbURL;
    }

    public void setThumbURL(String thumbURL) {
        this.mThumbURL = thumbURL;
    }

    public String getItemName() {
        return mItemName;
    }

    public void setItemName(String mItemName) {
        this.mItemName = mItemName;
    }

    public String getItemDomain() {
        return mItemDomain;
    }

    public void setItemDomain(String itemDomain) {
        this.mItemDomain = itemDomain;
    }

    public String getItemPrice() {
        return mItemPrice;
    }

    public void setItemPrice(String itemPrice) {
        this.mItemPrice = itemPrice;
    }

    public boolean isPurchased() {
        return mPurchased;
    }

    public void setPurchased(boolean mPurchased) {
        this.mPurchased = mPurchased;
    }

    public String getLikesNumber() {
        return mLikesNumber;
    }

    public void setLikesNumber(String likesNumber) {
        this.mLikesNumber = likesNumber;
    }

    public String getContentProviderName() {
        return mContentProviderName;
    }

    public void setContentProviderName(String contentProviderName) {
        this.mContentProviderName = contentProviderName;
    }

    public String getScreenShotUrl() {
        return mScreenShotUrl;
    }

    public void setScreenShotUrl(String screenShotUrl) {
        this.mScreenShotUrl = screenShotUrl;
    }

    public ArrayList<ItemCategory> getCategoryList() {
        return mCategoryList;
    }

    public void setCategoryList(ArrayList<ItemCategory> categoryList) {
        this.mCategoryList = categoryList;
    }

    public boolean isPremiumContent() {
        return mPremium;
    }

    public void setPremiumContent(boolean isPremium) {
        this.mPremium = isPremium;
    }

    /**
     * @return true if mParentItemID not equal zero else return false
     */
    public boolean isItemHasChannelAsTopLevel() {
        // Any parent ID other than "0", such as "17", gives true.
        return !this.mParentItemID.equals("0");
    }

    public String getLastPlayedTime() {
        return mLastPlayedTime;
    }

    public void setLastPlayedTime(String lastPlayedTime) {
        this.mLastPlayedTime = lastPlayedTime;
    }

    /**
     * Returns a new list of the keys, so adding to or removing from it does not change the item's
     * properties.
     */
    public ArrayList<FILTER_TYPE> getPropertiesList() {
        return new ArrayList<FILTER_TYPE>(mProperties.keySet());

    }

    /**
     * Returns the live map, so changes made by the caller change this item's properties directly.
     */
    public HashMap<FILTER_TYPE, String> getPropertiesStruct() {
        return mProperties;

    }

    public void setProperties(HashMap<FILTER_TYPE, String> properties) {
        this.mProperties = properties;
    }

    public void addProperty(FILTER_TYPE name, String value) {
        mProperties.put(name, value);
    }

    /**
     * The null check covers a map replaced with null through setProperties; an absent key also
     * gives null.
     */
    public String getPropertyValue(FILTER_TYPE propertyName) {
        if (this.mProperties != null)
            return mProperties.get(propertyName);
        return null;
    }

    public String getItemParentName() {
        return mItemParentName;
    }

    public void setItemParentName(String mItemParentName) {
        this.mItemParentName = mItemParentName;
    }

    /**
     * Both content type and how-to-open type are dereferenced here, so they must be non-null when
     * this is called.
     */
    public void printData() {
        AppLogger.printDebbugLog(TAG, ">>*** Content Item ***<<");
        AppLogger.printDebbugLog(TAG, ">> ParentItemID = " + mParentItemID);
        AppLogger.printDebbugLog(TAG, ">> CONTENT_TYPE = " + mContentType.toString());
        AppLogger.printDebbugLog(TAG, ">> ItemID = " + mItemID);
        AppLogger.printDebbugLog(TAG, ">> ItemName = " + mItemName);
        AppLogger.printDebbugLog(TAG, ">> ItemParentName = " + mItemParentName);
        AppLogger.printDebbugLog(TAG, ">> ThumbURL = " + mThumbURL);
        AppLogger.printDebbugLog(TAG, ">> ScreenShotUrl = " + mScreenShotUrl);
        AppLogger.printDebbugLog(TAG, ">> IsSelected = " + Boolean.toString(mIsSelected));
        AppLogger.printDebbugLog(TAG, ">> ContentURL = " + mContentData);
        AppLogger.printDebbugLog(TAG, ">> ItemDomain = " + mItemDomain);
        AppLogger.printDebbugLog(TAG, ">> ItemPrice = " + mItemPrice);
        AppLogger.printDebbugLog(TAG, ">> Purchased = " + Boolean.toString(mPurchased));
        AppLogger.printDebbugLog(TAG, ">> Premium = " + Boolean.toString(mPremium));
        AppLogger.printDebbugLog(TAG, ">> IsLiked = " + Boolean.toString(getIsLiked()));
        AppLogger.printDebbugLog(TAG, ">> ContentProviderName = " + mContentProviderName);
        AppLogger.printDebbugLog(TAG, ">> LanguageCode = " + mLanguageCode);
        AppLogger.printDebbugLog(TAG, ">> LikesNumber = " + mLikesNumber);
        AppLogger.printDebbugLog(TAG, ">> LastPlayedTime = " + mLastPlayedTime);
        AppLogger.printDebbugLog(TAG, ">> mItemSource = " + mItemSource);
        AppLogger.printDebbugLog(TAG, ">> mHowToOpenType = " + mHowToOpenType.name());
        AppLogger.printDebbugLog(TAG, ">> mInternalItemId = " + mInternalItemId);
    }

    public String getItemSource() {
        return mItemSource;
    }

    public void setItemSource(String mItemSource) {
        this.mItemSource = mItemSource;
    }

    /**
     * Same encoding as the liked flag: only "1" stored under REJECTED counts as rejected.
     */
    public boolean getIsRejected() {
        String isRej = getPropertyValue(FILTER_TYPE.REJECTED);
        return isRej != null && isRej.equals("1");
    }

    public void setIsRejected(boolean isRejected) {
        String likedFlag = isRejected ? "1" : "0";
        addProperty(FILTER_TYPE.REJECTED, likedFlag);
    }

    /**
     * @function equals
     * @description check object equality by ItemID
     */
    @Override
    public boolean equals(Object obj) {
        // Items are equal only when both have non-null, equal IDs; if either ID is null the result
        // is false, including when an item is compared with itself.
        if (obj instanceof ContentItem) {
            ContentItem otherCi = (ContentItem) obj;
            if (this.mItemID != null && otherCi.mItemID != null) {
                return this.mItemID.equals(otherCi.mItemID);
            }
        }
        return false;
    }

    public String getRejectTimeStamp() {
        return mRejectTimeStamp;
    }

    public void setRejectTimeStamp(String rejectTimeStamp) {
        this.mRejectTimeStamp = rejectTimeStamp;
    }

    public String getLikeTimeStamp() {
        return mLikeTimeStamp;
    }

    public void setLikeTimeStamp(String likeTimeStamp) {
        this.mLikeTimeStamp = likeTimeStamp;
    }

    /**
     * Check if item is premium and was not purchased
     */
    public boolean getIsItemLocked() {
        // Locked means premium and not yet bought; a non-premium item is never locked, whatever
        // its purchase flag.
        return mPremium && !mPurchased;
    }

    public HOW_TO_OPEN_TYPE getHowToOpenType() {
        return mHowToOpenType;
    }

    public void setHowToOpenType(HOW_TO_OPEN_TYPE howToOpenType) {
        this.mHowToOpenType = howToOpenType;
    }

    public PromotedData getPromotedData() {
        return mPromotedData;
    }

    public void setPromotedData(PromotedData promotedData) {
        this.mPromotedData = promotedData;
    }

    public String getInternalItemId() {
        return mInternalItemId;
    }

    public void setInternalItemId(String internalItemId) {
        mInternalItemId = internalItemId;
    }

    /**
     * Null enums print as "Null" here instead of throwing, so this is usable on partly filled
     * items.
     */
    @Override
    public String toString() {
        /*
		 * print for test debug
		 */
        return ">>>>Content item<<<<" + "\n" + "ParentItemID = " + mParentItemID + "\n"
                + "ContentType = " + (mContentType != null ? mContentType.name() : "Null") + "\n"
                + "ItemType = " + (mItemType != null ? mItemType.name() : "Null") + "\n"
                + "ItemID = " + mItemID + "\n" + "ItemName = " + mItemName + "\n"
                + "ItemParentName = " + mItemParentName + "\n" + "ThumbURL = " + mThumbURL + "\n"
                + "ScreenShotUrl = " + mScreenShotUrl + "\n" + "PromotedData = "
                + (mPromotedData != null ? mPromotedData.toString() : "Null");
    }

    /* JSONArray from server parsing from key */
    public ContentItem(JSONArray jArray, HashMap<String, Integer> keysMap) {
        // A null array leaves every field at its default; otherwise keysMap must be non-null.
        // Example: keysMap {"id":0,"title":2} with array ["42","x","Hello"] gives item ID "42" and
        // name "Hello", and keys missing from the map leave their fields untouched.
        if (jArray == null)
            return;
        // ID
        if (keysMap.containsKey(ID_KEY)) {
            // optString returns "" when the index is out of range or the slot is null, so a bad
            // index gives an empty ID rather than an exception.
            int index = keysMap.get(ID_KEY).intValue();
            this.setItemID(jArray.optString(index, ""));
        }

        // THUMB
        if (keysMap.containsKey(THUMB_KEY)) {
            int index = keysMap.get(THUMB_KEY).intValue();
            this.setThumbURL(jArray.optString(index, ""));
            // The raw value is stored first and then read back from mThumbURL, so the field ends
            // up holding the output of fixUrlLink.
            String mediaUrl = StringUtils.fixUrlLink(mThumbURL);
            this.setThumbURL(mediaUrl);
        }

        if (keysMap.containsKey(SEC_THUMB_KEY)) {
            int index = keysMap.get(SEC_THUMB_KEY).intValue();
            // Read and passed through fixUrlLink in the same way as the main thumbnail.
            mSecThumb = jArray.optString(index, "");
            mSecThumb = StringUtils.fixUrlLink(mSecThumb);
        }
        // TYPE
        if (keysMap.containsKey(CONTENT_TYPE_KEY)) {
            int index = keysMap.get(CONTENT_TYPE_KEY).intValue();
            try {
                // A missing or non-numeric value becomes -1, and the number is looked up by its
                // string form (for example 3 becomes "3"); only an exception from the lookup falls
                // back to NONE.
                int intVal = jArray.optInt(index, -1);
                this.mContentType = CONTENT_TYPE.getTypeByName(String.valueOf(intVal));
            } catch (Exception e) {
                AppLogger.printErrorLog("Error parsing single content item Action : " + "\n"
                        + e.getMessage());
                this.mContentType = CONTENT_TYPE.NONE;
            }
        }

        // DATA
        if (keysMap.containsKey(DATA_KEY)) {
            int index = keysMap.get(DATA_KEY).intValue();
            this.setContentData(jArray.optString(index, ""));
        }
        // TITLE
        if (keysMap.containsKey(TITLE_KEY)) {
            int index = keysMap.get(TITLE_KEY).intValue();
            this.setItemName(jArray.optString(index, ""));
        }

        // LANG_KEY
        if (keysMap.containsKey(LANG_KEY)) {
            int index = keysMap.get(LANG_KEY).intValue();
            this.setLanguageCode(jArray.optString(index, ""));
        }
        if (keysMap.containsKey(ADVERTISER_KEY)) {
            int index = keysMap.get(ADVERTISER_KEY).intValue();
            // Defaults to "0" rather than "" when the advertiser column is empty.
            this.setAdvertiserID(jArray.optString(index, "0"));
        }
        if (keysMap.containsKey(PROMOTED_KEY)) {
            int index = keysMap.get(PROMOTED_KEY).intValue();
            // Only the number 1 sets the premium flag; 0, any other number, or a missing value
            // leave it false.
            int intVal = jArray.optInt(index, 0);
            this.setPremiumContent(intVal == 1 ? true : false);
        }
        if (keysMap.containsKey(BG_COLOR_KEY)) {
            int index = keysMap.get(BG_COLOR_KEY).intValue();
            // An invalid color string makes parseColor throw, and the empty catch keeps the
            // background at -1 so initColors can fill it.
            String colorStr = jArray.optString(index, "#ffffff");
            if (colorStr != null) {
                try {
                    int colorInt = Color.parseColor(colorStr);
                    this.setPaletteBgColor(colorInt);
                } catch (Exception e) {
                }
            }
        }
        // Runs after the server color is applied, so a valid parsed color takes precedence over
        // the content-type default.
        initColors();
        if (keysMap.containsKey(IMAGE_RATIO_KEY)) {
            // image ratio is not read
        }
        // palette colors are reset to their defaults after parsing
        mPaliteBgColor = -1;
        mPaliteTextColor = Color.BLACK;
    }
}
