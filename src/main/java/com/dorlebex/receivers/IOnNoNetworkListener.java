/*
 * Callback contract that ConnectivityReceiver uses to report wifi state changes.
 */
package com.dorlebex.receivers;

/**
 * Notify when the wifi connection becomes available or is lost
 */
public interface IOnNoNetworkListener {
	
	/**
	 * Occurs when wifi is connected
	 */
	public void onConnectionAvailable();
	/**
	 * Occurs when wifi is not connected.
	 */
	public void onDisconnected();
}
