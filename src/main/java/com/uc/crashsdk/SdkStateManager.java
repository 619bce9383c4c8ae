/*
 * Keeps the crash SDK's process-wide state in static fields and writes a one-character state
 * (paused, foreground or background) to a per-process state file. On a later start,
 * ensureInitialized reads that state back once, together with the crash-marker files. getStateCode
 * and getDetailedStateCode turn those readings into numeric codes, and cleanupFiles then deletes
 * the markers and records the current state. State writes go through writeState, either through
 * JNIBridge when useNative is set or through a RandomAccessFile kept open, and a sequence counter
 * keeps them in order; when a write cannot happen at once, a DispatchTask(101) is queued on
 * TaskScheduler, and codes 100–104 match the cases of handleMessage. Foreground changes arrive
 * through onForegroundChanged, from lifecycle callbacks or from a reflective scan of activity
 * records. The class also provides cross-process file locking, isolated-process detection and a
 * throttled restart alarm.
 */
package com.uc.crashsdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.uc.crashsdk.crypto.DispatchTask;
import com.uc.crashsdk.crypto.FileUtils;
import com.uc.crashsdk.crypto.Logger;
import com.uc.crashsdk.crypto.StatsManager;
import com.uc.crashsdk.crypto.TaskScheduler;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * SDK 状态管理器
 * <p>
 * 管理 SDK 的运行状态，包括：
 * - 崩溃状态标志文件管理（A/B 标志）
 * - 原生层状态同步
 * - 前后台状态跟踪
 * - 崩溃重启调度
 * - 文件锁操作
 */
public class SdkStateManager {
    
    // ========== 公共状态字段 ==========

    public static boolean sdkReady;

    /**
     * Not read or written anywhere in this class; it is a public switch for other code.
     */
    public static boolean reportingEnabled;

    /**
     * Not used in this class; crash detection here goes through CrashHandler.isCrashing instead.
     */
    public static boolean isCrashing;

    /** 是否使用原生实现 */
    public static boolean useNative;

    /**
     * Not referenced in this class; it is exposed as a public flag.
     */
    public static boolean needsCheck;

    /**
     * Starts out true; nothing in this class reads it.
     */
    public static boolean strictMode = true;
    
    /**
     * Not read here; debug logging in onForegroundChanged asks CrashSdk.isDebug instead.
     */
    public static boolean debugEnabled;
    
    // ========== 内部状态字段 ==========

    private static final boolean assertionsOff = true;
    
    /**
     * Each path field below is built by its getter on first use and then cached for the rest of
     * the process, so a later change to the tag files directory is not reflected in paths already
     * built.
     */
    private static String stateFilePath;
    private static String crashFilePath;
    private static String secondaryFilePath;  // 辅助标志文件路径
    private static String flagFilePath;       // 保留标志文件路径
    private static String dumpPath;
    private static String logPath;
    private static String timestampPath;
    private static String markerPath;
    private static String dumpDirPath;
    private static String logDirPath;
    private static String statsPath;
    private static String snapshotPath;
    private static String cacheDirPath;
    private static String reportDirPath;

    // ========== 状态控制字段 ==========

    private static boolean sdkEnabled = true;

    /**
     * Set by pauseCrashHandling and reset only when onForegroundChanged sees the app come to the
     * foreground; while it is set, nextStateToken produces the paused state and isForegroundActive
     * and isBackground both return false.
     */
    private static boolean paused;
    /**
     * Set by clearCrashState; once true, ensureInitialized returns at once, so the zeroed flags
     * are never overwritten by a later load.
     */
    private static boolean cleared;
    /**
     * flagA and flagB are each true when the head of the state file read at init equals one
     * particular one-character string.
     */
    private static boolean flagA;
    private static boolean flagB;
    /**
     * The OR of the two crash-file flags, widened to include the retained marker only when neither
     * file exists and flag A or B is set.
     */
    private static boolean hasCrashFiles;
    private static boolean hasPrimaryFile;
    private static boolean hasSecondaryFile;
    private static boolean hasRetainedFlag;

    // ========== 崩溃标志 ==========

    private static int crashFlags;
    /**
     * Cached result of getProcessKey; it is part of every per-process file name built by
     * buildPathFor.
     */
    private static String processKey;
    
    // ========== 初始化控制 ==========
    
    private static volatile boolean initialized;
    /**
     * Guards the one-time load in ensureInitialized; the volatile initialized flag lets later
     * calls skip the lock.
     */
    private static final Object initLock = new Object();
    
    // ========== 状态文件操作 ==========

    /** 状态文件（持久句柄用于写入） */
    private static RandomAccessFile stateFile = null;

    /** 是否需要重写状态文件 */
    private static boolean needsStateRewrite = false;

    /** 上次写入的状态值 */
    private static String lastState = null;

    /** 待处理的状态更新标记 */
    private static boolean pendingStateUpdate = false;

    /** 待写入的状态数据 [state, 序列号] */
    private static volatile Object[] pendingState = null;

    /** 写入锁 */
    private static final Object writeLock = new Object();

    /** 状态写入重试任务 */
    private static Runnable retryTask = new DispatchTask(101);

    // ========== 清理控制 ==========

    /** 防止重复清理 */
    private static boolean cleanedUp = false;
    
    /** 上次写入的状态序列号 */
    private static long lastStateSequence = 0;

    /**
     * Public monitor that nothing in this class locks on; it is exposed for other code.
     */
    public static final Object stateLock = new Object();
    
    /** 状态序列号（确保写入顺序） */
    private static final Object counterLock = new Object();
    /**
     * Incremented under counterLock by nextStateToken; every token carries it, so writeState can
     * drop a token older than the last one written.
     */
    private static long stateCounter = 0;
    
    // ========== 前后台状态 ==========
    
    private static boolean everForeground = false;
    /**
     * Last value passed to onForegroundChanged, whereas everForeground latches true after the
     * first foreground report and never goes back.
     */
    private static boolean isForeground = false;
    /**
     * Makes CrashHandler.scheduleQuickCheck run at most once per process, on the first foreground
     * report handled on the Java side.
     */
    private static boolean launchSetupDone = false;

    /**
     * Wall-clock milliseconds of the last onForegroundChanged call that got past the crashing
     * check, set for both directions; zero until the first such call.
     */
    private static long lastForegroundTime = 0;
    
    // ========== Activity 状态 ==========
    
    static final WeakHashMap<Activity, Integer> activityStates = new WeakHashMap<>();
    /**
     * Not read or written elsewhere in this class.
     */
    static boolean hasActivityState = false;
    /**
     * Sent to native under key 129 by syncCustomData; getCustomData reports null as the empty
     * string.
     */
    static String customData = null;
    
    // ========== 进程与标志 ==========
    
    private static boolean mainCheckDone = false;
    /**
     * Valid only once mainCheckDone is true; isMainProcess fills both on its first call.
     */
    private static boolean isMainProcess = false;
    /**
     * Latches true in markPrimary and is never reset here.
     */
    private static boolean primaryFlag = false;
    
    // ========== 隔离进程 ==========
    
    private static boolean isolatedUid = false;
    /**
     * isolatedUidChecked marks that isolatedUid holds the cached answer of checkIsolatedUid.
     */
    private static boolean isolatedUidChecked = false;
    private static final Object isolatedLock = new Object();
    
    // ========== 重启调度 ==========
    
    private static PendingIntent restartIntent = null;

    // ========== 进程标识 ==========

