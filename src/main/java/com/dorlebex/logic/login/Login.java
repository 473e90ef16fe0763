/*
 * Signs a parent in against the server, then drives per-child app syncing and daily time limits
 * from the parsed login response. doLogin fills the shared _loginResponse, which loginKid,
 * getKids, getParent and catalogIdChanged read; without it they return null or report no catalog
 * change, and startTimer falls back to limits saved in the repository. loginKid compares the
 * stored catalog id with the response's to decide which kids must reload their apps. startTimer,
 * stopTimer and isUsageAllowed keep one LoginTimer per kid id and schedule alarms through Alert
 * for the next forced logout or the next allowed login.
 */
package com.dorlebex.logic.login;

import android.content.Context;
import android.util.Log;

import com.dorlebex.communication.beans.requests.LoginRequest;
import com.dorlebex.communication.beans.responses.login.Kid;
import com.dorlebex.communication.beans.responses.login.LoginResponse;
import com.dorlebex.db.DorlebexDataRepository;
import com.dorlebex.logic.IOnCatalogIdChangedListener;
import com.dorlebex.logic.Result;
import com.dorlebex.logic.alarm.Alert;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

public class Login {
	
	private static final String KIDOS_PACKAGE_NAME_INIT = "net.dorlebex.core.apps";
	DorlebexDataRepository _dorlebexDataRepository;
	private Context _context;
	Alert _alerter;
	/**
	 * Keyed by kid id; a timer is created on the first startTimer for that kid and reused
	 * afterwards, so it keeps the limits it was first built with.
	 */
	HashMap<String, LoginTimer> _loginTimers = new HashMap<String, LoginTimer>();
	/**
	 * Keyed by kid id; stopTimer and isUsageAllowed act on a kid's timer only when this holds
	 * true, so a kid whose timer flag is off is never limited.
	 */
	HashMap<String, Boolean> _isTimerAllowedForKid = new HashMap<String, Boolean>();
	AppsForKid _appsForKid;
	AppsManager _appsManager;
	private IOnCatalogIdChangedListener _onCatalogIdChangedListener;
	private LoginResponse _loginResponse;

	public Login(Context context) {
		_context  = context;
		_alerter = new Alert(_context);
		_dorlebexDataRepository = new DorlebexDataRepository(_context);
		_appsForKid = new AppsForKid(_context);
		_appsManager = new AppsManager(_context);
	}
	
	/**
	 * The password is hashed with the email as salt before sending, and the parsed response
	 * replaces any earlier one, so later calls see only the latest login.
	 */
	public Result doLogin(String parentEmail, String parentPassword){
		
		//encrypt password
		String parentEncryptedMD5Password = encryptWithMD5(parentEmail, parentPassword);

		//login to server using the request
		LoginRequest request = new LoginRequest(parentEmail, parentEncryptedMD5Password);
		final String loginRequestResponse = request.sendRequest();

		//parse the response
		_loginResponse = new LoginResponse(_context);
		_loginResponse.populate(loginRequestResponse, null);
		if (_loginResponse!=null)
			return _loginResponse.getResponseResult();
		else
			return null;
	}
	
	/**
	 * Returns the 32-character lowercase hex MD5 of salt followed by clearText, or null if hashing
	 * throws.
	 */
	private static String encryptWithMD5(String salt, String clearText) {
		String result = null;
		try {
			
			final MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset(); // Resets the digest.
			String valueToEncrypt = salt + clearText;
			messageDigest.update(valueToEncrypt.getBytes());
			byte[] encryptedMd5ValueBytesArray = messageDigest.digest();
			// Read as a positive number, the digest loses leading zero bytes in toString; a digest
			// starting with 0x0a gives 31 hex digits, and the loop below pads it back to 32.
			BigInteger number = new BigInteger(1, encryptedMd5ValueBytesArray);
			String md5 = number.toString(16);

			// fill zeros in MD5 value
			while (md5.length() < 32)
				md5 = "0" + md5;

			result = md5;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			Log.e("Text", "Exception in: Login: encryptWithMD5", e);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Text", "Exception in: Login: encryptWithMD5", e);
		}

		return result;
	}

