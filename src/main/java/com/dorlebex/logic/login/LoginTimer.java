package com.dorlebex.logic.login;

import android.content.Context;
import android.util.Log;

import com.dorlebex.db.DorlebexDataRepository;

import java.util.Calendar;

public class LoginTimer {

	// millisecsAllowedPerDay <= 0 means that there is no daily quota constraint
	private long _totalAllowedMillisecsPerDay;

	// if < 0 means that no min allowed constraint
	private long _allowedStartTimeMillisecs;
	private long _allowedEndTimeMillisecs;

	private long _millisecsAlreaySpentThisLoginDay = 0;
	private long _millisecsStartedThisLogin = 0;
	private int _thisLoginDay = -1;

	private boolean _isLoggedIn;

	private DorlebexDataRepository _dorlebexDataRepositoy;

	private String _kidId;

	private String _parentId;

	public LoginTimer(Context context, long millisecsAllowedPerDay,
			long millisecsMinAllowed, long millisecsMaxAllowed, String kidId,
			String parentId) {
		_totalAllowedMillisecsPerDay = millisecsAllowedPerDay;
		_allowedStartTimeMillisecs = millisecsMinAllowed;
		_allowedEndTimeMillisecs = millisecsMaxAllowed;
		_dorlebexDataRepositoy = new DorlebexDataRepository(context);
		_kidId = kidId;
		_parentId = parentId;

		Log.d("Text", "Alex: LoginTimer: ----------------------------");
		Log.d("Text", "Alex: allowedStartTimeMillisecs: ");
		DEBUG_PRINT_MILLISECS(millisecsMinAllowed);
		Log.d("Text", "Alex: allowedendTimeMillisecs: ");
		DEBUG_PRINT_MILLISECS(millisecsMaxAllowed);
		Log.d("Text", "Alex: totalAllowedMillisecsPerDay: ");
		DEBUG_PRINT_MILLISECS(millisecsAllowedPerDay);
	}

	public boolean login() {
		return login(System.currentTimeMillis());
	}

	public boolean login(long loginTimeMillisecs) {
		boolean result = true;
		if ((_isLoggedIn == false) && (isUsageAllowed())) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(loginTimeMillisecs);
			_thisLoginDay = calendar.get(Calendar.DAY_OF_YEAR);

			_millisecsStartedThisLogin = loginTimeMillisecs;

			// save data in DB
			_dorlebexDataRepositoy.setTimeLogin(_kidId,
					_millisecsStartedThisLogin, _parentId);

			// if day changed from last log out then updated _alreadySpent data
			// to zero
			if (isThisLoginDayDifferentThenLastLogoutDay()) {
				_dorlebexDataRepositoy.updateKidTimeAlreadySpent(_kidId, 0,
						_parentId);
			}

			// update isLogin in DB and in class
			_isLoggedIn = true;
			_dorlebexDataRepositoy.setIsLogin(_kidId, _isLoggedIn, _parentId);
		} else {
			result = false;
		}

