/*
 * Sends the login request for the first-time flow and writes its result to the local database.
 * startLoginUser reads the shared RegistrationData, sends a hash of email plus password together
 * with the email and language to validateUser, and on an AccountData reply replaces the stored
 * parent, stores or merges the kids and applies the parent's language. Only after those writes
 * does it call onLoginSuccess and log the elapsed time. A reply with null data, or a transport
 * error, goes to onError with an error code. With a null listener no request is made.
 */
package com.dorlebex.ui.activities.main_activity.fragments.first_time_flow_fragments.login_fragment;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeEvent;
import com.dorlebex.lib.app.data_infrastructure.AccountData;
import com.dorlebex.lib.app.data_infrastructure.KidData;
import com.dorlebex.lib.app.data_infrastructure.ParentData;
import com.dorlebex.lib.app.data_infrastructure.RegistrationData;
import com.dorlebex.lib.app.data_infrastructure.TimerData;
import com.dorlebex.lib.server_connect.api.BaseAPIManager;
import com.dorlebex.lib.server_connect.api.WebServiceResult;
import com.dorlebex.lib.shared_preferences.SharedPreferencesUtils;
import com.dorlebex.lib.util.DeviceUtils;
import com.dorlebex.lib.util.EncoderUtils;
import com.dorlebex.lib.util.ErrorCodesUtils;
import com.dorlebex.recievers_and_listeners.UserInterfaceUpdateBroadcastReciever;

import java.util.ArrayList;

public class LoginFragmentHelper 
{
	/**
	 * onLoginSuccess is called after local data has been written; onError receives either the
	 * response status code or the transport error code.
	 */
	public static interface LoginHelperListener
	{
		public void onLoginSuccess();
		public void onError(final String errorCode);
	}
	
