/*
 * Holds SDK settings in public fields that are plainly assigned and read through getters, with
 * defaults for the timing values; callbacks and reporter observers sit in thread-safe collections.
 */
package com.efs.sdk.base.core.config;

import android.content.Context;
import android.os.Message;
import android.util.Pair;
import android.webkit.ValueCallback;

import com.efs.sdk.base.observer.IEfsReporterObserver;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK environment: set these fields before the first SDK class is used.
 */
public final class GlobalEnvStruct {
    public Context mAppContext;
    public String mAppid;
    public String mSecret;
    public String mUid;
    public boolean mIntl = false;
    public boolean mDebug = false;
    public boolean mEnableWaStat = true;
    /**
     * 10 * 1000L is 10,000 ms, ten seconds.
     */
    public long configRefreshDelayMills = 10 * 1000L;
    /**
     * 60 * 1000L is 60,000 ms, one minute.
     */
    public long mLogSendIntervalMills = 60 * 1000L;
    /**
     * 10 * 60 * 1000L is 600,000 ms, ten minutes; the L keeps the math in long.
     */
    public long mLogSendDelayMills = 10 * 60 * 1000L;
    /**
     * Callbacks by key; key 1 gets each new config as a Pair of messages, the first carrying the
     * config JSON in obj.
     */
    public final Map<Integer, List<ValueCallback<Pair<Message, Message>>>> mCallbacks = new ConcurrentHashMap<>();
    /**
     * Copy-on-write, so iterating observers while one is added does not throw; each change copies
     * the list.
     */
    public final List<IEfsReporterObserver> mEfsReporterObservers = new CopyOnWriteArrayList<>();

    public String getAppid() {
        return mAppid;
    }

    public String getSecret() {
        return mSecret;
    }

    public String getUid() {
        return mUid;
    }

    public boolean isIntl() {
        return mIntl;
    }

    public boolean isDebug() {
        return mDebug;
    }

    public boolean isEnableWaStat() {
        return mEnableWaStat;
    }

    public long getLogSendIntervalMills() {
        return mLogSendIntervalMills;
    }

    public long getLogSendDelayMills() {
        return mLogSendDelayMills;
    }

    /**
     * An unregistered key yields an immutable empty list, never null; a registered list is
     * returned itself, not a copy.
     */
    public List<ValueCallback<Pair<Message, Message>>> getCallback(int key) {
        List<ValueCallback<Pair<Message, Message>>> list = mCallbacks.get(key);
        return list == null ? Collections.<ValueCallback<Pair<Message, Message>>>emptyList() : list;
    }

    public List<IEfsReporterObserver> getEfsReporterObservers() {
        return mEfsReporterObservers;
    }
}
