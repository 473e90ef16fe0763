/*
 * Places two translucent overlay windows over the status bar area and the navigation bar area to
 * catch touches there. Each show method computes a size and gravity and adds its view to the
 * WindowManager once, guarded by an added flag; the remove methods detach the views again. On
 * touch-down, each bar removes and re-adds its own view and, under conditions, the other one. It
 * then broadcasts the touch locally through BlockViewTouchReciever, at most once per 800 ms. The
 * top bar also broadcasts ACTION_CLOSE_SYSTEM_DIALOGS on every touch event it receives.
 */
package com.dorlebex.safe_envieronment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dorlebex.lib.receivers.BlockViewTouchReciever;
import com.dorlebex.lib.util.DeviceUtils;
import com.dorlebex.lib.util.ScreenUtils;

public class StatusAndBottomActionBarBlockView {
    /**
     * This is the minimum gap between two touch broadcasts. Both bars share one timestamp, so a
     * broadcast from either one delays the other.
     */
    private static final int CLICK_TRESHOLD_MILLIS = 800;
    private View mTopBlockBar = null;
    private View mBottomBlockBar = null;
    private Context mContext = null;
    /**
     * Stays -1 until showTopBarBlock reads the real height.
     */
    private int mStatusBarHeight = -1;
    private WindowManager.LayoutParams mTopParams = null;
    private WindowManager.LayoutParams mBottomParams = null;
    private boolean isTopBlockViewAdded = false;
    private boolean isBottomBlockViewAdded = false;
    private WindowManager wm = null;
    private long mLastClickTimeStamp = 0;
    /**
     * Both stay -1 until showBottomBarBlock computes them. The bottom touch handler uses the
     * height to place touches on screen.
     */
    private int mNavigationBarHeight = -1;
    private int mNavigationBarWidth = -1;
    private boolean mBlockBottomBar = false; //whether a touch on the top bar block view should also re-add the bottom bar block view

    /**
     * Both views are built here but not added, so nothing appears until a show method is called.
     */
    public StatusAndBottomActionBarBlockView(Context context) {
        mContext = context;

        initBottomBlockBar();
        initTopBlockBar();
    }

