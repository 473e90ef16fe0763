/*
 * Checks one program start end to end. The library's server URL must come from the string
 * resources, and the four core tables must exist in SQLite. Server properties must arrive from the
 * stub server, and the start must log its own events.
 */
package com.dorlebex.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.lib.application.LibApplication;
import com.dorlebex.lib.database.general.DatabaseManager;
import com.dorlebex.lib.event_loger.DorlebexEventManager;
import com.dorlebex.testsupport.AppTestSupport;
import com.dorlebex.testsupport.DorlebexTestRunner;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The Application starts, reads its settings, creates its tables and stores the server's properties. */
@RunWith(DorlebexTestRunner.class)
public class ApplicationStartTest {

    @Test
    public void startCreatesTablesAndStoresServerProperties() throws Exception {
        DataStart.startProgram();
        DorlebexApplication app = DorlebexApplication.getApplicationInstance();

        // The URL the library connects to must equal the PROPERTY_SERVER_CONNECTION_URL string
        // resource.
        assertEquals(app.getString(com.dorlebex.google.R.string.PROPERTY_SERVER_CONNECTION_URL), LibApplication.getServerConnectionURL());

        DatabaseManager db = app.getDatabase();
        Set<String> tables = new HashSet<>();
        // Lists the tables by querying sqlite_master with the bound type "table", which leaves out
        // indexes, views and triggers.
        Cursor c = db.openDatabase().rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[]{"table"});
        while (c.moveToNext()) {
            tables.add(c.getString(0));
        }
        c.close();
        // closeDatabase pairs with the openDatabase call above and runs only after the cursor is
        // closed.
        db.closeDatabase();
        // The set itself is the failure message, so a missing table shows which tables did exist.
        assertTrue(tables.toString(), tables.contains("KidsTable") && tables.contains("ParentTable")
                && tables.contains("AppsTable") && tables.contains("ServerDefinedPropertiestTable"));

        // html_video_player_url comes from the stub server (https, on this machine), not the built-in default
        assertTrue(AppTestSupport.waitUntil(() -> db.getServerDefinedProperties().loadAppProperties()
                .getHtmlVideoPlayerUrl().startsWith(LibApplication.getServerConnectionURL()), 20000));
        // the start's own events are in the event database
        assertTrue(AppTestSupport.waitUntil(() -> !DorlebexEventManager.getNextBulk(app).getDorlebexEventArrayList().isEmpty(), 10000));
    }
}
