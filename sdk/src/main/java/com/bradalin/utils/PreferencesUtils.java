/*
 * Every method is static and takes the Context each time; nothing is cached between calls.
 */
package com.bradalin.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's saved state (login, router address, cached lists), in the app's SharedPreferences.
 */
public class PreferencesUtils {
    /**
     * Every key lives in this one preferences file, opened in private mode.
     */
    public static final String PREFERENCE_NAME = "cloudservice_sdk";

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The put and remove methods use commit, which writes to disk before it returns, so each call
     * blocks its thread until the write is done.
     */
    public static void putString(Context context, String key, String value) {
        get(context).edit().putString(key, value).commit();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return get(context).getString(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        get(context).edit().putInt(key, value).commit();
    }

    public static void putLong(Context context, String key, long value) {
        get(context).edit().putLong(key, value).commit();
    }

    /**
     * A key never stored reads as -1, so a stored -1 cannot be told apart from an absent key.
     */
    public static long getLong(Context context, String key) {
        return getLong(context, key, -1);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return get(context).getLong(key, defaultValue);
    }

    /**
     * Removing a key that is absent changes nothing.
     */
    public static void removeKey(Context context, String key) {
        get(context).edit().remove(key).commit();
    }
}
