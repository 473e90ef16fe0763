/*
 * Reacts to a broadcast whose TYPE_KEY extra picks the action. Both actions add the package from
 * packageNameKey to the temporary allowed list of the safe-environment helper, the second one with
 * a time limit. Nothing is added while block mode is off.
 */
package com.dorlebex.recievers_and_listeners;

import android.content.Context;
import android.content.Intent;

import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.lib.receivers.BaseAllowPackageNameReciever;

/**
 * Reciever to allow a certain package to be used by kid
 */
public class AllowPackageNameReciever extends BaseAllowPackageNameReciever{
	
	/**
	 * Unused in the shown code.
	 */
	private static final String TAG = AllowPackageNameReciever.class.getName();

	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Compared below with "add_allowed" and "add_temp_allowed"; any other value does nothing.
		String receivedTypeMessage = intent.getStringExtra("TYPE_KEY");
		
		
		//Add allowed package
		if(receivedTypeMessage.equals("add_allowed")){
			
			//Get package name
			String packageName = intent.getStringExtra("packageNameKey");
			
			// Requires a package name and an existing application instance before the helper is
			// reached.
			if(packageName != null && DorlebexApplication.getApplicationInstance() != null ){
				
				if(DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper().getIsBlockModeActivated()) {
					DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper().addPackageToTemporaryAllowedList(packageName);
				}
				
			}
		}
		//Add temp allowed package
		else if(receivedTypeMessage.equals("add_temp_allowed")){
			
			//Get package name
			String packageName = intent.getStringExtra("packageNameKey");
			
			//Get time limit
			int timeLimmit = intent.getIntExtra("timeLimmitKey", 0);
			
			if(packageName != null && DorlebexApplication.getApplicationInstance() != null ){
				
				if(DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper().getIsBlockModeActivated()) {
					// timeLimmitKey is in hours and defaults to 0 when the extra is missing. For
					// example, 2 hours becomes 2 * 3,600,000 = 7,200,000 ms.
					DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper().addPackageToTemporaryAllowedList(packageName, timeLimmit * 60 * 60 * 1000); // hours to ms
				}
				
			}
		}

	}

}
