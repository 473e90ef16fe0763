package com.dorlebex.lib.event_loger;

import com.dorlebex.events.Event;
import com.dorlebex.events.EventBulk;

import java.util.ArrayList;

/**
 * A bulk of app events with the device parameters; its toString is the upload payload
 * (events.EventBulk's format), or null when there is nothing to send.
 */
public class EventsBulk extends EventBulk {

    private ArrayList<DorlebexEvent> mDorlebexEventArrayList;

    public void setDorlebexEventArrayList(ArrayList<DorlebexEvent> events) {
        mDorlebexEventArrayList = events;
        setEventArrayList(events == null ? null : new ArrayList<Event>(events));
    }

    public ArrayList<DorlebexEvent> getDorlebexEventArrayList() {
        return mDorlebexEventArrayList;
    }
}
