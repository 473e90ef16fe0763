/*
 * A single long test of the path from the parental page to the device: a parent with a kid is
 * created on the stub server, signs in through the app's own login screen and picks the kid, then
 * sets a 01:15 daily limit and quitting by password on the parental page. After the activity is
 * destroyed and started again, the start's validation stores the settings, the desktop's clock
 * shows the time left, and the quit button asks for the parent's password and refuses a wrong one.
 * The helpers shown and waitShown find the visible fragment of a given type.
 */
package com.dorlebex.parental;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlebex.R;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.dorlebex_timer.TimeReminderDialog;
import com.dorlebex.lib.shared_preferences.GeneralSharedPreferences;
import com.dorlebex.testsupport.AppTestSupport;
import com.dorlebex.testsupport.DorlebexTestRunner;
import com.dorlebex.ui.activities.main_activity.MainActivity;
import com.dorlebex.ui.activities.main_activity.fragments.desktop_flow_fragments.DesktopFlowFragment;
import com.dorlebex.ui.activities.main_activity.fragments.first_time_flow_fragments.login_fragment.LoginFragment;
import com.dorlebex.ui.dialogs.BasicMessageDialog;
import com.dorlebex.ui.dialogs.PasswordDialog;
import com.dorlebex.ui.dialogs.select_kid_dialog.SelectKidDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

/** What the parent changes on the parental page reaches the signed-in device at the program's next start. */
@RunWith(DorlebexTestRunner.class)
public class RevalidationTest {

    /**
     * Returns the first added fragment of the given type that is also visible, or null; hidden
     * fragments of that type are skipped.
     */
    private static Fragment shown(MainActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    private static void waitShown(MainActivity activity, Class<? extends Fragment> type) {
        // Fails with the fragment type's simple name if it is not visible within 30 s.
        assertTrue(type.getSimpleName() + " shown", AppTestSupport.waitUntil(() -> shown(activity, type) != null, 30000));
    }

    @Test
    public void timeLimitAndQuitPasswordSetOnTheParentalPageShowOnTheDesktopAfterTheNextStart() throws Exception {
        DorlebexApplication app = DorlebexApplication.getApplicationInstance();
        // The three permissions are granted before the first start, the same three the permission
        // request asks for.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        ActivityController<MainActivity> first = AppTestSupport.startProgram();
        MainActivity activity = first.get();
        // The account exists only on the server; the device is still signed out.
        ParentalTestSupport.createParentWithKid();

        // first use: terms and Start, then the parent signs in from the kid zone's Log in
        assertTrue(AppTestSupport.waitUntil(() -> activity.findViewById(R.id.UserLanguageLinearLayout).isShown(), 10000));
        // The terms checkbox must be ticked before Start.
        activity.findViewById(R.id.CheckBoxContainer).performClick();
        activity.findViewById(R.id.StartDorlebexButton).performClick();
        waitShown(activity, DesktopFlowFragment.class);
        activity.findViewById(R.id.LogInButtonTextView).performClick();
        waitShown(activity, LoginFragment.class);
        // The visible LoginFragment's view, where the parent's email and password are typed.
        View login = shown(activity, LoginFragment.class).getView();
        ((EditText) login.findViewById(R.id.EmailEditText)).setText(ParentalTestSupport.sEmail);
        ((EditText) login.findViewById(R.id.PasswordEditText)).setText(ParentalTestSupport.PASSWORD);
        login.findViewById(R.id.LoginButton).performClick();
        waitShown(activity, DesktopFlowFragment.class);
        // A non-guest parent in the active session shows the login stored the real account.
        assertFalse(app.getActiveSession().getParentData().getIsGuest());
        // the desktop asks whose it is: the kid taps her name
        assertTrue(AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof SelectKidDialog && ShadowDialog.getLatestDialog().isShowing(), 10000));
        RecyclerView kids = ShadowDialog.getLatestDialog().findViewById(R.id.RecyclerView);
        // The single kid's row must be bound before it can be tapped.
        assertTrue(AppTestSupport.waitUntil(() -> kids.findViewHolderForAdapterPosition(0) != null, 5000));
        kids.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The tap makes the signed-up kid the session's active kid.
        assertTrue(AppTestSupport.waitUntil(() -> ParentalTestSupport.sKidId.equals(app.getActiveSession().getActiveKidID()), 10000));

        // the parent sets a daily limit and the quit password on the parental page
        ParentalTestSupport.saveKidFormOnParentalPage(ParentalTestSupport.parentalPageUrl(),
                "isTimer=1&dailyStartTimeLimit=00:00&dailyEndTimeLimit=23:59&dailyTimeLimit=01:15&isQuitWithPassword=1");
        // The first activity is destroyed, so the settings can arrive only through the next start.
        first.pause().stop().destroy();

        // the next start revalidates the parent; the desktop shows the answer when the kid comes back to it
        ActivityController<MainActivity> second = AppTestSupport.startProgram();
        MainActivity desktop = second.get();
        // Drawing over other apps is reported as allowed from here on.
        ShadowSettings.setCanDrawOverlays(true);
        waitShown(desktop, DesktopFlowFragment.class);
        assertTrue("the start's ValidateUser stored the new settings",
                AppTestSupport.waitUntil(() -> app.getDatabase().getKidsTable().loadKids(null).get(0).getIsTimerEnabled(), 20000));
        // Pausing and resuming the desktop lets it show what the validation stored.
        second.pause().resume();
        // Waits up to 30 s for the shared preference that marks the application as running.
        assertTrue(AppTestSupport.waitUntil(() -> GeneralSharedPreferences.getIsApplicationRunning(app), 30000));

        View clock = desktop.findViewById(R.id.ActionClockTimerButton);
        assertTrue("clock shown", AppTestSupport.waitUntil(clock::isShown, 10000));
        // The clock button opens the time-reminder dialog.
        clock.performClick();
        assertTrue(AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof TimeReminderDialog && ShadowDialog.getLatestDialog().isShowing(), 5000));
        String left = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.DialogTitleTextView)).getText().toString();
        // With a 01:15 limit the time left reads 1 hour and 1x minutes, such as 1 hour and 15 or
        // 14; only the first minute digit is checked, since some time may already have passed.
        assertTrue(left, left.startsWith("1" + desktop.getString(R.string.TimeLeftHour) + desktop.getString(R.string.TimeLeftAnd) + "1"));

        // Quitting now goes through the password dialog, because the form set
        // isQuitWithPassword=1.
        desktop.findViewById(R.id.Xbutton).performClick();
        assertTrue(AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof PasswordDialog && ShadowDialog.getLatestDialog().isShowing(), 5000));
        // only the parent's password lets the kid quit
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.PasswordEditText)).setText("exitkidapp");
        ShadowDialog.getLatestDialog().findViewById(R.id.ActionButton).performClick();
        // A wrong password brings the message dialog instead of quitting.
        assertTrue("refused", AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof BasicMessageDialog, 5000));
        // The desktop is still running after the refusal.
        assertFalse(desktop.isFinishing());
    }
}
