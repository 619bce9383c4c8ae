package com.efs.sdk.base.core.storage;

import com.efs.sdk.base.core.bean.LogDto;
import com.efs.sdk.base.core.config.GlobalEnvStruct;
import com.efs.sdk.base.core.controller.ControllerCenter;
import com.efs.sdk.base.core.util.AppFileLocator;
import com.efs.sdk.base.core.util.FileDeleter;

import java.io.File;
import java.util.Comparator;

/**
 * Saved log files: "type_anything" in the log dir, the body being the file's bytes.
 */
public final class LogFileManager {
    /** Files older than this are dropped unsent. */
    static final long MAX_AGE_MILLS = 7 * 24 * 60 * 60 * 1000L;
    /** True until the number of waiting files has been reported once. */
    public boolean reportPending = true;
    /** Oldest first. */
    public final Comparator<File> fileComparator = new Comparator<File>() {
        @Override
        public int compare(File a, File b) {
            return Long.compare(a.lastModified(), b.lastModified());
        }
    };

    /** Removes expired files from the log dir. */
    public final void prepare() {
        GlobalEnvStruct env = ControllerCenter.getGlobalEnvStruct();
        File dir = AppFileLocator.getLogDir(env.mAppContext, env.getAppid());
        long now = System.currentTimeMillis();
        for (File file : FileDeleter.listFiles(dir)) {
            if (now - file.lastModified() > MAX_AGE_MILLS) {
                FileDeleter.delete(file);
            }
        }
    }

    /** Null for a missing or empty file. */
    public final LogDto parse(File file) {
        if (!file.isFile() || file.length() == 0) {
            return null;
        }
        String name = file.getName();
        int end = name.indexOf('_');
        return new LogDto(end > 0 ? name.substring(0, end) : name, file);
    }

    public static final class Holder {
        private static final LogFileManager INSTANCE = new LogFileManager();

        public static LogFileManager getInstance() {
            return INSTANCE;
        }
    }
}
