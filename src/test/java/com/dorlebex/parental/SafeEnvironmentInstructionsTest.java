package com.dorlebex.parental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;

import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.safe_envieronment.SafeEnvironmentManager;
import com.dorlebex.testsupport.AppTestSupport;
import com.dorlebex.testsupport.DorlebexTestRunner;
import com.dorlebex.ui.activities.main_activity.MainActivity;
import com.dorlebex.ui.dialogs.LolipopStatsDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** Job 8: without usage access, turning block mode on leads to its settings screen with the instruction dialog. */
@RunWith(DorlebexTestRunner.class)
public class SafeEnvironmentInstructionsTest {

    @Test
    public void blockModeWithoutUsageAccessOpensItsSettingsAndInstructions() {
        MainActivity activity = ParentalTestSupport.startLoggedInWithKid().get();
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drop earlier starts
        }
        shadowOf((AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_IGNORED);
        new SafeEnvironmentManager(activity, null).handleBlockModeLogics();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.getAction());
        assertTrue(AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof LolipopStatsDialog
                && ShadowDialog.getLatestDialog().isShowing(), 3000));
        // block mode stays off until access is given
        assertTrue(!DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper().getIsBlockModeActivated());
    }
}