    /**
     * 获取当前进程的标识字符串
     * <p>
     * 用于在多进程环境下区分不同进程，
     * 将进程名转换为只含数字和大写字母的字符串
     *
     * @return 进程标识字符串
     */
    static String getProcessKey() {
        // The key is built once per process and reused, so every path built from it stays
        // consistent.
        if (processKey != null) {
            return processKey;
        }
        // With no process name the key falls back to a fixed string, so all such processes share
        // one file set.
        String processName = CrashHandler.getProcessName();
        if (FileUtils.isEmpty(processName)) {
            processKey = decodeString(62, 66, 8553);
        } else {
            // 确保进程名不会太长
            int extra = 0;
            // Names longer than 48 characters are cut to their first 48, and the number of dropped
            // characters is appended after the mapping, which keeps long names apart.
            if (processName.length() > 48) {
                extra = processName.length() - 48;
                processName = processName.substring(0, 48);
            }
            StringBuilder sb = new StringBuilder();
            // getBytes uses the platform default charset; bytes of multi-byte characters fall
            // outside every range below and map to '2'.
            byte[] bytes = processName.getBytes();
            // Bytes are walked from last to first, so the key is the name reversed; for example
            // "com.app:push" is read as "hsup:ppa.moc" and becomes "HSUP1PPA0MOC".
            for (int i = bytes.length - 1; i >= 0; --i) {
                int val = bytes[i];
                if (val == 46) {
                    // '.' -> '0'
                    sb.append('0');
                } else if (val == 58) {
                    // ':' -> '1'
                    sb.append('1');
                } else if (val < 97 || val > 122) {
                    if (val < 65 || val > 90) {
                        if (val < 48 || val > 57) {
                            // 其他 -> '2'
                            sb.append('2');
                        } else {
                            // 0-9 保持不变
                            sb.append((char) val);
                        }
                    } else {
                        // A-Z 保持不变
                        sb.append((char) val);
                    }
                } else {
                    // a-z -> A-Z (转大写)
                    sb.append((char) (val + 65 - 97));
                }
            }
            // For a 60-character name, 12 characters are dropped, so "12" ends the key after the
            // 48 mapped characters.
            if (extra > 0) {
                sb.append(String.valueOf(extra));
            }
            processKey = sb.toString();
        }
        return processKey;
    }

    // ========== 文件路径获取 ==========

    private static String buildPathFor(String fileName) {
        // Every per-process file is the tag files directory, then the process key, then a fixed
        // separator, then the file name, so processes share one directory without colliding.
        return CrashSdk.getTagFilesPath() + getProcessKey() + decodeString(452, 453, 4100) + fileName;
    }

    private static String getStateFilePath() {
        // State file read by readStateFile during init and rewritten by writeState on each state
        // change.
        if (stateFilePath == null) {
            stateFilePath = buildPathFor(decodeString(52, 54, 3407));
        }
        return stateFilePath;
    }

    static String getCrashFilePath() {
        if (crashFilePath == null) {
            // Primary crash file; ensureInitialized only tests whether it exists and cleanupFiles
            // deletes it.
            crashFilePath = buildPathFor(decodeString(336, 339, 8820));
        }
        return crashFilePath;
    }

    private static String getSecondaryFilePath() {
        if (secondaryFilePath == null) {
            // Secondary crash file, treated like the primary one but reported with its own codes
            // by getDetailedStateCode.
            secondaryFilePath = buildPathFor(decodeString(54, 57, 4043));
        }
        return secondaryFilePath;
    }

    private static String getFlagFilePath() {
        if (flagFilePath == null) {
            // Retained flag file, used only when useNative is off; in native mode JNIBridge
            // commands 15 and 16 stand in for checking and deleting it.
            flagFilePath = buildPathFor(decodeString(57, 60, 1373));
        }
        return flagFilePath;
    }

    static String getDumpPath() {
        if (dumpPath == null) {
            // Per-process dump path, cached like the other per-process paths.
            dumpPath = buildPathFor(decodeString(450, 452, 967));
        }
        return dumpPath;
    }

    private static File[] listFilesEndingWith(String suffix) {
        // assertionsOff is a constant true, so the listing always runs and the AssertionError
        // below is never reached.
        if (assertionsOff || suffix.length() > 0) {
            File tagDir = new File(CrashSdk.getTagFilesPath());
            // listFiles returns null when the directory is missing or cannot be read, and in that
            // case this method also returns null, so callers must handle null as well as an empty
            // array.
            File[] children = tagDir.listFiles();
            if (children != null) {
                ArrayList<File> out = new ArrayList<>();
                for (File child : children) {
                    // The suffix is matched against the full path, not the bare file name, which
                    // is equivalent for suffixes that contain no separator.
                    if (child.getPath().endsWith(suffix)) {
                        out.add(child);
                    }
                }
                return out.toArray(new File[out.size()]);
            }
            return null;
        }
        throw new AssertionError();
    }

    static File[] listPendingFiles() {
        // Lists every process's pending files at once, since all per-process names share the
        // directory.
        return listFilesEndingWith(decodeString(453, 456, 2869));
    }

    static String stripSuffix(String path) {
        // Returns null for a null or empty path, for a path without the suffix, or when the suffix
        // is the whole path; otherwise the trailing suffix is swapped for a second fixed string.
        if (path == null || path.length() <= 0) {
            return null;
        }
        String suffix = decodeString(66, 69, 4027);
        if (!path.endsWith(suffix)) {
            return null;
        }
        // Because endsWith has just succeeded, lastIndexOf finds the trailing occurrence and idx
        // is never negative here.
        int idx = path.lastIndexOf(suffix);
        if (assertionsOff || idx >= 0) {
            String head = path.substring(0, idx);
            if (head.length() <= 0) {
                return null;
            }
            return head + decodeString(69, 74, 6376);
        }
        throw new AssertionError();
    }

    static String getLogPath() {
        if (logPath == null) {
            logPath = buildPathFor(decodeString(456, 460, 8630));
        }
        return logPath;
    }

    static File[] listTempFiles() {
        // Lists temporary files from all processes in the tag files directory.
        return listFilesEndingWith(decodeString(509, 514, 506));
    }

    static String getCacheDirPath() {
        if (cacheDirPath == null) {
            // Per-process cache directory path, built the same way as the other per-process files.
            cacheDirPath = buildPathFor(decodeString(514, 518, 7665));
        }
        return cacheDirPath;
    }

    static String getReportDirPath() {
        if (reportDirPath == null) {
            // Per-process report directory path.
            reportDirPath = buildPathFor(decodeString(518, 521, 1615));
        }
        return reportDirPath;
    }

    static String getMarkerPath() {
        if (markerPath == null) {
            // Unlike the per-process files, this path and the ones after it carry no process key,
            // so all processes of the app share them.
            markerPath = CrashSdk.getTagFilesPath() + decodeString(521, 523, 8367);
        }
        return markerPath;
    }

    /**
     * 获取转储目录路径
     *
     * @return 转储目录路径
     */
    public static String getDumpDirPath() {
        if (dumpDirPath == null) {
            // Shared dump directory under the tag files path, used by all processes.
            dumpDirPath = CrashSdk.getTagFilesPath() + decodeString(523, 528, 9162);
        }
        return dumpDirPath;
    }

    /**
     * 获取日志目录路径
     *
     * @return 日志目录路径
     */
    public static String getLogDirPath() {
        if (logDirPath == null) {
            // Shared log directory, distinct from the path ensureLogDir creates.
            logDirPath = CrashSdk.getTagFilesPath() + decodeString(528, 533, 8380);
        }
        return logDirPath;
    }

    static String getStatsPath() {
        if (statsPath == null) {
            // Shared statistics file path.
            statsPath = CrashSdk.getTagFilesPath() + decodeString(533, 537, 2480);
        }
        return statsPath;
    }

    static String getSnapshotPath() {
        if (snapshotPath == null) {
            // Shared snapshot path.
            snapshotPath = CrashSdk.getTagFilesPath() + decodeString(537, 540, 9112);
        }
        return snapshotPath;
    }

    /**
     * 获取根目录路径
     *
     * @return 根目录路径
     */
    public static String getRootPath() {
        // Built again on every call rather than cached, unlike the getters above.
        return CrashSdk.getTagFilesPath() + decodeString(540, 543, 9786);
    }

