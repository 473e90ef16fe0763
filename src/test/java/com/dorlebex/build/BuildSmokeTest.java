package com.dorlebex.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import com.dorlebex.lib.shared_preferences.ChildLockSharedPreferences;
import com.dorlebex.testsupport.DorlebexTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(DorlebexTestRunner.class)
@Config(application = Application.class)
public class BuildSmokeTest {

    @Test
    public void childLockPreferencesKeepAndRemoveAValue() {
        Context context = RuntimeEnvironment.getApplication();
        ChildLockSharedPreferences.saveSharedPreferencesData(context, ChildLockSharedPreferences.REMEMBER_CHOISE, "yes");
        assertEquals("yes", ChildLockSharedPreferences.loadSharedPreferencesData(context, ChildLockSharedPreferences.REMEMBER_CHOISE));
        ChildLockSharedPreferences.removeSharedPreferencesData(context, ChildLockSharedPreferences.REMEMBER_CHOISE);
        assertNull(ChildLockSharedPreferences.loadSharedPreferencesData(context, ChildLockSharedPreferences.REMEMBER_CHOISE));
    }
}
