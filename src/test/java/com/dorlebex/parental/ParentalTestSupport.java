package com.dorlebex.parental;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.Uri;

import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.lib.app.data_infrastructure.ParentData;
import com.dorlebex.lib.app.data_infrastructure.RegistrationData;
import com.dorlebex.lib.server_connect.api.BaseAPIManager;
import com.dorlebex.lib.server_connect.api.WebServiceResult;
import com.dorlebex.testsupport.AppTestSupport;
import com.dorlebex.ui.activities.main_activity.MainActivity;
import com.dorlebex.ui.activities.main_activity.fragments.first_time_flow_fragments.login_fragment.LoginFragmentHelper;

import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

/** From the program's start: a new parent with one kid signs up on the stub server and logs in through the app's own login. */
public final class ParentalTestSupport {

    static final String PASSWORD = "kidpass1";
    static String sEmail;
    static String sKidId;

    private ParentalTestSupport() {
    }

    static ActivityController<MainActivity> startLoggedInWithKid() {
        return startLoggedInWithKid("1420070400");
    }

    /** As above, with the kid born at the given Unix time (seconds). */
    public static ActivityController<MainActivity> startLoggedInWithKid(String kidBirthSeconds) {
        ActivityController<MainActivity> firstStart = AppTestSupport.startProgram();
        createParentWithKid(kidBirthSeconds);
        firstStart.pause().stop().destroy(); // signing in happens off the desktop
        validate();
        DorlebexApplication app = DorlebexApplication.getApplicationInstance();
        app.reloadActiveSession();
        // the permissions the first screen asked for were given
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        return AppTestSupport.startProgram();
    }

    /** A new parent account with one kid on the stub server, as the sign-up and kid-profile screens make them. */
    static void createParentWithKid() {
        createParentWithKid("1420070400");
    }

    private static void createParentWithKid(String kidBirthSeconds) {
        DorlebexApplication app = DorlebexApplication.getApplicationInstance();
        sEmail = "parent" + System.nanoTime() + "@example.com";
        final Object[] got = new Object[2];
        app.getDorlebexApiManager().createAccount(new ArrayList<>(Arrays.asList(PASSWORD, sEmail, "en")), callback(got, 0));
        assertTrue(AppTestSupport.waitUntil(() -> got[0] != null, 20000));
        String userId = ((RegistrationData) got[0]).getUserID();
        app.getDorlebexApiManager().addNewKid(new ArrayList<>(Arrays.asList(userId, "Dana", kidBirthSeconds, "girl", "[\"en\"]")), callback(got, 1));
        assertTrue(AppTestSupport.waitUntil(() -> got[1] != null, 20000));
        sKidId = String.valueOf(got[1]);
    }

    /** The app's login (ValidateUser), as at sign-in: stores the parent and the kids the server returns. */
    static void validate() {
        RegistrationData data = DorlebexApplication.getApplicationInstance().getFirstTimeFlowData().getRegistrationData();
        data.setEmail(sEmail);
        data.setPassword(PASSWORD);
        data.setLanguage("en");
        final boolean[] done = {false};
        LoginFragmentHelper.startLoginUser(DorlebexApplication.getApplicationInstance(), new LoginFragmentHelper.LoginHelperListener() {
            @Override
            public void onLoginSuccess() {
                done[0] = true;
            }

            @Override
            public void onError(String errorCode) {
            }
        }, "test");
        assertTrue(AppTestSupport.waitUntil(() -> done[0], 20000));
    }

    /** Submits the parental-control page's timer form for the kid, as the parent does on that page. */
    static void saveKidTimerOnParentalPage(String pageUrl, String dailyLimit) throws Exception {
        saveKidFormOnParentalPage(pageUrl, "isTimer=1&dailyStartTimeLimit=00:00&dailyEndTimeLimit=23:59&dailyTimeLimit=" + dailyLimit);
    }

    /** Submits the kid's form on the parental-control page with the given fields (e.g. isBlockPhoneCalls=1). */
    static void saveKidFormOnParentalPage(String pageUrl, String fields) throws Exception {
        saveOnParentalPage(pageUrl, "action=setTimer&" + fields + "&kidId=" + sKidId);
    }

    /** Submits a form of the parental-control page (the kid's, or the parent's: action=setParent&isLanuchOnStartup=1). */
    static void saveOnParentalPage(String pageUrl, String form) throws Exception {
        String page = AppTestSupport.request("POST", pageUrl, form);
        assertTrue(page, page.contains("Saved for"));
    }

    /** The parental-control page of the logged-in parent, signed in by its address (the stub takes the sign-in there too). */
    static String parentalPageUrl() {
        DorlebexApplication app = DorlebexApplication.getApplicationInstance();
        ParentData parent = app.getActiveSession().getParentData();
        return Uri.parse(BaseAPIManager.getParentalControlUrl(app)).buildUpon().appendQueryParameter("parentEmail", parent.getEmail())
                .appendQueryParameter("parentPassword", parent.getPassword()).build().toString();
    }

    private static <T> BaseAPIManager.WebServiceResultCallback<T> callback(final Object[] got, final int index) {
        return new BaseAPIManager.WebServiceResultCallback<T>() {
            @Override
            public void onResult(WebServiceResult<?> result) {
                if (result != null && result.getData() != null) {
                    got[index] = result.getData();
                }
            }

            @Override
            public void onError(String errorCode) {
            }
        };
    }
}
