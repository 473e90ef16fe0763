/*
 * Checks the app's first start: the splash's language and terms rows, the next fragment type
 * FragmentsEngine reports before and after Start, and that a guest who passes through the intro
 * ends with a guest parent, one guest kid and a desktop. start records every ActivityController in
 * STARTED so @After can tear each one down. shown finds a visible fragment of a type, waitShown
 * polls it through AppTestSupport.waitUntil, and acceptAndStart ticks the terms and presses Start
 * for both tests.
 */
package com.dorlebex.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;

import com.dorlebex.R;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.lib.app.data_infrastructure.KidData;
import com.dorlebex.lib.app.data_infrastructure.ParentData;
import com.dorlebex.testsupport.AppTestSupport;
import com.dorlebex.testsupport.DorlebexTestRunner;
import com.dorlebex.ui.activities.main_activity.MainActivity;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.BaseFragmentEngine;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.FragmentsEngine;
import com.dorlebex.ui.activities.main_activity.fragments.desktop_flow_fragments.DesktopFlowFragment;
import com.dorlebex.ui.activities.main_activity.fragments.first_time_flow_fragments.intro_fragment.IntroFragment;
import com.dorlebex.ui.activities.main_activity.fragments.splash_fragment.SplashFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

/** The program's start (splash) and the guest start. */
@RunWith(DorlebexTestRunner.class)
public class StartFlowTest {

    /**
     * Holds the controllers for one test only, because destroyActivities empties it afterwards.
     */
    static final List<ActivityController<MainActivity>> STARTED = new ArrayList<>();

    /** The program's start; the Activity is destroyed after the test (its receivers are app-wide). */
    static MainActivity start() {
        ActivityController<MainActivity> controller = AppTestSupport.startProgram();
        STARTED.add(controller);
        return controller.get();
    }

    @After
    public void destroyActivities() {
        for (ActivityController<MainActivity> controller : STARTED) {
            try {
                // The teardown calls follow the lifecycle order. A controller whose Activity has
                // already gone may throw, and the loop goes on to the rest.
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        STARTED.clear();
    }

    static <T extends Fragment> T shown(MainActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // The first visible match in the fragment manager's list is returned, or null when
            // none is visible.
            if (type.isInstance(f) && f.isVisible()) {
                return type.cast(f);
            }
        }
        return null;
    }

    static <T extends Fragment> T waitShown(MainActivity activity, Class<T> type, long millis) {
        assertTrue(type.getSimpleName() + " shown", AppTestSupport.waitUntil(() -> shown(activity, type) != null, millis));
        // The fragment is looked up again after the wait, so it is null if it went away in
        // between.
        return shown(activity, type);
    }

    /** The splash's content after its logo animation; ticks the terms box and presses Start. */
    static void acceptAndStart(MainActivity activity) {
        View splash = waitShown(activity, SplashFragment.class, 10000).getView();
        assertTrue(AppTestSupport.waitUntil(() -> splash.findViewById(R.id.UserLanguageLinearLayout).isShown(), 5000));
        Button start = splash.findViewById(R.id.StartDorlebexButton);
        assertFalse("Start waits for the terms", start.isEnabled());
        // Unlike PhoneScreensWalkTest, this clicks the view directly and sends no touch.
        splash.findViewById(R.id.CheckBoxContainer).performClick();
        assertTrue(start.isEnabled());
        start.performClick();
    }

    @Before
    public void grantPermissions() throws Exception {
        // LocalBroadcastManager is a process-wide singleton: drop the one (and the broadcasts still
        // queued in it) that an earlier test's Activities left behind
        java.lang.reflect.Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Permissions are granted on the application's shadow before any Activity starts.
        shadowOf(DorlebexApplication.getApplicationInstance()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void launcherShowsSplashAndStartMovesOnAsNextFragmentTypeSays() {
        MainActivity activity = start();
        View splash = waitShown(activity, SplashFragment.class, 10000).getView();
        assertTrue(AppTestSupport.waitUntil(() -> splash.findViewById(R.id.UserLanguageLinearLayout).isShown(), 5000));
        assertTrue(splash.findViewById(R.id.LanguageViewContainer).isShown());
        assertTrue(splash.findViewById(R.id.PrivacyAndPolicyContainerLinearLayout).isShown());
        // Before Start, the next type is INTRO. Once the desktop shows, it is DESKTOP.
        assertEquals(BaseFragmentEngine.FRAGMENT_TYPE.INTRO, FragmentsEngine.getNextFragmentType());

        acceptAndStart(activity);

        waitShown(activity, DesktopFlowFragment.class, 20000);
        assertEquals(BaseFragmentEngine.FRAGMENT_TYPE.DESKTOP, FragmentsEngine.getNextFragmentType());
    }

    @Test
    public void guestThroughIntroGetsLocalGuestParentAndKidAndDesktop() throws Exception {
        DorlebexApplication app = DorlebexApplication.getApplicationInstance();
        MainActivity activity = start();
        // the intro shows when the server's properties ask for it
        AppTestSupport.waitUntil(() -> app.getServerProperties().getProperties().has("is_show_intro_animation"), 3000);
        app.getServerProperties().getProperties().put("is_show_intro_animation", "1");

        acceptAndStart(activity);
        waitShown(activity, IntroFragment.class, 10000);
        // A long wait covers the time the intro takes to hand over to the desktop.
        waitShown(activity, DesktopFlowFragment.class, 60000);

        ParentData parent = app.getDatabase().getParentTable().loadParent();
        assertTrue(parent.getIsGuest());
        assertEquals(app.getString(R.string.GUEST_USER_ID), parent.getParentID());
        ArrayList<KidData> kids = app.getDatabase().getKidsTable().loadKids(null);
        // The guest start must leave exactly one kid, with the guest kid id.
        assertEquals(1, kids.size());
        assertEquals(app.getString(R.string.GuestKidID), kids.get(0).getKidID());
        assertNotNull(app.getActiveSession().getParentData());
    }
}
