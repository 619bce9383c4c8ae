/*
 * Parses JSON config text into a flat map of string parameters plus a version, and writes both
 * into a ConfigSettings only if the whole parse runs without an exception. parseConfig needs an
 * integer version at the top level. It copies the entries of an optional object into the map, and
 * hands the inner array of each qualifying element of an optional array to collectParams, which
 * builds keys with optional suffixes. Both methods get their JSON key names and log texts from
 * decodeString over one shared short array, so the index ranges passed in must stay in step with
 * that array.
 */
package com.efs.sdk.base.core.config.refresh;

import com.efs.sdk.base.core.util.Log;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ConfigJsonParser {

    private static short[] encodedStrings = {10257, 10257, 10257, 10257, 10311, 10277, 10277, 10311, 10252, 10252, 10312, 10272,
            10272, 10322, 10245, 10245, 10322, 10267, 10267, 6930, 6925, 6921, 1047, 1025, 1040, 6790, 6814, 3731, 3736,
            3721, 6707, 671, 668, 649, 724, 665, 661, 660, 668, 659, 669, 744, 749, 761, 764, 745, 760, 734, 754, 755,
            763, 756, 762, 734, 754, 755, 761, 701, 760, 751, 751, 754, 751, 4168, 4164, 4165, 4173, 4162, 4172, 5704,
            5725, 5710, 5721, 5682, 5694, 5692, 5692, 5694, 5695, 9238, 9223, 9223, 9256, 9236, 9240, 9241, 9233, 9246,
            9232, 9220, 1811, 1823, 1822, 1812, 1817, 1796, 1817, 1823, 1822, 1795, 5278, 5276, 5259, 5270, 5264, 5265,
            5260, 2017, 2032, 2019, 2018, 2036, 2002, 2046, 2047, 2039, 2040, 2038, 1969, 2036, 2019, 2019, 2046, 2019,
            1981, 1969, 2037, 2032, 2021, 2032, 1969, 2040, 2018, 1969, 7768, 7771, 7758, 7699, 7774, 7762, 7763, 7771,
            7764, 7770};

    /**
     * Built once at class load from the first 19 array entries, with a fixed locale.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat(decodeString(0, 19, 10344),
            Locale.CHINA);

    /**
     * 解析 JSON 并提取 parameters
     */
    public static boolean parseConfig(String jsonStr, ConfigSettings settings) {
        try {
            Map<String, String> params = new HashMap<>();
            // Malformed text throws here and lands in the catch below, so the method returns false
            // and settings is left untouched.
            JSONObject jsonObj = new JSONObject(jsonStr);
            JSONObject configObj = jsonObj.optJSONObject(decodeString(63, 69,
                    4139));
            // getInt throws when the version key is missing or not numeric, so a config without a
            // usable version is rejected as a whole, even if its parameters would parse.
            int version = jsonObj.getInt(decodeString(69, 73, 5675));
            if (configObj != null && configObj.length() > 0) {
                JSONObject standardParams = configObj.optJSONObject(decodeString(73, 79, 5713));
                // 标准参数
                if (standardParams != null && standardParams.length() > 0) {
                    for (Iterator<String> iterator = standardParams.keys(); iterator.hasNext(); ) {
                        String key = iterator.next();
                        // Values of any JSON type are stored as text. A key with the same name
                        // that is produced later from the array below overwrites this entry.
                        String value = standardParams.optString(key, "");
                        params.put(key, value);
                    }
                }

                // 附加参数
                JSONArray extraParams = configObj.optJSONArray(decodeString(79, 90, 9335));
                if (extraParams != null && extraParams.length() > 0) {
                    for (int i = 0; i < extraParams.length(); i++) {
                        // An element that is not an object makes this cast throw, which aborts the
                        // whole parse rather than skipping that element.
                        JSONObject obj = (JSONObject) extraParams.get(i);
                        // Only elements with exactly two keys are used. The apps array must be
                        // present, but only its presence is checked and its contents are never
                        // read.
                        if (obj == null || obj.length() != 2) {
                            continue;
                        }
                        JSONArray apps = obj.optJSONArray(decodeString(90, 100, 1904));
                        JSONArray param = obj.optJSONArray(decodeString(100, 107, 5375));
                        if (apps != null && param != null && param.length() > 0) {
                            collectParams(params, param);
                        }
                    }
                }
            }
            // 以上都效验通过才生效
            settings.update(params);
            settings.version = version;
            return true;
        } catch (Throwable tr) {
            // The log includes the raw input, and String.valueOf prints a null input as "null".
            Log.e(decodeString(134, 144,
                    7741), decodeString(107, 134,
                    1937).concat(String.valueOf(jsonStr)), tr);
        }
        return false;
    }

    /**
     * Each element needs at least two keys, including a key string and a value, and may carry
     * appid and pid fields. For example, key k with appid a and pid p becomes k, separator, a,
     * separator, p. Errors are caught here, so entries gathered before a failing element stay in
     * the map and parseConfig still succeeds.
     */
    private static void collectParams(Map<String, String> params, JSONArray list) {
        try {
            for (int i = 0; i < list.length(); i++) {
                JSONObject obj = (JSONObject) list.get(i);
                if (obj == null || obj.length() < 2) {
                    continue;
                }
                // optString returns an empty string, not null, when the field is absent, so the
                // null check below only skips entries whose value is missing.
                String key = obj.optString(decodeString(19, 22, 7037));
                Object value = obj.opt(decodeString(22, 25, 1124));
                if (key == null || value == null) {
                    continue;
                }
                // A null default means a suffix is appended only when the field is actually
                // present.
                String appid = obj.optString(decodeString(25, 27, 6890), null);
                String pid = obj.optString(decodeString(27, 30, 3837), null);
                String raw = decodeString(30, 31, 6764);
                if (appid != null) {
                    key += raw + appid;
                }
                if (pid != null) {
                    key += raw + pid;
                }
                // Numbers, booleans and nested JSON are turned into text. A duplicate key replaces
                // the earlier value.
                params.put(key, String.valueOf(value));
            }
        } catch (Throwable e) {
            Log.e(decodeString(31, 41, 762),
                    decodeString(41, 63,
                            669),
                    e);
        }
    }

    /**
     * Returns end - start chars, each array element XOR key, taken from the half-open range [start, end).
     */
    private static String decodeString(int start, int end, int key) {
        // If end is below start, the size is negative and this throws. If end runs past the array,
        // the loop throws.
        char[] out = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            out[index] = (char) (encodedStrings[start + index] ^ key);

        }
        return new String(out);
    }
}
