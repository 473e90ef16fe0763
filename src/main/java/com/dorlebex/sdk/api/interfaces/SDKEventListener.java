package com.dorlebex.sdk.api.interfaces;

/**
 * Told of the outcome of DorlebexSDK.initialize.
 */
public interface SDKEventListener {
    void onInitSuccess();

    void onInitError(String error);
}
