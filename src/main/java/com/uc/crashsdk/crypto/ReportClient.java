package com.uc.crashsdk.crypto;

/**
 * Client of the enable-check server, whose default address depends on the region.
 */
public class ReportClient {
    public static void onRegionChanged() {
        StartupMonitor.clearCheckUrl();
    }
}
