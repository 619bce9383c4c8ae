/*
 * Plain holder of crash SDK settings as public mutable fields with their defaults; the copy
 * constructor walks the public fields by reflection, so a field added here is copied without
 * touching the constructor.
 */
package com.uc.crashsdk.export;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Crash SDK settings. CrashSdk.createCustomInfo fills the public fields by name from a Bundle.
 */
public class CustomInfo {
    public String mAppId = null;
    public String mUserId = null;
    public String mChannel = null;
    public String mTagFilesFolderName = "crashsdk_tags";
    public String mCrashLogsFolderName = "crashsdk_logs";
    public String mLogsBackupPathName = null;
    public String mJavaCrashLogFileName = null;
    public String mNativeCrashLogFileName = null;
    public String mUnexpCrashLogFileName = null;
    public String mZippedLogExtension = null;
    public boolean mZipLog = true;
    public boolean mEncryptLog = false;
    public boolean mBackupLogs = false;
    public boolean mDebug = false;
    public boolean mPrintStackInfos = false;
    public boolean mOmitJavaCrash = false;
    public boolean mOmitNativeCrash = false;
    public boolean mCallJavaDefaultHandler = true;
    public boolean mCallNativeDefaultHandler = true;
    public boolean mDumpUserSolibBuildId = false;
    public boolean mDumpHprofDataForJavaOOM = false;
    public boolean mRenameFileToDefaultName = false;
    public boolean mAutoDeleteOldVersionStats = true;
    public boolean mSyncUploadSetupCrashLogs = false;
    public boolean mSyncUploadLogs = false;
    public boolean mEnableStatReport = false;
    public boolean mEnableCrpStat = false;
    public boolean mEnableStatToWPKDirect = false;
    public boolean mIsInternational = false;
    public boolean mAddPvForNewDay = false;
    public boolean mAutoDetectLifeCycle = false;
    public boolean mMonitorBattery = false;
    public boolean mEnableMemoryGroup = false;
    public boolean mEnableLibcMallocDetail = false;
    public int mCrashRestartInterval = -1;
    public int mMaxBuiltinLogFilesCount = 20;
    public int mMaxCustomLogFilesCount = 10;
    public int mMaxJavaLogcatLineCount = 100;
    public int mMaxNativeLogcatLineCount = 100;
    public int mMaxUnexpLogcatLineCount = 100;
    public int mMaxAnrLogcatLineCount = 100;
    public int mMaxAnrLogCountPerProcess = 10;
    public int mMaxUploadBuiltinLogCountPerDay = 30;
    public int mMaxUploadCustomLogCountPerDay = 30;
    public int mMaxCustomLogCountPerTypePerDay = 10;
    /**
     * 1048576 bytes is 1 MiB; the upload limit below has the same default.
     */
    public int mLogMaxBytesLimit = 1048576;
    public int mLogMaxUploadBytesLimit = 1048576;
    /**
     * 3145728 bytes is 3 MiB a day, three times the per-log limit.
     */
    public long mMaxUploadBytesPerDay = 3145728;
    public long mReservedNativeMemoryBytes = 0;
    public int mReservedJavaFileHandleCount = 10;
    public int mReservedNativeFileHandleCount = 10;
    public int mFdDumpMinLimit = 900;
    public int mThreadsDumpMinLimit = 900;
    /**
     * At 0, CrashRecordStore.handleCommand does not schedule message 202 again, so the info is not
     * refreshed on a timer.
     */
    public int mInfoUpdateInterval = 0;
    public int mInfoSaveFrequency = 10;
    /**
     * 900000 milliseconds is 15 minutes.
     */
    public int mUnexpDelayMillSeconds = 900000;
    public int mUnexpSubTypes = 0;
    public int mAnrTraceStrategy = 1;
    public int mDisableSignals = 0;
    public int mDisableBackgroundSignals = 0;
    public int mLibcMallocDetailConfig = 0;

    public CustomInfo() {
    }

    /**
     * Shallow copy: values are copied as they are, which for String fields shares the same
     * immutable objects; a null other makes field.get throw NullPointerException.
     */
    public CustomInfo(CustomInfo other) {
        for (Field field : CustomInfo.class.getFields()) {
            // Static fields belong to the class rather than the instance and are left alone.
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                // Primitive fields are boxed on get and unboxed on set.
                field.set(this, field.get(other));
            } catch (IllegalAccessException e) {
                // Reflection reports a final field as not settable here, so declaring a public
                // final field would make every copy fail with this exception.
                throw new IllegalStateException(e);
            }
        }
    }
}
