/*
 * Holds one screen event with its start time and turns the time since then into a whole-second
 * "Duration" parameter. Each duration read sets the end time to now, so reading again moves the
 * end later.
 */
package com.dorlebex.lib.event_loger;

public class TimedEventParams {

    private final String TAG = TimedEventParams.class.getSimpleName();

    private DorlebexEvent mDorlebexEvent;
    private long mEventStartTimeInMilliseconds;
    private long mEventEndTimeInMilliseconds;

    public TimedEventParams() {
    }


    public long getEventStartTimeInMilliseconds() {
        return mEventStartTimeInMilliseconds;
    }

    public void setEventStartTimeInMilliseconds(long aEventStartTimeInMilliseconds) {
        this.mEventStartTimeInMilliseconds = aEventStartTimeInMilliseconds;
    }

    public long getEventEndTimeInMilliseconds() {
        return mEventEndTimeInMilliseconds;
    }

    public void setEventEndTimeInMilliseconds(long aEventEndTimeInMilliseconds) {
        this.mEventEndTimeInMilliseconds = aEventEndTimeInMilliseconds;
    }

    public DorlebexEvent getDorlebexEvent() {
        return mDorlebexEvent;
    }

    public void setDorlebexEvent(DorlebexEvent aDorlebexEvent) {
        this.mDorlebexEvent = aDorlebexEvent;
    }

    //============================ helper methods =======================//

    /**
     * this method add the duration parameter to the event (temp set the end time )
     */
    public void calculateAndAddEventDuration() {

        // Adds the duration as a string, measured at this call.
        mDorlebexEvent.addParameterToJsonObject("Duration", getDuration());
    }

    public String getDuration() {
        // Overwritten on every call, so the end time records the most recent read.
        mEventEndTimeInMilliseconds = System.currentTimeMillis();
        // Integer division truncates: start 10,000 and now 12,999 give 2999 / 1000 = "2"; an unset
        // start stays 0, giving seconds since the epoch.
        return String.valueOf((mEventEndTimeInMilliseconds - mEventStartTimeInMilliseconds) / 1000);
    }
}
