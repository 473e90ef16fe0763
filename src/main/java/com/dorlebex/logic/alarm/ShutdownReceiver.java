/*
 * Runs on a shutdown broadcast and schedules an alarm for the moment the active kid may log in
 * again. It loads the parent and active kid from DorlebexDataRepository. When the kid is in timer
 * mode and logged in, it rebuilds a LoginTimer from the kid's limits and replays the stored
 * session through login and logout. If logout returns true, it asks Alert for an alarm carrying
 * allowed=true, so AlertReceiver will not request the dialog.
 */
package com.dorlebex.logic.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dorlebex.communication.beans.responses.login.Kid;
import com.dorlebex.communication.beans.responses.login.LoginResponse;
import com.dorlebex.db.DorlebexDataRepository;
import com.dorlebex.logic.login.Login;
import com.dorlebex.logic.login.LoginTimer;

public class ShutdownReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context paramContext, Intent paramIntent) {
		Log.d("Text", "Dana: onReceive: Shutting down...");
		
		Alert alerter = new Alert(paramContext);
		
		DorlebexDataRepository repository = new DorlebexDataRepository(paramContext);
		
		// Get parent
		LoginResponse.Parent myParent = repository.getParent();
		Kid activeKid = null;
		
		// Before marking user as logged out we get its time limit, and register an alarm in case we must login.
		if (myParent != null) {
			// activeKid is looked up only when a parent exists, so myParent is never null inside
			// the block below.
			activeKid = repository.getActiveKid(myParent.getUserID());
		}
		
		if (activeKid != null)
		{
			// Get kid's login state
			final boolean isLoginWhenShuttingDown = repository
					.isLogin(activeKid.getId(), myParent.getUserID());

			// Only in timer mode and when kid is logged in
			if (activeKid.getIsTimer() && isLoginWhenShuttingDown) {
				final long totalAllowedMillisecs = Login
						.getMillisecsFromTimeFormat(activeKid
								.getDailyTimeLimit());
				final long allowedStartTimeMillisecs = Login
						.getMillisecsFromTimeFormat(activeKid
								.getDailyStartTimeLimit());
				final long allowedEndTimeMillisecs = Login
						.getMillisecsFromTimeFormat(activeKid
								.getDailyEndTimeLimit());
				// Continue only if at least one of the limits is set
				if ((totalAllowedMillisecs >= 0) || (allowedStartTimeMillisecs >= 0) || (allowedEndTimeMillisecs >= 0))
				{
					// Create a timer for current active kid
					final LoginTimer loginTimer = new LoginTimer(paramContext, 
							totalAllowedMillisecs, 
							allowedStartTimeMillisecs,
							allowedEndTimeMillisecs, 
							activeKid.getId(),
							myParent.getUserID());
					// Restore the login time stored in the db
					long timeSessionToUse = repository
							.getTimeLogin(activeKid.getId(), myParent.getUserID());
					// The session start saved in the database is passed to login before logout, so
					// the timer's calculations start from that time.
					loginTimer.login(timeSessionToUse);
					// An alarm is scheduled only when logout returns true. Otherwise this receiver
					// neither sets nor cancels an alarm.
					if (loginTimer.logout() == true)
					{
						// This value is an offset from now. clearAllAndTriggerAlarmInMillisecs
						// adds it to the current time and replaces any pending alarm.
						long timeToLogin = loginTimer.calculateHowManyMillisecsUntilLoginAllowedAgain();
						// Create an alarm for the next time the kid will be able to login.
						alerter.clearAllAndTriggerAlarmInMillisecs(timeToLogin, true); // true - login is allowed when the alarm goes off
					}
				}
			}
		}
	}
}
