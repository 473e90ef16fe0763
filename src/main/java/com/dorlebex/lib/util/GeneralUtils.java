package com.dorlebex.lib.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Small view, unit and Uri helpers.
 */
public class GeneralUtils {

    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * Scales by display density and truncates toward zero. 10dp at density 1.5 gives 15px, and 3dp
     * at 1.5 gives 4.5, returned as 4.
     */
    public static int dpTOpx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    /**
     * This is Device and Runtime independent method used to set the onGlobalLayout method listener on the View object.
     * This method works well on versions of Android pre/post Jelly_Bean.
     * <p/>
     * Use a Callback Listener to return the Execution when the method gets called.
     *
     * @param view                    View object on which onGlobalLayoutListener is to be attached.
     * @param layoutFinishedListener, interface to listen to callback
     */
    public static void setOnGlobalLayoutFinishListener(final View view, final OnGlobalLayoutFinishedListener layoutFinishedListener) {
        // The listener removes itself on the first layout pass, so the callback fires once.
        // Removal comes before the callback, so layout changes made in the callback cannot call it
        // again.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists only from API 16; older versions need the
                // deprecated name.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                if (layoutFinishedListener != null) {
                    layoutFinishedListener.onLayoutFinished();
                }
            }
        });
    }

    /**
     * Converts a resource into a Uri suitable for image loading.
     *
     * @param resource can be a path related to a local resource (in storage or assets), a remote url resource or Integer (resource id)
     * @return the matching Uri, or Uri.EMPTY for a null resource
     */
    public static Uri prepareCorrectUri(Object resource) {
        Uri uri = Uri.EMPTY;
        if (resource != null) {
            if (resource instanceof Uri) {
                return (Uri) resource;
            } else if (resource instanceof Integer) {
                uri = new Uri.Builder()
                        .scheme("res")
                        .path(String.valueOf(resource))
                        .build();

            } else if (resource instanceof File) {
                uri = Uri.fromFile((File) resource);
            } else { // then String
                boolean isResurceId = false;
                int parsedResourceId = -1;
                try {
                    parsedResourceId = Integer.parseInt((String) resource);
                } catch (NumberFormatException e) {
                    parsedResourceId = -1;
                }
                isResurceId = parsedResourceId != -1;
                if (isResurceId) {
                    uri = Uri.parse("res:///" + parsedResourceId);
                } else {
                    String resourceString = (String) resource;
                    if (((String) resource).startsWith("https://")) { // then url
                        uri = Uri.parse(resourceString);
                    } else if (resourceString.contains("mnt/")
                            || resourceString.contains("storage/")) { // then Local File
                        uri = Uri.fromFile(new File(resourceString));
                    } else { // then asset
                        uri = Uri.parse("asset:///" + resource);
                    }
                }

            }
        }

        return uri;
    }

    /**
     * Generate a value suitable for use in @see setId(int)
     *
     * @return a generated ID value
     */
    public static int generateViewId() {
        // The compare-and-set retries when another thread took the value first. IDs cycle from 1
        // to 0x00FFFFFF (16,777,215), then repeat from 1; 0 is never returned.
        while (true) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }


    /**
     * interface to return the CallBack for OnGlobalLayout
     *
     * @see GeneralUtils#setOnGlobalLayoutFinishListener(View, OnGlobalLayoutFinishedListener)
     */
    public static interface OnGlobalLayoutFinishedListener {
        public void onLayoutFinished();
    }

    /**
     * Being a static nested class, it holds no implicit reference to an enclosing instance. It
     * adds no message handling of its own.
     */
    public static class StaticHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    }
}
