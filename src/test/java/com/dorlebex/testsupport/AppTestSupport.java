package com.dorlebex.testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.dorlebex.ui.activities.main_activity.MainActivity;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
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

    /**
     * A request to the stub server: a page read (GET), a page's form posted as the browser posts it
     * (form-encoded), or a test-time setting. Answers the body that comes back.
     */
    public static String request(String method, String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** Reads the stub's page and checks that its script makes these bridge calls, which the test then plays as the page makes them. */
    public static void assertPageCalls(String url, String... calls) throws Exception {
        String page = request("GET", url, null);
        for (String call : calls) {
            assertTrue(call + " on " + url, page.contains(call));
        }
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
