/*
 * Holds an exclusive file lock on a fixed file under the app's root directory. Its owner can check
 * whether this process holds it. Creating the singleton starts acquisition on a new background
 * thread. The state field moves from 0 to 1 when acquisition starts, then to 2 once a valid lock
 * is held, or back to 0 on any exception. isLocked returns true only in state 2 and starts a new
 * acquisition when it finds state 0. The acquired FileLock is kept in a static field and its
 * stream is left open.
 */
package com.efs.sdk.base.core.dispatch;

import android.content.Context;

import com.efs.sdk.base.core.controller.ControllerCenter;
import com.efs.sdk.base.core.util.AppFileLocator;
import com.efs.sdk.base.core.util.Log;
import com.efs.sdk.base.core.util.ProcessUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.channels.FileLock;

public final class LogFileLock {
    /**
     * Holding this reference keeps the lock object reachable after the acquiring thread ends.
     */
    static FileLock lock;
    private static short[] encoded = {7593, 7594, 7615, 7650, 7615, 7593, 7586, 7592, 7571, 7584, 7587, 7595, 1169, 1175,
            1180, 1187, 1164, 1161, 1152, 1193, 1162, 1158, 1166, 1221, 1174, 1169, 1156, 1175, 1169, 1220, 1221};
    /**
     * Volatile because the acquiring thread writes it while other threads read it in isLocked.
     */
    volatile int state = 0;

    /**
     * Runs when Holder's INSTANCE is initialised, so the first getInstance call starts the first
     * acquisition.
     */
    private LogFileLock() {
        acquireLock(ControllerCenter.getGlobalEnvStruct().mAppContext);
    }

    /**
     * In state 1 this returns false without starting another thread. A caller polling during
     * acquisition therefore never spawns a second one.
     */
    public final synchronized boolean isLocked() {
        if (this.state == 2) {
            return true;
        }
        if (this.state == 0) {
            acquireLock(ControllerCenter.getGlobalEnvStruct().mAppContext);
        }
        return false;
    }

    // state: 0 = not locked, 1 = acquiring, 2 = locked
    private void acquireLock(final Context context) {
        synchronized (this) {
            Log.w(decode(0, 12, 7628), decode(12, 31, 1253));
            // Set while holding the monitor and before the thread starts, so a concurrent isLocked
            // sees 1 rather than 0.
            this.state = 1;
            new Thread(new Runnable() {
                private final short[] encoded = {-22841, -22844, -22831, -22900, -22831, -22841, -22836, -22842, -22787,
                        -22834, -22835, -22843, -24644, -24662, -24671, -24661, -24669, -24672, -24660, -24668, -18778,
                        -18784, -18773, -18796, -18757, -18754, -18761, -18786, -18755, -18767, -18759, -18702, -18783,
                        -18761, -18756, -18762, -18754, -18755, -18767, -18759, -18702, -18783, -18777, -18767, -18761,
                        -18783, -18783, -18701, -18702, -18782, -18784, -18755, -18767, -18761, -18783, -18783, -18756,
                        -18765, -18753, -18761, -18712, -18702, -25714, -25720, -25725, -25668, -25709, -25706, -25697,
                        -25674, -25707, -25703, -25711, -25638, -25700, -25701, -25709, -25706, -25637, -25638};

                @Override
                public final void run() {
                    FileLock fileLock;
                    String tag = decode(0, 12, -22878);
                    try {
                        // The mkdirs and createNewFile results are not checked. If creation
                        // failed, opening the stream below throws and state goes back to 0.
                        File dir = AppFileLocator.getRootDir(context);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        File file = new File(dir.getPath() + File.separator + decode(12, 20, -24625));
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        // blocks until the lock file is held by this process
                        while (true) {
                            // Each pass opens a new stream, closed again unless it holds a valid
                            // lock. The loop repeats only if the returned lock is not valid.
                            FileOutputStream stream = new FileOutputStream(file);
                            try {
                                // FileChannel.lock blocks until no other process holds an
                                // overlapping lock. A second overlapping lock in the same JVM
                                // throws OverlappingFileLockException, which closes the stream and
                                // reaches the outer catch.
                                fileLock = stream.getChannel().lock();
                            } catch (Exception e) {
                                stream.close();
                                throw e;
                            }
                            // The static field is assigned before the validity check, so it can
                            // briefly refer to a lock that is about to be discarded.
                            LogFileLock.lock = fileLock;
                            if (fileLock.isValid()) {
                                break;
                            }
                            stream.close();
                        }
                        Log.w(tag, decode(20, 62, -18734) + ProcessUtil.getProcessInfo());
                        // Reached only after a valid lock, making isLocked return true from now
                        // on.
                        LogFileLock.this.state = 2;
                    } catch (Exception e) {
                        Log.w(tag, decode(62, 80, -25606) + e.getMessage());
                        // Resetting to 0 lets the next isLocked call start a fresh attempt.
                        LogFileLock.this.state = 0;
                    }
                }

                // The anonymous runnable uses its own table and copy of decode; the key arithmetic
                // matches the outer class's version.
                private String decode(int start, int end, int key) {
                    char[] chars = new char[end - start];
                    for (int index = 0; index < end - start; index++) {
                        chars[index] = (char) (encoded[start + index] ^ key);
                    }
                    return new String(chars);
                }
            }).start();
        }
    }

    // decodes a string from the XOR-encoded table
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encoded[start + index] ^ key);
        }
        return new String(chars);
    }

    /**
     * Creating INSTANCE runs the private constructor, which starts lock acquisition. The first
     * getInstance call therefore has that side effect.
     */
    public static final class Holder {
        private static final LogFileLock INSTANCE = new LogFileLock();

        public static LogFileLock getInstance() {
            return INSTANCE;
        }
    }
}
