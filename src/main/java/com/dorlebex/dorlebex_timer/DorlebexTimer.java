/*
 * Tracks how long the active kid may use the app each day and enforces that limit.
 * checkIfKidCanPlay is the entry point. It resets the day's usage to zero on a new day, checks the
 * allowed time-of-day frame and the remaining daily allowance, then either starts a CountDownTimer
 * or stops it and marks the timer as up. The elapsed running time, measured from
 * sCurrentTimerTimeStarted, is added to the kid's stored time-spent value and written to the kids
 * table whenever the countdown stops. Ticks near three minutes and one minute left open a
 * reminder, and the finish opens a time-out overlay; both lead to a parental password flow that
 * opens the parental control timer screen.
 */
package com.dorlebex.dorlebex_timer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;

import com.dorlebex.R;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeEvent;
import com.dorlebex.lib.app.data_infrastructure.KidData;
import com.dorlebex.lib.app.data_infrastructure.TimerData;
import com.dorlebex.lib.shared_preferences.GeneralSharedPreferences;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.lib.util.DeviceUtils;
import com.dorlebex.lib.util.GeneralUtils;
import com.dorlebex.permissions_managment.PermissionsManager;
import com.dorlebex.recievers_and_listeners.UserInterfaceUpdateBroadcastReciever;
import com.dorlebex.services.TimerSystemPopupLounchService;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.BaseFragmentEngine;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.FragmentData;
import com.dorlebex.ui.activities.main_activity.fragments.parental_control_fragment.ParentalControlFragment;
import com.dorlebex.ui.dialogs.BasicMessageDialog;
import com.dorlebex.ui.dialogs.PasswordDialog;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Manager for checking the active kid screen time.
 */

public class DorlebexTimer
{
	/**
	 * Countdown tick interval. The reminder windows in onTick are each 10 seconds wide, so a
	 * regular tick at this interval lands in each window once.
	 */
	private static final long DEFAULT_TICK_TIME_IN_MILLISECONDS = 10 * 1000;

	/**
	 * Used as both key and value on the launch intent sent when the countdown finishes while the
	 * app is not running.
	 */
	public static final String SHOW_TIME_OUT_DIALOG_INTENT_EXTRA = "SHOW_TIME_OUT_DIALOG_INTENT_EXTRA";
	/**
	 * Same key-as-value pattern, sent by performAddTimeLogics when the app is not running.
	 */
	public static final String SHOW_PARENTAL_CONTROL_INTENT_EXTRA = "SHOW_PARENTAL_CONTROL_INTENT_EXTRA";
	private static final String TAG = DorlebexTimer.class.getName();

	/**
	 * While this is null, checkIfKidCanPlay allows play, startTimer does nothing and
	 * stopTimerAndUpdateUser saves nothing.
	 */
	private KidData mKidData;

	// Timer properties
	private long sCurrentTimerTimeStarted;
	/**
	 * Set in startTimer and cleared in stopTimerAndUpdateUser. It stops startTimer from creating a
	 * second countdown, and it chooses whether getTimeLeftInSeconds uses the last tick or
	 * recomputes.
	 */
	private boolean sIsTimerStarted;
	private CountDownTimer sCountDownTimer;

	/**
	 * Last millisUntilFinished from onTick. It is reset to 0 at each start and on finish, so
	 * getTimeLeftInSeconds reports 0 until the first tick arrives.
	 */
	private long sTimeLeft;

	/**
	 * Runs delayed work: the one-second timer-up flag in checkIfKidCanPlay and the 200 ms parental
	 * control load.
	 */
	private GeneralUtils.StaticHandler mHandler = new GeneralUtils.StaticHandler();

	/********************************************************************************************
	 * Timer Listener
	 *******************************************************************************************/

	public interface DorlebexTimerListener
	{
		void onTick(long timeLeft);

		// Not Time For Games
		void onTimeOut();

		// There is no time left
		void onFinish();
	}

	/**
	 * Lets performAddTimeLogics close whichever dialog started it, once the parent's password is
	 * accepted.
	 */
	public interface SpecialActionCallback
	{
		void closeDialog();
	}

