/*
 * Wraps the default SharedPreferences in static getters and setters. init must be called once
 * before any other method, since every method reads sp. Writes use apply, so later reads see them
 * at once while the disk write happens in the background.
 */
package com.ralmeto.tosguide.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Static access to the app's default SharedPreferences, shared with any settings screen.
 */
public class PreferenceUtil {

    private static SharedPreferences sp;

    public static void init(Context context) {
        // The application context is used rather than the given one, so holding sp in a static
        // field does not keep an activity alive.
        sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static Boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static Boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    /**
     * Stores true under the key.
     */
    public static void saveBoolean(String key) {
        saveBoolean(key, true);
    }

    public static void saveBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key) {
        // Unset numeric keys read as 0, and unset boolean keys as false unless another default is
        // passed.
        return sp.getInt(key, 0);
    }

    public static void saveInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public static long getLong(String key) {
        return sp.getLong(key, 0L);
    }

    public static void saveLong(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    /**
     * Gives "" for an unset key.
     */
    public static String getString(String key) {
        return sp.getString(key, "");
    }

    public static void saveString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }
}
