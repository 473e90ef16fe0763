/*
 * Keeps one static record of the last window and the system-bar mode applied to it, so the mode
 * survives focus changes. Each of the four mode setters stores the window and a state number
 * before changing the decor view's visibility flags and the translucent-navigation flag.
 * refreshWindow replays the stored mode on the stored window. onWindowFocusChanged reapplies the
 * mode when focus returns and collapses the notification panel, through reflection on
 * StatusBarManager, when focus is lost.
 */
package com.dorlebex.lib.util;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class SystemUiManager {


    /**
     * Shared by all callers, so only the most recently used window is refreshed.
     */
    private static Window sWindow;
    /**
     * 0: hidden
     * 1: dim
     * 2: translucnet
     * 3: show completely
     */
    private static int sWindowState;

    private static boolean sIsSticky;

    /**
     * hideSystemUI handles only this one mode.
     */
    public enum SYSTEM_UI_TYPE {
        HIDE_NAVIGATION_AND_STATUS_BAR
    }

    /**
     * Applies the given mode to the window and collapses an open notification panel.
     */
    public static void hideSystemUI(Context context, Window window, SYSTEM_UI_TYPE type) {
        switch (type) {
            case HIDE_NAVIGATION_AND_STATUS_BAR:
                hideNavigationAndStatusBar(window);
                break;
        }
        collapseNotificaTionBar(context);
    }

    /**
     * On regaining focus the window gets the last mode again (the system shows the bars after a
     * dialog or a swipe); on losing it an opened notification panel is collapsed.
     */
    public static void onWindowFocusChanged(Context context, Window window, boolean hasFocus) {
        if (hasFocus) {
            sWindow = window;
            refreshWindow();
        } else {
            collapseNotificaTionBar(context);
        }
    }

    /**
     * The only setter that accepts a null window; it then just records the null window and state
     * 0.
     */
    public static void hideNavigationAndStatusBar(Window window){
        sWindow = window;
        sWindowState = 0;
        if(sWindow!=null) {

            // Clearing FLAG_TRANSLUCENT_NAVIGATION undoes the translucent mode, which adds that
            // flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
            View decorView = window.getDecorView();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // IMMERSIVE_STICKY lets a swipe show the bars briefly before they hide again, and
                // the LAYOUT_ flags lay content out as if the bars were absent, so it does not
                // move when they appear.
                decorView.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE

                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                );
            }
        }
    }


    /**
     * Hides the status bar and dims the navigation bar with LOW_PROFILE instead of hiding it; the
     * window must be non-null.
     */
    public static void dimNavigationBar(Window window){
        sWindow = window;
        sWindowState = 1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }

    /**
     * Below KitKat only the state is recorded. SYSTEM_UI_FLAG_VISIBLE clears earlier hide or dim
     * flags before the translucent flag is added.
     */
    public static void showNavigationBarTranslucent(Window window){
        sWindow = window;
        sWindowState = 2;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    /**
     * Removes the translucent flag and every hide or dim flag; below KitKat only the state is
     * recorded.
     */
    public static void showNavigationBarCompleteley(Window window){
        sWindow = window;
        sWindowState = 3;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }


    /**
     * Does nothing until a window has been stored, and a state outside 0 to 3 is ignored.
     */
    public static void refreshWindow(){
        if(sWindow!=null) {
            switch (sWindowState) {
                case 0:
                    hideNavigationAndStatusBar(sWindow);
                    break;
                case 1:
                    dimNavigationBar(sWindow);
                    break;
                case 2:
                    showNavigationBarTranslucent(sWindow);
                    break;
                case 3:
                    showNavigationBarCompleteley(sWindow);
                    break;
            }
        }
    }


    /** Hook to COLLAPSE Notification Bar....*/
        public static void collapseNotificaTionBar(Context context) {
            // Runs only when DeviceUtils reports the EXPAND_STATUS_BAR permission. Up to Jelly
            // Bean (API 16) the method is named collapse, and on later versions collapsePanels;
            // any reflection failure is logged and ignored.
            if (DeviceUtils.isManifetsPermissionExists(context, Manifest.permission.EXPAND_STATUS_BAR)) {
                try {
                    AppLogger.printWarningLog("GET PERMISSION TO BLOCK!!!!!!!");
                    Object statusBarService = context.getSystemService("statusbar");
                    Class<?> statusBarManager = Class.forName("android.app.StatusBarManager");
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                        Method collapseStatusBar = statusBarManager.getMethod("collapse");
                        collapseStatusBar.setAccessible(true);
                        collapseStatusBar.invoke(statusBarService);
                    } else {
                        Method collapseStatusBar = statusBarManager.getMethod("collapsePanels");
                        collapseStatusBar.setAccessible(true);
                        collapseStatusBar.invoke(statusBarService);
                    }
                } catch (Exception ex) {
                    AppLogger.printErrorLog("Error Occured while useing the Reflection Methods for Blocking Notification bar !!!!");
                }
            } else {
                AppLogger.printErrorLog("NO PREMMISION (Manifest.permission.EXPAND_STATUS_BAR) TO use this option !!!!!");

            }
        }
    /** END OF COLLAPSE Notification Bar.... Hook */

}
