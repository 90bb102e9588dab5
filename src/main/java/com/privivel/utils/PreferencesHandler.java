/*
 * Wraps one private SharedPreferences file with string reads, writes and a clear. Reads fall back
 * to N/A, which MainActivity compares against to tell whether a user is stored.
 */
package com.privivel.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key-value settings. A key that was never set reads "N/A".
 */
public class PreferencesHandler {

    private static final String PREFERENCES_NAME = "privivel_preferences";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static String getStringPreference(Context context, String key) {
        return getPreferences(context).getString(key, "N/A");
    }

    public static void setStringPreference(Context context, String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new value.
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static void clearPreferences(Context context) {
        // Removes every key, so USER_ID reads N/A again afterwards and MainActivity will send the
        // user to sign-in.
        getPreferences(context).edit().clear().apply();
    }
}
