package com.brivovia.payment.sdk.permission;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric adds an instance field to every class it loads for its sandbox; on a device
 * android.Manifest.permission holds only the static names PermissionsManager reads, so that class
 * is loaded as it is.
 */
public class ManifestPermissionRunner extends RobolectricTestRunner {

    public ManifestPermissionRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass("android.Manifest$permission")
                .build();
    }
}
