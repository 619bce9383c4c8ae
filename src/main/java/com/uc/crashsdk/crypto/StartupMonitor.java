/*
 * Runs a periodic enablement check for the SDK. scheduleCheck posts a type-500 DispatchTask on
 * scheduler 0, whose run() reaches runCheck, which calls performCheck under checkLock and reports
 * lastResult through StatsManager. performCheck reads a three-field status record from a file
 * under the root path and trusts it for three days. Otherwise it sends an encrypted request
 * through requestCheck and rewrites the record with the new status, time and pid. The reply can
 * also carry settings that are routed to CrashHandler, StatsManager or the checkUrl cache.
 * isEnabled answers from the enabled flag after a local-only check that never contacts the server.
 */
package com.uc.crashsdk.crypto;

import android.os.Process;

import com.uc.crashsdk.CrashHandler;
import com.uc.crashsdk.CrashRecordStore;
import com.uc.crashsdk.CrashSdk;
import com.uc.crashsdk.SdkStateManager;

import java.util.Locale;

public class StartupMonitor {

    private static final boolean ASSERTIONS_DISABLED = true;
    /**
     * Result of the latest evaluation. It starts true and is set back to true each time an
     * evaluation passes the early returns, so a missing or stale record does not disable anything
     * by itself.
     */
    private static boolean enabled = true;
    /**
     * Set to true when a non-local check begins and not reset in this class, which limits the
     * server request to once per process. Later calls, including local ones from isEnabled, then
     * return false at once and leave enabled unchanged.
     */
    private static boolean busy = false;
    private static String tagSuffix = "hsdk";
    private static String tagMiddle = "alid ";
    /**
     * Outcome code of the last runCheck, passed to StatsManager.recordEvent when non-empty; it is
     * cleared before each run, so a check that exits early reports nothing.
     */
    private static String lastResult;
    /**
     * Cached request URL; writes happen under checkUrlLock, but getCheckUrl reads it without the
     * lock on its fast path.
     */
    private static String checkUrl;
    private static short[] encoded = new short[]{2874, 1026, 8950, 8938, 8948, 5694, 66, 9010, 1954, 8018, 8007, 8016,
            1088, 1111, 1094, 1105, 1117, 1110, 1111, 1039, 5589, 5570, 5587, 5572, 5576, 5571, 5570, 5530, 5527, 9337,
            4683, 4703, 4697, 1697, 7100, 1671, 1683, 1664, 1748, 9647, 8656, 8644, 8663, 8576, 919, 961, 914, 919,
            982, 914, 919, 982, 7215, 6012, 7605, 7593, 7593, 7597, 679, 676, 684, 702, 697, 679, 2184, 2191, 2202,
            2191, 2190, 2185, 2199, 5400, 5383, 5380, 5377, 5387, 5393, 5405, 5402, 5380, 9549, 3373, 3374, 3366, 3377,
            3374, 3373, 3368, 3362, 3384, 5343, 5332, 5315, 6774, 6752, 6775, 3412, 3411, 3403, 1370, 1355, 1368, 1354,
            4911, 4915, 4915, 4919, 4916, 4989, 4968, 4968, 4898, 4917, 4917, 4907, 4904, 4896, 4969, 4914, 4906,
            4898, 4905, 4896, 4969, 4900, 4904, 4906, 9616, 9612, 9612, 9608, 9611, 9666, 9687, 9687, 9629, 9610,
            9610, 9620, 9623, 9631, 9623, 9611, 9686, 9613, 9621, 9629, 9622, 9631, 9686, 9627, 9623, 9621, 9730,
            9804, 9821, 9796, 9730, 9806, 9823, 9804, 9822, 9797, 9822, 9801, 9798, 9730, 9819, 9804, 9793, 9796,
            9801, 9804, 9817, 9800, 3211, 3223, 3226, 3215, 3229, 3220, 3209, 3222, 2770, 2761, 2757, 2764, 2755,
            2767, 2759, 672, 674, 703, 691, 693, 675, 675, 2152, 2171, 2156, 2157, 2167, 2161, 2160, 7692, 7705,
            7690, 7709, 5583, 5586, 5583, 5586, 5581, 5586, 5581, 7608, 7599, 7610, 7612, 1854, 1833, 1824, 1833,
            1837, 1855, 1833, 1904, 1910, 1905, 1889, 6330, 6333, 6320, 6319, 6329, 4038, 4033, 4059, 4042, 4061,
            2356, 2344, 3045, 3050, 3040, 3062, 3051, 3053, 3040};
    private static final Object checkLock = new Object();
    private static final Object checkUrlLock = new Object();

