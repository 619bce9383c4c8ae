/*
 * Keeps the current config settings as a process-wide singleton, and handles load, refresh and
 * store requests as messages on one background looper, so those steps run one at a time.
 * scheduleRefresh queues a start step and a delayed refresh step. The start step either treats a
 * found cache file as a refresh signal or loads the stored prefs. The refresh step fetches only
 * when the lock is held and the interval has passed. Fetched text goes through ConfigJsonParser,
 * and the result replaces config only when its version is higher; it is then persisted, listeners
 * are notified and registered callbacks receive their keys once on the main thread. Failed parses
 * and failed stores are retried after three seconds.
 */
package com.efs.sdk.base.core.config.refresh;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.ValueCallback;

import com.efs.sdk.base.IConfigRefreshAction;
import com.efs.sdk.base.core.controller.ControllerCenter;
import com.efs.sdk.base.core.dispatch.LogFileLock;
import com.efs.sdk.base.core.util.Log;
import com.efs.sdk.base.core.util.task.BackgroundThread;
import com.efs.sdk.base.observer.IConfigCallback;
import com.efs.sdk.base.observer.IEfsReporterObserver;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONObject;

public final class ConfigManager implements Handler.Callback {

    private static short[] encodedStrings = {8472, 8462, 8457, 8457, 8478, 8469, 8463, 8539, 8472, 8468, 8469, 8477, 8466, 8476,
            8539, 8461, 8478, 8457, 8456, 8466, 8468, 8469, 8539, 8531, 3636, 3645, 3700, 3694, 3645, 3698, 3697, 3705,
            3704, 3695, 3645, 3689, 3701, 3708, 3699, 3645, 3708, 3699, 3698, 3689, 3701, 3704, 3695, 3645, 3637, 6990,
            4883, 4880, 4869, 4952, 4885, 4889, 4888, 4880, 4895, 4881, 9987, 9984, 10005, 10056, 9989, 9993, 9992,
            9984, 9999, 9985, 6693, 6700, 6718, 6765, 6691, 6690, 6765, 6717, 6696, 6719, 6688, 6692, 6718, 6718, 6692,
            6690, 6691, 6765, 6713, 6690, 6765, 6719, 6696, 6699, 6719, 6696, 6718, 6693, 6765, 6702, 6690, 6691, 6699,
            6692, 6698, 6765, 6699, 6719, 6690, 6688, 6765, 6719, 6696, 6688, 6690, 6713, 6696, 8757, 8760, 8738, 8752,
            8755, 8765, 8756, 8817, 8739, 8756, 8759, 8739, 8756, 8738, 8761, 8817, 8754, 8766, 8767, 8759, 8760, 8758,
            8817, 8759, 8739, 8766, 8764, 8817, 8739, 8756, 8764, 8766, 8741, 8756, 8250, 8238, 8243, 8241, 8316, 8239,
            8249, 8238, 8234, 8249, 8238, 8306, 8316, 8249, 8250, 8239, 8316, 8255, 8243, 8242, 8250, 8245, 8251, 8316,
            8245, 8239, 8316, 1989, 1992, 2010, 2013, 2038, 2011, 1996, 1999, 2011, 1996, 2010, 1985, 2038, 2013, 1984,
            1988, 1996, 3933, 3934, 3915, 3862, 3931, 3927, 3926, 3934, 3921, 3935, 633, 613, 613, 609, 610, 555, 574,
            574, 5132, 5146, 5149, 5149, 5130, 5121, 5147, 5199, 5132, 5120, 5121, 5129, 5126, 5128, 5199, 5145, 5130,
            5149, 5148, 5126, 5120, 5121, 5199, 5126, 5148, 5199, 622, 610, 556, 557, 610, 556, 551, 551, 550, 610, 566,
            557, 610, 560, 551, 548, 560, 551, 561, 554, 1977, 1978, 1967, 2034, 1983, 1971, 1970, 1978, 1973, 1979,
            31938, 31937, 31956, 31881, 31940, 31944, 31945, 31937, 31950, 31936, 25464, 25433, 25366, 25411, 25414,
            25426, 25431, 25410, 25427, 25366, 25439, 25413, 25366, 25412, 25427, 25415, 25411, 25439, 25412, 25427,
            25426, 25370, 25366, 25434, 25427, 25413, 25413, 25366, 25410, 25438, 25431, 25432, 25366, 25358, 25438,
            25366, 25413, 25439, 25432, 25429, 25427, 25366, 25410, 25438, 25427, 25366, 25434, 25431, 25413, 25410,
            25366, 25411, 25414, 25426, 25431, 25410, 25427, 30560, 30582, 30577, 30577, 30566, 30573, 30583, 30499,
            30560, 30572, 30573, 30565, 30570, 30564, 30499, 30581, 30566, 30577, 30576, 30570, 30572, 30573, 30499,
            30570, 30576, 30499, 19493, 19497, 19559, 19558, 19497, 19559, 19564, 19564, 19565, 19497, 19581, 19558,
            19497, 19579, 19564, 19567, 19579, 19564, 19578, 19553, 32559, 32569, 32574, 32574, 32553, 32546, 32568,
            32620, 32559, 32547, 32546, 32554, 32549, 32555, 32620, 32570, 32553, 32574, 32575, 32549, 32547, 32546,
            32612, 29434, 29427, 29370, 29344, 29427, 32229, 32228, 32237, 32228, 32245, 32228, 32161, 32238, 32237,
            32229, 32161, 32226, 32238, 32239, 32231, 32232, 32230, 32161, 32232, 32242, 32161, 27465, 27484, 27471,
            27480, 31379, 31388, 31367, 31366, 31361, 31445, 31385, 31386, 31380, 31377, 31445, 31385, 31386, 31382,
            31380, 31385, 31445, 31382, 31386, 31387, 31379, 31388, 31378, 31445, 31379, 31380, 31385, 31366, 31376,
            31451, 26645, 26627, 26628, 26628, 26643, 26648, 26626, 26710, 26645, 26649, 26648, 26640, 26655, 26641,
            26710, 26626, 26649, 26710, 26629, 26647, 26651, 26643, 26712, 24663, 24660, 24666, 24671, 24603, 24664,
            24660, 24661, 24669, 24658, 24668, 24603, 24669, 24649, 24660, 24662, 24603, 24648, 24655, 24660, 24649,
            24666, 24668, 24670, 19643, 19706, 19701, 19711, 19643, 19701, 19700, 19695, 19698, 19709, 19682, 19643,
            19700, 19705, 19688, 19710, 19689, 19693, 19710, 19689};