	public static void startLoginUser(final Context context, final LoginHelperListener loginHelperListener, final String callingScreen)
	{
		if (loginHelperListener !=null)
		{
			// Start time of the request; each log reports (now - start) / 1000 cut to whole
			// seconds, for example 2,700 ms becomes 2.
			final long eventDuration = System.currentTimeMillis();
			
			final RegistrationData registrationData = DorlebexApplication.getApplicationInstance().getFirstTimeFlowData().getRegistrationData();
			ArrayList<String> loginData = new ArrayList<String>();
			// The list order is the encryptWithMD5 output for email followed by password, then the
			// email, then the language.
			loginData.add(EncoderUtils.encryptWithMD5(registrationData.getEmail() + registrationData.getPassword()));
			loginData.add(registrationData.getEmail());
			loginData.add(registrationData.getLanguage());
			
			DorlebexApplication.getApplicationInstance().getDorlebexApiManager().validateUser(loginData, new BaseAPIManager.WebServiceResultCallback<AccountData>()
			{
				    @Override
				    public void onResult(final WebServiceResult<?> result)
				    {
				    	if (result.getData()!=null)
						{
				    		AccountData data = (AccountData) result.getData();

				    		ParentData parentData = data.getParentData();
				    		if (parentData !=null)
				    		{
				    			ParentData savedParentData = DorlebexApplication.getApplicationInstance().getDatabase().getParentTable().loadParent();
				    			// When the device held a guest parent, its kids are deleted first
				    			// so they do not mix with the account's kids stored below.
				    			if (savedParentData !=null && savedParentData.getIsGuest())
				    			{
				    				DorlebexApplication.getApplicationInstance().getDatabase().getKidsTable().deleteKids(null);
				    			}

				    			parentData.setEmail(registrationData.getEmail());
				    			parentData.setIsGuest(false);
				    			parentData.setIsSwapKidsRequirePassword(parentData.getIsSwapKidsRequirePassword());
				    			parentData.setIsCanShowPromoted(parentData.getIsCanShowPromoted());
				    			parentData.setIsProUser(parentData.getIsProUser());

				    			// The parent row keeps the same hashed value that was sent to the
				    			// server, not the typed password.
				    			parentData.setPassword(EncoderUtils.encryptWithMD5(registrationData.getEmail() + registrationData.getPassword()));
				    			// Delete then insert leaves exactly the parent from this reply in
				    			// the table.
				    			DorlebexApplication.getApplicationInstance().getDatabase().getParentTable().deleteParent();
				    			DorlebexApplication.getApplicationInstance().getDatabase().getParentTable().insertParent(parentData);
				    		}
				    		
				    		ArrayList<KidData> kidDataArray= data.getKidDataArrayList();
				    		// A null or empty kid list from the server deletes every kid stored on
				    		// the device.
				    		if (kidDataArray !=null && kidDataArray.size() >0)
				    		{
								ArrayList<KidData> savedKidDataArray = DorlebexApplication.getApplicationInstance().getDatabase().getKidsTable().loadKids(null);
								// With nothing saved locally the server's kids are inserted
								// unchanged.
								if (savedKidDataArray == null || savedKidDataArray.size()==0)
								{
									DorlebexApplication.getApplicationInstance().getDatabase().getKidsTable().insertKids(kidDataArray);
								}
								else
								{
									// Keep the locally tracked timer state and avatar of kids already stored on the device
									for (KidData newKidData : kidDataArray)
									{
										for (KidData savedKidData : savedKidDataArray)
										{
											// Kids are matched by ID and the inner loop stops at
											// the first match; kids with no saved match keep the
											// server's timer and avatar.
											if (newKidData.getKidID().equals(savedKidData.getKidID()))
											{
												TimerData timerData = savedKidData.getTimerData();
												TimerData newTimerData = newKidData.getTimerData();
												// Time spent today, the last timer update time and
												// the avatar URL come from the device copy; every
												// other field comes from the server.
												newTimerData.setTimeSpentToday(timerData.getTimeSpentToday());
												newTimerData.setLastTimerUpdateTimeInmiliseconds(timerData.getLastTimerUpdateTimeInmiliseconds());
												newKidData.setTimerData(newTimerData);
												newKidData.setKidAvatarURL(savedKidData.getKidAvatarURL());

												break;
											}
										}
									}
									
									DorlebexApplication.getApplicationInstance().getDatabase().getKidsTable().insertKids(kidDataArray);
								}
				    		}
				    		else
				    		{
				    			DorlebexApplication.getApplicationInstance().getDatabase().getKidsTable().deleteKids(null);
				    		}
				    		
				    		
				    		if (parentData!=null)
				    		{
				    			if (parentData.getLanguage() !=null)
				    			{
				    				// The stored LANGUAGE preference is removed before the
				    				// parent's language is applied, and the LANGUAGE_UPDATE
				    				// broadcast then asks the UI to refresh.
				    				SharedPreferencesUtils.removeSharedPreferencesData(context, "LANGUAGE");
				    				
				    				DeviceUtils.setDeviceLanguage(context, parentData.getLanguage());
				    				
				    				Intent intent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LANGUAGE_UPDATE.name());
				    				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
				    				
				    			}
				    		}   
				    		
				    		// The listener is called before the success logs are sent.
				    		loginHelperListener.onLoginSuccess();
				    		
				    		LogEventHelperTypeEvent.sendValidateUserLog(DorlebexApplication.getApplicationInstance(), callingScreen, "Sucess", null, (int)((System.currentTimeMillis() - eventDuration)/1000L));
				    		// This log always uses the fixed screen name, whatever callingScreen
				    		// was passed in.
				    		LogEventHelperTypeEvent.sendAutoLoginLog(DorlebexApplication.getApplicationInstance(), "Login Screen View", (int)((System.currentTimeMillis() - eventDuration)/1000L));
						}
						else
						{
							// A reply with no data is treated as a failure, using the error code
							// from the response status.
							loginHelperListener.onError(result.getResponseStatus().getErrorCode());
						}
				    }

				@Override
				public void onError(final String errorCode) {
					// Transport failures are logged as Failed with the readable error text, then
					// passed on to the listener.
					LogEventHelperTypeEvent.sendValidateUserLog(DorlebexApplication.getApplicationInstance(), callingScreen, "Failed", ErrorCodesUtils.convertErrorCodeToText(context, errorCode), (int)((System.currentTimeMillis() - eventDuration)/1000L));
					loginHelperListener.onError(errorCode);
				}
		    });
		}
	}
	
}
