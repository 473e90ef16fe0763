/*
 * Seeds the database through a first launch. It then reads the parent, the first kid and one app
 * property back through the content providers and compares each with the tables.
 */
package com.dorlebex.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.lib.app.data_infrastructure.KidData;
import com.dorlebex.lib.app.data_infrastructure.ParentData;
import com.dorlebex.lib.content_provider.AppPropertiesContentProvider;
import com.dorlebex.lib.content_provider.KidsDataContentProvider;
import com.dorlebex.lib.content_provider.ParentDataContentProvider;
import com.dorlebex.lib.database.general.DatabaseManager;
import com.dorlebex.testsupport.AppTestSupport;
import com.dorlebex.testsupport.DorlebexTestRunner;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The kid, parent and app-properties data the app stored are read back through its content providers. */
@RunWith(DorlebexTestRunner.class)
public class ContentProvidersTest {

    @Test
    public void providersServeTheStoredData() throws Exception {
        DataStart.pressStart(DataStart.startProgram().get()); // a first launch stores the guest parent and kid
        DorlebexApplication app = DorlebexApplication.getApplicationInstance();
        DatabaseManager db = app.getDatabase();
        // Polls up to 20 seconds until a parent row and at least one kid row exist, because the
        // Start press stores them while the test keeps running.
        assertTrue(AppTestSupport.waitUntil(() -> db.getParentTable().loadParent() != null
                && !db.getKidsTable().loadKids(null).isEmpty(), 20000));

        ParentData parent = ParentDataContentProvider.loadParentGlobal(app);
        // Only the e-mail is compared; other parent fields are not checked.
        assertEquals(db.getParentTable().loadParent().getEmail(), parent.getEmail());

        ArrayList<KidData> kids = KidsDataContentProvider.loadKidsGlobal(app, null);
        // Only the first kid's ID is compared, read with a null filter on both sides.
        assertEquals(db.getKidsTable().loadKids(null).get(0).getKidID(), kids.get(0).getKidID());

        // The property goes straight into the table, so reading "fr" back shows the provider
        // serves what that table holds.
        db.getAppPropertiesTable().insertProperty(new JSONObject().put("APP_PROPERTY_SELECTED_LANGUAGE", "fr"));
        assertEquals("fr", AppPropertiesContentProvider.loadAppProperty(app, "APP_PROPERTY_SELECTED_LANGUAGE"));
    }
}
