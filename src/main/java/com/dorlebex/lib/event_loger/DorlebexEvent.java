package com.dorlebex.lib.event_loger;

import com.dorlebex.events.Event;
import com.dorlebex.lib.util.AppLogger;

/**
 * One app analytics event: an events.Event (JSON parameters stamped with the creation time) that
 * can print itself to the log.
 */
public class DorlebexEvent extends Event {

    private static final String TAG = DorlebexEvent.class.getSimpleName();

    public void printData() {
        AppLogger.printDebbugLog(TAG, ">> " + getJSONObject());
    }
}
