/*
 * Drives the app's account screens end to end under the project's test runner: sign-up with the
 * grow-up check, sign-in and the stored user at the next start, password recovery limits, and the
 * activation dialog on the desktop. Each test starts a MainActivity through StartFlowTest, waits
 * for the splash, then pushes the wanted screen with the same local broadcast the app sends. It
 * then types into fields, clicks, and polls with AppTestSupport.waitUntil until a fragment,
 * dialog, preference or the local parent table changes. Accounts are made beforehand through the
 * app's own API client, each under a fresh email, and setUp and tearDown wrap every test with
 * permissions and activity cleanup.
 */
package com.dorlebex.start;

import static com.dorlebex.start.StartFlowTest.shown;
import static com.dorlebex.start.StartFlowTest.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;

import com.dorlebex.R;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.lib.app.data_infrastructure.ParentData;
import com.dorlebex.lib.server_connect.api.BaseAPIManager;
import com.dorlebex.lib.server_connect.api.WebServiceResult;
import com.dorlebex.lib.shared_preferences.SharedPreferencesUtils;
import com.dorlebex.recievers_and_listeners.UserInterfaceUpdateBroadcastReciever;
import com.dorlebex.testsupport.AppTestSupport;
import com.dorlebex.testsupport.DorlebexTestRunner;
import com.dorlebex.ui.activities.main_activity.MainActivity;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.BaseFragmentEngine;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.FragmentData;
import com.dorlebex.ui.activities.main_activity.fragments.first_time_flow_fragments.login_fragment.LoginFragment;
import com.dorlebex.ui.activities.main_activity.fragments.first_time_flow_fragments.registration_flow.create_kid_profile_fragment.CreateKidProfileFragment;
import com.dorlebex.ui.activities.main_activity.fragments.first_time_flow_fragments.registration_flow.grow_up_verification_fragment.GrowUpVerificationFragment;
import com.dorlebex.ui.activities.main_activity.fragments.first_time_flow_fragments.registration_flow.registration_fragment.RegistrationFragment;
import com.dorlebex.ui.dialogs.ActivationDialog;
import com.dorlebex.ui.dialogs.EmailSendDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** Registration, login, password recovery, email verification. */
@RunWith(DorlebexTestRunner.class)
public class AccountFlowTest {

    /**
     * Shared by createAccount and every login here; KidFlowTest types the same literal, so
     * changing it alone breaks that class's logins.
     */
    private static final String PASSWORD = "secret12";
    private DorlebexApplication app;

    @After
    public void tearDown() {
        // StartFlowTest's cleanup and permission helpers are instance methods, hence a throwaway
        // instance here and in setUp.
        new StartFlowTest().destroyActivities();
    }

    @Before
    public void setUp() throws Exception {
        new StartFlowTest().grantPermissions();
        app = DorlebexApplication.getApplicationInstance();
    }

