package com.dorlebex.data;

import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.lib.application.LibApplication;
import com.dorlebex.testsupport.AppTestSupport;
import com.dorlebex.ui.activities.main_activity.MainActivity;

import org.robolectric.android.controller.ActivityController;

/**
 * Starts the program and lets the start's server-properties request answer before the splash's
 * clock runs on (the splash cancels requests still running when it moves on, as on a device whose
 * splash outlasts the request).
 */
final class ServerStart {

    private ServerStart() {
    }

    static boolean serverPropertiesStored() {
        return DorlebexApplication.getApplicationInstance().getDatabase().getServerDefinedProperties().loadAppProperties()
                .getHtmlVideoPlayerUrl().startsWith(LibApplication.getServerConnectionURL());
    }

    static ActivityController<MainActivity> start() throws InterruptedException {
        ActivityController<MainActivity> controller = AppTestSupport.startProgram();
        long end = System.currentTimeMillis() + 20000;
        while (!serverPropertiesStored() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            AppTestSupport.idle(); // runs the answer's callback without moving the clock
        }
        return controller;
    }
}
