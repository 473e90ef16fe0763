package com.dorlebex.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.dorlebex.ui.activities.main_activity.MainActivity;
import java.util.concurrent.Callable;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts the program as Android would (launcher Activity under the manifest's Application) and waits on it. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Creates, starts and resumes the launcher Activity, as the launcher's tap does. */
    public static ActivityController<MainActivity> startProgram() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    /** Runs the main looper's due tasks (and lets background work post back). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper (advancing its clock) until the condition holds or the timeout passes. */
    public static boolean waitUntil(Callable<Boolean> condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            idle();
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return true;
                }
            } catch (Exception ignored) {
                // not ready yet
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }
}
