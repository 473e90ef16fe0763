/*
 * Keeps one process-wide interstitial wrapper that shows ads through InterstitialFragmentDialog on
 * the current FragmentActivity. initInstance creates or updates the shared instance, and
 * generateHtmlView supplies the player. openView builds the arguments bundle, closes any
 * interstitial already shown and shows a new fragment. Every lookup uses the fragment tag
 * InterstitialOSDialog on the support fragment manager of mContext, so mContext must be a
 * FragmentActivity.
 */
package com.dorlebex.dorlebex_os_ads;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.sdk.api.DorlebexInterstitial;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.ui_views.interstitial.IntrstWrapper;
import com.dorlebex.ui.custom_views.html_video_player.ad_supported_views.HtmlPlayerOSWraperView;

public class IntrstOSWrapper extends IntrstWrapper {

    /**
     * The most recently created fragment; the other methods find the shown one by its tag instead.
     */
    InterstitialFragmentDialog interstitialFragmentDialog;

    protected IntrstOSWrapper(Context context) {
        super(context);
    }

    /**
     * The first call creates the single instance. Later calls hand it the caller's context, so it
     * shows on the current activity and keeps no finished one, and validate the existing instance.
     */
    public static IntrstWrapper initInstance(Context context) {
        if (mInstance == null) {
            mInstance = new IntrstOSWrapper(context);
            return mInstance;
        }

        ((IntrstOSWrapper) mInstance).mContext = context;
        mInstance.validateIfPrepared();
        return mInstance;
    }

    @Override
    protected void generateHtmlView() {
        // The player is built with the current context and the interstitial widget type.
        webView = new HtmlPlayerOSWraperView(mContext, false
                , DorlebexApplication.DEVICE_REFFERAL, WidgetType.WIDGET_TYPE_INTERSTITIAL.getStringValue());
    }

    @Override
    protected synchronized void openView() {
        // If the lock is busy, a concurrent open returns without showing anything; the finally
        // releases the lock whatever the outcome.
        if(mLaunchLock.tryLock()) {
            try {
                Bundle bundle = new Bundle();
                bundle.putString(InterstitialDialog.STYLE_ID_KEY, mStyleId);

                if(mAdProperties != null) {
                    // The ad's interstitial_lock property, false by default, disables back. With
                    // no ad properties the key is left unset, and back stays enabled.
                    bundle.putBoolean(InterstitialFragmentDialog.DISABLE_BACK_KEY, mAdProperties.optBoolean("interstitial_lock", false));
                }

                // Rewarded video always disables back, overriding the property above.
                if(mAdRequestType == DorlebexInterstitial.AD_TYPE.REWARDED_VIDEO) {
                    bundle.putBoolean(InterstitialFragmentDialog.DISABLE_BACK_KEY, true);
                }

                // Any interstitial already showing under the tag is dismissed before the new one
                // is shown.
                closeInterstitialView();

                interstitialFragmentDialog = InterstitialFragmentDialog.newInstance(webView, mInnerHelperInterface, bundle);

                FragmentManager fragmentManager = ((FragmentActivity) mContext).getSupportFragmentManager();

                // Exceptions from showing, such as a context that is not a FragmentActivity, are
                // swallowed, and nothing is shown.
                interstitialFragmentDialog.show(fragmentManager, "InterstitialOSDialog");

            } catch (Exception e) {
            }finally {
                mLaunchLock.unlock();
            }
        }
    }

    public void closeInterstitialView(){
        // Dismisses only when the tagged fragment's dialog is currently showing.
        Fragment fragment = ((FragmentActivity) mContext).getSupportFragmentManager().findFragmentByTag("InterstitialOSDialog");

        if(fragment != null){
            if(((InterstitialFragmentDialog) fragment).isShowing()) {
                ((InterstitialFragmentDialog) fragment).dismiss();
            }
        }
    }

    public boolean isShowing(){
        Fragment fragment = ((FragmentActivity) mContext).getSupportFragmentManager().findFragmentByTag("InterstitialOSDialog");
        if(fragment != null){
            return (((InterstitialFragmentDialog) fragment).isShowing());
        }
        return false;
    }

    public void delegateTouchEvent(int x, int y) {
        // Forwards screen coordinates only while the tagged dialog is showing; otherwise they are
        // dropped.
        Fragment fragment = ((FragmentActivity) mContext).getSupportFragmentManager().findFragmentByTag("InterstitialOSDialog");

        if(fragment != null){
            InterstitialFragmentDialog interstitialFragmentDialog = (InterstitialFragmentDialog) fragment;
            if(interstitialFragmentDialog.isShowing()) {
                interstitialFragmentDialog.delagateTouchEvent(x, y);
            }
        }
    }
}
