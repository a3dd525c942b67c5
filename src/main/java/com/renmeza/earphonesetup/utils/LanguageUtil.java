/*
 * Applies a chosen language tag to Android resources in two ways. attachBaseContext returns a new
 * Context whose copied configuration carries the locale, while changeAppLanguage rewrites the
 * given context's resource configuration in place. Both read the language as a tag through
 * Locale.forLanguageTag.
 */
package com.renmeza.earphonesetup.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import java.util.Locale;

public class LanguageUtil {

    public static Context attachBaseContext(Context context, String language) {
        // Below API 24 the context is returned unchanged, so the language is not applied through
        // this path.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                updateResources(context, language) : context;
    }


    @TargetApi(Build.VERSION_CODES.N)
    private static Context updateResources(Context context, String language) {
        Resources res = context.getResources();
        Locale locale = Locale.forLanguageTag(language);

        // The configuration is copied so the original Resources stay untouched.
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(locale);
            config.setLocales(localeList);
        }

        context = context.createConfigurationContext(config);
        return context;
    }


    public static void changeAppLanguage(Context context, String language) {
        // A null or empty language leaves the configuration as it is.
        if (TextUtils.isEmpty(language)) return;

        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = Locale.forLanguageTag(language);
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

}