    static String getBackupPath() {
        // Shared backup path, rebuilt on each call.
        return CrashSdk.getTagFilesPath() + decodeString(543, 546, 362);
    }

    // ========== 计数文件 ==========

    private static final String COUNTER_FILE = "stat.ctr";
    /**
     * The two counter names differ in their leading part, so listing by one suffix never picks up
     * files of the other kind.
     */
    private static final String CRASH_COUNTER_FILE = "crash.ctr";

    static String getCounterFilePath() {
        // Each process has its own counter file, named with its process key.
        return buildPathFor(COUNTER_FILE);
    }

    static String getCrashCounterFilePath() {
        return buildPathFor(CRASH_COUNTER_FILE);
    }

    static File[] getCounterFiles() {
        // Lists the counter files of every process, since each name ends with COUNTER_FILE.
        return listFilesEndingWith(COUNTER_FILE);
    }

    static File[] getCrashCounterFiles() {
        // Lists every process's crash counter file in the same way.
        return listFilesEndingWith(CRASH_COUNTER_FILE);
    }

    /**
     * The crash counter file of the process that owns the given counter file; null for any other
     * path.
     */
    static String getMergeFilePath(String counterFilePath) {
        // Returns null for null or for any path that does not end with COUNTER_FILE.
        if (counterFilePath == null || !counterFilePath.endsWith(COUNTER_FILE)) {
            return null;
        }
        // Only the trailing 8 characters of "stat.ctr" are swapped, so "/t/Xstat.ctr" becomes
        // "/t/Xcrash.ctr" and the process prefix is kept.
        return counterFilePath.substring(0, counterFilePath.length() - COUNTER_FILE.length()) + CRASH_COUNTER_FILE;
    }

    // ========== 状态文件读写 ==========

    /**
     * 读取状态文件的头部内容
     *
     * @return 状态文件内容
     */
    static String readStateFile() {
        // Only a short head is read, because the stored state is a one-character string that
        // ensureInitialized compares for equality.
        return FileUtils.readFileHead(new File(getStateFilePath()), 8, false);
    }

    static boolean isCleared() {
        return cleared;
    }
    
    // ========== 初始化控制 ==========
    
    /**
     * 确保状态已初始化
     * <p>
     * 首次调用时从 SDK 文件系统加载状态。
     * 使用双重检查锁定确保只执行一次。
     */
    static void ensureInitialized() {
        // Lock-free fast path: initialized is volatile and is written after the flags, so a thread
        // that sees it true also sees the loaded flags.
        if (initialized || cleared) {
            return;
        }
        
        synchronized (initLock) {
            // Checked again under the lock so that two threads racing past the fast path load the
            // state only once.
            if (initialized) {
                return;
            }
            
            // 确保基础目录存在
            ensureDirectory(CrashSdk.getTagFilesPath());
            
            // 读取核心状态
            String content = readStateFile();
            // Only the existence of these files matters; their contents are never read here.
            File primaryFile = new File(getCrashFilePath());
            File secondaryFile = new File(getSecondaryFilePath());
            
            // 设置状态标记
            flagA = decodeString(60, 61, 9033).equals(content);
            flagB = decodeString(61, 62, 4654).equals(content);
            
            // 设置文件检测标记（分开设置）
            hasPrimaryFile = primaryFile.exists();
            hasSecondaryFile = secondaryFile.exists();
            hasCrashFiles = hasPrimaryFile || hasSecondaryFile;
            // The retained marker is only consulted when no crash file exists but a flag is set;
            // otherwise hasRetainedFlag stays false, so getDetailedStateCode can report 15 or 16
            // only in that case.
            if (!hasCrashFiles && (flagA || flagB)) {
                // 检查保留标记
                hasRetainedFlag = hasRetainedMarker();
                hasCrashFiles = hasRetainedFlag;
            }
            
            // 满足条件时清理文件
            try {
                // Deleting files does not change the flags already read, so state codes stay based
                // on the previous run even after cleanup.
                if (shouldCleanUp()) {
                    cleanupFiles();
                }
            } catch (Throwable e) {
                FileUtils.handleException(e);
            }
            
            // Set even when cleanup threw, so a failing cleanup is not retried by every later
            // getter.
            initialized = true;
        }
    }

    /** 保留标志 */
    private static boolean retainedMarkerChecked = false;
    private static boolean retainedMarkerPresent = false;

    static boolean hasRetainedMarker() {
        // The lookup runs once per process; later calls return the cached answer even if the
        // marker appears or disappears.
        if (!retainedMarkerChecked) {
            if (useNative) {
                // In native mode, command 15 returning 1 means the marker exists.
                retainedMarkerPresent = JNIBridge.cmd(15) == 1L;
            } else {
                retainedMarkerPresent = new File(getFlagFilePath()).exists();
            }
            retainedMarkerChecked = true;
        }
        return retainedMarkerPresent;
    }

    /**
     * 设置 SDK 启用状态
     *
     * @param enabled 是否启用
     */
    public static void setSdkEnabled(boolean enabled) {
        // Mirrored to native under key 30; pushFlagsToNative sends it again with the crash flags.
        sdkEnabled = enabled;
        if (useNative) {
            JNIBridge.set(30, enabled);
        }
    }
    
    static boolean isFlagA() {
        // Each flag getter loads state first, so callers never see default values that nobody has
        // read yet.
        ensureInitialized();
        return flagA;
    }

    static boolean isFlagB() {
        ensureInitialized();
        return flagB;
    }

    private static boolean hasCrashFlags() {
        ensureInitialized();
        return hasCrashFiles;
    }

    /**
     * 检查是否存在主崩溃文件
     */
    private static boolean hasPrimaryFileFlag() {
        ensureInitialized();
        return hasPrimaryFile;
    }

    /**
     * 检查是否存在辅助崩溃文件
     */
    private static boolean hasSecondaryFileFlag() {
        ensureInitialized();
        return hasSecondaryFile;
    }

    /**
     * 检查保留标记文件是否存在
     */
    private static boolean hasRetainedFileFlag() {
        ensureInitialized();
        return hasRetainedFlag;
    }

    /**
     * True after pauseCrashHandling until onForegroundChanged reports the foreground.
     */
    static boolean isPaused() {
        return paused;
    }
    
    /**
     * 清除崩溃状态
     * <p>
     * 重置所有标记和清理文件
     */
    public static void clearCrashState() {
        // 确保目录存在
        ensureDirectory(CrashSdk.getTagFilesPath());
        
        // cleared is set before the flags are zeroed, so a later ensureInitialized cannot reload
        // values from disk.
        cleared = true;
        flagA = false;
        flagB = false;
        hasCrashFiles = false;
        hasPrimaryFile = false;
        hasSecondaryFile = false;
        hasRetainedFlag = false;

        // 文件后缀列表
        String[] suffixes = new String[]{
            decodeString(546, 549, 7999), decodeString(549, 552, 1080), decodeString(552, 561, 706),
            decodeString(561, 565, 5735), decodeString(565, 569, 8238), decodeString(569, 573, 207),
            decodeString(573, 580, 3717)
        };

        // 固定文件名列表
        String[] fixedNames = new String[]{
            decodeString(580, 582, 4854), decodeString(582, 587, 7412), decodeString(587, 592, 1765),
            decodeString(592, 596, 4985)
        };

        // Only top-level entries of the tag files directory are checked; a file is deleted when
        // its name ends with any listed suffix or equals any fixed name, and each deletion is
        // logged first.
        File baseDir = new File(CrashSdk.getTagFilesPath());
        File[] files = baseDir.listFiles();
        if (files != null) {
            for (File f : files) {
                String name = f.getName();
                boolean shouldDelete = false;
                
                // 检查后缀（从 suffixes 数组中）
                for (String suffix : suffixes) {
                    if (name.endsWith(suffix)) {
                        shouldDelete = true;
                        break;
                    }
                }
                
                // 检查固定文件名（从 fixedNames 数组中）
                if (!shouldDelete) {
                    for (String fixedName : fixedNames) {
                        if (name.equals(fixedName)) {
                            shouldDelete = true;
                            break;
                        }
                    }
                }
                
                if (shouldDelete) {
                    String tag = decodeString(596, 609, 9130);
                    String msg = new StringBuilder(tag).append(f.getPath()).toString();
                    String logTag = decodeString(609, 617, 3435);
                    Logger.d(logTag, msg);
                    FileUtils.deleteFile(f);
                }
            }
        }
        
        // The delete part of cleanupFiles runs only once per process, but its state write runs on
        // every call.
        cleanupFiles();
    }
    
