package com.efs.sdk.base.core.util;

import android.content.Context;

import java.io.File;

/**
 * Where the SDK keeps its files: one root under the app's files dir, one folder per app id.
 */
public final class AppFileLocator {
    private AppFileLocator() {
    }

    public static File getRootDir(Context context) {
        return new File(context.getFilesDir(), "efs");
    }

    private static File getAppDir(Context context, String appid) {
        return new File(getRootDir(context), String.valueOf(appid).toLowerCase());
    }

    /** Saved logs waiting for upload. */
    public static File getLogDir(Context context, String appid) {
        return new File(getAppDir(context, appid), "log");
    }

    /** Its presence asks for a config refresh at the next start. */
    public static File getCacheFile(Context context, String appid) {
        return new File(getAppDir(context, appid), "config_refresh");
    }

    /** Left over from an earlier config cache; removed when found. */
    public static File getStaleCacheFile(Context context, String appid) {
        return new File(getAppDir(context, appid), "config_cache");
    }

    /** Quota file of an earlier layout; removed when found. */
    public static File getLegacyFile(Context context, String appid) {
        return new File(getAppDir(context, appid), "flow");
    }
}
