package com.dorlebex.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.dorlebex.R;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.lib.app.data_infrastructure.ApplicationData;
import com.dorlebex.testsupport.AppTestSupport;
import com.dorlebex.testsupport.DorlebexTestRunner;
import com.dorlebex.ui.activities.main_activity.MainActivity;
import com.dorlebex.ui.activities.main_activity.fragments.desktop_flow_fragments.DesktopFlowFragment;
import com.dorlebex.ui.activities.main_activity.fragments.desktop_flow_fragments.inner_views.DesktopViewPagerPageLobby;
import com.dorlebex.ui.activities.main_activity.fragments.gallery_related_fragments.GalleryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Jobs 1-3 of the kid desktop: the desktop with its pages, opening apps, a content gallery with the coins balance. */
@RunWith(DorlebexTestRunner.class)
public class DesktopJobsTest {

    private static <T extends Fragment> T shown(MainActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isVisible()) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** First use: the kid accepts the terms on the splash and taps Start (permissions granted). */
    private static DesktopFlowFragment openDesktop(MainActivity activity) {
        shadowOf(DorlebexApplication.getApplicationInstance()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (AppTestSupport.waitUntil(() -> activity.findViewById(R.id.acceptEulaCheckBox).isShown(), 10000)) {
            activity.findViewById(R.id.acceptEulaCheckBox).performClick();
            activity.findViewById(R.id.StartDorlebexButton).performClick();
        }
        assertTrue("desktop shown", AppTestSupport.waitUntil(() -> shown(activity, DesktopFlowFragment.class) != null, 30000));
        return shown(activity, DesktopFlowFragment.class);
    }

    private static DesktopViewPagerPageLobby lobby(DesktopFlowFragment desktop) {
        return (DesktopViewPagerPageLobby) desktop.mDesktopInnerViewContent.get(DesktopFlowFragment.DESKTOP_VIEW);
    }

    @Test
    public void desktopShowsLobbyAppsAndPagesToMyZone() {
        MainActivity activity = AppTestSupport.startProgram().get();
        DesktopFlowFragment desktop = openDesktop(activity);

        assertTrue("lobby lists the kid's apps", AppTestSupport.waitUntil(() -> lobby(desktop).getAdapter().getItemCount() > 0, 20000));
        assertEquals(DesktopFlowFragment.DESKTOP_VIEW, desktop.mViewPager.getCurrentItem());

        desktop.mViewPager.setCurrentItem(DesktopFlowFragment.KID_ZONE_VIEW, false);
        AppTestSupport.idle();
        assertEquals(DesktopFlowFragment.KID_ZONE_VIEW, desktop.mViewPager.getCurrentItem());
    }

    @Test
    public void lobbyLaunchesInstalledAppWithKidExtrasAndOpensPseudoApps() {
        DorlebexApplication app = DorlebexApplication.getApplicationInstance();
        ComponentName main = new ComponentName("com.example.kidgame", "com.example.kidgame.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);

        MainActivity activity = AppTestSupport.startProgram().get();
        DesktopViewPagerPageLobby lobby = lobby(openDesktop(activity));

        ApplicationData game = new ApplicationData();
        game.setPackageName("com.example.kidgame");
        lobby.openApplication(game);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.kidgame", started.getComponent().getPackageName());
        assertEquals(app.getActiveSession().getActiveKidID(), started.getStringExtra("dorlebexKidId"));

        ApplicationData videos = new ApplicationData();
        videos.setPackageName("com.dorlebex.apps.videos");
        lobby.openApplication(videos);
        assertTrue("videos gallery opens", AppTestSupport.waitUntil(() -> shown(activity, GalleryFragment.class) != null, 10000));
    }

    @Test
    public void galleryLoadsItsFirstPageFromTheServer() {
        MainActivity activity = AppTestSupport.startProgram().get();
        DesktopViewPagerPageLobby lobby = lobby(openDesktop(activity));

        ApplicationData games = new ApplicationData();
        games.setPackageName("com.dorlebex.apps.online_games");
        lobby.openApplication(games);
        assertTrue("games gallery opens", AppTestSupport.waitUntil(() -> shown(activity, GalleryFragment.class) != null, 10000));
        GalleryFragment gallery = shown(activity, GalleryFragment.class);
        assertTrue("first page of games shown", AppTestSupport.waitUntil(() -> gallery.mAdapter.getItemCount() > 0, 20000));
        TextView coins = (TextView) gallery.getView().findViewById(R.id.ConinsBalanceTextView);
        assertEquals(String.valueOf(DorlebexApplication.getApplicationInstance().getActiveSession().getKidData().getCoinsBalance()),
                coins.getText().toString());
    }
}
