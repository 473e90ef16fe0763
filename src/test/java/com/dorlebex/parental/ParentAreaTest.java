/*
 * Robolectric tests of the parents' area: the password dialog that guards it, the parental-control
 * web page it opens, the apps manager that page leads to, the kid-zone switch and the
 * drag-the-lock exit dialog. Most tests start from ParentalTestSupport.startLoggedInWithKid, which
 * fills the static sEmail and sKidId that later checks compare against. The timer's intent brings
 * the password dialog, and the right password adds a ParentalControlFragment whose web view holds
 * the page. No JavaScript runs on the JVM, so pageOf fetches the page's HTML over HTTP, regexes
 * pull values from the markup, and the fragment's bridge method is called directly with them.
 */
package com.dorlebex.parental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlebex.R;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.desktop.DesktopTestBase;
import com.dorlebex.dorlebex_timer.DorlebexTimer;
import com.dorlebex.testsupport.AppTestSupport;
import com.dorlebex.testsupport.DorlebexTestRunner;
import com.dorlebex.ui.activities.main_activity.MainActivity;
import com.dorlebex.ui.activities.main_activity.fragments.desktop_flow_fragments.DesktopFlowFragment;
import com.dorlebex.ui.activities.main_activity.fragments.parental_control_fragment.ManageAppsParentalFragmentDialog;
import com.dorlebex.ui.activities.main_activity.fragments.parental_control_fragment.ParentalControlFragment;
import com.dorlebex.ui.dialogs.PasswordDialog;
import com.dorlebex.ui.dialogs.drag_lock_icon_to_exit_dialog.DragLockToExitDialog;


import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The parent password gate, and the parental-control page it opens. */
@RunWith(DorlebexTestRunner.class)
public class ParentAreaTest {