    /**
     * Message codes: start loads local state, notify-refresh compares the version in arg1, refresh
     * checks the interval, and store retries persistence.
     */
    private static final int MSG_START = 0;
    private static final int MSG_NOTIFY_REFRESH = 1;
    private static final int MSG_REFRESH = 2;
    private static final int MSG_STORE = 3;
    private static final int RETRY_INTERVAL_MS = 3 * 1000;

    public static final Random random = new Random();
    /**
     * When false, fetchRemoteConfig returns before calling any refresh action.
     */
    public boolean refreshEnabled = true;
    public IConfigRefreshAction refreshAction;
    /**
     * Maps each callback to the parameter keys it wants. Entries are consumed and the map is
     * cleared after one dispatch.
     */
    public Map<IConfigCallback, String[]> callbacks = new HashMap<>();
    /**
     * handleMessage runs on the background thread's looper, so the steps sent through this handler
     * never overlap.
     */
    private Handler handler = new Handler(BackgroundThread.thread.getLooper(), this);
    private ConfigStore storage = new ConfigStore();
    /**
     * Replaced as a whole object when a newer config arrives, never changed in place here.
     */
    public ConfigSettings config = ConfigSettings.createDefault();
    /**
     * Read once when the singleton is built.
     */
    private long refreshDelayMillis = ControllerCenter.getGlobalEnvStruct().configRefreshDelayMills;

