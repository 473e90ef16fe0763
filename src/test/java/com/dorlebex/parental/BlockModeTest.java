/*
 * Robolectric tests of block and lock mode. A kid is started logged in through
 * ParentalTestSupport, the monitor service is bound by hand, and SafeEnvironmentManager switches
 * the modes. bringToFront fakes a usage-stats foreground event and advances the main looper.
 * desktopBroughtBack then checks whether MainActivity was started again, and nextStartOf finds
 * service starts recorded by the shadow. The tests cover turning block mode off before the service
 * connects, a ringing call in block mode that shows the call blocker overlay, and a boot broadcast
 * that relaunches the desktop only while block or lock mode is on.
 */
package com.dorlebex.parental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.lib.receivers.BaseAllowPackageNameReciever;
import com.dorlebex.lib.shared_preferences.GeneralSharedPreferences;
import com.dorlebex.recievers_and_listeners.BootCompletedReceiver;
import com.dorlebex.safe_envieronment.SafeEnviermentMonitorService;
import com.dorlebex.safe_envieronment.SafeEnvironmentManager;
import com.dorlebex.safe_envieronment.call_blocker.CallBlockerAlertSystemDialog;
import com.dorlebex.safe_envieronment.call_blocker.CallBlockerService;
import com.dorlebex.safe_envieronment.call_blocker.PhoneStateBroadcastReciever;
import com.dorlebex.testsupport.AppTestSupport;
import com.dorlebex.testsupport.DorlebexTestRunner;
import com.dorlebex.ui.activities.main_activity.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Block and lock mode, the call blocker, and kid mode coming back after a reboot. */
@RunWith(DorlebexTestRunner.class)
public class BlockModeTest {

    /**
     * Application instance read when the test object is built.
     */
    private final DorlebexApplication app = DorlebexApplication.getApplicationInstance();