    public static void scheduleCheck() {
        // Waits 900 s when the primary flag is set and 90 s otherwise; multiplying by 1000 gives
        // milliseconds, e.g. 90 * 1000 = 90000.
        long delayMs = (SdkStateManager.isPrimaryFlagSet() ? 900L : 90L) * 1000;
        TaskScheduler.postDelayed(0, new DispatchTask(500), delayMs);
    }

    public static void runCheck(int msg) {
        if (msg != 500) {
            if (!ASSERTIONS_DISABLED) {
                throw new AssertionError();
            }
            return;
        }
        // checkLock serialises whole checks, so lastResult belongs to one run at a time; outside
        // the main process the check is local-only and never reaches the server.
        synchronized (checkLock) {
            lastResult = null;
            performCheck(!SdkStateManager.isMainProcess());
            if (FileUtils.isNotEmpty(lastResult)) {
                StatsManager.recordEvent(lastResult);
            }
        }
    }

    /**
     * Joins two decoded fragments with the two plain fields; any exception is reported and an
     * empty tag is returned.
     */
    public static String getTag() {
        try {
            return decode(96, 99, 3389) + tagMiddle + decode(99, 103, 1337) + tagSuffix;
        } catch (Throwable e) {
            FileUtils.handleException(e);
            return "";
        }
    }

