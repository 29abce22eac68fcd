package com.zensatra.rinapp.host;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
 * such as ReminderBroadcastReceiver finds no application context yet). Each test starts as a new
 * app process would: with none of the app's singletons and no nineoldandroids animator or spring left
 * from the test before.
 */
public class ProvidersTestEnvironment extends AndroidTestEnvironment {

    /** The app's singletons and static caches: class and the static field that holds them. */
    private static final String[][] SINGLETONS = {
            {"com.zensatra.rinapp.commonClasses.ServerHelper", "instance"},
            {"com.zensatra.rinapp.commonClasses.DeepLinkInfoStorage", "INSTANCE"},
            {"com.zensatra.rinapp.mainPackage.StoreRetrieveDetails", "instance"},
            {"com.zensatra.rinapp.cvBuilder.CVBuilderInfo", "instance"},
            {"com.zensatra.rinapp.supportClasses.easylogin.EasyLogin", "instance"},
            {"com.zensatra.rinapp.supportClasses.util.TinyDB", "instance"},
            {"com.zensatra.rinapp.supportClasses.DatabaseHelper", "mInstance"},
            {"com.zensatra.rinapp.supportClasses.DatabaseHelper", "db"},
            {"com.zensatra.rinapp.supportClasses.DatabaseHelper", "setID"},
            {"com.zensatra.rinapp.supportClasses.DatabaseHelper", "cursorHashMap"},
            {"com.zensatra.rinapp.supportClasses.SessionManager", "INSTANCE"},
            {"com.zensatra.rinapp.supportClasses.TTSManager", "ttsInstance"},
            {"io.branch.referral.Branch", "instance"},
            // Needle's background thread pools: a task left waiting by the test before would
            // hold a thread that this test's work queues behind.
            {"needle.Needle$ExecutorObtainer", "sCachedExecutors"},
            // The file provider's roots, read from the folders of the test that first shared a
            // file: this test's files lie in folders of its own.
            {"androidx.core.content.FileProvider", "sCache"},
    };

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
        // androidx's springs (dynamicanimation) keep theirs the same way, in a handler per thread.
        try {
            Field springs = Class.forName("androidx.dynamicanimation.animation.AnimationHandler", true, getClass().getClassLoader())
                    .getDeclaredField("sAnimatorHandler");
            springs.setAccessible(true);
            ((ThreadLocal<?>) springs.get(null)).remove();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        for (String[] singleton : SINGLETONS) {
            try {
                Field instance = Class.forName(singleton[0], true, getClass().getClassLoader())
                        .getDeclaredField(singleton[1]);
                instance.setAccessible(true);
                instance.set(null, Map.class.isAssignableFrom(instance.getType()) ? new HashMap<>() : null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        ReceiversLater manifest = new ReceiversLater(appManifest);
        super.setUpApplicationState(tmpDirName, configuration, manifest);
        manifest.started = true;
        renewCourseInfo();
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

    /**
     * CourseInfo's one instance is made once per process, with the singletons and course lists of
     * that time: each test's application gets it as a new process would make it (only the app's
     * own ApplicationClass can make it).
     */
    private void renewCourseInfo() {
        if (!RuntimeEnvironment.getApplication().getClass().getName().equals("com.zensatra.rinapp.commonClasses.ApplicationClass")) {
            return;
        }
        try {
            Class<?> type = Class.forName("com.zensatra.rinapp.course.CourseInfo", true, getClass().getClassLoader());
            Object course = type.getMethod("getInstance").invoke(null);
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object renewed = constructor.newInstance();
            for (Field field : type.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(course, field.get(renewed));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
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