	/**
	 * Returns true when the catalog id changed, and notifies the listener of either outcome even
	 * when no login response is present.
	 */
	public boolean loginKid(String kidId, String parentId) {
		_appsManager.removeNonExistingAppsFromDB();
		boolean hasCatalogNumberChanged = false;
		// Read before saveCatalogId below so the comparison is against the previously stored id,
		// not the one just written.
		String oldCatalogId = _dorlebexDataRepository.getCatalogId();
		if (_loginResponse != null) {
			
			if ((_loginResponse != null) && (_loginResponse.getParent() != null)) {
				
				LoginResponse.Catalog catalog = _loginResponse.getCatalog();
				if (catalog != null) {
					String newCatalogId = catalog.getCatalogId();
					if (newCatalogId != null)
						_dorlebexDataRepository.saveCatalogId(newCatalogId);
					// A missing id on either side counts as a change, so every kid is marked
					// unsynced and will reload all apps.
					if ((oldCatalogId == null) || (newCatalogId == null)
							|| (!oldCatalogId.equals(newCatalogId))) {
						hasCatalogNumberChanged = true;
						setSyncToFalseForAllKids(parentId);
					}
				}
	
				// If the catalog didn't change but new apps were installed, load the new apps
				if (hasCatalogNumberChanged == false) {					
					// When only new apps appeared, this kid gets just the new apps and is marked
					// synced, so the full reload below is skipped for it while the other kids
					// reload on their next login.
					if (_appsForKid.areThereNewAppsInstalled()) {
						setSyncToFalseForAllKids(parentId);
						_appsForKid.loadNewKidsApps(kidId);
						_dorlebexDataRepository.updateKidSyncedFlag(kidId, true, parentId);
					}
				}

				// Load all Kids apps only if it wasn't synced before.
				boolean isKidSynced = _dorlebexDataRepository.isKidSynced(kidId, parentId);
				if (isKidSynced == false) {
					_appsForKid.loadAllKidsApps(kidId);
					_dorlebexDataRepository.updateKidSyncedFlag(kidId, true, parentId);
				}
			}
		}

		if (_onCatalogIdChangedListener != null) {
			if (hasCatalogNumberChanged)
				_onCatalogIdChangedListener.onCatalogIdChanged();
			else
				_onCatalogIdChangedListener.onCatalogIdNotChanged();
		}

		return hasCatalogNumberChanged;
	}

	private void setSyncToFalseForAllKids(String parentId) {
		if (_loginResponse != null) {
			ArrayList<Kid> kids = _loginResponse.getKids();
			_dorlebexDataRepository.updateKidsSyncedFlag(kids, false, parentId);			
		}
	}

	public ArrayList<Kid> getKids() {
		if (_loginResponse != null)
			return _loginResponse.getKids();
		else
			return null;
	}
	
	public LoginResponse.Parent getParent() {
		if (_loginResponse != null)
			return _loginResponse.getParent();
		else
			return null;
	}

	/**
	 * Returns false when the kid or its limits can't be found, true when no timer is needed, and
	 * otherwise the result of LoginTimer.login.
	 */
	public boolean startTimer(String kidId, String parentId) {
		boolean result = true;
		long millisecsAllowedPerDay = -1;
		long millisecsMinAllowed = -1;
		long millisecsMaxAllowed = -1;
		boolean isTimerAllowed = false;

		if (_loginResponse != null) {
			// Use the limits from the login response
			ArrayList<Kid> kids = _loginResponse.getKids();
			if ((kids == null) || (kids.size() <= 0))
				return false;
			
			Kid kid = null;
			// No break, so if ids repeat the last matching kid is used.
			for (Kid l_kid: kids){
				if( kidId.equals(l_kid.getId()) ){
					kid = l_kid;
				}
			}
			if (kid == null)
				return false;

			isTimerAllowed = kid.getIsTimer();

			String dailyTimeLimit = kid.getDailyTimeLimit();
			millisecsAllowedPerDay = getMillisecsFromTimeFormat(dailyTimeLimit);

			String dailyStartTime = kid.getDailyStartTimeLimit();
			millisecsMinAllowed= getMillisecsFromTimeFormat(dailyStartTime);

			String dailyEndTime = kid.getDailyEndTimeLimit();
			millisecsMaxAllowed = getMillisecsFromTimeFormat(dailyEndTime);

			// Saved so a later startTimer without a login response can rebuild the same limits
			// from the repository.
			_dorlebexDataRepository.updateKidTimerLimits(kidId, new LoginTimer.TimerLimits(dailyTimeLimit, dailyStartTime, dailyEndTime, isTimerAllowed), parentId);

		} else {
			// Log in using already saved credentials
			LoginTimer.TimerLimits timerLimits = _dorlebexDataRepository.loadKidTimerLimits(kidId, parentId);
			if (timerLimits == null)
				return false;

			isTimerAllowed = timerLimits.getIsTimerAllowed();

			String totalAllowedPerDayFormatTime = timerLimits.getTotalAllowedFormatTimePerDay();
			String dailyStartFormatTime = timerLimits.getAllowedStartFormatTime();
			String dailyEndFormatTime = timerLimits.getAllowedEndFormatTime();
			
			millisecsAllowedPerDay = getMillisecsFromTimeFormat(totalAllowedPerDayFormatTime);
			millisecsMinAllowed = getMillisecsFromTimeFormat(dailyStartFormatTime);
			millisecsMaxAllowed = getMillisecsFromTimeFormat(dailyEndFormatTime);
		}

		// Recorded even when no timer starts, so stopTimer and isUsageAllowed skip kids whose
		// timer flag is off.
		_isTimerAllowedForKid.put(kidId, isTimerAllowed);
		
		// start timer
		if ((isTimerAllowed) && 
			((millisecsAllowedPerDay >= 0) || (millisecsMinAllowed >= 0) || (millisecsMaxAllowed >= 0))) {
			LoginTimer loginTimeForKid;
			// A timer starts only if at least one limit parsed to a non-negative value;
			// unparseable limits give -1.
			if (_loginTimers.containsKey(kidId) == false) {
				loginTimeForKid = new LoginTimer(_context, millisecsAllowedPerDay, millisecsMinAllowed, millisecsMaxAllowed, kidId, parentId);
				_loginTimers.put(kidId, loginTimeForKid);
			} else
				loginTimeForKid = _loginTimers.get(kidId);

			// initiate a timer for this kid.
			result = loginTimeForKid.login();
			// The alarm fires when the quota or the allowed end time runs out, whichever is
			// sooner; a null result means neither limit applies and no alarm is set.
			if (result) {
				// trigger an alert
				// trigger an alarm for the time when this user won't be allowed to login anymore
				Long millisecsUntilLogout = loginTimeForKid.calculateHowManyMillisecsUntilLogout();
				if (millisecsUntilLogout != null)
					_alerter.clearAllAndTriggerAlarmInMillisecs(millisecsUntilLogout, false);
			}
		}
		
		return result;
	}