    /**
     * The instance is created when getInstance is first called, and class initialization makes
     * that happen once.
     */
    static final class InstanceHolder {
        private static final ConfigManager instance = new ConfigManager();
    }

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The start step runs right away and the refresh step after the delay. Each call queues
     * another pair, and ConfigStore's change listener calls this too.
     */
    public final void scheduleRefresh() {
        handler.sendEmptyMessage(MSG_START);
        handler.sendEmptyMessageDelayed(MSG_REFRESH, refreshDelayMillis);
    }

    public final void notifyVersion(int version) {
        // An early drop for versions that are not newer. The handler checks again because config
        // may change before the message runs.
        if (version <= config.version) {
            String msg = decodeString(213, 239,
                    5231) + version + decodeString(239, 259, 578);
            Log.i(decodeString(259, 269, 2012), msg);
            return;
        }
        Message refreshMsg = Message.obtain();
        refreshMsg.arg1 = version;
        refreshMsg.what = MSG_NOTIFY_REFRESH;
        handler.sendMessage(refreshMsg);
    }

    public final Map<String, String> getConfigParams() {
        // Returns a copy, so callers cannot change config.extra through it.
        return new HashMap<>(config.extra);
    }

    public final String getBaseUrl(boolean includeType) {
        // With includeType set, a fixed prefix from the table is joined to the address; otherwise
        // config.prefix is joined to it.
        return includeType ? decodeString(205, 213,
                529) + config.address : "" + config.prefix + config.address;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        String tag = decodeString(269, 279,
                31911);

        switch (msg.what) {
            case MSG_START:
                // A cache file that is found is deleted here, so the next start step reads the
                // prefs instead. The empty message carries arg1 0, so that path fetches only while
                // the current version is below 0.
                boolean hasCacheFile = ConfigStore.consumeCacheFile();
                Log.i(tag, decodeString(410, 431, 32129).concat(
                        String.valueOf(hasCacheFile)));
                if (hasCacheFile) {
                    handler.sendEmptyMessage(MSG_NOTIFY_REFRESH);
                } else {
                    // 从本地缓存加载配置
                    storage.initPrefs();
                    ConfigSettings localConfig;
                    // initPrefs leaves prefs null when opening fails, and then nothing is loaded.
                    if (storage.prefs == null) {
                        localConfig = null;
                    } else {
                        localConfig = ConfigSettings.createDefault();
                        // -1 when no version was ever saved.
                        localConfig.version = storage.prefs.getInt(decodeString(431, 435, 27434), -1);
                        Set<String> keys = storage.prefs.getAll().keySet();
                        Map<String, String> params = new HashMap<>();
                        for (String key : keys) {
                            // The version and time are stored as numbers; only string values are params.
                            Object stored = storage.prefs.getAll().get(key);
                            String value = stored instanceof String ? (String) stored : "";
                            // Empty strings are dropped as well as non-string values.
                            if (!TextUtils.isEmpty(value)) {
                                params.put(key, value);
                            }
                        }
                        localConfig.update(params);
                    }
                    if (localConfig != null) {
                        // A stored version equal to or lower than the one in memory is discarded.
                        if (isNotNewer(localConfig)) {
                            Log.i(tag, decodeString(465, 488, 26742));
                        } else {
                            config = localConfig;
                            String logMsg = decodeString(
                                    488, 512,
                                    24635);
                            // Version -1 means nothing was saved, so config is replaced but
                            // listeners and callbacks are not told.
                            if (-1 != config.version) {
                                notifyListeners();
                                dispatchCallbacks();
                                logMsg += decodeString(512, 532,
                                        19611);
                            }
                            Log.i(tag, logMsg);
                        }
                    } else {
                        Log.i(tag, decodeString(435, 465, 31477));
                    }
                }
                break;
            case MSG_NOTIFY_REFRESH:
                int version = msg.arg1;
                // Checked again because a newer config may have been applied after this message
                // was queued.
                if (version <= config.version) {
                    String logMsg = decodeString(
                            336, 362,
                            30467) + version + decodeString(362, 382,
                            19465);
                    Log.i(tag, logMsg);

                    logMsg = decodeString(382, 405,
                            32588) + config.version + decodeString(405,
                            410, 29395) + version + decodeString(
                            362, 382, 19465);
                    Log.i(tag, logMsg);
                } else {
                    // 新版本，从服务器刷新配置
                    fetchRemoteConfig();
                }
                break;
            case MSG_REFRESH:
                try {
                    // Nothing happens, and nothing is rescheduled, unless the lock is held.
                    // Exceptions are printed so the handler keeps running.
                    if (LogFileLock.Holder.getInstance().isLocked()) {
                        // 从服务器拉取最新配置
                        if (isRefreshDue()) {
                            fetchRemoteConfig();
                        } else {
                            Log.i(tag, decodeString(279, 336, 25398));
                        }
                    }
                } catch (Throwable tr) {
                    tr.printStackTrace();
                }
                break;
            case MSG_STORE:
                persistConfig();
                break;
        }

        // Every code, including unknown ones, is reported as handled.
        return true;
    }

