/*
 * Keeps integer counters in text files, each file starting with a header that carries a stat
 * directory name, followed by entries of key name, separator and value. Callers never touch these
 * files directly: each operation becomes a DispatchTask numbered 751 to 756, which is passed with
 * a path and the shared cacheLock to SdkStateManager.runWithLock, and handleTask maps each number
 * back to a file routine. Every update reads the whole file into a StringBuffer, edits the one
 * entry, and writes the whole buffer back. Reporting passes each positive counter to
 * StatsManager.recordStat, zeroes it, and queues a merge of the reported values into the file
 * named by getMergeFilePath; migration sends the counts to FileMigrator instead and does not
 * merge. collectCounters adds the process-state counters once per process.
 */
package com.uc.crashsdk;

import android.util.SparseArray;

import com.uc.crashsdk.crypto.DispatchTask;
import com.uc.crashsdk.crypto.FileUtils;
import com.uc.crashsdk.crypto.Logger;
import com.uc.crashsdk.crypto.StatsManager;
import com.uc.crashsdk.crypto.TaskScheduler;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Map;

public class CrashCounterStore {

    /**
     * Because this is true, every !assertionsDisabled guard in the class is false, so none of the
     * AssertionError checks ever run.
     */
    private static final boolean assertionsDisabled = true;
    /**
     * This single lock object is passed to runWithLock for every file task, whichever counter file
     * the task targets.
     */
    private static final Object cacheLock = new Object();

    /**
     * Maps integer counter keys to the names written in the counter files. It is filled lazily by
     * initKeyNames, and every read or fill synchronizes on the array itself.
     */
    private static final SparseArray<String> keyNames = new SparseArray<>();

    /**
     * Increments a counter value in the counter file by one.
     * @param key counter key
     */
    static void increment(int key) {
        addValue(key, 1);
    }

    /**
     * Increments a counter value in the counter file.
     * @param key counter key
     * @param value the amount which will be added.
     */
    static void addValue(int key, int value) {
        // A zero amount is logged and dropped without queuing any task. Negative amounts pass this
        // check.
        if (value == 0) {
            Logger.warn(decodeString(213, 231, 3224) + key + decodeString(231,
                    245, 4574));
            return;
        }

        String path = SdkStateManager.getCounterFilePath();
        // The two Integers are placed in the order that case 751 of handleTask unboxes them: key
        // at index 0, amount at index 1.
        dispatch(path, new DispatchTask(751, new Object[]{Integer.valueOf(key), Integer.valueOf(value)}));
    }

