package com.lantetia.skip.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Reads the app's own package information.
 */
public class PackageUtils {

    /**
     * The versionName from the manifest, or "" when the package can't be read.
     */
    public static String getAppVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
