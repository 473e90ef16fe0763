package com.dorlebex.sdk.api.general.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.webkit.WebSettings;

import com.dorlebex.lib.util.EncoderUtils;
import com.dorlebex.lib.util.GeneralUtils;

/**
 * General helpers of the SDK. The view and unit helpers it shares with the app come from
 * GeneralUtils (dpTOpx(int), generateViewId, setOnGlobalLayoutFinishListener,
 * OnGlobalLayoutFinishedListener).
 */
public class Utils extends GeneralUtils {

    private static String sDefaultUserAgent = null;
    private static Context sAppContext = null;

    public static int dpTOpx(Context context, float dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    public static int spTOpx(Context context, float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /** Protocol-relative links ("//host/x") get https. */
    public static String fixUrlLink(String url) {
        if (url != null && url.startsWith("//")) {
            return "https:" + url;
        }
        return url;
    }

    /** A stable hash of this device (its Android id), the app and the developer. */
    public static String generateUniqeDeviceID(String packageName, String developerId) {
        String androidId = null;
        try {
            if (sAppContext != null) {
                androidId = Settings.Secure.getString(sAppContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        } catch (Exception e) {
            SDKLogger.printErrorLog("Utils", "generateUniqeDeviceID: " + e.getMessage());
        }
        return EncoderUtils.SHA1(androidId + "_" + packageName + "_" + developerId);
    }

    public static Point getScreenSize(Context context) {
        return SdkDeviceUtils.getScreenSize(context);
    }

    /** The real screen size, or with isRealSize false the area the app may use. */
    public static Point getScreenSizeTemp(Activity activity, boolean isRealSize) {
        if (isRealSize) {
            return SdkDeviceUtils.getScreenSize(activity);
        }
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    /** Reads the WebView's user agent once, on the main thread, for the later requests. */
    public static void preInitiate(Context context) {
        sAppContext = context.getApplicationContext();
        if (sDefaultUserAgent == null) {
            try {
                sDefaultUserAgent = WebSettings.getDefaultUserAgent(context);
            } catch (Exception e) {
                SDKLogger.printErrorLog("Utils", "preInitiate: " + e.getMessage());
            }
        }
    }

    public static String getDefaultUserAgent() {
        return sDefaultUserAgent != null ? sDefaultUserAgent : ConstantDef.USER_AGENT;
    }

    /** "c_&lt;version&gt;" for a Chrome-based WebView, else "w". */
    public static String getWebViewVersion() {
        String agent = getDefaultUserAgent();
        int index = agent.indexOf("Chrome/");
        if (index >= 0) {
            String version = agent.substring(index + "Chrome/".length()).split(" ")[0];
            if (version.length() > 0) {
                return "c_" + version;
            }
        }
        return "w";
    }

    /** WebView shows WebP from Android 4.2 on. */
    public static boolean isWebViewSupportWebP() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static String getAppVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return String.valueOf(info.versionCode);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** "2" for a tablet, "1" otherwise. */
    public static String getDeviceType(Context context) {
        return ScreenUtils.getIsTablet(context) ? "2" : "1";
    }

    /** "1" unless the active network is known to be something other than wifi. */
    public static String getWifiOn(Context context) {
        try {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connManager.getActiveNetworkInfo();
            if (info != null && info.getType() != ConnectivityManager.TYPE_WIFI) {
                return "0";
            }
        } catch (Exception e) {
            SDKLogger.printErrorLog("Utils", "getWifiOn: " + e.getMessage());
        }
        return "1";
    }

    public static String getCarrierName(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return telephonyManager.getNetworkOperatorName();
        } catch (Exception e) {
            return "unknown";
        }
    }

    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connManager.getActiveNetworkInfo();
            if (info != null) {
                return info.getTypeName();
            }
        } catch (Exception e) {
            SDKLogger.printErrorLog("Utils", "getNetworkType: " + e.getMessage());
        }
        return "Unknown";
    }

    /** A value that changes each call, so a URL is never served from a cache. */
    public static String getCacheBuster() {
        return String.valueOf(System.currentTimeMillis());
    }

    /** A Handler bound to the given looper; being static it keeps no outer instance alive. */
    public static class StaticHandler extends Handler {

        public StaticHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }
}