		return result;
	}

	public boolean logout() {
		boolean result = false;
		if (_isLoggedIn) {
			long tatalTimeLogged = getTotalTimeSpentThisDay();

			// Save data in DB
			_dorlebexDataRepositoy.updateKidTimeAlreadySpent(_kidId,
					tatalTimeLogged, _parentId);

			// save day that log out was preformed
			int logoutDay = Calendar.getInstance().get(
					Calendar.DAY_OF_YEAR);
			_dorlebexDataRepositoy.updateKidLastLogoutDay(_kidId,
					logoutDay, _parentId);

			_isLoggedIn = false;
			_dorlebexDataRepositoy.setIsLogin(_kidId, _isLoggedIn, _parentId);
			result = true;
		}

		return result;
	}

	public boolean isUsageAllowed() {
		boolean result = false;
		
		// Check if exceeded allowed time
		if (_totalAllowedMillisecsPerDay > 0) {
			long tatalTimeLogged = getTotalTimeSpentThisDay();
			
			if (tatalTimeLogged >= _totalAllowedMillisecsPerDay)
				return false;
		}
		
		// check if current time is inside allowed login range.
		long currentMillisecs = getTotalTimeSpentInNewLoginDay();
		if (	( (_allowedStartTimeMillisecs < 0) || (currentMillisecs >= _allowedStartTimeMillisecs) ) &&
				( (_allowedEndTimeMillisecs < 0) || (currentMillisecs <= _allowedEndTimeMillisecs) ) )
			result = true;
		
		return result;
	}

	private long getTotalTimeSpentThisDay() {
		long tatalTimeLogged = 0;

		// Is this login time is in the same day since the login occurred?
		boolean isNewDay = isNewDaySinceThisLogin();
		if (!isNewDay) {
			tatalTimeLogged = getTotalTimeSpentInThisLoginDay();
		} else {
			if (_isLoggedIn == false) {
				tatalTimeLogged = 0;
				int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
				if (_dorlebexDataRepositoy.getKidLastLogoutDay(_kidId, _parentId) == currentDay)
					tatalTimeLogged = _dorlebexDataRepositoy.getTimeAlreadySpentThisLoginDay(_kidId, _parentId);
			} else {
				tatalTimeLogged = getTotalTimeSpentInNewLoginDay();
			}
		}

		return tatalTimeLogged;
	}

	private long getTotalTimeSpentInThisLoginDay() {
		long currentMillisecs = System.currentTimeMillis();

		long timeSpentThisLogin = 0;
		if (_isLoggedIn)
			timeSpentThisLogin = currentMillisecs - _millisecsStartedThisLogin;

		_millisecsAlreaySpentThisLoginDay = _dorlebexDataRepositoy
				.getTimeAlreadySpentThisLoginDay(_kidId, _parentId);

		long tatalTimeLogged = timeSpentThisLogin
				+ _millisecsAlreaySpentThisLoginDay;

		return tatalTimeLogged;
	}

	private long getTotalTimeSpentInNewLoginDay() {
		Calendar startOfDay = Calendar.getInstance();
		startOfDay.set(Calendar.HOUR_OF_DAY, 0);
		startOfDay.set(Calendar.MINUTE, 0);
		startOfDay.set(Calendar.SECOND, 0);
		startOfDay.set(Calendar.MILLISECOND, 0);
		long startOfDayMillisecs = startOfDay.getTimeInMillis();

		long currentMillisecs = System.currentTimeMillis();

		return currentMillisecs - startOfDayMillisecs;
	}

	private boolean isNewDaySinceThisLogin() {
		boolean result = false;
		int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		if (currentDay != _thisLoginDay)
			result = true;
		return result;
	}

	private boolean isThisLoginDayDifferentThenLastLogoutDay() {
		boolean result = false;
		int lastLogoutDay = _dorlebexDataRepositoy.getKidLastLogoutDay(_kidId,
				_parentId);
		if (lastLogoutDay != _thisLoginDay)
			result = true;
		return result;
	}

	// Calculate how many millisecs from now until logout is needed
	// returns null if no timer is active for user.
	public Long calculateHowManyMillisecsUntilLogout() {
		Long result = null;
		if (!_isLoggedIn)
			return result;

		long remainingLoggingTimeTodayByQuata = Long.MAX_VALUE;
		long remainingLoggingTimeTodayByTimeInterval = Long.MAX_VALUE;
		
		// get how much time left for user to use today + tomorrow and see if it is possible to continue until tomorrow
		boolean doesHaveEnoughTimeQuataForTomorrow = false;
		if (_totalAllowedMillisecsPerDay > 0) {
			long tatalTimeLogged = getTotalTimeSpentThisDay();
			remainingLoggingTimeTodayByQuata = _totalAllowedMillisecsPerDay - tatalTimeLogged;
			long timeToLogout = System.currentTimeMillis() + remainingLoggingTimeTodayByQuata;
			Calendar logoutCalendar = Calendar.getInstance();
			logoutCalendar.setTimeInMillis(timeToLogout);
			int logoutDay = logoutCalendar.get(Calendar.DAY_OF_YEAR);
			if (logoutDay > _thisLoginDay)
				doesHaveEnoughTimeQuataForTomorrow = true;
		}
		
		// get how much time left until the allowed end time of the day
		long currentMillisecs = getTotalTimeSpentInNewLoginDay();
		if (_allowedEndTimeMillisecs >= 0) {
			remainingLoggingTimeTodayByTimeInterval = _allowedEndTimeMillisecs - currentMillisecs;
		}
		
		
		// If has enough quata for tomorrow then calculate how much time till midnight and take the shorter time
		if ((doesHaveEnoughTimeQuataForTomorrow == true) && (_allowedStartTimeMillisecs <= 0) && (_allowedEndTimeMillisecs <= 0)) { 
			// Get the time at which the total quata will be over
			long timeToLogout = System.currentTimeMillis() + remainingLoggingTimeTodayByQuata;
			Calendar logoutCalendar = Calendar.getInstance();
			logoutCalendar.setTimeInMillis(timeToLogout);
			logoutCalendar.set(Calendar.HOUR_OF_DAY, 0);
			logoutCalendar.set(Calendar.MINUTE, 0);
			logoutCalendar.set(Calendar.SECOND, 0);
			logoutCalendar.set(Calendar.MILLISECOND, 0);
			long startOfNextDayMillisecs = logoutCalendar.getTimeInMillis();

			// calculate when the next day will arrive and how much time the user will have for a fresh quata
			remainingLoggingTimeTodayByQuata = startOfNextDayMillisecs - System.currentTimeMillis() + _totalAllowedMillisecsPerDay; 
		} else if ((doesHaveEnoughTimeQuataForTomorrow == true) && (_allowedStartTimeMillisecs >= 0)) {
			// Get the time at which the total quata will be over
			long timeToLogout = System.currentTimeMillis() + remainingLoggingTimeTodayByQuata;
			Calendar logoutCalendar = Calendar.getInstance();
			logoutCalendar.setTimeInMillis(timeToLogout);
			logoutCalendar.set(Calendar.HOUR_OF_DAY, 0);
			logoutCalendar.set(Calendar.MINUTE, 0);
			logoutCalendar.set(Calendar.SECOND, 0);
			logoutCalendar.set(Calendar.MILLISECOND, 0);
			long startOfNextDayMillisecs = logoutCalendar.getTimeInMillis();

			// remove from this the total quata (the quata time that will still be left)
			remainingLoggingTimeTodayByQuata = startOfNextDayMillisecs - System.currentTimeMillis(); 
		}

		if ( (remainingLoggingTimeTodayByTimeInterval == Long.MAX_VALUE) && (remainingLoggingTimeTodayByQuata == Long.MAX_VALUE) )
			return result;

		result = Math.min(remainingLoggingTimeTodayByTimeInterval, remainingLoggingTimeTodayByQuata);
		
		return result;
	}

	// Returns null if still logged in and 0 if login is allowed right now.
	// Otherwise returns the number of millisecs till login can be used again.
	public Long calculateHowManyMillisecsUntilLoginAllowedAgain() {
		Long result = null;

		if (_isLoggedIn)
			return result;

		// if login is already allowed return 0
		if (isUsageAllowed()) {
			Log.d("Text", "Alex: User may login right now: ");
			result = new Long(0);
			return result;
		}

		// if it wasn't allowed then it is because out of time interval or out
		// of quata for the day. Either way the option will be back come the
		// next day from 00:00AM

		Calendar nextDayCalendar = Calendar.getInstance();
		nextDayCalendar.add(Calendar.DAY_OF_YEAR, 1);
		nextDayCalendar.set(Calendar.HOUR_OF_DAY, 0);
		nextDayCalendar.set(Calendar.MINUTE, 0);
		nextDayCalendar.set(Calendar.SECOND, 0);
		nextDayCalendar.set(Calendar.MILLISECOND, 0);
		long startOfNextDayMillisecs = nextDayCalendar.getTimeInMillis();

		result = startOfNextDayMillisecs - System.currentTimeMillis();

		// if a min limit is set, add to the total millisecs the min time limit
		// per day
		if (_allowedStartTimeMillisecs >= 0) {
			result = (startOfNextDayMillisecs - System.currentTimeMillis())
					+ _allowedStartTimeMillisecs;
		}

		return result;
	}

	public static class TimerLimits {
		private String _allowedStartFormatTime;
		private String _allowedEndFormatTime;
		private String _totalAllowedPerDayFormatTime;
		private boolean _isTimer;

		public TimerLimits(String totalAllowedPerDayFormatTime,
				String allowedStartFormatTime, String allowedEndFormatTime, boolean isTimer) {
			_totalAllowedPerDayFormatTime = totalAllowedPerDayFormatTime;
			_allowedStartFormatTime = allowedStartFormatTime;
			_allowedEndFormatTime = allowedEndFormatTime;
			_isTimer = isTimer;
		}

		public String getAllowedStartFormatTime() {
			return _allowedStartFormatTime;
		}

		public void setAllowedStartFormatTime(String allowedStartFormatTime) {
			_allowedStartFormatTime = allowedStartFormatTime;
		}

		public String getTotalAllowedFormatTimePerDay() {
			return _totalAllowedPerDayFormatTime;
		}

		public void setTotalAllowedMillisecsPerDay(
				String totalAllowedPerDayFormatTime) {
			_totalAllowedPerDayFormatTime = totalAllowedPerDayFormatTime;
		}

		public String getAllowedEndFormatTime() {
			return _allowedEndFormatTime;
		}

		public void setAllowedEndTimeMillisecs(String allowedEndFormatTime) {
			_allowedEndFormatTime = allowedEndFormatTime;
		}

		public boolean getIsTimerAllowed() {
			return _isTimer;
		}

		public void setIsTimerAllowed(boolean isTimerAllowed) {
			_isTimer = isTimerAllowed;

		}
	}
	
	public static void DEBUG_PRINT_TIME_BY_MILLISECS(long startMillisecs, long endMillisecs) {
		long hours = (endMillisecs - startMillisecs) / (60 * 60 * 1000);
		long hoursRemainderMillisecs = (endMillisecs - startMillisecs) % (60 * 60 * 1000);
		long minutes = hoursRemainderMillisecs / (60 * 1000);
		long minutesRemainderMillisecs = (endMillisecs - startMillisecs) % (60 * 1000);
		long seconds = minutesRemainderMillisecs / 1000;
		Log.d("Text", "Alex: Timer: " + hours + ":" + minutes + ":" + seconds);
	}
	
	public static void DEBUG_PRINT_TIME_BY_MILLISECS_FROM_START_OF_DAY(long millisecs) {
		Calendar startOfDay = Calendar.getInstance();
		startOfDay.set(Calendar.HOUR_OF_DAY, 0);
		startOfDay.set(Calendar.MINUTE, 0);
		startOfDay.set(Calendar.SECOND, 0);
		startOfDay.set(Calendar.MILLISECOND, 0);
		long startOfDayMillisecs = startOfDay.getTimeInMillis();
		DEBUG_PRINT_TIME_BY_MILLISECS(startOfDayMillisecs, millisecs);
	}
	
	public static void DEBUG_PRINT_MILLISECS(long millisecs) {
		DEBUG_PRINT_TIME_BY_MILLISECS(0, millisecs);
	}
	
	public void DEBUG_INITIALIZE_REPOSITORY() {
		_dorlebexDataRepositoy.updateKidTimeAlreadySpent(_kidId, 0, _parentId);
	}
}
