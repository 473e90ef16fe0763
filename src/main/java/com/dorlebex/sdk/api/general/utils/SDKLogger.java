/*
 * Wraps android.util.Log with one switch. Each level has a form with the SDK's general tag and a
 * form taking the caller's tag, and every form writes only while the debug flag is set.
 */
package com.dorlebex.sdk.api.general.utils;

import android.util.Log;

/**
 * The SDK's logger. Nothing is logged unless IS_DEBUG_MODE is on (ConstantDef.setDGM).
 */
public final class SDKLogger {

    /**
     * This is a plain public static field that any code can change at run time. The change takes
     * effect on the next log call.
     */
    public static boolean IS_DEBUG_MODE = false;
    public static final String GENERAL_TAG = "DORLEBEX SDK";

    public static void printDebugLog(String str) {
        printDebugLog(GENERAL_TAG, str);
    }

    public static void printDebugLog(String tag, String str) {
        // String.valueOf lets a null message be logged as the text "null".
        if (IS_DEBUG_MODE)
            Log.d(tag, String.valueOf(str));
    }

    public static void printInfoLog(String str) {
        printInfoLog(GENERAL_TAG, str);
    }

    public static void printInfoLog(String tag, String str) {
        if (IS_DEBUG_MODE)
            Log.i(tag, String.valueOf(str));
    }

    public static void printWarningLog(String str) {
        printWarningLog(GENERAL_TAG, str);
    }

    public static void printWarningLog(String tag, String str) {
        if (IS_DEBUG_MODE)
            Log.w(tag, String.valueOf(str));
    }

    public static void printErrorLog(String str) {
        printErrorLog(GENERAL_TAG, str);
    }

    public static void printErrorLog(String tag, String str) {
        if (IS_DEBUG_MODE)
            Log.e(tag, String.valueOf(str));
    }
}
