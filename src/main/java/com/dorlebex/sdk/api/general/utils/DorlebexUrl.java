/*
 * Assembles a request URL by appending query parameters to a base URL. Callers set values on the
 * nested Builder in any order, then build() passes the builder to the private constructor, which
 * copies every field and renders the whole string once; toString() returns that stored string.
 * Parameters always appear in the fixed order of buildFinalUrlString, each as "&key=value" with
 * the value URL encoded, and any parameter left unset or empty is left out. The base URL is used
 * unchanged, so it alone decides how the query part begins.
 */
package com.dorlebex.sdk.api.general.utils;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Utility class for generate URl with GET variables. This class it aimed to ease the URL building
 * from within the SDK.
 */

public class DorlebexUrl {

  /**
   * Log tag used when the Builder warns about an empty base URL.
   */
  private static final String TAG = "DorlebexUrl";

  private static final String EMPTY_BASE_URL_WARNING = "baseUrl is empty, should probably not be the case.";

  /**
   * Each format starts with "&" and has one %s slot for the encoded value. The key text is exactly
   * what the server receives, so renaming a key changes the request; APP_SESSION_ID_FORMAT, for
   * one, sends "appSessionID" in camel case, unlike the others.
   */
  private static final String EXTENSION_TYPE_FORMAT = "&extension_type=%s";
  private static final String APP_VERSION_CODE_FORMAT = "&app_version_code=%s";
  private static final String APP_VERSION_NAME_FORMAT = "&app_version_name=%s";
  private static final String DEVICE_TYPE_FORMAT = "&device_type=%s";
  private static final String DEVICE_LANG_FORMAT = "&device_lang=%s";
  private static final String WEBVIEW_VERSION_FORMAT = "&webview_version=%s";
  private static final String DEVICE_HASH_FORMAT = "&device_hash=%s";
  private static final String GID_FORMAT = "&gid=%s";
  private static final String RESOLUTION_HEIGHT_FORMAT = "&resolution_height=%s";
  private static final String RESOLUTION_WIDTH_FORMAT = "&resolution_width=%s";
  private static final String SCREEN_SIZE_FORMAT = "&screen_size=%s";
  private static final String DPI_FORMAT = "&dpi=%s";
  private static final String SCREEN_CATEGORY_FORMAT = "&screen_category=%s";
  private static final String MANUFACTURER_FORMAT = "&manufacturer=%s";
  private static final String MODEL_FORMAT = "&model=%s";
  private static final String WIFI_MODE_FORMAT = "&wifi_mode=%s";
  private static final String CARRIER_NAME_FORMAT = "&carrier_name=%s";
  private static final String NETWORK_TYPE_FORMAT = "&network_type=%s";
  private static final String WIDGET_TYPE_FORMAT = "&widget_type=%s";
  private static final String CACHE_BUSTER_FORMAT = "&cb=%s";
  private static final String AUTH_TOKEN_FORMAT = "&auth_token=%s";
  private static final String SDK_VERSION_FORMAT = "&sdk_version=%s";
  private static final String ACTUAL_SDK_VERSION_FORMAT = "&actual_sdk_version=%s";
  private static final String OS_VERSION_FORMAT = "&os_version=%s";
  private static final String OS_TYPE_FORMAT = "&os_type=%s";
  private static final String PUBLISHER_ID_FORMAT = "&publisher_id=%s";
  private static final String PACKAGE_ID_FORMAT = "&package_id=%s";
  private static final String STYLE_ID_FORMAT = "&style_id=%s";
  private static final String APP_SESSION_ID_FORMAT = "&appSessionID=%s";

  /**
   * Copies of the builder values taken at build time, so later builder changes do not reach an
   * instance that is already built. Numeric values arrive already turned into strings by the
   * setters.
   */
  private String mBaseUrl;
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
   * Rendered once in the constructor; no member reassigns it afterwards.
   */
  private String mFinalUrlString;

  private DorlebexUrl(Builder builder) {
    this.mBaseUrl = builder.mBaseUrl;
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
    // Must run after every field above is copied, because it reads them to render the string.
    buildFinalUrlString();
  }

