/*
 * Answers questions about the device screen from a Context or View: size class, unit conversion,
 * physical diagonal, density factor, power state, system bar heights and a view's centre. Each
 * method is a standalone static call with no shared state. Most size-class checks mask the
 * configuration's screenLayout with SCREENLAYOUT_SIZE_MASK and compare the result to the size
 * constants. Null handling differs per method: some return a fixed value for a null context, while
 * others dereference it directly.
 */
package com.dorlebex.lib.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

public final class ScreenUtils {

    private final static String TAG = ScreenUtils.class.getSimpleName();

    /**
     * True for every size class except NORMAL, so SMALL and UNDEFINED layouts also count as
     * tablets.
     */
    public static boolean getIsDeviceTablet(Context aContext) {
        return (aContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                != Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }

    /**
     * Matches only LARGE; XLARGE is handled by the next method.
     */
    public static boolean getIsDeviceSmallTablet(Context aContext) {
        return (aContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean getIsDeviceLargeTablet(Context aContext) {
        return (aContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Same test as getIsDeviceTablet, but a null context short-circuits to true.
     */
    public static boolean getIsTablet(Context context) {
        return context == null || (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                != Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }


    /**
     * Multiplies dp by the display density and truncates: at density 1.5, 10 dp gives 15, and 3 dp
     * gives 4.5, cut to 4.
     */
    public static int dpTOpx(Context context, int dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int spTOpx(Context context, int sp) {
        // COMPLEX_UNIT_PX returns the value as given, so 14 comes back as 14 whatever the density
        // or font scale.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, sp, context.getResources().getDisplayMetrics());
    }

    /**
     * LARGE maps to 1.25, XLARGE to 1.5, and every other size class or a null context to 1.0. The
     * result is logged on each call.
     */
    public static float getScaleFactor(Context context) {
        float scaleFactor = 1.0f;

        if (context != null) {


            if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                    == Configuration.SCREENLAYOUT_SIZE_LARGE) {

                scaleFactor = 1.25f;

            } else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                    == Configuration.SCREENLAYOUT_SIZE_XLARGE) {

                scaleFactor = 1.5f;

            } else {

                scaleFactor = 1.0f;
            }
        }


        AppLogger.printDebbugLog(
                TAG,
                ">>>>Scale factor = "
                        + String.valueOf(scaleFactor));
        return scaleFactor;
    }

    /**
     * Gets screen height or width in pixels.
     *
     * @param context a context
     * @param isWidth if true - gets screen width, otherwise - screen height
     * @return screen height or width in pixels
     */
    public static int getScreenSize(Context context, boolean isWidth) {
        // From KitKat on, getRealSize gives the full display size without subtracting window
        // decor; older versions use the deprecated getters.
        final int screenSize;

        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();

        if (isWidth) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Point size = new Point();
                display.getRealSize(size);
                screenSize = size.x;
            } else {
                screenSize = display.getWidth();  // deprecated
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Point size = new Point();
                display.getRealSize(size);
                screenSize = size.y;
            } else {
                screenSize = display.getHeight();  // deprecated
            }
        }

        return screenSize;
    }


    /**
     * Divides each pixel dimension by that axis's dpi to get inches, applies Pythagoras and rounds
     * to one decimal. For example, 1080 by 1920 at 400 dpi gives 2.7 and 4.8 inches, and
     * sqrt(30.33) is about 5.507, returned as 5.5.
     */
    public static double getDeviceScreenSizeInInches(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        double x, y;
        int mWidthPixels = metrics.widthPixels;
        int mHeightPixels = metrics.heightPixels;


        // On API 14 to 16 the raw size is read through reflection; any failure is ignored and
        // leaves the metrics size in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {//only 14+
            try {
                mWidthPixels = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                mHeightPixels = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (Exception ignored) {
            }
        }
        // From API 17, getRealSize is also called through reflection, replacing the metrics size
        // with the full display size when it succeeds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {//only 17+
            try {
                Point realSize = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
                mWidthPixels = realSize.x;
                mHeightPixels = realSize.y;
            } catch (Exception ignored) {
            }
        }

        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Dividing the int pixels by the float dpi is floating-point division, so no precision is
        // lost before squaring.
        x = Math.pow(mWidthPixels / dm.xdpi, 2);
        y = Math.pow(mHeightPixels / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);// Simple pythagorean theorem

        screenInches = Math.round(screenInches * 10.0) / 10.0;
        return screenInches;
    }

    public static String getDeviceScreenSizeInInchesStringView(Context context) {
        return String.valueOf(getDeviceScreenSizeInInches(context));
    }

    /**
     * Maps the density bucket to its multiplier relative to medium density. Any other value, such
     * as 420 or 640, falls through and stays 1.
     */
    public static double getDeviceDPIFactor(Context context) {
        double dpiFactor = 1;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                dpiFactor = 0.75;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                dpiFactor = 1;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                dpiFactor = 1.5;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                dpiFactor = 2;
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                dpiFactor = 3;
                break;
        }
        return dpiFactor;
    }

    /**
     * From API 20 only STATE_OFF counts as off, so other display states report false; older
     * versions negate PowerManager.isScreenOn.
     */
    public static boolean getIsScreenOff(Context context) {
        boolean isScreeenOff;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            isScreeenOff = display.getState() == Display.STATE_OFF;
        } else {
            isScreeenOff = !((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isScreenOn();
        }
        return isScreeenOff;
    }



    /**
     * Returns the view's centre in screen coordinates, or null for a null view: a view at (100,
     * 200) with size 50 by 30 gives (125, 215). Before layout the size is 0, so the top-left
     * corner comes back.
     */
    public static int[] getViewLocationOnScreen(View view) {
        int[] location = null;

        if (view != null) {

            location = new int[2];
            view.getLocationOnScreen(location);
            location[0] += view.getWidth() / 2;
            location[1] += view.getHeight() / 2;
        }

        return location;
    }


    /**
     * Get the navigation bar height
     */
    public static int getNavigationBarHeight(Context context) {
        int navigationBarHeight = 0;
        Resources resources = null;
        try {

            resources = context.getResources();
            int orientation = resources.getConfiguration().orientation;
            // getIdentifier returns 0 when the framework has no such dimen, which leaves the
            // height at 0. Landscape uses a separate resource name.
            int resourceId = resources.getIdentifier(orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_height_landscape", "dimen", "android");
            if (resourceId > 0) {
                navigationBarHeight = resources.getDimensionPixelSize(resourceId);
            }
        } catch ( Resources.NotFoundException exp ) {

        }

        return navigationBarHeight;
    }


    /**
     * Get the status bar height
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = null;
        int statusBarHeight = 0 ;
        try {
            resources = context.getResources();
            // Same lookup for the status bar; a missing resource or a NotFoundException yields 0.
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = resources.getDimensionPixelSize(resourceId);
            }
        } catch ( Resources.NotFoundException exp ) {

        }
        return statusBarHeight;
    }


    // 1 for small/normal screens or no context, 2 for larger screens
    public static int getDeviceScreenType(Context context) {

        int deviceScreenType = 1;

        if (context != null) {

            int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            // UNDEFINED, LARGE and XLARGE all give 2.
            if (screenSize != Configuration.SCREENLAYOUT_SIZE_SMALL &&
                    screenSize != Configuration.SCREENLAYOUT_SIZE_NORMAL) {

                deviceScreenType = 2;
            }
        }
        return deviceScreenType;
    }


    /**
     * Unlike getIsDeviceTablet, SMALL is not a tablet here and a null context gives false;
     * UNDEFINED still counts as a tablet.
     */
    public static boolean isDeviceTablet(Context context) {

        boolean isTablet = false;

        if (context != null) {

            int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL ||
                    screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                isTablet = false;

            } else {
                isTablet = true;
            }
        }
        return isTablet;
    }
}