	/**
	 * stopTimerAndUpdateUser charges elapsed time to whichever kid is set here when it runs.
	 */
	public void setActiveKidData(KidData kidData)
	{
		mKidData = kidData;
	}

	/********************************************************************************************
	 * Is Kid Allowed To Play
	 * @param context
	 * @param showTimeOutDialog
	 * @return
	 *******************************************************************************************/
	public boolean checkIfKidCanPlay(final Context context, boolean showTimeOutDialog)
	{
		AppLogger.printDebbugLog(TAG, "*******************************************************************");
		AppLogger.printDebbugLog(TAG, ">>********************** DORLEBEX TIMER ****************************<<");
		AppLogger.printDebbugLog(TAG, ">>**********************             ****************************<<");
		AppLogger.printDebbugLog(TAG, ">>*******************[Get Is Kid Can Play]***********************<<");
		AppLogger.printDebbugLog(TAG, "*******************************************************************");

		// Starts as allowed, so the result is true when there is no active kid or the kid's timer
		// is disabled.
		boolean isKidAllowedPlay = true;

		// Any open reminder or time-out overlay is closed first. The time-out overlay is reopened
		// below if play is denied and showTimeOutDialog is set.
		if (mTimeReminderDialog != null)
		{
			mTimeReminderDialog.closeDialog();
		}

		if (mTimeOutDialog != null)
		{
			mTimeOutDialog.closeDialog();
		}

		// Check that there is an active kid.
		if (mKidData != null)
		{
			// ************************************************************
			// Kid timer can have two states 1. Enabled 2. Disabled
			// Enabled mean that he has a set timer with settings.
			// Disabled mean that he has no timer and can always play.
			// ************************************************************
			if (mKidData.getIsTimerEnabled())
			{
				// Reset the time spent if a new day has started.
				resetKidTimerIfNeeded(context, mKidData);

				// Outside the frame the kid is denied even with allowance left. Inside the frame,
				// the remaining time from getTimeLeftToPlay decides, and a value of 0 or less
				// denies.
				if (getIsCurrentTimeInsideTimerFrameLimit(mKidData.getTimerData()))
				{
					AppLogger.printDebbugLog(TAG, ">> Current time is inside timer frame");
					if (getTimeLeftToPlay(mKidData.getTimerData()) <= 0)
					{
						isKidAllowedPlay = false;
					}
				}
				else
				{
					AppLogger.printDebbugLog(TAG, ">> Current time is not inside timer frame");
					isKidAllowedPlay = false;
				}
			}
			else
			{
				// A kid without a timer has no limit, so the timer-up flag is cleared.
				DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper().setTimerIsUp(false);
			}

			if (isKidAllowedPlay)
			{
				// In case the timer is enabled only then we will start the timer.
				if ((mKidData != null) && (mKidData.getIsTimerEnabled()))
				{
					// startTimer returns early while a countdown is already running, so repeated
					// checks keep the existing countdown.
					startTimer(context);
				}
			}
			else
			{
				// Stop the current timer
				stopTimer();

				// stopTimer saves the elapsed time and clears the timer-up flag, so the flag is
				// set back to true one second later. Setting it before stopTimer would be undone
				// at once.
				mHandler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper().setTimerIsUp(true);
					}
				}, 1000);

