package com.zensatra.rinapp.host;

import org.robolectric.internal.AndroidSandbox;

/**
 * Makes Robolectric use {@link ProvidersTestEnvironment}; found through
 * META-INF/services/org.robolectric.internal.AndroidSandbox$TestEnvironmentSpec.
 */
public class ProvidersTestEnvironmentSpec extends AndroidSandbox.TestEnvironmentSpec {

    public ProvidersTestEnvironmentSpec() {
        super(ProvidersTestEnvironment.class);
    }
}