    /**
     * Runs on the caller's thread and blocks it while the refresh action runs. A null or empty
     * result is dropped with no retry.
     */
    private void fetchRemoteConfig() {
        if (!LogFileLock.Holder.getInstance().isLocked()) {
            Log.i(decodeString(60, 70, 10086),
                    decodeString(70, 117, 6733));
            return;
        }
        if (!refreshEnabled) {
            Log.i(decodeString(60, 70, 10086), decodeString(117, 151, 8785));
            return;
        }
        String tag = decodeString(60, 70, 10086);
        String fetched = getRefreshAction().refresh();
        Log.i(tag, decodeString(151, 178,
                8284).concat(String.valueOf(fetched)));
        if (TextUtils.isEmpty(fetched)) {
            // 请求失败
            return;
        }
        applyRemoteConfig(fetched);
    }

    /**
     * Public, so it can also be called directly with config text obtained elsewhere. config is
     * assigned before persistConfig, so the new settings are the ones saved, and the listeners are
     * notified after that.
     */
    public final void applyRemoteConfig(String remoteConfig) {
        ConfigSettings newConfig = ConfigSettings.createDefault();
        if (ConfigJsonParser.parseConfig(remoteConfig, newConfig)) {
            if (isNotNewer(newConfig)) {
                return;
            }
            config = newConfig;
            persistConfig();
            notifyListeners();
            dispatchCallbacks();
        } else {
            // 解析失败，3秒后再次通知刷新
            handler.sendEmptyMessageDelayed(MSG_NOTIFY_REFRESH, RETRY_INTERVAL_MS);
        }
    }

    /**
     * When the save fails or throws, a store message is queued after three seconds. Each retry
     * saves whatever config is current when it runs, and retries continue until a save succeeds.
     */
    private void persistConfig() {
        boolean stored = false;
        try {
            stored = storage.saveConfig(config);
        } catch (Throwable ignore) {
        }
        if (!stored) {
            handler.sendEmptyMessageDelayed(MSG_STORE, RETRY_INTERVAL_MS);
        }
    }

    // 未设置时使用默认的拉取实现
    private IConfigRefreshAction getRefreshAction() {
        return refreshAction == null ? RemoteConfigFetcher.getInstance() : refreshAction;
    }

    // 距上次刷新是否已超过配置的间隔
    private boolean isRefreshDue() {
        // Deletes the stale cache file as a side effect of every check.
        ConfigStore.deleteCacheFile();
        long lastRefresh = 0;
        try {
            storage.initPrefs();
            if (storage.prefs != null) {
                // lastRefresh stays 0 when prefs are unavailable or no time was stored, so delta
                // equals now and the refresh counts as due. saveConfig records this time on each
                // save.
                lastRefresh = storage.prefs.getLong(decodeString(178, 195, 1961), 0L);
            }
        } catch (Throwable ignored) {
        }
        long now = System.currentTimeMillis();
        // interval (minutes) is scaled by 60 * 1000, e.g. 30 becomes 1,800,000 ms. If the clock moves
        // backwards, delta goes negative and the check reports not due.
        long delayMills = config.interval * 60L * 1000L;
        long delta = now - lastRefresh;
        return delta >= delayMills;
    }

