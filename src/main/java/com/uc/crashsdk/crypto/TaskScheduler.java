/*
 * Lazily creates Handlers for four scheduler ids: 0 runs on a background-priority thread, 1 and 3
 * on default-priority threads, and 2 on the main looper. postDelayed wraps each Runnable in a
 * type-10 DispatchTask and records it in pending, keyed by the caller's Runnable, together with
 * the wrapper and the scheduler id. runPending removes the entry just before running the task,
 * cancel uses the entry to pull the wrapper from the right Handler, and isPending reports whether
 * an entry remains. Because the Handler only ever sees the wrapper, cancelling must go through
 * cancel with the original Runnable.
 */
package com.uc.crashsdk.crypto;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.HashMap;

public class TaskScheduler {

    private static final boolean ASSERTIONS_DISABLED = true;
    private static Handler normalHandler;
    private static Handler backgroundHandler;
    private static Handler workerHandler;
    private static Handler mainHandler;
    private static volatile HandlerThread normalThread;
    private static volatile HandlerThread backgroundThread;
    private static volatile HandlerThread workerThread;
    /**
     * Maps the caller's Runnable to {DispatchTask wrapper, Integer scheduler}. Posting the same
     * Runnable twice overwrites the first entry, so cancel then removes only the later wrapper and
     * the earlier post still runs.
     */
    private static final HashMap<Object, Object[]> pending = new HashMap<>();
    private static short[] encoded = new short[]{7800, 7779, 7782, 7779, 7778, 7802, 7779, 7725, 7801, 7781, 7807,
            7784, 7788, 7785, 7725, 7801, 7796, 7805, 7784, 7735, 7725, 8018, 8035, 8048, 8034, 8057, 8002, 8021, 8026,
            8019, 8058, 8054, 8053, 8025, 8048, 8063, 8053, 8061, 8052, 8035, 9903, 9886, 9869, 9887, 9860, 9919, 9896,
            9895, 9890, 9859, 9886, 9857, 9869, 9856, 9892, 9869, 9858, 9864, 9856, 9865, 9886, 8486, 8471, 8452, 8470,
            8461, 8502, 8481, 8494, 8484, 8459, 8471, 8493, 8452, 8459, 8449, 8457, 8448, 8471};

    /**
     * Ids outside 0-3 throw a RuntimeException whose message ends with the id. The null checks
     * here are unlocked, but the start methods recheck under the class lock, so each of ids 0, 1
     * and 3 gets at most one thread.
     */
    public static Handler getHandler(int scheduler) {
        switch (scheduler) {
            case 1:
                if (normalHandler == null) {
                    startNormalThread();
                }
                return normalHandler;

            case 0:
                if (backgroundHandler == null) {
                    startBackgroundThread();
                }
                return backgroundHandler;

            case 3:
                if (workerHandler == null) {
                    startWorkerThread();
                }
                return workerHandler;

            case 2:
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
                return mainHandler;

            default:
                throw new RuntimeException(new StringBuilder(decode(0, 21, 7693)).append(scheduler).toString());
        }
    }

    public static boolean postDelayed(int scheduler, Runnable runnable, long delayMs) {
        if (runnable == null) {
            return false;
        }

        Handler handler = getHandler(scheduler);
        if (handler == null) {
            return false;
        }

        // The Handler receives the wrapper, not the caller's Runnable, so execution passes through
        // runPending and the pending entry is cleared first.
        DispatchTask wrapper = new DispatchTask(10, new Object[]{runnable});
        synchronized (pending) {
            // The scheduler id is autoboxed to Integer here; cancel unboxes it to choose the
            // Handler.
            pending.put(runnable, new Object[]{wrapper, scheduler});
        }
        return handler.postDelayed(wrapper, delayMs);
    }

    public static void runPending(int msg, Object[] args) {
        if (msg != 10) {
            if (!ASSERTIONS_DISABLED) {
                throw new AssertionError();
            }
            return;
        }

        if (!ASSERTIONS_DISABLED) {
            if (args == null) {
                throw new AssertionError();
            }
        }

        Runnable runnable = (Runnable)args[0];
        // The entry is removed before the task runs, so isPending is already false inside the
        // task, and a cancel issued during the run has nothing to remove.
        synchronized (pending) {
            if (pending.get(runnable) != null) {
                pending.remove(runnable);
            }
        }

        runnable.run();
    }

    public static boolean post(int scheduler, Runnable runnable) {
        return postDelayed(scheduler, runnable, 0);
    }

    public static void cancel(Runnable runnable) {
        if (runnable == null) {
            return;
        }

        Object[] entry;
        synchronized (pending) {
            entry = pending.get(runnable);
        }

        if (entry == null) {
            return;
        }

        Handler handler;
        // Reads the Handler fields directly instead of calling getHandler, so cancelling never
        // starts a thread.
        switch ((Integer)entry[1]) {
            case 1:
                handler = normalHandler;
                break;
            case 0:
                handler = backgroundHandler;
                break;
            case 2:
                handler = mainHandler;
                break;
            case 3:
                handler = workerHandler;
                break;
            default:
                handler = null;
                break;
        }

        if (handler != null) {
            handler.removeCallbacks((Runnable)entry[0]);
        }

        // Checked again under the lock because runPending may have removed the entry between the
        // two locked sections.
        synchronized (pending) {
            if (pending.get(runnable) != null) {
                pending.remove(runnable);
            }
        }
    }

    public static boolean isPending(Runnable runnable) {
        if (runnable == null) {
            return false;
        }

        Object[] entry;
        synchronized (pending) {
            entry = pending.get(runnable);
        }

        return entry != null;
    }

    /**
     * Class-level synchronisation plus the recheck of the volatile field ensures concurrent first
     * calls start only one thread; getLooper blocks until the started thread has its Looper ready.
     */
    private static synchronized void startBackgroundThread() {
        if (backgroundThread == null) {
            backgroundThread = new HandlerThread(decode(21, 40, 7953), android.os.Process.THREAD_PRIORITY_BACKGROUND);
            backgroundThread.start();
            backgroundHandler = new Handler(backgroundThread.getLooper());
        }
    }

    private static synchronized void startNormalThread() {
        if (normalThread == null) {
            normalThread = new HandlerThread(decode(40, 61, 9964), android.os.Process.THREAD_PRIORITY_DEFAULT);
            normalThread.start();
            normalHandler = new Handler(normalThread.getLooper());
        }
    }

    private static synchronized void startWorkerThread() {
        if (workerThread == null) {
            workerThread = new HandlerThread(decode(61, 79, 8549), android.os.Process.THREAD_PRIORITY_DEFAULT);
            workerThread.start();
            workerHandler = new Handler(workerThread.getLooper());
        }
    }

    // XOR-decodes a slice of the encoded table
    private static String decode(int start, int end, int xorKey) {
        // Slice-and-XOR decoder over this class's own table, called only with fixed bounds from
        // the methods above.
        int len = end - start;
        char[] chars = new char[len];
        for (int i = 0; i < len; i++) {
            chars[i] = (char)(encoded[start + i] ^ xorKey);
        }
        return new String(chars);
    }
}