    private int enabledState(String className) {
        // Returns one of the PackageManager COMPONENT_ENABLED_STATE_ constants for the named
        // component in this app.
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, className));
    }

    /** The monitor service as Android would run it: started by the helper and bound to it. */
    private void runMonitorServiceWhenBound() {
        // The service is created but not started, and binding hands out its binder.
        SafeEnviermentMonitorService service = Robolectric.buildService(SafeEnviermentMonitorService.class).create().get();
        // Registers the binder so a bindService call for this component connects to the service
        // created above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SafeEnviermentMonitorService.class), service.onBind(null));
    }

    private void bringToFront(String packageName) throws InterruptedException {
        ShadowApplication shadowApp = shadowOf(app);
        // Drains the recorded activity starts, so a start read later by desktopBroughtBack can
        // only come from this event.
        while (shadowApp.getNextStartedActivity() != null) {
            // drop earlier starts
        }
        Thread.sleep(5); // usage events carry wall-clock times, as the monitor reads them
        ShadowUsageStatsManager usage = shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE));
        usage.addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(packageName)
                .setTimeStamp(System.currentTimeMillis()).setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
        // Advances the main looper by 1.5 seconds of fake time, so work posted there in that span
        // runs after the event is added.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    /** The next service start of the given class, skipping other starts; null when none. */
    private Intent nextStartOf(Class<?> service) {
        Intent started;
        // Each call removes a start from the shadow's queue, so starts skipped here are gone for
        // later calls.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            // Starts with no component set are skipped.
            if (started.getComponent() != null && service.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    private boolean desktopBroughtBack() {
        // Consumes one recorded start, and only a MainActivity start counts as the desktop coming
        // back.
        Intent started = shadowOf(app).getNextStartedActivity();
        return started != null && MainActivity.class.getName().equals(started.getComponent().getClassName());
    }

    @Test
    public void blockAndLockModeGuardTheKidAndTurnOffAgain() throws Exception {
        MainActivity activity = ParentalTestSupport.startLoggedInWithKid().get();
        runMonitorServiceWhenBound();
        SafeEnvironmentManager manager = new SafeEnvironmentManager(activity, null);

        manager.handleBlockAndLockLogics();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, enabledState("com.dorlebex.HomeActivity"));
        manager.startLockMode();
        AppTestSupport.idle();
        // Lock mode must have started the monitor service and enabled the phone-state receiver.
        assertNotNull(nextStartOf(SafeEnviermentMonitorService.class));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, enabledState(PhoneStateBroadcastReciever.class.getName()));
        assertTrue(app.getActiveSession().getIsBlockModeActivated() && app.getActiveSession().getIsLockModeActivated());

        bringToFront("com.example.chat");
        // A package that is not allowed, once in front, makes the desktop start again.
        assertTrue(desktopBroughtBack());

        // The allow broadcast for this package keeps the desktop from coming back when it is in
        // front next time.
        app.sendBroadcast(BaseAllowPackageNameReciever.createSendIntent("com.example.chat"));
        AppTestSupport.idle();
        bringToFront("com.example.chat");
        assertFalse(desktopBroughtBack());

        manager.stopLockMode(true);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, enabledState("com.dorlebex.HomeActivity"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, enabledState(PhoneStateBroadcastReciever.class.getName()));
        assertFalse(app.getActiveSession().getIsBlockModeActivated() || app.getActiveSession().getIsLockModeActivated());
        // With both modes off, a foreground app no longer brings the desktop back.
        bringToFront("com.example.game");
        assertFalse(desktopBroughtBack());
    }

    @Test
    public void blockModeTurnedOffBeforeTheServiceConnectsStaysOff() throws Exception {
        MainActivity activity = ParentalTestSupport.startLoggedInWithKid().get();
        runMonitorServiceWhenBound();
        SafeEnvironmentManager manager = new SafeEnvironmentManager(activity, null);
        manager.startBlockMode();
        manager.stopBlockMode(true); // the parent turns it off again before the service has connected
        // Idling only after both calls lets the queued work run after block mode was already
        // turned off.
        AppTestSupport.idle();
        bringToFront("com.example.game");
        assertFalse(desktopBroughtBack());
    }

    @Test
    public void incomingCallInBlockModeShowsTheCallBlocker() throws Exception {
        MainActivity activity = ParentalTestSupport.startLoggedInWithKid().get();
        // the parent ticks "Block phone calls" on the parental page; the next validation brings it
        ParentalTestSupport.saveKidFormOnParentalPage(ParentalTestSupport.parentalPageUrl(), "isBlockPhoneCalls=1");
        ParentalTestSupport.validate();
        // Reloads the session so it picks up the setting brought by validation.
        app.reloadActiveSession();
        runMonitorServiceWhenBound();
        new SafeEnvironmentManager(activity, null).startBlockMode();

        // Fakes a ringing phone-state broadcast that carries an incoming number.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5551234"));
        AppTestSupport.idle();
        // The phone-state receiver is expected to have started CallBlockerService with an intent
        // describing the call.
        Intent call = nextStartOf(CallBlockerService.class);

        // Builds the service from that intent and gives it one start command, as the system would.
        Robolectric.buildService(CallBlockerService.class, call).create().startCommand(0, 1);
        boolean overlayShown = false;
        // Scans the views added to the shadow window manager for the call blocker overlay.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            overlayShown |= v instanceof CallBlockerAlertSystemDialog;
        }
        assertTrue(overlayShown);
    }

    @Test
    public void afterRebootKidModeComesBackOnlyWhenBlockOrLockModeWasOn() {
        MainActivity activity = ParentalTestSupport.startLoggedInWithKid().get();
        // the kid's desktop is up (it marks the app to come back after a reboot)
        assertTrue(AppTestSupport.waitUntil(() -> GeneralSharedPreferences.isNeedToRelaunchOnBoot(app), 30000));
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, BootCompletedReceiver.class);
        new BootCompletedReceiver().onReceive(app, boot); // the first boot after install only leaves a mark
        // Drains earlier activity starts so the assertions below see only starts caused by the
        // boot broadcast.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop earlier starts
        }

        app.sendBroadcast(boot);
        AppTestSupport.idle();
        // With neither mode on, the boot broadcast starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        runMonitorServiceWhenBound();
        new SafeEnvironmentManager(activity, null).startBlockMode();
        app.sendBroadcast(boot);
        AppTestSupport.idle();
        // With block mode on, the same broadcast must start MainActivity again.
        assertTrue(desktopBroughtBack());
    }
}