    // 只有版本号大于当前配置才会刷新
    private boolean isNotNewer(ConfigSettings newConfig) {
        // Equal versions count as not newer. For example, with current version 5, a new version of
        // 5 is rejected and 6 is accepted and logged.
        if (config.version >= newConfig.version) {
            return true;
        }
        String msg = decodeString(0, 24,
                8571) + config.version + decodeString(24, 49,
                3613) + newConfig.version + decodeString(
                49, 50, 7015);
        Log.i(decodeString(50, 60, 4982), msg);
        return false;
    }

    private void notifyListeners() {
        try {
            // Each value callback gets a pair: a message with what 1 whose obj is the params as
            // JSON text, and an empty message. Both are recycled right after the call, so a
            // callback must not keep them. A throw here also skips the remaining callbacks and all
            // observers.
            for (ValueCallback callback : ControllerCenter.getGlobalEnvStruct().getCallback(1)) {
                Message data = Message.obtain(null, 1, new JSONObject(config.extra).toString());
                Message code = Message.obtain();
                callback.onReceiveValue(new Pair<>(data, code));
                data.recycle();
                code.recycle();
            }
            // Observers are told after all the value callbacks have run.
            for (IEfsReporterObserver observer : ControllerCenter.getGlobalEnvStruct().getEfsReporterObservers()) {
                observer.onConfigChange();
            }
        } catch (Throwable tr) {
            Log.e(decodeString(195, 205,
                    3896), tr);
        }
    }

    public final void dispatchCallbacks() {
        // Runs on the main looper. config is read when the runnable runs, not when it is posted.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            // A table separate from the outer class's one, used by this runnable's own
            // decodeString.
            private static short[] encodedStrings = {-21493, -21496, -21475, -21440, -21491, -21503, -21504, -21496, -21497, -21495, -19091, -19091, -19091, -19074, -19074, -19074, -19104, -19165, -19153, -19154, -19162, -19159, -19161, -19197, -19167, -19156, -19156, -19166, -19167, -19165, -19157, -19104, -19157, -19163, -19143, -19104, -19159, -19149, -19104, -26067, -26066, -26066, -26067, -25989, -26004, -26015, -25992, -26008, -26067, -26012, -25986, -26067};
            @Override
            public final void run() {
                try {
                    for (Iterator<IConfigCallback> iterator = callbacks.keySet().iterator(); iterator.hasNext(); ) {
                        IConfigCallback callback = iterator.next();
                        String[] keys = callbacks.get(callback);
                        Map<String, String> params = new HashMap<>();
                        // A null or empty key array gives an empty map, but the callback is still
                        // called.
                        if (keys != null && keys.length != 0) {
                            for (String key : keys) {
                                // Only keys present in the current params are delivered.
                                // getConfigParams copies the whole map on each lookup.
                                if (config.extra.containsKey(key)) {
                                    params.put(key, getConfigParams().get(key));
                                    Log.i(decodeString(0, 10, -21394), decodeString(10, 39, -19136) + key + decodeString(39, 52, -26099) + getConfigParams().get(key));
                                }
                            }
                        }
                        // A callback that throws is logged; the later ones still get their config.
                        try {
                            callback.onChange(params);
                        } catch (Throwable tr) {
                            Log.e(decodeString(0, 10, -21394), tr);
                        }
                    }
                    // The callbacks are cleared after one delivery, so each registration fires
                    // once.
                    callbacks.clear();
                } catch (Throwable ignore) {
                }
            }

            // Returns end - start chars, each array element XOR key, taken from the half-open range
            // [start, end).
            private static String decodeString(int start, int end, int key) {
                char[] out = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    out[index] = (char) (encodedStrings[start + index] ^ key);
                }
                return new String(out);
            }
        });
    }

    /**
     * Returns end - start chars, each array element XOR key, taken from the half-open range
     * [start, end). If end is below start, the array size is negative and this throws.
     */
    private static String decodeString(int start, int end, int key) {
        char[] out = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            out[index] = (char) (encodedStrings[start + index] ^ key);
        }
        return new String(out);
    }

}
