/*
 * Empty default hooks for ready, visible and hidden view events.
 */
package com.dorlebex.sdk.api.interfaces;

public abstract class FlexiViewListener {

    public void onViewReady() {

    }

    public void onViewVisible() {

    }

    public void onViewHidden() {

    }

}