  private void buildFinalUrlString() {
    // mBaseUrl is never null here because the Builder constructor replaces a null or empty base
    // URL with "". With that empty base, the result starts straight with the first set parameter,
    // e.g. "&publisher_id=abc".
    StringBuilder sb = new StringBuilder(mBaseUrl);
    // The append order below fixes the parameter order in the URL, whatever order the setters were
    // called in. For example, base "base?x=1" with publisher id "p1" and dpi 2.0 gives
    // "base?x=1&publisher_id=p1&dpi=2.0".
    sb.append(getFormat(PUBLISHER_ID_FORMAT, mPublisherId));
    sb.append(getFormat(AUTH_TOKEN_FORMAT, mAuthToken));
    sb.append(getFormat(PACKAGE_ID_FORMAT, mPackageId));
    sb.append(getFormat(SDK_VERSION_FORMAT, mSdkVersion));
    sb.append(getFormat(ACTUAL_SDK_VERSION_FORMAT, mActualSdkVersion));
    sb.append(getFormat(OS_VERSION_FORMAT, mOsVersion));
    sb.append(getFormat(OS_TYPE_FORMAT, mOsType));
    sb.append(getFormat(EXTENSION_TYPE_FORMAT, mExtensionType));
    sb.append(getFormat(APP_VERSION_CODE_FORMAT, mAppVersionCode));
    sb.append(getFormat(APP_VERSION_NAME_FORMAT, mAppVersionName));
    sb.append(getFormat(DEVICE_TYPE_FORMAT, mDeviceType));
    sb.append(getFormat(DEVICE_LANG_FORMAT, mDeviceLang));
    sb.append(getFormat(WEBVIEW_VERSION_FORMAT, mWebviewVersion));
    sb.append(getFormat(DEVICE_HASH_FORMAT, mDeviceHash));
    sb.append(getFormat(GID_FORMAT, mGid));
    sb.append(getFormat(RESOLUTION_HEIGHT_FORMAT, mResolutionHeight));
    sb.append(getFormat(RESOLUTION_WIDTH_FORMAT, mResolutionWidth));
    sb.append(getFormat(SCREEN_SIZE_FORMAT, mScreenSize));
    sb.append(getFormat(DPI_FORMAT, mDpi));
    sb.append(getFormat(SCREEN_CATEGORY_FORMAT, mScreenCategory));
    sb.append(getFormat(MANUFACTURER_FORMAT, mManufacturer));
    sb.append(getFormat(MODEL_FORMAT, mModel));
    sb.append(getFormat(WIFI_MODE_FORMAT, mWifiMode));
    sb.append(getFormat(CARRIER_NAME_FORMAT, mCarrierName));
    sb.append(getFormat(NETWORK_TYPE_FORMAT, mNetworkType));
    sb.append(getFormat(WIDGET_TYPE_FORMAT, mWidgetType));
    sb.append(getFormat(CACHE_BUSTER_FORMAT, mCachBuster));
    sb.append(getFormat(STYLE_ID_FORMAT, mStyleId));
    sb.append(getFormat(APP_SESSION_ID_FORMAT, mAppSessionId));
    
    mFinalUrlString = sb.toString();
  }

  /**
   * Returns "" when the value is null or empty, so an unset parameter is dropped entirely rather
   * than sent as "key=". Values are URL encoded before they are inserted. For example,
   * ("&dpi=%s", "2.0") gives "&dpi=2.0".
   */
  private String getFormat(String format, String value) {
    if (TextUtils.isEmpty(format) || TextUtils.isEmpty(value)) return "";
    // Uri.encode percent-encodes characters such as spaces, so a device language of "en US"
    // becomes "&device_lang=en%20US".
    return String.format(format, Uri.encode(value));
  }

  /**
   * Returns the prebuilt string, so repeated calls do no formatting work and always give the same
   * text.
   */
  @Override public String toString() {
    return mFinalUrlString;
  }

  /**
   * Utility builder Class for {@link DorlebexUrl}
   */
  public static class Builder {

    /**
     * Hold the raw values until build(); any left null are skipped in the URL. Each setter below
     * overwrites its field and returns this for chaining, so setting a value twice keeps only the
     * last one.
     */
    private String mBaseUrl;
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
     * A null or empty base URL is replaced by "" and a warning is logged instead of failing, so
     * building never stops on the base URL.
     */
    public Builder(String baseUrl) {
      if(TextUtils.isEmpty(baseUrl)) {
        mBaseUrl = "";
        SDKLogger.printWarningLog(TAG, EMPTY_BASE_URL_WARNING);
      } else {
        mBaseUrl = baseUrl;
      }
    }

