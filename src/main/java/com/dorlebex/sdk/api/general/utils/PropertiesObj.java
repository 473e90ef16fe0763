/*
 * Wraps the backend configuration JSON and answers typed lookups on it. Many getters first look in
 * a nested object: the "globalStyle" value is text that getGlobalPropertiesObject parses to reach
 * its "globalStyleParams" object. When that object lacks the key, these getters fall back to the
 * top-level key. The view style getters read only top-level keys. Each getter accepts a null
 * configuration and returns its default.
 */
package com.dorlebex.sdk.api.general.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class that parse the global configuration object given by the backend this class reads all
 * the necessary data from it
 *
 */
public class PropertiesObj {

    public static final String BASE_HTML_LINK_KEY = "baseHTMLLink";
    public static final String BASE_VAST_LINK_KEY = "baseVastLink";
    public static final String BASE_MRAID_LINK_KEY = "baseMraidLink";
    public static final String BASE_DOUBLE_CLICK_LINK_KEY = "baseDoubleClickLink";

    private static final String SDK_STYLE_VERSION_KEY = "style";
    private static final String HTML_LOADER_DEFAULT_URL_KEY = "htmlLoaderDefaultURL";
    private static final String PANEL_VIEW_STYLE = "panelStyle";
    private static final String FLEXI_VIEW_STYLE = "flexiStyle";
    private static final String INTERSTITIAL_VIEW_STYLE = "interstitialStyle";
    private static final String BANNER_VIEW_STYLE = "bannerStyle";
    private static final String FEED_VIEW_STYLE = "feedStyle";
    private static final String GLOBAL_STYLE = "globalStyle";
    private static final String FEED_API_DOMAIN = "feedApiDomain";
    private static final String WATERFALL_DOMAIN = "waterfallApiDomain";
    private static final String INTERSTITIAL_DEFAULT_URL_KEY = "interstitialHTMLURL";
    private static final String ENABLE_CHROME_DEBUG_KEY = "enableChromeDebug";
    private static final String TIME_TO_WAIT_FOR_INSTALL_EVENT_MINUTES = "timeToWaitForInstallEvent";
    private static final boolean ENABLE_CHROME_DEBUG_DEFAULT = false;
    /**
     * The empty default is replaced by whatever the constructor receives, including null, which is
     * why the getters check for null first.
     */
    JSONObject mProperties = new JSONObject();

    public PropertiesObj(JSONObject properties) {
        this.mProperties = properties;
    }

    public JSONObject getData() {
        return this.mProperties;
    }

    //this is the object in the globalStyle
    private JSONObject getGlobalPropertiesObject() {
        // Reads mProperties without a null check, so callers must test it first, as every getter
        // here does. It returns null when globalStyle is missing or unparsable, or has no
        // "globalStyleParams" object, which sends callers to their top-level fallback.
        if (mProperties.has(GLOBAL_STYLE)) {
            // The text is parsed again on every call, so each getter that consults the global
            // params repeats this parse.
            String globalStyleString = mProperties.optString(GLOBAL_STYLE);
            if (globalStyleString != null) {
                try {
                    JSONObject globalStyle = new JSONObject(globalStyleString);
                    if (globalStyle.has("globalStyleParams")) {
                        return globalStyle.optJSONObject("globalStyleParams");
                    }
                } catch (JSONException e) {
                    // Malformed globalStyle text is reported as no global params rather than
                    // thrown to the caller.
                    return null;
                }
            }
        }
        return null;
    }

    public int getSdkStyleVersion() {
        // -1 comes back only when the configuration is null; a configuration with no style key
        // anywhere gives 0. "style_id" in the global params wins over the top-level "style" key:
        // {"style":3} alone gives 3, and adding a globalStyle whose params hold "style_id":5 gives
        // 5.
        int defaultStyle = -1;
        if (mProperties != null) {
            JSONObject globalPropertiesObject = getGlobalPropertiesObject();
            if ((globalPropertiesObject != null) && globalPropertiesObject.has("style_id")) {
                return globalPropertiesObject.optInt("style_id", 0);
            } else {
                return mProperties.optInt(SDK_STYLE_VERSION_KEY, 0);
            }

        }
        return defaultStyle;
    }

    public boolean getShouldEnableChromeDebug() {
        // Read only from the global params, with no top-level fallback, so a top-level
        // "enableChromeDebug" is ignored and the result stays false.
        boolean defaultValue = ENABLE_CHROME_DEBUG_DEFAULT;
        if (mProperties != null) {
            JSONObject globalPropertiesObject = getGlobalPropertiesObject();
            if (globalPropertiesObject != null) {
                defaultValue = globalPropertiesObject.optBoolean(ENABLE_CHROME_DEBUG_KEY, false);
            }
        }
        return defaultValue;
    }

    /**
     * Returns the same object as getData().
     */
    public JSONObject getProperties() {
        return this.mProperties;
    }

