/*
 * Keeps per-period byte quotas for uploads in a SharedPreferences file named after the app id.
 * Three periods are known, with window lengths in intervals and default byte limits in limits.
 * canSend checks every period through checkInterval and returns false once any key's stored total
 * plus the new size passes its limit. When a window has expired, it also posts a what 1 message
 * that zeroes that period's totals. canSend records nothing itself: totals grow only through what
 * 0 messages. Those messages, like resets, run in handleMessage on the BackgroundThread looper,
 * while canSend reads prefs on the caller's thread. The single instance comes from the Holder
 * class.
 */
package com.efs.sdk.base.core.dispatch;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.efs.sdk.base.core.config.global.ConfigHolder;
import com.efs.sdk.base.core.config.refresh.ConfigManager;
import com.efs.sdk.base.core.controller.ControllerCenter;
import com.efs.sdk.base.core.stat.WaStat;
import com.efs.sdk.base.core.util.AppFileLocator;
import com.efs.sdk.base.core.util.FileDeleter;
import com.efs.sdk.base.core.util.Log;
import com.efs.sdk.base.core.util.task.BackgroundThread;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ThrottleHandler extends Handler {
    /**
     * Every decode call reads a fixed index range of this table, so adding or removing an entry
     * shifts every later slice.
     */
    private static short[] encoded = {287, 284, 265, 340, 284, 278, 277, 269, 5962, 5960, 5977, 5901, 5952, 5964, 5973, 5901,
            5963, 5953, 5954, 5978, 5901, 5960, 5983, 5983, 5954, 5983, 8838, 6803, 6792, 6797, 6792, 6793, 6801, 6792,
            3640, 3634, 3633, 3625, 3585, 3642, 3647, 3623, 5761, 5762, 5783, 5834, 5762, 5768, 5771, 5779, 134, 157,
            148, 135, 144, 145, 133, 135, 144, 147, 144, 135, 144, 155, 150, 144, 134, 213, 156, 134, 213, 155, 128,
            153, 153, 217, 213, 150, 148, 155, 155, 210, 129, 213, 146, 144, 129, 213, 153, 148, 134, 129, 213, 147,
            153, 154, 130, 213, 134, 129, 148, 129, 5829, 5843, 5844, 5844, 5881, 5842, 5839, 5835, 5827, 5881, 9417,
            9411, 9408, 9432, 9359, 9411, 9414, 9410, 9414, 9435, 9347, 9359, 9412, 9418, 9430, 9365, 9359, 3790, 3778,
            3727, 3715, 3738, 3800, 3778, 8711, 8715, 8773, 8772, 8796, 8721, 8715, 9364, 9368, 9419, 9425, 9410, 9437,
            9346, 9368, 6058, 6057, 6076, 6113, 6057, 6051, 6048, 6072, 2785, 2790, 2785, 2812, 2728, 2811, 2784, 2793,
            2810, 2797, 2796, 2808, 2810, 2797, 2798, 2797, 2810, 2797, 2790, 2795, 2797, 2811, 2728, 2797, 2810, 2810,
            2791, 2810, 4139, 4114, 4120, 4123, 4099, 30425, 30415, 30408, 30408, 30437, 30414, 30419, 30423, 30431,
            30437, 24848, 24851, 24838, 24923, 24851, 24857, 24858, 24834, 29255, 29261, 29262, 29270, 29185, 29266,
            29269, 29248, 29269, 29185, 29261, 29256, 29266, 29269, 29252, 29263, 29252, 29267, 29185, 29263, 29262,
            29269, 29185, 29266, 29268, 29265, 29265, 29262, 29267, 29269, 29185, 29248, 29250, 29269, 29256, 29262,
            29263, 29185, 29190, 20330, 19479, 19468, 19461, 19478, 19457, 19456, 19476, 19478, 19457, 19458, 19457,
            19478, 19457, 19466, 19463, 19457, 19479, 19524, 19469, 19479, 19524, 19466, 19473, 19464, 19464, 19528,
            19524, 19463, 19461, 19466, 19466, 19523, 19472, 19524, 19459, 19457, 19472, 19524, 19464, 19461, 19479,
            19472, 19524, 19478, 19457, 19458, 19478, 19457, 19479, 19468, 19524, 19472, 19469, 19465, 19457, 19479,
            19472, 19461, 19465, 19476, 28476, 28455, 28462, 28477, 28458, 28459, 28479, 28477, 28458, 28457, 28458,
            28477, 28458, 28449, 28460, 28458, 28476, 28527, 28458, 28459, 28454, 28475, 28448, 28477, 28527, 28454,
            28476, 28527, 28449, 28474, 28451, 28451, 28515, 28527, 28460, 28462, 28449, 28449, 28520, 28475, 28527,
            28477, 28458, 28457, 28477, 28458, 28476, 28455, 28527, 28475, 28454, 28450, 28458, 28476, 28475, 28462,
            28450, 28479, 26207, 26180, 26189, 26206, 26185, 26184, 26204, 26206, 26185, 26186, 26185, 26206, 26185,
            26178, 26191, 26185, 26207, 26124, 26181, 26207, 26124, 26178, 26201, 26176, 26176, 26112, 26124, 26191,
            26189, 26178, 26178, 26123, 26200, 26124, 26187, 26185, 26200, 26124, 26176, 26189, 26207, 26200, 26124,
            26186, 26176, 26179, 26203, 26124, 26207, 26200, 26189, 26200, 28113, 28106, 28099, 28112, 28103, 28102,
            28114, 28112, 28103, 28100, 28103, 28112, 28103, 28108, 28097, 28103, 28113, 28034, 28103, 28102, 28107,
            28118, 28109, 28112, 28034, 28107, 28113, 28034, 28108, 28119, 28110, 28110, 28046, 28034, 28097, 28099,
            28108, 28108, 28037, 28118, 28034, 28112, 28103, 28100, 28112, 28103, 28113, 28106, 28034, 28100, 28110,
            28109, 28117, 28034, 28113, 28118, 28099, 28118};
    /**
     * Window lengths are in ms: 300000 is 5 minutes, 3600000 is 1 hour and 86400000 is 24 hours.
     * HashMap iteration order is not insertion order, so the order in which canSend checks the
     * periods is not fixed.
     */
    private static final Map<String, Long> intervals = new HashMap<String, Long>(3) {
        private static short[] encoded = {3961, 3955, 3952, 3944, 3904, 3882, 3954, 3958, 3953, 9884, 9878, 9877, 9869, 9893,
                9874, 9877, 9871, 9864, 5163, 5153, 5154, 5178, 5138, 5161, 5164, 5172};

        {
            put(decode(0, 9, 3871), 300000L);
            put(decode(9, 18, 9978), 3600000L);
            put(decode(18, 26, 5197), 86400000L);
        }

        private static String decode(int start, int end, int key) {
            char[] chars = new char[end - start];
            for (int i = 0; i < end - start; i++) {
                chars[i] = (char) (encoded[start + i] ^ key);
            }
            return new String(chars);
        }
    };
    /**
     * Default byte limits: 1048576 (1 MiB) for the first two periods and 2097152 (2 MiB) for the
     * third. resolveLimit unboxes limits.get(period), so this map must hold every key of
     * intervals, or a NullPointerException follows.
     */
    private static final Map<String, Long> limits = new HashMap<String, Long>(3) {
        private static short[] encoded = {587, 577, 578, 602, 626, 536, 576, 580, 579, 579, 585, 586, 594, 634, 589, 586, 592,
                599, 788, 798, 797, 773, 813, 790, 787, 779};

        {
            put(decode(0, 9, 557), 1048576L);
            put(decode(9, 18, 549), 1048576L);
            put(decode(18, 26, 882), 2097152L);
        }

        private static String decode(int start, int end, int key) {
            char[] chars = new char[end - start];
            for (int i = 0; i < end - start; i++) {
                chars[i] = (char) (encoded[start + i] ^ key);
            }
            return new String(chars);
        }
    };
    /**
     * Both fields are volatile because initPrefs sets them with double-checked locking, and
     * canSend reads them from other threads.
     */
    private volatile SharedPreferences.Editor editor;
    private volatile SharedPreferences prefs;
    /**
     * Holds, for each key, how many times an over-limit event was reported in the current window.
     * A reset of any period clears the whole map.
     */
    private ConcurrentHashMap<String, AtomicInteger> counters = new ConcurrentHashMap<>(5);
    /**
     * Both values are read once, when the singleton is built, so the global env must be set up
     * before the first getInstance call.
     */
    private Context context = ControllerCenter.getGlobalEnvStruct().mAppContext;
    private String appId = ControllerCenter.getGlobalEnvStruct().getAppid();

    private ThrottleHandler() {
        // handleMessage runs on this looper, which serialises every write to the counters and
        // windows.
        super(BackgroundThread.thread.getLooper());
        initSafely();
        // A legacy file for this app id is removed once, when the singleton is built.
        File oldPreference = AppFileLocator.getLegacyFile(ControllerCenter.getGlobalEnvStruct().mAppContext, ControllerCenter.getGlobalEnvStruct().getAppid());
        if (oldPreference.exists()) {
            FileDeleter.delete(oldPreference);
        }
    }

    public static ThrottleHandler getInstance() {
        // The instance is created on the first access to Holder, and the JVM's
        // class-initialisation locking builds it only once.
        return Holder.instance;
    }

    /**
     * what 0 adds arg1 bytes under the log type in obj, for every key of every period. what 1 resets
     * the window named by obj once arg1 ms have passed.
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // kHeader plus a period name is the key that stores when that period's window started. It
        // is the same string that checkInterval decodes from 102 to 112.
        String kHeader = decode(192, 202, 30394);
        String tag = decode(202, 210, 24949);
        switch (msg.what) {
            case 0:
                // Init is retried here because it can fail in the constructor and leave prefs
                // null.
                initSafely();
                if (this.prefs == null) {
                    Log.w(tag, decode(368, 420, 26156));
                    return;
                } else if (this.editor == null) {
                    Log.w(tag, decode(420, 478, 28066));
                    return;
                } else {
                    // String.valueOf turns a null obj into "null". arg1 is an int, so one message
                    // adds at most Integer.MAX_VALUE bytes.
                    String type = String.valueOf(msg.obj);
                    long val = msg.arg1;
                    String alloc = ConfigHolder.getInstance().getAlloc();
                    for (String period : intervals.keySet()) {
                        String headerKey = kHeader + period;
                        // The window start is written only when the period first gets data. After
                        // that it moves only on a reset.
                        if (!prefs.contains(headerKey)) {
                            editor.putLong(headerKey, System.currentTimeMillis());
                        }
                        // Every key grows by the same amount. With period P, type A, alloc B and
                        // arg1 500, the keys P, P+sep+A, P+sep+B and P+sep+A+sep+B each gain 500.
                        Iterator<String> it = buildKeys(period, type, alloc).iterator();
                        while (it.hasNext()) {
                            String key = it.next();
                            long curval = prefs.getLong(key, 0);
                            editor.putLong(key, curval + val);
                        }
                    }
                    // All puts for all three periods are applied together, in one asynchronous
                    // apply.
                    editor.apply();
                }
                break;
            case 1:
                String period = String.valueOf(msg.obj);
                // arg1 carries the window length cut to an int; 86400000 still fits.
                long interval = msg.arg1;
                initSafely();
                if (this.prefs == null) {
                    Log.w(tag, decode(250, 310, 19556));
                    return;
                } else if (this.editor == null) {
                    Log.w(tag, decode(310, 368, 28495));
                    return;
                } else {
                    boolean isTrigger = false;
                    // With no stored start, the start defaults to now, so the difference is 0 and
                    // nothing is reset.
                    long firstTriggerTime = prefs.getLong(kHeader + period, System.currentTimeMillis());
                    // Math.abs also resets a window when the clock has moved back by at least the
                    // interval.
                    if (Math.abs(System.currentTimeMillis() - firstTriggerTime) >= interval) {
                        isTrigger = true;
                    }
                    if (isTrigger) {
                        // Every stored key that starts with the period name is zeroed, so a period
                        // name that prefixes another stored key zeroes that key as well.
                        Iterator<String> it2 = prefs.getAll().keySet().iterator();
                        while (it2.hasNext()) {
                            String key2 = it2.next();
                            if (key2.startsWith(period)) {
                                editor.putLong(key2, 0);
                            }
                        }
                        // The window restarts at the moment of the reset, not at the old start
                        // plus the interval.
                        editor.putLong(kHeader + period, System.currentTimeMillis());
                        editor.apply();
                        counters.clear();
                        break;
                    }
                }
                break;
            default:
                // An unknown what is only logged and is otherwise ignored.
                StringBuilder sb = new StringBuilder(decode(210, 249, 29217));
                sb.append(msg.what);
                String suffix = decode(249, 250, 20301);
                sb.append(suffix);
                Log.w(tag, sb.toString());
                break;
        }
    }

    private void initSafely() {
        // A failure is logged and swallowed, which can leave prefs or editor null, so every caller
        // checks them afterwards.
        try {
            initPrefs();
        } catch (Throwable th) {
            Log.e(decode(151, 159, 6095), decode(159, 187, 2696), th);
        }
    }

    private void initPrefs() {
        if (this.prefs == null) {
            synchronized (ThrottleHandler.class) {
                if (this.prefs == null) {
                    // The file name is the app id in lower case plus a fixed decoded suffix. A
                    // null appId throws here, and initSafely catches it.
                    prefs = context.getSharedPreferences(this.appId.toLowerCase() + decode(187, 192, 4212), Context.MODE_PRIVATE);
                }
            }
        }
        if (this.editor == null) {
            synchronized (ThrottleHandler.class) {
                if (this.editor == null) {
                    // Only one Editor is shared. Its pending puts are written by the apply calls
                    // in handleMessage.
                    this.editor = this.prefs.edit();
                }
            }
        }
    }

    /**
     * Stops at the first period that refuses. Only a check is made here: the size is not added to
     * any total.
     */
    public final boolean canSend(String type, long size) {
        String alloc = ConfigHolder.getInstance().getAlloc();
        boolean success = true;
        for (Map.Entry<String, Long> entry : intervals.entrySet()) {
            success = checkInterval(entry.getKey(), entry.getValue(), type, alloc, size);
            if (!success) {
                break;
            }
        }
        return success;
    }

    private boolean checkInterval(String period, long interval, String type, String alloc, long newDataSize) {
        initSafely();
        // Without prefs, every send is refused.
        if (this.prefs == null) {
            Log.w(decode(42, 50, 5860), decode(50, 102, 245));
            return false;
        }
        List<String> keys = buildKeys(period, type, alloc);
        Map<String, String> configParams = ConfigManager.getInstance().getConfigParams();
        for (String key : keys) {
            // The start time is the same on every pass, so one call can post up to four reset
            // messages for a period. The reset runs later on the looper, so this check still uses
            // the old totals.
            long firstTime = this.prefs.getLong(decode(102, 112, 5798) + period, System.currentTimeMillis());
            boolean isTrigger = false;
            if (Math.abs(System.currentTimeMillis() - firstTime) > interval) {
                isTrigger = true;
            }
            if (isTrigger) {
                Message message = Message.obtain();
                message.what = 1;
                message.obj = period;
                message.arg1 = Long.valueOf(interval).intValue();
                sendMessage(message);
            }
            // A config value for the exact key replaces the period's default limit.
            long limit = resolveLimit(configParams, period, key);
            long curdata = this.prefs.getLong(key, 0);
            // For example, with limit 1048576, curdata 1000000 and newDataSize 60000, the sum
            // 1060000 is over the limit and the send is refused. A sum exactly equal to the limit
            // passes.
            if (curdata + newDataSize > limit) {

                StringBuilder sb = new StringBuilder(decode(112, 129, 9391));
                sb.append(key);
                sb.append(decode(129, 136, 3810));
                sb.append(limit);
                sb.append(decode(136, 143, 8747));
                sb.append(curdata);
                sb.append(decode(143, 151, 9400));
                sb.append(newDataSize);
                String stringBuilder = sb.toString();
                Log.i(decode(42, 50, 5860), stringBuilder);

                // Reports at most 11 times per key per window: once when the key has no counter,
                // then while the count is 1 to 10.
                // One lookup: a window reset may clear the map between two.
                AtomicInteger counter = this.counters.get(key);
                if (counter == null || counter.get() <= 10) {//first time or count <= 10
                    WaStat.Holder.getInstance().reportThrottle(ConfigManager.getInstance().config.version, key);

                    // One fixed key also triggers an extra alert report each time it is reported.
                    if (key.equals(decode(34, 42, 3678))) {
                        WaStat.Holder.getInstance().reportThrottleAlert(ConfigManager.getInstance().config.version);
                    }
                    AtomicInteger fresh = new AtomicInteger();
                    // putIfAbsent returns the counter another thread stored first, if there is
                    // one, so the increment always lands on the counter that is in the map.
                    counter = this.counters.putIfAbsent(key, fresh);
                    (counter == null ? fresh : counter).incrementAndGet();
                }
                // The first key over its limit ends the check, so later keys are not examined for
                // this period.
                return false;
            }
        }
        return true;
    }

    private static long resolveLimit(Map<String, String> config, String period, String key) {
        // The default comes from limits and is overridden only by a non-empty config value that
        // parses as a long.
        long limit = limits.get(period).longValue();
        if (config == null || !config.containsKey(key) || TextUtils.isEmpty(config.get(key))) {
            return limit;
        }
        try {
            // For example, "524288" gives a limit of 524288 bytes. A value of "0" refuses any
            // non-empty send, while "abc" is logged below and the default is used instead.
            return Long.parseLong(config.get(key));
        } catch (Throwable th) {
            Log.w(decode(0, 8, 378), decode(8, 26, 5933), th);
            return limit;
        }
    }

    /**
     * For period P, log type A and alloc B this gives P, P+sep+A, P+sep+B and P+sep+A+sep+B. An
     * empty type or alloc drops the keys that need it. An alloc equal to a fixed value, in any
     * case, is left out of the alloc-only key but still used in the combined key.
     */
    private static List<String> buildKeys(String period, String type, String alloc) {
        List<String> keyList = new ArrayList<>();
        // The bare period key always comes first, so every window keeps a total over all types and
        // allocs.
        keyList.add(period);
        String separator = decode(26, 27, 8921);
        if (!TextUtils.isEmpty(type)) {
            keyList.add(period + separator + type);
        }
        // The fixed value is compared with equalsIgnoreCase, so any spelling of it in upper or
        // lower case is excluded.
        if (!TextUtils.isEmpty(alloc) && !decode(27, 34, 6886).equalsIgnoreCase(alloc)) {
            keyList.add(period + separator + alloc);
        }
        if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(alloc)) {
            keyList.add(period + separator + type + separator + alloc);
        }
        return keyList;
    }

    // XOR-decodes a slice of the encoded table.
    private static String decode(int start, int end, int key) {
        // end is exclusive, so decode(26, 27, k) yields one character, the key separator.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encoded[start + i] ^ key);
        }
        return new String(chars);
    }

    static final class Holder {
        /**
         * Creating the instance runs the constructor, which opens the prefs and deletes the legacy
         * file.
         */
        private static final ThrottleHandler instance = new ThrottleHandler();
    }
}