    public Builder setPublisherId(String publisherId) {
      mPublisherId = publisherId;
      return this;
    }

    public Builder setAuthToken(String authToken) {
      mAuthToken = authToken;
      return this;
    }

    public Builder setPackageId(String packageId) {
      mPackageId = packageId;
      return this;
    }

    public Builder setSdkVersion(String sdkVersion) {
      mSdkVersion = sdkVersion;
      return this;
    }

    public Builder setActualSdkVersion(String actualSdkVersion) {
      mActualSdkVersion = actualSdkVersion;
      return this;
    }

    /**
     * Numeric setters store String.valueOf of the number, which is never empty. Once called, the
     * parameter is therefore always sent, even for 0 or negative values; e.g. 30 gives
     * "&os_version=30".
     */
    public Builder setOsVersion(int osVersion) {
      mOsVersion = String.valueOf(osVersion);
      return this;
    }

    public Builder setOsType(String osType) {
      mOsType = osType;
      return this;
    }

    public Builder setExtensionType(int extensionType) {
      mExtensionType = String.valueOf(extensionType);
      return this;
    }

    public Builder setAppVersionCode(String appVersionCode) {
      mAppVersionCode = appVersionCode;
      return this;
    }

    public Builder setAppVersionName(String appVersionName) {
      mAppVersionName = appVersionName;
      return this;
    }

    public Builder setDeviceType(String deviceType) {
      mDeviceType = deviceType;
      return this;
    }

    public Builder setDeviceLang(String deviceLang) {
      mDeviceLang = deviceLang;
      return this;
    }

    public Builder setWebviewVersion(String webviewVersion) {
      mWebviewVersion = webviewVersion;
      return this;
    }

    public Builder setDeviceHash(String deviceHash) {
      mDeviceHash = deviceHash;
      return this;
    }

    public Builder setGid(String gid) {
      mGid = gid;
      return this;
    }

    public Builder setResolutionHeight(int resolutionHeight) {
      this.mResolutionHeight = String.valueOf(resolutionHeight);
      return this;
    }

    public Builder setResolutionWidth(int resolutionWidth) {
      mResolutionWidth = String.valueOf(resolutionWidth);
      return this;
    }

    /**
     * Double.toString keeps a decimal part, so 6 is sent as "6.0" and 5.5 as "5.5". Very large
     * values come out in E notation, such as "1.0E7".
     */
    public Builder setScreenSize(double screenSize) {
      mScreenSize = String.valueOf(screenSize);
      return this;
    }

    /**
     * A float prints the same way; e.g. 2.0f gives "&dpi=2.0".
     */
    public Builder setDpi(float dpi) {
      mDpi = String.valueOf(dpi);
      return this;
    }

    public Builder setScreenCategory(int screenCategory) {
      mScreenCategory = String.valueOf(screenCategory);
      return this;
    }

    public Builder setManufacturer(String manufacturer) {
      mManufacturer = manufacturer;
      return this;
    }

    public Builder setModel(String model) {
      mModel = model;
      return this;
    }

    public Builder setWifiMode(String wifiMode) {
      mWifiMode = wifiMode;
      return this;
    }

    public Builder setCarrierName(String carrierName) {
      mCarrierName = carrierName;
      return this;
    }

    public Builder setNetworkType(String networkType) {
      mNetworkType = networkType;
      return this;
    }

    public Builder setWidgetType(String widgetType) {
      mWidgetType = widgetType;
      return this;
    }

    /**
     * Stored in mCachBuster and sent under the short key "cb".
     */
    public Builder setCacheBuster(String cacheBuster) {
      mCachBuster = cacheBuster;
      return this;
    }

    public Builder setStyleId(int styleId) {
      mStyleId = String.valueOf(styleId);
      return this;
    }

    /**
     * The whole long is sent; e.g. 1234567890123 gives "&appSessionID=1234567890123".
     */
    public Builder setAppSessionId(long appSessionId) {
      mAppSessionId = String.valueOf(appSessionId);
      return this;
    }

    /**
     * Each call creates a new DorlebexUrl from the current builder state, so the builder can be
     * changed and reused afterwards.
     */
    public DorlebexUrl build() {
      return new DorlebexUrl(this);
    }
  }
}
