package com.dorlebex.data;

import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.lib.app.data_infrastructure.ParentData;
import com.dorlebex.lib.server_connect.api.BaseAPIManager;
import com.dorlebex.lib.server_connect.api.WebServiceResult;
import com.dorlebex.testsupport.AppTestSupport;
import com.dorlebex.testsupport.DorlebexTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 5: the parent of the old version's dorlebex_data database is logged in at start. */
@RunWith(DorlebexTestRunner.class)
public class MigrationFromV2Test {

    @Test
    public void oldVersionParentIsMigratedAtStart() throws Exception {
        DorlebexApplication app = DorlebexApplication.getApplicationInstance();
        final String email = "v2parent" + System.nanoTime() + "@example.com";
        final AtomicBoolean created = new AtomicBoolean();
        app.getDorlebexApiManager().createAccount(new ArrayList<>(Arrays.asList("secret1", email, "en")),
                new BaseAPIManager.WebServiceResultCallback<com.dorlebex.lib.app.data_infrastructure.RegistrationData>() {
                    @Override
                    public void onResult(WebServiceResult<?> result) {
                        created.set(result != null && result.getData() != null);
                    }

                    @Override
                    public void onError(String errorMessage) {
                    }
                });
        assertTrue(AppTestSupport.waitUntil(created::get, 20000));

        // the old version's database, as version 2 left it
        app.getDatabasePath("dorlebex_data").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("dorlebex_data"), null);
        old.execSQL("CREATE TABLE parent (email TEXT, password TEXT, language TEXT, is_guest INTEGER)");
        ContentValues row = new ContentValues();
        row.put("email", email);
        row.put("password", "secret1");
        row.put("language", "en");
        row.put("is_guest", 0);
        old.insert("parent", null, row);
        old.close();

        ServerStart.start();
        assertTrue(AppTestSupport.waitUntil(() -> {
            ParentData parent = app.getDatabase().getParentTable().loadParent();
            return parent != null && !parent.getIsGuest() && email.equals(parent.getEmail());
        }, 30000));
    }
}
