/*
 * Checks the daily play limit from start to end under Robolectric. A limit of "00:04" is saved on
 * the parental page, the session is reloaded so its kid data carries the limit, and DorlebexTimer
 * is armed through checkIfKidCanPlay. The main looper's clock is then moved forward, 60 s to reach
 * the reminder and 185 s more to reach the time-out, and the time-out dialog's ActionButton is
 * expected to lead to PasswordDialog.
 */
package com.dorlebex.parental;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorlebex.R;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.dorlebex_timer.DorlebexTimer;
import com.dorlebex.dorlebex_timer.TimeOutDialog;
import com.dorlebex.dorlebex_timer.TimeReminderDialog;
import com.dorlebex.lib.shared_preferences.GeneralSharedPreferences;
import com.dorlebex.testsupport.AppTestSupport;
import com.dorlebex.testsupport.DorlebexTestRunner;
import com.dorlebex.ui.activities.main_activity.MainActivity;
import com.dorlebex.ui.dialogs.PasswordDialog;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

/** With a daily limit the kid gets the reminders, then the time-out dialog, whose "add time" asks for the parent. */
@RunWith(DorlebexTestRunner.class)
public class TimeLimitTest {

    @Test
    public void dailyLimitRemindsThenTimesOutAndAddTimeAsksForThePassword() throws Exception {
        MainActivity activity = ParentalTestSupport.startLoggedInWithKid().get();
        DorlebexApplication app = DorlebexApplication.getApplicationInstance();
        ParentalTestSupport.saveKidTimerOnParentalPage(ParentalTestSupport.parentalPageUrl(), "00:04");
        ParentalTestSupport.validate();
        // Reloading after validate lets the active session pick up the saved limit; the timer
        // below is given that session's kid data.
        app.reloadActiveSession();
        ShadowSettings.setCanDrawOverlays(true);
        // the app is in front (MainActivity records it in the background)
        assertTrue(AppTestSupport.waitUntil(() -> GeneralSharedPreferences.getIsApplicationRunning(app), 60000));

        DorlebexTimer timer = app.getDorlebexTimer();
        timer.setActiveKidData(app.getActiveSession().getKidData());
        // With time left, the check must answer true. The clock advances below then drive the
        // timer from this point.
        assertTrue(timer.checkIfKidCanPlay(activity, true));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60)); // 3 minutes left
        assertTrue(ShadowDialog.getLatestDialog() instanceof TimeReminderDialog && ShadowDialog.getLatestDialog().isShowing());

        // Another 185 s, 245 s since the check, moves the timer past the reminder to its end, so
        // the latest dialog is now TimeOutDialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(185));
        assertTrue(ShadowDialog.getLatestDialog() instanceof TimeOutDialog && ShadowDialog.getLatestDialog().isShowing());

        ShadowDialog.getLatestDialog().findViewById(R.id.ActionButton).performClick();
        // One more second on the main looper lets the click's queued work show PasswordDialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ShadowDialog.getLatestDialog() instanceof PasswordDialog && ShadowDialog.getLatestDialog().isShowing());
    }
}
