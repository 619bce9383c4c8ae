package com.uc.crashsdk;

import android.app.Application;
import android.os.Build;

import com.uc.crashsdk.crypto.FileUtils;
import com.uc.crashsdk.crypto.Logger;
import com.uc.crashsdk.crypto.StartupMonitor;
import com.uc.crashsdk.crypto.StatsManager;

import java.util.UUID;

/**
 * Process facts and the scheduling hooks that the state, settings and stats code call.
 */
public class CrashHandler {
    private static String processName = null;
    private static String sessionId = null;
    private static String uploadUrl = null;
    private static boolean batteryMonitored = false;

    /** The debug level from the system property, read through reflection; 0 when unset. */
    static long getDebugLevel() {
        try {
            Class<?> props = Class.forName("android.os.SystemProperties");
            return (Long) props.getMethod("getLong", String.class, long.class)
                    .invoke(null, "debug.crashsdk.level", 0L);
        } catch (Throwable th) {
            FileUtils.handleException(th);
            return 0L;
        }
    }

    public static String getProcessName() {
        if (processName == null) {
            String name = Application.getProcessName();
            if (FileUtils.isEmpty(name) && FileUtils.getAppContext() != null) {
                name = FileUtils.getAppContext().getApplicationInfo().processName;
            }
            processName = name;
        }
        return processName;
    }

    /** The session id, made anew after clearSessionId. */
    public static synchronized String getUuid() {
        if (sessionId == null) {
            sessionId = UUID.randomUUID().toString();
        }
        return sessionId;
    }

    static synchronized void clearSessionId() {
        sessionId = null;
        if (SdkStateManager.useNative) {
            JNIBridge.set(118, getUuid());
        }
    }

    public static String getCpuAbi() {
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    public static String getHardware() {
        return Build.HARDWARE;
    }

    /** Counters are grouped by the app version they were counted under. */
    static String getStatDirName() {
        return CrashSdk.getVersion() + "_" + CrashSdk.getBuildId();
    }

    public static boolean isCrashing() {
        return SdkStateManager.isCrashing;
    }

    static boolean isInitialized() {
        return SdkStateManager.sdkReady;
    }

    /** The native library handles state, restarts and checks itself once it is in use. */
    public static boolean isNativeWired() {
        return SdkStateManager.useNative;
    }

    public static void setUploadUrl(String url) {
        uploadUrl = url;
    }

    /** The server's config value holds the crash flags. */
    public static void applyServerConfig(String value) {
        SdkStateManager.setFlags((int) FileUtils.parseLong(value, false));
    }

    static void enableStatReport() {
        StatsManager.scheduleStateUpload();
    }

    /** The upload URL learnt from the server belongs to the old region's server. */
    static void onRegionChanged() {
        uploadUrl = null;
    }

    static void updateBatteryMonitor(boolean foreground) {
        batteryMonitored = CrashSdk.isMonitorBattery() && foreground;
    }

    static void prepareStats() {
        SdkStateManager.ensureDirectories();
    }

    /** First time in the foreground: the enable check and the counter collection. */
    static void scheduleQuickCheck() {
        StartupMonitor.scheduleCheck();
        CrashCounterStore.scheduleCollect();
    }

    /** Back in the foreground after a long time in the background. */
    static void scheduleLater() {
        CrashCounterStore.processStats(false);
    }

    /** Stats are saved when the app goes to the background. */
    static void rescheduleSwitch(boolean foreground) {
        if (!foreground) {
            StatsManager.requestDump();
        }
    }

    public static void handleMessage(int msg, Object[] args) {
        Logger.d("", "unhandled message " + msg);
    }

    public static boolean handleQuery(int msg, Object[] args) {
        Logger.d("", "unhandled query " + msg);
        return false;
    }
}
