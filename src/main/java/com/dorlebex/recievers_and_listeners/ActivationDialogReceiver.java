package com.dorlebex.recievers_and_listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Receives requests to open the activation dialog
 */
public class ActivationDialogReceiver extends BroadcastReceiver {

	public static String ACTION_OPEN_ACTIVATION_DIALOG = "ACTION_OPEN_ACTIVATION_DIALOG";

	//Listener
	private ActivationDialogReceiverListener mActivationDialogReceiverListener;

	@Override
	public void onReceive(Context context, Intent intent) {

		if(mActivationDialogReceiverListener != null){

			//Check received intent
			if(intent != null){

				if(intent.getAction().equals(ACTION_OPEN_ACTIVATION_DIALOG)){

					mActivationDialogReceiverListener.openActivationDialog();

				}
			}
		}
	}

	/**
	 * Set listener
	 */
	public void setActivationDialogReceiverListener(ActivationDialogReceiverListener listener){
		mActivationDialogReceiverListener = listener;
	}

	/**
	 * Activation Dialog Receiver Listener
	 *
	 */
	public interface ActivationDialogReceiverListener{
		public void openActivationDialog();
	}

	/**
	 * Get intent filter to register the receiver with
	 * @return intent filter
	 */
	public IntentFilter getIntentFilter(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_OPEN_ACTIVATION_DIALOG);

		return intentFilter;
	}
}
