package com.zensatra.rinapp.supportClasses;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies the language the user chose (userDetails "language") to a context's resources.
 */
public class LocaleManager {

    /**
     * With no stored language the context is returned as it is, and the device locale stays.
     * Otherwise the context's own resources are switched as well, so a caller that ignores the
     * returned context still gets the language.
     */
    public static Context setLocale(Context context) {
        String language = context.getSharedPreferences("userDetails", Context.MODE_PRIVATE).getString("language", "");
        if (language.equals(""))
            return context;
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context.createConfigurationContext(configuration);
    }
}
