/*
 * Deletes depth-first, emptying each folder before deleting it, and lists files by flattening
 * nested folders into one list.
 */
package com.efs.sdk.base.core.util;

import java.io.Closeable;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Quiet file helpers: none of them throws.
 */
public final class FileDeleter {
    private FileDeleter() {
    }

    /** Deletes a file, or a folder with everything in it. */
    public static void delete(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // File.listFiles gives null for a plain file, so only folders recurse; File.delete fails
        // on a non-empty folder.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // Its boolean result is ignored, so a failed delete goes unreported.
        file.delete();
    }

    /** Every file under dir, sub-folders included. */
    public static List<File> listFiles(File dir) {
        List<File> files = new ArrayList<>();
        // A null or unreadable dir yields an empty list, never null; folders themselves are left
        // out.
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    files.addAll(listFiles(child));
                } else {
                    files.add(child);
                }
            }
        }
        return files;
    }

    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Throwable ignore) {
        }
    }
}
