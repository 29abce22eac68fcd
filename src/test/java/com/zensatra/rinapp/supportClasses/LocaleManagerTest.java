/*
 * Checks LocaleManager.setLocale. With no stored language it returns the very context it was
 * given. Once "language" is "hi" in the "userDetails" preferences, both the returned context and
 * the original context's resources report Hindi as their first locale.
 */
package com.zensatra.rinapp.supportClasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LocaleManagerTest {

    private final Locale deviceLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(deviceLocale);
    }

    @Test
    public void theStoredLanguageIsAppliedAndNoneLeavesTheContext() {
        Context context = RuntimeEnvironment.getApplication();
        assertSame(context, LocaleManager.setLocale(context));

        context.getSharedPreferences("userDetails", Context.MODE_PRIVATE).edit().putString("language", "hi").commit();
        Context localized = LocaleManager.setLocale(context);
        assertEquals("hi", localized.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("hi", context.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