    private static boolean addValueToFile(int key, int value) {
        try {
            // A failure here is only handled and logged; the update still continues, and a later
            // create or write failure is handled in the same way.
            SdkStateManager.ensureDirectories();
        } catch (Throwable e) {
            FileUtils.handleException(e);
        }
        try {
            String keyName = getKeyName(key);
            // Only keys registered in initKeyNames have a name in the file, so an unknown key is
            // logged and yields false without touching the file.
            if (keyName == null) {
                String msg = decodeString(269, 291, 8300) + key;
                Logger.error(decodeString(291, 299, 4359), msg, null);
                return false;
            }
            File file = new File(SdkStateManager.getCounterFilePath());
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
            } catch (Throwable e) {
                FileUtils.handleException(e);
            }

            // Read from file.
            StringBuffer sb = readFile(file);

            // A missing, unreadable or empty file gives an empty or null buffer, so the header
            // with the current stat dir name is written first, before any entry.
            if (FileUtils.isEmpty(sb)) {
                if (sb == null) {
                    sb = new StringBuffer();
                }
                sb.append(decodeString(299, 300, 3755));
                sb.append(CrashHandler.getStatDirName());
                sb.append(decodeString(300, 302, 6403));
            }

            // The stored value and the amount are summed. For example, a stored 5 and an amount of
            // 2 become 7; a key not yet in the file reads as 0, so it gets 2.
            setValue(sb, keyName, getValue(sb, keyName) + value);

            // writeFile replaces the whole file with the buffer, so the result is false if that
            // rewrite throws.
            return writeFile(file, sb);
        } catch (Throwable e) {
            FileUtils.handleException(e);
        }
        return false;
    }

    /**
     * Returns null only when the file is missing or no buffer could be allocated. A read error
     * still returns the buffer, possibly empty, so callers test with FileUtils.isEmpty instead of
     * only checking for null.
     */
    private static StringBuffer readFile(File file) {
        if (!file.exists()) {
            return null;
        }
        char[] buf = allocBuffer();
        if (buf == null) {
            Logger.error(decodeString(167, 175, 58), decodeString(175, 213, 5197), null);
            return null;
        }
        StringBuffer sb = new StringBuffer();
        FileReader fileReader = null;
        try {
            fileReader = new FileReader(file);
            // A single read call is made, so the buffer holds at most buf.length chars: 1024, or
            // 512 after a failed allocation.
            int numRead = fileReader.read(buf);
            if (numRead > 0) {
                sb.append(buf, 0, numRead);
            }
        } catch (Exception e) {
            FileUtils.handleException(e);
        } finally {
            FileUtils.closeQuietly(fileReader);
        }
        return sb;
    }

    /**
     * Returns the text between the first start marker and the next end marker, or null after
     * logging when the buffer is null, either marker is missing, or the text between them is
     * empty.
     */
    private static String parseStatDir(StringBuffer sb) {
        if (sb == null) {
            return null;
        }
        int startPos = sb.indexOf(decodeString(24, 25, 4075));
        String tag = decodeString(25, 33, 7716);
        if (startPos < 0) {
            Logger.error(tag, decodeString(33, 82, 4681), null);
            return null;
        }
        // The start marker is one char long, so the value begins right after it. For example, with
        // the start marker at 0 and the end marker at 9, the value is chars 1 to 8.
        int valueStart = startPos + 1;
        int endPos = sb.indexOf(decodeString(82, 83, 6393), valueStart);
        if (endPos < 0) {
            Logger.error(tag, decodeString(83, 130, 7161), null);
            return null;
        }
        String value = sb.substring(valueStart, endPos);
        if (value.length() <= 0) {
            Logger.error(tag, decodeString(130, 167, 7966), null);
            return null;
        }
        return value;
    }

    /**
     * Returns 0 when the key is absent, when no separator follows it, or when the text is not a
     * valid non-negative integer. A missing entry and a zero entry therefore look the same to
     * callers.
     */
    private static int getValue(StringBuffer sb, String keyName) {
        // This is a plain substring search, so the first place the name's text appears in the
        // buffer is used.
        int keyPos = sb.indexOf(keyName);
        if (keyPos < 0) {
            return 0;
        }
        int keyEnd = keyPos + keyName.length();
        int separatorPos = sb.indexOf(decodeString(0, 1, 1186), keyEnd);
        if (separatorPos < 0) {
            Logger.warn(keyName + decodeString(1, 23, 476));
            return 0;
        }
        int valueStart = separatorPos + 1;
        int endPos = sb.indexOf(decodeString(23, 24, 5226), valueStart);
        // When no line end follows the value, the value runs to the end of the buffer, so a final
        // entry without a terminator still parses.
        String valueStr = sb.substring(valueStart, endPos < 0 ? sb.length() : endPos);
        int value = 0;
        try {
            int parsed = Integer.parseInt(valueStr);
            // A negative stored value is read back as 0, as is any text that fails to parse.
            if (parsed >= 0) {
                value = parsed;
            }
        } catch (NumberFormatException e) {
            FileUtils.handleException(e);
        }
        return value;
    }

    private static void setValue(StringBuffer sb, String keyName, int value) {
        int startPos = sb.indexOf(keyName);
        // The separator and the line end are one-char strings, the same lengths that getValue
        // skips over.
        String separator = decodeString(248, 249, 5214);
        String lineEnd = decodeString(249, 250, 1346);
        // A key that is not in the buffer is appended only when value > 0. Resetting an absent key
        // to 0 leaves the buffer unchanged.
        if (startPos < 0) {
            if (value > 0) {
                sb.append(keyName);
                sb.append(separator);
                sb.append(value);
                sb.append(lineEnd);
                return;
            }
            return;
        }
        int endPos = sb.indexOf(lineEnd, startPos);
        int end = endPos < 0 ? sb.length() : endPos;
        // Only the first match is replaced, up to but not including the next line end, so the line
        // end stays in place. For example, with the value 5 stored and value = 7, the key's text
        // becomes keyName + separator + "7".
        sb.replace(startPos, end, keyName + separator + String.valueOf(value));
    }

    /**
     * FileWriter opens the file without append, so the file is truncated and fully rewritten. The
     * result is true once write returns, whatever happens later in closeQuietly.
     */
    private static boolean writeFile(File file, StringBuffer sb) {
        boolean suc = false;
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(file);
            String str = sb.toString();
            fileWriter.write(str, 0, str.length());
            suc = true;
        } catch (Exception e) {
            FileUtils.handleException(e);
        } finally {
            FileUtils.closeQuietly(fileWriter);
        }
        return suc;
    }

    /**
     * Returns false when the file is empty or has no stat dir, and true otherwise, even when no
     * counter was positive. Only positive counters are recorded, zeroed and merged.
     */
    private static boolean doReportCounterFile(String cacheFilePath) {
        String emptyTargetMsg = decodeString(302, 366, 3089);
        String emptyDirMsg = decodeString(366, 416, 443);
        File cacheFile = new File(cacheFilePath);
        StringBuffer cache = readFile(cacheFile);
        if (FileUtils.isEmpty(cache)) {
            return false;
        }

        // Get stat dir from cache; keys whose value in the cache is zero are skipped.
        String statDir = parseStatDir(cache);
        String tag = decodeString(416, 424, 8447);
        if (statDir == null || statDir.length() <= 0) {
            Logger.error(tag, decodeString(481, 525, 6046), null);
            return false;
        }

        // The loop works on a copy so that it does not hold the keyNames lock while calling
        // recordStat and editing the buffer. The SparseArray keeps its keys sorted, so counters
        // are visited in ascending key order.
        SparseArray<String> keyNames = copyKeyNames();
        HashMap<String, Integer> keyValues = new HashMap<>();

        boolean debugOn = CrashSdk.isDebug();
        String lineSep = decodeString(424, 425, 869);
        StringBuffer debugLog = null;
        if (debugOn) {
            debugLog = new StringBuffer();
            debugLog.append(decodeString(425, 459, 8236));
            debugLog.append(statDir + lineSep);
        }

        // This is set only after a counter has been recorded and zeroed in memory, and it decides
        // whether the file is rewritten in the finally block.
        boolean resetPrecrashCounter = false;
        try {
            int index = 0;
            while (index < keyNames.size()) {
                int key = keyNames.keyAt(index);
                String keyName = keyNames.get(key);
                int value = getValue(cache, keyName);
                if (value > 0) {
                    if (debugOn) {
                        debugLog.append(decodeString(459, 465, 192));
                        debugLog.append(keyName);
                        debugLog.append(decodeString(465, 472, 2601));
                        debugLog.append(key);
                        debugLog.append(decodeString(472, 481, 292));
                        debugLog.append(value);
                        debugLog.append(lineSep);
                    }
                    // Each counter is recorded before it is zeroed. If recordStat throws, the loop
                    // stops, but the finally block still saves the counters already zeroed, so
                    // those are not recorded again.
                    StatsManager.recordStat(statDir, key, value);

                    keyValues.put(keyName, Integer.valueOf(value));
                    // Zeroing keeps the entry in the buffer with value 0 instead of removing it,
                    // because setValue replaces an existing entry in place.
                    setValue(cache, keyName, 0);
                    resetPrecrashCounter = true;
                }
                index++;
            }
            if (debugOn) {
                Logger.log(debugLog.toString());
            }
        } finally {
            if (resetPrecrashCounter) {
                writeFile(cacheFile, cache);
                if (keyValues.size() > 0) {
                    // The merge target comes from SdkStateManager for this cache path, and it is
                    // also the path handed to dispatch.
                    String dir = SdkStateManager.getMergeFilePath(cacheFilePath);
                    if (keyValues.size() > 0) {
                        if (!FileUtils.isEmpty(statDir)) {
                            if (FileUtils.isEmpty(dir)) {
                                Logger.error(tag, emptyTargetMsg, null);
                            } else {
                                // The map holds only the positive values just recorded. For
                                // example, if key A held 3 and key B held 0, only A with 3 is
                                // merged into the target.
                                dispatch(dir, new DispatchTask(754, new Object[]{statDir, keyValues, dir}));
                            }
                        } else {
                            Logger.error(tag, emptyDirMsg, null);
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Adds each positive value in precrashMap to the same-named entry of the target file, creating
     * the file with a header carrying statDir when it is empty. Errors are handled and logged
     * rather than thrown.
     */
    private static void mergeCounters(String statDir, HashMap<String, Integer> precrashMap, String cacheFilePath) {
        try {
            SdkStateManager.ensureDirectories();
        } catch (Throwable th) {
            FileUtils.handleException(th);
        }
        try {
            File cacheFile = new File(cacheFilePath);
            try {
                if (!cacheFile.exists()) {
                    cacheFile.createNewFile();
                }
            } catch (Throwable th) {
                FileUtils.handleException(th);
            }
            StringBuffer sb = readFile(cacheFile);
            if (FileUtils.isEmpty(sb)) {
                if (sb == null) {
                    sb = new StringBuffer();
                }
                sb.append(decodeString(245, 246, 9508));
                sb.append(statDir);
                sb.append(decodeString(246, 248, 2848));
            }
            boolean isDirty = false;
            // Zero or negative values are skipped, so a map holding only such values leaves
            // isDirty false and the file is not rewritten.
            for (Map.Entry<String, Integer> entry : precrashMap.entrySet()) {
                int value = entry.getValue().intValue();
                if (value > 0) {
                    String key = entry.getKey();
                    // For example, a target holding 4 for a name and a map holding 3 for it gives
                    // 7.
                    setValue(sb, key, getValue(sb, key) + value);
                    isDirty = true;
                }
            }
            if (isDirty) {
                writeFile(cacheFile, sb);
            }
        } catch (Throwable th) {
            FileUtils.handleException(th);
        }
    }

    /**
     * With currentOnly true, only the single file from getCrashCounterFilePath is tried, giving 0 or 1.
     * With false, every file from getCrashCounterFiles is tried. The result counts the files whose
     * dispatch returned true.
     */
    static int migrateCrashCounters(boolean currentOnly) {
        int count = 0;
        if (!currentOnly) {
            File[] cacheFiles = SdkStateManager.getCrashCounterFiles();
            if (cacheFiles != null) {
                for (File f : cacheFiles) {
                    if (migrateCrashCounterFile(f.getAbsolutePath())) {
                        count++;
                    }
                }
            }
        } else if (migrateCrashCounterFile(SdkStateManager.getCrashCounterFilePath())) {
            return 1;
        } else {
            return 0;
        }
        return count;
    }

    /**
     * An empty path or a missing file returns false without dispatching; otherwise the result is
     * whatever dispatch returns.
     */
    private static boolean migrateCrashCounterFile(String cacheFilePath) {
        if (FileUtils.isEmpty(cacheFilePath)) {
            return false;
        }
        if (!new File(cacheFilePath).exists()) {
            return false;
        }
        return dispatch(cacheFilePath, new DispatchTask(755, new Object[]{cacheFilePath}));
    }

    /**
     * Works like doReportCounterFile, but sends the counts to FileMigrator.recordCount and merges
     * nothing. The result is true only if at least one counter was positive.
     */
    private static boolean doMigrateCrashCounterFile(String cacheFilePath) {
        if (!assertionsDisabled && cacheFilePath == null) {
            throw new AssertionError();
        }
        File cacheFile = new File(cacheFilePath);
        StringBuffer cache = readFile(cacheFile);
        if (FileUtils.isEmpty(cache)) {
            return false;
        }

        // Get stat dir from cache; keys whose value in the cache is zero are skipped.
        String statDir = parseStatDir(cache);
        if (statDir == null || statDir.length() <= 0) {
            Logger.error(decodeString(596, 604, 3532), decodeString(604, 650, 4259), null);
            return false;
        }

        SparseArray<String> keyNames = copyKeyNames();

        boolean debugOn = CrashSdk.isDebug();
        String lineSep = decodeString(537, 538, 768);
        StringBuffer debugLog = null;
        if (debugOn) {
            debugLog = new StringBuffer();
            debugLog.append(decodeString(538, 574, 8445));
            debugLog.append(statDir + lineSep);
        }

        boolean resetPrecrashCounter = false;

        try {
            int index = 0;
            while (index < keyNames.size()) {
                int key = keyNames.keyAt(index);
                String keyName = keyNames.get(key);
                int value = getValue(cache, keyName);
                if (value > 0) {
                    if (debugOn) {
                        debugLog.append(decodeString(574, 580, 5953));
                        debugLog.append(keyName);
                        debugLog.append(decodeString(580, 587, 1685));
                        debugLog.append(key);
                        debugLog.append(decodeString(587, 596, 466));
                        debugLog.append(value);
                        debugLog.append(lineSep);
                    }
                    // If recordCount throws, the loop stops and the end record is skipped, but the
                    // finally block still writes the counters zeroed so far.
                    FileMigrator.recordCount(statDir, key, value);

                    setValue(cache, keyName, 0);
                    resetPrecrashCounter = true;
                }
                index++;
            }
            if (debugOn) {
                Logger.log(debugLog.toString());
            }
            if (resetPrecrashCounter) {
                // After at least one count has been migrated, END_OF_MIGRATION is recorded once
                // with value 0.
                FileMigrator.recordCount(statDir, FileMigrator.END_OF_MIGRATION, 0);
            }
        } finally {
            // The file is rewritten only when something was zeroed, so a file holding only zero
            // counters stays untouched.
            if (resetPrecrashCounter) {
                writeFile(cacheFile, cache);
            }
        }
        return resetPrecrashCounter;
    }

    /**
     * Same split on currentOnly as migrateCrashCounters, but each file is queued for deletion.
     */
    static int deleteCrashCounters(boolean currentOnly) {
        int count = 0;
        if (!currentOnly) {
            File[] cacheFiles = SdkStateManager.getCrashCounterFiles();
            if (cacheFiles != null) {
                for (File f : cacheFiles) {
                    if (deleteCrashCounterFile(f.getAbsolutePath())) {
                        count++;
                    }
                }
            }
        } else if (deleteCrashCounterFile(SdkStateManager.getCrashCounterFilePath())) {
            return 1;
        } else {
            return 0;
        }
        return count;
    }

    /**
     * An empty path or a missing file returns false without dispatching. Case 756 checks again
     * that the file exists before deleting it.
     */
    private static boolean deleteCrashCounterFile(String cacheFilePath) {
        if (FileUtils.isEmpty(cacheFilePath)) {
            return false;
        }
        if (!new File(cacheFilePath).exists()) {
            return false;
        }
        return dispatch(cacheFilePath, new DispatchTask(756, new Object[]{cacheFilePath}));
    }

    // Halves the buffer size while the allocation fails, down to 512 chars.
    private static char[] allocBuffer() {
        // Starting at 1024, a failed allocation halves the size to 512 and tries again. If that
        // fails too, 256 is below the floor, the loop breaks, and null is returned.
        int bufferSize = 1024;
        char[] cbuf = null;
        while (cbuf == null && bufferSize > 0) {
            try {
                cbuf = new char[bufferSize];
            } catch (Throwable th) {
                bufferSize /= 2;
                if (bufferSize < 512) {
                    break;
                }
            }
        }
        return cbuf;
    }

    /**
     * Every file task goes through runWithLock with the same cacheLock and the target path. The type
     * numbers 751 to 756 match the cases in handleTask.
     */
    private static boolean dispatch(String cachePath, DispatchTask task) {
        return SdkStateManager.runWithLock(cacheLock, cachePath, task);
    }

    /**
     * Returns false without queuing when skipIfCrashing returns true for this isOnNewDay value.
     */
    static boolean reportCounterFile(String cacheFilePath, boolean isOnNewDay) {
        // The current counter file path is passed unchanged as the task argument, which
        // doReportCounterFile later reads back.
        if (StatsManager.skipIfCrashing(isOnNewDay, decodeString(250, 269, 6541))) {
            return false;
        }
        return dispatch(cacheFilePath, new DispatchTask(752, new Object[]{cacheFilePath}));
    }

    /**
     * Returns null for any key that initKeyNames does not register.
     */
    private static String getKeyName(int key) {
        initKeyNames();
        synchronized (keyNames) {
            return keyNames.get(key);
        }
    }

    /**
     * The clone is made under the lock, so callers can iterate over it without holding the lock.
     */
    private static SparseArray<String> copyKeyNames() {
        initKeyNames();
        synchronized (keyNames) {
            return keyNames.clone();
        }
    }

    /**
     * Fills the map only once: a non-empty map returns at once, and the check and the puts share
     * one lock, so concurrent first calls cannot both fill it. There are 39 distinct keys.
     */
    private static void initKeyNames() {
        synchronized (keyNames) {
            if (keyNames.size() != 0) {
                return;
            }
            keyNames.put(100, decodeString(650, 658, 2326));
            keyNames.put(102, decodeString(658, 667, 588));
            keyNames.put(1, decodeString(667, 674, 5391));
            keyNames.put(2, decodeString(674, 680, 4705));
            keyNames.put(101, decodeString(680, 686, 1197));
            keyNames.put(3, decodeString(686, 693, 9349));
            keyNames.put(4, decodeString(693, 700, 421));
            keyNames.put(7, decodeString(700, 709, 6870));
            keyNames.put(8, decodeString(709, 718, 157));
            keyNames.put(27, decodeString(718, 731, 863));
            keyNames.put(28, decodeString(731, 744, 3579));
            keyNames.put(9, decodeString(744, 753, 6939));
            keyNames.put(10, decodeString(753, 762, 6851));
            keyNames.put(29, decodeString(762, 774, 7477));
            keyNames.put(30, decodeString(774, 786, 1641));
            keyNames.put(31, decodeString(786, 796, 1652));
            keyNames.put(32, decodeString(796, 809, 5480));
            keyNames.put(11, decodeString(809, 817, 115));
            keyNames.put(12, decodeString(817, 825, 1836));
            keyNames.put(40, decodeString(825, 831, 7396));
            keyNames.put(41, decodeString(831, 837, 9230));
            keyNames.put(42, decodeString(837, 846, 2498));
            keyNames.put(43, decodeString(846, 855, 2110));
            keyNames.put(13, decodeString(855, 866, 9341));
            keyNames.put(14, decodeString(866, 877, 1844));
            keyNames.put(15, decodeString(877, 886, 3008));
            keyNames.put(200, decodeString(886, 893, 1863));
            keyNames.put(16, decodeString(893, 904, 8211));
            keyNames.put(22, decodeString(904, 919, 2932));
            keyNames.put(23, decodeString(919, 933, 6209));
            keyNames.put(17, decodeString(933, 942, 9681));
            keyNames.put(18, decodeString(942, 952, 6620));
            keyNames.put(19, decodeString(952, 964, 7684));
            keyNames.put(20, decodeString(964, 976, 1061));
            keyNames.put(21, decodeString(976, 989, 1152));
            keyNames.put(24, decodeString(989, 999, 2311));
            keyNames.put(201, decodeString(999, 1008, 8674));
            keyNames.put(25, decodeString(1008, 1019, 582));
            keyNames.put(26, decodeString(1019, 1032, 7498));
        }
    }

    static void processStats(boolean isOnNewDay) {
        // Nothing happens unless stat reporting is enabled and the SDK is not disabled.
        if (CrashSdk.isEnableStatReport() && !SdkStateManager.isDisabled()) {
            CrashHandler.prepareStats();
            // StatsManager.prepare is called only when isReady is false.
            if (!StatsManager.isReady()) {
                StatsManager.prepare(isOnNewDay);
            }
            // Only the main process collects counters, reports the current counter file, and calls
            // StatsManager.report. Other processes stop after the preparation above.
            if (SdkStateManager.isMainProcess()) {
                collectCounters(isOnNewDay);
                // collectCounters passes its increments to dispatch before this report task is
                // dispatched for the same file.
                reportCounterFile(SdkStateManager.getCounterFilePath(), isOnNewDay);
                StatsManager.report(isOnNewDay);
            }
        }
    }

    /**
     * Reports every counter file with isOnNewDay false. The result counts the files whose dispatch
     * returned true.
     */
    static int reportCounterFiles() {
        // Reports each file from getCounterFiles with isOnNewDay set to false. A null array gives
        // 0.
        int size = 0;
        File[] cacheFiles = SdkStateManager.getCounterFiles();
        if (cacheFiles != null) {
            for (File f : cacheFiles) {
                if (reportCounterFile(f.getAbsolutePath(), false)) {
                    size++;
                }
            }
        }
        return size;
    }

    static boolean deleteCounterFile(String cacheFilePath) {
        // Unlike the crash-counter variant, there is no existence check here; case 753 returns
        // false when the file is missing.
        return dispatch(cacheFilePath, new DispatchTask(753, new Object[]{cacheFilePath}));
    }

    static int deleteCounterFiles() {
        // Counts the files whose deletion dispatch returned true. A null array gives 0.
        File[] cacheFiles = SdkStateManager.getCounterFiles();
        int count = 0;
        if (cacheFiles != null) {
            for (File f : cacheFiles) {
                if (deleteCounterFile(f.getAbsolutePath())) {
                    count++;
                }
            }
        }
        return count;
    }

    public static void handleMessage(int what) {
        // 700 is the same number that scheduleCollect wraps in its DispatchTask. Any other value
        // is ignored.
        if (what == 700) {
            collectCounters(false);
        }
    }

    /**
     * Runs the file routine for a task type from dispatch and returns its result. Unknown types
     * give false, and argument elements of the wrong type throw ClassCastException at the casts.
     */
    public static boolean handleTask(int type, Object[] argList) {
        switch (type) {
            case 751:
                // int key, int value
                if (!assertionsDisabled) {
                    if (!(argList != null)) {
                        throw new AssertionError();
                    }
                }
                // Index 0 is the key and index 1 is the amount, both unboxed from Integer.
                return addValueToFile(((Integer) argList[0]).intValue(), ((Integer) argList[1]).intValue());
            case 752:
                // String cacheFilePath
                if (!assertionsDisabled) {
                    if (!(argList != null)) {
                        throw new AssertionError();
                    }
                }
                return doReportCounterFile((String) argList[0]);
            case 753:
                // String cacheFilePath
                if (!assertionsDisabled) {
                    if (!(argList != null)) {
                        throw new AssertionError();
                    }
                }
                String filePath = (String) argList[0];
                File file = new File(filePath);
                if (file.exists()) {
                    // The result is true whenever the file existed, whether or not delete
                    // succeeded.
                    file.delete();
                    return true;
                }
                return false;
            case 754:
                // String statDir, HashMap<String, Integer> precrashMap, String cacheFilePath
                if (!assertionsDisabled) {
                    if (!(argList != null)) {
                        throw new AssertionError();
                    }
                }
                // This case always returns true. Failures inside mergeCounters are handled and
                // logged, not reported here.
                mergeCounters((String) argList[0], (HashMap) argList[1], (String) argList[2]);
                return true;
            case 755:
                // String cacheFilePath
                if (!assertionsDisabled) {
                    if (!(argList != null)) {
                        throw new AssertionError();
                    }
                }
                return doMigrateCrashCounterFile((String) argList[0]);
            case 756:
                // String cacheFilePath
                if (!assertionsDisabled) {
                    if (!(argList != null)) {
                        throw new AssertionError();
                    }
                }
                String crashFilePath = (String) argList[0];
                File crashFile = new File(crashFilePath);
                if (crashFile.exists()) {
                    // Same rule as case 753: the result is true when the file existed, whatever
                    // delete returns.
                    crashFile.delete();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private static final Object collectLock = new Object();
    /**
     * Set to true only at the end of a completed collection; it is read once without the lock and
     * once again under collectLock.
     */
    private static boolean collectDone = false;

    /**
     * Runs its body at most once per process: collectDone is checked again under collectLock so
     * concurrent callers cannot both count. If skipIfCrashing returns true, collectDone stays false
     * and a later call tries again.
     */
    static void collectCounters(boolean isOnNewDay) {
        // This unlocked check skips taking the lock once collection has finished.
        if (collectDone) {
            return;
        }
        synchronized (collectLock) {
            if (collectDone) {
                return;
            }
            if (StatsManager.skipIfCrashing(isOnNewDay, decodeString(525, 537, 9510))) {
                return;
            }
            boolean success = false;
            // Foreground is checked first, so a state that is both foreground and background
            // counts only as foreground. Key 1 is added only when one of the two states matched.
            if (SdkStateManager.isForegroundActive()) {
                addValue(2, 1);
                if (SdkStateManager.isLowMemory()) {
                    addValue(42, 1);
                }
                success = true;
            } else if (SdkStateManager.isBackground()) {
                addValue(101, 1);
                if (SdkStateManager.isLowMemory()) {
                    addValue(43, 1);
                }
                success = true;
            }
            if (success) {
                addValue(1, 1);
            }
            // Key 100 is added on every completed collection, whatever the process state.
            addValue(100, 1);
            // Reached only when skipIfCrashing returned false, so a skipped attempt leaves
            // collection open for a later call.
            collectDone = true;
        }
    }

    static void scheduleCollect() {
        // Posts a DispatchTask carrying the number 700 to scheduler 1, with a delay of 3000
        // milliseconds.
        TaskScheduler.postDelayed(1, new DispatchTask(700), 3000L);
    }

    /**
     * Builds a string from encodedStrings[start] to encodedStrings[end - 1], XORing each value with
     * key. The length is end - start.
     */
    private static String decodeString(int start, int end, int key) {
        // For example, decodeString(0, 1, k) returns a one-char string built from
        // encodedStrings[0] XOR k.
        char[] chars = new char[(end - start)];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedStrings[start + i] ^ key);
        }
        return new String(chars);
    }

    /**
     * Each decodeString call reads its own start and end range from this array with its own key,
     * so changing or shifting any value affects every string whose range covers it.
     */
    private static short[] encodedStrings = new short[]{1183, 508, 432, 437, 434, 441, 508, 434, 435, 424, 508, 447, 435, 434, 424, 445, 437, 434, 508, 507, 481, 507, 509, 5216, 4016, 7751, 7766, 7749, 7767, 7756, 7767, 7744, 7759, 4654, 4652, 4669, 4633, 4667, 4646, 4650, 4652, 4666, 4666, 4615, 4648, 4644, 4652, 4723, 4713, 4618, 4648, 4647, 4713, 4647, 4646, 4669, 4713, 4655, 4646, 4668, 4647, 4653, 4713, 4665, 4667, 4646, 4650, 4652, 4666, 4666, 4713, 4647, 4648, 4644, 4652, 4713, 4666, 4669, 4648, 4667, 4669, 4712, 6308, 7070, 7068, 7053, 7081, 7051, 7062, 7066, 7068, 7050, 7050, 7095, 7064, 7060, 7068, 7107, 7129, 7098, 7064, 7063, 7129, 7063, 7062, 7053, 7129, 7071, 7062, 7052, 7063, 7069, 7129, 7049, 7051, 7062, 7066, 7068, 7050, 7050, 7129, 7063, 7064, 7060, 7068, 7129, 7068, 7063, 7069, 7128, 8057, 8059, 8042, 8014, 8044, 8049, 8061, 8059, 8045, 8045, 8016, 8063, 8051, 8059, 7972, 7998, 8046, 8044, 8049, 8061, 8059, 8045, 8045, 7998, 8048, 8063, 8051, 8059, 7998, 8055, 8045, 7998, 8059, 8051, 8046, 8042, 8039, 89, 72, 91, 73, 82, 73, 94, 81, 5183, 5160, 5164, 5161, 5134, 5183, 5164, 5182, 5157, 5150, 5177, 5164, 5177, 5129, 5164, 5177, 5164, 5229, 5164, 5153, 5153, 5154, 5166, 5229, 5167, 5176, 5163, 5163, 5160, 5183, 5229, 5163, 5164, 5156, 5153, 5160, 5161, 5228, 3289, 3324, 3324, 3256, 3307, 3308, 3321, 3308, 3256, 3326, 3319, 3306, 3256, 3308, 3297, 3304, 3325, 3256, 4606, 4521, 4535, 4522, 4534, 4606, 4541, 4529, 4523, 4528, 4522, 4606, 4590, 4607, 9599, 2941, 2858, 5219, 1352, 6638, 6655, 6636, 6654, 6629, 6573, 6633, 6632, 6649, 6636, 6628, 6625, 6573, 6655, 6632, 6653, 6626, 6655, 6649, 8255, 8216, 8205, 8216, 8268, 8216, 8213, 8220, 8201, 8268, 8194, 8195, 8216, 8268, 8201, 8212, 8197, 8223, 8216, 8223, 8278, 8268, 4452, 4469, 4454, 4468, 4463, 4468, 4451, 4460, 3824, 6494, 6409, 3186, 3184, 3186, 3193, 3188, 3139, 3188, 3169, 3198, 3171, 3173, 3188, 3189, 3138, 3173, 3184, 3173, 3170, 3159, 3198, 3171, 3154, 3184, 3197, 3197, 3187, 3184, 3186, 3194, 3115, 3121, 3186, 3184, 3197, 3197, 3187, 3184, 3186, 3194, 3154, 3184, 3186, 3193, 3188, 3159, 3192, 3197, 3188, 3137, 3184, 3173, 3193, 3167, 3184, 3196, 3188, 3121, 3192, 3170, 3121, 3199, 3172, 3197, 3197, 472, 474, 472, 467, 478, 489, 478, 459, 468, 457, 463, 478, 479, 488, 463, 474, 463, 456, 509, 468, 457, 504, 474, 471, 471, 473, 474, 472, 464, 385, 411, 459, 457, 468, 472, 478, 456, 456, 501, 474, 470, 478, 411, 466, 456, 411, 469, 462, 471, 471, 8348, 8333, 8350, 8332, 8343, 8332, 8347, 8340, 879, 8286, 8265, 8284, 8259, 8286, 8280, 8303, 8286, 8269, 8287, 8260, 8319, 8280, 8269, 8280, 8293, 8257, 8284, 8256, 8214, 8204, 8284, 8286, 8259, 8271, 8265, 8287, 8287, 8290, 8269, 8257, 8265, 8214, 8204, 174, 161, 173, 165, 250, 224, 2565, 2569, 2626, 2636, 2640, 2579, 2569, 264, 260, 327, 331, 337, 330, 336, 286, 260, 6124, 6139, 6126, 6129, 6124, 6122, 6109, 6124, 6143, 6125, 6134, 6093, 6122, 6143, 6122, 6103, 6131, 6126, 6130, 6052, 6078, 6126, 6124, 6129, 6141, 6139, 6125, 6125, 6078, 6128, 6143, 6131, 6139, 6078, 6135, 6125, 6078, 6135, 6128, 6120, 6143, 6130, 6135, 6138, 9541, 9556, 9543, 9557, 9550, 9478, 9538, 9539, 9554, 9543, 9551, 9546, 778, 8339, 8338, 8329, 8340, 8347, 8324, 8366, 8329, 8348, 8329, 8334, 8377, 8344, 8329, 8348, 8340, 8337, 8372, 8336, 8333, 8337, 8391, 8413, 8333, 8335, 8338, 8350, 8344, 8334, 8334, 8371, 8348, 8336, 8344, 8391, 8413, 5935, 5920, 5932, 5924, 6011, 5985, 1721, 1717, 1790, 1776, 1772, 1711, 1717, 510, 498, 433, 445, 423, 444, 422, 488, 498, 3503, 3518, 3501, 3519, 3492, 3519, 3496, 3495, 4301, 4300, 4311, 4298, 4293, 4314, 4336, 4311, 4290, 4311, 4304, 4327, 4294, 4311, 4290, 4298, 4303, 4330, 4302, 4307, 4303, 4249, 4227, 4307, 4305, 4300, 4288, 4294, 4304, 4304, 4227, 4301, 4290, 4302, 4294, 4227, 4298, 4304, 4227, 4298, 4301, 4309, 4290, 4303, 4298, 4295, 2405, 2402, 2423, 2404, 2402, 2377, 2406, 2400, 575, 568, 557, 574, 568, 531, 548, 572, 570, 5486, 5475, 5475, 5456, 5486, 5475, 5475, 4608, 4621, 4621, 4670, 4615, 4614, 1228, 1217, 1217, 1266, 1231, 1226, 9455, 9444, 9459, 9444, 9434, 9443, 9442, 463, 452, 467, 452, 506, 455, 450, 6840, 6839, 6818, 6847, 6816, 6835, 6793, 6832, 6833, 243, 252, 233, 244, 235, 248, 194, 255, 250, 817, 830, 811, 822, 809, 826, 768, 830, 817, 813, 768, 825, 824, 3477, 3482, 3471, 3474, 3469, 3486, 3492, 3482, 3477, 3465, 3492, 3481, 3484, 7029, 7034, 7023, 7026, 7021, 7038, 6980, 7028, 7024, 6838, 6829, 6822, 6843, 6835, 6812, 6818, 6829, 6833, 7488, 7515, 7504, 7501, 7493, 7530, 7513, 7514, 7490, 7512, 7504, 7512, 1564, 1543, 1548, 1553, 1561, 1590, 1538, 1536, 1541, 1541, 1548, 1549, 1537, 1562, 1553, 1548, 1540, 1579, 1553, 1548, 1565, 1536, 5405, 5382, 5389, 5392, 5400, 5431, 5402, 5389, 5403, 5404, 5385, 5402, 5404, 6, 29, 22, 11, 3, 44, 21, 20, 1881, 1858, 1865, 1876, 1884, 1907, 1870, 1867, 7301, 7306, 7318, 7355, 7298, 7299, 9327, 9312, 9340, 9297, 9324, 9321, 2467, 2476, 2480, 2461, 2465, 2480, 2461, 2468, 2469, 2143, 2128, 2124, 2145, 2141, 2124, 2145, 2140, 2137, 9233, 9234, 9242, 9250, 9224, 9229, 9250, 9230, 9224, 9246, 9246, 1880, 1883, 1875, 1899, 1857, 1860, 1899, 1874, 1877, 1885, 1880, 2988, 2991, 2983, 2975, 2981, 2989, 2992, 2996, 3001, 1835, 1832, 1824, 1816, 1843, 1834, 1847, 8319, 8316, 8308, 8268, 8306, 8305, 8311, 8268, 8306, 8319, 8319, 2840, 2843, 2835, 2859, 2837, 2838, 2832, 2859, 2838, 2817, 2845, 2840, 2816, 2845, 2842, 6189, 6190, 6182, 6174, 6176, 6179, 6181, 6174, 6178, 6196, 6194, 6197, 6190, 6188, 9661, 9662, 9654, 9614, 9661, 9648, 9635, 9654, 9652, 6576, 6579, 6587, 6531, 6569, 6572, 6531, 6589, 6576, 6576, 7784, 7787, 7779, 7771, 7793, 7796, 7771, 7782, 7805, 7792, 7777, 7799, 1097, 1098, 1090, 1146, 1104, 1109, 1146, 1094, 1111, 1092, 1110, 1101, 1260, 1263, 1255, 1247, 1269, 1264, 1247, 1251, 1269, 1267, 1268, 1263, 1261, 2411, 2408, 2400, 2392, 2429, 2414, 2423, 2423, 2402, 2403, 8590, 8589, 8581, 8637, 8583, 8588, 8577, 8583, 8582, 554, 553, 545, 537, 564, 547, 552, 551, 555, 547, 546, 7462, 7461, 7469, 7445, 7481, 7467, 7468, 7471, 7445, 7481, 7457, 7459, 7482};

}
