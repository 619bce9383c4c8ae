/*
 * Keeps SDK usage statistics in files under the tag-files directory and uploads them to a remote
 * endpoint. Three stores are used: one timestamped stats file updated by recordEvent and the scene
 * handler, per-key records buffered in recordsByKey by recordStat and folded with a file by
 * loadRecords, and entry records upserted by updateEntry and sent by sendRecords. The public
 * schedule methods post DispatchTask ids to TaskScheduler or hand them to
 * SdkStateManager.runWithLock, and handleMessage and handleTask carry out the file work for those
 * same ids. Records travel as StatsRecord lines built by serialize and read back by parse, and
 * values from putPending are copied into each newly built record. Uploads go through uploadStats
 * or sendEncrypted, which hash, optionally encrypt and post the payload.
 */
package com.uc.crashsdk.crypto;

import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.util.SparseArray;

import com.uc.crashsdk.CrashHandler;
import com.uc.crashsdk.CrashRecordStore;
import com.uc.crashsdk.CrashSdk;
import com.uc.crashsdk.JNIBridge;
import com.uc.crashsdk.SdkStateManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class StatsManager {
    /**
     * Writes one name/value pair as the name, a fixed separator, the value and a fixed terminator;
     * serialize builds whole lines out of these pairs.
     */
    private static final void appendEntry(StringBuilder builder, String k, String v) {
        builder.append(k);
        builder.append( decodeString(461, 462, 8645));
        builder.append(v);
        builder.append( decodeString(462, 463, 7006));
    }
    /**
     * Character table read only through decodeString, where each slot is XORed with a per-call key
     * to give one char.
     */
    private static final short[] keyTable = {314, 318, 317, 322, 1471, 1534, 1501, 741, 756, 743, 757, 750, 678, 756, 743, 754, 739, 6328, 6313, 6389, 6316, 6330, 4394, 4406, 4392, 3820, 3834, 8880, 8886, 8928, 8883, 8884, 8865, 8884, 8928, 8873, 8883, 8928, 8868, 8873, 8883, 8865, 8866, 8876, 8869, 8868, 5644, 5642, 5653, 5635, 3651, 3654, 3654, 3698, 3668, 3697, 3670, 3651, 3670, 3691, 3663, 3666, 3662, 3598, 3586, 3664, 3655, 3651, 3654, 3586, 3654, 3651, 3670, 3651, 3608, 3586, 3489, 3511, 9184, 9165, 9183, 9176, 9100, 9177, 9180, 9152, 9155, 9165, 9160, 9100, 9180, 9157, 9160, 9100, 9157, 9183, 9100, 9097, 9160, 548, 546, 7356, 7344, 7340, 746, 754, 756, 729, 735, 4408, 4390, 4384, 1552, 1542, 1247, 1274, 1254, 1253, 1259, 1262, 1194, 1262, 1263, 1254, 1278, 1259, 1194, 1199, 1262, 1194, 1273, 1190, 1194, 1255, 1251, 1252, 1194, 1251, 1252, 1278, 1263, 1272, 1276, 1259, 1254, 1200, 1194, 1199, 1262, 1194, 1273, 1330, 1316, 5762, 5767, 5767, 5811, 5781, 5808, 5783, 5762, 5783, 5802, 5774, 5779, 5775, 5839, 5827, 5776, 5762, 5781, 5766, 5827, 5767, 5762, 5783, 5762, 5849, 5827, 941, 939, 926, 904, 4049, 4052, 4052, 4081, 4037, 4036, 4056, 4067, 4036, 4049, 4036, 3996, 3984, 4034, 4053, 4049, 4052, 3984, 4052, 4049, 4036, 4049, 3978, 3984, 794, 782, 785, 781, 4538, 4524, 1088, 1093, 1093, 1120, 1108, 1109, 1097, 1138, 1109, 1088, 1109, 1037, 1025, 1106, 1088, 1111, 1092, 1025, 1093, 1088, 1109, 1088, 1051, 1025, 8481, 8497, 8502, 6251, 6253, 3715, 3739, 3741, 5202, 5215, 5215, 5548, 5547, 5546, 1966, 1965, 1960, 5320, 5316, 5317, 7567, 7559, 7554, 7511, 7519, 7518, 9498, 9494, 9491, 7654, 7657, 7662, 7663, 4883, 4892, 4895, 4890, 3782, 3776, 3783, 215, 195, 208, 7274, 7283, 7282, 6638, 6640, 6639, 1335, 1319, 1334, 9512, 9519, 9518, 2559, 2540, 2541, 5237, 5218, 5223, 1490, 1501, 1493, 3750, 3753, 3749, 3891, 3900, 3889, 3892, 6235, 6228, 6233, 6232, 9049, 9024, 9029, 7039, 7014, 7029, 9981, 9972, 9975, 400, 392, 410, 4627, 4638, 4633, 9693, 9680, 9682, 334, 323, 343, 5070, 5070, 5060, 9376, 9401, 9376, 108, 117, 98, 4798, 4775, 4785, 1378, 1403, 1403, 597, 579, 602, 6368, 6377, 6383, 4779, 4789, 4772, 3807, 3776, 3776, 3072, 3084, 3101, 3149, 3078, 3080, 3092, 3149, 3076, 3102, 3149, 3075, 3074, 3097, 3149, 3102, 3080, 3097, 3149, 3098, 3076, 3097, 3077, 3159, 3149, 7341, 7356, 7343, 7357, 7334, 7357, 7338, 7333, 209, 211, 194, 3977, 4021, 4193, 4196, 4106, 4119, 4099, 4187, 4119, 4160, 4219, 4119, 4192, 4119, 4197, 4199, 423, 4078, 4053, 3976, 4072, 763, 750, 705, 724, 713, 726, 709, 640, 713, 723, 640, 707, 722, 705, 723, 712, 713, 718, 711, 652, 640, 723, 715, 713, 720, 640, 723, 724, 705, 724, 640, 710, 719, 722, 640, 6286, 6303, 6284, 6302, 6277, 6302, 6281, 6278, 1825, 8696, 6974, 7271, 7286, 7269, 7287, 7276, 7204, 7264, 7265, 7280, 7269, 7277, 7272, 7204, 7281, 7284, 7272, 7275, 7269, 7264, 1276, 1260, 1206, 1263, 1273, 5404, 5388, 5387, 4607, 4585, 7197, 7184, 7178, 7192, 7195, 7189, 7196, 7257, 7194, 7179, 7177, 7257, 7178, 7181, 7192, 7181, 7257, 7189, 7190, 7198, 7598, 7615, 7613, 9127, 9142, 9127, 5478, 5495, 7804, 5629, 5605, 5603, 2893, 2895, 2910, 1589, 7422, 7418, 7399, 106, 93, 72, 87, 74, 76, 81, 86, 95, 24, 92, 89, 76, 89, 75, 2, 24, 8233, 8255, 9554, 9571, 9571, 9552, 9595, 9592, 9520, 9505, 9507, 9506, 9511, 5242, 5222, 5222, 5218, 5217, 5160, 5181, 5181, 5218, 5226, 5183, 5243, 5244, 5222, 5246, 5180, 5223, 5233, 5221, 5239, 5232, 5180, 5233, 5245, 5247, 8033, 8061, 8061, 8057, 8058, 7987, 7974, 7974, 8057, 8049, 7975, 8060, 8042, 8062, 8044, 8043, 7975, 8042, 8038, 8036, 593, 543, 526, 535, 593, 520, 591, 593, 541, 524, 543, 525, 534, 522, 524, 543, 541, 533, 593, 523, 526, 530, 529, 543, 538, 577, 541, 534, 533, 579, 5540, 5620, 5612, 5613, 5567, 9814, 9733, 9733, 9753, 9748, 9805, 9414, 9345, 9360, 9360, 9437, 8843, 8904, 8899, 8910, 8848, 8908, 8904, 8926, 2665, 2670, 2672, 2598, 2620, 5963, 5955, 5915, 5961, 5982, 5960, 5963, 5972, 5973, 5960, 5982, 5915, 5970, 5960, 5915, 5982, 5974, 5963, 5967, 5954, 5914, 8483, 8491, 8563, 8481, 8502, 8480, 8483, 8508, 8509, 8480, 8502, 8553, 8563, 3154, 3141, 3156, 3139, 3151, 3140, 3141, 3101, 3088, 3516, 3500, 3499, 7045, 7048, 7041, 2850, 2848, 2865, 6877, 6864, 6858, 2796, 2793, 2797, 5562, 5552, 5564, 5345, 7165, 4148, 4099, 4118, 4105, 4116, 4114, 4111, 4104, 4097, 4166, 4098, 4103, 4114, 4103, 4117, 4188, 4166, 9513, 9535, 6460, 6439, 6434, 6439, 6438, 6462, 6439, 2808, 2729, 2733, 2808, 2729, 2808, 2813, 2733, 2815, 2805, 2805, 2815, 8250, 8240, 8301, 8302, 8249, 8255, 8249, 8251, 8251, 8252, 8255, 8300, 9007, 8990, 8990, 9005, 8966, 8965, 9037, 9052, 9054, 9055, 9050, 9194, 9142, 9149, 9150, 9192, 8692, 8612, 8636, 8637, 8687, 8390, 8341, 8341, 8329, 8324, 8413, 2976, 3047, 3062, 3062, 3003, 9487, 9548, 9543, 9546, 9492, 9544, 9548, 9562, 7548, 7547, 7525, 7475, 7465, 4734, 4712, 4649, 4731, 4716, 4730, 4729, 4710, 4711, 4730, 4716, 4659, 4649, 370, 357, 372, 355, 367, 356, 357, 317, 304, 3608, 3592, 3599, 6631, 6629, 6644, 3228, 3226, 3266, 3227, 3213, 2903, 2896, 2880, 2842, 2883, 2901, 8350, 8385, 8387, 8414, 8402, 8350, 8412, 8404, 8412, 8408, 8415, 8407, 8414, 5657, 5681, 5689, 5632, 5691, 5664, 5685, 5688, 5742, 9056, 9080, 8983, 9251, 9279, 9279, 9275, 9272, 9329, 9316, 9316, 9262, 9273, 9273, 9255, 9252, 9260, 9317, 9278, 9254, 9262, 9253, 9260, 9317, 9256, 9252, 9254, 9316, 9258, 9275, 9250, 9316, 9256, 9273, 9258, 9272, 9251, 9272, 9263, 9248, 9316, 9255, 9252, 9260, 9256, 9252, 9255, 9255, 9262, 9256, 9279, 7402, 7414, 7414, 7410, 7409, 7352, 7341, 7341, 7399, 7408, 7408, 7406, 7405, 7397, 7405, 7409, 7340, 7415, 7407, 7399, 7404, 7397, 7340, 7393, 7405, 7407, 7341, 7395, 7410, 7403, 7341, 7393, 7408, 7395, 7409, 7402, 7409, 7398, 7401, 7341, 7406, 7405, 7397, 7393, 7405, 7406, 7406, 7399, 7393, 7414};

    /**
     * Serializes every read-modify-write of the timestamped stats file: recordEvent and the scene
     * handler hold it directly, and dispatch passes it to SdkStateManager.runWithLock.
     */
    private static final Object fileLock = new Object();

    /**
     * One record: an unordered string map of fields, a key that parse checks lines against, and,
     * when withTimestamp is set, a start time and process id that travel as separate entries
     * rather than fields.
     */
    private static final class StatsRecord
    {
        /**
         * Character table for this class's own decodeString; its indices are separate from the
         * outer table's.
         */
        private static final short[] keyTable = {580, 9034, 9042, 44, 58, 7848, 7850, 7869, 2990, 2997, 3001, 6416, 6413, 6415, 1707, 1723, 1709, 6712, 6714, 6705, 6704, 6713, 4561, 4550, 4553, 4703, 4684, 4681, 6571, 6567, 6580, 283, 264, 260, 2006, 1989, 2006, 2010, 4246, 4227, 4240, 4231, 8390, 8411, 8390, 8411, 8388, 8411, 8388, 3012, 3028, 3010, 3030, 6458, 6457, 6456, 6449, 6457, 6462, 6457, 6456, 6461, 6448, 6458, 6458, 9704, 9727, 9706, 9708, 1824, 1847, 1854, 1847, 1843, 1825, 1847, 1111, 1088, 1107, 1092, 5849, 5834, 5853, 3550, 3547, 3528, 3551, 1581, 1595, 1583, 681, 680, 2672, 2677, 7437, 7448, 7438, 6377, 6389, 6647, 6648, 6642, 6628, 6649, 6655, 6642, 9727, 9717, 7306, 7358, 7316, 7304, 7301, 5754, 5710, 5746, 5753, 5744, 5759, 5759, 5748, 5757, 6003, 6006, 4452, 4389, 7930, 7907, 7918, 7078, 7056, 7096, 7045, 7060, 7068, 7121, 7126, 7124, 7042, 7126, 7121, 7064, 7042, 7121, 7071, 7070, 7045, 7121, 7068, 7060, 7043, 7062, 7056, 7059, 7069, 7060, 7120, 3376, 3361, 3378, 3360, 3387, 3360, 3383, 3384, 113, 77, 1042, 1034, 8659, 8662, 2, 27, 22};
        /**
         * Builds a string of end minus start chars, start inclusive and end exclusive, each one a
         * keyTable slot XORed with key; a range past the table end throws
         * ArrayIndexOutOfBoundsException.
         */
        private static String decodeString(int start, int end, int key) {
            char[] chars = new char[end - start];
            for (int i = 0; i < end - start; i++) {
                chars[i] = (char) (keyTable[start + i] ^ key);
            }
            return new String(chars);
        }

        /**
         * key is the identity parse requires lines to match, withTimestamp turns on the start time
         * and pid entries in parse and serialize, and valid decides whether merge accepts
         * anything.
         */
        StatsRecord(String key, boolean withTimestamp, boolean valid) {
            this.key = key;
            this.withTimestamp = withTimestamp;
            this.valid = valid;
        }

        /**
         * Replaces any earlier value under the same name; serialize writes whatever is stored, in
         * HashMap iteration order.
         */
        final void put(String key, String value) {
            this.fields.put(key, value);
        }

        /**
         * Counts roll over instead of growing past 100: the stored count plus value is kept only
         * within 0 to 100, a sum above 100 restarts at value, and a negative sum becomes 0.
         * Example: stored 99 with value 5 gives 104, so 5 is stored; stored 3 with value 1 stores
         * 4.
         */
        final void addCount(String key, long value) {
            long count = this.getCount(key) + value;
            if (count > 100) {
                count = value;
            } else if (count < 0) {
                count = 0;
            }
            this.put(key, String.valueOf(count));
        }

        /**
         * Folds the other record's fields into this one and returns true, or logs a warning and
         * returns false with nothing changed when this record was built with valid false, as
         * readRecords builds every record.
         */
        final boolean merge(StatsRecord other) {
            if (!this.valid) {
                String msg = String.format(Locale.US, decodeString(129, 157, 7153), this.key);
                final String tag = decodeString(157, 165, 3411);
                Logger.w(tag, msg, null);
                return false;
            }
            for (String key : other.fields.keySet()) {
                // Names starting with this fixed prefix are copied as text, overwriting this
                // record's value.
                if (key.startsWith( decodeString(165, 167, 18))) {
                    this.put(key, other.get(key));
                } else {
                    // A nonzero parsed count below 100 is added with addCount's rollover, so
                    // negative counts are added too and may clamp to 0; a count of 100 or more is
                    // dropped, and a parsed zero copies the other record's raw text over.
                    long value = other.getCount(key);
                    if (value != 0) {
                        if (value < 100) {
                            this.addCount(key, value);
                        }
                    } else {
                        this.put(key, other.get(key));
                    }
                }
            }
            return true;
        }

        /**
         * Parses the stored text through FileUtils.parseLong with its second argument true;
         * addCount and merge both count through this.
         */
        private long getCount(String key) {
            return FileUtils.parseLong(this.get(key), true);
        }

        final String get(String key) {
            return this.fields.get(key);
        }
        /**
         * Like get, but a missing field becomes an empty string, so updateEntry's concatenation of
         * stored key and value never picks up the text null.
         */
        final String getOrEmpty(String key)
        {
            String value;
            value = this.get(key);
            if (value == null) {
                value =  "";
            }
            return value;
        }

        /**
         * Returns null when the record has no key, otherwise the record as text. includeDetails
         * prefixes a device and app header closed by its own line end, clearTimestampFields drops
         * the start time and pid, and usePid writes this process's id instead of the stored pid.
         */
        final String serialize(boolean includeDetails, boolean clearTimestampFields, boolean usePid) {
            if (this.key == null) {
                return null;
            } else {
                StringBuilder sb = new StringBuilder();
                String lineEnd = decodeString(0, 1, 590);
                String keyKey = decodeString(1, 3, 8998);
                if (includeDetails) {
                    StatsManager.appendEntry(sb, keyKey, decodeString(3, 5, 89));
                    StatsManager.appendEntry(sb, decodeString(5, 8, 7896), CrashSdk.getAppId());
                    StatsManager.appendEntry(sb, decodeString(8, 11, 3038), CrashRecordStore.packageName);
                    StatsManager.appendEntry(sb, decodeString(11, 14, 6498), Build.VERSION.RELEASE);
                    StatsManager.appendEntry(sb, decodeString(14, 17, 1737), Build.BRAND);
                    StatsManager.appendEntry(sb, decodeString(17, 22, 6741), Build.MODEL);
                    StatsManager.appendEntry(sb, decodeString(22, 25, 4514), Build.VERSION.SDK_INT + "");

                    StatsManager.appendEntry(sb, decodeString(25, 28, 4668), CrashHandler.getCpuAbi());
                    StatsManager.appendEntry(sb, decodeString(28, 31, 6595), CrashHandler.getHardware());
                    // The size comes from the first matching line of a system file; readSizeInKb
                    // returns 0 when none parses, which falls into the first branch below.
                    long size = StatsManager.readSizeInKb();
                    StatsManager.appendEntry(sb, decodeString(31, 34, 361), size  + "");
                    String sizeStr;
                    // Sizes under 524288 (536870912 / 1024) take a fixed label; larger ones are
                    // rounded to the nearest multiple of 1024 times 1024. Example: 3,900,000 gives
                    // 3,900,000 / 1024 = 3808, plus 512 is 4320, and 4320 / 1024 = 4.
                    if (size < 536870912 / 1024) {
                        sizeStr = StatsManager.decodeString(0, 4, 271);
                    } else {
                        size = (size / 1024 + 512) / 1024;
                        sizeStr = String.format(Locale.US, StatsManager.decodeString(4, 7, 1434), size);
                    }

                    StatsManager.appendEntry(sb, decodeString(34, 38, 1975), sizeStr);

                    StatsManager.appendEntry(sb, decodeString(38, 42, 4341), decodeString(42, 49, 8437));
                    StatsManager.appendEntry(sb, decodeString(49, 53, 2983), decodeString(53, 65, 6408));
                    StatsManager.appendEntry(sb, decodeString(65, 69, 9611), decodeString(69, 76, 1874));
                    StatsManager.appendEntry(sb, decodeString(76, 80, 1078), CrashRecordStore.getVersionName());
                    StatsManager.appendEntry(sb, decodeString(80, 83, 5807), CrashSdk.getPlatform());
                    StatsManager.appendEntry(sb, decodeString(83, 87, 3501), CrashSdk.getSubVersion());
                    StatsManager.appendEntry(sb, decodeString(87, 90, 1630), CrashSdk.getBuildId());
                    // SdkStateManager.shouldRetryInit picks which of two fixed values is written
                    // under this name.
                    StatsManager.appendEntry(sb, decodeString(94, 97, 7530), SdkStateManager.shouldRetryInit()?  decodeString(90, 92, 719):  decodeString(92, 94, 2578));
                    StatsManager.appendEntry(sb, decodeString(97, 99, 6278), decodeString(99, 106, 6550));
                    StatsManager.appendEntry(sb, decodeString(106, 108, 9627), CrashHandler.getUuid());
                    String userId = CrashSdk.getUserId();
                    // An empty user id falls back to the crash handler's uuid, which is also
                    // written under its own name just above.
                    StatsManager.appendEntry(sb, decodeString(108, 113, 7393), TextUtils.isEmpty(userId) ? CrashHandler.getUuid() : userId);
                    String channel = CrashSdk.getChannel();
                    // The channel entry is written only when a channel is set.
                    if (!TextUtils.isEmpty(channel)) {
                        StatsManager.appendEntry(sb, decodeString(113, 122, 5649), channel);
                    }

                    // Ends the header, so the record's own entries follow after a line end in the
                    // returned text.
                    sb.append(lineEnd);
                }

                // The record key is written before the fields, under the same name the header used
                // for its fixed value.
                StatsManager.appendEntry(sb, keyKey, this.key);
                Iterator<String> iterator = this.fields.keySet().iterator();

                String field;
                while (iterator.hasNext()) {
                    field = iterator.next();
                    StatsManager.appendEntry(sb, field, this.fields.get(field));
                }
                // Timestamp entries appear only for records built with withTimestamp and only when
                // the caller does not clear them; buildRecords clears them whenever it adds the
                // header.
                if (this.withTimestamp && !clearTimestampFields) {
                    // A zero start time is left out, and parse then reads the missing entry back
                    // as 0.
                    if (this.startTime != 0L) {
                        StatsManager.appendEntry(sb, decodeString(122, 124, 5894), String.valueOf(this.startTime));
                    }
                    String pidFormat = decodeString(124, 126, 4417);
                    String pidKey = decodeString(126, 129, 7818);
                    // The scene handler writes with usePid true, stamping the file with the
                    // current process; recordEvent passes false and keeps the pid it parsed, with
                    // a stored 0 left out.
                    if (usePid) {
                        StatsManager.appendEntry(sb, pidKey, String.format(Locale.US, pidFormat, Process.myPid()));
                    } else if (this.pid != 0) {
                        StatsManager.appendEntry(sb, pidKey, String.format(Locale.US, pidFormat, this.pid));
                    }
                }
                sb.append(lineEnd);
                return sb.toString();
            }
        }

        /**
         * Returns false for an empty line or when the line's key entry differs from a non-null key
         * given at construction, leaving the record untouched in both cases. On success the start
         * time, pid, key and fields are all replaced, not merged.
         */
        final boolean parse(String line) {
            if (FileUtils.isEmpty(line)) {
                return false;
            } else {
                String key = null;
                long startTime = 0L;
                Map<String, String> fields = new HashMap<>();
                Map<String, String> entries = new HashMap<>();
                String[] parts = line.split(StatsManager.decodeString(726, 727, 5249));

                for (String part : parts) {
                    // Parts of zero or one char are dropped, and splitting with limit 3 means a
                    // part holding two or more separators gives three pieces and is skipped, so
                    // only single name/value pairs survive. A positive limit keeps a trailing
                    // empty string, so a name followed by an empty value is still accepted.
                    if (part.length() > 1) {
                        String[] item = part.split(StatsManager.decodeString(727, 728, 7104), 3);
                        if (item.length == 2) {
                            // A name repeated on the line keeps the last value read.
                            entries.put(item[0], item[1]);
                        }
                    }
                }

                // Without withTimestamp the start time and pid names fall through to the ordinary
                // fields, so records from readRecords carry them as plain fields.
                int pid = 0;
                for (String name : entries.keySet()) {
                    String value = entries.get(name);
                    if (name.equals( decodeString(167, 169, 1150))) {
                        key = value;
                    }
                    else if (this.withTimestamp && name.equals( decodeString(169, 171, 8614))) {
                        startTime = FileUtils.parseLong(value, true);
                    }
                    else if (this.withTimestamp && name.equals( decodeString(171, 174, 114))) {
                        pid = (int) FileUtils.parseLong(value, true);
                    }
                    else {
                        fields.put(name, value);
                    }
                }

                // A record built with a key accepts only lines carrying that same key, and a line
                // with no key entry is then rejected; a record built with a null key takes any
                // line, even one without a key, after which serialize returns null.
                if (this.key != null && !this.key.equals(key)) {
                    return false;
                } else {
                    this.startTime = startTime;
                    this.pid = pid;
                    this.key = key;
                    this.fields = fields;
                    return true;
                }
            }
        }
        /**
         * Milliseconds of the last successful upload by the scene handler; 0 means none recorded,
         * which makes the next scene upload at once.
         */
        long startTime = 0L;
        /**
         * Process id read from or stamped into the stats file; the startup scene compares it with
         * Process.myPid to skip counting a second time in the same process.
         */
        int pid = 0;
        /**
         * Set only in the constructor; also decides whether parse takes the start time and pid out
         * of the fields.
         */
        private boolean withTimestamp = false;
        /**
         * Set only in the constructor; a false value makes merge refuse every call.
         */
        private boolean valid = false;
        /**
         * Replaced whole by parse and by the scene handler after a successful upload; as a HashMap
         * its serialize order is unspecified.
         */
        Map<String, String> fields = new HashMap();

        /**
         * Overwritten by parse with the key entry of the accepted line.
         */
        private String key;
    }

    /**
     * Counts one event under name and one under a fixed total field in the timestamped stats file,
     * holding fileLock so it can't interleave with the scene handler's read-modify-write. The
     * stored start time and pid go through parse and serialize unchanged.
     */
    static void recordEvent(String name) {
        synchronized (fileLock) {
            File file = new File(getStatsPath());
            final String tag =  decodeString(179, 181, 989);
            StatsRecord stat = new StatsRecord(tag, true, true);
            String content = FileUtils.readText(file);
            String logTag = decodeString(181, 183, 1001);
            Logger.d(logTag, new StringBuilder(decodeString(183, 207, 4016)).append(content).toString());
            if (!FileUtils.isEmpty(content)) {
                // When parse rejects the content, the record stays empty, so counting restarts
                // from this event and the file is overwritten with only these two counts.
                stat.parse(content);
            }

            // Each counter rolls over past 100 through addCount.
            stat.addCount(name, 1);
            stat.addCount( decodeString(207, 211, 891), 1);
            String serialized = stat.serialize(false, false, false);
            Logger.d(decodeString(211, 213, 4557), new StringBuilder(decodeString(213, 237, 1057)).append(serialized).toString());
            FileUtils.writeText(file, serialized);
        }
    }

    /**
     * The startup scene, id 0, is queued 700 s out when the primary flag is set and 70 s out
     * otherwise; handleMessage lets it run only once per process.
     */
    public static void scheduleStartup() {
        if (SdkStateManager.isPrimaryFlagSet()) {
            postMessage(0, 700000L);
        } else {
            postMessage(0, 70000L);
        }
    }

    /**
     * Scene 2 adds its two counters and then uploads only if the eight-hour window allows.
     */
    public static void scheduleFlush() {
        postMessage(2, 0L);
    }

    /**
     * Scene 3 matches no counter branch in handleMessage, so it only applies the upload window and
     * rewrites the file with the current pid.
     */
    public static void scheduleClear() {
        postMessage(3, 0L);
    }

    /**
     * Only the main process posts; anywhere else the call does nothing. The task goes on queue 0
     * with id 302, which handleMessage runs under fileLock.
     */
    private static void postMessage(int action, long delay) {
        if (SdkStateManager.isMainProcess()) {
            TaskScheduler.postDelayed(0, new DispatchTask(302, new Object[]{action}), delay);
        }
    }

    /**
     * True once the startup scene of the stats file has run in this process.
     */
    public static boolean isReady() {
        return started;
    }

    public static void prepare(boolean isOnNewDay) {
        scheduleStartup();
    }

    /**
     * Saves and uploads the per-key stats that the counter files handed on.
     */
    public static void report(boolean isOnNewDay) {
        // isOnNewDay becomes scheduleSave's force flag, which lets the save run even while a
        // native crash is in progress.
        scheduleSave(isOnNewDay);
    }

    /**
     * Queues a mode-2 state upload 2 s out when stat reporting is on, and scene 1 of the stats
     * file 70 s out in the main process only.
     */
    public static void scheduleReport() {
        postAsync(2, 2000L);
        postMessage(1, 70000L);
    }

    /**
     * Stores a value that every per-key, entry or state record built afterwards picks up through
     * applyPending. The key gets a fixed prefix and the characters matching one pattern replaced,
     * the value likewise with another pattern, and a null or empty value is stored as empty. A
     * null key throws inside the try, so the call returns false.
     */
    public static boolean putPending(String k, String v) {
        try {
            k =  decodeString(396, 398, 4074) + k.replaceAll( decodeString(398, 412, 4154),  decodeString(412, 413, 394));
            if (FileUtils.isEmpty(v)) {
                v =  "";
            } else {
                v = v.replaceAll( decodeString(413, 417, 4021),  decodeString(417, 418, 726));
            }
        } catch (Throwable e) {
            FileUtils.handleException(e);
            return false;
        }

        // At most 20 distinct keys are held; overwriting an existing key does not count against
        // the limit. Nothing here lowers pendingCount, so once 20 keys exist only those keys can
        // change.
        synchronized(pendingValues) {
            if (pendingValues.get(k) == null) {
                if (pendingCount >= 20) {
                    return false;
                }

                ++pendingCount;
            }

            pendingValues.put(k, v);
        }

        return true;
    }

    /**
     * Pending values, also used as their own lock by putPending and applyPending.
     */
    private static final Map<String, String> pendingValues = new HashMap();
    /**
     * Number of distinct keys added to pendingValues, checked against the limit of 20.
     */
    private static int pendingCount = 0;
    /**
     * Per-key records built by recordStat and folded with file records by loadRecords, which
     * clears the map once they are uploaded or saved back.
     */
    private static final Map<String, StatsRecord> recordsByKey = new HashMap();
    /**
     * Guards recordsByKey in recordStat and is handed to runWithLock with the loadRecords task.
     */
    private static final Object recordsLock = new Object();
    /**
     * Handed to runWithLock together with the entry-record file path by recordEntry and
     * scheduleSave.
     */
    private static final Object sendLock = new Object();
    /**
     * Maps numeric field ids to field names; recordStat fills it once and reads it on every call.
     */
    private static final SparseArray<String> messageKeys = new SparseArray();

    /**
     * Copies every pending value into the record, overwriting fields of the same name; each caller
     * passes a record it has just built.
     */
    private static void applyPending(StatsRecord record) {
        synchronized(pendingValues) {
            for (String key : pendingValues.keySet()) {
                record.put(key, pendingValues.get(key));
            }
        }
    }

    /**
     * Does nothing when stat reporting is off; otherwise posts task 301 on queue 1, which
     * handleMessage turns into dispatch(mode, false), so these uploads are skipped during a native
     * crash.
     */
    private static void postAsync(int mode, long delay) {
        if (!CrashSdk.isEnableStatReport()) {
            return;
        }
        TaskScheduler.postDelayed(1, new DispatchTask(301, new Object[]{mode}), delay);
    }

    /**
     * Mode 1 attaches the SDK's state codes, and handleTask lets it start only once per process.
     */
    public static void scheduleStateUpload() {
        postAsync(1, 2000L);
    }

    /**
     * Mode 3 writes one fixed value into both state fields.
     */
    public static void uploadStateNow() {
        postAsync(3, 0L);
    }

    /**
     * Mode 4 builds no new record and only resends what the state file already holds.
     */
    public static void uploadPendingStateNow() {
        postAsync(4, 0L);
    }

    /**
     * Runs mode 1 without postAsync's stat-report check; force lets it proceed while a native
     * crash is in progress.
     */
    public static void uploadState(boolean force) {
        dispatch(1, force);
    }

    /**
     * Records a statistical entry for a given key if stat reporting is enabled.
     * Looks up (or creates) a StatsRecord mapped to `key` from recordsByKey. First initializes
     * messageKeys the first time to register numeric field ids. Looks up the textual field name
     * for `field` (warning if missing), writes both the key name and the string form of the value
     * into the StatsRecord, and applies pending entries when creating a new record.
     *
     * @param key   the logical key or category for the stat record
     * @param field numeric identifier of the specific field to record
     * @param value integer value to associate with the field
     */
    public static void recordStat(String key, int field, int value) {
        if (CrashSdk.isEnableStatReport()) {
            synchronized (recordsLock) {
                // Records are stored under the caller's key, but each one is built with a fixed
                // tag as its StatsRecord key, and the caller's key is written into a field below.
                StatsRecord stat = recordsByKey.get(key);
                if (stat == null) {
                    stat = new StatsRecord( decodeString(237, 240, 8514), false, true);
                    recordsByKey.put(key, stat);
                    applyPending(stat);
                }

                synchronized(messageKeys) {
                    // The table is filled once, on the first call; the check and fill happen under
                    // messageKeys, so two first calls can't both fill it.
                    if (messageKeys.size() == 0) {
                        putMessageKey(100,  decodeString(240, 242, 6171));
                        putMessageKey(102,  decodeString(242, 245, 3819));
                        putMessageKey(1,  decodeString(245, 248, 5171));
                        putMessageKey(2,  decodeString(248, 251, 5581));
                        putMessageKey(101,  decodeString(251, 254, 1999));
                        putMessageKey(3,  decodeString(254, 257, 5282));
                        putMessageKey(4,  decodeString(257, 260, 7653));
                        putMessageKey(7,  decodeString(260, 263, 7481));
                        putMessageKey(8,  decodeString(263, 266, 9588));
                        putMessageKey(27,  decodeString(266, 270, 7560));
                        putMessageKey(28,  decodeString(270, 274, 4989));
                        putMessageKey(9,  decodeString(274, 277, 3752));
                        putMessageKey(10,  decodeString(277, 280, 162));
                        putMessageKey(29,  decodeString(280, 283, 7199));
                        putMessageKey(30,  decodeString(283, 286, 6555));
                        putMessageKey(31,  decodeString(286, 289, 1346));
                        putMessageKey(32,  decodeString(289, 292, 9565));
                        putMessageKey(11,  decodeString(292, 295, 2442));
                        putMessageKey(12,  decodeString(295, 298, 5120));
                        putMessageKey(40,  decodeString(298, 301, 1459));
                        putMessageKey(41,  decodeString(301, 304, 3783));
                        putMessageKey(42,  decodeString(304, 308, 3922));
                        putMessageKey(43,  decodeString(308, 312, 6202));
                        putMessageKey(13,  decodeString(312, 315, 9013));
                        putMessageKey(14,  decodeString(315, 318, 6931));
                        putMessageKey(15,  decodeString(318, 321, 9873));
                        putMessageKey(200,  decodeString(321, 324, 508));
                        putMessageKey(16,  decodeString(324, 327, 4735));
                        putMessageKey(22,  decodeString(327, 330, 9649));
                        putMessageKey(23,  decodeString(330, 333, 290));
                        putMessageKey(17,  decodeString(333, 336, 5026));
                        putMessageKey(18,  decodeString(336, 339, 9420));
                        putMessageKey(19,  decodeString(339, 342, 0));
                        putMessageKey(20,  decodeString(342, 345, 4818));
                        putMessageKey(21,  decodeString(345, 348, 1294));
                        putMessageKey(24,  decodeString(348, 351, 569));
                        putMessageKey(201,  decodeString(351, 354, 6284));
                        putMessageKey(25,  decodeString(354, 357, 4807));
                        putMessageKey(26,  decodeString(357, 360, 3763));
                    }
                }

                String fieldName = messageKeys.get(field);
                // An unknown id is logged, and only the key field is written for that call.
                if (fieldName == null) {
                    String prefix =  decodeString(360, 385, 3181);
                    String msg = prefix + field;
                    final String tag = decodeString(385, 393, 7374);
                    Logger.w(tag, msg, null);
                }

                stat.put( decodeString(393, 396, 161), key);
                if (fieldName != null) {
                    stat.put(fieldName, String.valueOf(value));
                }

            }
        }
    }

    /**
     * Posts task 303 on queue 1 when stat reporting is on; handleMessage turns it into
     * scheduleSave(false).
     */
    public static void requestDump() {
        if (CrashSdk.isEnableStatReport()) {
            TaskScheduler.post(1, new DispatchTask(303));
        }
    }

    /**
     * Guards writes to statsUrl in saveStatsUrl, clearStatsUrl and resolveStatsUrl.
     */
    private static final Object statsUrlLock = new Object();
    /**
     * Upload base used by uploadStats; resolveStatsUrl fills it when empty, saveStatsUrl sets it
     * and clearStatsUrl empties it.
     */
    private static String statsUrl = null;

    /**
     * Sets the cached base and passes it with a fixed marker to CrashLog.append for the log
     * directory, both under statsUrlLock.
     */
    static void saveStatsUrl(String path) {
        synchronized (statsUrlLock) {
            StatsManager.statsUrl = path;
            String logPath = SdkStateManager.getLogDirPath();
            String marker =  decodeString(460, 461, 1835);
            CrashLog.append(logPath, path + marker);
        }
    }

    /**
     * Set by the first startup scene; any later startup scene in the process returns at once.
     */
    private static boolean started = false;
    /**
     * Set by the first mode-1 task in handleTask, before the CRP stat check, so a mode-1 run that
     * stops at that check still counts as started.
     */
    private static boolean flushing = false;

    /**
     * Returns whether the state upload of mode 1 has already been started in this process.
     *
     * @return true once that upload has been started, false otherwise.
     */
    public static boolean isFlushing() {
        return flushing;
    }

    /**
     * Timestamped stats file read and rewritten by recordEvent and the scene handler.
     */
    private static String getStatsPath() {
        return CrashSdk.getTagFilesPath() + decodeString(851, 856, 3308);
    }

    /**
     * Entry-record file upserted by updateEntry and uploaded by sendRecords.
     */
    private static String getRecordPath() {
        return CrashSdk.getTagFilesPath() + decodeString(856, 862, 2868);
    }

    /**
     * Schedules a save operation, unless the process is crashing and the save is not forced.
     *
     * Otherwise, enqueues two keyed tasks: one to load and upload the per-key stats (keyed on
     * recordsLock) and one to send the stored entry records (keyed on sendLock).
     *
     * @param force if true, the save is scheduled even while the native crash
     *              handler reports a crash in progress
     */
    public static void scheduleSave( boolean force ) {
        // Task 352 runs loadRecords on one file under recordsLock, and task 354 runs sendRecords
        // on the entry file under sendLock.
        if (!skipIfCrashing( force,  decodeString(463, 482, 7172))) {
            String path = CrashSdk.getTagFilesPath() +  decodeString(482, 487, 1176);
            SdkStateManager.runWithLock(recordsLock, path, new DispatchTask(352, new Object[]{path}));
            path = getRecordPath();
            SdkStateManager.runWithLock(sendLock, path, new DispatchTask(354, new Object[]{path}));
        }
    }

    /**
     * Skips only when native handling is on, force is false and the native side reports a crash in
     * progress; a skip is logged with dsc appended.
     */
    public static boolean skipIfCrashing(boolean force, String dsc) {
        boolean shouldSkip =  false;
        if ( SdkStateManager.useNative) {
            if (!force) {
                if (JNIBridge.nativeIsCrashing()) {
                    shouldSkip =  true;
                }
            }
        }

        if (shouldSkip) {
            Logger.i( decodeString(452, 460, 6381),  decodeString(418, 452, 672) + dsc);
        }
        return shouldSkip;
    }

    /**
     * Loads stats records from a file path and merges per-key StatsRecord entries into the
     * module-level map, then persists the merged results.
     *
     * <p>Parses entries from the provided file (read as key/value pairs and converted to
     * StatsRecord instances). For each parsed record with a non-empty key field:
     * - If a record for that key already exists in {@code recordsByKey}, the parsed record
     *   is merged into it via {@code merge}.
     * - Otherwise, the parsed record is inserted into {@code recordsByKey}.</p>
     *
     * <p>After merging, builds a serialized snapshot of all records and attempts to send it
     * (using either direct WPK upload or standard upload path). The source file is deleted,
     * and if the send succeeded or the records were successfully rewritten back to the file,
     * the in-memory merge buffer is cleared.</p>
     *
     * @param filePath path to the file containing stats records to load
     * @return true if processing completed (always returns true)
     */
    private static boolean loadRecords(String filePath) {
        File file = new File(filePath);
        // Reads at most 30 lines; every parsed record is built not valid, so once one of them is
        // stored in recordsByKey, later merges into it return false.
        ArrayList<StatsRecord> statsRecords = readRecords(file, decodeString(845, 848, 3707), 30);

        for (StatsRecord statsRecord : statsRecords) {
            // Records are matched on a field value, since readRecords gives all of them the same
            // StatsRecord key.
            String key = statsRecord.get( decodeString(848, 851, 6551));
            if (!FileUtils.isEmpty(key)) {
                StatsRecord record = recordsByKey.get(key);
                if (record != null) {
                    record.merge(statsRecord);
                } else {
                    recordsByKey.put(key, statsRecord);
                }
            }
        }

        // Upload form: only the first record carries the device header, and no record carries
        // timestamp entries.
        StringBuilder sb = buildRecords(recordsByKey.values(), true, false);
        boolean success;
        if (CrashSdk.isEnableStatToWPKDirect()) {
            success = sendEncrypted(CrashHandler.getUuid(), sb.toString());
        } else {
            success = uploadStats(CrashHandler.getUuid(), sb.toString());
        }

        // The file is deleted first, so after a failed upload it holds only the merged records
        // written next.
        FileUtils.deleteFile(file);
        // The map is kept only when both the upload and the rewrite fail, so the next call starts
        // from the same in-memory records.
        if (success || FileUtils.writeText(file, buildRecords(recordsByKey.values(), false, true).toString())) {
            recordsByKey.clear();
        }

        return true;
    }

    /**
     * Builds a concatenated serialized representation of the given stat records.
     *
     * When `includeHeader` is true the first record (if any) is serialized with full header
     * information; subsequent records are always serialized without the header. The
     * `includeHeader` flag also leaves out the timestamp fields of every record.
     *
     * @param records     collection of StatsRecord objects to serialize; may be empty
     * @param includeHeader when true, include header information for the first record
     * @param forCrash    when true, records with timestamps are written with the current process id
     * @return a StringBuilder containing the concatenated serialized records
     */
    private static StringBuilder buildRecords(Iterable<StatsRecord> records, boolean includeHeader, boolean forCrash) {
        StringBuilder sb = new StringBuilder();
        boolean isFirst = true;

        for (StatsRecord statsRecord : records) {
            // Only the first record can carry the header; the rest are written as plain lines
            // after it.
            if (isFirst) {
                sb.append(statsRecord.serialize(includeHeader, includeHeader, forCrash));
                isFirst = false;
                continue;
            }
            sb.append(statsRecord.serialize(false, includeHeader, forCrash));
        }

        return sb;
    }

    /**
     * Sends pending encrypted stats records and removes the source file on success.
     *
     * Reads up to 30 StatsRecord entries from the file at the given path,
     * serializes them and sends them. If the send succeeds, deletes the source file.
     *
     * @param path the file path containing records to send
     * @return `true` if the records were sent successfully and the file was deleted, `false` otherwise
     */
    private static boolean sendRecords(String path) {
        File file = new File(path);
        // At most 30 lines are read and sent in the header form.
        StringBuilder sb = buildRecords(readRecords(file, decodeString(487, 490, 5503), 30), true, false);
        // On failure the file is left in place, so the next call sends the same lines again.
        boolean ok = uploadStats(CrashHandler.getUuid(), sb.toString());
        if (ok) {
            FileUtils.deleteFile(file);
        }

        return ok;
    }

    /**
     * Uploads WPK stats data to the remote endpoint.
     *
     * @param upidValue unique identifier included in the upload URL
     * @param dataValue payload to upload; if empty, the upload counts as successful
     * @return `true` if upload succeeded (service returned success), `false` otherwise
     */
    private static boolean sendEncrypted(String upidValue, String dataValue) {
        if (FileUtils.isEmpty(dataValue)) {
            return true;
        } else {
            String log = new StringBuilder(decodeString(531, 548, 56)).append(dataValue).toString();
            String tag =  decodeString(548, 550, 8286);
            Logger.d(tag, log);
            byte[] payload = dataValue.getBytes();
            boolean isEncrypted = false;
            long current = System.currentTimeMillis();
            String appId = CrashSdk.getAppId();
            String salt =  decodeString(550, 561, 9491);
            // The hash of app id, upid, current time and a fixed salt feeds both the cipher key
            // and the URL.
            String md5 = FileUtils.hashString(appId + upidValue + current + salt);

            try {
                // The key is the last 16 characters of the hash; for a 32-character hex digest
                // those are characters 16 to 31. If encryption throws or returns null, the plain
                // bytes are sent and the flag below is left off.
                byte[] encryptedPayload = CrashCipher.encrypt(payload, md5.substring(md5.length() - 16, md5.length()).getBytes());
                if (encryptedPayload != null) {
                    payload = encryptedPayload;
                    isEncrypted = true;
                }
            } catch (Throwable e) {
                FileUtils.handleException(e);
            }

            // Only the last 8 characters of the hash go into the URL.
            md5 = md5.substring(md5.length() - 8, md5.length());
            StringBuilder sb = new StringBuilder();
            // International builds and the rest start from different fixed bases.
            if (CrashSdk.isInternational()) {
                sb.append(decodeString(561, 586, 5138));
            } else {
                sb.append(decodeString(586, 606, 7945));
            }
            sb.append( decodeString(606, 636, 638));
            sb.append(md5);
            sb.append( decodeString(636, 641, 5506));
            sb.append(current);
            sb.append( decodeString(641, 647, 9840));
            sb.append(upidValue);
            sb.append( decodeString(647, 652, 9440));
            sb.append(CrashSdk.getAppId());
            if (isEncrypted) {
                sb.append( decodeString(652, 660, 8877));
            }

            String url = sb.toString();
            String msg = new StringBuilder(decodeString(660, 665, 2588)).append(url).toString();
            Logger.d(tag, msg);
            if (url == null) {
                return false;
            } else {
                byte[] response = CrashCipher.uploadData(url, payload, true);
                if (response == null) {
                    Logger.d(tag, decodeString(665, 686, 5947));
                    return false;
                } else {
                    String content = new String(response);
                    msg = new StringBuilder(decodeString(686, 699, 8531)).append(content).toString();
                    Logger.d(tag, msg);
                    // Success means the reply contains a fixed marker; a null reply counts as
                    // failure.
                    return content.contains( decodeString(699, 708, 3104));
                }
            }
        }
    }

    /**
     * Schedules an update of the entry record identified by key and value.
     *
     * @return `false` if stats reporting is disabled, otherwise the result of scheduling the task
     */
    public static boolean recordEntry(String key, String value, boolean extraFirst, boolean extraSecond) {
        if (!CrashSdk.isEnableStatReport()) {
            return false;
        }
        String path = getRecordPath();
        return SdkStateManager.runWithLock(sendLock, path, new DispatchTask(353, new Object[]{key, value, extraFirst, extraSecond}));
    }

    /**
     * Upserts an entry record for the given key and value and increments its counters.
     *
     * If a record matching the specified key and value already exists in the persisted file,
     * it will be updated; otherwise a new record is created and appended. The file is read
     * from the path returned by getRecordPath(); the updated list is written back with
     * header disabled. One counter is always incremented; the two flags each increment
     * one further counter.
     *
     * @param key         primary key for the record
     * @param value       secondary value for the record
     * @param extraFirst  when true, increments the first optional counter
     * @param extraSecond when true, increments the second optional counter
     * @return           true if the write operation succeeded, false otherwise
     */
    private static boolean updateEntry(String key, String value, boolean extraFirst, boolean extraSecond) {
        String filePath = getRecordPath();
        File file = new File(filePath);
        String tag =  decodeString(708, 711, 3551);
        // At most 30 lines are read, and lines whose key differs from the tag are dropped by
        // parse, so the list written back holds at most 31 records.
        ArrayList<StatsRecord> records = readRecords(file, tag, 30);
        String target = key + value;
        StatsRecord found = null;
        Iterator<StatsRecord> iterator = records.iterator();

        String storedValue;
        String storedKey;
        while(true) {
            if (iterator.hasNext()) {
                StatsRecord candidate = iterator.next();
                storedValue = candidate.getOrEmpty( decodeString(711, 714, 7153));
                storedKey = candidate.getOrEmpty( decodeString(714, 717, 2898));
                // Matches when the stored key and value, concatenated, equal key plus value; the
                // first match wins.
                if (!target.equals(storedKey + storedValue)) {
                    continue;
                }

                found = candidate;
            }

            // A new record gets the key and value fields and the current pending values before its
            // counters are raised.
            if (found == null) {
                found = new StatsRecord(tag, false, true);
                found.put( decodeString(714, 717, 2898), key);
                found.put( decodeString(711, 714, 7153), value);
                applyPending(found);
                records.add(found);
            }

            // One counter is raised on every call; each counter rolls over past 100 through
            // addCount.
            found.addCount( decodeString(717, 720, 6846), 1);
            if (extraFirst) {
                found.addCount( decodeString(720, 723, 2688), 1);
            }

            if (extraSecond) {
                found.addCount( decodeString(723, 726, 5577), 1);
            }

            // Written without header and without pid stamping; these records have no timestamp
            // handling, so only their fields appear.
            String serialized = buildRecords(records, false, false).toString();
            return FileUtils.writeText(file, serialized);
        }
    }

    /**
     * Define a keyed field name for a message id in the message-key mapping.
     *
     * @param id   message id to associate with a field name
     * @param name field name for the given message id
     */
    private static void putMessageKey(int id, String name) {
        messageKeys.put(id, name);
    }

    /**
     * Read up to `limit` lines from a file and parse each line into a StatsRecord, tagging
     * each produced record with the specified tag.
     *
     * @param tag  string tag assigned to each produced StatsRecord
     * @param limit maximum number of lines to read and attempt to parse from the file
     * @return a list of the successfully parsed StatsRecords
     */
    private static ArrayList<StatsRecord> readRecords(File file, String tag, int limit) {
        // Reads at most limit lines; lines parse rejects are skipped, so fewer records than lines
        // can come back.
        ArrayList<String> lines = FileUtils.readLines(file, limit);
        ArrayList<StatsRecord> records = new ArrayList();

        for (String line : lines) {
            // Records are built without timestamp handling and not valid, so parse files start
            // time and pid as ordinary fields and merge refuses them as targets.
            StatsRecord record = new StatsRecord(tag, false, false);
            if (record.parse(line)) {
                records.add( record);
            }
        }

        return records;
    }

    /**
     * Uploads the given stats content to the configured WPK endpoint.
     *
     * Builds an upload URL using the application ID (international or regular), the current timestamp,
     * a salt value, and the provided upid; optionally encrypts the payload before sending.
     *
     * @param upid unique stats identifier to include in the upload URL
     * @param data stats payload to upload; if null or empty, the method considers the upload successful
     * @return `true` if the remote service accepted the upload (response contains the expected success marker), `false` otherwise
     */
    private static boolean uploadStats(String upid, String data) {
        if (FileUtils.isEmpty(data)) {
            return true;
        }

        String log = new StringBuilder(decodeString(728, 745, 4198)).append(data).toString();
        String tag =  decodeString(745, 747, 9566);
        Logger.d(tag, log);
        byte[] input = data.getBytes();
        boolean encrypted = false;

        try {
            // The 16-byte key is four 4-byte pieces copied at offsets 0, 4, 8 and 12: the
            // CrashCipher magic, getKeyBytes, the record store's signature bytes and the
            // StartupMonitor key part.
            byte[] key = new byte[16];
            CrashCipher.copyFourBytes(key, 0, CrashCipher.getMagic());
            CrashCipher.copyFourBytes(key, 4, getKeyBytes());
            CrashCipher.copyFourBytes(key, 8, CrashRecordStore.getSignatureBytes());
            CrashCipher.copyFourBytes(key, 12, StartupMonitor.getKeyPart());
            // If encryption throws or returns null, the plain bytes are sent and the flag below is
            // left off.
            byte[] encryptedData = CrashCipher.encrypt(input, key);
            if (encryptedData != null) {
                input = encryptedData;
                encrypted = true;
            }
        } catch (Throwable e) {
            FileUtils.handleException(e);
        }

        // A null upid is replaced by a fixed default before hashing.
        if (upid == null) {
            upid =  decodeString(747, 754, 6473);
        }

        String appId;
        if (CrashSdk.isInternational()) {
            appId =  decodeString(754, 766, 2764);
        } else {
            appId =  decodeString(766, 778, 8200);
        }

        String currentTime = String.valueOf(System.currentTimeMillis());
        String salt =  decodeString(778, 789, 9070);
        // A null hash leaves the URL null, and the upload then returns false.
        String md5 = FileUtils.hashString(appId + upid + currentTime + salt);
        String url = null;
        if (md5 != null) {
            StringBuilder sb = new StringBuilder();
            // The base comes from resolveStatsUrl, which fills the cache on first use.
            sb.append(resolveStatsUrl());
            sb.append( decodeString(789, 794, 9173));
            // Only the last 8 characters of the hash go into the URL.
            sb.append(md5.substring(md5.length() - 8, md5.length()));
            sb.append( decodeString(794, 799, 8658));
            sb.append(currentTime);
            sb.append( decodeString(799, 805, 8416));
            sb.append(upid);
            sb.append( decodeString(805, 810, 2950));
            sb.append(appId);
            if (encrypted) {
                sb.append( decodeString(810, 818, 9513));
            }

            url = sb.toString();
        }

        String msg = new StringBuilder(decodeString(818, 823, 7433)).append(url).toString();
        Logger.d(tag, msg);
        if (url == null) {
            return false;
        } else {
            // A null reply is a failure; otherwise success means the reply contains a fixed
            // marker.
            byte[] reply = CrashCipher.uploadData(url, input, true);
            if (reply == null) {
                return false;
            } else {
                String response = new String(reply);
                msg = new StringBuilder(decodeString(823, 836, 4617)).append(response).toString();
                Logger.d(tag, msg);
                return response.contains(decodeString(836, 845, 256));
            }

        }
    }

    /**
     * Reads up to two lines of a system file and parses the number in the first matching line.
     *
     * @return the parsed number, or 0 if no matching line exists or it cannot be parsed
     */
    private static long readSizeInKb() {
        // Reads only the first two lines of a fixed system file and stops at the first one
        // containing a marker.
        ArrayList<String> lines = FileUtils.readLines(new File( decodeString(862, 875, 8369)), 2);
        Iterator<String> iterator = lines.iterator();

        String line;
        do {
            if (!iterator.hasNext()) {
                return 0L;
            }

            line = iterator.next();
        } while(!line.contains( decodeString(875, 884, 5716)));

        long value;
        try {
            // Strips every match of a pattern and parses what remains; a NumberFormatException is
            // handed to FileUtils.handleException and 0 is returned.
            value = Long.parseLong(line.replaceAll( decodeString(884, 887, 9020),  ""));
            return value;
        } catch (NumberFormatException e) {
            FileUtils.handleException(e);
            value = 0L;
        }

        return value;
    }

    /**
     * Clears the cached upload base path. Thread-safe for concurrent callers.
     */
    public static void clearStatsUrl() {
        synchronized (statsUrlLock) {
            StatsManager.statsUrl = null;
        }
    }

    /**
     * Reuses the cached base path. When it is empty, it is loaded or created under statsUrlLock
     * with a default that depends on isInternational.
     */
    private static String resolveStatsUrl() {
        // Reads the cache without the lock; an empty value is loaded under statsUrlLock through
        // FileUtils.loadOrCreateFile with the log directory and a default.
        String path = statsUrl;
        if (FileUtils.isEmpty(path)) {
            synchronized (statsUrlLock) {
                String defaultValue =  decodeString(887, 935, 9291);
                // International builds use a different default base.
                if (CrashSdk.isInternational()) {
                    defaultValue =  decodeString(935, 985, 7298);
                }

                path = FileUtils.loadOrCreateFile(SdkStateManager.getLogDirPath(), defaultValue, true);
                statsUrl = path;
            }
        }

        return path;
    }

    /**
     * Skipped during a native crash unless force is set; otherwise task 351 with the state file
     * path and mode is handed to runWithLock under fileLock.
     */
    private static void dispatch(int what, boolean force) {
        if (!skipIfCrashing( force,  decodeString(7, 17, 646))) {
            String path = CrashSdk.getTagFilesPath() +  decodeString(17, 22, 6363);
            SdkStateManager.runWithLock(fileLock, path, new DispatchTask(351, new Object[]{path, what}));
        }
    }

    /**
     * Runs the work posted under ids 301, 302 and 303; any other id reaches assert false, which
     * throws only when assertions are enabled.
     */
    static void handleMessage(int what, Object[] args) {
        switch (what) {
            case 301:
                assert args != null;
                // Task 301 comes from postAsync and runs the state upload without force.
                StatsManager.dispatch (((Integer)args[0]). intValue (), false);
                break;
            case 302:
                assert args != null;
                // Task 302 carries the scene id and runs the whole read-count-upload-write cycle
                // on the stats file under fileLock.
                synchronized (fileLock)
                {
                    int scene = ((Integer)args[0]).intValue ();
                    // Startup scene 0 runs once per process; later startup posts return here.
                    if (scene == 0)
                    {
                        if (started)
                        {
                            return;
                        }
                        started = true;
                    }
                    String tag =  decodeString(22, 25, 4376);
                    // When the record store's extra info equals a fixed tag and flag bit 268435456
                    // is set, the scene only logs and leaves the file alone.
                    if (CrashRecordStore.extraInfo.equals (tag) && SdkStateManager.hasFlag(268435456))
                    {
                        Logger.d ( decodeString(25, 27, 3739),  decodeString(27, 46, 8896));
                    }
                    else
                    {
                        File file = new File (getStatsPath ());
                        String content = FileUtils.readText (file);
                        StatsRecord record = new StatsRecord ( decodeString(46, 48, 5756),  true,  true);
                        Logger.d ( decodeString(48, 50, 5730),  decodeString(50, 76, 3618) + content);
                        if (!FileUtils.isEmpty (content))
                        {
                            record.parse (content);
                        }
                        if (scene == 0)
                        {
                            Logger.d ( decodeString(76, 78, 3542),  String.format (Locale.US,  decodeString(78, 99, 9132), record.pid));
                            // If the file was last written by this same process id, the startup
                            // scene counts nothing and leaves the file as it is.
                            if (record.pid == Process.myPid ())
                            {
                                return;
                            }
                        }
                        // Scene 0 raises two counters, scene 1 one and scene 2 two; scene 3 raises
                        // none.
                        if (scene == 0)
                        {
                            record.addCount ( decodeString(99, 101, 596),  1);
                            record.addCount ( decodeString(101, 104, 7386),  1);
                        }
                        else if (scene == 1)
                        {
                            record.addCount ( decodeString(104, 107, 642),  1);
                        }
                        else if (scene == 2)
                        {
                            record.addCount ( decodeString(107, 109, 681),  1);
                            record.addCount ( decodeString(109, 112, 4438),  1);
                        }
                        String uuid = CrashHandler.getUuid ();
                        boolean success;
                        // A zero start time means no earlier upload is recorded, so the record is
                        // uploaded at once with the header and without timestamp entries.
                        if (record.startTime == 0)
                        {
                            success = uploadStats (uuid, record.serialize (true, true, false));
                        }
                        else
                        {
                            long now = System.currentTimeMillis ();
                            Logger.d ( decodeString(112, 114, 1639),  String.format (Locale.US,  decodeString(114, 151, 1162), (now - record.startTime) / 1000, 28800L));
                            // upload at most once every eight hours
                            long interval = 28800000;
                            // Example: a start time 10 h ago gives 36,000,000 ms, above
                            // 28,800,000, so it uploads; 3 h ago gives 10,800,000 and it waits.
                            if (now - record.startTime < interval)
                            {
                                success = false;
                            }
                            else
                            {
                                success = uploadStats (uuid, record.serialize (true, true, false));
                            }
                        }
                        // A success opens a new window: the counters are cleared, the start time
                        // becomes now and the pid this process.
                        if (success)
                        {
                            record.fields = new HashMap ();
                            record.startTime = System.currentTimeMillis ();
                            record.pid = Process.myPid ();
                        }
                        // The file is rewritten whether or not the upload ran, with the pid
                        // stamped from this process.
                        content = record.serialize (false, false, true);
                        Logger.d ( decodeString(151, 153, 1349),  decodeString(153, 179, 5859) + content);
                        FileUtils.writeText (file, content);
                    }
                }
                break;
            case 303:
                // Task 303 comes from requestDump and runs an unforced save.
                scheduleSave ( false);
                break;
            default:
                assert false;
                break;
        }
    }

    /**
     * Runs tasks 351 to 354 handed to runWithLock and returns their result; any other id returns
     * false.
     */
    static boolean handleTask(int what, Object[] args) {
        switch (what) {
            case 351:
                assert args != null;
                String path = (String) args[0];
                int mode = ((Integer) args[1]);
                // Mode 1 runs once per process; later mode-1 tasks return false.
                if (mode == 1) {
                    if (flushing) {
                        return false;
                    }

                    flushing = true;
                }

                // With CRP stats off the task returns false without reading, uploading or touching
                // the file.
                if (!CrashSdk.isEnableCrpStat()) {
                    String tag =  decodeString(490, 492, 4488);
                    String msg =  decodeString(492, 512, 7289);
                    Logger.d(tag, msg);
                    return false;
                }

                File file = new File(path);
                String recordKey =  decodeString(512, 515, 7629);
                // Reads at most 100 lines of earlier state records.
                ArrayList<StatsRecord> records = readRecords(file, recordKey, 100);
                // Mode 4 sends only stored records; the other modes put a new state record first,
                // so it is the one carrying the header.
                if (mode != 4) {
                    StatsRecord record = new StatsRecord(recordKey, false, false);
                    String detailedStateKey = decodeString(515, 518, 9154);
                    String stateKey = decodeString(518, 520, 5379);
                    String trueValue =  decodeString(520, 521, 7757);
                    if (mode == 1) {
                        record.put(stateKey, String.valueOf(SdkStateManager.getStateCode()));
                        record.put(detailedStateKey, String.valueOf(SdkStateManager.getDetailedStateCode()));
                    } else if (mode == 3) {
                        record.put(stateKey, trueValue);
                        record.put(detailedStateKey, trueValue);
                    } else if (mode == 2) {
                        record.put(decodeString(521, 524, 5525), trueValue);
                    }

                    record.put(decodeString(524, 527, 2877), CrashHandler.getProcessName());
                    // The main-process field holds the fixed true value in the main process and
                    // another fixed value elsewhere.
                    record.put(decodeString(528, 531, 7319), !SdkStateManager.isMainProcess()? decodeString(527, 528, 1541): trueValue);
                    applyPending(record);
                    records.add(0, record);
                }

                if (!records.isEmpty()) {
                    StringBuilder data = buildRecords(records, true, false);
                    boolean success = uploadStats(CrashHandler.getUuid(), data.toString());
                    // The file is deleted and written back only when the upload fails, so failed
                    // records are kept for the next run.
                    FileUtils.deleteFile(file);
                    if (!success) {
                        FileUtils.writeText(file, buildRecords(records, false, true).toString());
                    }
                }
                // Returns true even when there was nothing to upload.
                return true;

            case 352:
                assert args != null;
                return loadRecords((String) args[0]);

            case 353:
                assert args != null;
                return updateEntry((String) args[0], (String) args[1], ((Boolean) args[2]).booleanValue(), ((Boolean) args[3]).booleanValue());

            case 354:
                assert args != null;
                return sendRecords((String) args[0]);

            default:
                return false;
        }
    }

    // Second four bytes of the upload encryption key (placeholder values)
    static byte[] getKeyBytes() {
        return new byte[] {(byte)0, (byte)0, (byte)0, (byte)0};
    }

    /**
     * Same scheme as StatsRecord's decodeString but over the outer table; every fixed text in the
     * class is built this way at each call.
     */
    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (keyTable[start + i] ^ key);
        }
        return new String(chars);
    }
}
