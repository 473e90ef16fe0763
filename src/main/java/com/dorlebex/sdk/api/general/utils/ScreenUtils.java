/*
 * Collects screen measurements and window helpers. Most methods pass straight through to the
 * shared library's ScreenUtils. getScreenSize(Context) goes to SdkDeviceUtils instead. Unit
 * conversion, size category, ratio scaling, immersive mode and orientation are computed here.
 */
package com.dorlebex.sdk.api.general.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.View;
import android.view.Window;

/**
 * Screen helpers of the SDK; the shared half hands on to lib.util.ScreenUtils.
 */
public final class ScreenUtils {

    public static boolean getIsTablet(Context context) {
        return com.dorlebex.lib.util.ScreenUtils.getIsTablet(context);
    }

    public static float getScaleFactor(Context context) {
        return com.dorlebex.lib.util.ScreenUtils.getScaleFactor(context);
    }

    public static int getScreenSize(Context context, boolean isWidth) {
        return com.dorlebex.lib.util.ScreenUtils.getScreenSize(context, isWidth);
    }

    /**
     * Unlike the int overload above, this size comes from SdkDeviceUtils, not from the shared
     * library.
     */
    public static Point getScreenSize(Context context) {
        return SdkDeviceUtils.getScreenSize(context);
    }

    public static double getDeviceScreenSizeInInches(Context context) {
        return com.dorlebex.lib.util.ScreenUtils.getDeviceScreenSizeInInches(context);
    }

    public static boolean getIsScreenOff(Context context) {
        return com.dorlebex.lib.util.ScreenUtils.getIsScreenOff(context);
    }

    public static int getNavigationBarHeight(Context context) {
        return com.dorlebex.lib.util.ScreenUtils.getNavigationBarHeight(context);
    }

    public static int getStatusBarHeight(Context context) {
        return com.dorlebex.lib.util.ScreenUtils.getStatusBarHeight(context);
    }

    public static float convertDpToPixel(float dp) {
        // This uses the system resources rather than a context. Example: with density 2.0, 16 dp
        // becomes 32 px.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static float getScreenDpi(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /** The masked size bucket: 1 to 4 for small through xlarge, 0 when undefined. */
    public static int getScreenCategory(Context context) {
        // Example: a large-screen device gives Configuration.SCREENLAYOUT_SIZE_LARGE, which is 3.
        return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    /** Fits width x height inside maxWidth x maxHeight keeping the ratio: {width, height}. */
    public static int[] getScaledDimension(int width, int height, int maxWidth, int maxHeight) {
        // Example: 400x200 inside 300x300 first limits the width to 300, and the height becomes
        // 300*200/400 = 150, giving {300,150}.
        int newWidth = width;
        int newHeight = height;
        if (newWidth > maxWidth) {
            newWidth = maxWidth;
            newHeight = width == 0 ? height : (newWidth * height) / width;
        }
        // This second check uses the original sizes, so the ratio is kept. Example: 200x400 inside
        // 300x300 gives {150,300}. A zero source side leaves the other side unscaled and avoids
        // dividing by zero.
        if (newHeight > maxHeight) {
            newHeight = maxHeight;
            newWidth = height == 0 ? width : (newHeight * width) / height;
        }
        return new int[]{newWidth, newHeight};
    }

    public static void hideNavigationAndStatusBar(Window window) {
        if (window == null) return;
        // IMMERSIVE_STICKY lets a swipe show the bars for a moment, after which they hide again.
        // The LAYOUT flags lay the content out as if the bars were absent.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void setScreenOrientation(Activity activity, int orientation) {
        // A null activity is ignored.
        if (activity != null) {
            activity.setRequestedOrientation(orientation);
        }
    }
}
