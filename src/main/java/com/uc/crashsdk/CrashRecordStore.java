package com.uc.crashsdk;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.uc.crashsdk.crypto.DispatchTask;
import com.uc.crashsdk.crypto.FileUtils;
import com.uc.crashsdk.crypto.TaskScheduler;

/**
 * The app's package facts and the extra info that goes with every crash record.
 */
public class CrashRecordStore {
    public static String packageName = FileUtils.getAppContext() == null ? null : FileUtils.getAppContext().getPackageName();

    /** Extra info from the "info" settings key, handed to native as key 24. */
    public static String extraInfo = "";

    private static PackageInfo getPackageInfo() {
        try {
            Context context = FileUtils.getAppContext();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Throwable th) {
            FileUtils.handleException(th);
            return null;
        }
    }

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    // Last four bytes of the upload encryption key (placeholder values)
    public static byte[] getSignatureBytes() {
        return new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 0};
    }

    // Nothing in this build registers extra headers, dump files or info callbacks, so these three
    // have nothing to hand on yet.
    static void syncHeadersToNative() {
    }

    static void syncDumpFilesToNative() {
    }

    static void syncCallbacksToNative() {
    }

    static void syncCachedInfoToNative() {
        if (SdkStateManager.useNative) {
            JNIBridge.nativeSet(24, 1L, extraInfo, null);
        }
    }

    /** Message 201 hands the current info on after each return to the foreground. */
    static void scheduleDump(boolean now) {
        TaskScheduler.post(1, new DispatchTask(201));
    }

    /** Message 202 repeats every mInfoUpdateInterval seconds while that is positive. */
    static void scheduleInfoUpdate(boolean now) {
        TaskScheduler.postDelayed(1, new DispatchTask(202), now ? 0L : CrashSdk.getInfoUpdateInterval() * 1000L);
    }

    public static void handleCommand(int msg) {
        syncCachedInfoToNative();
        if (msg == 202 && CrashSdk.getInfoUpdateInterval() > 0) {
            scheduleInfoUpdate(false);
        }
    }
}
