/*
 * Thin static wrappers over android.util.Log with the same tags and levels; no level filtering or
 * debug check is applied here.
 */
package com.efs.sdk.base.core.util;

/**
 * SDK log calls, written to the Android log.
 */
public final class Log {
    private Log() {
    }

    public static void d(String tag, String msg) {
        // String.valueOf passes a null message on as the text "null".
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, Throwable tr) {
        android.util.Log.w(tag, tr);
    }

    public static void w(String tag, String msg, Throwable tr) {
        android.util.Log.w(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, Throwable tr) {
        // Passes an empty message so only the throwable's stack trace is logged.
        android.util.Log.e(tag, "", tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, msg, tr);
    }
}
