// Stand-in for the not-served library com.github.YarikSOffice:lingver (Lingver): keeps the app's
// chosen language. init() applies the stored locale (or the default given) to the app; setLocale()
// stores a new one and applies it to the default locale and to the resources of the app and the
// given context.
package com.yariksoffice.lingver;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class Lingver {

    private static final String PREFS = "lingver";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_COUNTRY = "country";

    private static Lingver instance;

    private final Application application;
    private final SharedPreferences preferences;

    private Lingver(Application application) {
        this.application = application;
        this.preferences = application.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static Lingver init(Application application, Locale defaultLocale) {
        // A new application (process start) takes over the stored choice.
        instance = new Lingver(application);
        Locale locale = instance.storedLocale(defaultLocale);
        // The locale is applied only here and in setLocale, to the application and the given
        // context; unlike the library, nothing registers lifecycle callbacks to apply it again to
        // activities created later.
        instance.apply(application, locale);
        return instance;
    }

    public static Lingver getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Lingver should be initialized first");
        }
        return instance;
    }

    public void setLocale(Context context, String language, String country) {
        Locale locale = new Locale(language, country);
        preferences.edit().putString(KEY_LANGUAGE, language).putString(KEY_COUNTRY, country).apply();
        apply(application, locale);
        apply(context, locale);
    }

    private Locale storedLocale(Locale fallback) {
        String language = preferences.getString(KEY_LANGUAGE, null);
        if (language == null) return fallback;
        return new Locale(language, preferences.getString(KEY_COUNTRY, ""));
    }

    @SuppressWarnings("deprecation")
    private static void apply(Context context, Locale locale) {
        Locale.setDefault(locale);
        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
