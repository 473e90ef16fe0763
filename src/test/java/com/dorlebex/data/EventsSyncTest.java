/*
 * Robolectric tests of the analytics event pipeline, from the moment an event is stored to its
 * removal after a sync pass. Two paths are covered: events logged through the app's helper and
 * read back with DorlebexEventManager, and events logged straight into the SDK's EventManager.
 * Each test starts the program through DataStart and works on the single application instance that
 * getApplicationInstance returns. Events are found in the next pending bulk by their JSON "Action"
 * value. Sync runs are found among the services the shadow application has recorded as started and
 * among the alarms the shadow AlarmManager holds.
 */
package com.dorlebex.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeEvent;
import com.dorlebex.events.Event;
import com.dorlebex.events.EventManager;
import com.dorlebex.lib.event_loger.DorlebexEventManager;
import com.dorlebex.lib.event_loger.SyncEventService;
import com.dorlebex.testsupport.AppTestSupport;
import com.dorlebex.testsupport.DorlebexTestRunner;
import com.dorlebex.ui.activities.main_activity.MainActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

/** Events are stored, then sent to the analytics address and removed once the server took them. */
@RunWith(DorlebexTestRunner.class)
public class EventsSyncTest {

    /**
     * Linear scan over the bulk's events; an empty list gives false. optString yields an empty
     * string when "Action" is absent, so such events never match a non-empty action.
     */
    private static boolean hasAction(List<? extends Event> events, String action) {
        for (Event event : events) {
            if (action.equals(event.getJSONObject().optString("Action"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void appEventsAreSentBySyncService() throws Exception {
        ActivityController<MainActivity> controller = DataStart.startProgram();
        DorlebexApplication app = DorlebexApplication.getApplicationInstance();

        LogEventHelperTypeEvent.sendActionLog(app, "data layer test");
        // The check is polled rather than made once, so the event may be stored some time after
        // sendActionLog returns.
        assertTrue(AppTestSupport.waitUntil(() -> hasAction(DorlebexEventManager.getNextBulk(app).getDorlebexEventArrayList(), "data layer test"), 10000));

        controller.pause(); // MainActivity.onPause starts the sync service
        // Robolectric only records started services, so the queue is drained until the sync
        // service's intent turns up; if the queue runs out first, sync ends up null and the next
        // assertion fails.
        Intent sync = shadowOf(app).getNextStartedService();
        while (sync != null && !SyncEventService.class.getName().equals(sync.getComponent().getClassName())) {
            sync = shadowOf(app).getNextStartedService();
        }
        assertNotNull(sync);
        // Robolectric does not run a recorded service, so it is built with the captured intent and
        // onStartCommand is called directly with flags 0 and start id 1.
        Robolectric.buildService(SyncEventService.class, sync).create().startCommand(0, 1);
        // The event disappearing from the next bulk is the sign that the server took the bulk and
        // the stored copy was deleted.
        assertTrue(AppTestSupport.waitUntil(() -> !hasAction(DorlebexEventManager.getNextBulk(app).getDorlebexEventArrayList(), "data layer test"), 20000));
    }

    @Test
    public void syncServiceStopsWhenItsPassEnds() throws Exception {
        ActivityController<MainActivity> controller = DataStart.startProgram();
        DorlebexApplication app = DorlebexApplication.getApplicationInstance();

        controller.pause(); // MainActivity.onPause starts the sync service
        Intent sync = shadowOf(app).getNextStartedService();
        while (sync != null && !SyncEventService.class.getName().equals(sync.getComponent().getClassName())) {
            sync = shadowOf(app).getNextStartedService();
        }
        assertNotNull(sync);
        // The same recorded start is replayed here; get() keeps the service instance so its shadow
        // can be asked about stopSelf.
        SyncEventService service = Robolectric.buildService(SyncEventService.class, sync).create().startCommand(0, 1).get();
        assertTrue("the service stops itself, and with it its notification", AppTestSupport.waitUntil(() -> shadowOf(service).isStoppedBySelf(), 20000));
    }

    /**
     * Picks out the sync alarm by the action of the intent saved in its PendingIntent; it returns
     * null when none is scheduled, which callers assert against.
     */
    private static ShadowAlarmManager.ScheduledAlarm syncAlarm(DorlebexApplication app) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (DorlebexEventManager.SYNC_ALARM_INTENT.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void syncAlarmStartsSyncServiceAndComesAgain() throws Exception {
        DataStart.startProgram();
        DorlebexApplication app = DorlebexApplication.getApplicationInstance();
        ShadowAlarmManager.ScheduledAlarm alarm = syncAlarm(app);
        assertNotNull(alarm);
        // Empties the started-service queue so that the only entry read after the alarm fires is
        // the one the alarm caused.
        while (shadowOf(app).getNextStartedService() != null) {
            // drop the services the start itself started
        }

        // fireAlarm sends the alarm's PendingIntent, and idle then runs the looper so the receiver
        // actually handles it before the queue is checked.
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
        AppTestSupport.idle();
        assertEquals(SyncEventService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        ShadowAlarmManager.ScheduledAlarm next = syncAlarm(app); // the receiver sets the next one
        assertNotNull(next);
        // A different ScheduledAlarm object shows that the receiver scheduled a new alarm, and
        // that the fired one was not simply left in place.
        assertNotSame(alarm, next);
    }

    @Test
    public void sdkEventsAreSentByEventManager() throws Exception {
        // a fresh process: an earlier test's sync task, whose end the reset looper dropped, stays "running"
        ReflectionHelpers.setStaticField(EventManager.class, "mEventManager", null);
        DataStart.startProgram();
        DorlebexApplication app = DorlebexApplication.getApplicationInstance();
        EventManager events = EventManager.getInstance(app);

        events.logEvent(app, null, null, EventManager.LOG_CRITICAL_LEVEL, "SDK", "data layer test", "label");
        // No wait here: logEvent has to have stored the event by the time it returns.
        assertTrue(hasAction(events.getNextBulk(app).getEventArrayList(), "data layer test"));

        // a sync already running (the SDK's init starts one) drops the request: ask until one takes it
        assertTrue(AppTestSupport.waitUntil(() -> {
            // Every poll sends a fresh sync request, so a request dropped because another sync was
            // running is retried until one pass runs and clears the event.
            events.startEventsSync(app);
            return !hasAction(events.getNextBulk(app).getEventArrayList(), "data layer test");
        }, 20000));
    }
}