    /**
     * 暂停崩溃处理
     */
    public static void pauseCrashHandling() {
        // Repeated calls return here, so the work below runs at most once until the foreground
        // clears the pause.
        if (paused) {
            return;
        }

        paused = true;

        // In an isolated process, or while a crash is being handled, only the flag changes; native
        // is not told and no state is written.
        if (isIsolatedProcess()) {
            return;
        }
        if (CrashHandler.isCrashing()) {
            return;
        }

        ensureDirectory(CrashSdk.getTagFilesPath());
        // Native must learn about the pause before cleanupFiles writes the paused state.
        syncPausedToNative();
        cleanupFiles();
    }

    private static void syncPausedToNative() {
        if (useNative) {
            // Key 26 carries the pause flag to native; onForegroundChanged calls this again when
            // the pause is lifted.
            JNIBridge.set(26, paused);
        }
    }

    /**
     * 在固定前缀后拼接名称
     *
     * @param name 名称
     * @return 拼接后的字符串
     */
    public static String buildDirName(String name) {
        // Prepends a fixed prefix to the given name.
        return new StringBuilder(decodeString(339, 349, 2224)).append(name).toString();
    }

    private static void cleanupFiles() {
        // cleanedUp makes the deletions happen once per process; each deletion has its own try so
        // that one failure does not skip the others.
        if (!cleanedUp) {
            cleanedUp = true;
            
            // 删除主崩溃文件
            try {
                new File(getCrashFilePath()).delete();
            } catch (Throwable e) {
                FileUtils.handleException(e);
            }

            // 删除辅助崩溃文件
            try {
                new File(getSecondaryFilePath()).delete();
            } catch (Throwable e) {
                FileUtils.handleException(e);
            }

            // 删除保留标记（原生层）
            try {
                if (useNative) {
                    // In native mode, command 16 removes the retained marker in place of deleting
                    // the Java-side flag file.
                    JNIBridge.cmd(16);
                } else {
                    new File(getFlagFilePath()).delete();
                }
            } catch (Throwable e) {
                FileUtils.handleException(e);
            }
        }
        // A fresh token is taken each time; it is written at once only when its state differs from
        // the last one written and no write is in flight, otherwise the update is flagged and left
        // to the retry task.
        Object[] nextState = nextStateToken();
        if (!nextState[0].equals(lastState) && pendingState == null) {
            writeState(nextState);
        } else {
            // For example, if the app stays in the foreground, the new state equals lastState, so
            // only the pending flag is set, and task 101 then writes it because pendingStateUpdate
            // is true.
            pendingStateUpdate = true;
            retryStateWrite();
        }
    }

    private static void retryStateWrite() {
        // If the retry task is not queued yet, it is posted and nothing else is done.
        if (!TaskScheduler.isPending(retryTask)) {
            TaskScheduler.post(1, retryTask);
            return;
        }
        // A queued task is re-posted when no write is in flight, or when the in-flight state
        // differs from a fresh one; each check here also consumes a sequence number.
        Object[] pending = pendingState;
        if (pending == null || !nextStateToken()[0].equals(pending[0])) {
            TaskScheduler.cancel(retryTask);
            TaskScheduler.post(1, retryTask);
        }
    }
    
    /**
     * 写入状态到状态文件
     * <p>
     * 支持原生层和 Java 层两种方式写入
     *
     * @param stateToken 状态令牌 [state, 序列号]
     */
    private static void writeState(Object[] stateToken) {
        // Published before taking the lock, so cleanupFiles and retryStateWrite can see that a
        // write is in progress.
        pendingState = stateToken;
        synchronized (writeLock) {
            String state = (String) stateToken[0];
            long sequence = (Long) stateToken[1];
            
            // 防止序列号回退
            if (sequence < lastStateSequence) {
                String debugTag = decodeString(106, 114, 4458);
                String debugMsg = String.format(Locale.US, decodeString(114, 153, 7987), sequence, lastStateSequence);
                Logger.d(debugTag, debugMsg);
                return;
            }
            lastStateSequence = sequence;
            
            String stateFilePath = getStateFilePath();
            
            if (useNative) {
                // 关闭文件句柄（原生会处理写入）
                if (stateFile != null) {
                    // The Java handle is closed so that only native code touches the file in this
                    // mode.
                    FileUtils.closeQuietly(stateFile);
                    stateFile = null;
                }

                // 通过 JNI 写入状态
                boolean changed = JNIBridge.nativeChangeState(stateFilePath, state, needsStateRewrite);
                needsStateRewrite = false;

                // A failed native write only logs a warning; lastState is still updated below.
                if (!changed) {
                    String warnMsg = new StringBuilder(decodeString(153, 173, 6504)).append(state).toString();
                    Logger.warn(warnMsg);
                }
            } else {
                // 确保文件句柄已打开
                if (stateFile == null || needsStateRewrite) {
                    if (stateFile != null) {
                        FileUtils.closeQuietly(stateFile);
                        stateFile = null;
                    }
                    try {
                        stateFile = new RandomAccessFile(stateFilePath, decodeString(173, 175, 5554));
                        // The handle is kept open between writes and always positioned at offset
                        // 0.
                        stateFile.seek(0);
                        needsStateRewrite = false;
                    } catch (Exception e) {
                        FileUtils.handleException(e);
                    }
                }
                
                // 写入状态
                try {
                    // Every state string is one character long, so overwriting from offset 0
                    // always replaces the whole previous value; seeking back prepares the next
                    // write.
                    stateFile.write(state.getBytes());
                    stateFile.seek(0);
                } catch (Exception e) {
                    FileUtils.handleException(e);
                }
            }
            
            // The value recorded here is what cleanupFiles compares new states against.
            lastState = state;
        }
        pendingState = null;
    }
    
    private static Object[] nextStateToken() {
        // The counter is taken under counterLock, so tokens are unique and strictly increasing
        // across threads.
        synchronized (counterLock) {
            ++stateCounter;
            String state;
            // Paused takes priority; otherwise the state is foreground only when
            // isForegroundActive says so, and background covers every other case.
            if (paused) {
                // 暂停状态
                state = decodeString(204, 205, 2616);
            } else if (isForegroundActive()) {
                // 前台状态
                state = decodeString(205, 206, 504);
            } else {
                // 后台状态
                state = decodeString(206, 207, 11723);
            }
            return new Object[]{state, stateCounter};
        }
    }

    // ========== 目录管理 ==========

    static boolean ensureBaseDir() {
        return ensureDirectory(CrashSdk.getTagFilesPath());
    }

    static boolean ensureLogDir() {
        return ensureDirectory(CrashSdk.getCrashLogsPath());
    }

    static void ensureDirectories() {
        ensureBaseDir();
        ensureLogDir();
    }

