package com.zensatra.rinapp.host;

import javax.inject.Named;

import org.robolectric.android.internal.AndroidTestEnvironment;
import org.robolectric.internal.ShadowProvider;
import org.robolectric.pluginapi.Sdk;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Robolectric's test environment, but creating the manifest's content providers before the
 * application's onCreate, as Android does. Picasso, Facebook and Firebase get their context from
 * such providers; Robolectric leaves them out unless told.
 */
public class ProvidersTestEnvironment extends AndroidTestEnvironment {

    public ProvidersTestEnvironment(@Named("runtimeSdk") Sdk runtimeSdk, @Named("compileSdk") Sdk compileSdk,
                                    ShadowProvider[] shadowProviders, TestEnvironmentLifecyclePlugin[] lifecyclePlugins) {
        super(runtimeSdk, compileSdk, shadowProviders, lifecyclePlugins);
        setInstallContentProviders(true);
    }
}
