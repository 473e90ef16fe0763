/*
 * Collects device, app and SDK request parameters as strings and exposes them as a key-to-value
 * map or as JSON text. Callers fill a ParamBuilder through chained setters, and setters for
 * numbers convert the value to its decimal text at once. Calling build() copies every builder
 * field into a new DorlebexParams, whose constructor builds the map from those copies. The map is
 * filled only once, in the constructor. Later builder calls therefore never change an instance
 * that was already built, and every instance carries all the keys, with null for any field the
 * caller never set.
 */
package com.dorlebex.sdk.api.general.utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DorlebexParams {

    /**
     * These are the wire names used as map and JSON keys. Most are snake_case, but the cache
     * buster goes out as "cb" and the session id as "appSessionID", so changing a constant changes
     * what receivers see.
     */
    private static final String PUBLISHER_ID = "publisher_id";
    private static final String AUTH_TOKEN = "auth_token";
    private static final String PACKAGE_ID = "package_id";
    private static final String SDK_VERSION = "sdk_version";
    private static final String ACTUAL_SDK_VERSION = "actual_sdk_version";
    private static final String OS_VERSION = "os_version";
    private static final String OS_TYPE = "os_type";

    private static final String EXTENSION_TYPE = "extension_type";

    private static final String APP_VERSION_CODE = "app_version_code";
    private static final String APP_VERSION_NAME = "app_version_name";
    private static final String DEVICE_TYPE = "device_type";
    private static final String DEVICE_LANG = "device_lang";
    private static final String WEBVIEW_VERSION = "webview_version";
    private static final String DEVICE_HASH = "device_hash";
    private static final String GID = "gid";
    private static final String RESOLUTION_HEIGHT = "resolution_height";
    private static final String RESOLUTION_WIDTH = "resolution_width";
    private static final String SCREEN_SIZE = "screen_size";
    private static final String DPI = "dpi";
    private static final String SCREEN_CATEGORY = "screen_category";
    private static final String MANUFACTURER = "manufacturer";
    private static final String MODEL = "model";
    private static final String WIFI_MODE = "wifi_mode";
    private static final String CARRIER_NAME = "carrier_name";
    private static final String NETWORK_TYPE = "network_type";
    private static final String WIDGET_TYPE = "widget_type";
    private static final String CACHE_BUSTER = "cb";
    private static final String STYLE_ID = "style_id";
    private static final String APP_SESSION_ID = "appSessionID";

    /**
     * These are immutable copies of the builder's values, taken in the constructor. They are read
     * only by buildParamsMap, and are never changed afterward.
     */
    private String mPublisherId;
    private String mAuthToken;
    private String mPackageId;
    private String mSdkVersion;
    private String mActualSdkVersion;
    private String mOsVersion;
    private String mOsType;
    private String mExtensionType;
    private String mAppVersionCode;
    private String mAppVersionName;
    private String mDeviceType;
    private String mDeviceLang;
    private String mWebviewVersion;
    private String mDeviceHash;
    private String mGid;
    private String mResolutionHeight;
    private String mResolutionWidth;
    private String mScreenSize;
    private String mDpi;
    private String mScreenCategory;
    private String mManufacturer;
    private String mModel;
    private String mWifiMode;
    private String mCarrierName;
    private String mNetworkType;
    private String mWidgetType;
    private String mCachBuster;
    private String mStyleId;
    private String mAppSessionId;

    /**
     * Holds one entry for each key constant, 29 in all. The value is null where the builder field
     * was never set.
     */
    private Map<String, String> mParamsMap;

    /**
     * Each setter stores its value and returns the same builder, so calls can be chained. Calling
     * a setter again overwrites the earlier value, and the last call before build() wins.
     */
    public static class ParamBuilder {

        private String mPublisherId;
        private String mAuthToken;
        private String mPackageId;
        private String mSdkVersion;
        private String mActualSdkVersion;
        private String mOsVersion;
        private String mOsType;
        private String mExtensionType;
        private String mAppVersionCode;
        private String mAppVersionName;
        private String mDeviceType;
        private String mDeviceLang;
        private String mWebviewVersion;
        private String mDeviceHash;
        private String mGid;
        private String mResolutionHeight;
        private String mResolutionWidth;
        private String mScreenSize;
        private String mDpi;
        private String mScreenCategory;
        private String mManufacturer;
        private String mModel;
        private String mWifiMode;
        private String mCarrierName;
        private String mNetworkType;
        private String mWidgetType;
        private String mCachBuster;
        private String mStyleId;
        private String mAppSessionId;

        public ParamBuilder setPublisherId(String publisherId) {
            mPublisherId = publisherId;
            return this;
        }

        public ParamBuilder setAuthToken(String authToken) {
            mAuthToken = authToken;
            return this;
        }

        public ParamBuilder setPackageId(String packageId) {
            mPackageId = packageId;
            return this;
        }

        public ParamBuilder setSdkVersion(String sdkVersion) {
            mSdkVersion = sdkVersion;
            return this;
        }

        public ParamBuilder setActualSdkVersion(String sdkVersion) {
            mActualSdkVersion = sdkVersion;
            return this;
        }

        /**
         * Numeric setters such as this one store String.valueOf of the argument. For example,
         * setOsVersion(22) stores "22", and setExtensionType(1) stores "1".
         */
        public ParamBuilder setOsVersion(int osVersion) {
            mOsVersion = String.valueOf(osVersion);
            return this;
        }

        public ParamBuilder setOsType(String osType) {
            mOsType = osType;
            return this;
        }

        public ParamBuilder setExtensionType(int extensionType) {
            mExtensionType = String.valueOf(extensionType);
            return this;
        }

        public ParamBuilder setAppVersionCode(String appVersionCode) {
            mAppVersionCode = appVersionCode;
            return this;
        }

        public ParamBuilder setAppVersionName(String appVersionName) {
            mAppVersionName = appVersionName;
            return this;
        }

        public ParamBuilder setDeviceType(String deviceType) {
            mDeviceType = deviceType;
            return this;
        }

        public ParamBuilder setDeviceLang(String deviceLang) {
            mDeviceLang = deviceLang;
            return this;
        }

        public ParamBuilder setWebviewVersion(String webviewVersion) {
            mWebviewVersion = webviewVersion;
            return this;
        }

        public ParamBuilder setDeviceHash(String deviceHash) {
            mDeviceHash = deviceHash;
            return this;
        }

        public ParamBuilder setGid(String gid) {
            mGid = gid;
            return this;
        }

        public ParamBuilder setResolutionHeight(int resolutionHeight) {
            mResolutionHeight = String.valueOf(resolutionHeight);
            return this;
        }

        public ParamBuilder setResolutionWidth(int resolutionWidth) {
            mResolutionWidth = String.valueOf(resolutionWidth);
            return this;
        }

        /**
         * Floating-point values keep Java's decimal rendering, so setScreenSize(5.5) stores "5.5".
         * setDpi(2f) stores "2.0", not "2".
         */
        public ParamBuilder setScreenSize(double screenSize) {
            mScreenSize = String.valueOf(screenSize);
            return this;
        }

        public ParamBuilder setDpi(float dpi) {
            mDpi = String.valueOf(dpi);
            return this;
        }

        public ParamBuilder setScreenCategory(int screenCategory) {
            mScreenCategory = String.valueOf(screenCategory);
            return this;
        }

        public ParamBuilder setManufacturer(String manufacturer) {
            mManufacturer = manufacturer;
            return this;
        }

        public ParamBuilder setModel(String model) {
            mModel = model;
            return this;
        }

        public ParamBuilder setWifiMode(String wifiMode) {
            mWifiMode = wifiMode;
            return this;
        }

        public ParamBuilder setCarrierName(String carrierName) {
            mCarrierName = carrierName;
            return this;
        }

        public ParamBuilder setNetworkType(String networkType) {
            mNetworkType = networkType;
            return this;
        }

        public ParamBuilder setWidgetType(String widgetType) {
            mWidgetType = widgetType;
            return this;
        }

        public ParamBuilder setCacheBuster(String cacheBuster) {
            mCachBuster = cacheBuster;
            return this;
        }

        public ParamBuilder setStyleId(int styleId) {
            mStyleId = String.valueOf(styleId);
            return this;
        }

        /**
         * A long is rendered in full, so setAppSessionId(1234567890123L) stores "1234567890123".
         */
        public ParamBuilder setAppSessionId(long appSessionId) {
            mAppSessionId = String.valueOf(appSessionId);
            return this;
        }


        /**
         * Each call makes a new, independent snapshot of the builder's current values. The builder
         * can keep being changed and built again.
         */
        public DorlebexParams build() {
            return new DorlebexParams(this);
        }
    }

    /**
     * Every builder field must be copied here before buildParamsMap runs, because the map reads
     * these instance fields and not the builder's.
     */
    private DorlebexParams(ParamBuilder builder) {
        this.mPublisherId = builder.mPublisherId;
        this.mAuthToken = builder.mAuthToken;
        this.mPackageId = builder.mPackageId;
        this.mSdkVersion = builder.mSdkVersion;
        this.mActualSdkVersion = builder.mActualSdkVersion;
        this.mOsVersion = builder.mOsVersion;
        this.mOsType = builder.mOsType;
        this.mExtensionType = builder.mExtensionType;
        this.mAppVersionCode = builder.mAppVersionCode;
        this.mAppVersionName = builder.mAppVersionName;
        this.mDeviceType = builder.mDeviceType;
        this.mDeviceLang = builder.mDeviceLang;
        this.mWebviewVersion = builder.mWebviewVersion;
        this.mDeviceHash = builder.mDeviceHash;
        this.mGid = builder.mGid;
        this.mResolutionHeight = builder.mResolutionHeight;
        this.mResolutionWidth = builder.mResolutionWidth;
        this.mScreenSize = builder.mScreenSize;
        this.mDpi = builder.mDpi;
        this.mScreenCategory = builder.mScreenCategory;
        this.mManufacturer = builder.mManufacturer;
        this.mModel = builder.mModel;
        this.mWifiMode = builder.mWifiMode;
        this.mCarrierName = builder.mCarrierName;
        this.mNetworkType = builder.mNetworkType;
        this.mWidgetType = builder.mWidgetType;
        this.mCachBuster = builder.mCachBuster;
        this.mStyleId = builder.mStyleId;
        this.mAppSessionId = builder.mAppSessionId;

        // This must stay last, since it reads the fields assigned above. A field assigned after
        // this call would still be missing from the map.
        buildParamsMap();
    }

    /**
     * Pairs each key constant with its field. A new parameter needs a key constant, a field on
     * both classes, a copy in the constructor and a put here. Without the put, the new field would
     * never reach getParams or toString.
     */
    private void buildParamsMap() {
        mParamsMap = new HashMap<>();
        mParamsMap.put(PUBLISHER_ID, mPublisherId);
        mParamsMap.put(AUTH_TOKEN, mAuthToken);
        mParamsMap.put(PACKAGE_ID, mPackageId);
        mParamsMap.put(SDK_VERSION, mSdkVersion);
        mParamsMap.put(ACTUAL_SDK_VERSION, mActualSdkVersion);
        mParamsMap.put(OS_VERSION, mOsVersion);
        mParamsMap.put(OS_TYPE, mOsType);
        mParamsMap.put(EXTENSION_TYPE, mExtensionType);
        mParamsMap.put(APP_VERSION_CODE, mAppVersionCode);
        mParamsMap.put(APP_VERSION_NAME, mAppVersionName);
        mParamsMap.put(DEVICE_TYPE, mDeviceType);
        mParamsMap.put(DEVICE_LANG, mDeviceLang);
        mParamsMap.put(WEBVIEW_VERSION, mWebviewVersion);
        mParamsMap.put(DEVICE_HASH, mDeviceHash);
        mParamsMap.put(GID, mGid);
        mParamsMap.put(RESOLUTION_HEIGHT, mResolutionHeight);
        mParamsMap.put(RESOLUTION_WIDTH, mResolutionWidth);
        mParamsMap.put(SCREEN_SIZE, mScreenSize);
        mParamsMap.put(DPI, mDpi);
        mParamsMap.put(SCREEN_CATEGORY, mScreenCategory);
        mParamsMap.put(MANUFACTURER, mManufacturer);
        mParamsMap.put(MODEL, mModel);
        mParamsMap.put(WIFI_MODE, mWifiMode);
        mParamsMap.put(CARRIER_NAME, mCarrierName);
        mParamsMap.put(NETWORK_TYPE, mNetworkType);
        mParamsMap.put(WIDGET_TYPE, mWidgetType);
        mParamsMap.put(CACHE_BUSTER, mCachBuster);
        mParamsMap.put(STYLE_ID, mStyleId);
        mParamsMap.put(APP_SESSION_ID, mAppSessionId);
    }

    /**
     * Returns the same map instance created in the constructor, not a copy. Any change a caller
     * makes through it also shows up in toString.
     */
    public Map<String, String> getParams() {
        return mParamsMap;
    }

    /**
     * The JSON is built from a HashMap, so its key order is not the order of the puts above and
     * should not be relied on.
     */
    @Override
    public String toString() {
        return new JSONObject(mParamsMap).toString();
    }
}
