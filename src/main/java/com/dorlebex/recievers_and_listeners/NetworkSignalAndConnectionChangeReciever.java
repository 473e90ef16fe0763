package com.dorlebex.recievers_and_listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * All of the following intent filters are required in order to get for Network (Wifi) signal stregth also.<br><br>
 * Intent filters:<br>
 * - android.net.wifi.SCAN_RESULTS<br>
 * - android.net.conn.CONNECTIVITY_CHANGE<br>
 * - android.net.wifi.STATE_CHANGE<br>
 */
public class NetworkSignalAndConnectionChangeReciever extends BroadcastReceiver
{
	protected Context mContext = null;
	protected IOnNetworkConnectionOrSignalListener mOnNetworkConnectionOrSignalListener = null;

	/**
	 * The listener gets one callback with the current state from here, before any broadcast
	 * arrives.
	 */
	public NetworkSignalAndConnectionChangeReciever(Context context, IOnNetworkConnectionOrSignalListener onNetworkConnectionOrSignalListener)
	{
		mOnNetworkConnectionOrSignalListener = onNetworkConnectionOrSignalListener;
		mContext = context;
		checkConnectionStatus(context);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Actions are matched case-insensitively against the three actions in getIntentFilter. Any
		// other action does nothing.
		if (intent != null)
		{
			String action = intent.getAction();
			if (action != null)
			{
				// Request signal strength change for wifi
				if (action.equalsIgnoreCase(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) 
				{
					// With numberOfLevels + 1 = 24 buckets, calculateSignalLevel returns 0..23,
					// and dividing by 6 maps that to 0..3.
					int numberOfLevels = 23;

					WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();

					// A signal change is reported only while Wi-Fi is enabled and connected.
					// Otherwise the scan result is ignored.
					if (wifiInfo != null) 
					{
						if (wifiManager.isWifiEnabled()) 
						{
							ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
							NetworkInfo wifiNetworkInfo = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

							if (wifiNetworkInfo != null && wifiNetworkInfo.isConnected()) 
							{
								// For example, a raw level of 17 gives 17 / 6 = 2, and 23 gives 3.
								int level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), numberOfLevels + 1) / 6;

								if (mOnNetworkConnectionOrSignalListener != null)
								{
									mOnNetworkConnectionOrSignalListener.onWifiSignalStrengthChange(level);
								}
							}
						}
					}
				}
				//Change in connection state  For WIFI
				else if (action.equalsIgnoreCase(WifiManager.NETWORK_STATE_CHANGED_ACTION) )
				{
					ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
					// If the active network is not Wi-Fi, or there is none, this action produces
					// no callback. The CONNECTIVITY_ACTION branch covers those cases.
					NetworkInfo networkInfo = conMan.getActiveNetworkInfo();

					//The case that we are in Wi-Fi Mode
					if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) 
					{
						//Case the connection is successful - returns the signal strength.
						if (networkInfo.isConnected()) 
						{
							// Stays 0 when no connection info is available, but onWifiConnect is
							// still called.
							int level = 0;
							int numberOfLevels = 23;

							WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
							WifiInfo wifiInfo = wifiManager.getConnectionInfo();
							if (wifiInfo != null) 
							{
								level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(),
										numberOfLevels + 1) / 6;
							}

							//Call to the on connect case.
							if (mOnNetworkConnectionOrSignalListener != null)
							{
								mOnNetworkConnectionOrSignalListener.onWifiConnect(level);
							}
						}
						//Case we are in Wi-Fi mode but we are not connected.
						else
						{
							//Call to the on disconnect case.
							if (mOnNetworkConnectionOrSignalListener != null)
							{
								mOnNetworkConnectionOrSignalListener.onWifiDisconect();
							}
						}
					}
				}
				//Change in connection state  For Mobile
				else if (action.equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION))
				{
					checkConnectionStatus(context);
				}
			}
		}
	}

	/**
	 * Check for the current oonnection status - Wi-Fi/3G/No connection...
	 */
	private void checkConnectionStatus(Context context)
	{
		ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing or disconnected active network always reports onWifiDisconect, even when the
		// lost link was mobile. A connected network that is neither Wi-Fi nor mobile produces no
		// callback.
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();

		//No active internet connection - case
		if(networkInfo == null)
		{
			//Call to the on disconnect case
			if(mOnNetworkConnectionOrSignalListener != null)
			{
				mOnNetworkConnectionOrSignalListener.onWifiDisconect();
			}
		}
		else 
		{
			//Internet connection exist
			if (networkInfo.isConnected())
			{
				//Wi-Fi connection
				if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
				{
					//Get the signal strength and pass it to the receiver
					int level = 0;
					int numberOfLevels = 23;
					WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					if (wifiInfo != null) 
					{
						level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), numberOfLevels + 1) / 6;
					}

					//Call to the on connect case
					if(mOnNetworkConnectionOrSignalListener != null)
					{
						mOnNetworkConnectionOrSignalListener.onWifiConnect(level);
					}
				}
				//Mobile (3G) connection
				else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
				{
					//Call to the 3G extension
					if(mOnNetworkConnectionOrSignalListener != null)
					{
						mOnNetworkConnectionOrSignalListener.on3GConnect();
					}
				}
			}
			else 
			{
				//Call to the on disconnect case
				if (mOnNetworkConnectionOrSignalListener != null)
				{
					mOnNetworkConnectionOrSignalListener.onWifiDisconect();
				}
			}
		}
	}

	/**
	 * Get the current status for internet connection (Wi-Fi/3G/None)
	 */
	public void getCurrentStatus()
	{
		// Uses the context captured in the constructor, not a broadcast context.
		checkConnectionStatus(mContext);
	}


	/**
	 * Register with this filter. Without SCAN_RESULTS no signal-strength updates arrive, and
	 * without CONNECTIVITY_ACTION mobile changes and full disconnects are missed.
	 */
	public static IntentFilter getIntentFilter()
	{
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		return intentFilter;
	}

	public interface IOnNetworkConnectionOrSignalListener
	{
		/**
		 * When Wi-Fi signal (network) strength has been changed
		 */
		public void onWifiSignalStrengthChange(int currentSignalStrengthLevel);

		/**
		 * When Wi-Fi network has been connected
		 */
		public void onWifiConnect(int currentSignalStrengthLevel);

		/**
		 * When Wi-Fi network has been disconnected
		 */
		public void onWifiDisconect();

		/**
		 * When 3G network has been connected in place of Wi-Fi network
		 */
		public void on3GConnect();
		
	}

}
