package com.dorlebex.data;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v4.content.LocalBroadcastManager;

import com.dorlebex.R;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.testsupport.AppTestSupport;
import com.dorlebex.ui.activities.main_activity.MainActivity;

import org.robolectric.android.controller.ActivityController;

/** The program's start for the data-layer tests, and the first-launch Start press that leads to the data. */
final class DataStart {

    private DataStart() {
    }

    /** Starts the program with its permissions granted (and no local broadcast receivers left by an earlier test). */
    static ActivityController<MainActivity> startProgram() throws Exception {
        java.lang.reflect.Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        shadowOf(DorlebexApplication.getApplicationInstance()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        return AppTestSupport.startProgram();
    }

    /** On the splash of a first launch: ticks the terms box and presses Start. */
    static void pressStart(MainActivity activity) {
        assertTrue(AppTestSupport.waitUntil(() -> activity.findViewById(R.id.UserLanguageLinearLayout).isShown(), 15000));
        activity.findViewById(R.id.CheckBoxContainer).performClick();
        activity.findViewById(R.id.StartDorlebexButton).performClick();
    }
}