    public String getHtmlLoaderDefaultLink() {
        // The global params win when they hold the key; otherwise the top-level value is used. ""
        // comes back when neither holds it or the configuration is null. getInterstitialHtmlLink
        // follows the same pattern.
        String defaultLink = "";
        if (mProperties != null) {
            JSONObject globalPropertiesObject = getGlobalPropertiesObject();
            if (globalPropertiesObject != null && globalPropertiesObject.has(HTML_LOADER_DEFAULT_URL_KEY)) {
                defaultLink = globalPropertiesObject.optString(HTML_LOADER_DEFAULT_URL_KEY, "");
            } else {
                defaultLink = mProperties.optString(HTML_LOADER_DEFAULT_URL_KEY, "");
            }
        }
        return defaultLink;
    }

    public String getInterstitialHtmlLink() {
        String defaultLink = "";
        if (mProperties != null) {
            JSONObject globalPropertiesObject = getGlobalPropertiesObject();
            if (globalPropertiesObject != null && globalPropertiesObject.has(INTERSTITIAL_DEFAULT_URL_KEY)) {
                defaultLink = globalPropertiesObject.optString(INTERSTITIAL_DEFAULT_URL_KEY, "");
            } else {
                defaultLink = mProperties.optString(INTERSTITIAL_DEFAULT_URL_KEY, "");
            }
        }
        return defaultLink;
    }

    public String getPanelViewStyle() {
        // Reads only the top-level key and returns null when it is absent or the configuration is
        // null; the other view style getters below behave the same way.
        if (mProperties != null) {
            return mProperties.optString(PANEL_VIEW_STYLE, null);
        }
        return null;
    }

    public String getFeedViewStyle() {
        if (mProperties != null) {
            return mProperties.optString(FEED_VIEW_STYLE, null);
        }
        return null;
    }

    public String getFlexiViewStyle() {
        if (mProperties != null) {
            return mProperties.optString(FLEXI_VIEW_STYLE, null);
        }
        return null;
    }

    public String getGlobalPropertiesStyle() {
        if (mProperties != null) {
            // Returns the raw globalStyle text, the same text getGlobalPropertiesObject parses.
            return mProperties.optString(GLOBAL_STYLE, null);
        }
        return null;
    }

    public String getInterstitialViewStyle() {
        if (mProperties != null) {
            return mProperties.optString(INTERSTITIAL_VIEW_STYLE, null);
        }
        return null;
    }

    public String getBannerViewStyle() {
        if (mProperties != null) {
            return mProperties.optString(BANNER_VIEW_STYLE, null);
        }
        return null;
    }

    /**
     * A missing "DorlebexInterstitial" key gives "". That fails to parse and is caught, so any
     * missing or malformed entry returns null.
     */
    public String getInterstitialDefaultLinkForType(String interstitialType) {
        String link = null;
        try {
            if (mProperties != null) {
                String interstitialsDefaults = mProperties.optString("DorlebexInterstitial");
                JSONObject interstitialDefaultsJson;
                if (interstitialsDefaults != null) {
                    interstitialDefaultsJson = new JSONObject(interstitialsDefaults);
                    link = interstitialDefaultsJson.optString(interstitialType, null);
                }
            }
        } catch (Exception e) {
        }
        return link;
    }


    public String getGPSFeedApiDomain() {
        // Returns null when neither the global params nor the top level hold the key, or when the
        // configuration is null. getWaterfallDomain works the same way.
        String feedApiDomainValue = null;
        if(mProperties != null) {
            JSONObject globalPropertiesObject = getGlobalPropertiesObject();
            if ((globalPropertiesObject != null) && globalPropertiesObject.has(FEED_API_DOMAIN)) {
                feedApiDomainValue = globalPropertiesObject.optString(FEED_API_DOMAIN, "");
            } else {
                feedApiDomainValue = mProperties.optString(FEED_API_DOMAIN, null);
            }
        }
        return feedApiDomainValue;
    }

    public String getWaterfallDomain() {
        String waterfallDomainValue = null;
        if(mProperties != null) {
            JSONObject globalPropertiesObject = getGlobalPropertiesObject();
            if ((globalPropertiesObject != null) && globalPropertiesObject.has(WATERFALL_DOMAIN)) {
                waterfallDomainValue = globalPropertiesObject.optString(WATERFALL_DOMAIN, "");
            } else {
                waterfallDomainValue = mProperties.optString(WATERFALL_DOMAIN, null);
            }
        }
        return waterfallDomainValue;
    }

    public int getGPSMaxTimeToWaitForInstall() {
        // The default 86,400,000 is 24 × 60 × 60000, one day counted in milliseconds. The
        // configured value, taken from the global params first and then the top level, is returned
        // as read, with no unit conversion; a value that cannot be read as an int gives the
        // default.
        int timeToWait = 24 * 60 * 60000;
        if(mProperties != null) {
            JSONObject globalPropertiesObject = getGlobalPropertiesObject();
            if ((globalPropertiesObject != null) && globalPropertiesObject.has(TIME_TO_WAIT_FOR_INSTALL_EVENT_MINUTES)) {
                timeToWait = globalPropertiesObject.optInt(TIME_TO_WAIT_FOR_INSTALL_EVENT_MINUTES, 24 * 60 * 60000);
            } else {
                timeToWait = mProperties.optInt(TIME_TO_WAIT_FOR_INSTALL_EVENT_MINUTES, 24 * 60 * 60000);
            }
        }
        return timeToWait;
    }
}