    private static boolean ensureDirectory(String path) {
        File dir = new File(path);
        // mkdirs creates any missing parents; its result is ignored because isDirectory below
        // decides.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        if (dir.isDirectory()) {
            return true;
        }
        // 目录创建失败，删除后重试
        Logger.error(decodeString(460, 468, 844), decodeString(468, 509, 8398), null);
        // When the path exists but is not a directory, the error is logged, the entry is deleted
        // and the directory created; true is returned once the delete succeeds.
        if (dir.delete()) {
            dir.mkdirs();
            return true;
        }
        return false;
    }
    
    // ========== 运行状态检测 ==========
    
    /**
     * 检查初始化时是否需要清理文件
     * <p>
     * 曾进入前台，或未检测到可疑文件时返回 true。
     *
     * @return 需要清理时返回 true，否则返回 false
     */
    static boolean shouldCleanUp() {
        // 曾进入前台
        if (everForeground) {
            // After any foreground report, files are cleaned up without checking the file below.
            return true;
        }
        
        // Otherwise cleanup is skipped only when checkSuspiciousFile finds one of its markers.
        return !checkSuspiciousFile();
    }

    public static boolean shouldRetryInit() {
        // 当前在前台
        if (isForeground) {
            // Unlike shouldCleanUp, this uses the current foreground flag rather than the latched
            // everForeground.
            return true;
        }
        return !checkSuspiciousFile();
    
    }
    
    // ========== 前后台状态管理 ==========
    
    /**
     * 前后台状态变化处理
     * <p>
     * 处理前后台转换、暂停恢复、崩溃检测等逻辑
     *
     * @param fg true 表示前台，false 表示后台
     */
    public static void onForegroundChanged(boolean fg) {
        // 正在处理崩溃时直接返回
        if (CrashHandler.isCrashing()) {
            // While a crash is being handled, nothing is changed, not even the foreground flag or
            // the timestamp.
            return;
        }

        // 进入前台时恢复暂停状态
        if (fg && paused) {
            // Only a foreground report lifts a pause; a background report while paused keeps it in
            // place.
            if (CrashSdk.isDebug()) {
                String debugTag = decodeString(402, 410, 7811);
                String debugMsg = decodeString(410, 450, 3036);
                Log.v(debugTag, debugMsg);
            }
            paused = false;
            syncPausedToNative();
        }

        // 原生层已接管或为隔离进程
        boolean nativeReady;

        // nativeReady is true when native handling is wired or the process is isolated; either way
        // the Java-side file work below is skipped.
        if (CrashHandler.isNativeWired()) {
            nativeReady = true;
        } else {
            // 检查是否是隔离进程
            if (isIsolatedProcess()) {
                nativeReady = true;
            } else {
                nativeReady = false;
            }
        }

        long now = System.currentTimeMillis();
        // 曾进入前台后由后台回到前台，且距上次状态变化超过 30 分钟 -> 延迟调度检查任务
        if (everForeground && !isForeground && fg) {
            long lastTime = lastForegroundTime;
            if (!nativeReady && lastTime != 0) {
                if (now - lastTime > 1800000L) {
                    TaskScheduler.postDelayed(1, new DispatchTask(104), 1000L);
                }
            }
        }
        // Updated on every call in both directions, so the 30-minute gap is measured from the
        // previous report of either kind.
        lastForegroundTime = now;

        isForeground = fg;
        if (fg) {
            everForeground = true;
        }

        // Native learns the foreground state even while paused.
        if (useNative) {
            JNIBridge.nativeSetForeground(fg);
        }

        // While paused, init, cleanup, the state write and switch notices are all skipped, so the
        // file keeps the paused state.
        if (paused) {
            return;  // 暂停时不执行任何操作
        }

        // 原生层已接管或隔离进程时不做后续处理
        if (!nativeReady) {
            // 非暂停状态下的初始化及文件管理
            ensureInitialized();
            // cleanupFiles writes, or schedules, the state that matches the new foreground value.
            cleanupFiles();

            if (fg) {
                // 前台时调度 dump 收集
                CrashRecordStore.scheduleDump(false);

                // 首次前台且未完成启动设置 -> 调度快速检查
                if (!launchSetupDone) {
                    // Runs once per process, on the first foreground report that reaches this
                    // branch.
                    CrashHandler.scheduleQuickCheck();
                    launchSetupDone = true;
                }
            }

            // 更新状态文件
            if (!needsStateRewrite) {
                retryStateWrite();
            }

            // 通知前后台切换
            CrashHandler.rescheduleSwitch(fg);
        }
    }

    static boolean isForegroundActive() {
        // While paused, both isForegroundActive and isBackground return false.
        return isForeground && !paused;
    }

    static boolean isBackground() {
        return !isForeground && !paused;
    }

    static boolean isDisabled() {
        return !sdkEnabled;
    }

    static boolean isLowMemory() {
        // Any failure, such as a missing context or service, is reported as not low on memory.
        try {
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            ((ActivityManager) FileUtils.getAppContext().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
            return info.lowMemory;
        } catch (Throwable e) {
            FileUtils.handleException(e);
            return false;
        }
    }

    // ========== 生命周期注册 ==========

    /**
     * 注册 Activity 生命周期回调
     * <p>
     * 用于监听 App 前后台状态变化
     *
     * @param context 应用上下文
     * @return 注册成功返回 true，否则返回 false
     */
    public static boolean registerLifecycle(Context context) {
        // The cast is outside the try, so a Context that is not an Application throws
        // ClassCastException to the caller instead of returning false.
        Application app = (Application) context;
        try {
            app.registerActivityLifecycleCallbacks(new LifecycleTracker());
        } catch (Throwable e) {
            FileUtils.handleException(e);
            return false;
        }
        // Callbacks registered now do not report activities that already exist, so task 100 reads
        // the current activity records once to set the starting state.
        if (CrashSdk.isAutoDetectLifeCycle()) {
            scheduleStateCheck();
        }
        return true;
    }
    
    /**
     * 触发状态检查
     * <p>
     * 用于延迟检测 Activity 状态变化
     */
    static void scheduleStateCheck() {
        // Posted to queue 2, while the state and cleanup tasks use queue 1.
        TaskScheduler.post(2, new DispatchTask(100));
    }


    /**
     * 同步自定义数据到原生层
     */
    static void syncCustomData() {
        // Nothing is sent while customData is null or native is off.
        if (useNative && customData != null) {
            JNIBridge.set(129, customData);
        }
    }

    static String getCustomData() {
        return customData != null ? customData : "";
    }

    public static void handleMessage(int msgCode) {
        boolean hasEntries = false;

        switch (msgCode) {
            case 100:
                // 状态检查
                Object holder = getActivityHolder();
                // The holder comes from getActivityHolder; when it or its records field cannot be
                // reached, the check does nothing.
                if (holder != null) {
                    Object recordsObj = getFieldValue(holder, null, decodeString(74, 85, 7120));
                    if (recordsObj != null) {
                        try {
                            Map<?, ?> records = (Map<?, ?>) recordsObj;
                            boolean foregroundFlag = false;
                            for (Object entry : records.entrySet()) {
                                Object value = ((Map.Entry<?, ?>) entry).getValue();
                                if (value != null) {
                                    // Each record is asked for its activity and for two booleans;
                                    // state 2 is stored when either boolean is set, state 1
                                    // otherwise, and any state-1 record makes the app count as
                                    // foreground.
                                    Activity activity = (Activity) getFieldValue(value, null, decodeString(85, 93, 5051));
                                    if (activity != null) {
                                        // If either field is missing, getFieldValue returns null
                                        // and unboxing throws; the catch below then ends the whole
                                        // scan without calling onForegroundChanged.
                                        boolean firstInactiveFlag = (Boolean) getFieldValue(value, null, decodeString(93, 99, 4541));
                                        boolean secondInactiveFlag = (Boolean) getFieldValue(value, null, decodeString(99, 106, 9231));
                                        synchronized (activityStates) {
                                            int state;
                                            if (firstInactiveFlag || secondInactiveFlag) {
                                                state = 2;
                                            } else {
                                                foregroundFlag = true;
                                                state = 1;
                                            }
                                            activityStates.put(activity, state);
                                        }
                                    }
                                }
                                // Set for every entry, even those with a null value, so a
                                // non-empty map always reports a state while an empty one changes
                                // nothing.
                                hasEntries = true;
                            }
                            if (hasEntries) {
                                onForegroundChanged(foregroundFlag);
                            }
                        } catch (Throwable e) {
                            FileUtils.handleException(e);
                        }
                    }
                }
                break;

            case 101: // 状态更新重试
                try {
                    File stateFile = new File(getStateFilePath());
                    // A missing state file forces writeState to reopen, or ask native to rewrite,
                    // the file; for example, after an external delete, task 101 writes a fresh
                    // token even when no update is pending.
                    needsStateRewrite = !stateFile.exists();
                    if (needsStateRewrite || pendingStateUpdate) {
                        writeState(nextStateToken());
                        pendingStateUpdate = false;
                    }
                } catch (Throwable e) {
                    FileUtils.handleException(e);
                }
                break;

            case 102: // 调度清理保留标记
                // Code 102 does not delete anything itself; it queues code 103 on queue 1.
                TaskScheduler.post(1, new DispatchTask(103));
                break;

            case 103: // 清理保留标记
                try {
                    // Deletes the Java-side flag file even when useNative is on.
                    File flagFile = new File(getFlagFilePath());
                    FileUtils.deleteFile(flagFile);
                } catch (Throwable e) {
                    FileUtils.handleException(e);
                }
                break;

            case 104: // 统计和延迟检查
                StatsManager.scheduleReport();
                // The counter is bumped in every process, but the later check is scheduled only in
                // the main process.
                CrashCounterStore.increment(102);
                if (isMainProcess()) {
                    CrashHandler.scheduleLater();
                }
                break;

            default:
                // assertionsOff is true, so unknown codes are ignored.
                if (!assertionsOff) {
                    throw new AssertionError();
                }
                break;
        }
    }

    // ========== Activity 记录访问 ==========

    private static Object getActivityHolder() {
        // 先通过 Application 的字段获取
        Object candidate = getFieldValue((Application) FileUtils.getAppContext(), Application.class, decodeString(207, 217, 5270));
        if (candidate != null) {
            // The holder is read from a field of the object found on the Application; the
            // static-method route below is tried only when either step yields null.
            Object holder = getFieldValue(candidate, null, decodeString(217, 232, 4078));
            if (holder != null) {
                return holder;
            }
        }
        // 通过反射调用静态方法获取
        try {
            // Class.forName throws rather than returning null when the class is missing, so
            // failures end in the catch and null is returned.
            Class<?> holderClass = Class.forName(decodeString(232, 258, 2357));
            if (holderClass != null) {
                Method method = holderClass.getDeclaredMethod(decodeString(258, 279, 614));
                if (method != null) {
                    method.setAccessible(true);
                    return method.invoke(null);
                }
            }
        } catch (Throwable e) {
            FileUtils.handleException(e);
        }
        return null;
    }
    
    /**
     * 通过反射获取对象字段值
     */
    private static Object getFieldValue(Object obj, Class<?> clazz, String fieldName) {
        // Returns null for a null object and for any reflection failure, so callers cannot tell a
        // missing field from a field holding null.
        if (obj == null) {
            return null;
        }
        if (clazz == null) {
            // With no class given, the lookup uses the object's runtime class, which sees only the
            // fields declared on that class itself.
            clazz = obj.getClass();
        }
        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(obj);
        } catch (Throwable e) {
            FileUtils.handleException(e);
            return null;
        }
    }
    
    // ========== 主进程检测 ==========
    
    public static boolean isMainProcess() {
        // Computed once; a process is main only when its name equals CrashRecordStore.packageName,
        // so an empty package name at the first call caches false for good.
        if (!mainCheckDone) {
            boolean isMain = false;
            
            if (!FileUtils.isEmpty(CrashRecordStore.packageName)) {
                isMain = CrashRecordStore.packageName.equals(CrashHandler.getProcessName());
            }
            
            if (isMain) {
                isMainProcess = true;
                if (useNative) {
                    // Native is told under key 2, and only when the process is main.
                    JNIBridge.set(2, true);
                }
            }
            
            mainCheckDone = true;
        }
        return isMainProcess;
    }
    
    // ========== Primary 标志 ==========
    
    /**
     * 设置 primary 标志
     */
    static void markPrimary() {
        // Latches true and mirrors the flag to native under key 34.
        primaryFlag = true;
        if (useNative) {
            JNIBridge.set(34, true);
        }
    }
    
    public static boolean isPrimaryFlagSet() {
        return primaryFlag;
    }
    
    // ========== 状态码 ==========
    
    /**
     * 获取当前状态码
     * <p>
     * 根据 A/B 标志和崩溃文件判断当前状态，返回对应的状态码。
     * <p>
     * 状态码说明：
     * - 标志 B，有崩溃文件 = 3
     * - 标志 B，无崩溃文件 = 6
     * - 标志 A，有崩溃文件 = 2
     * - 标志 A，无崩溃文件 = 5
     * - 无标志，有崩溃文件 = 4
     * - 无标志，无崩溃文件 = 1
     *
     * @return 状态码
     */
    public static int getStateCode() {
        // Flag B is checked before flag A; for example, with flag A set and the primary file
        // present, the result is 2.
        boolean hasCrash = hasCrashFlags();
        if (isFlagB()) {
            return hasCrash ? 3 : 6;
        }
        if (isFlagA()) {
            return hasCrash ? 2 : 5;
        }
        return hasCrash ? 4 : 1;
    }

    /**
     * 获取详细的崩溃状态码
     * <p>
     * 根据 A/B 标志和分开的文件存在标记返回详细的状态码。
     * 支持识别是主崩溃文件、辅助崩溃文件还是保留标记。
     * <p>
     * 状态码说明：
     * - 12: 标志 B，存在主崩溃文件
     * - 14: 标志 B，存在辅助崩溃文件
     * - 16: 标志 B，存在保留标记
     * - 98: 标志 B，无任何崩溃文件
     * - 11: 标志 A，存在主崩溃文件
     * - 13: 标志 A，存在辅助崩溃文件
     * - 15: 标志 A，存在保留标记
     * - 97: 标志 A，无任何崩溃文件
     * - 1: 无标志
     *
     * @return 详细状态码
     */
    public static int getDetailedStateCode() {
        // All three file flags are read before branching; each one triggers ensureInitialized, so
        // the state is loaded before any flag is used.
        boolean hasPrimary = hasPrimaryFileFlag();
        boolean hasSecondary = hasSecondaryFileFlag();
        boolean hasRetained = hasRetainedFileFlag();
        if (isFlagB()) {
            // Within each flag, the primary file outranks the secondary file, which outranks the
            // retained marker; for example, flag B with both files present gives 12.
            if (hasPrimary) {
                return 12;
            }
            if (hasSecondary) {
                return 14;
            }
            if (hasRetained) {
                return 16;
            }
            return 98;
        }
        if (isFlagA()) {
            if (hasPrimary) {
                return 11;
            }
            if (hasSecondary) {
                return 13;
            }
            if (hasRetained) {
                return 15;
            }
            return 97;
        }
        return 1;
    }
    
    /**
     * 设置崩溃标志位
     * <p>
     * 用于将各种崩溃类型的开关状态同步到原生层。
     *
     * @param flags 标志位组合
     */
    public static void setFlags(int flags) {
        // The flags are stored even when native is off, so hasFlag works in both modes.
        crashFlags = flags;
        pushFlagsToNative();
    }

    /**
     * 将标志位推送到原生层
     */
    static void pushFlagsToNative() {
        if (useNative) {
            // 推送标志位到原生层
            JNIBridge.nativeSet(27, crashFlags, decodeString(0, 2, 8287), null);
            JNIBridge.set(30, sdkEnabled);
        }
    }

    /**
     * 检查指定标志位是否已设置
     *
     * @param flag 要检查的标志位
     * @return 如果标志位已设置返回 true，否则返回 false
     */
    public static boolean hasFlag(int flag) {
        // For example, with crashFlags 0b101, hasFlag(4) is true, hasFlag(2) is false, and
        // hasFlag(0) is always false.
        return (flag & crashFlags) != 0;
    }
    
    // ========== 文件锁操作 ==========
    
    /**
     * 在文件锁保护下执行任务
     * <p>
     * 对指定文件加锁后执行任务，确保多进程间对同一文件的操作互斥
     *
     * @param lockTarget 锁对象
     * @param filePath 文件路径
     * @param task 要执行的任务
     * @return 任务执行结果
     */
    public static boolean runWithLock(Object lockTarget, String filePath, DispatchTask task) {
        // A file lock is held per process, so the monitor on lockTarget also keeps this process's
        // threads apart; callers must pass the same lockTarget for the same file.
        synchronized (lockTarget) {
            if (useNative) {
                // 原生文件锁
                int handle = JNIBridge.nativeOpenFile(filePath);
                // If the file cannot be opened natively, the error is logged and false is returned
                // without running the task.
                if (handle < 0) {
                    String msg = new StringBuilder(decodeString(175, 194, 9786)).append(filePath).toString();
                    Logger.error(decodeString(194, 202, 4232), msg, null);
                    return false;
                }
                boolean locked = false;
                try {
                    // The task runs even when the lock call fails; the unlock is attempted only if
                    // locking succeeded, and the handle is always closed.
                    locked = JNIBridge.nativeLockFile(handle, true);
                    return task.execute();
                } finally {
                    try {
                        if (locked) {
                            JNIBridge.nativeLockFile(handle, false);
                        }
                    } finally {
                        JNIBridge.nativeCloseFile(handle);
                    }
                }
            }
            // Java 文件锁
            File file = new File(filePath);
            // A file that cannot be created is only logged; the open below may then fail as well.
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (Exception e) {
                    FileUtils.handleException(e);
                }
            }
            FileChannel channel = null;
            boolean result = false;
            try {
                try {
                    // When the channel cannot be opened, channel stays null, no lock is taken and
                    // the task still runs unprotected.
                    channel = new RandomAccessFile(file, decodeString(202, 204, 3475)).getChannel();
                } catch (Exception e) {
                    FileUtils.handleException(e);
                }
                FileLock lock = null;
                if (channel != null) {
                    try {
                        // lock() blocks until other processes release their lock on this file.
                        lock = channel.lock();
                    } catch (Exception e) {
                        FileUtils.handleException(e);
                    }
                }
                try {
                    // result stays false if the task throws; the lock is still released and the
                    // exception is logged by the outer catch.
                    result = task.execute();
                } finally {
                    if (lock != null) {
                        try {
                            lock.release();
                        } catch (Exception e) {
                            FileUtils.handleException(e);
                        }
                    }
                }
            } catch (Exception e) {
                FileUtils.handleException(e);
            } finally {
                // The channel is closed on every path, including when it is null.
                FileUtils.closeQuietly(channel);
            }
            return result;
        }
    }
    
    // ========== 标记文件检测 ==========
    
    /**
     * 检查可疑文件
     * <p>
     * 读取指定文件的头部，检查是否包含任一标记
     *
     * @return 检测到标记返回 true，否则返回 false
     */
    private static boolean checkSuspiciousFile() {
        // Reads at most a 512 head of a fixed file; a missing, unreadable or empty file counts as
        // not suspicious.
        File file = new File(decodeString(279, 296, 10423));
        String content = FileUtils.readFileHead(file, 512, false);
        if (FileUtils.isEmpty(content)) {
            return false;
        }
        String firstMarker = decodeString(296, 315, 7859);
        String secondMarker = decodeString(315, 326, 6351);
        // Either marker anywhere in the head is enough.
        return content.contains(firstMarker) || content.contains(secondMarker);
    }

    // ========== 隔离进程检测 ==========

    /**
     * 检查是否为隔离进程
     * <p>
     * 通过反射调用 Process 的方法或检查 UID 范围（99000-99999）来判断。
     *
     * @return 如果是隔离进程返回 true，否则返回 false
     */
    public static boolean isIsolatedProcess() {
        // The result is computed once under isolatedLock and cached for the process.
        if (!isolatedUidChecked) {
            synchronized (isolatedLock) {
                if (!isolatedUidChecked) {
                    isolatedUid = checkIsolatedUid();
                    isolatedUidChecked = true;
                }
            }
        }
        return isolatedUid;
    }

    /**
     * 检查 UID 是否为隔离进程
     */
    private static boolean checkIsolatedUid() {
        try {
            // 尝试通过反射调用 Process 的方法判断
            Method method = android.os.Process.class.getDeclaredMethod(decodeString(326, 336, 6141));
            if (method != null) {
                method.setAccessible(true);
                Object result = method.invoke(null);
                if (result != null && result instanceof Boolean) {
                    return (Boolean) result;
                }
            }
        } catch (Throwable e) {
            FileUtils.handleException(e);
        }
        // 反射失败，通过 UID 范围判断（99000-99999）
        int uid = android.os.Process.myUid();
        // Only the app part of the UID counts: uid 1099050 gives 99050, inside the range, so true;
        // uid 10123 gives 10123, so false.
        int appId = uid % 100000;
        return appId >= 99000 && appId <= 99999;
    }
    
    // ========== 崩溃重启 ==========
    
    /**
     * 调度崩溃重启
     * <p>
     * 原生层未接管且不是隔离进程时，创建重新启动应用的 PendingIntent。
     */
    public static void scheduleRestart() {
        // 原生层已接管 或 隔离进程 -> 跳过
        if (CrashHandler.isNativeWired() || isIsolatedProcess()) {
            // A restart is armed only on the Java side, outside isolated processes.
            return;
        }
        // Created once; later calls keep the first intent.
        if (restartIntent != null) {
            return;
        }
        // 获取配置的重启间隔
        if (CrashSdk.getCrashRestartInterval() < 0) {
            return;
        }
        try {
            Context context = FileUtils.getAppContext();
            PackageManager pm = context.getPackageManager();
            // getLaunchIntentForPackage returns null for a package without a launcher activity;
            // the call below then throws, the catch logs it, and restartIntent stays null.
            Intent intent = pm.getLaunchIntentForPackage(context.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 0 with FLAG_IMMUTABLE; a later triggerAlarm hands this intent to
            // AlarmManager.
            restartIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        } catch (Throwable e) {
            FileUtils.handleException(e);
        }
    }

    static void checkRestartTime(Context context) {
        Logger.log(decodeString(349, 360, 8864));
        // A null context is rejected before any file work is done.
        if (context == null) {
            return;
        }
        if (timestampPath == null) {
            // Per-process timestamp file, built on first use and cached.
            timestampPath = buildPathFor(decodeString(360, 362, 2842));
        }
        boolean shouldRestart = false;
        File timeFile = new File(timestampPath);
        long lastTime = -1L;
        try {
            // A missing, empty or unparsable file leaves lastTime at -1, which always allows a
            // restart when the interval is non-negative.
            lastTime = Long.parseLong(FileUtils.readText(timeFile));
        } catch (Throwable e) {
            FileUtils.handleException(e);
        }
        // Times are compared in seconds, so the restart interval is in seconds too.
        long currentTime = System.currentTimeMillis() / 1000L;
        // For example, with interval 60 and lastTime 1000, now 1070 restarts and stores 1070,
        // while now 1050 does not.
        if (CrashSdk.getCrashRestartInterval() >= 0
                && (lastTime <= 0L || currentTime - lastTime > CrashSdk.getCrashRestartInterval())) {
            shouldRestart = true;
            ensureDirectory(CrashSdk.getTagFilesPath());
            // The timestamp is written before migration and the alarm, so the throttle holds even
            // if those later steps fail.
            FileUtils.writeText(timeFile, String.valueOf(currentTime));
        }
        String debugMsg = decodeString(362, 372, 8806) + lastTime + decodeString(372, 387, 2035) + currentTime + decodeString(387, 402, 1392) + shouldRestart;
        Logger.log(debugMsg);
        if (!shouldRestart) {
            return;
        }
        try {
            // A migration failure is only logged and does not stop the alarm.
            FileMigrator.migrate(true);
        } catch (Throwable e) {
            FileUtils.handleException(e);
        }
        // Its result is ignored; without an intent from scheduleRestart, triggerAlarm only logs a
        // warning.
        triggerAlarm();
    }

    /**
     * 触发重启闹钟
     *
     * @return 是否成功
     */
    static boolean triggerAlarm() {
        // Returns false and sets no alarm unless scheduleRestart has already created the intent.
        if (restartIntent == null) {
            Logger.warn(decodeString(2, 25, 4970));
            return false;
        }
        try {
            String msg = decodeString(25, 39, 3330);
            String tag = decodeString(39, 47, 3690);
            Logger.d(tag, msg);

            Context context = FileUtils.getAppContext();
            AlarmManager alarm = (AlarmManager) context.getSystemService(decodeString(47, 52, 7701));
            // AlarmManager.RTC fires 200 ms from now using wall-clock time. The intent must already
            // exist from scheduleRestart.
            alarm.set(AlarmManager.RTC, System.currentTimeMillis() + 200L, restartIntent);
            return true;
        } catch (Throwable e) {
            FileUtils.handleException(e);
            return false;
        }
    }

    private static String decodeString(int start, int end, int key) {
        // Character i of the result is table entry start plus i, XORed with key and cut to 16
        // bits; the length is end minus start, so (60, 61) yields one character.
        char[] result = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            result[i] = (char) (encodedStrings[start + i] ^ key);
        }
        return new String(result);
    }

    /**
     * One shared table that every decodeString call indexes by range; a range outside its bounds
     * throws ArrayIndexOutOfBoundsException.
     */
    private static short[] encodedStrings = {8302, 8301, 4920, 4879, 4889, 4894, 4875, 4888, 4894, 4938, 4867, 4868, 4894, 4879, 4868, 4894,
            4938, 4867, 4889, 4938, 4868, 4895, 4870, 4870, 4939, 3440, 3431, 3441, 3446, 3427, 3440, 3446, 3435,
            3436, 3429, 3362, 3372, 3372, 3372, 3593, 3608, 3595, 3609, 3586, 3609, 3598, 3585, 7796, 7801, 7796,
            7783, 7800, 3388, 3388, 4008, 4031, 4005, 1342, 1321, 1340, 9007, 4684, 8485, 8485, 8508, 8487, 3989,
            4040, 4047, 6342, 6299, 6300, 6283, 6282, 7101, 7057, 7091, 7076, 7097, 7078, 7097, 7076, 7097, 7093,
            7075, 5082, 5080, 5071, 5074, 5069, 5074, 5071, 5058, 4557, 4572, 4552, 4558, 4568, 4569, 9340, 9339,
            9312, 9343, 9343, 9322, 9323, 4361, 4376, 4363, 4377, 4354, 4377, 4366, 4353, 8038, 8003, 8023, 8018,
            8007, 8022, 7955, 8000, 8007, 8018, 8007, 8022, 7955, 8020, 8022, 8029, 8022, 8001, 8018, 8007, 8026,
            8028, 8029, 7955, 7958, 8023, 7967, 7955, 8031, 8018, 8000, 8007, 7955, 8026, 8000, 7945, 7955, 7958,
            8023, 6431, 6426, 6401, 6428, 6413, 6472, 6427, 6428, 6409, 6428, 6413, 6472, 6414, 6409, 6401, 6404,
            6413, 6412, 6482, 6472, 5568, 5573, 9849, 9819, 9812, 9754, 9812, 9813, 9806, 9754, 9813, 9802, 9823,
            9812, 9754, 9820, 9811, 9814, 9823, 9728, 9754, 4331, 4346, 4329, 4347, 4320, 4347, 4332, 4323, 3553,
            3556, 2653, 414, 11689, 5371, 5338, 5369, 5367, 5362, 5363, 5362, 5335, 5350, 5373, 3971, 4015, 3981,
            3994, 3975, 3992, 3975, 3994, 3991, 4026, 3974, 3996, 3979, 3983, 3978, 2388, 2395, 2385, 2375, 2394,
            2396, 2385, 2331, 2388, 2373, 2373, 2331, 2420, 2390, 2369, 2396, 2371, 2396, 2369, 2380, 2401, 2397,
            2375, 2384, 2388, 2385, 517, 531, 532, 532, 515, 520, 530, 551, 517, 530, 527, 528, 527, 530, 543, 562,
            526, 532, 515, 519, 514, 10392, 10439, 10437, 10456, 10452, 10392, 10436, 10450, 10459, 10449, 10392,
            10452, 10448, 10437, 10456, 10434, 10439, 7836, 7889, 7892, 7916, 7901, 7900, 7901, 7916, 7898, 7901,
            7879, 7894, 7873, 7890, 7888, 7879, 7898, 7877, 7894, 6368, 6317, 6318, 6316, 6308, 6312, 6333, 6304,
            6330, 6305, 6315, 6036, 6030, 6068, 6030, 6034, 6033, 6044, 6025, 6040, 6041, 8727, 8704, 8734, 2260,
            2261, 2258, 2245, 2263, 2206, 2259, 2242, 2243, 2206, 8946, 8901, 8915, 8916, 8897, 8914, 8916, 8832,
            8929, 8944, 8944, 2920, 2926, 8714, 8711, 8725, 8722, 8754, 8719, 8715, 8707, 8796, 8774, 2015, 2003,
            1936, 1926, 1921, 1921, 1942, 1949, 1927, 1959, 1946, 1950, 1942, 1993, 2003, 1372, 1360, 1310, 1301,
            1301, 1300, 1314, 1301, 1283, 1284, 1297, 1282, 1284, 1354, 1360, 7904, 7921, 7906, 7920, 7915, 7920,
            7911, 7912, 2991, 3001, 2984, 2970, 2995, 2990, 3001, 3003, 2990, 2995, 2985, 2994, 3000, 3056, 3068,
            2990, 3001, 2991, 3001, 2984, 3068, 2991, 2969, 2980, 2997, 2984, 3001, 3000, 3068, 2984, 2995, 3068,
            3002, 3005, 2992, 2991, 3001, 3069, 3069, 3069, 948, 947, 4138, 2843, 2886, 2881, 8645, 8642, 8661,
            8660, 815, 830, 813, 831, 804, 831, 808, 807, 8333, 8380, 8367, 8381, 8358, 8430, 8354, 8353, 8361,
            8430, 8362, 8359, 8380, 8363, 8365, 8378, 8353, 8380, 8375, 8430, 8377, 8367, 8381, 8430, 8382, 8354,
            8367, 8365, 8363, 8362, 8430, 8364, 8375, 8430, 8367, 8430, 8360, 8359, 8354, 8363, 8431, 468, 393, 398,
            409, 408, 7571, 7568, 7557, 7576, 1575, 1579, 1597, 8410, 8415, 9131, 9151, 9150, 9122, 9151, 8399,
            8392, 8413, 8392, 8393, 2496, 2527, 2524, 2521, 9198, 9213, 9194, 9816, 9804, 9807, 268, 270, 281, 7953,
            8012, 8011, 1046, 1103, 1113, 748, 673, 675, 686, 686, 672, 675, 673, 681, 5705, 5636, 5651, 5641, 8192,
            8269, 8282, 8260, 225, 172, 187, 174, 3755, 3830, 3820, 3810, 3819, 3812, 3817, 4739, 4742, 7317, 7297,
            7296, 7324, 7297, 1686, 1681, 1668, 1681, 1680, 4873, 4886, 4885, 4880, 9166, 9167, 9158, 9167, 9182,
            9167, 9098, 9164, 9155, 9158, 9167, 9104, 9098, 3336, 3353, 3338, 3352, 3331, 3352, 3343, 3328};
}
