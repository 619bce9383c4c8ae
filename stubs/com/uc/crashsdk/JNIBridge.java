// Stand-in for the native crash library (libcrashsdk), which can't be built here: keeps the values it is handed and does the file work in Java.
package com.uc.crashsdk;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

public class JNIBridge {
    /** Values handed to the native side, by key. */
    static final Map<Integer, Object> values = new HashMap<>();
    private static final Map<Integer, RandomAccessFile> openFiles = new HashMap<>();
    private static final Map<Integer, FileLock> locks = new ConcurrentHashMap<>();
    private static int nextHandle = 1;

    public static synchronized void set(int key, String value) {
        values.put(key, value);
    }

    public static synchronized void set(int key, boolean value) {
        values.put(key, value);
    }

    public static synchronized void set(int key, long value) {
        values.put(key, value);
    }

    public static synchronized long nativeSet(int key, long value, String text, Object extra) {
        values.put(key, text == null ? (Object) value : value + ":" + text);
        return 1L;
    }

    /** 15 asks whether the retained marker exists, 16 deletes it; other commands are accepted. */
    public static synchronized long cmd(int command) {
        File marker = new File(SdkStateManager.getDumpPath() + ".marker");
        if (command == 15) {
            return marker.exists() ? 1L : 0L;
        }
        if (command == 16) {
            marker.delete();
        }
        return 0L;
    }

    public static synchronized long nativeCmd(int command, long value, String text, Object extra) {
        values.put(-command, value);
        return 0L;
    }

    public static synchronized void nativeSetForeground(boolean foreground) {
        values.put(-100, foreground);
    }

    public static boolean nativeIsCrashing() {
        return false;
    }

    public static boolean nativeChangeState(String path, String state, boolean rewrite) {
        try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
            file.write(state.getBytes());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static synchronized int nativeOpenFile(String path) {
        try {
            openFiles.put(nextHandle, new RandomAccessFile(path, "rw"));
            return nextHandle++;
        } catch (Exception e) {
            return -1;
        }
    }

    public static boolean nativeLockFile(int handle, boolean lock) {
        try {
            if (lock) {
                locks.put(handle, openFiles.get(handle).getChannel().lock());
            } else {
                locks.remove(handle).release();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static synchronized void nativeCloseFile(int handle) {
        RandomAccessFile file = openFiles.remove(handle);
        try {
            if (file != null) {
                file.close();
            }
        } catch (Exception e) {
            // closing a handle that failed is not an error for the caller
        }
    }
}
