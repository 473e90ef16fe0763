package com.dorlebex.sdk.api.ui_views.interstitial;

/**
 * Base of the interstitial placements: holds the wrapper that loads and shows the ad, and the
 * listener types the host app implements.
 */
public abstract class BaseInterstitial {

    protected IntrstWrapper mInterstitialView;

    public interface IOnInterstitialEventListener {
        void onReady();

        void onOpened();

        void onClosed();

        void onLoadFailed();

        void onNoOffers();
    }

    public interface IOnInterstitialRewardedEventListener {
        void onRewardReceived();

        void onRewardedStarted();
    }
}
