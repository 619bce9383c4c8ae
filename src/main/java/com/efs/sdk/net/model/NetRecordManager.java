/*
 * Lazily creates and caches a record per request id in a concurrent map; nothing in this class
 * removes records, so the map grows with each new id.
 */
package com.efs.sdk.net.model;

import java.util.concurrent.ConcurrentHashMap;

/**
 * One NetRecord per request id, made on first use.
 */
public final class NetRecordManager {
    private static final NetRecordManager INSTANCE = new NetRecordManager();
    private final ConcurrentHashMap<String, NetRecord> records = new ConcurrentHashMap<>();

    private NetRecordManager() {
    }

    public static NetRecordManager getInstance() {
        return INSTANCE;
    }

    public final NetRecord getRecord(String requestId) {
        NetRecord record = records.get(requestId);
        if (record == null) {
            record = new NetRecord();
            record.traceId = requestId;
            record.startTime = System.currentTimeMillis();
            // Two threads may both build a record; putIfAbsent keeps the first one stored, so
            // every caller gets the same instance.
            NetRecord old = records.putIfAbsent(requestId, record);
            if (old != null) {
                record = old;
            }
        }
        return record;
    }
}
