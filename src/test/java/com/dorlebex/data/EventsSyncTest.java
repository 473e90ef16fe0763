package com.dorlebex.data;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeEvent;
import com.dorlebex.events.Event;
import com.dorlebex.events.EventLogDatabaseManager;
import com.dorlebex.events.EventManager;
import com.dorlebex.lib.event_loger.SyncEventService;
import com.dorlebex.testsupport.AppTestSupport;
import com.dorlebex.testsupport.DorlebexTestRunner;
import com.dorlebex.ui.activities.main_activity.MainActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Job 3: events are stored, then sent to the analytics address and removed once the server took them. */
@RunWith(DorlebexTestRunner.class)
public class EventsSyncTest {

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
        ActivityController<MainActivity> controller = ServerStart.start();
        DorlebexApplication app = DorlebexApplication.getApplicationInstance();
        com.dorlebex.lib.event_loger.database.EventLogDatabaseManager db =
                new com.dorlebex.lib.event_loger.database.EventLogDatabaseManager(app);

        LogEventHelperTypeEvent.sendActionLog(app, "data layer test");
        assertTrue(AppTestSupport.waitUntil(() -> hasAction(db.getDorlebexEventsTable().getDorlebexEvents(1000), "data layer test"), 10000));

        controller.pause(); // MainActivity.onPause starts the sync service
        Intent sync = shadowOf(app).getNextStartedService();
        while (sync != null && !SyncEventService.class.getName().equals(sync.getComponent().getClassName())) {
            sync = shadowOf(app).getNextStartedService();
        }
        assertNotNull(sync);
        Robolectric.buildService(SyncEventService.class, sync).create().startCommand(0, 1);
        assertTrue(AppTestSupport.waitUntil(() -> !hasAction(db.getDorlebexEventsTable().getDorlebexEvents(1000), "data layer test"), 20000));
    }

    @Test
    public void sdkEventsAreSentByEventManager() throws Exception {
        ServerStart.start();
        DorlebexApplication app = DorlebexApplication.getApplicationInstance();
        EventLogDatabaseManager db = new EventLogDatabaseManager(app);

        EventManager.getInstance(app).logEvent(app, null, null, EventManager.LOG_CRITICAL_LEVEL, "SDK", "data layer test", "label");
        assertTrue(hasAction(db.getEventsTable().getEvents(1000), "data layer test"));

        EventManager.getInstance(app).startEventsSync(app);
        assertTrue(AppTestSupport.waitUntil(() -> !hasAction(db.getEventsTable().getEvents(1000), "data layer test"), 20000));
    }
}
