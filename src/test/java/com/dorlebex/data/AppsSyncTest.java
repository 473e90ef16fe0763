/*
 * Tests app sync against the stub server. A launcher app installed before start and one added
 * later must both end up stored as synced and allowed. A removed app must leave the apps table. A
 * kid one day short of eight must see an app allowed for ages 2 to 7.
 */
package com.dorlebex.data;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.desktop.DesktopTestBase;
import com.dorlebex.lib.app.data_infrastructure.ApplicationData;
import com.dorlebex.parental.ParentalTestSupport;
import com.dorlebex.testsupport.AppTestSupport;
import com.dorlebex.testsupport.DorlebexTestRunner;
import com.dorlebex.ui.activities.main_activity.MainActivity;
import com.dorlebex.ui.activities.main_activity.fragments.desktop_flow_fragments.DesktopFlowFragment;
import com.dorlebex.ui.activities.main_activity.fragments.desktop_flow_fragments.inner_views.DesktopViewPagerPageLobby;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowPackageManager;

/** Installed apps are checked against the server's allow-list at start; added and removed apps follow. */
@RunWith(DorlebexTestRunner.class)
public class AppsSyncTest {

    /**
     * Adds a fake activity with a MAIN/LAUNCHER filter to Robolectric's package manager, so the
     * package shows as a launchable app.
     */
    private static void installLauncherApp(DorlebexApplication app, String packageName) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /**
     * True only when the first stored row for the package is both synced and allowed; a null or
     * empty list gives false, so the poll keeps waiting.
     */
    private static boolean allowedByServer(DorlebexApplication app, String packageName) {
        ArrayList<ApplicationData> apps = app.getDatabase().getAppsTable().loadApps(packageName);
        // the local fallback (no server answer) marks apps synced but never allowed
        return apps != null && !apps.isEmpty() && apps.get(0).getIsSynced() && apps.get(0).getIsAllowedByDorlebex();
    }

    @Test
    public void installedAndAddedAppsAreSyncedWithServer() throws Exception {
        DorlebexApplication app = DorlebexApplication.getApplicationInstance();
        // Installed before startProgram so the start-up scan can see it.
        installLauncherApp(app, "com.example.kidgame");
        DataStart.startProgram();
        assertTrue(AppTestSupport.waitUntil(() -> allowedByServer(app, "com.example.kidgame"), 30000));
        // the preloaded apps (raw dorlebex_preloaded_apps) are stored beside them
        assertTrue(app.getDatabase().getAppsTable().loadApps("com.dorlebex.apps.videos").get(0).getIsPreloaded());

        installLauncherApp(app, "com.example.kidpaint");
        // The package is added to the package manager before the ADDED broadcast, so it is present
        // when the broadcast is handled.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.kidpaint")));
        assertTrue(AppTestSupport.waitUntil(() -> allowedByServer(app, "com.example.kidpaint"), 20000));

        // REMOVED is sent without taking the activity out of the shadow package manager, yet the
        // row must still disappear.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.kidpaint")));
        assertTrue(AppTestSupport.waitUntil(() -> app.getDatabase().getAppsTable().loadApps("com.example.kidpaint").isEmpty(), 10000));
    }

    @Test
    public void aKidWhoseBirthdayIsStillAheadThisYearGetsTheAppsOfHerAge() throws Exception {
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.DAY_OF_MONTH, 1);
        // Eight years back from tomorrow puts the eighth birthday one day ahead, so counting whole
        // years gives 7, inside the 2-to-7 range.
        birth.add(Calendar.YEAR, -8); // 7 years old, 8 tomorrow
        DorlebexApplication app = DorlebexApplication.getApplicationInstance();
        installLauncherApp(app, "com.example.kids.abc"); // the server allows it for ages 2 to 7
        // The birth time is passed as whole Unix seconds in a string, milliseconds divided by
        // 1000.
        MainActivity activity = ParentalTestSupport.startLoggedInWithKid(String.valueOf(birth.getTimeInMillis() / 1000)).get();
        DesktopFlowFragment desktop = DesktopTestBase.openDesktop(activity);
        DesktopViewPagerPageLobby lobby = (DesktopViewPagerPageLobby) desktop.mDesktopInnerViewContent.get(DesktopFlowFragment.DESKTOP_VIEW);
        // The lobby is the desktop's inner view at DESKTOP_VIEW; a negative grid position means
        // the app is not in the kid's lobby.
        assertTrue("in her lobby", AppTestSupport.waitUntil(() -> lobby.getAppGridPositionByPackageName("com.example.kids.abc") >= 0, 30000));
    }
}
