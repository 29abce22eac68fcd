package com.zensatra.rinapp.commonClasses;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class ApplicationClassTest {

    /**
     * onCreate sets up the SDKs one after another inside one try, so a failure in any of them
     * skips the rest. Planting the release tree is the last step: it is there only when every
     * initializer before it ran through.
     */
    @Test
    public void onCreateRunsEveryInitializerToTheEnd() {
        ApplicationClass app = (ApplicationClass) RuntimeEnvironment.getApplication();
        Timber.uprootAll();

        app.onCreate();

        assertSame(app, ApplicationClass.getContext());
        assertTrue(Timber.forest().stream().anyMatch(tree -> tree instanceof ReleaseTree));
    }
}
