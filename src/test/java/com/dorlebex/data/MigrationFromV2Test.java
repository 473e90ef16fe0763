/*
 * Checks that a parent stored by the app's earlier database is signed in on first start. The test
 * first creates a matching account with one kid on the test server through the app's API manager.
 * It then writes a "dorlebex_data" SQLite file with the old one-table parent schema and a row for
 * that account. Only after that does it start the program and press start. The order matters,
 * because the old row must point at an account the server already has. The test passes once the
 * current database holds that parent as a non-guest, together with at least one kid.
 */
package com.dorlebex.data;

import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.lib.app.data_infrastructure.ParentData;
import com.dorlebex.lib.app.data_infrastructure.RegistrationData;
import com.dorlebex.lib.server_connect.api.BaseAPIManager;
import com.dorlebex.lib.server_connect.api.WebServiceResult;
import com.dorlebex.testsupport.AppTestSupport;
import com.dorlebex.testsupport.DorlebexTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The parent of the old version's dorlebex_data database is logged in at start. */
@RunWith(DorlebexTestRunner.class)
public class MigrationFromV2Test {

    /** Calls the app's API manager and waits for the answer's data. */
    private static <T> T call(java.util.function.Consumer<BaseAPIManager.WebServiceResultCallback<T>> request) {
        // An AtomicReference carries the answer from the callback, which may run on another
        // thread, to the waiting test thread.
        final AtomicReference<Object> data = new AtomicReference<>();
        request.accept(new BaseAPIManager.WebServiceResultCallback<T>() {
            @Override
            public void onResult(WebServiceResult<?> result) {
                // Only the result's data is kept. A null data value leaves the reference empty, so
                // the wait below times out and the assertion fails.
                data.set(result.getData());
            }

            @Override
            public void onError(String errorCode) {
            }
        });
        assertTrue(AppTestSupport.waitUntil(() -> data.get() != null, 20000));
        // The cast is unchecked: each caller's type argument has to match what that request's
        // result data really holds.
        @SuppressWarnings("unchecked") T t = (T) data.get();
        return t;
    }

    @Test
    public void oldVersionParentIsMigratedAtStart() throws Exception {
        DorlebexApplication app = DorlebexApplication.getApplicationInstance();
        // nanoTime makes the email unique on each run, so the test server never already holds the
        // account.
        final String email = "v2parent" + System.nanoTime() + "@example.com";
        // the account (with a kid) that the version 2 user had on the server
        RegistrationData account = MigrationFromV2Test.<RegistrationData>call(cb ->
                app.getDorlebexApiManager().createAccount(new ArrayList<>(Arrays.asList("secret1", email, "en")), cb));
        // The birth time is in seconds, six 365-day years back: 6 × 365 × 86400 = 189,216,000
        // seconds before the current second.
        MigrationFromV2Test.<String>call(cb -> app.getDorlebexApiManager().addNewKid(new ArrayList<>(Arrays.asList(
                account.getUserID(), "Dana", String.valueOf(System.currentTimeMillis() / 1000 - 6L * 365 * 86400), "girl", "[\"en\"]")), cb));

        // the old version's database, as version 2 left it
        app.getDatabasePath("dorlebex_data").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("dorlebex_data"), null);
        // This is the old parent table. Its email, password and language match the values the
        // account was created with above.
        old.execSQL("CREATE TABLE parent (email TEXT, password TEXT, language TEXT, is_guest INTEGER)");
        ContentValues row = new ContentValues();
        row.put("email", email);
        row.put("password", "secret1");
        row.put("language", "en");
        // is_guest 0 marks a registered parent, so the migrated parent must come out as a
        // non-guest.
        row.put("is_guest", 0);
        old.insert("parent", null, row);
        // Closing the database before the program starts lets the app open the file with the row
        // already written.
        old.close();

        DataStart.pressStart(DataStart.startProgram().get());
        // All three checks must hold together: a parent is loaded, it is not a guest, its email is
        // the one created above, and the server's kid has been brought into the kids table.
        assertTrue(AppTestSupport.waitUntil(() -> {
            ParentData parent = app.getDatabase().getParentTable().loadParent();
            return parent != null && !parent.getIsGuest() && email.equals(parent.getEmail())
                    && !app.getDatabase().getKidsTable().loadKids(null).isEmpty();
        }, 30000));
    }
}
