/*
 * onStart is the watched work; ANRBuster then reports onSuccess or onANRDetected.
 */
package com.dorlebex.sdk.api.anr_handler;

public interface ANRBusterListener {
    public void onStart();
    public void onSuccess();
    public void onANRDetected();
}
