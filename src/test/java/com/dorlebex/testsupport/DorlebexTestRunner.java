package com.dorlebex.testsupport;

import com.facebook.soloader.SoLoader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Robolectric host: puts SoLoader in test mode inside the sandbox before the manifest's Application
 * (which initialises Fresco) is created, as there is no native library dir on the JVM; and, since the
 * sandbox's statics outlive a test, drops the process-wide LocalBroadcastManager, EventBus and launcher
 * interstitial that still hold the previous test's receivers and Activity, as a new process would.
 */
public class DorlebexTestRunner extends RobolectricTestRunner {

    public DorlebexTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        sandbox.bootstrappedClass(SoLoader.class).getMethod("setInTestMode").invoke(null);
        clearStatic(sandbox, "android.support.v4.content.LocalBroadcastManager", "mInstance");
        clearStatic(sandbox, "org.greenrobot.eventbus.EventBus", "defaultInstance");
        clearStatic(sandbox, "com.dorlebex.sdk.api.ui_views.interstitial.IntrstWrapper", "mInstance");
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    private static void clearStatic(Sandbox sandbox, String className, String fieldName) throws Exception {
        Field field = sandbox.bootstrappedClass(Class.forName(className)).getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(null, null);
    }
}
