package com.dorlebex.sdk.api.interfaces;

/**
 * General DorleBex Player Listener.
 */
public abstract class DorlebexPlayerListener {

    /**
     * Both callbacks do nothing by default. Override only the ones of interest.
     */
    public void onPlayerOpen() {
    }

    public void onPlayerClose() {
    }
}
