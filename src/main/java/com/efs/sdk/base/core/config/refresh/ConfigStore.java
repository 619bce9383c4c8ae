/*
 * Stores config settings in a SharedPreferences file whose name is derived from the app id, and
 * manages two cache files that ConfigManager uses as signals. The prefs handle is opened lazily
 * once, shared, and registered with this object as its change listener, so a change to the file
 * schedules a refresh while the lock is not held. saveConfig replaces the whole file with the
 * version, the save time and the params.
 */
package com.efs.sdk.base.core.config.refresh;

import android.content.Context;
import android.content.SharedPreferences;

import com.efs.sdk.base.core.config.GlobalEnvStruct;
import com.efs.sdk.base.core.controller.ControllerCenter;
import com.efs.sdk.base.core.dispatch.LogFileLock;
import com.efs.sdk.base.core.dispatch.ThrottleHandler;
import com.efs.sdk.base.core.util.AppFileLocator;
import com.efs.sdk.base.core.util.FileDeleter;
import com.efs.sdk.base.core.util.Log;
import com.efs.sdk.base.core.util.crypto.Codec;

import java.io.File;
import java.util.Map;

public final class ConfigStore implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Volatile for the double-checked opening in openPrefs. It stays null until opened, and stays
     * null if opening fails.
     */
    volatile SharedPreferences prefs;

    final boolean saveConfig(ConfigSettings settings) {
        initPrefs();
        if (prefs == null) {
            return false;
        }
        SharedPreferences.Editor editor = prefs.edit();
        // Cleared first so that params missing from the new settings do not linger. All the edits
        // are applied together.
        editor.clear();
        editor.putInt(decodeString(7, 11, 8431), settings.version);
        long mills = System.currentTimeMillis();
        editor.putLong(
                decodeString(
                        11, 28,
                        8720),
                mills);
        for (Map.Entry<String, String> entry : settings.extra.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        // apply writes to disk in the background, so true means the edit was applied in memory,
        // not that it reached disk.
        editor.apply();
        return true;
    }

    /**
     * Reports whether the cache file existed and deletes it, so a second call returns false until
     * the file reappears.
     */
    static boolean consumeCacheFile() {
        GlobalEnvStruct globalEnvStruct = ControllerCenter.getGlobalEnvStruct();

        File file = AppFileLocator.getCacheFile(globalEnvStruct.mAppContext,
                globalEnvStruct.getAppid());
        if (file.exists()) {
            FileDeleter.delete(file);
            return true;
        }
        return false;
    }

    /**
     * The result of the delete is ignored.
     */
    static void deleteCacheFile() {
        File file = AppFileLocator.getStaleCacheFile(ControllerCenter.getGlobalEnvStruct().mAppContext,
                ControllerCenter.getGlobalEnvStruct().getAppid());
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Failures are logged and prefs stays null, so callers must check it.
     */
    final void initPrefs() {
        try {
            openPrefs();
        } catch (Throwable tr) {
            Log.e(decodeString(28, 38, 2005), decodeString(38, 66, 5312), tr);
        }
    }

    private void openPrefs() {
        if (prefs == null) {
            // Locks on ThrottleHandler.class, shared with any other code that locks that class.
            synchronized (ThrottleHandler.class) {
                if (prefs == null) {
                    String appId = ControllerCenter.getGlobalEnvStruct().getAppid();
                    // The name is the Base64 of a fixed prefix plus the lowercased app id, so ids
                    // that differ only in case share one file. A null app id throws here and is
                    // logged by initPrefs.
                    String prefName = Codec.encodeBase64((decodeString(0, 7, 7221) +
                            appId.toLowerCase()).getBytes());
                    prefs = ControllerCenter.getGlobalEnvStruct().mAppContext.getSharedPreferences(prefName,
                            Context.MODE_PRIVATE);
                    prefs.registerOnSharedPreferenceChangeListener(this);
                }
            }
        }
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Android calls this for each changed key, so one save can queue several start and refresh
        // pairs while the lock is not held.
        if (LogFileLock.Holder.getInstance().isLocked()) {
            return;
        }
        ConfigManager.getInstance().scheduleRefresh();
    }

    private static short[] encodedStrings = {7254, 7258, 7259, 7251, 7260, 7250, 7274, 8332, 8345, 8330, 8349, 8828, 8817, 8803, 8804, 8783, 8802, 8821, 8822, 8802, 8821, 8803, 8824, 8783, 8804, 8825, 8829, 8821, 1968, 1971, 1958, 2043, 1974, 1978, 1979, 1971, 1980, 1970, 5289, 5294, 5289, 5300, 5344, 5299, 5288, 5281, 5298, 5285, 5284, 5296, 5298, 5285, 5286, 5285, 5298, 5285, 5294, 5283, 5285, 5299, 5344, 5285, 5298, 5298, 5295, 5298};

    /**
     * Returns end - start chars, each array element XOR key, taken from the half-open range [start, end).
     */
    private static String decodeString(int start, int end, int key) {
        char[] out = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            out[index] = (char) (encodedStrings[start + index] ^ key);

        }
        return new String(out);
    }
}
