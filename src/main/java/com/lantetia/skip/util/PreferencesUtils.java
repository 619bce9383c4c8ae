package com.lantetia.skip.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings and data (SharedPreferences). isPrivate holds the privacy consent,
 * Eventkey the JSON list of events; each event's records are stored under the event's key.
 */
public class PreferencesUtils {

    public static final String isPrivate = "isPrivate";
    public static final String Eventkey = "Eventkey";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }
}
