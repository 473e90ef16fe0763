/*
 * Covers the navigation bar area with a background-less View in a translucent system window and
 * turns a tap on it into a local broadcast carrying the tap's screen position. Each add and remove
 * is skipped on API 26 (O) and later, so there the class does nothing. showDialog adds the window
 * once, guarded by isBlockViewAdded, and removeDialog takes it away and clears that flag.
 * onConfigurationChange does both, so size and gravity are worked out again for the new
 * orientation. The bar size computed while adding is kept in fields and later read by the touch
 * listener to turn view coordinates into screen coordinates.
 */
package com.dorlebex.safe_envieronment;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.dorlebex.lib.receivers.BlockViewTouchReciever;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.lib.util.DeviceUtils;
import com.dorlebex.lib.util.ScreenUtils;

public class BottomActionBarBlockView {
    private final String TAG = BottomActionBarBlockView.class.getSimpleName();
    private Context mContext;
    private WindowManager mWindowManager;
    private View mRootView;

    private int mNavigationBarHeight = -1;
    private int mNavigationBarWidth = -1;
    /**
     * True between a successful addView and a successful removeView, so a second showDialog does
     * not add the same view again.
     */
    private boolean isBlockViewAdded = false;
    private Handler mHandlerThread;

    /**
     * Minimum gap between two reported taps.
     */
    private static final int CLICK_TRESHOLD_MILLIS = 800;
    private long mLastClickTimeStamp = 0;

    public  BottomActionBarBlockView(Context context) {
        mContext = context;
    }


    public void showDialog() {
        addBlockSystemLayer();
    }
    public void removeDialog() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            try {
                if (mWindowManager != null && mRootView != null) {
                    mWindowManager.removeView(mRootView);
                    // If removeView throws, the exception is swallowed and the flag stays set.
                    isBlockViewAdded = false;
                }
            } catch (Exception ignored) { }
        }
    }

    public void onConfigurationChange(Configuration configuration) {
        // Removing first is needed because addBlockSystemLayer returns early while the flag is
        // still set, which would keep the old size and gravity.
        removeDialog();
        addBlockSystemLayer();
    }

    private void addBlockSystemLayer() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            initRootViewIfNeeded();
            if (!isBlockViewAdded) {
                WindowManager.LayoutParams params;

                int layoutParamsType = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    layoutParamsType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                }

                mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                // The width and height given here are replaced below once the bar size for this
                // device and orientation is known. FLAG_NOT_FOCUSABLE keeps key input going to the
                // window behind, and FLAG_LAYOUT_IN_SCREEN lets the window be placed over the
                // whole screen area.
                params = new WindowManager.LayoutParams(
                        mNavigationBarWidth,
                        mNavigationBarHeight,
                        layoutParamsType,
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT);

                Point screenSize = DeviceUtils.getScreenSize(mContext);
                if (ScreenUtils.isDeviceTablet(mContext)) {
                    // Tablet: the bar is always at the bottom, regardless of orientation
                    mNavigationBarWidth = WindowManager.LayoutParams.MATCH_PARENT;
                    mNavigationBarHeight = ScreenUtils.getNavigationBarHeight(mContext);
                    params.gravity = Gravity.BOTTOM;
                } else {
                    if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        mNavigationBarWidth = WindowManager.LayoutParams.MATCH_PARENT;
                        mNavigationBarHeight = ScreenUtils.getNavigationBarHeight(mContext);
                        params.gravity = Gravity.BOTTOM;
                    } else {
                        // Landscape phone: the strip is as wide as the navigation bar and sits at
                        // the bottom right. Its height is the screen height less 5.7% of the
                        // longer side, truncated by the int compound assignment; a screen reported
                        // as x=1920, y=1080 gives 1920 * 0.057 = 109.44, so 109, and a height of
                        // 1080 - 109 = 971.
                        int maxNavHeight = Math.max(screenSize.y, screenSize.x);
                        maxNavHeight *= 0.057F;
                        mNavigationBarHeight = screenSize.y - maxNavHeight;
                        mNavigationBarWidth = ScreenUtils.getNavigationBarHeight(mContext);
                        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    }
                }
                params.width = mNavigationBarWidth;
                params.height = mNavigationBarHeight;

                try {
                    // On failure the flag stays false, so the next showDialog or configuration
                    // change tries again.
                    mWindowManager.addView(mRootView, params);
                    isBlockViewAdded = true;
                } catch (Exception e) {
                    AppLogger.printErrorLog(TAG, "Error when trying to create system block layer: " + e.getMessage());
                }
            }
        }
    }

    private void initRootViewIfNeeded() {
        if (mRootView == null) {
            mRootView = new View(mContext);
            mRootView.setDuplicateParentStateEnabled(true);
            mRootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event != null) {
                        final int action = event.getAction();
                        // Masking drops the pointer-index bits, so only the final finger-up of a
                        // gesture matches.
                        boolean isActionUp = (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP;
                        // A tap counts only if more than 800 ms have passed since the last
                        // reported one; the timestamp starts at 0, so the first tap always passes.
                        if (isActionUp && (System.currentTimeMillis() - mLastClickTimeStamp) > CLICK_TRESHOLD_MILLIS) {
                            // disble repetitive clicks
                            mLastClickTimeStamp = System.currentTimeMillis();

                            // The window is anchored to the bottom, so the screen y is the screen
                            // height minus the bar height plus the y inside the view. For a screen
                            // height of 1920, a bar height of 126 and a touch at y 40, this gives
                            // 1834. x comes from getRawX, which is already in screen coordinates.
                            final int newY = DeviceUtils.getScreenSize(mContext).y - mNavigationBarHeight + (int) event.getY();

                            LocalBroadcastManager.getInstance(mContext)
                                    .sendBroadcast(BlockViewTouchReciever
                                            .generateBordcastIntent(
                                                    1,
                                                    (int) event.getRawX(),
                                                    newY));
                        }
                    }

                    // Returns false for every real event, so the listener does not consume it and
                    // the view's own touch handling still runs.
                    return event == null;
                }
            });
        }
    }
}