    private void initTopBlockBar() {
        if (mTopBlockBar == null) {
            mTopBlockBar = new View(mContext);
            mTopBlockBar.setDuplicateParentStateEnabled(true);
            mTopBlockBar.setBackgroundColor(Color.parseColor("#99dd6d00"));
            mTopBlockBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event == null) {
                        return true;
                    }
                    final int action = event.getAction() & MotionEvent.ACTION_MASK;
                    Intent closeIntent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                    mContext.sendBroadcast(closeIntent);

                    if (action == MotionEvent.ACTION_DOWN) {
                        if (wm != null && mTopBlockBar != null) {
                            wm.removeView(mTopBlockBar);
                            wm.addView(mTopBlockBar, mTopParams);
                        }

                        // The bottom view is re-added from a top touch only while it is shown and
                        // mBlockBottomBar is on. unBlockBottomBar therefore leaves it untouched.
                        if (mBlockBottomBar && isBottomBlockViewAdded && wm != null && mBottomBlockBar != null) {
                            wm.removeView(mBottomBlockBar);
                            wm.addView(mBottomBlockBar, mBottomParams);
                        }

                        // Example: touches at 0 ms, 500 ms and 900 ms send broadcasts at 0 and
                        // 900. At 500 only 500 ms had passed since the last send, while 900 is 900
                        // ms after it.
                        if (System.currentTimeMillis() - mLastClickTimeStamp > CLICK_TRESHOLD_MILLIS) {
                            mLastClickTimeStamp = System.currentTimeMillis();
                            // Type 0 marks the top bar. The coordinates are local to a view that
                            // starts at the screen's top edge.
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(BlockViewTouchReciever.generateBordcastIntent(0, (int) event.getX(), (int) event.getY()));
                        }
                    }
                    return false;
                }
            });
        }
    }

    private void initBottomBlockBar() {
        if (mBottomBlockBar == null) {
            mBottomBlockBar = new View(mContext);
            mBottomBlockBar.setDuplicateParentStateEnabled(true);
            mBottomBlockBar.setBackgroundColor(Color.parseColor("#99dd6d00"));
            mBottomBlockBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event == null) {
                        return true;
                    }
                    final int action = event.getAction() & MotionEvent.ACTION_MASK;
                    if (action == MotionEvent.ACTION_DOWN) {
                        if (wm != null && mBottomBlockBar != null) {
                            wm.removeView(mBottomBlockBar);
                            wm.addView(mBottomBlockBar, mBottomParams);
                        }

                        // A bottom touch re-adds the top view whenever it is shown, with no switch
                        // like mBlockBottomBar.
                        if (isTopBlockViewAdded && wm != null && mTopBlockBar != null) {
                            wm.removeView(mTopBlockBar);
                            wm.addView(mTopBlockBar, mTopParams);
                        }

                        if (System.currentTimeMillis() - mLastClickTimeStamp > CLICK_TRESHOLD_MILLIS) {
                            mLastClickTimeStamp = System.currentTimeMillis();
                            int screenHeight = DeviceUtils.getScreenSize(mContext).y;
                            // Type 1 marks the bottom bar. The local y is turned into a screen y
                            // by adding the bar's top, taken as screen height minus bar height.
                            // Example: screen height 1920, bar 144 and touch y 50 give 1826.
                            // getRawX is already screen-relative.
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(BlockViewTouchReciever.generateBordcastIntent(1, (int) event.getRawX(), screenHeight - mNavigationBarHeight + (int) event.getY()));
                        }
                    }
                    return false;
                }
            });
        }
    }

    public void showTopBarBlock() {
        if (!isTopBlockViewAdded) {
            // The status bar height is read on each show and fixes the top window's height.
            mStatusBarHeight = ScreenUtils.getStatusBarHeight(mContext);
            wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

            // Android O and later do not allow apps to add TYPE_SYSTEM_ERROR windows, so
            // TYPE_APPLICATION_OVERLAY is used there.
            int windowLayoutType = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                windowLayoutType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }


            // FLAG_NOT_FOCUSABLE leaves key input to the windows behind, and FLAG_LAYOUT_IN_SCREEN
            // lets the window sit over the status bar region.
            mTopParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, mStatusBarHeight, windowLayoutType, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
            mTopParams.gravity = Gravity.TOP;
            try {
                // If addView throws, the flag stays false and a later call tries again.
                wm.addView(mTopBlockBar, mTopParams);
                isTopBlockViewAdded = true;
            } catch (Exception e) {

            }
        }
    }

    public void showBottomBarBlock() {
        if (!isBottomBlockViewAdded) {
            // This is set before addView and cleared again if the add below fails.
            mBlockBottomBar = true;

            int windowLayoutType = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                windowLayoutType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }


            wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            // The params take the previous width and height, where -1 on the first call equals
            // MATCH_PARENT. Both are overwritten below once the real size is known.
            mBottomParams = new WindowManager.LayoutParams(mNavigationBarWidth, mNavigationBarHeight, windowLayoutType, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
            Point screenSize = DeviceUtils.getScreenSize(mContext);
            if (ScreenUtils.isDeviceTablet(mContext)) { //handle tablet case
                mNavigationBarWidth = ViewGroup.LayoutParams.MATCH_PARENT;
                mNavigationBarHeight = ScreenUtils.getNavigationBarHeight(mContext);
                mBottomParams.gravity = Gravity.BOTTOM;
            } else { //handle phones
                if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) { //portrait case
                    mNavigationBarWidth = ViewGroup.LayoutParams.MATCH_PARENT;
                    mNavigationBarHeight = ScreenUtils.getNavigationBarHeight(mContext);
                    mBottomParams.gravity = Gravity.BOTTOM;
                } else { //landscape case
                    // On a phone in landscape, the bar sits on the right edge. For a screen size
                    // of x 1920 and y 1080, the offset is 0.057 * 1920 = 109.44, so the height is
                    // 1080 - 109 = 971 and the width is the navigation bar height.
                    float offsetPixels = 0.057f * Math.max(screenSize.y, screenSize.x);
                    mNavigationBarHeight = screenSize.y - (int) offsetPixels;
                    mNavigationBarWidth = ScreenUtils.getNavigationBarHeight(mContext);
                    mBottomParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                }
            }

            mBottomParams.width = mNavigationBarWidth;
            mBottomParams.height = mNavigationBarHeight;

            try {
                wm.addView(mBottomBlockBar, mBottomParams);
                isBottomBlockViewAdded = true;
            } catch (Exception e) {
                mBlockBottomBar = false;
            }
        }
    }


    /**
     * wm is non-null only after a show method has run. The flag is cleared only when removeView
     * succeeds, and any exception is ignored.
     */
    public void removeTopBarBlock() {
        try {
            if (wm != null && mTopBlockBar != null) {
                wm.removeView(mTopBlockBar);
                isTopBlockViewAdded = false;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Besides detaching the view, this turns mBlockBottomBar off, so later top touches do not
     * re-add the bottom view.
     */
    public void removeBottomBarBlock() {
        try {
            if (wm != null && mBottomBlockBar != null) {
                wm.removeView(mBottomBlockBar);
                isBottomBlockViewAdded = false;
                mBlockBottomBar = false;
            }
        } catch (Exception e) {

        }
    }


    /**
     * These two methods only change whether a top touch re-adds the bottom view; they neither add
     * nor remove it.
     */
    public void unBlockBottomBar() {
        mBlockBottomBar = false;
    }

    public void blockBottomBar() {
        mBlockBottomBar = true;
    }
}
