package com.dorlebex.sdk.api.general.UniquePlacement;

/**
 * Internal listener of one placement, told when its ad closes.
 */
public interface UniqueInterstitialListener {
    void onInterstitialClose();
}