    private static boolean performCheck(boolean localOnly) {
        if (busy) {
            return false;
        }
        // A remote check claims busy before any of the returns below, so even a check that stops
        // at the next conditions blocks later ones.
        busy = !localOnly;

        // When extraInfo equals a fixed string and bit 536870912 (1 << 29) is set, the whole check
        // is skipped.
        if (CrashRecordStore.extraInfo.equals(decode(2, 5, 8900))) {
            if (SdkStateManager.hasFlag(536870912)) {
                return false;
            }
        }

        if (!SdkStateManager.shouldRetryInit()) {
            return false;
        }

        String rootPath = SdkStateManager.getRootPath();
        // The record must hold exactly three fields: status, timestamp in ms and pid. Anything
        // else, including an empty or missing file, forces a refresh with time and pid of zero.
        String data = CrashLog.readText(rootPath);
        long recordTime;
        int savedPid;
        String status;
        boolean refresh;

        if (FileUtils.isNotEmpty(data)) {
            // A limit of 4 lets a fourth field appear, so a record with extra separators fails the
            // length-3 test instead of being folded into the pid.
            String[] parts = data.split(decode(5, 6, 5662), 4);
            if (parts.length != 3) {
                recordTime = 0L;
                savedPid = 0;
                status = null;
                refresh = true;
            } else {
                status = parts[0];
                recordTime = FileUtils.parseLong(parts[1], false);
                savedPid = (int) FileUtils.parseLong(parts[2], false);
                refresh = false;
            }
        } else {
            recordTime = 0L;
            savedPid = 0;
            status = null;
            refresh = true;
        }

        enabled = true;
        // 259200000 ms is 3 * 24 * 3600 * 1000. A zero recordTime from a missing record is always
        // older than that, so refresh stays true.
        if ((System.currentTimeMillis() - recordTime) < 259200000) { // 3 days
            // Within three days there are four cases. One status value keeps enabled and skips the
            // refresh. A second disables and skips it. A third disables but still refreshes. Any
            // other value refreshes with enabled left true.
            if (!decode(6, 7, 45).equals(status)) {
                if (!decode(7, 8, 8960).equals(status)) {
                    if (decode(8, 9, 1939).equals(status)) {
                        enabled = false;
                    }
                    refresh = true;
                } else {
                    enabled = false;
                    refresh = false;
                }
            } else {
                refresh = false;
            }
        } else {
            refresh = true;
        }

        if (refresh && !localOnly) {
            // If the record was written by this same process, the refresh is not retried, which
            // prevents repeated server calls within one process.
            if (savedPid == Process.myPid()) {
                return false;
            }

            lastResult = decode(9, 12, 7970);
            String response = requestCheck();
            // A reply without the required marker counts as a failure, with different codes for no
            // reply and an unexpected one. The record is left unwritten, so a later process will
            // try again.
            if (response == null || !response.contains(decode(12, 20, 1074))) {
                String errorStatus;
                if (response != null) {
                    errorStatus = decode(93, 96, 6661);
                } else {
                    errorStatus = decode(90, 93, 5297);
                }
                lastResult = errorStatus;
                return false;
            }

            String newStatus;
            if (response.contains(decode(20, 29, 5543))) {
                enabled = true;
                newStatus = decode(29, 30, 9238);
                lastResult = decode(30, 33, 4650);
            } else {
                // A negative reply disables; the new status and result code depend on whether the
                // stored status equals one particular value.
                enabled = false;
                if (decode(33, 34, 1680).equals(status)) {
                    newStatus = decode(34, 35, 7054);
                    lastResult = decode(35, 39, 1766);
                } else {
                    newStatus = decode(39, 40, 9630);
                    lastResult = decode(40, 44, 8625);
                }
            }
            // Persists status, current time and pid in the same three-field format parsed above,
            // so checks in the next three days can skip the network.
            CrashLog.writeText(rootPath, String.format(Locale.US,
                    decode(44, 52, 946), newStatus, System.currentTimeMillis(), Process.myPid()));

            if (FileUtils.isNotEmpty(response)) {
                // Reads at most 30 entries. Each entry is split only at the first key separator,
                // so values may contain that character. URL values are applied only when they
                // start with a fixed prefix.
                for (String part : response.split(decode(52, 53, 7247), 30)) {
                    String[] kv = part.split(decode(53, 54, 5953), 2);
                    if (kv.length == 2) {
                        String key = kv[0].trim();
                        String value = kv[1].trim();
                        boolean isUrl = FileUtils.isNotEmpty(value) && value.startsWith(decode(54, 58, 7645));
                        if (decode(58, 64, 715).equals(key)) {
                            if (isUrl) {
                                CrashHandler.setUploadUrl(value);
                            }
                        } else if (decode(64, 71, 2299).equals(key)) {
                            if (isUrl) {
                                StatsManager.saveStatsUrl(value);
                            }
                        } else if (decode(71, 80, 5480).equals(key)) {
                            if (isUrl) {
                                synchronized (checkUrlLock) {
                                    checkUrl = value;
                                    // Writing the URL to the dump directory lets getCheckUrl pick
                                    // it up again in a later process.
                                    CrashLog.writeText(SdkStateManager.getDumpDirPath(), value + decode(80, 81, 9543));
                                }
                            }
                        } else if (decode(81, 90, 3393).equals(key)) {
                            CrashHandler.applyServerConfig(value);
                        }
                    }
                }
            }
            return true;
        }
        // With no refresh needed, or in local-only mode, the stored status alone has already
        // decided enabled.
        return true;
    }

    /**
     * Returns the cached URL, or otherwise reads a file from the dump directory, passing a string
     * that depends on the region. The result is cached even when empty, and an empty cache makes
     * the next call read the file again.
     */
    private static String getCheckUrl() {
        String url = checkUrl;
        if (FileUtils.isEmpty(url)) {
            synchronized (checkUrlLock) {
                String defaultUrl = decode(103, 127, 4935);
                if (CrashSdk.isInternational()) {
                    defaultUrl = decode(127, 153, 9720);
                }
                defaultUrl += decode(153, 175, 9773);
                url = FileUtils.readFile(SdkStateManager.getDumpDirPath(), defaultUrl, true);
                checkUrl = url;
            }
        }
        return url;
    }

    /**
     * Makes the next getCheckUrl go back to the file.
     */
    public static void clearCheckUrl() {
        synchronized (checkUrlLock) {
            checkUrl = null;
        }
    }

