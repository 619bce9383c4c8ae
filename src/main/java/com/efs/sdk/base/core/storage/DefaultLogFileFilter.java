package com.efs.sdk.base.core.storage;

import java.io.File;

/**
 * Leaves out empty files and hidden ones (a leading dot marks a file still being written).
 */
public final class DefaultLogFileFilter implements LogFileFilter {
    @Override
    public boolean isExcluded(File file) {
        return file.length() == 0 || file.getName().startsWith(".");
    }
}