	/**
	 * Parses "H:MM" into milliseconds from hours and minutes; "02:30" gives 2*3600000 + 30*60000 =
	 * 9000000. Null, a missing colon or non-numeric parts are caught and yield -1.
	 */
	public static long getMillisecsFromTimeFormat(String timeFormat) {
		long result = -1;
		try {
			String[] splittedDailyTimeLimit = timeFormat.split(":");
			String hoursString = splittedDailyTimeLimit[0];
			int allowedHoursPerDay = new Integer(hoursString);
			long millisecsForAllowedHoursPerDay = allowedHoursPerDay*60*60*1000;
			String minutesString = splittedDailyTimeLimit[1];
			int allowedMinutesPerDay = new Integer(minutesString);
			long millisecsForAllowedMinutesPerDay = allowedMinutesPerDay*60*1000;
			result = millisecsForAllowedHoursPerDay + millisecsForAllowedMinutesPerDay;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Returns true only when an active timer was logged out; then it schedules the alarm for when
	 * login becomes allowed again, skipping it when login is allowed right away (0).
	 */
	public boolean stopTimer(String kidId) {
		boolean result = false;
		if ((_loginTimers.get(kidId) != null) && 
			(_isTimerAllowedForKid.get(kidId) != null) && 
			(_isTimerAllowedForKid.get(kidId) == true)) {
			LoginTimer loginTimeForKid = _loginTimers.get(kidId);
			result = loginTimeForKid.logout();
			
			// Trigger an alarm for the time when this user will be allowed to login again
			if (result) {
				long millisecsUntilLoginIsAllowedAgain = loginTimeForKid.calculateHowManyMillisecsUntilLoginAllowedAgain();
				if (millisecsUntilLoginIsAllowedAgain > 0)
					_alerter.clearAllAndTriggerAlarmInMillisecs(millisecsUntilLoginIsAllowedAgain, true);
			}
		}
		
		return result;
	}
	
	/**
	 * Kids without an active timer are always allowed.
	 */
	public boolean isUsageAllowed(String kidId) {
		boolean result = true;
		if ((_loginTimers.get(kidId) != null) && 
			(_isTimerAllowedForKid.get(kidId) != null) && 
			(_isTimerAllowedForKid.get(kidId) == true)) {
			LoginTimer loginTimeForKid = _loginTimers.get(kidId);
			result = loginTimeForKid.isUsageAllowed();
		}
		
		return result;
	}
	
	public void setOnCatalogIdChangedListener(IOnCatalogIdChangedListener onCatalogIdChangedListener) {
		_onCatalogIdChangedListener = onCatalogIdChangedListener;		
	}

	/**
	 * Same comparison as loginKid but with no saving or syncing; after loginKid has stored the new
	 * id this returns false unless either id is null.
	 */
	public boolean catalogIdChanged() {
		boolean hasCatalogNumberChanged = false;
		String oldCatalogId = _dorlebexDataRepository.getCatalogId();
		if (_loginResponse != null) {
			LoginResponse.Catalog catalog = _loginResponse.getCatalog();
			if (catalog != null) {
				String newCatalogId = catalog.getCatalogId();
				if ((oldCatalogId == null) || (newCatalogId == null)
						|| (!oldCatalogId.equals(newCatalogId))) {
					hasCatalogNumberChanged = true;
				}
			}
		}
		return hasCatalogNumberChanged;
	}
}
