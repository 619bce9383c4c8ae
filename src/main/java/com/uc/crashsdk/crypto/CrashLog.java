package com.uc.crashsdk.crypto;

import java.io.File;
import java.io.FileWriter;

/**
 * Small text files of the SDK kept by path: the check record and the saved server URLs.
 */
public class CrashLog {
    static String readText(String path) {
        return FileUtils.readText(new File(path));
    }

    static boolean writeText(String path, String text) {
        return FileUtils.writeText(new File(path), text);
    }

    static boolean append(String path, String text) {
        FileWriter writer = null;
        try {
            new File(path).getParentFile().mkdirs();
            writer = new FileWriter(path, true);
            writer.write(text);
            return true;
        } catch (Throwable th) {
            FileUtils.handleException(th);
            return false;
        } finally {
            FileUtils.closeQuietly(writer);
        }
    }
}
