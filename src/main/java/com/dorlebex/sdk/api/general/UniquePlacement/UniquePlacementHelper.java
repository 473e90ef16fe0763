package com.dorlebex.sdk.api.general.UniquePlacement;

import android.text.TextUtils;

import com.dorlebex.sdk.api.general.EventMessage;
import com.dorlebex.sdk.api.ui_views.interstitial.BaseInterstitial;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * This class have the logic handler for unique placements.
 * Events carrying this placement's unique id are forwarded to the registered listeners.
 */
public class UniquePlacementHelper {

    /**
     * Unique id for the placement/interstitial instance that register for this placement
     */
    private UniquePlacementId mUniquePlacementId;

    /**
     * Listener to internal/closing events from the placement
     */
    private UniqueInterstitialListener mUniqueInterstitialListener;

    /**
     * External listener to the interstitial
     */
    private BaseInterstitial.IOnInterstitialEventListener mExternalInterstitialListener;
    private BaseInterstitial.IOnInterstitialRewardedEventListener mExternalRewardedListener;

    /**
     * CTOR - create unique id and register to {@link EventBus}
     */
    public UniquePlacementHelper() {
        // Each helper gets its own id. Only events tagged with this id reach its listeners.
        mUniquePlacementId = new UniquePlacementId();
        // Register to EventBus
        if (!EventBus.getDefault().isRegistered(UniquePlacementHelper.this)) {
            // EventBus throws if the same subscriber registers twice, so registration is checked
            // first.
            EventBus.getDefault().register(UniquePlacementHelper.this);
        }
    }

    /**
     * Registered to Events from placements. first check if the event is for the current placement,
     * then check API to internal listener / external listener
     *
     * @param eventMessage
     */
    @Subscribe
    public void onHandleEvent(EventMessage eventMessage) {
        // event received - check if from same placementId
        String receivedId = eventMessage.getAdditionalParam();
        // Events with a null or empty id, or with another placement's id, are ignored.
        if (!TextUtils.isEmpty(receivedId) && receivedId.equals(mUniquePlacementId.getId()) ) {
            // same placment/interstitial - check for interest event
            if (mUniqueInterstitialListener != null) {
                // The internal listener is told only about INTERSTITIAL_AD_CLOSE.
                switch (eventMessage.getMessageType()) {
                    case INTERSTITIAL_AD_CLOSE: {
                        mUniqueInterstitialListener.onInterstitialClose();
                        break;
                    }
                }
            }
            // The listeners are checked independently, so one event can reach more than one of
            // them.
            if (mExternalInterstitialListener != null) {
                switch (eventMessage.getMessageType()) {
                    case OPENED:
                        mExternalInterstitialListener.onOpened();
                        break;
                    case CLOSED:
                        mExternalInterstitialListener.onClosed();
                        break;
                    case READY:
                        mExternalInterstitialListener.onReady();
                        break;
                    case LOAD_FAILED:
                        mExternalInterstitialListener.onLoadFailed();
                        break;
                    case NO_OFFERS:
                        mExternalInterstitialListener.onNoOffers();
                        break;
                }
            }
            if (mExternalRewardedListener != null) {
                switch (eventMessage.getMessageType()) {
                    case REWARDED:
                        mExternalRewardedListener.onRewardReceived();
                        break;
                    case REWARDED_VIDEO_STARTED:{
                        mExternalRewardedListener.onRewardedStarted();
                    }
                }
            }
        }
    }

    /**
     * @return - placement unique id
     */
    public String getUniqueId() {
        // Events meant for this helper must carry this value as their additional parameter.
        return mUniquePlacementId.getId();
    }

    /**
     * Passing null stops delivery to this listener.
     */
    public void setInternalInterstitialListener(UniqueInterstitialListener uniqueInterstitialListener) {
        mUniqueInterstitialListener = uniqueInterstitialListener;
    }

    public void setExternalInterstitialListener(BaseInterstitial.IOnInterstitialEventListener listener) {
        mExternalInterstitialListener = listener;
    }

    public void setExternalRewardedListener(BaseInterstitial.IOnInterstitialRewardedEventListener listener) {
        mExternalRewardedListener = listener;
    }
}
