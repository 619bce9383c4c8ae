package com.efs.sdk.base.core.stat;

import com.efs.sdk.base.core.controller.ControllerCenter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK's own stats: counters kept in memory, events sent through reporter when stats are
 * enabled.
 */
public final class WaStat {
    public final Counters counters = new Counters();
    public final StatConfig config = new StatConfig();
    public StatRequestSender reporter = new StatRequestSender();

    private WaStat() {
    }

    /** Counts results by "httpCode/bizCode"; the URL is not kept. */
    public final void reportHttpResult(String httpCode, String bizCode, String url) {
        count(counters.httpResults, httpCode + "/" + bizCode);
    }

    /** Sends one event saying the quota key refused an upload under this config version. */
    public final void reportThrottle(int configVersion, String key) {
        count(counters.throttles, key);
        send("limit", configVersion, key);
    }

    /** Sends one event saying the whole-day quota was reached. */
    public final void reportThrottleAlert(int configVersion) {
        send("limit_alert", configVersion, null);
    }

    private void send(String subtype, int configVersion, String key) {
        if (reporter != null && ControllerCenter.getGlobalEnvStruct().isEnableWaStat()) {
            StatEvent event = new StatEvent("stat", subtype, config.statTag);
            event.put("cver", configVersion);
            event.put("key", key);
            reporter.send(event);
        }
    }

    private static void count(Map<String, AtomicInteger> map, String key) {
        map.computeIfAbsent(key, k -> new AtomicInteger()).incrementAndGet();
    }

    public static final class Counters {
        public final AtomicInteger successCount = new AtomicInteger();
        public final Map<String, AtomicInteger> httpResults = new ConcurrentHashMap<>();
        public final Map<String, AtomicInteger> throttles = new ConcurrentHashMap<>();
    }

    public static final class StatConfig {
        public String statTag = "";
    }

    public static final class Holder {
        private static final WaStat INSTANCE = new WaStat();

        public static WaStat getInstance() {
            return INSTANCE;
        }
    }
}
