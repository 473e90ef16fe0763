package com.dorlebex.recievers_and_listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.lib.app.data_infrastructure.DorlebexSession;
import com.dorlebex.lib.shared_preferences.GeneralSharedPreferences;
import com.dorlebex.lib.shared_preferences.SharedPreferencesUtils;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.ui.activities.main_activity.MainActivity;

public class BootCompletedReceiver extends BroadcastReceiver
{
	public static final String ACTIVE_KID_ID_KEY = "ACTIVE_KID_ID_KEY";

	private final String TAG = BootCompletedReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// do not have to launch again after phone restart if the setting defines so.
        if (!GeneralSharedPreferences.isNeedToRelaunchOnBoot(context)) {
            return;
        }

        AppLogger.printDebbugLog(TAG, ">>>> BootCompletedReceiver: onReceive");
		// No marker is stored under TAG on the very first run, so that run only stores one and
		// launches nothing. Only later boots can reopen the desktop.
		String data = SharedPreferencesUtils.loadSharedPreferencesData(context, TAG);
		if (data == null)
		{
			SharedPreferencesUtils.saveSharedPreferencesData(context, TAG, TAG);
			AppLogger.printDebbugLog(TAG, ">>>> BootCompletedReceiver: First Load!");
		}
		else
        {
            DorlebexSession activeKidSession = DorlebexApplication.getApplicationInstance().getActiveSession();
            // Relaunch only for a non-guest parent whose active session has block or lock mode on.
            // A null session or null parent data skips the launch.
            if ((activeKidSession != null) && (activeKidSession.getParentData() != null) && !activeKidSession.getParentData().getIsGuest()
					&& (activeKidSession.getIsBlockModeActivated() == true || activeKidSession.getIsLockModeActivated() == true))
			{
				//The conditions are met - remove the old active kid id and open the desktop.
				SharedPreferencesUtils.removeSharedPreferencesData(context, ACTIVE_KID_ID_KEY);
				Intent mainDesktopIntent = new Intent(context, MainActivity.class);
				// A receiver context has no activity task of its own, so NEW_TASK is required to
				// start an activity from here.
				mainDesktopIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	//Launch the activity in a new task.
				mainDesktopIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //Clear the activities above it in the back stack.
				context.startActivity(mainDesktopIntent);
			}

		}
	}
}
