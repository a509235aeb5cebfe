/*
 * Static helpers around one private SharedPreferences file. Each getter returns the given default
 * when the key is missing. Each saver writes one key through apply(), which queues the disk write
 * in the background while later reads in the same process see the new value at once.
 */
package com.dk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and saves single values in the app's SharedPreferences.
 */
public class Prefs {

    /**
     * Every method goes through this file name, so all keys share one file; renaming it would
     * leave values saved earlier out of reach.
     */
    private static final String PREFS_NAME = "dk_prefs";

    /**
     * Looks the file up on every call rather than keeping an instance, so any Context of the app
     * reaches the same data.
     */
    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Reading a key that was saved with a different type throws ClassCastException instead of
     * returning the default.
     */
    public static int getInt(Context context, String key, int defValue) {
        return get(context).getInt(key, defValue);
    }

    public static void saveInt(Context context, String key, int value) {
        get(context).edit().putInt(key, value).apply();
    }

    public static float getFloat(Context context, String key, float defValue) {
        return get(context).getFloat(key, defValue);
    }

    public static void saveFloat(Context context, String key, float value) {
        get(context).edit().putFloat(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return get(context).getString(key, defValue);
    }

    public static void saveString(Context context, String key, String value) {
        get(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return get(context).getBoolean(key, defValue);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).apply();
    }
}
