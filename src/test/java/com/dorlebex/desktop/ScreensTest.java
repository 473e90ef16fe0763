/*
 * UI tests for the desktop's My Zone toggle and for creating a kid profile through the guest login
 * flow. The first test registers a kid, so the avatar container opens My Zone and then works as
 * Home. The second creates a parent account on the server and logs in through the guest dialog. It
 * then fills the kid form, picks languages in the multi-checkbox dialog, and reads the parental
 * control page over HTTP to confirm that the kid and the languages were saved. waitDialog and the
 * base class helpers poll for each screen before acting on it.
 */
package com.dorlebex.desktop;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import com.dorlebex.R;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.testsupport.AppTestSupport;
import com.dorlebex.testsupport.DorlebexTestRunner;
import com.dorlebex.ui.activities.main_activity.MainActivity;
import com.dorlebex.ui.activities.main_activity.fragments.desktop_flow_fragments.DesktopFlowFragment;
import com.dorlebex.ui.activities.main_activity.fragments.first_time_flow_fragments.login_fragment.LoginFragment;
import com.dorlebex.ui.activities.main_activity.fragments.first_time_flow_fragments.registration_flow.create_avatar_fragment.CreateAvatarFragment;
import com.dorlebex.ui.activities.main_activity.fragments.first_time_flow_fragments.registration_flow.create_kid_profile_fragment.CreateKidProfileFragment;
import com.dorlebex.ui.dialogs.BirthdateDialog;
import com.dorlebex.ui.dialogs.GuestModeCreateAcountDialog;
import com.dorlebex.ui.dialogs.MultiCheckboxLanguageDialog;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** The desktop's Home button in My Zone, and the kid profile's content-languages dialog. */
@RunWith(DorlebexTestRunner.class)
public class ScreensTest extends DesktopTestBase {

    private static Dialog waitDialog(Class<? extends Dialog> type) {
        // Passes only when the latest dialog has the given type and is showing, so an older dialog
        // left open doesn't count.
        assertTrue(type.getSimpleName() + " shown", AppTestSupport.waitUntil(() -> type.isInstance(ShadowDialog.getLatestDialog())
                && ShadowDialog.getLatestDialog().isShowing(), 10000));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void homeInMyZoneReturnsTheKidToTheLobby() {
        MainActivity activity = start();
        DesktopFlowFragment desktop = openDesktop(activity);
        // With a registered kid, tapping the avatar container opens My Zone instead of the guest
        // dialog.
        registerKid();
        View avatarOrHome = activity.findViewById(R.id.AvatarAndHomeContainer);
        avatarOrHome.performClick();
        // The same container, now showing Home, must still be clickable for the second tap.
        assertTrue("My Zone with its Home button", AppTestSupport.waitUntil(() -> desktop.mViewPager.getCurrentItem() == DesktopFlowFragment.KID_ZONE_VIEW
                && activity.findViewById(R.id.TopBarHomeButton).isShown() && avatarOrHome.isClickable(), 10000));

        // A second tap on the same container takes the kid back to the lobby.
        avatarOrHome.performClick();
        assertTrue("back on the Lobby", AppTestSupport.waitUntil(() -> desktop.mViewPager.getCurrentItem() == DesktopFlowFragment.DESKTOP_VIEW, 10000));
    }

    @Test
    public void kidIsCreatedWithTwoLanguagesChosenInTheDialog() throws Exception {
        MainActivity activity = start();
        openDesktop(activity);
        String email = "parent" + System.nanoTime() + "@example.com";
        // The account exists only on the server; the app stays a guest until the login below.
        call(cb -> DorlebexApplication.getApplicationInstance().getDorlebexApiManager().createAccount(
                new ArrayList<>(Arrays.asList("secret12", email, "en")), cb));
        // the guest opens My Zone and logs in from the dialog that asks for an account
        activity.findViewById(R.id.AvatarAndHomeContainer).performClick();
        // The dialog's login container leads to the LoginFragment.
        waitDialog(GuestModeCreateAcountDialog.class).findViewById(R.id.LoginButtonContainer).performClick();
        View login = waitShown(activity, LoginFragment.class).getView();
        ((EditText) login.findViewById(R.id.EmailEditText)).setText(email);
        ((EditText) login.findViewById(R.id.PasswordEditText)).setText("secret12");
        login.findViewById(R.id.LoginButton).performClick();

        View form = waitShown(activity, CreateKidProfileFragment.class).getView();
        ((EditText) form.findViewById(R.id.KidNameEditText)).setText("Dana");
        // Giving the birthdate field focus is enough to open the BirthdateDialog; no click is
        // needed.
        form.findViewById(R.id.BirthdateEditText).requestFocus();
        Dialog birthdate = waitDialog(BirthdateDialog.class);
        for (int id : new int[] {R.id.MonthListView, R.id.YearListView}) {
            ListView list = birthdate.findViewById(id);
            // Picks index 2 in both the month and year lists. The item view is built from the
            // adapter, so the row need not be laid out.
            list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        }
        birthdate.findViewById(R.id.ActionButton).performClick();
        form.findViewById(R.id.GirlRadioButton).performClick();

        form.findViewById(R.id.LanguageViewContainer).performClick();
        Dialog languages = waitDialog(MultiCheckboxLanguageDialog.class);
        ListView rows = languages.findViewById(R.id.MulticheckboxListView);
        // More than four rows must be laid out so that row index 4 exists.
        assertTrue("rows laid out", AppTestSupport.waitUntil(() -> rows.getChildCount() > 4, 5000));
        for (int row : new int[] {0, 1, 4}) { // English (the default) off, Spanish and French on
            rows.getChildAt(row).performClick();
            // Idles after each click so each toggle is handled before the next one.
            AppTestSupport.idle();
        }
        languages.findViewById(R.id.OkButton).performClick();
        // OK must close the dialog before the form is submitted.
        assertTrue(AppTestSupport.waitUntil(() -> !languages.isShowing(), 5000));

        form.findViewById(R.id.CreateKidProfileButton).performClick();
        waitShown(activity, CreateAvatarFragment.class);
        String page;
        // Reads the parental control page, passing the parent's email and plain password as query
        // parameters.
        try (InputStream in = new URL("https://localhost/parents/control.php?parentEmail=" + email + "&parentPassword=secret12").openStream()) {
            // The \A delimiter makes the Scanner return the whole stream as one token.
            page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        // The page is the failure message. It must name the kid and list exactly the two languages
        // chosen, without English.
        assertTrue(page, page.contains("Dana") && page.contains("languages es, fr"));
    }
}
