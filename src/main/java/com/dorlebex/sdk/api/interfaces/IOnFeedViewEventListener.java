package com.dorlebex.sdk.api.interfaces;

/**
 * Listener handed to a feed view dialog.
 */
public interface IOnFeedViewEventListener {
}
