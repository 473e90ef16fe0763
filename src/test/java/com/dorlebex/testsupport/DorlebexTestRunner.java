package com.dorlebex.testsupport;

import com.facebook.soloader.SoLoader;
import java.lang.reflect.Method;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Robolectric host: puts SoLoader in test mode inside the sandbox before the manifest's Application
 * (which initialises Fresco) is created; there is no native library dir on the JVM.
 */
public class DorlebexTestRunner extends RobolectricTestRunner {

    public DorlebexTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        sandbox.bootstrappedClass(SoLoader.class).getMethod("setInTestMode").invoke(null);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
