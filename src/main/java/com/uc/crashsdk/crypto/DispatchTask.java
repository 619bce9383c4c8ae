/*
 * Carries an integer message type and optional arguments, and routes the type to the static
 * handler that owns its range. run() serves fire-and-forget messages, and execute() serves the
 * types whose handlers return a boolean. TaskScheduler wraps each Runnable it posts in one of
 * these with type 10, so the Handler thread calls back into TaskScheduler.runPending.
 * StartupMonitor posts type 500 for its delayed check. An unmatched type only logs a line built
 * from toString().
 */
package com.uc.crashsdk.crypto;

import com.uc.crashsdk.CrashCounterStore;
import com.uc.crashsdk.CrashHandler;
import com.uc.crashsdk.CrashRecordStore;
import com.uc.crashsdk.SdkStateManager;

public class DispatchTask implements Runnable {

    private static final boolean ASSERTIONS_DISABLED = true;
    /**
     * Picks the branch in both run() and execute(); each type belongs to only one of them, so 500,
     * for example, is handled by run() but falls to the logging default in execute().
     */
    private final int msgType;
    /**
     * Stays null with the one-argument constructor; handlers that read it, such as
     * TaskScheduler.runPending reading args[0], depend on the caller using the two-argument form.
     */
    private final Object[] args;
    /**
     * Source table for decode(); each message string is a fixed index slice XORed with its own
     * key.
     */
    private static short[] encoded = new short[]{9931, 9968, 9973, 9968, 9969, 9961, 9968, 9918, 9965, 9959, 9968,
            9981, 9918, 9964, 9963, 9968, 9968, 9983, 9980, 9970, 9979, 9892, 9918, 1486, 1503, 1484, 1502, 1477, 1502,
            1481, 1478, -20842, -20819, -20824, -20819, -20820, -20812, -20819, -20765, -20830, -20816, -20806, -20819,
            -20832, -20765, -20815, -20810, -20819, -20819, -20830, -20831, -20817, -20826, -20743, -20765, -19491,
            -19508, -19489, -19507, -19498, -19507, -19494, -19499, 18842, 18875, 18873, 18862, 18867, 18869, 18868,
            18821};

    public DispatchTask(int type) {
        msgType = type;
        args = null;
    }

    public DispatchTask(int type, Object[] params) {
        msgType = type;
        args = params;
    }

    /**
     * Runs on whichever Handler thread the task was posted to. Types 100-104, 10, 500, 201-202,
     * 700, 800, 301-303 and 401-416 (without 404) each map to one owner.
     */
    public void run() {
        switch (msgType) {
            case 100:
            case 101:
            case 102:
            case 103:
            case 104:
                SdkStateManager.handleMessage(msgType);
                break;

            case 10:
                TaskScheduler.runPending(msgType, args);
                break;

            case 500:
                StartupMonitor.runCheck(msgType);
                break;

            case 201:
            case 202:
                CrashRecordStore.handleCommand(msgType);
                break;

            case 700:
                CrashCounterStore.handleMessage(msgType);
                break;

            case 800:
                FileUtils.handleMessage(msgType);
                break;

            case 301:
            case 302:
            case 303:
                StatsManager.handleMessage(msgType, args);
                break;

            case 401:
            case 402:
            case 403:
            case 405:
            case 406:
            case 407:
            case 408:
            case 409:
            case 410:
            case 411:
            case 412:
            case 413:
            case 414:
            case 415:
            case 416:
                CrashHandler.handleMessage(msgType, args);
                break;

            // With ASSERTIONS_DISABLED fixed at true the throw below is skipped, so an unknown
            // type is logged and otherwise ignored.
            default:
                String desc = new StringBuilder(decode(31, 55, -20797))
                    .append(toString()).toString();
                Logger.d(decode(55, 63, -19522), desc);
                if (!ASSERTIONS_DISABLED) {
                    throw new AssertionError();
                }
                break;
        }
    }

    /**
     * Synchronous counterpart to run() for the query types 451-452, 751-756 and 351-354, returning
     * the handler's answer; any other type logs and returns false.
     */
    public final boolean execute() {
        boolean result;
        switch (msgType) {
            case 451:
            case 452:
                result = CrashHandler.handleQuery(msgType, args);
                break;
            case 751:
            case 752:
            case 753:
            case 754:
            case 755:
            case 756:
                result = CrashCounterStore.handleTask(msgType, args);
                break;
            case 351:
            case 352:
            case 353:
            case 354:
                result = StatsManager.handleTask(msgType, args);
                break;
            default:
                String desc = new StringBuilder(decode(0, 23, 9886))
                    .append(toString()).toString();
                Logger.d(decode(23, 31, 1453), desc);
                if (!ASSERTIONS_DISABLED) {
                    throw new AssertionError();
                }
                result = false;
                break;
        }
        return result;
    }

    /**
     * Adds the message type after Object's class@hash form, which is what lets the default-branch
     * log lines show which type went unmatched.
     */
    public String toString() {
        return super.toString() + decode(63, 71, 18906) + msgType;
    }

    // XOR-decodes a slice of the encoded table
    private static String decode(int start, int end, int xorKey) {
        // Each char is encoded[start + i] XOR xorKey for i from 0 to end - start - 1; end must not
        // exceed encoded.length or the array access throws.
        int len = end - start;
        char[] chars = new char[len];
        for (int i = 0; i < len; i++) {
            chars[i] = (char)(encoded[start + i] ^ xorKey);
        }
        return new String(chars);
    }
}
