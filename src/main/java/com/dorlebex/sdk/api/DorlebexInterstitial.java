package com.dorlebex.sdk.api;

import android.content.Context;

import com.dorlebex.sdk.api.ui_views.interstitial.BaseInterstitial;
import com.dorlebex.sdk.api.ui_views.interstitial.IntrstWrapper;

/**
 *This class represents an interstitial ad object Wrapper
 *
 */
public class DorlebexInterstitial extends BaseInterstitial {

    //===========================================================
    // Constants
    //===========================================================

    public static final String TAG = DorlebexInterstitial.class.getSimpleName();

    /**
     * getValue() maps INTERSTITIAL to 0 and REWARDED_VIDEO to 1.
     */
    public enum AD_TYPE {
        INTERSTITIAL(0),
        REWARDED_VIDEO(1);
        private int value;

        AD_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

    }

    //===========================================================
    // Constructors
    //===========================================================

    public DorlebexInterstitial(Context context, AD_TYPE type) {
        // Order matters: setRequestType() dereferences the wrapper built by initInnerWrapper().
        initInnerWrapper(context, type);
        setRequestType();
    }

    /**
     * Creates the inner interstitial wrapper for the given ad type
     */
    protected void initInnerWrapper(Context context, AD_TYPE type) {
        mInterstitialView = new IntrstWrapper(context);
        mInterstitialView.setAdType(type);
    }

    /**
     * Marks requests as non-local. Both methods are protected, so a subclass can override them to
     * change the wrapper or the request type.
     */
    protected void setRequestType() {
        mInterstitialView.setIsLocalRequest(false);
    }


    /**
     * Show the Interstitial ad
     *
     */
    public synchronized void show() {
        if (mInterstitialView != null)
            mInterstitialView.show();
    }

    /**
     * Load a interstitial ad
     *
     */
    public synchronized void loadAd() {
        // The non-local flag is set again on every load, before the load uses the ad type chosen
        // at construction.
        if (mInterstitialView != null) {
            mInterstitialView.setIsLocalRequest(false);
            mInterstitialView.load(mInterstitialView.getAdType());
        }
    }

    /**
     * return true if an ad is ready to be displayed
     * @return boolean
     */
    public  boolean isLoaded() {

        // Returns false rather than failing when there is no wrapper.
        if(mInterstitialView!=null){
            return mInterstitialView.isInterstitialLoaded();
        }
        return false ;

    }

    /**
     * Sets the listener of the interstitial
     */
    public void setOnInterstitialEventListener(IOnInterstitialEventListener listener) {
        // The listener is held by the wrapper's placement helper, so the wrapper must already
        // exist when this is called.
        mInterstitialView.getPlacementHelper().setExternalInterstitialListener(listener);
    }

    /**
     * Sets the listener of the rewarded video
     */
    public void setOnInterstitialRewardedEventListener(IOnInterstitialRewardedEventListener listener){
        mInterstitialView.getPlacementHelper().setExternalRewardedListener(listener);
    }



}
