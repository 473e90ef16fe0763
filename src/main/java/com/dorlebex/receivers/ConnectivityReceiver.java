/*
 * Turns network-change broadcasts into wifi connected or disconnected callbacks on one registered
 * listener. Each broadcast is checked against the network type in its extra. The receiver then
 * asks ConnectivityManager for the current wifi state and calls onConnectionAvailable or
 * onDisconnected. Nothing is reported until setOnNoNetworkListener has supplied a listener.
 */
package com.dorlebex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class ConnectivityReceiver extends BroadcastReceiver {

	/**
	 * The single receiver of callbacks; a new call to setOnNoNetworkListener replaces it, and
	 * while it is null every broadcast is ignored.
	 */
	private IOnNoNetworkListener _onNoNetworkListener;

	@Override
	public void onReceive(Context context, Intent intent) {

			NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			// Only wifi changes are reported, and only when someone listens
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI && _onNoNetworkListener != null) {

				ConnectivityManager myConnManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				// The decision is based on the wifi state queried from the system at delivery
				// time, not on the NetworkInfo carried by the broadcast.
				NetworkInfo myNetworkInfo = myConnManager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				WifiManager myWifiManager = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				myWifiManager.getConnectionInfo();

				if (myNetworkInfo.isConnected()) {

					_onNoNetworkListener.onConnectionAvailable();

				}
				else {
					_onNoNetworkListener.onDisconnected();
				}

			}

	}

	/**
	 * set the listener notified about wifi connectivity changes
	 * 
	 * @param onNoNetworkListener
	 */
	public void setOnNoNetworkListener(IOnNoNetworkListener onNoNetworkListener) {
		_onNoNetworkListener = onNoNetworkListener;
	}
}
