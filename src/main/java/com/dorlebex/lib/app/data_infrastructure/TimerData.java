/*
 * Holds one kid's screen-time timer values, all as strings: the daily limit, time spent today, the
 * last update time, and a time frame start and end. Nothing here parses or compares them.
 * getTimeSpentToday replaces a missing value with "0" and keeps it. printData logs every field.
 */
package com.dorlebex.lib.app.data_infrastructure;

import com.dorlebex.lib.util.AppLogger;

public class TimerData {
	private final String TAG = TimerData.class.getName();
	
	private String mKidID;
	private String mDailyTimeLimit;
	private String mTimeSpentToday;
	private String mLastTimerUpdateTime;
	private String mWhenTimeFrameStart;
	private String mWhenTimeFrameEnd;
	
	public TimerData(){
		super();
	}

	public String getKidID() {
		return mKidID;
	}

	public void setKidID(String kidID) {
		this.mKidID = kidID;
	}

	public String getDailyTimeLimit() {
		return mDailyTimeLimit;
	}

	public void setDailyTimeLimit(String dailyTimeUsage) {
		this.mDailyTimeLimit = dailyTimeUsage;
	}

	public String getTimeSpentToday() {
		// Replaces a null value with "0" and stores it, so after the first read the field is never
		// null unless the setter assigns null again.
		if(mTimeSpentToday == null){
			mTimeSpentToday = String.valueOf(0);
		}
		return mTimeSpentToday;
	}

	public void setTimeSpentToday(String currentSession) {
		this.mTimeSpentToday = currentSession;
	}

	public String getLastTimerUpdateTimeInmiliseconds() {
		return mLastTimerUpdateTime;
	}

	public void setLastTimerUpdateTimeInmiliseconds(String lastTimerUpdateTime) {
		this.mLastTimerUpdateTime = lastTimerUpdateTime;
	}

	public String getWhenTimeFrameStart() {
		return mWhenTimeFrameStart;
	}

	public void setWhenTimeFrameStart(String whenTimeFrameStart) {
		this.mWhenTimeFrameStart = whenTimeFrameStart;
	}

	public String getWhenTimeFrameEnd() {
		return mWhenTimeFrameEnd;
	}

	public void setWhenTimeFrameEnd(String whenTimeFrameEnd) {
		this.mWhenTimeFrameEnd = whenTimeFrameEnd;
	}

	/**
	 * Reads the fields directly, so time spent shows "null" if it was never set and
	 * getTimeSpentToday has not yet been called.
	 */
	public void printData(){
		AppLogger.printDebbugLog(TAG, "*** TimerData ***");
		AppLogger.printDebbugLog(TAG, "Kid ID = " + mKidID);
		AppLogger.printDebbugLog(TAG, "Daily time usage = " + mDailyTimeLimit);
		AppLogger.printDebbugLog(TAG, "When time frame start = " + mWhenTimeFrameStart);
		AppLogger.printDebbugLog(TAG, "When time frame end = " + mWhenTimeFrameEnd);
		AppLogger.printDebbugLog(TAG, "Time spent today = " + mTimeSpentToday);
		AppLogger.printDebbugLog(TAG, "Last timer update time = " + mLastTimerUpdateTime);
	}
}
