/*
 * Builds the parts of a content request as separate JSON values: request parameters, filters, sort
 * entries and pages, plus a kid id kept as a plain string. Callers add entries through the add
 * methods and then read each part back as JSON text through the matching getter. Nested enums map
 * their constants to the wire names used as keys or values, and most also map names back to
 * constants. The content type list is the one shared piece of state: its array is stored inside
 * the filters object once, and later additions go into that same array instance, so they show up
 * in getFilters output.
 */
package com.dorlebex.lib.app.server_connect.api;

import com.dorlebex.lib.util.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentRequestAttr {

    private static final String TAG = ContentRequestAttr.class.getSimpleName();
    /**
     * Flat map of request parameter wire names to string values, filled only by
     * addRequestParameter and read only as text by getRequestParameters.
     */
    private JSONObject mRequestParameters = new JSONObject();
    /**
     * Keys are FILTER_TYPE wire names and values are strings, except under the content type key,
     * which holds contentTypesArray itself rather than a copy.
     */
    private JSONObject filltersObj = new JSONObject();
    /**
     * Stays empty until addSortAttribute is called; getSort reports an empty object as null
     * instead of "{}".
     */
    private JSONObject sortingObject = new JSONObject();
    /**
     * Replaced with a fresh array by each addPages call; getPages writes a default "0" into it
     * when it is empty, and that default then stays in this instance.
     */
    private JSONArray pagesArray = new JSONArray();
    /**
     * Created once and never replaced or cleared, so entries from every call to the CONTENT_TYPE
     * overload of addFilterAttribute accumulate here for the life of the object.
     */
    private JSONArray contentTypesArray = new JSONArray();
    /**
     * Held apart from the JSON objects; nothing in this class writes it into the filters,
     * parameters, sort or pages.
     */
    private String mKidId;

    public ContentRequestAttr(String kidId) {
        this.mKidId = kidId;
    }

    /**
     * Sets the single item type filter, for example GALLERY writes "itemType":"gallery"; a second
     * call replaces the first value instead of adding to it, unlike the CONTENT_TYPE overload.
     */
    public void addFilterAttribute(ITEM_TYPE type) {
        try {
            if (filltersObj.has(FILTER_TYPE.getNameFromType(FILTER_TYPE.ITEM_TYPE))) {
                filltersObj.remove(FILTER_TYPE.getNameFromType(FILTER_TYPE.ITEM_TYPE));
            }

            filltersObj.put(FILTER_TYPE.getNameFromType(FILTER_TYPE.ITEM_TYPE), ITEM_TYPE.getNameFromType(type));
        } catch (JSONException e) {
            AppLogger.printErrorLog(TAG, "Error adding Content request attribute !");
        }
    }

    /**
     * Stores the value under the parameter's wire name, for example KID_ID with "42" gives
     * {"kidId":"42"}; any earlier value for the same type is removed first, so the key holds only
     * the latest value.
     */
    public void addRequestParameter(REQUEST_PARAMETERS type, String value) {
        try {
            if (mRequestParameters.has(REQUEST_PARAMETERS.getNameFromType(type))) {
                mRequestParameters.remove(REQUEST_PARAMETERS.getNameFromType(type));
            }
            mRequestParameters.put(REQUEST_PARAMETERS.getNameFromType(type), value);
        } catch (JSONException e) {
            AppLogger.printErrorLog(TAG, "Error adding request parameter: " + e.getMessage());
        }
    }


    /**
     * Appends to a list instead of replacing: the first call links the shared contentTypesArray
     * under "contentType", and every call appends the type's wire name, so VIDEO then GAME give
     * "contentType":["video","game"]. Duplicates are not filtered, so adding VIDEO twice lists it
     * twice.
     */
    public void addFilterAttribute(CONTENT_TYPE type) {
        try {
            // Once the key exists the array is already linked into the filters object, so only the
            // append below is needed.
            if (!filltersObj.has(FILTER_TYPE.getNameFromType(FILTER_TYPE.CONTENT_TYPE))) {
                filltersObj.put(FILTER_TYPE.getNameFromType(FILTER_TYPE.CONTENT_TYPE), contentTypesArray);
            }

            contentTypesArray.put(CONTENT_TYPE.getNameFromType(type));
        } catch (JSONException e) {
            AppLogger.printErrorLog(TAG, "Error adding Content request attribute !");
        }
    }

    /**
     * Sets one string-valued filter and replaces any earlier value for that key. RELATED_TO and
     * RELATED_TO_ITEM share the wire name "relatedToItem", so setting either one replaces a value
     * set through the other. Passing CONTENT_TYPE or ITEM_TYPE here replaces whatever the typed
     * overloads stored under that key.
     */
    public void addFilterAttribute(FILTER_TYPE type, String value) {
        try {
            if (filltersObj.has(FILTER_TYPE.getNameFromType(type))) {
                filltersObj.remove(FILTER_TYPE.getNameFromType(type));
            }

            filltersObj.put(FILTER_TYPE.getNameFromType(type), value);
        } catch (JSONException e) {
            AppLogger.printErrorLog(TAG, "Error adding Content request attribute !");
        }
    }

    /**
     * Sort entries accumulate one key per SORT_TYPE, so NEWEST with DESCENDING followed by
     * MOST_POPULAR with ASCENDING gives {"newest":"desc","mostPopular":"asc"}, while repeating a
     * type overwrites only its order. The has and remove calls sit outside the try because they
     * throw no JSONException.
     */
    public void addSortAttribute(SORT_TYPE type, ORDER_TYPE value) {
        if (sortingObject.has(SORT_TYPE.getNameFromType(type))) {
            sortingObject.remove(SORT_TYPE.getNameFromType(type));
        }

        try {
            sortingObject.put(SORT_TYPE.getNameFromType(type), value.getName());
        } catch (JSONException e) {
            AppLogger.printErrorLog(TAG, "Error adding Content request attribute !");
        }
    }

    /**
     * Discards any pages added before and copies the list's strings in order; an empty list leaves
     * pagesArray empty, so getPages later falls back to "0". A null list throws
     * NullPointerException at the isEmpty call.
     */
    public void addPages(ArrayList<String> pagesArrayList) {
        pagesArray = new JSONArray();

        if (!pagesArrayList.isEmpty()) {
            for (int i = 0; i < pagesArrayList.size(); i++) {
                pagesArray.put(pagesArrayList.get(i));
            }
        }
    }

    /**
     * Returns "{}" when no filter was added. The content type array is serialized in its current
     * state, including entries appended after earlier calls to this method.
     */
    public String getFilters() {
        return filltersObj.toString();
    }

    public String getRequestParameters() {
        return mRequestParameters.toString();
    }

    /**
     * Returns null rather than an empty object when no sort entry exists, so callers must handle a
     * null result.
     */
    public String getSort() {
        if (sortingObject.length() > 0) {
            return sortingObject.toString();
        } else {
            return null;
        }
    }

    /**
     * This read has a side effect: when pagesArray is empty it stores "0", giving ["0"]. Repeated
     * calls add nothing more because the array is no longer empty, and a later addPages replaces
     * it.
     */
    public String getPages() {
        if (pagesArray.length() == 0) {
            pagesArray.put("0");
        }

        return pagesArray.toString();
    }

    public String getKidId() {
        return mKidId;
    }

    /**
     * Keys for the sort object. getNameFromType and getTypeByName each read only one of the two
     * maps, so a new constant needs an entry in both.
     */
    public enum SORT_TYPE {
        MOST_POPULAR,
        NEWEST,
        LIKED_TIME,
        REJECTED_TIME,
        RECOMENDED;

        /**
         * An enum's constructors cannot read its static fields, so these maps are filled in a
         * static block, which runs after all constants exist.
         */
        private static final Map<SORT_TYPE, String> lookup = new HashMap<SORT_TYPE, String>();
        private static final Map<String, SORT_TYPE> reverseLookup = new HashMap<String, SORT_TYPE>();

        static {
            lookup.put(MOST_POPULAR, "mostPopular");
            lookup.put(NEWEST, "newest");
            lookup.put(LIKED_TIME, "likedTime");
            lookup.put(REJECTED_TIME, "rejectedTime");
            lookup.put(RECOMENDED, "recommended");

            reverseLookup.put("mostPopular", MOST_POPULAR);
            reverseLookup.put("newest", NEWEST);
            reverseLookup.put("likedTime", LIKED_TIME);
            reverseLookup.put("rejectedTime", REJECTED_TIME);
            reverseLookup.put("recommended", RECOMENDED);
        }

        public static String getNameFromType(SORT_TYPE type) {
            return lookup.get(type);
        }

        /**
         * An unknown name returns null here, unlike HOW_TO_OPEN_TYPE, which falls back to a
         * default.
         */
        public static SORT_TYPE getTypeByName(String name) {
            return reverseLookup.get(name);
        }

        public static boolean containsName(String name) {
            return reverseLookup.containsKey(name);
        }
    }

    /**
     * Filter keys. Each of the 24 constants has a forward entry, but RELATED_TO and
     * RELATED_TO_ITEM both map to "relatedToItem", so the reverse map holds only 23 names.
     */
    public enum FILTER_TYPE {
        CALLING_SCREEN,
        DEVICE_SCREEN_TYPE,
        UNLIMITED,
        UPPER_ITEM,
        RELATED_TO,
        KID_FAVORITES,
        CONTENT_TYPE,
        ITEM_TYPE,
        CATEGORY,
        LIKED,
        REJECTED,
        NEW,
        STAR,
        HOT,
        PRESENT,
        SEARCH_TERM,
        LANGUAGE_CODE,
        FLASH_MODE,
        RELATED_TO_ITEM,
        ITEMS_PER_PAGE,
        HOW_TO_OPEN,
        REFERRAL,
        VERSION_CODE,
        IS_FAMILY;

        private static final Map<FILTER_TYPE, String> lookup = new HashMap<FILTER_TYPE, String>();
        private static final Map<String, FILTER_TYPE> reverseLookup = new HashMap<String, FILTER_TYPE>();

        static {
            lookup.put(CALLING_SCREEN, "calling_screen");
            lookup.put(IS_FAMILY, "isFamily");
            lookup.put(DEVICE_SCREEN_TYPE, "deviceType");
            lookup.put(UNLIMITED, "unlimited");
            lookup.put(FLASH_MODE, "flashMode");
            lookup.put(LANGUAGE_CODE, "languageCode");
            lookup.put(SEARCH_TERM, "searchTerm");
            lookup.put(UPPER_ITEM, "upperItem");
            lookup.put(RELATED_TO, "relatedToItem");
            lookup.put(CONTENT_TYPE, "contentType");
            lookup.put(ITEM_TYPE, "itemType");
            lookup.put(CATEGORY, "category");
            lookup.put(LIKED, "liked");
            lookup.put(REJECTED, "rejected");
            lookup.put(NEW, "new");
            lookup.put(KID_FAVORITES, "favorite");
            lookup.put(STAR, "star");
            lookup.put(HOT, "hot");
            lookup.put(PRESENT, "present");
            lookup.put(RELATED_TO_ITEM, "relatedToItem");
            lookup.put(ITEMS_PER_PAGE, "itemsPerPage");
            lookup.put(HOW_TO_OPEN, "howToOpen");
            lookup.put(REFERRAL, "referral");
            lookup.put(VERSION_CODE, "versionCode");

            reverseLookup.put("calling_screen", CALLING_SCREEN);
            reverseLookup.put("isFamily", IS_FAMILY);
            reverseLookup.put("deviceType", DEVICE_SCREEN_TYPE);
            reverseLookup.put("unlimited", UNLIMITED);
            reverseLookup.put("flashMode", FLASH_MODE);
            reverseLookup.put("languageCode", LANGUAGE_CODE);

            reverseLookup.put("searchTerm", SEARCH_TERM);
            reverseLookup.put("upperItem", UPPER_ITEM);
            // "relatedToItem" is entered again for RELATED_TO_ITEM further down, and the later put
            // wins, so getTypeByName("relatedToItem") returns RELATED_TO_ITEM, never RELATED_TO.
            reverseLookup.put("relatedToItem", RELATED_TO);
            reverseLookup.put("contentType", CONTENT_TYPE);
            reverseLookup.put("itemType", ITEM_TYPE);
            reverseLookup.put("category", CATEGORY);
            reverseLookup.put("liked", LIKED);
            reverseLookup.put("rejected", REJECTED);
            reverseLookup.put("new", NEW);
            reverseLookup.put("favorite", KID_FAVORITES);
            reverseLookup.put("star", STAR);
            reverseLookup.put("hot", HOT);
            reverseLookup.put("present", PRESENT);
            reverseLookup.put("relatedToItem", RELATED_TO_ITEM);
            reverseLookup.put("itemsPerPage", ITEMS_PER_PAGE);
            reverseLookup.put("howToOpen", HOW_TO_OPEN);
            reverseLookup.put("referral", REFERRAL);
            reverseLookup.put("versionCode", VERSION_CODE);
        }

        public static String getNameFromType(FILTER_TYPE type) {
            return lookup.get(type);
        }

        public static FILTER_TYPE getTypeByName(String name) {
            return reverseLookup.get(name);
        }

        public static boolean containsName(String name) {
            return reverseLookup.containsKey(name);
        }
    }

    /**
     * Open actions are sent as numeric strings, for example DORLEBEX_STORE is "1".
     */
    public enum HOW_TO_OPEN_TYPE {
        DEFAULT_ACTION,
        GOOGLE_PLAY,
        DORLEBEX_STORE,
        EXTERNAL_LINK,
        EXTERNAL_BROWSER_LINK;

        private static final Map<HOW_TO_OPEN_TYPE, String> lookup = new HashMap<HOW_TO_OPEN_TYPE, String>();
        private static final Map<String, HOW_TO_OPEN_TYPE> reverseLookup = new HashMap<String, HOW_TO_OPEN_TYPE>();

        static {
            lookup.put(DEFAULT_ACTION, "-1");
            lookup.put(GOOGLE_PLAY, "0");
            lookup.put(DORLEBEX_STORE, "1");
            lookup.put(EXTERNAL_LINK, "2");
            lookup.put(EXTERNAL_BROWSER_LINK, "3");

            reverseLookup.put("-1", DEFAULT_ACTION);
            reverseLookup.put("0", GOOGLE_PLAY);
            reverseLookup.put("1", DORLEBEX_STORE);
            reverseLookup.put("2", EXTERNAL_LINK);
            reverseLookup.put("3", EXTERNAL_BROWSER_LINK);
        }

        public static String getNameFromType(HOW_TO_OPEN_TYPE type) {
            return lookup.get(type);
        }

        /**
         * Unlike the other enums, an unknown or null name falls back to DEFAULT_ACTION instead of
         * null, for example "9" gives DEFAULT_ACTION. HashMap accepts a null key in get, so null
         * input reaches the fallback and does not throw.
         */
        public static HOW_TO_OPEN_TYPE getTypeByName(String name) {
            HOW_TO_OPEN_TYPE type = reverseLookup.get(name);

            if (type == null) {
                type = DEFAULT_ACTION;
            }

            return type;
        }
    }

    /**
     * Values for the itemType filter that the ITEM_TYPE overload of addFilterAttribute writes; all
     * five constants map both ways.
     */
    public enum ITEM_TYPE {
        ALL,
        GALLERY,
        CHANNEL,
        ITEM,
        FEED;

        private static final Map<ITEM_TYPE, String> lookup = new HashMap<ITEM_TYPE, String>();
        private static final Map<String, ITEM_TYPE> reverseLookup = new HashMap<String, ITEM_TYPE>();

        static {
            lookup.put(ALL, "all");
            lookup.put(GALLERY, "gallery");
            lookup.put(CHANNEL, "channel");
            lookup.put(ITEM, "item");
            lookup.put(FEED, "feed");

            reverseLookup.put("all", ALL);
            reverseLookup.put("gallery", GALLERY);
            reverseLookup.put("channel", CHANNEL);
            reverseLookup.put("item", ITEM);
            reverseLookup.put("feed", FEED);
        }

        public static String getNameFromType(ITEM_TYPE type) {
            return lookup.get(type);
        }

        public static ITEM_TYPE getTypeByName(String name) {
            return reverseLookup.get(name);
        }

        public static boolean containsName(String name) {
            return reverseLookup.containsKey(name);
        }
    }

    /**
     * Keeps its wire value in a field instead of lookup maps and has no reverse lookup;
     * addSortAttribute writes getName(), for example DESCENDING gives "desc".
     */
    public enum ORDER_TYPE {
        NONE("none"),
        ASCENDING("asc"),
        DESCENDING("desc");

        private final String name;

        ORDER_TYPE(String value) {
            name = value;
        }

        /**
         * This does not replace Enum.name(), which is final: name() still returns "DESCENDING"
         * while getName() returns "desc", so use getName() for the wire value.
         */
        public String getName() {
            return name;
        }
    }

    /**
     * Two naming schemes share the same maps: word names such as "video" and numeric strings from
     * "-1" to "7". Each of the 19 constants has exactly one name and no two names repeat, so both
     * maps hold 19 entries.
     */
    public enum CONTENT_TYPE {
        NONE,
        TEST,
        ALL,
        WEB_SITE,
        VIDEO,
        GAME,
        WALLPAPER,
        IMAGE,
        APP,
        NOTIFICATION,
        YOTUBE_VIDEO,
        GOOGLE_PLAY_APPLICATION,
        PROMOTED_PLAY_APPLICATION,
        WEB_GAME_URL,
        WEBSITE_URL,
        STREAMING_VIDEO,
        VIMEO_VIDEO,
        EXTERNAL_BROWSER_URL,
        ROVIO;

        private static final Map<CONTENT_TYPE, String> lookup = new HashMap<CONTENT_TYPE, String>();
        private static final Map<String, CONTENT_TYPE> reverseLookup = new HashMap<String, CONTENT_TYPE>();

        static {
            // Lookups are case-sensitive, so only "Test" resolves to TEST and "test" returns null.
            lookup.put(TEST, "Test");
            lookup.put(ALL, "all");
            lookup.put(VIDEO, "video");
            lookup.put(NOTIFICATION, "notification");
            lookup.put(APP, "app");
            lookup.put(WALLPAPER, "wallpaper");
            lookup.put(WEB_SITE, "website");
            lookup.put(GAME, "game");
            lookup.put(IMAGE, "image");
            lookup.put(ROVIO, "rovio");

            lookup.put(NONE, "-1");
            lookup.put(YOTUBE_VIDEO, "0");
            lookup.put(GOOGLE_PLAY_APPLICATION, "1");
            lookup.put(PROMOTED_PLAY_APPLICATION, "2");
            lookup.put(WEB_GAME_URL, "3");
            lookup.put(WEBSITE_URL, "4");
            lookup.put(STREAMING_VIDEO, "5");
            lookup.put(VIMEO_VIDEO, "6");
            lookup.put(EXTERNAL_BROWSER_URL, "7");

            reverseLookup.put("Test", TEST);
            reverseLookup.put("all", ALL);
            reverseLookup.put("video", VIDEO);
            reverseLookup.put("notification", NOTIFICATION);
            reverseLookup.put("app", APP);
            reverseLookup.put("wallpaper", WALLPAPER);
            reverseLookup.put("website", WEB_SITE);
            reverseLookup.put("game", GAME);
            reverseLookup.put("image", IMAGE);
            reverseLookup.put("rovio", ROVIO);

            reverseLookup.put("-1", NONE);
            reverseLookup.put("0", YOTUBE_VIDEO);
            reverseLookup.put("1", GOOGLE_PLAY_APPLICATION);
            reverseLookup.put("2", PROMOTED_PLAY_APPLICATION);
            reverseLookup.put("3", WEB_GAME_URL);
            reverseLookup.put("4", WEBSITE_URL);
            reverseLookup.put("5", STREAMING_VIDEO);
            reverseLookup.put("6", VIMEO_VIDEO);
            reverseLookup.put("7", EXTERNAL_BROWSER_URL);
        }

        public static String getNameFromType(CONTENT_TYPE type) {
            return lookup.get(type);
        }

        public static CONTENT_TYPE getTypeByName(String name) {
            return reverseLookup.get(name);
        }

        public static boolean containsName(String name) {
            return reverseLookup.containsKey(name);
        }

        /**
         * returns all content types that the current version of the API is supporting
         */
        public static String getSupportedContentTypes() {
            // Lists seven word-named types in a fixed order, giving
            // ["video","notification","app","wallpaper","website","game","rovio"]; TEST, ALL,
            // IMAGE and all numeric types are left out. If this text is passed to
            // addRequestParameter, it is stored as a quoted string, not as a nested array.
            JSONArray supportedCT = new JSONArray();
            supportedCT.put(lookup.get(VIDEO));
            supportedCT.put(lookup.get(NOTIFICATION));
            supportedCT.put(lookup.get(APP));
            supportedCT.put(lookup.get(WALLPAPER));
            supportedCT.put(lookup.get(WEB_SITE));
            supportedCT.put(lookup.get(GAME));
            supportedCT.put(lookup.get(ROVIO));

            return supportedCT.toString();
        }
    }

    /**
     * Wire names for the request parameter object. All 11 constants map both ways.
     * DEVICE_SCREEN_TYPE, REFERRAL and VERSION_CODE share names with FILTER_TYPE constants, but
     * they live in a separate JSON object, so the two never collide.
     */
    public enum REQUEST_PARAMETERS {
        DEVICE_HASH,
        KID_ID,
        PROMOTED_CONTENT_REFRESH_RATE,
        DEVICE_SCREEN_TYPE,
        BRAND_NAME,
        MODEL_NAME,
        REFERRAL,
        PACKAGE_NAME,
        GOOGLE_ID,
        VERSION_CODE,
        SUPPORTED_CONTENT_TYPES;

        private static final Map<REQUEST_PARAMETERS, String> lookup = new HashMap<REQUEST_PARAMETERS, String>();
        private static final Map<String, REQUEST_PARAMETERS> reverseLookup = new HashMap<String, REQUEST_PARAMETERS>();

        static {
            lookup.put(KID_ID, "kidId");
            lookup.put(PROMOTED_CONTENT_REFRESH_RATE, "refreshCountVal");
            lookup.put(DEVICE_SCREEN_TYPE, "deviceType");
            lookup.put(BRAND_NAME, "brandName");

            lookup.put(MODEL_NAME, "modelName");
            lookup.put(REFERRAL, "referral");
            lookup.put(PACKAGE_NAME, "packageName");
            lookup.put(GOOGLE_ID, "google_aid");
            lookup.put(DEVICE_HASH, "deviceHash");
            lookup.put(VERSION_CODE, "versionCode");
            lookup.put(SUPPORTED_CONTENT_TYPES, "supportedContentTypes");


            reverseLookup.put("kidId", KID_ID);
            reverseLookup.put("refreshCountVal", PROMOTED_CONTENT_REFRESH_RATE);
            reverseLookup.put("deviceType", DEVICE_SCREEN_TYPE);
            reverseLookup.put("brandName", BRAND_NAME);

            reverseLookup.put("modelName", MODEL_NAME);
            reverseLookup.put("referral", REFERRAL);
            reverseLookup.put("packageName", PACKAGE_NAME);
            reverseLookup.put("google_aid", GOOGLE_ID);
            reverseLookup.put("deviceHash", DEVICE_HASH);
            reverseLookup.put("versionCode", VERSION_CODE);
            reverseLookup.put("supportedContentTypes", SUPPORTED_CONTENT_TYPES);
        }


        public static String getNameFromType(REQUEST_PARAMETERS type) {
            return lookup.get(type);
        }

        public static REQUEST_PARAMETERS getTypeByName(String name) {
            return reverseLookup.get(name);
        }

        public static boolean containsName(String name) {
            return reverseLookup.containsKey(name);
        }
    }

    /**
     * Only WEB_SITE, GAME, VIDEO, NONE and ALL get a screen name; null or any other type, such as
     * APP, returns an empty string, never null.
     */
    public static String convertContentTypeToCallingScreen(CONTENT_TYPE type) {
        String callingScreen = "";

        // A switch on a null enum throws NullPointerException, so this guard is what lets a null
        // type return the empty default.
        if (type != null) {
            switch (type) {
                case WEB_SITE: {
                    callingScreen = "website_gallery";
                    break;
                }
                case GAME: {
                    callingScreen = "game_gallery";
                    break;
                }
                case VIDEO: {
                    callingScreen = "video_gallery";
                    break;
                }

                // NONE and ALL both give "desktop".
                case NONE:
                case ALL: {
                    callingScreen = "desktop";
                    break;
                }

            }
        }

        return callingScreen;
    }
}
