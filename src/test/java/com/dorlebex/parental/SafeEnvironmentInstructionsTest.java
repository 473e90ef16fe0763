/*
 * Checks under Robolectric that SafeEnvironmentManager, started on a logged-in MainActivity with a
 * kid, sends the parent to the settings screen each mode needs and shows an instruction for it.
 * Each test first empties the activity's queue of started intents, so the next
 * getNextStartedActivity call returns only what the manager started. The block-mode test denies
 * usage-stats access before it calls handleBlockModeLogics. The lock-mode test sets how the
 * package manager answers a HOME query, first with another launcher and then only with a package
 * named "android", and calls handleBlockAndLockLogics once for each state on the same manager.
 */
package com.dorlebex.parental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Process;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.safe_envieronment.SafeEnvironmentManager;
import com.dorlebex.testsupport.AppTestSupport;
import com.dorlebex.testsupport.DorlebexTestRunner;
import com.dorlebex.ui.activities.main_activity.MainActivity;
import com.dorlebex.ui.dialogs.LolipopStatsDialog;
import com.dorlebex.ui.dialogs.safe_environment_instruction_dialogs.ClearDefaultDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowDialog;

/** Turning block or lock mode on leads to the settings screen it needs, with its instruction dialog. */
@RunWith(DorlebexTestRunner.class)
public class SafeEnvironmentInstructionsTest {

    @Test
    public void blockModeWithoutUsageAccessOpensItsSettingsAndInstructions() {
        MainActivity activity = ParentalTestSupport.startLoggedInWithKid().get();
        // Robolectric queues every activity start, so popping until null discards the starts made
        // while the program opened; the assertion below then sees the manager's first start.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drop earlier starts
        }
        // Sets usage-stats access to MODE_IGNORED for this process's uid and package, which is the
        // state in which the test expects the usage-access settings screen to open.
        shadowOf((AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_IGNORED);
        // The manager is built fresh with a null second argument, and only its effects on the
        // activity are checked.
        new SafeEnvironmentManager(activity, null).handleBlockModeLogics();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.getAction());
        // The dialog can appear after the settings intent is started, so this polls for up to 3000
        // ms and requires both the LolipopStatsDialog type and isShowing.
        assertTrue(AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof LolipopStatsDialog
                && ShadowDialog.getLatestDialog().isShowing(), 3000));
        // block mode stays off until access is given
        assertTrue(!DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper().getIsBlockModeActivated());
    }

    @Test
    public void lockModeLeadsToClearDefaultsOrTheLauncherChooserWithInstructions() {
        MainActivity activity = ParentalTestSupport.startLoggedInWithKid().get();
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drop earlier starts
        }
        // The resolve info added below answers exactly this HOME intent, so resolving HOME yields
        // com.other.launcher.
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        pm.addResolveInfoForIntent(home, homeApp("com.other.launcher"));
        SafeEnvironmentManager manager = new SafeEnvironmentManager(activity, null);
        // With another package resolving HOME, the expected result is that package's
        // application-details screen, addressed by a package: URI, with ClearDefaultDialog
        // showing.
        manager.handleBlockAndLockLogics();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.other.launcher", details.getDataString());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ClearDefaultDialog && ShadowDialog.getLatestDialog().isShowing());

        // no default launcher: the chooser opens under the instruction popup, shown in the activity's window
        pm.removeResolveInfosForIntent(home, "com.other.launcher");
        // The second call runs on the same manager instance after this change to the HOME answer,
        // so any result must come from the current resolution.
        pm.addResolveInfoForIntent(home, homeApp("android"));
        manager.handleBlockAndLockLogics();
        // This time the started intent carries CATEGORY_HOME, so it asks for a launcher rather
        // than a details screen.
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        // Here the instruction is a PopupWindow, not a dialog, so it is read from the
        // application's shadow.
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The popup root's layout params hold the window token it was added under; matching the
        // decor view's token shows the popup sits in this activity's window.
        assertEquals(activity.getWindow().getDecorView().getWindowToken(),
                ((WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams()).token);
    }

    /**
     * Builds the smallest ResolveInfo that ShadowPackageManager can return for a HOME query: an
     * ActivityInfo with the package and an activity name of package plus ".Home", for example
     * "com.other.launcher.Home".
     */
    private static ResolveInfo homeApp(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Home";
        return info;
    }
}
