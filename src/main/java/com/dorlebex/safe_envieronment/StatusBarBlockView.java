/*
 * Blocks the status bar region in one of two ways depending on the Android version. Below Android
 * O, it adds a touch-catching overlay view of status bar height to the WindowManager. From O on,
 * it runs a loop on the main looper that calls the status bar service's collapse method through
 * reflection every 100 ms. showDialog creates the view once and starts the matching mechanism
 * unless isBlockViewAdded is already set; removeDialog undoes it and clears the flag. Touch-up
 * events on the overlay are broadcast locally through BlockViewTouchReciever at most once per 800
 * ms.
 */
package com.dorlebex.safe_envieronment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.dorlebex.lib.receivers.BlockViewTouchReciever;
import com.dorlebex.lib.util.ScreenUtils;
import com.dorlebex.sdk.api.general.utils.Utils;

import java.lang.reflect.Method;

@SuppressLint("ClickableViewAccessibility")
public class StatusBarBlockView {
    private static final int CLICK_TRESHOLD_MILLIS = 800;
    private View mRootView = null;
    private Context mContext = null;
    private int mStatusBarHeight = -1;
    private boolean isBlockViewAdded = false;
    private WindowManager wm;
    private long mLastClickTimeStamp = 0;
    /**
     * Holds the handler that runs the collapse loop. removeDialog clears every callback on it to
     * stop the loop.
     */
    private Handler mHandlerThread;

    public StatusBarBlockView(Context context) {
        mContext = context;
    }

    public void showDialog() {

        if (mRootView == null) {
            mRootView = new View(mContext);
            mRootView.setDuplicateParentStateEnabled(true);
            mRootView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event == null) {
                        return true;
                    }
                    final int action = event.getAction() & MotionEvent.ACTION_MASK;
                    // Only ACTION_UP is broadcast, throttled so that a second release within 800
                    // ms of the last sent one is dropped.
                    if (action == MotionEvent.ACTION_UP && System.currentTimeMillis() - mLastClickTimeStamp > CLICK_TRESHOLD_MILLIS) {
                        mLastClickTimeStamp = System.currentTimeMillis();
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(BlockViewTouchReciever.generateBordcastIntent(0, (int)event.getX(), (int)event.getY()));
                    }
                    return false;
                }
            });
        }

        if (!isBlockViewAdded) {
            mStatusBarHeight = ScreenUtils.getStatusBarHeight(mContext);
            wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

            int windowLayoutType = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                windowLayoutType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }

            // The window is as wide as the screen and as tall as the status bar, unfocusable and
            // laid out over the status bar area.
            WindowManager.LayoutParams topLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, mStatusBarHeight, windowLayoutType, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
            topLayoutParams.gravity=Gravity.TOP;
            try {
                // isBlockViewAdded is set once the blocker is in place.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    wm.addView(mRootView, topLayoutParams);
                    isBlockViewAdded = true;
                } else {
                    // On O and above, keep collapsing the status bar panels periodically instead of overlaying it
                    mHandlerThread = new Utils.StaticHandler(Looper.getMainLooper());
                    mHandlerThread.postDelayed(new Runnable() {
                        @TargetApi(Build.VERSION_CODES.O)
                        @Override
                        public void run() {
                            // The service is fetched by its string name, and StatusBarManager is
                            // looked up through reflection. Inside this branch the SDK is at least
                            // O, so collapsePanels is the method chosen.
                            Object statusBarService = mContext.getSystemService("statusbar");
                            try {
                                Class<?> statusBarManager = Class.forName("android.app.StatusBarManager");
                                Method collapse;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                    collapse = statusBarManager.getMethod("collapsePanels");
                                } else {
                                    collapse = statusBarManager.getMethod("collapse");
                                }
                                collapse.setAccessible(true);
                                collapse.invoke(statusBarService);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            // The runnable reschedules itself even after a failed call, so the
                            // loop runs until removeDialog clears the handler.
                            mHandlerThread.postDelayed(this, 100);
                        }
                    }, 100);
                    isBlockViewAdded = true;
                }
            } catch (Exception e){

            }
        }
    }

    /**
     * Nothing happens unless showDialog has set wm and the view. Below O the overlay is detached;
     * from O on the collapse loop is cancelled. Exceptions are ignored, and in that case the flag
     * may stay set.
     */
    public void removeDialog() {
        try {
            if (wm != null && mRootView != null){
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    wm.removeView(mRootView);
                    isBlockViewAdded = false;
                } else {
                    if (mHandlerThread != null){
                        mHandlerThread.removeCallbacksAndMessages(null);
                    }
                    isBlockViewAdded = false;
                }
            }
        } catch (Exception e){

        }
    }

    public interface OnCloseBlockerDialogListener {
        void onClose();
    }
}
