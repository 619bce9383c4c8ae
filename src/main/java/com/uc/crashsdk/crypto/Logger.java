/*
 * Writes SDK log lines through android.util.Log, always under one fixed tag, with the caller's tag
 * joined to the message by a space; log() is d() with an empty caller tag.
 */
package com.uc.crashsdk.crypto;

import android.util.Log;

import com.uc.crashsdk.CrashSdk;

/**
 * The SDK's log lines: debug and info lines only while CrashSdk.isDebug(), warnings and errors
 * always.
 */
public class Logger {
    private static final String TAG = "crashsdk";

    public static void d(String tag, String msg) {
        if (CrashSdk.isDebug()) {
            Log.d(TAG, tag + " " + msg);
        }
    }

    public static void log(String msg) {
        d("", msg);
    }

    public static void i(String tag, String msg) {
        if (CrashSdk.isDebug()) {
            Log.i(TAG, tag + " " + msg);
        }
    }

    /**
     * The one method that sends the message without a caller tag in front.
     */
    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void w(String tag, String msg, Throwable th) {
        Log.w(TAG, tag + " " + msg, th);
    }

    public static void error(String tag, String msg, Throwable th) {
        Log.e(TAG, tag + " " + msg, th);
    }
}
