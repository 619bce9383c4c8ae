/*
 * Holds the process-wide crash-reporting configuration in static fields: a CustomInfo of settings,
 * a VersionInfo, and directory paths built on first use. init stores and normalizes the caller's
 * settings, stores the version data and, outside an isolated process, creates the log directories.
 * The three sync methods push the stored values to native code through numbered JNIBridge setters
 * and commands. updateCustomInfo later compares a new CustomInfo with the stored one field by
 * field, copies each difference and forwards it to native code only when SdkStateManager.useNative
 * is set. Most getters dereference customInfo directly, so init or updateCustomInfo must run
 * before them; isDebug and isPrintStackInfos return true while it is still null.
 */
package com.uc.crashsdk;

import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import com.uc.crashsdk.crypto.FileUtils;
import com.uc.crashsdk.crypto.Logger;
import com.uc.crashsdk.crypto.RegionSettings;
import com.uc.crashsdk.crypto.ReportClient;
import com.uc.crashsdk.export.CustomInfo;
import com.uc.crashsdk.export.VersionInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class CrashSdk {
   /**
    * Assigned when zipping is off, either at init or when updateCustomInfo turns mZipLog off; this
    * class only creates the exception and never throws it.
    */
   public static RuntimeException zipLogError = null;
   /**
    * Assigned when encryption is on, either at init or when updateCustomInfo turns mEncryptLog on;
    * like zipLogError, it is only created here.
    */
   public static RuntimeException encryptLogError = null;

   /**
    * The active settings that every getter reads; null until init or updateCustomInfo creates it.
    */
   private static CustomInfo customInfo = null;

   private static VersionInfo versionInfo = null;

   /**
    * Result of readApkCrc. After a failure it holds an empty string, which is non-null, so the APK
    * is never read again in this process.
    */
   private static String buildIdCache = null;

   /**
    * Built on first call from the base dir and folder name, then never reset, so a later
    * folder-name change in customInfo does not alter the returned path.
    */
   private static String tagFilesPath = null;

   private static String crashLogsPath = null;

   private static String backupLogsPath = null;

   // XOR-decodes the slice [begin, end) of encodedStrings with the given key
   private static String decodeString(int begin, int end, int xorKey)
   {
       // The slice is half-open, so a call such as (82,83) yields a one-character string and (0,7)
       // yields seven characters.
       char[] chars = new char[end - begin];
       for (int i = 0; i < end - begin; i++) {
           chars[i] = (char)(encodedStrings[(begin + i)] ^ xorKey);
       }
       return new String(chars);
   }
   /**
    * Order matters here: the settings are stored and normalized first, because prepareDirectories
    * reads customInfo.mBackupLogs and, through getBackupLogsPath, the folder names.
    */
   public static void init(CustomInfo info, VersionInfo version) {
      // Stores a new CustomInfo built from the caller's, and normalizes that new object rather
      // than the caller's.
      customInfo = new CustomInfo(info);
      prepareCustomInfo(customInfo);
      if (!customInfo.mZipLog) {
         // The message appends the caller's original flag, not the normalized stored value.
         zipLogError = new RuntimeException(new StringBuilder(decodeString(156,203,8158)).append(info.mZipLog).toString());
      }
      if (customInfo.mEncryptLog) {
          encryptLogError = new RuntimeException(new StringBuilder(decodeString(203,257,3128)).append(info.mEncryptLog).toString());
      }
      versionInfo = new VersionInfo(version);
      // Directory setup is skipped in an isolated process, and a failure there is logged without
      // stopping init.
      if (!SdkStateManager.isIsolatedProcess()) {
         try {
            prepareDirectories();
         } catch (Throwable th) {
            FileUtils.handleException(th);
         }
      }
   }

   /**
    * Normalizes settings in place: a null zipped-log extension becomes an empty string, so later
    * equals calls cannot hit null. One fixed extension value is rejected with
    * IllegalArgumentException. The omit flags switch off the matching default-handler calls, and a
    * nonzero debug level overrides limits.
    */
   private static void prepareCustomInfo(CustomInfo info) {
      if (info.mZippedLogExtension == null) {
         info.mZippedLogExtension = "";
      }
      if (info.mZippedLogExtension.equals(decodeString(505,509,2413))) {
         throw new IllegalArgumentException(decodeString(509,547,7544));
      }
      // For example, mOmitJavaCrash=true together with mCallJavaDefaultHandler=true leaves the
      // handler flag false, whatever the caller set.
      if (info.mOmitJavaCrash) {
         info.mCallJavaDefaultHandler = false;
      }
      if (info.mOmitNativeCrash) {
         info.mCallNativeDefaultHandler = false;
      }
      // higher levels override more limits and switches
      long debugLevel = CrashHandler.getDebugLevel();
      // Levels stack: level 2 gets every level-1 limit plus both sync-upload flags, and level 3
      // also turns on backup, stack printing and debug. Level 0 or below leaves the caller's
      // values untouched.
      if (debugLevel >= 1) {
         info.mMaxBuiltinLogFilesCount = 200;
         info.mMaxCustomLogFilesCount = 100;
          // 268435456 is 256 * 1024 * 1024 bytes.
          info.mMaxUploadBytesPerDay = 268435456; // 256mb
         info.mMaxUploadBuiltinLogCountPerDay = 2000;
         info.mMaxUploadCustomLogCountPerDay = 2000;
         info.mMaxCustomLogCountPerTypePerDay = 100;
         info.mMaxAnrLogCountPerProcess = 100;
         info.mAnrTraceStrategy = 2;
         if (debugLevel >= 2) {
            info.mSyncUploadSetupCrashLogs = true;
            info.mSyncUploadLogs = true;
            if (debugLevel >= 3) {
               info.mBackupLogs = true;
               info.mPrintStackInfos = true;
               info.mDebug = true;
            }
         }
      }
   }

   /**
    * The asserts run only when the VM has assertions enabled; otherwise a null folder name fails
    * at the equals call with a NullPointerException. Identical tag and crash-log folder names are
    * rejected.
    */
   public static void checkFolderNames(CustomInfo info) {
      assert info.mTagFilesFolderName != null;
      assert info.mCrashLogsFolderName != null;
      if (info.mTagFilesFolderName.equals(info.mCrashLogsFolderName)) {
         throw new IllegalArgumentException(decodeString(84,156,6198));
      }
   }

   /**
    * Replaces the stored version under versionLock and clears the session id. With native code
    * active, it re-sends version, sub-version, build id and a fixed string, then issues command 2.
    * getBuildId may read the APK while the lock is held.
    */
   public static void updateVersionInfo(VersionInfo version) {
      synchronized (versionLock) {
         versionInfo = new VersionInfo(version);
         CrashHandler.clearSessionId();
         if (SdkStateManager.useNative) {
              JNIBridge.set(109, getVersion());
              JNIBridge.set(110, getSubVersion());
              JNIBridge.set(111, getBuildId());
              JNIBridge.set(112, decodeString(257,269,1330));
              JNIBridge.cmd(2);
          }
      }
   }

   /**
    * Both base directories are ensured on every call. The backup directory is created only when
    * backup is on, and the result of mkdirs is not checked.
    */
   static void prepareDirectories() {
      SdkStateManager.ensureLogDir();
      SdkStateManager.ensureBaseDir();
      if (customInfo.mBackupLogs) {
         File file = new File(getBackupLogsPath());
         if (!file.exists()) {
            file.mkdirs();
         }
      }
   }

   /**
    * Sends paths, process identity, version, device data and native-handling flags to native code.
    * getBackupLogsPath caches its result here if it has not been built yet.
    */
   public static void syncBasicInfoToNative() {
      JNIBridge.set(103, FileUtils.getBaseDir());
      JNIBridge.set(104, customInfo.mTagFilesFolderName);
      JNIBridge.set(105, customInfo.mCrashLogsFolderName);
      JNIBridge.set(106, getBackupLogsPath());
      JNIBridge.set(107, CrashHandler.getProcessName());
      JNIBridge.set(108, SdkStateManager.getProcessKey());
      JNIBridge.set(109, getVersion());
      JNIBridge.set(110, getSubVersion());
      JNIBridge.set(111, getBuildId());
      // The same slot 112 receives a fixed decoded string in updateVersionInfo, taken from a
      // different slice.
      JNIBridge.set(112, decodeString(493,505,41));
      JNIBridge.set(116, Build.MODEL);
      JNIBridge.set(117, Build.VERSION.RELEASE);
      JNIBridge.set(118, CrashHandler.getUuid());
      JNIBridge.set(5, customInfo.mCallNativeDefaultHandler);
      JNIBridge.set(6, customInfo.mDumpUserSolibBuildId);
      JNIBridge.set(7, customInfo.mReservedNativeMemoryBytes);
      JNIBridge.set(100, customInfo.mNativeCrashLogFileName);
      JNIBridge.set(101, customInfo.mUnexpCrashLogFileName);
      JNIBridge.set(35, customInfo.mEnableMemoryGroup);
      JNIBridge.set(36, customInfo.mEnableLibcMallocDetail);
      JNIBridge.set(131, customInfo.mLibcMallocDetailConfig);
      JNIBridge.set(102, customInfo.mAppId);
   }

   /**
    * Sends the logging and upload-related settings. isPrintStackInfos and isDebug are read through
    * their getters, so they agree with what the Java side uses.
    */
   public static void syncLogConfigToNative() {
      JNIBridge.set(11, isPrintStackInfos());
      JNIBridge.set(12, customInfo.mBackupLogs);
      JNIBridge.set(13, customInfo.mCrashRestartInterval);
      JNIBridge.set(14, customInfo.mMaxBuiltinLogFilesCount);
      JNIBridge.set(15, customInfo.mMaxNativeLogcatLineCount);
      JNIBridge.set(16, customInfo.mMaxUnexpLogcatLineCount);
      JNIBridge.set(31, customInfo.mMaxAnrLogcatLineCount);
      JNIBridge.set(18, isDebug());
      JNIBridge.set(20, Build.VERSION.SDK_INT);
      JNIBridge.set(21, customInfo.mOmitNativeCrash);
      JNIBridge.set(32, customInfo.mMaxAnrLogCountPerProcess);
      JNIBridge.set(8, customInfo.mDisableSignals);
      JNIBridge.set(9, customInfo.mDisableBackgroundSignals);
      // The zip flag travels as 1 or 0 together with the extension string in a single call, in the
      // same form updateCustomInfo uses when either of them changes.
      JNIBridge.nativeSet(3, customInfo.mZipLog ? 1L : 0L, customInfo.mZippedLogExtension, null);
      JNIBridge.set(4, customInfo.mLogMaxBytesLimit);
      JNIBridge.set(119, Build.FINGERPRINT);
   }

   /**
    * Pushes runtime state, then the CrashRecordStore data, then command 1, then the rest.
    * FileUtils.finishSetup runs last, after every value has been sent.
    */
   public static void syncRuntimeStateToNative() {
      JNIBridge.set(23, customInfo.mIsInternational);
      // Slots 34 and 1 are only ever set to true here; a false state is never pushed, so native
      // code keeps whatever it held before.
      if (SdkStateManager.isPrimaryFlagSet()) {
         JNIBridge.set(34, true);
      }
      if (CrashHandler.isInitialized()) {
         JNIBridge.set(1, true);
      }
      JNIBridge.set(10, customInfo.mFdDumpMinLimit);
      JNIBridge.nativeCmd(3, customInfo.mReservedNativeFileHandleCount, null, null);
      JNIBridge.nativeSetForeground(SdkStateManager.isForegroundActive());
      JNIBridge.set(2, SdkStateManager.isMainProcess());
      CrashRecordStore.syncHeadersToNative();
      CrashRecordStore.syncDumpFilesToNative();
      CrashRecordStore.syncCallbacksToNative();
      CrashRecordStore.syncCachedInfoToNative();
      JNIBridge.set(113, CrashRecordStore.packageName);
      JNIBridge.cmd(1);
      JNIBridge.set(22, customInfo.mThreadsDumpMinLimit);
      JNIBridge.set(122, CrashRecordStore.getVersionName());
      JNIBridge.set(33, CrashRecordStore.getVersionCode());
      syncNativeCustomData();
      SdkStateManager.pushFlagsToNative();
      SdkStateManager.syncCustomData();
      FileUtils.finishSetup();
   }

   public static String getAppId() {
      return customInfo.mAppId;
   }

   /**
    * Checks the Java, native and unexpected crash-log names in that order and stops at the first
    * one that exists.
    */
   static boolean hasAnyCrashLogFile() {
      if (FileUtils.fileExists(customInfo.mJavaCrashLogFileName)) {
         return true;
      }
      if (FileUtils.fileExists(customInfo.mNativeCrashLogFileName)) {
         return true;
      }
      return FileUtils.fileExists(customInfo.mUnexpCrashLogFileName);
   }

   static String getJavaCrashLogFileName() {
      return customInfo.mJavaCrashLogFileName;
   }

   static int getCrashRestartInterval() {
      return customInfo.mCrashRestartInterval;
   }

   static boolean isCallJavaDefaultHandler() {
      return customInfo.mCallJavaDefaultHandler;
   }

   static boolean isDumpHprofDataForJavaOOM() {
      return customInfo.mDumpHprofDataForJavaOOM;
   }

   static boolean isRenameFileToDefaultName() {
      return customInfo.mRenameFileToDefaultName;
   }

   static int getMaxBuiltinLogFilesCount() {
      return customInfo.mMaxBuiltinLogFilesCount;
   }

   static int getMaxCustomLogFilesCount() {
      return customInfo.mMaxCustomLogFilesCount;
   }

   static int getMaxJavaLogcatLineCount() {
      return customInfo.mMaxJavaLogcatLineCount;
   }

   static int getUnexpDelayMillSeconds() {
      return customInfo.mUnexpDelayMillSeconds;
   }

   static int getUnexpSubTypes() {
      return customInfo.mUnexpSubTypes;
   }

   static boolean isBackupLogs() {
      return customInfo.mBackupLogs;
   }

   public static boolean isSyncUploadSetupCrashLogs() {
      return customInfo.mSyncUploadSetupCrashLogs;
   }

   static boolean isSyncUploadLogs() {
      return customInfo.mSyncUploadLogs;
   }

   static boolean isOmitJavaCrash() {
      return customInfo.mOmitJavaCrash;
   }

   static boolean isAutoDeleteOldVersionStats() {
      return customInfo.mAutoDeleteOldVersionStats;
   }

   static boolean isZipLog() {
      return customInfo.mZipLog;
   }

   static String getZippedLogExtension() {
      return customInfo.mZippedLogExtension;
   }

   static boolean isEncryptLog() {
      return customInfo.mEncryptLog;
   }

   static int getLogMaxBytesLimit() {
      return customInfo.mLogMaxBytesLimit;
   }

   static int getLogMaxUploadBytesLimit() {
      return customInfo.mLogMaxUploadBytesLimit;
   }

   static long getMaxUploadBytesPerDay() {
      return customInfo.mMaxUploadBytesPerDay;
   }

   static int getMaxUploadBuiltinLogCountPerDay() {
      return customInfo.mMaxUploadBuiltinLogCountPerDay;
   }

   static int getMaxUploadCustomLogCountPerDay() {
      return customInfo.mMaxUploadCustomLogCountPerDay;
   }

   static int getMaxCustomLogCountPerTypePerDay() {
      return customInfo.mMaxCustomLogCountPerTypePerDay;
   }

   static int getInfoUpdateInterval() {
      return customInfo.mInfoUpdateInterval;
   }

   static int getInfoSaveFrequency() {
      return customInfo.mInfoSaveFrequency;
   }

   static int getReservedJavaFileHandleCount() {
      return customInfo.mReservedJavaFileHandleCount;
   }

   static int getFdDumpMinLimit() {
      return customInfo.mFdDumpMinLimit;
   }

   static int getThreadsDumpMinLimit() {
      return customInfo.mThreadsDumpMinLimit;
   }

   static boolean isAutoDetectLifeCycle() {
      return customInfo.mAutoDetectLifeCycle;
   }

   static boolean isMonitorBattery() {
      return customInfo.mMonitorBattery;
   }

   static int getAnrTraceStrategy() {
      return customInfo.mAnrTraceStrategy;
   }

   /**
    * Returns true while customInfo is null, so any code that runs before init takes the debug
    * path.
    */
   public static boolean isDebug() {
      return customInfo == null || customInfo.mDebug;
   }

   static boolean isPrintStackInfos() {
      return customInfo == null || customInfo.mPrintStackInfos;
   }

   public static boolean isEnableStatReport() {
      return customInfo.mEnableStatReport;
   }

   public static boolean isInternational() {
      return customInfo.mIsInternational;
   }

   public static boolean isAddPvForNewDay() {
      return customInfo.mAddPvForNewDay;
   }

   /**
    * Only updateVersionInfo synchronizes on this lock; the version getters read versionInfo
    * without taking it.
    */
   private static final Object versionLock = new Object();
   /**
    * An empty configured version falls back to the package version name; otherwise the configured
    * one passes through sanitizeVersion.
    */
   public static String getVersion() {
      return FileUtils.isEmpty(versionInfo.mVersion)
          ? CrashRecordStore.getVersionName()
          : sanitizeVersion(versionInfo.mVersion);
   }


   public static String getSubVersion() {
        // An empty sub-version is replaced by a fixed decoded string, not by a package value.
        return FileUtils.isEmpty(versionInfo.mSubVersion)
            ? decodeString(0,7,3188)
            : versionInfo.mSubVersion;
   }

   public static String getBuildId() {
      // An empty build id falls back to the CRC read from the APK, which is cached after the first
      // read.
      return FileUtils.isEmpty(versionInfo.mBuildId)
          ? readApkCrc()
          : sanitizeVersion(versionInfo.mBuildId);
   }

   /**
    * Null passes through. Otherwise every occurrence of one character is replaced with another.
    * replaceAll treats its first argument as a regex, and the contains check skips the regex work
    * when the character is absent.
    */
   private static String sanitizeVersion(String version) {
       return null == version
           ? version
           : (version.contains(decodeString(82,83,4966))
           ? version.replaceAll(decodeString(82, 83, 4966), decodeString(83, 84, 2247))
           : version);
   }


   /**
    * Opens the installed APK as a zip and reads the stored CRC of one named entry as lowercase hex
    * without leading zeros; for example, 0x00001A2B gives "1a2b".
    */
   private static String readApkCrc() {
      if (buildIdCache != null) {
         return buildIdCache;
      }
      ZipFile zip = null;
      try {
         zip = new ZipFile(FileUtils.getApkPath());
         // If the entry is absent, getEntry returns null and the next line throws. The catch then
         // caches "" as the build id.
         ZipEntry entry = zip.getEntry(decodeString(269,280,11392));
         // ZipEntry.getCrc returns -1 when the CRC is unknown, which Long.toHexString turns into
         // "ffffffffffffffff" rather than an error.
         long crc = entry.getCrc();
         buildIdCache = Long.toHexString(crc);
         String s = new StringBuilder(decodeString(280,305,5526)).append(buildIdCache).toString();
         Logger.d(decodeString(305,313,7997), s);
      } catch (Throwable th) {
         buildIdCache = "";
         FileUtils.handleException(th);
      } finally {
         // The zip is closed on every path, and any error from close is ignored, so it cannot
         // replace the result or the handled exception.
         if (null != zip) {
            try {
               zip.close();
            } catch(Throwable th) {
            }
         }
      }
      return buildIdCache;
   }

   public static String getTagFilesPath() {
      if (null == tagFilesPath) {
          // The result always ends with a separator; for example, base "/data/x" and folder "tags"
          // give "/data/x/tags/". It is cached, so it needs customInfo only on the first call.
          tagFilesPath = FileUtils.getBaseDir() + File.separatorChar + customInfo.mTagFilesFolderName + File.separatorChar;
      }
      return tagFilesPath;
   }

   static String getCrashLogsPath() {
      if (null == crashLogsPath) {
          crashLogsPath = FileUtils.getBaseDir() + File.separatorChar + customInfo.mCrashLogsFolderName + File.separatorChar;
      }
      return crashLogsPath;
   }

   /**
    * A configured backup path takes priority and is trimmed, with a separator added when missing,
    * so " /logs/bk " becomes "/logs/bk/". Otherwise the path is the storage root plus the
    * crash-log folder name. Either way it is computed once.
    */
   static String getBackupLogsPath() {
      if (null == backupLogsPath) {
         if (!FileUtils.isEmpty(customInfo.mLogsBackupPathName)) {
            String backupPath = customInfo.mLogsBackupPathName.trim();
            if (!backupPath.endsWith(File.separator)) {
               backupPath += File.separator;
            }
            backupLogsPath = backupPath;
         } else {
             String externalStorage = null;
             // An isolated process never asks for external storage. In that case, or when the
             // lookup fails, a fixed fallback root is used, followed by the crash-log folder name.
             if (!SdkStateManager.isIsolatedProcess()) {
               try {
                  externalStorage = Environment.getExternalStorageDirectory().getPath();
               } catch (Throwable th) {
                  FileUtils.handleException(th);
               }
            }
            if (null == externalStorage) {
              externalStorage = decodeString(7,14,6916);
            }
            backupLogsPath = externalStorage + File.separatorChar + customInfo.mCrashLogsFolderName + File.separatorChar;
         }
      }
      return backupLogsPath;
   }

   private static final Object infoLock = new Object();

   /**
    * Chooses a base: the caller's info, which is then changed in place; otherwise a copy of the
    * current settings, or defaults before init. Each bundle key that exactly matches a public
    * field name is assigned by reflection, and keys that match no field are ignored. The result is
    * neither normalized nor stored; passing it to updateCustomInfo does both.
    */
   public static CustomInfo createCustomInfo(CustomInfo info, Bundle bundle) {
      if (info == null) {
         if (customInfo == null) {
            info = new CustomInfo();
         } else {
            info = new CustomInfo(customInfo);
         }
      }
      Field[] fields = info.getClass().getFields();
      for (String key : bundle.keySet()) {
         for (Field field : fields) {
             if (!field.getName().equals(key)) {
               continue;
             }
            // Bundle.get returns the boxed value, and Field.set unboxes it for primitive fields. A
            // Boolean can fill a boolean field, but an Integer for a boolean field, or null for
            // any primitive field, makes set throw.
            Object obj = bundle.get(key);
            try {
               field.set(info, obj);
            } catch (Exception e) {
               // Builds an error naming the key, the field's type and the value's class, with a
               // fixed name standing in for a null value, so a bad bundle entry fails loudly
               // instead of being skipped.
               String className = obj != null ? obj.getClass().getName() : decodeString(44,50,7924);
               FileUtils.handleException(e);
               throw new IllegalArgumentException(new StringBuilder(decodeString(14,20,2077)).append(key).append(decodeString(20,31,3181)).append(field.getType().getName()).append(decodeString(31,44,4656)).append(className).toString());
            }
         }
      }
      return info;
   }

   /**
    * Starts from a copy of the current version data, or defaults before init, and overrides only
    * fields whose bundle strings are non-empty, so empty or missing keys keep the old values.
    */
   public static VersionInfo createVersionInfo(Bundle bundle) {
      VersionInfo result;
      if (versionInfo == null) {
         result = new VersionInfo();
      } else {
         result = new VersionInfo(versionInfo);
      }
      String version = bundle.getString(decodeString(50,58,530));
      if (!FileUtils.isEmpty(version)) {
         result.mVersion = version;
      }
      String subVersion = bundle.getString(decodeString(58,69,7670));
      if (!FileUtils.isEmpty(subVersion)) {
         result.mSubVersion = subVersion;
      }
      String buildId = bundle.getString(decodeString(69,77,4109));
      if (!FileUtils.isEmpty(buildId)) {
         result.mBuildId = buildId;
      }
      // Unlike the other keys, this one takes effect at once: it replaces
      // CrashRecordStore.extraInfo and pushes it to native code, even though the returned
      // VersionInfo is not stored here.
      String info = bundle.getString(decodeString(77,82,1024));
      if (!FileUtils.isEmpty(info)) {
         CrashRecordStore.extraInfo = info;
         syncNativeCustomData();
      }
      return result;
   }

   /**
    * Sends extraInfo to native slot 24 with the value 1. It does nothing when native code is off,
    * so a Java-only process keeps the value on the Java side only.
    */
   private static void syncNativeCustomData() {
      if (SdkStateManager.useNative) {
         JNIBridge.nativeSet(24, 1L, CrashRecordStore.extraInfo, null);
      }
   }

   /**
    * Two nulls compare equal; one null against a non-null string compares unequal, so clearing a
    * string setting to null still counts as a change.
    */
   private static boolean equalsNullable(String str, String str2) {
      if (str == str2) {
         return true;
      }
      if (str == null || str2 == null) {
         return false;
      }
      return str.equals(str2);
   }

   // Copies the changed settings into the current info and returns how many changed
   public static int updateCustomInfo(CustomInfo info) {
      // A null argument changes nothing and returns 0. Otherwise the argument itself is normalized
      // in place before comparison, so the caller's object gets the same debug-level overrides
      // that init applies.
      synchronized (infoLock) {
         int changed = 0;
         if (info != null) {
            prepareCustomInfo(info);
            if (customInfo == null) {
               customInfo = new CustomInfo();
            }
            CustomInfo current = customInfo;
            boolean needRefresh = false;
            if (!equalsNullable(info.mAppId, current.mAppId)) {
               current.mAppId = info.mAppId;
               if (SdkStateManager.useNative) {
                  JNIBridge.set(102, current.mAppId);
               }
               // The app id is the first field compared, so assigning 1 gives the same count as
               // incrementing from 0.
               changed = 1;
               needRefresh = true;
            }
            // The Java crash-log name is copied and counted but, unlike the native and unexpected
            // names, it neither reaches native code nor triggers the session refresh.
            if (!equalsNullable(info.mJavaCrashLogFileName, current.mJavaCrashLogFileName)) {
               current.mJavaCrashLogFileName = info.mJavaCrashLogFileName;
               changed++;
            }
            if (!equalsNullable(info.mNativeCrashLogFileName, current.mNativeCrashLogFileName)) {
               current.mNativeCrashLogFileName = info.mNativeCrashLogFileName;
               if (SdkStateManager.useNative) {
                  JNIBridge.set(100, current.mNativeCrashLogFileName);
               }
               changed++;
               needRefresh = true;
            }
            if (!equalsNullable(info.mUnexpCrashLogFileName, current.mUnexpCrashLogFileName)) {
               current.mUnexpCrashLogFileName = info.mUnexpCrashLogFileName;
               if (SdkStateManager.useNative) {
                  JNIBridge.set(101, current.mUnexpCrashLogFileName);
               }
               changed++;
               needRefresh = true;
            }
            // A change to the app id or to either native-side file name clears the session id once
            // and, with native code on, issues command 2 once, however many of the three changed.
            if (needRefresh) {
               CrashHandler.clearSessionId();
               if (SdkStateManager.useNative) {
                  JNIBridge.cmd(2);
               }
            }
            if (current.mPrintStackInfos != info.mPrintStackInfos) {
               current.mPrintStackInfos = info.mPrintStackInfos;
               if (SdkStateManager.useNative) {
                  JNIBridge.set(11, current.mPrintStackInfos);
               }
               changed++;
            }
            // Each boolean or numeric field below follows the same pattern: copy it, forward it to
            // its numbered native slot when there is one, and count it. For example, changing only
            // mDebug and mBackupLogs returns 2 and pushes slots 18 and 12.
            if (current.mDebug != info.mDebug) {
               current.mDebug = info.mDebug;
               if (SdkStateManager.useNative) {
                  JNIBridge.set(18, current.mDebug);
               }
               changed++;
            }
            if (current.mBackupLogs != info.mBackupLogs) {
               current.mBackupLogs = info.mBackupLogs;
               if (SdkStateManager.useNative) {
                  JNIBridge.set(12, current.mBackupLogs);
               }
               changed++;
            }
            if (current.mOmitNativeCrash != info.mOmitNativeCrash) {
               current.mOmitNativeCrash = info.mOmitNativeCrash;
               if (SdkStateManager.useNative) {
                  JNIBridge.set(21, current.mOmitNativeCrash);
               }
               changed++;
            }
            if (current.mCrashRestartInterval != info.mCrashRestartInterval) {
               current.mCrashRestartInterval = info.mCrashRestartInterval;
               if (SdkStateManager.useNative) {
                  JNIBridge.set(13, current.mCrashRestartInterval);
               }
               // The restart scheduling runs only when the new interval is zero or more; a change
               // to a negative value is stored and sent to native code but schedules nothing.
               if (current.mCrashRestartInterval >= 0) {
                  SdkStateManager.scheduleRestart();
               }
               changed++;
            }
            if (current.mMaxBuiltinLogFilesCount != info.mMaxBuiltinLogFilesCount) {
               current.mMaxBuiltinLogFilesCount = info.mMaxBuiltinLogFilesCount;
               if (SdkStateManager.useNative) {
                  JNIBridge.set(14, current.mMaxBuiltinLogFilesCount);
               }
               changed++;
            }
            if (current.mMaxNativeLogcatLineCount != info.mMaxNativeLogcatLineCount) {
               current.mMaxNativeLogcatLineCount = info.mMaxNativeLogcatLineCount;
               if (SdkStateManager.useNative) {
                  JNIBridge.set(15, current.mMaxNativeLogcatLineCount);
               }
               changed++;
            }
            if (current.mMaxJavaLogcatLineCount != info.mMaxJavaLogcatLineCount) {
               current.mMaxJavaLogcatLineCount = info.mMaxJavaLogcatLineCount;
               changed++;
            }
            if (current.mMaxUnexpLogcatLineCount != info.mMaxUnexpLogcatLineCount) {
               current.mMaxUnexpLogcatLineCount = info.mMaxUnexpLogcatLineCount;
               if (SdkStateManager.useNative) {
                  JNIBridge.set(16, current.mMaxUnexpLogcatLineCount);
               }
               changed++;
            }
            if (current.mMaxAnrLogcatLineCount != info.mMaxAnrLogcatLineCount) {
               current.mMaxAnrLogcatLineCount = info.mMaxAnrLogcatLineCount;
               if (SdkStateManager.useNative) {
                  JNIBridge.set(31, current.mMaxAnrLogcatLineCount);
               }
               changed++;
            }
            // The zip flag and the extension are both compared before one native push, so a change
            // to either sends both current values exactly once.
            boolean zipConfigChanged = false;
            if (current.mZipLog != info.mZipLog) {
               current.mZipLog = info.mZipLog;
               // Only turning zipping off logs a warning and replaces zipLogError; turning it on
               // leaves the earlier exception in place.
               if (!current.mZipLog) {
                  Logger.w(decodeString(313,318,1507), decodeString(318,359,9546), null);
                  zipLogError = new RuntimeException(decodeString(359,400,4910));
               }
               changed++;
               zipConfigChanged = true;
            }
            if (!equalsNullable(info.mZippedLogExtension, current.mZippedLogExtension)) {
               current.mZippedLogExtension = info.mZippedLogExtension;
               changed++;
               zipConfigChanged = true;
            }
            if (zipConfigChanged && SdkStateManager.useNative) {
               JNIBridge.nativeSet(3, current.mZipLog ? 1L : 0L, current.mZippedLogExtension, null);
            }
            if (current.mLogMaxBytesLimit != info.mLogMaxBytesLimit) {
               current.mLogMaxBytesLimit = info.mLogMaxBytesLimit;
               if (SdkStateManager.useNative) {
                  JNIBridge.set(4, current.mLogMaxBytesLimit);
               }
               changed++;
            }
            if (current.mEncryptLog != info.mEncryptLog) {
               current.mEncryptLog = info.mEncryptLog;
               // Only turning encryption on logs a warning and replaces encryptLogError; turning
               // it off leaves it unchanged.
               if (current.mEncryptLog) {
                  Logger.w(decodeString(400,405,8924), decodeString(405,449,6624), null);
                  encryptLogError = new RuntimeException(decodeString(449,493,168));
               }
               changed++;
            }
            if (current.mSyncUploadSetupCrashLogs != info.mSyncUploadSetupCrashLogs) {
               current.mSyncUploadSetupCrashLogs = info.mSyncUploadSetupCrashLogs;
               changed++;
            }
            if (current.mSyncUploadLogs != info.mSyncUploadLogs) {
               current.mSyncUploadLogs = info.mSyncUploadLogs;
               changed++;
            }
            if (current.mMaxCustomLogFilesCount != info.mMaxCustomLogFilesCount) {
               current.mMaxCustomLogFilesCount = info.mMaxCustomLogFilesCount;
               changed++;
            }
            if (current.mOmitJavaCrash != info.mOmitJavaCrash) {
               current.mOmitJavaCrash = info.mOmitJavaCrash;
               changed++;
            }
            if (current.mLogMaxUploadBytesLimit != info.mLogMaxUploadBytesLimit) {
               current.mLogMaxUploadBytesLimit = info.mLogMaxUploadBytesLimit;
               changed++;
            }
            if (current.mMaxUploadBytesPerDay != info.mMaxUploadBytesPerDay) {
               current.mMaxUploadBytesPerDay = info.mMaxUploadBytesPerDay;
               changed++;
            }
            if (current.mMaxUploadBuiltinLogCountPerDay != info.mMaxUploadBuiltinLogCountPerDay) {
               current.mMaxUploadBuiltinLogCountPerDay = info.mMaxUploadBuiltinLogCountPerDay;
               changed++;
            }
            if (current.mMaxUploadCustomLogCountPerDay != info.mMaxUploadCustomLogCountPerDay) {
               current.mMaxUploadCustomLogCountPerDay = info.mMaxUploadCustomLogCountPerDay;
               changed++;
            }
            if (current.mMaxCustomLogCountPerTypePerDay != info.mMaxCustomLogCountPerTypePerDay) {
               current.mMaxCustomLogCountPerTypePerDay = info.mMaxCustomLogCountPerTypePerDay;
               changed++;
            }
            if (current.mMaxAnrLogCountPerProcess != info.mMaxAnrLogCountPerProcess) {
               current.mMaxAnrLogCountPerProcess = info.mMaxAnrLogCountPerProcess;
               if (SdkStateManager.useNative) {
                  // This reads customInfo rather than current, which is the same object inside
                  // this method, so the new value is sent.
                  JNIBridge.set(32, customInfo.mMaxAnrLogCountPerProcess);
               }
               changed++;
            }
            if (current.mCallJavaDefaultHandler != info.mCallJavaDefaultHandler) {
               current.mCallJavaDefaultHandler = info.mCallJavaDefaultHandler;
               changed++;
            }
            if (current.mCallNativeDefaultHandler != info.mCallNativeDefaultHandler) {
               current.mCallNativeDefaultHandler = info.mCallNativeDefaultHandler;
               changed++;
               if (SdkStateManager.useNative) {
                  JNIBridge.set(5, customInfo.mCallNativeDefaultHandler);
               }
            }
            if (current.mDumpUserSolibBuildId != info.mDumpUserSolibBuildId) {
               current.mDumpUserSolibBuildId = info.mDumpUserSolibBuildId;
               changed++;
               if (SdkStateManager.useNative) {
                  JNIBridge.set(6, customInfo.mDumpUserSolibBuildId);
               }
            }
            if (current.mDumpHprofDataForJavaOOM != info.mDumpHprofDataForJavaOOM) {
               current.mDumpHprofDataForJavaOOM = info.mDumpHprofDataForJavaOOM;
               changed++;
            }
            if (current.mRenameFileToDefaultName != info.mRenameFileToDefaultName) {
               current.mRenameFileToDefaultName = info.mRenameFileToDefaultName;
               changed++;
            }
            if (current.mAutoDeleteOldVersionStats != info.mAutoDeleteOldVersionStats) {
               current.mAutoDeleteOldVersionStats = info.mAutoDeleteOldVersionStats;
               changed++;
            }
            if (current.mFdDumpMinLimit != info.mFdDumpMinLimit) {
               current.mFdDumpMinLimit = info.mFdDumpMinLimit;
               if (SdkStateManager.useNative) {
                  JNIBridge.set(10, current.mFdDumpMinLimit);
               }
               changed++;
            }
            if (current.mThreadsDumpMinLimit != info.mThreadsDumpMinLimit) {
               current.mThreadsDumpMinLimit = info.mThreadsDumpMinLimit;
               if (SdkStateManager.useNative) {
                  JNIBridge.set(22, current.mThreadsDumpMinLimit);
               }
               changed++;
            }
            if (current.mInfoUpdateInterval != info.mInfoUpdateInterval) {
               // The old value is tested before it is overwritten, so an update task is scheduled
               // only on a move from off to on: 0 to 60 schedules one, while 30 to 60 does not.
               if (current.mInfoUpdateInterval <= 0 && info.mInfoUpdateInterval > 0) {
                  CrashRecordStore.scheduleInfoUpdate(false);
               }
               current.mInfoUpdateInterval = info.mInfoUpdateInterval;
               changed++;
            }
            if (current.mInfoSaveFrequency != info.mInfoSaveFrequency) {
               current.mInfoSaveFrequency = info.mInfoSaveFrequency;
               changed++;
            }
            if (current.mDisableBackgroundSignals != info.mDisableBackgroundSignals) {
               current.mDisableBackgroundSignals = info.mDisableBackgroundSignals;
               if (SdkStateManager.useNative) {
                  JNIBridge.set(9, current.mDisableBackgroundSignals);
               }
               changed++;
            }
            if (current.mEnableStatReport != info.mEnableStatReport) {
               current.mEnableStatReport = info.mEnableStatReport;
               // Only enabling calls CrashHandler.enableStatReport; disabling just stores the
               // flag.
               if (current.mEnableStatReport) {
                  CrashHandler.enableStatReport();
               }
               changed++;
            }
            if (current.mEnableCrpStat != info.mEnableCrpStat) {
               current.mEnableCrpStat = info.mEnableCrpStat;
               changed++;
            }
            if (current.mEnableStatToWPKDirect != info.mEnableStatToWPKDirect) {
               current.mEnableStatToWPKDirect = info.mEnableStatToWPKDirect;
               changed++;
            }
            // A region change is sent to native code and then announced to CrashHandler,
            // RegionSettings and ReportClient in that order.
            if (current.mIsInternational != info.mIsInternational) {
               current.mIsInternational = info.mIsInternational;
               if (SdkStateManager.useNative) {
                  JNIBridge.set(23, current.mIsInternational);
               }
               CrashHandler.onRegionChanged();
               RegionSettings.refresh();
               ReportClient.onRegionChanged();
               changed++;
            }
            if (current.mAutoDetectLifeCycle != info.mAutoDetectLifeCycle) {
               current.mAutoDetectLifeCycle = info.mAutoDetectLifeCycle;
               // Lifecycle registration happens only when detection is switched on; switching it
               // off here does not unregister anything.
               if (current.mAutoDetectLifeCycle) {
                  SdkStateManager.registerLifecycle(FileUtils.getAppContext());
               }
               changed++;
            }
            if (current.mMonitorBattery != info.mMonitorBattery) {
               current.mMonitorBattery = info.mMonitorBattery;
               // Called on any change of the flag, in either direction, with the current
               // foreground state.
               CrashHandler.updateBatteryMonitor(SdkStateManager.isForegroundActive());
               changed++;
            }
            if (current.mUnexpSubTypes != info.mUnexpSubTypes) {
               current.mUnexpSubTypes = info.mUnexpSubTypes;
               changed++;
            }
            if (current.mEnableMemoryGroup != info.mEnableMemoryGroup) {
               current.mEnableMemoryGroup = info.mEnableMemoryGroup;
               if (SdkStateManager.useNative) {
                  JNIBridge.set(35, current.mEnableMemoryGroup);
               }
               changed++;
            }
            if (current.mEnableLibcMallocDetail != info.mEnableLibcMallocDetail) {
               current.mEnableLibcMallocDetail = info.mEnableLibcMallocDetail;
               if (SdkStateManager.useNative) {
                  JNIBridge.set(36, current.mEnableLibcMallocDetail);
               }
               changed++;
            }
            if (current.mLibcMallocDetailConfig != info.mLibcMallocDetailConfig) {
               current.mLibcMallocDetailConfig = info.mLibcMallocDetailConfig;
               if (SdkStateManager.useNative) {
                  JNIBridge.set(131, current.mLibcMallocDetailConfig);
               }
               changed++;
            }
            if (!equalsNullable(info.mUserId, current.mUserId)) {
               current.mUserId = info.mUserId;
               changed++;
            }
            if (!equalsNullable(info.mChannel, current.mChannel)) {
               current.mChannel = info.mChannel;
               changed++;
            }
         }
         // The count covers only fields that differed, so 0 means the call left every setting as
         // it was.
         return changed;
      }
   }

   public static String getPlatform() {
      return "android";
   }

   public static boolean isEnableCrpStat() {
      return customInfo.mEnableCrpStat;
   }

   public static boolean isEnableStatToWPKDirect() {
      return customInfo.mEnableStatToWPKDirect;
   }

   public static String getUserId() {
      return customInfo.mUserId;
   }

   public static String getChannel() {
      return customInfo.mChannel;
   }

  /**
   * Holds the encoded characters that decodeString reads by [begin, end) slices, each with its own
   * key. The call sites use fixed offsets into this array, so inserting or removing entries shifts
   * every later slice.
   */
  private static short[] encodedStrings = {3078, 3089, 3096, 3089, 3093, 3079, 3089, 6955, 7031, 7008, 7015, 7013, 7030, 7008, 2139, 2164, 2168, 2161, 2169, 2109, 3149, 3072, 3096, 3102, 3097, 3149, 3087, 3080, 3149, 3084, 3149, 4636, 4624, 4690, 4677, 4676, 4624, 4695, 4697, 4678, 4693, 4624, 4689, 4624, 7900, 7834, 7809, 7832, 7832, 7901, 639, 580, 631, 608, 609, 635, 637, 636, 7579, 7589, 7555, 7572, 7584, 7571, 7556, 7557, 7583, 7577, 7576, 4192, 4175, 4216, 4196, 4193, 4201, 4164, 4201, 1123, 1138, 1142, 1125, 1138, 4921, 2282, 6235, 6242, 6231, 6225, 6256, 6239, 6234, 6227, 6213, 6256, 6233, 6234, 6226, 6227, 6212, 6264, 6231, 6235, 6227, 6166, 6231, 6232, 6226, 6166, 6235, 6261, 6212, 6231, 6213, 6238, 6266, 6233, 6225, 6213, 6256, 6233, 6234, 6226, 6227, 6212, 6264, 6231, 6235, 6227, 6166, 6229, 6231, 6232, 6166, 6232, 6233, 6210, 6166, 6228, 6227, 6166, 6213, 6227, 6210, 6166, 6210, 6233, 6166, 6210, 6238, 6227, 6166, 6213, 6231, 6235, 6227, 6167, 8119, 8112, 8119, 8106, 8119, 8127, 8114, 8119, 8100, 8123, 8190, 8109, 8123, 8106, 8190, 8115, 8068, 8119, 8110, 8082, 8113, 8121, 8190, 8106, 8113, 8190, 8120, 8127, 8114, 8109, 8123, 8178, 8190, 8119, 8112, 8120, 8113, 8176, 8115, 8068, 8119, 8110, 8082, 8113, 8121, 8164, 8190, 3153, 3158, 3153, 3148, 3153, 3161, 3156, 3153, 3138, 3165, 3096, 3147, 3165, 3148, 3096, 3157, 3197, 3158, 3163, 3146, 3137, 3144, 3148, 3188, 3159, 3167, 3096, 3148, 3159, 3096, 3148, 3146, 3149, 3165, 3092, 3096, 3153, 3158, 3166, 3159, 3094, 3157, 3197, 3158, 3163, 3146, 3137, 3144, 3148, 3188, 3159, 3167, 3074, 3096, 1280, 1283, 1282, 1291, 1283, 1284, 1283, 1282, 1287, 1290, 1280, 1280, 11491, 11500, 11489, 11507, 11507, 11493, 11507, 11438, 11492, 11493, 11512, 5600, 5619, 5604, 5605, 5631, 5625, 5624, 5558, 5603, 5624, 5631, 5607, 5603, 5619, 5558, 5620, 5603, 5631, 5626, 5618, 5558, 5631, 5618, 5548, 5558, 8030, 8015, 8028, 8014, 8021, 8014, 8025, 8022, 1447, 1446, 1441, 1462, 1444, 9535, 9530, 9518, 9515, 9534, 9519, 9481, 9535, 9529, 9534, 9509, 9511, 9475, 9508, 9516, 9509, 9475, 9511, 9530, 9510, 9578, 9529, 9519, 9534, 9578, 9511, 9488, 9507, 9530, 9478, 9509, 9517, 9578, 9534, 9509, 9578, 9516, 9515, 9510, 9529, 9519, 4955, 4958, 4938, 4943, 4954, 4939, 4973, 4955, 4957, 4954, 4929, 4931, 4967, 4928, 4936, 4929, 4967, 4931, 4958, 4930, 4878, 4957, 4939, 4954, 4878, 4931, 4980, 4935, 4958, 4962, 4929, 4937, 4878, 4954, 4929, 4878, 4936, 4943, 4930, 4957, 4939, 8856, 8857, 8862, 8841, 8859, 6549, 6544, 6532, 6529, 6548, 6533, 6563, 6549, 6547, 6548, 6543, 6541, 6569, 6542, 6534, 6543, 6569, 6541, 6544, 6540, 6592, 6547, 6533, 6548, 6592, 6541, 6565, 6542, 6531, 6546, 6553, 6544, 6548, 6572, 6543, 6535, 6592, 6548, 6543, 6592, 6548, 6546, 6549, 6533, 221, 216, 204, 201, 220, 205, 235, 221, 219, 220, 199, 197, 225, 198, 206, 199, 225, 197, 216, 196, 136, 219, 205, 220, 136, 197, 237, 198, 203, 218, 209, 216, 220, 228, 199, 207, 136, 220, 199, 136, 220, 218, 221, 205, 27, 24, 25, 16, 24, 31, 24, 25, 28, 17, 27, 27, 2371, 2329, 2304, 2333, 7445, 7458, 7441, 7432, 7432, 7453, 7452, 7476, 7447, 7455, 7485, 7424, 7436, 7453, 7446, 7435, 7441, 7447, 7446, 7512, 7451, 7449, 7446, 7512, 7446, 7447, 7436, 7512, 7450, 7453, 7512, 7519, 7510, 7436, 7445, 7432, 7519, 7513};
}
