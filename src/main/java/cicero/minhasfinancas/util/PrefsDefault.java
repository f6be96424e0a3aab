/*
 * Reads and writes int, long, string and boolean values in the app's default SharedPreferences,
 * fetching them from the application instance on every call. Each getter returns the caller's
 * default when the key is missing or the preferences object is null. Each setter writes through
 * its own editor and apply.
 */
package cicero.minhasfinancas.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cicero.minhasfinancas.App;

public final class PrefsDefault {
    public static int getInt(String key, int defaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
        if (prefs != null) {
            // SharedPreferences throws ClassCastException when the key holds a value of another
            // type; nothing here catches it.
            return prefs.getInt(key, defaultValue);
        }
        return defaultValue;
    }

    public static void putInt(String key, int value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(key, value);
            // apply updates the in-memory values at once and writes to disk asynchronously, so a
            // later get sees the new value but a write failure is not reported.
            editor.apply();
        }
    }

    public static long getLong(String key, long defaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
        if (prefs != null) {
            return prefs.getLong(key, defaultValue);
        }
        return defaultValue;
    }

    public static void putLong(String key, long value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(key, value);
            editor.apply();
        }
    }

    public static String getString(String key, String defaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
        if (prefs != null) {
            return prefs.getString(key, defaultValue);
        }
        return defaultValue;
    }

    public static void putString(String key, String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            // SharedPreferences treats a null value as removal, so the next getString returns the
            // caller's default.
            editor.putString(key, value);
            editor.apply();
        }
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
        if (prefs != null) {
            return prefs.getBoolean(key, defaultValue);
        }
        return defaultValue;
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, value);
            editor.apply();
        }
    }
}