    // key material part (placeholder values)
    static byte[] getKeyPart() {
        byte[] part = new byte[4];
        part[0] = 0;
        part[1] = 0;
        part[2] = 0;
        part[3] = 0;
        return part;
    }

    /**
     * Builds the request body from key-value pairs: app id, package, process, version, region and
     * fixed fields. It encrypts the body with a 16-byte key, posts it to getCheckUrl and decrypts
     * the reply with the same key. A failure at any step returns null, which performCheck treats
     * as no reply.
     */
    private static String requestCheck() {
        StringBuilder sb = new StringBuilder();
        String appId = CrashSdk.getAppId();
        appendPair(sb, decode(175, 183, 3323), appId);
        String packageName = CrashRecordStore.packageName;
        appendPair(sb, decode(183, 190, 2722), packageName);
        String processName = CrashHandler.getProcessName();
        appendPair(sb, decode(190, 197, 720), processName);
        String versionName = CrashRecordStore.getVersionName();
        appendPair(sb, decode(197, 204, 2078), versionName);
        appendPair(sb, decode(204, 208, 7791), decode(208, 215, 5628));
        appendPair(sb, decode(215, 219, 7643), decode(219, 226, 1868));

        String region;
        if (CrashSdk.isInternational()) {
            region = decode(226, 230, 1796);
        } else {
            region = decode(230, 235, 6364);
        }
        appendPair(sb, decode(235, 240, 4015), region);
        appendPair(sb, decode(240, 242, 2395), decode(242, 249, 2948));

        String json = sb.toString();
        // Key layout: bytes 0-3 come from StatsManager's key bytes, 4-7 from the cipher's magic,
        // 8-11 from getKeyPart and 12-15 from the signature; the same array must decrypt the
        // reply.
        byte[] keyMaterial = new byte[16];
        byte[] baseKey = StatsManager.getKeyBytes();
        CrashCipher.copyFourBytes(keyMaterial, 0, baseKey);
        CrashCipher.copyFourBytes(keyMaterial, 4, CrashCipher.getMagic());
        CrashCipher.copyFourBytes(keyMaterial, 8, getKeyPart());
        byte[] sig = CrashRecordStore.getSignatureBytes();
        CrashCipher.copyFourBytes(keyMaterial, 12, sig);

        byte[] encrypted = null;
        try {
            encrypted = CrashCipher.crypt(json.getBytes(), keyMaterial, true);
        } catch (Throwable e) {
            FileUtils.handleException(e);
        }
        if (encrypted == null) {
            return null;
        }

        String url = getCheckUrl();
        if (url == null) {
            return null;
        }

        byte[] reply = CrashCipher.uploadData(url, encrypted, false);
        if (reply == null) {
            return null;
        }

        byte[] result = null;
        try {
            result = CrashCipher.crypt(reply, keyMaterial, false);
        } catch (Throwable e) {
            FileUtils.handleException(e);
        }
        if (result != null) {
            return new String(result);
        }
        return null;
    }

    /**
     * Writes the key and the value with fixed separators, and adds the leading pair separator only
     * before the second and later pairs.
     */
    private static StringBuilder appendPair(StringBuilder sb, String key, String value) {
        if (sb.length() > 0) {
            sb.append(decode(0, 1, 2906));
        }
        sb.append(key);
        sb.append(decode(1, 2, 1087));
        sb.append(value);
        return sb;
    }

    /**
     * Native-wired or isolated processes always count as enabled. Otherwise a local-only check
     * updates enabled from the stored record, and any exception leaves the previous value.
     */
    public static boolean isEnabled() {
        try {
            if (CrashHandler.isNativeWired() || SdkStateManager.isIsolatedProcess()) {
                return true;
            }
            performCheck(true);
        } catch (Throwable e) {
            // ignore
        }
        return enabled;
    }

    // XOR-decodes a slice of the encoded table
    private static String decode(int start, int end, int xorKey) {
        // Same slice-and-XOR scheme as in DispatchTask, applied to this class's own table.
        int len = end - start;
        char[] chars = new char[len];
        for (int i = 0; i < len; i++) {
            chars[i] = (char)(encoded[start + i] ^ xorKey);
        }
        return new String(chars);
    }
}
