package com.uc.crashsdk.crypto;

/**
 * Region-dependent settings: the stats upload base depends on CrashSdk.isInternational().
 */
public class RegionSettings {
    public static void refresh() {
        StatsManager.clearStatsUrl();
    }
}
