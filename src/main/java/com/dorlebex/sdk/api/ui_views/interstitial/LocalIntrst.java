/*
 * Interstitial that flags its inherited view as a local request, both when the request type is set
 * and again before loading with the type given at construction, so a ready ad shows immediately
 * and lifecycle events are not posted.
 */
package com.dorlebex.sdk.api.ui_views.interstitial;

import android.app.Activity;

import com.dorlebex.sdk.api.DorlebexInterstitial;

/**
 * Interstitial that was initiated locally;
 */
public class LocalIntrst extends DorlebexInterstitial {
    private AD_TYPE mAdType;

    public LocalIntrst(Activity activity, AD_TYPE type) {
        super(activity, type);
        mAdType = type;
    }

    @Override
    public void loadAd() {
        if (mInterstitialView != null) {
            mInterstitialView.setIsLocalRequest(true);
            mInterstitialView.load(mAdType);
        }
    }

    @Override
    protected void setRequestType() {
        mInterstitialView.setIsLocalRequest(true);
    }
}
