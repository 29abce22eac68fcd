package com.zensatra.rinapp.host;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import java.util.Collections;
import java.util.List;

import javax.inject.Named;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.internal.AndroidTestEnvironment;
import org.robolectric.internal.ShadowProvider;
import org.robolectric.manifest.AndroidManifest;
import org.robolectric.manifest.BroadcastReceiverData;
import org.robolectric.pluginapi.Sdk;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.pluginapi.config.ConfigurationStrategy;

/**
 * Robolectric's test environment, started the way Android starts the app: the manifest's content
 * providers are created before the application's onCreate (Picasso, Facebook and Firebase get
 * their context from them), and its broadcast receivers only after it (Android creates a receiver
 * when a broadcast arrives; Robolectric would create them all before onCreate, where a receiver
 * such as ReminderBroadcastReceiver finds no application context yet). Each test starts with no
 * nineoldandroids animator left running from the test before.
 */
public class ProvidersTestEnvironment extends AndroidTestEnvironment {

    public ProvidersTestEnvironment(@Named("runtimeSdk") Sdk runtimeSdk, @Named("compileSdk") Sdk compileSdk,
                                    ShadowProvider[] shadowProviders, TestEnvironmentLifecyclePlugin[] lifecyclePlugins) {
        super(runtimeSdk, compileSdk, shadowProviders, lifecyclePlugins);
        setInstallContentProviders(true);
    }

    @Override
    public void setUpApplicationState(String tmpDirName, ConfigurationStrategy.Configuration configuration,
                                      AndroidManifest appManifest) {
        // nineoldandroids keeps its running animators per thread and schedules no new frame while
        // any is listed; a test that ends mid-animation would leave them listed, with their frame
        // message gone with the reset looper, and freeze every animator of the tests after it.
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
        ReceiversLater manifest = new ReceiversLater(appManifest);
        super.setUpApplicationState(tmpDirName, configuration, manifest);
        manifest.started = true;
        Application application = RuntimeEnvironment.getApplication();
        for (BroadcastReceiverData data : manifest.getBroadcastReceivers()) {
            IntentFilter filter = new IntentFilter();
            for (String action : data.getActions()) {
                filter.addAction(action);
            }
            try {
                BroadcastReceiver receiver = (BroadcastReceiver) application.getClassLoader()
                        .loadClass(data.getName()).getDeclaredConstructor().newInstance();
                application.registerReceiver(receiver, filter,
                        data.isExported() ? Context.RECEIVER_EXPORTED : Context.RECEIVER_NOT_EXPORTED);
            } catch (ReflectiveOperationException | RuntimeException e) {
                // A receiver that cannot be made in this test's application (one that is not the
                // app's own) gets no broadcasts here.
                System.err.println("Receiver " + data.getName() + " not registered: " + e);
            }
        }
    }

    /** The app's manifest, naming no broadcast receiver until the application has started. */
    private static class ReceiversLater extends AndroidManifest {

        boolean started;

        ReceiversLater(AndroidManifest manifest) {
            super(manifest.getAndroidManifestFile(), manifest.getResDirectory(), manifest.getAssetsDirectory(),
                    manifest.getLibraryManifests(), manifest.getPackageName(), manifest.getApkFile());
        }

        @Override
        public List<BroadcastReceiverData> getBroadcastReceivers() {
            return started ? super.getBroadcastReceivers() : Collections.emptyList();
        }
    }
}
