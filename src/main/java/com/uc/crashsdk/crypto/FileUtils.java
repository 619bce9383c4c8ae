package com.uc.crashsdk.crypto;

import android.content.Context;
import android.util.Log;

import com.uc.crashsdk.CrashSdk;
import com.uc.crashsdk.SdkStateManager;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.security.MessageDigest;
import java.util.ArrayList;

/**
 * File, text and context helpers shared by the SDK classes.
 */
public class FileUtils {

    /** The running Application, as the framework's ActivityThread holds it. */
    public static Context getAppContext() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            return (Context) activityThread.getMethod("currentApplication").invoke(null);
        } catch (Throwable th) {
            handleException(th);
            return null;
        }
    }

    public static String getBaseDir() {
        return getAppContext().getFilesDir().getAbsolutePath();
    }

    public static String getApkPath() {
        return getAppContext().getApplicationInfo().sourceDir;
    }

    public static void handleException(Throwable th) {
        if (CrashSdk.isDebug()) {
            Log.w("crashsdk", "exception", th);
        }
    }

    /** The native setup is done once the runtime state has been handed on. */
    public static void finishSetup() {
        SdkStateManager.sdkReady = true;
    }

    static void handleMessage(int msg) {
        Logger.d("", "unhandled message " + msg);
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Throwable th) {
            handleException(th);
        }
    }

    public static boolean deleteFile(File file) {
        return file != null && file.delete();
    }

    public static boolean fileExists(String path) {
        return !isEmpty(path) && new File(path).exists();
    }

    /** Parses a decimal number; null or bad text gives 0, logged unless quiet. */
    public static long parseLong(String text, boolean quiet) {
        if (isEmpty(text)) {
            return 0L;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            if (!quiet) {
                handleException(e);
            }
            return 0L;
        }
    }

    /** Lower-case hex MD5 of the text, or null when no digest is available. */
    public static String hashString(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 255));
            }
            return sb.toString();
        } catch (Throwable th) {
            handleException(th);
            return null;
        }
    }

    /** The whole file as text, or null when it can't be read. */
    public static String readText(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        FileReader reader = null;
        try {
            reader = new FileReader(file);
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[1024];
            int read;
            while ((read = reader.read(buf)) > 0) {
                sb.append(buf, 0, read);
            }
            return sb.toString();
        } catch (Throwable th) {
            handleException(th);
            return null;
        } finally {
            closeQuietly(reader);
        }
    }

    /** Replaces the file's content, creating its folder first. */
    public static boolean writeText(File file, String text) {
        FileWriter writer = null;
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            writer = new FileWriter(file);
            writer.write(text == null ? "" : text);
            return true;
        } catch (Throwable th) {
            handleException(th);
            return false;
        } finally {
            closeQuietly(writer);
        }
    }

    /** At most maxBytes from the start of the file, or null when it can't be read. */
    public static String readFileHead(File file, int maxBytes, boolean trim) {
        if (!file.isFile()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] buf = new byte[maxBytes];
            int total = 0;
            int read;
            while (total < maxBytes && (read = in.read(buf, total, maxBytes - total)) > 0) {
                total += read;
            }
            String text = new String(buf, 0, total);
            return trim ? text.trim() : text;
        } catch (Throwable th) {
            handleException(th);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /** Up to limit lines from the start of the file; a missing file gives none. */
    public static ArrayList<String> readLines(File file, int limit) {
        ArrayList<String> lines = new ArrayList<>();
        if (!file.isFile()) {
            return lines;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line;
            while (lines.size() < limit && (line = reader.readLine()) != null) {
                lines.add(line);
            }
        } catch (Throwable th) {
            handleException(th);
        } finally {
            closeQuietly(reader);
        }
        return lines;
    }

    /** The last line saved in the file at path, or defaultValue when there is none. */
    static String readFile(String path, String defaultValue, boolean trim) {
        String text = readText(new File(path));
        if (text != null && trim) {
            text = text.trim();
        }
        if (isEmpty(text)) {
            return defaultValue;
        }
        return text.substring(text.lastIndexOf('\n') + 1).trim();
    }

    /** Like readFile, but a missing value is first saved to the file. */
    static String loadOrCreateFile(String path, String defaultValue, boolean trim) {
        String text = readFile(path, null, trim);
        if (isEmpty(text)) {
            writeText(new File(path), defaultValue);
            return defaultValue;
        }
        return text;
    }
}