    /** Shows a screen the way the program's own screens and dialogs ask for one. */
    static void load(MainActivity activity, BaseFragmentEngine.FRAGMENT_TYPE type) {
        // Only the screen type and enter direction are set; the other FragmentData fields keep
        // their defaults.
        FragmentData data = new FragmentData();
        data.mFragmentType = type;
        data.mFragmentEnterDirection = BaseFragmentEngine.FRAGMENT_ENTER_DIRECTION.RIGHT_TO_LEFT;
        // The same enum name is both the intent action and the extra key that carries the
        // FragmentData.
        String name = UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name();
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(name).putExtra(name, data));
        // Runs pending main-looper work so the fragment change is under way before callers start
        // waiting for the screen.
        AppTestSupport.idle();
    }

    static String newEmail() {
        return "parent" + System.nanoTime() + "@example.com";
    }

    /** An account made on the stub server through the app's own client (as the Send step does). */
    static void createAccount(String email) {
        // Stays null while the request is pending; then holds the WebServiceResult on success or
        // the error-code string on failure, which the two asserts below tell apart.
        AtomicReference<Object> done = new AtomicReference<>();
        // The request list order is password, email, then the language code "en".
        DorlebexApplication.getApplicationInstance().getDorlebexApiManager().createAccount(
                new ArrayList<>(Arrays.asList(PASSWORD, email, "en")), new BaseAPIManager.WebServiceResultCallback<com.dorlebex.lib.app.data_infrastructure.RegistrationData>() {
                    @Override
                    public void onResult(WebServiceResult<?> result) {
                        done.set(result);
                    }

                    @Override
                    public void onError(String errorCode) {
                        done.set(errorCode);
                    }
                });
        // Fails after 20 s if neither callback has fired.
        assertTrue(AppTestSupport.waitUntil(() -> done.get() != null, 20000));
        // On failure the message shows the error code that onError stored.
        assertTrue("account created: " + done.get(), done.get() instanceof WebServiceResult);
    }

    /**
     * Assumes the id names an EditText; any other view type throws ClassCastException.
     */
    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static MainActivity startAt(BaseFragmentEngine.FRAGMENT_TYPE type) {
        MainActivity activity = StartFlowTest.start();
        // Waits for the splash first so the requested screen is loaded on top of a started
        // activity.
        waitShown(activity, com.dorlebex.ui.activities.main_activity.fragments.splash_fragment.SplashFragment.class, 10000);
        load(activity, type);
        return activity;
    }

    /**
     * Returns right after the click; each caller waits for the success screen or the error dialog
     * itself.
     */
    private MainActivity login(String email, String password) {
        MainActivity activity = startAt(BaseFragmentEngine.FRAGMENT_TYPE.LOGIN);
        View root = waitShown(activity, LoginFragment.class, 10000).getView();
        type(root, R.id.EmailEditText, email);
        type(root, R.id.PasswordEditText, password);
        root.findViewById(R.id.LoginButton).performClick();
        return activity;
    }

    @Test
    public void newParentRegistersThroughGrowUpVerificationAndGoesToKidProfile() {
        String email = newEmail();
        MainActivity activity = startAt(BaseFragmentEngine.FRAGMENT_TYPE.REGISTRATION);
        View form = waitShown(activity, RegistrationFragment.class, 10000).getView();
        // Terms are ticked first so only the email decides whether sign-up goes ahead.
        form.findViewById(R.id.AcceptTermsCheckBox).performClick();
        type(form, R.id.PasswordEditText, PASSWORD);

        // an empty or malformed email is refused on the form: no request, the form stays
        for (String bad : new String[]{"", "parent-at-example"}) {
            type(form, R.id.EmailEditText, bad);
            // Both the empty and the malformed value leave the email indicator hidden.
            assertFalse(form.findViewById(R.id.EmailIndicationImageView).isShown());
            form.findViewById(R.id.SignUpButton).performClick();
            // The condition is never true, so this just waits 500 ms to give any request time to
            // happen; the false result is ignored on purpose.
            AppTestSupport.waitUntil(() -> false, 500);
            assertNotNull(shown(activity, RegistrationFragment.class));
            // Focus returning to the email field is the visible sign that the form refused the
            // value.
            assertTrue(form.findViewById(R.id.EmailEditText).hasFocus());
        }

        type(form, R.id.EmailEditText, email);
        assertTrue(form.findViewById(R.id.EmailIndicationImageView).isShown());
        form.findViewById(R.id.SignUpButton).performClick();
        View verify = waitShown(activity, GrowUpVerificationFragment.class, 20000).getView();
        verify.findViewById(R.id.SendButton).performClick();

        // Sending on the grow-up screen ends in the email-sent dialog; its OK button leads on to
        // the kid profile.
        assertTrue(AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof EmailSendDialog
                && ShadowDialog.getLatestDialog().isShowing(), 20000));
        ShadowDialog.getLatestDialog().findViewById(R.id.email_sent_ok_btn).performClick();
        waitShown(activity, CreateKidProfileFragment.class, 10000);
        // The sign-up must have stored the parent locally as a non-guest with a server id.
        ParentData parent = app.getDatabase().getParentTable().loadParent();
        assertEquals(email, parent.getEmail());
        assertFalse(parent.getIsGuest());
        assertNotNull(parent.getParentID());
    }

    @Test
    public void registeredEmailOnSignUpLeadsToLogin() {
        String email = newEmail();
        // The email already exists on the server before the sign-up form is filled.
        createAccount(email);
        MainActivity activity = startAt(BaseFragmentEngine.FRAGMENT_TYPE.REGISTRATION);
        View form = waitShown(activity, RegistrationFragment.class, 10000).getView();
        form.findViewById(R.id.AcceptTermsCheckBox).performClick();
        type(form, R.id.EmailEditText, email);
        type(form, R.id.PasswordEditText, PASSWORD);
        form.findViewById(R.id.SignUpButton).performClick();

        // logged in with the typed password: no kids yet, so the kid profile comes next
        waitShown(activity, CreateKidProfileFragment.class, 20000);
        assertEquals(email, app.getDatabase().getParentTable().loadParent().getEmail());
    }

    @Test
    public void loginStoresParentWrongPasswordShowsErrorAndNextStartTakesStoredUser() {
        String email = newEmail();
        createAccount(email);

        MainActivity activity = login(email, "wrong-password");
        // Any dialog that is showing counts as the wrong-password error here.
        assertTrue(AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 20000));
        assertNotNull(shown(activity, LoginFragment.class));
        // A failed login must store no parent.
        assertNull(app.getDatabase().getParentTable().loadParent());
        // Finished before the second login starts a new activity on the same app.
        activity.finish();

        activity = login(email, PASSWORD);
        waitShown(activity, CreateKidProfileFragment.class, 20000);
        ParentData parent = app.getDatabase().getParentTable().loadParent();
        assertEquals(email, parent.getEmail());
        assertNotNull(parent.getParentID());
        activity.finish();

        // at the next start the stored user is taken up again without the splash's questions
        MainActivity next = StartFlowTest.start();
        // No screen is loaded here; reaching the kid profile alone shows the stored parent was
        // used.
        waitShown(next, CreateKidProfileFragment.class, 20000);
        assertEquals(email, app.getDatabase().getParentTable().loadParent().getEmail());
    }

    @Test
    public void passwordRecoveryIsSentAtMostOncePerHalfHour() {
        String email = newEmail();
        createAccount(email);
        MainActivity activity = startAt(BaseFragmentEngine.FRAGMENT_TYPE.LOGIN);
        View root = waitShown(activity, LoginFragment.class, 10000).getView();
        type(root, R.id.EmailEditText, email);

        root.findViewById(R.id.ForgotPasswordButtonContainer).performClick();
        // The app writes this preference when recovery is sent, so its appearance marks the
        // request as done.
        assertTrue(AppTestSupport.waitUntil(() -> SharedPreferencesUtils.loadSharedPreferencesData(activity, "LAST_RECOVER_USER_PASSWORD_TIME") != null, 20000));
        // Kept to prove later that a refused second request does not move the time.
        String sentAt = SharedPreferencesUtils.loadSharedPreferencesData(activity, "LAST_RECOVER_USER_PASSWORD_TIME");
        Dialog sent = ShadowDialog.getLatestDialog();
        assertTrue(AppTestSupport.waitUntil(() -> sent != null && sent.isShowing(), 5000));
        // Dismissed so the next dialog can be told apart by identity.
        sent.dismiss();

        // a second request within 30 minutes is refused on the device
        root.findViewById(R.id.ForgotPasswordButtonContainer).performClick();
        // A new dialog, not the first, must show for the refused request.
        assertTrue(AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != sent && ShadowDialog.getLatestDialog().isShowing(), 5000));
        // An unchanged time shows no second send was recorded.
        assertEquals(sentAt, SharedPreferencesUtils.loadSharedPreferencesData(activity, "LAST_RECOVER_USER_PASSWORD_TIME"));
    }

    /** Test-time setting of the stub server (README): the app reads 3 as NOT_VERIFIED, 1 as ACTIVE; answers its JSON. */
    private static String setUserStatus(String email, int status) throws Exception {
        // setDoOutput makes HttpURLConnection send the form-encoded body as a POST.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("https://localhost/admin/user").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("email=" + email + "&userStatus=" + status).getBytes("UTF-8"));
        // The \A delimiter makes Scanner return the whole body as one token; an empty body makes
        // next() throw.
        return new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    private static Dialog waitActivationDialog(Dialog other) {
        // Scans every shown dialog, not just the latest, since another dialog may sit on top;
        // skipping other tells a second activation dialog from the first, and null accepts any. If
        // several match, the last one listed wins.
        AtomicReference<Dialog> found = new AtomicReference<>();
        assertTrue(AppTestSupport.waitUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof ActivationDialog && d != other && d.isShowing()) {
                    found.set(d);
                }
            }
            return found.get() != null;
        }, 20000));
        return found.get();
    }

    @Test
    public void unverifiedParentOnDesktopGetsActivationDialogThatChecksResendsAndRemoves() throws Exception {
        String email = newEmail();
        createAccount(email);
        MainActivity activity = login(email, PASSWORD);
        waitShown(activity, CreateKidProfileFragment.class, 20000);
        // The status is changed only after login, so the login itself passes and the desktop's
        // check sees the new status.
        setUserStatus(email, 3);
        load(activity, BaseFragmentEngine.FRAGMENT_TYPE.DESKTOP);

        // the desktop validates the registered parent; NOT_VERIFIED brings the activation dialog
        Dialog activation = waitActivationDialog(null);
        activation.findViewById(R.id.resend_activation_btn).performClick();
        // still not verified: the email is sent again, the dialog says so and stays
        assertTrue(AppTestSupport.waitUntil(() -> activation.findViewById(R.id.text_title3).getVisibility() == View.VISIBLE, 20000));
        assertTrue(activation.isShowing());
        // Once the account is active, the same button closes the dialog instead of resending.
        setUserStatus(email, 1);
        activation.findViewById(R.id.resend_activation_btn).performClick();
        assertTrue(AppTestSupport.waitUntil(() -> !activation.isShowing(), 20000));

        // unverified again at the desktop's next resume: removing the account deletes it there and here
        setUserStatus(email, 3);
        // Pausing and resuming the most recently started entry makes the desktop check the
        // parent's status again.
        StartFlowTest.STARTED.get(StartFlowTest.STARTED.size() - 1).pause().resume();
        waitActivationDialog(activation).findViewById(R.id.guest_btn).performClick();
        // The guest button removes the account: the local parent is gone.
        assertTrue(AppTestSupport.waitUntil(() -> app.getDatabase().getParentTable().loadParent() == null, 20000));
        // The server's answer for the removed email must contain false.
        assertTrue(setUserStatus(email, 1).contains("false"));
    }
}
