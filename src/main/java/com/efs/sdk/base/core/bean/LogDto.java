/*
 * Pairs a saved log file with its type; getSize reads the file's current length on each call, not
 * a stored value.
 */
package com.efs.sdk.base.core.bean;

import java.io.File;

/**
 * A saved log file and its type.
 */
public final class LogDto {
    public final Info info = new Info();
    public final File file;

    public LogDto(String type, File file) {
        this.info.type = type;
        this.file = file;
    }

    public final long getSize() {
        return file.length();
    }

    public static final class Info {
        public String type;
    }
}