				// The time-out overlay opens only with overlay permission. With allowEarlleyClose
				// false, it closes only after a correct parental password.
				if (showTimeOutDialog)
				{
					startTimeOutDialog(context, false);
				}
			}
		}

		AppLogger.printDebbugLog(TAG, ">> kid can play = " + Boolean.toString(isKidAllowedPlay));

		return isKidAllowedPlay;

	}

	/********************************************************************************************
	 * Start Timer
	 * @param context
	 *******************************************************************************************/
	public void startTimer(final Context context)
	{
		// Cleared even when the guard below skips starting, so every call lifts the timer-up flag.
		DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper().setTimerIsUp(false);
		AppLogger.printDebbugLog(TAG, "*******************************************************************");
		AppLogger.printDebbugLog(TAG, ">>********************** DORLEBEX TIMER ****************************<<");
		AppLogger.printDebbugLog(TAG, ">>**********************             ****************************<<");
		AppLogger.printDebbugLog(TAG, ">>**********************[Start Timer]****************************<<");
		AppLogger.printDebbugLog(TAG, "*******************************************************************");

		// No second countdown is created while one runs, and nothing starts without a kid or timer
		// data.
		if (mKidData != null && !sIsTimerStarted)
		{
			TimerData timerData = mKidData.getTimerData();
			if (timerData != null)
			{
				AppLogger.printDebbugLog(TAG, ">> Starting timer for kid ID '" + mKidData.getKidID() + "'");
				// After a stop, sCurrentTimerTimeStarted is 0 here, so only the saved time spent
				// is subtracted from the daily limit.
				long timeLeftTokPlay = getTimeLeftToPlay(timerData);

				AppLogger.printDebbugLog(TAG, ">> Time left to play (in seconds) = " + String.valueOf(timeLeftTokPlay / 1000));

				// Cancels any leftover countdown so an old instance cannot tick or finish
				// alongside the new one.
				if (sCountDownTimer != null)
				{
					sCountDownTimer.cancel();
				}

				sTimeLeft = 0;
				sIsTimerStarted = true;
				sCountDownTimer = new CountDownTimer(timeLeftTokPlay, DEFAULT_TICK_TIME_IN_MILLISECONDS)
				{

					@Override
					public void onTick(long millisUntilFinished)
					{
						sTimeLeft = millisUntilFinished;

						AppLogger.printDebbugLog(TAG, ">> Timer tick, seconds untill finish = " + String.valueOf(millisUntilFinished / 1000));

						if (context != null)
						{
							// Reminder windows are (170,180] and (50,60] seconds. For example, a
							// tick at 175 s or 55 s shows a reminder, while a tick at 185 s or 45
							// s does not.
							int secondsLeft = (int) (millisUntilFinished / 1000);
							// show reminder at about 3 minutes left
							boolean showTimerReminder = (secondsLeft <= 180 && secondsLeft > 170);
							// show reminder at about 1 minute left
							showTimerReminder |= (secondsLeft <= 60 && secondsLeft > 50);

							if (showTimerReminder)
							{
								startTimeReminderDialog(context, secondsLeft);
							}
						}
						else
						{
							AppLogger.printDebbugLog(TAG, ">> Can't tick, the context is invalid!");
						}
					}

					@Override
					public void onFinish()
					{
						sTimeLeft = 0;
						AppLogger.printDebbugLog(TAG, ">> Timer finished");
						// context must be an Activity, since it is cast. If the Activity is
						// finishing, the whole finish handling is skipped, including saving the
						// elapsed time.
						if (context != null && !((Activity) context).isFinishing())
						{
							// Close Time Out Dialog if exists.
							if (mTimeOutDialog != null)
							{
								mTimeOutDialog.closeDialog();
							}
							// If the app is running, the overlay opens directly. Otherwise the app
							// is relaunched with SHOW_TIME_OUT_DIALOG_INTENT_EXTRA.
							if (GeneralSharedPreferences.getIsApplicationRunning(context))
							{
								startTimeOutDialog(context, false);
							}
							else
							{
								Intent launchIntent = DeviceUtils.getLaunchIntentForPackageName(context, context.getPackageName());
								launchIntent.putExtra(SHOW_TIME_OUT_DIALOG_INTENT_EXTRA, SHOW_TIME_OUT_DIALOG_INTENT_EXTRA);
								DorlebexApplication.getApplicationInstance().startActivity(launchIntent);
							}
							// Close Time Reminder Dialog if exists.
							if (mTimeReminderDialog != null)
							{
								mTimeReminderDialog.closeDialog();
							}

							// Marks the timer as up, then saves the elapsed time via
							// stopTimerAndUpdateUser rather than stopTimer, which would clear the
							// flag again.
							DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper().setTimerIsUp(true);
							stopTimerAndUpdateUser();
						}
						else
						{
							AppLogger.printDebbugLog(TAG, ">> Can't finish, the context is invalid!");
						}
					}
				};
				// Wall-clock start time. stopTimerAndUpdateUser turns the difference into time
				// spent, and getTimeLeftToPlay subtracts it while the countdown runs.
				sCurrentTimerTimeStarted = System.currentTimeMillis();
				sCountDownTimer.start();

				String mainSummary = "DailyTimeLimit = " + timerData.getDailyTimeLimit() + ", WhenTimeFrameStart = "
						+ timerData.getWhenTimeFrameStart() + ", WhenTimeFrameEnd = " + timerData.getWhenTimeFrameEnd();

				// Save Log Event.
				LogEventHelperTypeEvent.sendTimerChnageLog(DorlebexApplication.getApplicationInstance(),
						"Start", mainSummary);
			}
		}
	}

	/********************************************************************************************
	 * Stop Timer
	 *******************************************************************************************/
	public void stopTimer()
	{
		AppLogger.printDebbugLog(TAG, "*******************************************************************");
		AppLogger.printDebbugLog(TAG, ">>********************** DORLEBEX TIMER ****************************<<");
		AppLogger.printDebbugLog(TAG, ">>**********************             ****************************<<");
		AppLogger.printDebbugLog(TAG, ">>***********************[Stop Timer]****************************<<");
		AppLogger.printDebbugLog(TAG, "*******************************************************************");
		// Saves the elapsed time and cancels the countdown, then clears the timer-up flag. Callers
		// that want the flag up must set it after this call.
		stopTimerAndUpdateUser();

		DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper().setTimerIsUp(false);
	}

	/********************************************************************************************
	 * Stop Timer And Update User
	 *******************************************************************************************/
	private void stopTimerAndUpdateUser()
	{
		try
		{
			// Cleared first, so startTimer can create a new countdown even when nothing is saved
			// below.
			sIsTimerStarted = false;

			if (sCountDownTimer != null && mKidData != null)
			{
				AppLogger.printDebbugLog(TAG, ">> Closing timer to kid ID '" + mKidData.getKidID() + "'");
				// Timer was stopped so we need to update.
				long totalTimerTime = System.currentTimeMillis() - sCurrentTimerTimeStarted;

				// Elapsed time is wall-clock time since startTimer. For example, a start at
				// 1,000,000 ms and a stop at 1,600,000 ms adds 600,000 ms (10 minutes) to the
				// stored total.
				AppLogger.printDebbugLog(TAG, ">> Total time the timer was running (in seconds) = " + String.valueOf(totalTimerTime / 1000));
				TimerData timerData = mKidData.getTimerData();
				if (timerData != null)
				{

					long timeSpentToday = 0;
					// A missing stored value counts as 0. A non-numeric one throws
					// NumberFormatException, caught at the end, which skips both the save and the
					// cancel below.
					if (timerData.getTimeSpentToday() != null)
					{
						timeSpentToday = Long.parseLong(timerData.getTimeSpentToday());
					}
					else
					{
						AppLogger.printDebbugLog(TAG, ">> Time spent today = null");
					}

					timeSpentToday += totalTimerTime;

					// Stored back as a decimal string, the form that getTimeLeftToPlay and this
					// method parse.
					timerData.setTimeSpentToday(timeSpentToday + "");

					mKidData.setTimerData(timerData);
					ArrayList<KidData> tempKidList = new ArrayList<KidData>();
					tempKidList.add(mKidData);
					// updateKids takes a list, so the single kid is wrapped in one.
					DorlebexApplication.getApplicationInstance().getDatabase().getKidsTable().updateKids(tempKidList);

					AppLogger.printDebbugLog(TAG, ">> Finished update kid timer data");
					
					// Cancelling and resetting the start time to 0 makes getTimeLeftToPlay stop
					// subtracting running time that is now part of the saved total.
					sCountDownTimer.cancel();
					sCountDownTimer = null;
					sCurrentTimerTimeStarted = 0;

					String mainSummary = "DailyTimeLimit = " + timerData.getDailyTimeLimit() + ", WhenTimeFrameStart = "
							+ timerData.getWhenTimeFrameStart() + ", WhenTimeFrameEnd = " + timerData.getWhenTimeFrameEnd();

					LogEventHelperTypeEvent.sendTimerChnageLog(DorlebexApplication.getApplicationInstance(),
							"Stop", mainSummary);

				}
			}
			else
			{
				AppLogger.printDebbugLog(TAG, ">> No kid found that need he's timer to be stopped");
			}
		}
		catch (NumberFormatException e)
		{
		}
	}

	/********************************************************************************************
	 * Reset Kid Timer
	 * @param context
	 * @param kidData
	 *******************************************************************************************/
	private void resetKidTimerIfNeeded(Context context, KidData kidData)
	{
		AppLogger.printDebbugLog(TAG, ">> Reset kid timer if needed:");

		try
		{
			Calendar currentTime = Calendar.getInstance();
			TimerData timerData = kidData.getTimerData();

			// Nothing is reset when no last update time is stored.
			if (timerData.getLastTimerUpdateTimeInmiliseconds() != null)
			{
				Calendar lastUpdateTime = Calendar.getInstance();
				// A later year or a later day of the year counts as a new day. A last update on
				// day 365 of one year with now on day 1 of the next resets by the year test; day
				// 39 to day 40 of the same year resets by the day test.
				lastUpdateTime.setTimeInMillis(Long.parseLong(timerData.getLastTimerUpdateTimeInmiliseconds()));

				// check if a new day has already started to reset the timer.
				if (((currentTime.get(Calendar.YEAR) > lastUpdateTime.get(Calendar.YEAR)) || (currentTime.get(Calendar.DAY_OF_YEAR) > lastUpdateTime
						.get(Calendar.DAY_OF_YEAR))))
				{
					// Zeroes the day's usage and records now as the last update, so the reset
					// happens once per day. The kid is then persisted.
					timerData.setTimeSpentToday("0");
					timerData.setLastTimerUpdateTimeInmiliseconds(currentTime.getTimeInMillis() + "");
					kidData.setTimerData(timerData);
					ArrayList<KidData> tempKidList = new ArrayList<KidData>();
					tempKidList.add(kidData);
					DorlebexApplication.getApplicationInstance().getDatabase().getKidsTable().updateKids(tempKidList);
				}
			}
		}
		catch (Exception e)
		{
			// Any failure, such as missing timer data or a non-numeric stored time, is logged and
			// no reset is saved.
			AppLogger.printErrorLog(TAG, "Error when trying to reset kid timer: " + e.getMessage());
		}
	}

	/********************************************************************************************
	 * Get Is Current Time Inside Timer Frame Limit
	 * @return
	 *******************************************************************************************/
	private boolean getIsCurrentTimeInsideTimerFrameLimit(TimerData timerData)
	{
		// Calendar.compareTo yields -1, 0 or 1, so a current time equal to the start or the end
		// still counts as inside. The null argument gives the calendar that the log prints as the
		// current time.
		boolean isCurrentTimeInsideTimerLimit = true;

		Calendar nowCalendar = TimerHelper.createCalendarFromString(null);
		Calendar startCalendar = TimerHelper.createCalendarFromString(timerData.getWhenTimeFrameStart());
		Calendar endCalendar = TimerHelper.createCalendarFromString(timerData.getWhenTimeFrameEnd());

		AppLogger.printDebbugLog(
				TAG,
				">> Current time = " + String.valueOf(nowCalendar.get(Calendar.HOUR_OF_DAY)) + ":"
						+ String.valueOf(nowCalendar.get(Calendar.MINUTE)));
		AppLogger.printDebbugLog(TAG, ">> Time frame start = " + timerData.getWhenTimeFrameStart());
		AppLogger.printDebbugLog(TAG, ">> Time frame end = " + timerData.getWhenTimeFrameEnd());

		if (nowCalendar.compareTo(startCalendar) == -1 || nowCalendar.compareTo(endCalendar) == 1)
		{
			isCurrentTimeInsideTimerLimit = false;
		}

		return isCurrentTimeInsideTimerLimit;
	}

	/********************************************************************************************
	 * Get Time Left In Seconds
	 * @return
	 *******************************************************************************************/

	public long getTimeLeftInSeconds()
	{

		long timeLeftInSeconds = 0;

		// While running, the last tick value is used, rounded to the nearest second; for example,
		// 59,600 ms gives 60. It stays 0 until the first tick.
		if (sIsTimerStarted)
		{
			if (sTimeLeft > 0)
			{
				timeLeftInSeconds = Math.round(sTimeLeft / 1000f);
			}
		}
		else
		{
			try
			{
				// Otherwise the remaining time is recomputed from stored data. A non-positive
				// result gives 0, and a parse failure is logged and also gives 0.
				if (mKidData != null)
				{
					TimerData timerData = mKidData.getTimerData();

					if (timerData != null && getTimeLeftToPlay(timerData) > 0)
					{
						timeLeftInSeconds = Math.round(getTimeLeftToPlay(timerData) / 1000f);
					}
				}

			}
			catch (Exception e)
			{
				AppLogger.printErrorLog(TAG, "Error when trying to create time left for kid: " + e.getMessage());
			}

		}

		return timeLeftInSeconds;
	}

	/**
	 * Returns milliseconds left: the daily limit, minus the stored time spent, minus the running
	 * countdown's elapsed time, then capped by the time left in today's frame. A zero or negative
	 * allowance skips the frame step and is returned unchanged, so the result can be negative.
	 */
	private long getTimeLeftToPlay(TimerData timerData)
	{

		long timeLeftToPlayInMiliseconds = 0;

		// First lets get the time left till end of daily time left limitation
		timeLeftToPlayInMiliseconds = TimerHelper.convertTimeStringToMiliseconds(timerData.getDailyTimeLimit());

		// getTimeSpentToday must be a numeric string here; null or other text throws
		// NumberFormatException to the caller.
		timeLeftToPlayInMiliseconds = timeLeftToPlayInMiliseconds - Long.parseLong(timerData.getTimeSpentToday())
				- (sCurrentTimerTimeStarted != 0 ? (System.currentTimeMillis() - sCurrentTimerTimeStarted) : 0);

		if (timeLeftToPlayInMiliseconds > 0)
		{
			// Check if time of day is between the time frame current time.
			// If so calculate if the limitation should be set to the time frame limit.

			Calendar nowCalendar = TimerHelper.createCalendarFromString(null);
			Calendar startCalendar = TimerHelper.createCalendarFromString(timerData.getWhenTimeFrameStart());
			Calendar endCalendar = TimerHelper.createCalendarFromString(timerData.getWhenTimeFrameEnd());

			// Only hour and minute count; seconds are dropped. The largest value, 23:59, is
			// 86,340,000 ms, which fits an int.
			int nowMilisecondsOfDay = nowCalendar.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000;
			nowMilisecondsOfDay += nowCalendar.get(Calendar.MINUTE) * 60 * 1000;

			int startMilisecondsOfDay = startCalendar.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000;
			startMilisecondsOfDay += startCalendar.get(Calendar.MINUTE) * 60 * 1000;

			int endMilisecondsOfDay = endCalendar.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000;
			endMilisecondsOfDay += endCalendar.get(Calendar.MINUTE) * 60 * 1000;

			// Inside means the start is inclusive and the end exclusive. A frame whose end is
			// earlier than its start never matches, so it yields 0.
			if (nowMilisecondsOfDay < endMilisecondsOfDay && nowMilisecondsOfDay >= startMilisecondsOfDay)
			{
				// Example: a 60-minute limit with 20 minutes spent and no countdown running leaves
				// 2,400,000 ms. At 19:45 with the frame ending at 20:00, timeToEndTimeOfDay is
				// 900,000, so 900,000 is returned.
				long timeToEndTimeOfDay = endMilisecondsOfDay - nowMilisecondsOfDay;
				if (timeLeftToPlayInMiliseconds > timeToEndTimeOfDay)
				{
					timeLeftToPlayInMiliseconds = timeToEndTimeOfDay;
				}
				if (timeLeftToPlayInMiliseconds < 0)
				{
					timeLeftToPlayInMiliseconds = 0;
				}
			}
			else
			{
				// Outside the frame no time is left, whatever the daily allowance.
				timeLeftToPlayInMiliseconds = 0;
			}

		}

		return timeLeftToPlayInMiliseconds;
	}

	/*****************************************************************
	 * Time Out Dialog
	 *****************************************************************/

	private TimeOutDialog mTimeOutDialog;

	/**
	 * @param context
	 */
	public void startTimeOutDialog(final Context context, final boolean allowEarlleyClose)
	{
		// Without overlay permission nothing opens, and any existing time-out dialog stays as it
		// is.
		if (PermissionsManager.checkSystemOverlayPermission(context))
		{
			// Close TimeOutDialog if one already exists.
			if (mTimeOutDialog != null)
			{
				// Only one time-out dialog is kept; the old one is closed before the field is
				// replaced.
				mTimeOutDialog.closeDialog();
			}

			// Start TimeOutDialog
			mTimeOutDialog = new TimeOutDialog(context);
			mTimeOutDialog.setTimeOutDialogListener(new TimeOutDialog.TimeOutDialogListener()
			{

				@Override
				public void onAddTimeClick()
				{
					// With allowEarlleyClose the dialog closes at once. Otherwise it stays up
					// unless the callback below runs after a correct password.
					if (allowEarlleyClose)
					{
						if (mTimeOutDialog != null)
						{
							mTimeOutDialog.closeDialog();
						}
					}
					performAddTimeLogics(context, new SpecialActionCallback()
					{
						@Override
						public void closeDialog()
						{
							if (mTimeOutDialog != null)
							{
								mTimeOutDialog.closeDialog();
							}
						}
					});
				}

				@Override
				public void onCloseDialog()
				{
					// Closing returns to the desktop fragment by local broadcast when the app is
					// running, or launches the app otherwise.
					if (GeneralSharedPreferences.getIsApplicationRunning(context))
					{
						FragmentData fragmentData = new FragmentData();
						fragmentData.mFragmentType = BaseFragmentEngine.FRAGMENT_TYPE.DESKTOP;

						Intent loadSpecificFragmentIntent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name());
						loadSpecificFragmentIntent.putExtra(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name(), fragmentData);
						LocalBroadcastManager.getInstance(context).sendBroadcast(loadSpecificFragmentIntent);
					}
					else
					{
						Intent launchIntent = DeviceUtils.getLaunchIntentForPackageName(context, context.getPackageName());
						DorlebexApplication.getApplicationInstance().startActivity(launchIntent);
					}
				}
			});

			mTimeOutDialog.openDialog();
		}
	}

	/*****************************************************************
	 * Time Reminder Dialog
	 *****************************************************************/

	private TimeReminderDialog mTimeReminderDialog;

	/**
	 * @param context
	 */
	public void startTimeReminderDialog(final Context context, long timeLeftInSeconds)
	{
		// context must be an Activity, since it is cast. When this check returns false, no
		// reminder is shown.
		if (PermissionsManager.checkAndRequestSystemOverlayPermission((Activity) context))
		{
			// if app is already running just notify UI to show the time dialog, else start service and show system like popup
			if (GeneralSharedPreferences.getIsApplicationRunning(context))
			{
				// The dialog and its listener are created once and reused, so the listener keeps
				// the context of the first call.
				if (mTimeReminderDialog == null)
				{
					mTimeReminderDialog = new TimeReminderDialog(context);
					mTimeReminderDialog.setTimeReminderDialogListener(new TimeReminderDialog.TimeReminderDialogListener()
					{
						@Override
						public void onAddTimeClicked()
						{
							performAddTimeLogics(context, new SpecialActionCallback()
							{
								@Override
								public void closeDialog()
								{
									if (mTimeReminderDialog != null)
									{
										mTimeReminderDialog.closeDialog();
									}
								}
							});
						}
					});
				}
				// Closing before opening lets a later reminder replace the current one with the
				// new seconds value.
				mTimeReminderDialog.closeDialog();
				mTimeReminderDialog.openDialog(timeLeftInSeconds);
			}
			else
			{
				// When the app is not running, a popup service is started instead. It receives
				// getTimeLeftInSeconds rather than the passed value, under the key
				// TIMER_TIME_LEFT_KEY.
				Intent service = new Intent(context, TimerSystemPopupLounchService.class);
				service.putExtra("TIMER_TIME_LEFT_KEY", getTimeLeftInSeconds());
				// Android 8.0 and above require starting it as a foreground service
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					// On Android 8.0 and later, a service started this way must call
					// startForeground within a few seconds.
					context.startForegroundService(service);
				} else {
					context.startService(service);
				}
			}
		}
	}


	/**
	 * Convenience overload that uses the current getTimeLeftInSeconds value.
	 */
	public void startTimeReminderDialog(final Context context)
	{
		long timeLeft = getTimeLeftInSeconds();
		startTimeReminderDialog(context, timeLeft);
	}

	/***********************************************
	 * Perform Add Time Logics
	 * @param actionCallbackfinal
	 * *********************************************
	 */
	private void performAddTimeLogics(final Context context, final SpecialActionCallback actionCallbackfinal)
	{
		// In the running app, the parent must enter the password. Otherwise the app is launched
		// with SHOW_PARENTAL_CONTROL_INTENT_EXTRA, and the calling dialog is left open.
		if (GeneralSharedPreferences.getIsApplicationRunning(context))
		{
			final PasswordDialog passwordDialog = new PasswordDialog(context);
			passwordDialog.setPasswordDialogListener(new PasswordDialog.PasswordDialogListener()
			{
				@Override
				public void onActionButtonClick(boolean isPasswordCorrect)
				{
					// The password dialog closes on either outcome.
					passwordDialog.closeDialog();
					if (isPasswordCorrect)
					{
						// Order matters here. The calling dialog closes, the desktop fragment is
						// loaded, and 200 ms later the parental control fragment opens at its
						// timer section.
						actionCallbackfinal.closeDialog();
						// Go back to desktop
						FragmentData fragmentData = new FragmentData();
						fragmentData.mFragmentType = BaseFragmentEngine.FRAGMENT_TYPE.DESKTOP;

						Intent loadDesktopIntent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name());
						loadDesktopIntent.putExtra(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name(), fragmentData);
						LocalBroadcastManager.getInstance(context).sendBroadcast(loadDesktopIntent);

						mHandler.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								// Load parental control on the timer section
								FragmentData fragmentData2 = new FragmentData();
								fragmentData2.mFragmentType = BaseFragmentEngine.FRAGMENT_TYPE.PARENTAL_CONTROL;
								fragmentData2.mParentalControlShortcut = ParentalControlFragment.PARENTAL_SHORTCUT.PARENTS_TIMER_URL;

								Intent loadSpecificFragmentIntent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name());
								loadSpecificFragmentIntent.putExtra(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name(), fragmentData2);
								LocalBroadcastManager.getInstance(context).sendBroadcast(loadSpecificFragmentIntent);
							}
						}, 200);
						
					}
					else
					{

						// A wrong password shows an error message and leaves the calling dialog
						// open.
						String dialogMessage = context.getString(R.string.PasswordErrorDialogTitle);
						new BasicMessageDialog(context, dialogMessage).openDialog();
					}
				}
			});
			passwordDialog.openDialog(null, "Parental Control", "Desktop View");
		}
		else
		{
			final Intent intent = DeviceUtils.getLaunchIntentForPackageName(DorlebexApplication.getApplicationInstance(), DorlebexApplication
					.getApplicationInstance().getPackageName());
			intent.putExtra(SHOW_PARENTAL_CONTROL_INTENT_EXTRA, SHOW_PARENTAL_CONTROL_INTENT_EXTRA);
			DorlebexApplication.getApplicationInstance().startActivity(intent);
		}
	}

}
