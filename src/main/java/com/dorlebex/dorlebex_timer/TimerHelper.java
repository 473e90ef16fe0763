package com.dorlebex.dorlebex_timer;

import com.dorlebex.lib.util.AppLogger;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Parses "H:MM" or "HH:MM" strings in 24-hour form.
 */
public class TimerHelper
{

    /* -------------------------------------------------------- */
    /* Constants ------------------------------------------------------------- */
    /* -------------------------------------------------------- */
    private static final String TAG = TimerHelper.class.getName();

    /* -------------------------------------------------------- */
    /* Methods --------------------------------------------------------------- */
    /* -------------------------------------------------------- */

    /**
     * method that converts a given time string into milliseconds.
     *
     * @param time given formated time string.
     *
     * @return converted milliseconds by the given time string.
     */
    public static int convertTimeStringToMiliseconds(String time)
    {
        // Example: "07:30" gives (7*60+30)*60*1000 = 27,000,000 ms, and "23:59" gives 86,340,000,
        // well inside int range. Null, a missing ':' or non-numeric parts give 0, with the
        // exception logged. Anything after a second ':' is ignored.
        int result = 0;

        //if time passed
        if(time != null)
        {
            try
            {
                //get hour and minute
                String[] parts = time.split(":");
                String hour = parts[0];
                String minute = parts[1];

                //if hour format starts with zero
                if(hour.length() > 1)
                {
                    if(hour.startsWith("0"))
                    {
                        // "07" becomes "7"; only one leading character is dropped.
                        hour = String.valueOf(hour.charAt(1));
                    }
                }

                //if minute format starts with zero
                if(minute.length() > 1)
                {
                    if(minute.startsWith("0"))
                    {
                        minute = String.valueOf(minute.charAt(1));
                    }
                }

                //convert time format to milliseconds
                result = ((Integer.parseInt(hour) * 60) +  (Integer.parseInt(minute))) * 60 * 1000;
            }
            catch (Exception e)
            {
                AppLogger.printErrorLog(TAG, "Error when trying to parse formated time: " + e.getMessage());
            }
        }

        return result;
    }

    /**
     * method that converts a given time string into a Calendar object.
     *
     * @param time given formated time string.
     *
     * @return Calendar with the hour and minute of the given time string set.
     */
    public static Calendar createCalendarFromString(String time)
    {
        // Starts from the current time in the default zone and replaces only hour and minute, so
        // the date, seconds and milliseconds keep their current values. Null or unparsable input
        // returns the current time. If only the minute fails, the hour is already set.
        Calendar result = GregorianCalendar.getInstance(TimeZone.getDefault());

        //if time passed
        if(time != null)
        {
            try
            {
                //get hour and minute
                String[] parts = time.split(":");
                String hour = parts[0];
                String minute = parts[1];

                //if hour format starts with zero
                if(hour.length() > 1)
                {
                    if(hour.startsWith("0"))
                    {
                        hour = String.valueOf(hour.charAt(1));
                    }
                }

                //if minute format starts with zero
                if(minute.length() > 1)
                {
                    if(minute.startsWith("0"))
                    {
                        minute = String.valueOf(minute.charAt(1));
                    }
                }

                //set hour and minute on calendar
                result.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
                // Calendar is lenient by default, so out-of-range values roll over; "25:00" lands
                // at 01:00 the next day.
                result.set(Calendar.MINUTE, Integer.parseInt(minute));
            }
            catch (Exception e)
            {
                AppLogger.printErrorLog(TAG, "Error when trying to parse formated time: " + e.getMessage());
            }
        }

        return result;
    }
}
