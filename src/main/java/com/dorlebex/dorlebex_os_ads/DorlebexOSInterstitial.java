/*
 * Adapts the SDK interstitial so that its inner view is the shared IntrstOSWrapper, and forwards
 * close, showing and touch calls to it. Each forward does nothing, or returns false, when the
 * inner view is not that wrapper.
 */
package com.dorlebex.dorlebex_os_ads;

import android.content.Context;

import com.dorlebex.sdk.api.DorlebexInterstitial;

public class DorlebexOSInterstitial extends DorlebexInterstitial {

    public DorlebexOSInterstitial(Context context, AD_TYPE adType){
        super(context, adType);
    }

    @Override
    protected void initInnerWrapper(Context context, AD_TYPE type) {
        // initInstance returns the one shared wrapper, so every instance of this class drives the
        // same dialog.
        mInterstitialView = IntrstOSWrapper.initInstance(context);
        mInterstitialView.setAdType(type);
    }

    public void closeInterstitialView() {
        if(mInterstitialView instanceof IntrstOSWrapper) {
            ((IntrstOSWrapper) mInterstitialView).closeInterstitialView();
        }
    }

    public boolean isShowing(){
        if(mInterstitialView instanceof IntrstOSWrapper) {
            return ((IntrstOSWrapper) mInterstitialView).isShowing();
        }
        return false;
    }

    public void delagateTouchEvent(int x, int y) {
        if(mInterstitialView instanceof IntrstOSWrapper) {
            ((IntrstOSWrapper) mInterstitialView).delegateTouchEvent(x, y);
        }
    }
}