    /**
     * Scans the activity's fragments and returns the first ParentalControlFragment; null means the
     * password has not opened the area yet, which the tests assert after wrong input.
     */
    private static ParentalControlFragment parentArea(MainActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ParentalControlFragment) {
                return (ParentalControlFragment) f;
            }
        }
        // No such fragment among those added, so the area counts as closed.
        return null;
    }

    /**
     * Fills the password field and presses the dialog's action button, then pauses so the dialog's
     * answer can arrive before the caller checks the fragments.
     */
    private static void typePassword(Dialog dialog, String password) {
        ((EditText) dialog.findViewById(R.id.PasswordEditText)).setText(password);
        dialog.findViewById(R.id.ActionButton).performClick();
        // The condition is never true, so this call only serves as a 600 ms pause.
        AppTestSupport.waitUntil(() -> false, 600);
    }

    /** The timer's "show parental control" intent: the password dialog that guards the parents' area. */
    private static Dialog askForParentArea(ActivityController<MainActivity> controller) {
        // The controller is needed as well as the activity, since the intent is delivered through
        // controller.newIntent.
        MainActivity activity = controller.get();
        // Sent to the running activity as a new intent, the way the timer asks for the parental
        // control; the extra carries its own name as its value.
        controller.newIntent(new Intent(activity, MainActivity.class)
                .putExtra(DorlebexTimer.SHOW_PARENTAL_CONTROL_INTENT_EXTRA, DorlebexTimer.SHOW_PARENTAL_CONTROL_INTENT_EXTRA));
        // Lets the activity handle the intent before the dialog is looked up.
        AppTestSupport.idle();
        // Takes whatever dialog was shown last, with no type check; callers treat it as the
        // password dialog.
        return ShadowDialog.getLatestDialog();
    }

    /** The right password opens the parents' area; its web view with the parental page. */
    private static WebView parentPage(MainActivity activity, Dialog password) {
        // The same dialog object is reused after refusals, so the right password can follow wrong
        // ones.
        typePassword(password, ParentalTestSupport.PASSWORD);
        // Both the fragment and its view must exist, since the web view is found inside that view;
        // up to 5 s are allowed.
        assertTrue(AppTestSupport.waitUntil(() -> parentArea(activity) != null && parentArea(activity).getView() != null, 5000));
        WebView page = (WebView) parentArea(activity).getView().findViewById(R.id.ParentalControlWebView);
        return page;
    }

    @Test
    public void passwordGateRefusesWrongAndEmptyThenOpensParentArea() throws Exception {
        // Starts from a signed-up, logged-in parent with one kid, whose id is kept in
        // ParentalTestSupport.sKidId.
        ActivityController<MainActivity> controller = ParentalTestSupport.startLoggedInWithKid();
        MainActivity activity = controller.get();
        Dialog password = askForParentArea(controller);

        // A wrong password must leave the area closed and bring up a different dialog.
        typePassword(password, "wrong-password");
        assertNull(parentArea(activity));
        assertTrue(ShadowDialog.getLatestDialog() != password); // the refusal message
        // An empty password is refused too; the test checks only that no fragment opens.
        typePassword(password, "");
        assertNull(parentArea(activity));

        WebView page = parentPage(activity, password);
        // The address the fragment loaded, as recorded by Robolectric's WebView shadow.
        Uri url = Uri.parse(shadowOf(page).getLastLoadedUrl());
        // The page must live on the server whose base address is the
        // PROPERTY_SERVER_CONNECTION_URL string resource; the URL is also the assertion's message.
        assertTrue(url.toString(), url.toString().startsWith(DorlebexApplication.getApplicationInstance().getString(com.dorlebex.google.R.string.PROPERTY_SERVER_CONNECTION_URL)));
        // Opened from the timer's intent, the page is asked for its parents' timer section.
        assertEquals("PARENTS_TIMER_URL", url.getQueryParameter("shortcut"));

        // The page's timer form (as the parent saves it, with the page's session) changes the kid's daily limit on the server ...
        Matcher session = Pattern.compile("name=sessionID value=\"([^\"]+)\"").matcher(pageOf(page));
        // The sessionID hidden field comes from the HTML that pageOf fetches with the app's
        // sign-in headers.
        assertTrue("signed in", session.find());
        // The page's own address plus its session id is where the timer form is posted, setting
        // the daily limit to 00:45.
        ParentalTestSupport.saveKidTimerOnParentalPage(url.buildUpon().appendQueryParameter("sessionID", session.group(1)).toString(), "00:45");
        // ... and reaches the kid at the next validation.
        ParentalTestSupport.validate();
        // Loads the kid by id from the local kids table and reads the first row's daily limit,
        // which only the validation above could have stored.
        assertEquals("00:45", DorlebexApplication.getApplicationInstance().getDatabase().getKidsTable()
                .loadKids(ParentalTestSupport.sKidId).get(0).getTimerData().getDailyTimeLimit());
    }

    @Test
    public void manageAppsControlOfThePageOpensTheKidsAppsManager() throws Exception {
        ActivityController<MainActivity> controller = ParentalTestSupport.startLoggedInWithKid();
        MainActivity activity = controller.get();
        // Opens the password dialog and passes the right password in one step.
        WebView page = parentPage(activity, askForParentArea(controller));
        // the page's "Manage apps" control makes this bridge call (no JavaScript runs on the JVM)
        Matcher control = Pattern.compile("Android\\.displayAppsManager\\('([^']+)'\\)").matcher(pageOf(page));
        // Fails if the page's markup carries no displayAppsManager call.
        assertTrue("Manage apps control", control.find());
        // The bridge call's argument is the kid's id, so the page names the signed-up kid.
        assertEquals(ParentalTestSupport.sKidId, control.group(1));
        // Calls the same fragment method the page's bridge would call, with the id read from the
        // markup.
        parentArea(activity).displayAppsManager(control.group(1));
        // The apps manager is shown as a dialog fragment registered under
        // ManageAppsParentalFragmentDialog.TAG.
        assertTrue("apps manager shown", AppTestSupport.waitUntil(() ->
                activity.getSupportFragmentManager().findFragmentByTag(ManageAppsParentalFragmentDialog.TAG) != null, 5000));
    }

    /** The page as the web view loads it: its address, with the headers the app sends (the parent's sign-in). */
    private static String pageOf(WebView page) throws Exception {
        // Requests the last loaded URL again over plain HTTP, outside the web view.
        HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
        // Copies every extra header the app passed to loadUrl, so the server sees the same sign-in
        // as the web view.
        for (Map.Entry<String, String> header : shadowOf(page).getLastAdditionalHttpHeaders().entrySet()) {
            c.setRequestProperty(header.getKey(), header.getValue());
        }
        // The delimiter \A matches only at the start of input, so next() returns the whole body as
        // one token.
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** The page's "Manage apps" control for the kid (its bridge call); answers the apps manager's list. */
    private static RecyclerView openAppsManager(MainActivity activity, WebView page) throws Exception {
        // Same markup lookup as the manage-apps test; the kid id is taken from the page, not from
        // sKidId.
        Matcher control = Pattern.compile("Android\\.displayAppsManager\\('([^']+)'\\)").matcher(pageOf(page));
        assertTrue("Manage apps control", control.find());
        parentArea(activity).displayAppsManager(control.group(1));
        // Waits up to 5 s for the dialog fragment to be added before its list is read.
        assertTrue(AppTestSupport.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(ManageAppsParentalFragmentDialog.TAG) != null, 5000));
        // Assumes the apps manager is the latest dialog shown.
        return (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.ManageAppsRecyclerView);
    }

    /**
     * Reads the name label of the row-th child view; only rows laid out as children can be reached
     * this way.
     */
    private static String appName(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.AppNameTextView)).getText().toString();
    }

    /**
     * The fake game is registered as a launcher activity before the app starts, so the first app
     * scan can find it.
     */
    @Test
    public void anAppTakenOffTheKidsListComesFirstInTheAppsManager() throws Exception {
        DorlebexApplication app = DorlebexApplication.getApplicationInstance();
        ComponentName game = new ComponentName("com.example.kidgame", "com.example.kidgame.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Without a MAIN/LAUNCHER filter the activity would not count as a launcher icon.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);
        ActivityController<MainActivity> controller = ParentalTestSupport.startLoggedInWithKid();
        MainActivity activity = controller.get();
        // the server's allow-list allows it, and so it is put on the kid's list
        assertTrue(AppTestSupport.waitUntil(() -> app.getDatabase().getKidAppsTable().loadApps(ParentalTestSupport.sKidId, true).stream().anyMatch(a -> "com.example.kidgame".equals(a.getPackageName())), 30000));
        WebView page = parentPage(activity, askForParentArea(controller));

        RecyclerView list = openAppsManager(activity, page);
        int row = 0;
        // Walks down the rows until the game's row; the loop expects it among the laid-out
        // children.
        while (!appName(list, row).equals("com.example.kidgame")) {
            row++;
        }
        // The game must not start in the first row, otherwise the final check would prove nothing.
        assertTrue(row > 0);
        // The checkbox click changes the game's state in the manager.
        list.getChildAt(row).findViewById(R.id.CheckBoxImageView).performClick(); // off the kid's list
        // The white X closes the manager, and the test then waits for its fragment to be removed
        // before reopening.
        ShadowDialog.getLatestDialog().findViewById(R.id.WhiteXButton).performClick();
        assertTrue(AppTestSupport.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(ManageAppsParentalFragmentDialog.TAG) == null, 5000));

        // Reopening the manager must list the game first; in this test it is the app just taken
        // off the list.
        assertEquals("com.example.kidgame", appName(openAppsManager(activity, page), 0));
    }

    /** The launcher activities of the package on the kid's list, as the desktop loads them. */
    private static List<String> allowedIcons(DorlebexApplication app, String packageName) {
        // Sorting makes the result comparable with a sorted expected list, such as
        // ["com.example.twoicons.Main", "com.example.twoicons.Second"].
        return app.getDatabase().getKidAppsTable().loadApps(ParentalTestSupport.sKidId, true).stream()
                .filter(a -> packageName.equals(a.getPackageName())).map(a -> a.getActivityName()).sorted().collect(Collectors.toList());
    }

    @Test
    public void anActivityTakenOffTheKidsListStaysOffWhenItsPackagesOtherActivityStaysOn() throws Exception {
        DorlebexApplication app = DorlebexApplication.getApplicationInstance();
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // The names are listed in sorted order, as allowedIcons returns them.
        List<String> icons = Arrays.asList("com.example.twoicons.Main", "com.example.twoicons.Second"); // one package, two launcher icons
        for (String activityName : icons) {
            ComponentName icon = new ComponentName("com.example.twoicons", activityName);
            // Both activities share the same launcher filter object.
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(icon);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(icon, launcher);
        }
        ActivityController<MainActivity> controller = ParentalTestSupport.startLoggedInWithKid();
        MainActivity activity = controller.get();
        // List equality also rules out duplicates: a repeated row would give three entries, not
        // two.
        assertTrue("both icons on the kid's list, each once", AppTestSupport.waitUntil(() -> allowedIcons(app, "com.example.twoicons").equals(icons), 30000));
        WebView page = parentPage(activity, askForParentArea(controller));

        RecyclerView list = openAppsManager(activity, page);
        int row = 0;
        // The manager's row for this package is found by its package name.
        while (!appName(list, row).equals("com.example.twoicons")) {
            row++;
        }
        list.getChildAt(row).findViewById(R.id.CheckBoxImageView).performClick(); // one of its icons off the kid's list
        ShadowDialog.getLatestDialog().findViewById(R.id.WhiteXButton).performClick();
        // After closing, exactly one of the two activities remains on the kid's list.
        assertEquals(1, allowedIcons(app, "com.example.twoicons").size());

        // another app is installed: the kids' lists are built again from the stored apps
        ComponentName other = new ComponentName("com.example.kidgame", "com.example.kidgame.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(other);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(other, launcher);
        // A package-added broadcast with a package: URI, as the system sends on install.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.kidgame")));
        // The new app appears once, up to 20 s later, showing that the lists have been rebuilt.
        assertTrue(AppTestSupport.waitUntil(() -> allowedIcons(app, "com.example.kidgame").size() == 1, 20000));
        // The rebuild keeps the earlier choice: still one icon of the two.
        assertEquals("the parent's choice for each icon is kept", 1, allowedIcons(app, "com.example.twoicons").size());
    }

    @Test
    public void switchingKidAsksForThePasswordWhenThePageSaysSo() throws Exception {
        MainActivity activity = ParentalTestSupport.startLoggedInWithKid().get();
        // Posts the parent's form to the page signed in by its address, with isLanuchOnStartup
        // sent twice, 0 then 1.
        ParentalTestSupport.saveOnParentalPage(ParentalTestSupport.parentalPageUrl(), "action=setParent&isLanuchOnStartup=0&isLanuchOnStartup=1");
        // The next login fetches the saved parent settings from the server.
        ParentalTestSupport.validate();
        // Loads the stored session again so the saved settings are in effect.
        DorlebexApplication.getApplicationInstance().reloadActiveSession();
        DesktopFlowFragment desktop = DesktopTestBase.openDesktop(activity);
        // Jumps to the kid-zone page without a smooth scroll, then idles so its view is ready.
        desktop.mViewPager.setCurrentItem(DesktopFlowFragment.KID_ZONE_VIEW, false);
        AppTestSupport.idle();
        // The switch-kid button lives in the kid-zone page's view held by the desktop fragment.
        desktop.mDesktopInnerViewContent.get(DesktopFlowFragment.KID_ZONE_VIEW).findViewById(R.id.kid_zone_SwitchKidButtonLay).performClick();
        // The switch must bring a password dialog that is showing.
        assertTrue(ShadowDialog.getLatestDialog() instanceof PasswordDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void eachShortcutOpensItsSectionOfThePage() throws Exception {
        ActivityController<MainActivity> controller = ParentalTestSupport.startLoggedInWithKid();
        for (ParentalControlFragment.PARENTAL_SHORTCUT shortcut : ParentalControlFragment.PARENTAL_SHORTCUT.values()) {
            // A fresh fragment for each shortcut; earlier ones stay added, but only the new
            // fragment's view is checked.
            ParentalControlFragment fragment = new ParentalControlFragment();
            fragment.setShortCut(shortcut);
            // commitNow runs the transaction at once, so the fragment's view and web view exist on
            // the next line.
            controller.get().getSupportFragmentManager().beginTransaction().add(fragment, null).commitNow();
            WebView page = (WebView) fragment.getView().findViewById(R.id.ParentalControlWebView);
            Uri url = Uri.parse(shadowOf(page).getLastLoadedUrl());
            // The URL's shortcut parameter must equal the enum constant's name.
            assertEquals(shortcut.name(), url.getQueryParameter("shortcut"));
            // No password travels in the address of a page opened by the app.
            assertNull(url.getQueryParameter("parentPassword"));
            assertTrue(pageOf(page).contains("<p>" + ParentalTestSupport.sEmail + "</p>")); // signed in by the app's header
        }
    }

    /**
     * Sends a down, a move and an up straight to the lock view: the press starts 5 px inside the
     * lock's top-left corner, and the finger is lifted at (x, y) 100 ms later.
     */
    private static void dragLockTo(View lock, int x, int y) {
        long t = android.os.SystemClock.uptimeMillis();
        int[] from = new int[2];
        lock.getLocationOnScreen(from);
        lock.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from[0] + 5, from[1] + 5, 0));
        lock.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        lock.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        // The condition never holds, so this is a 1 s pause for the dialog to react to the drop.
        AppTestSupport.waitUntil(() -> false, 1000);
    }

    @Test
    public void exitingKidModeByDraggingTheLockOntoItsSpot() {
        // Needs only a started program, not a logged-in parent.
        MainActivity activity = AppTestSupport.startProgram().get();
        DragLockToExitDialog dialog = new DragLockToExitDialog(activity);
        // A one-element array lets the anonymous listener record the callback, as a local variable
        // it captures must stay effectively final.
        final boolean[] exit = {false};
        dialog.setDragLockToExitDialogListener(new DragLockToExitDialog.DragLockToExitDialogListener() {
            @Override
            public void onTooEasyClicked() {
            }

            @Override
            public void onCanExit() {
                exit[0] = true;
            }
        });
        dialog.openDialog();
        // Half a second for the dialog to lay out, so the views' screen positions are valid.
        AppTestSupport.waitUntil(() -> false, 500);
        View lock = dialog.findViewById(R.id.DragableLockIconImageView);
        View area = dialog.findViewById(R.id.DynamicLockAreaImageView);

        // Dropping the lock near the screen's corner, away from its spot, must not allow exit.
        dragLockTo(lock, 2, 2);
        assertFalse(exit[0]);
        int[] spot = new int[2];
        // The target's position on screen; its center is the spot's left and top plus half its
        // width and height.
        area.getLocationOnScreen(spot);
        dragLockTo(lock, spot[0] + area.getWidth() / 2, spot[1] + area.getHeight() / 2);
        // Only the drop onto the spot's center brings onCanExit.
        assertTrue(exit[0]);
    }
}
