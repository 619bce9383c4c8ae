package com.lantetia.skip.util;

import android.util.Log;

/**
 * Debug log of the app under one tag.
 */
public class LogUtils {

    private static final String TAG = "skip";

    public static void showLog(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
