/*
 * Receives ANRBuster's start signal and then a timely or late outcome.
 */
package com.dorlebex.lib.anr_handler;

public interface ANRBusterListener {
	
	void onStart();
	
	void onANRDetected();

	void onSuccess();
}
