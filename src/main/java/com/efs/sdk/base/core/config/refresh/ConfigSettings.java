/*
 * Holds one snapshot of the remote configuration: an address, a prefix value, a refresh interval,
 * per-name sample rates and the raw key/value map. createDefault builds an instance and picks one
 * of two built-in addresses depending on whether the global environment reports international
 * mode. update then overwrites fields from a string map received later. Every constant string is
 * rebuilt at runtime by decode from slices of the shared static table.
 */
package com.efs.sdk.base.core.config.refresh;

import android.text.TextUtils;

import com.efs.sdk.base.core.controller.ControllerCenter;

import java.util.HashMap;
import java.util.Map;

public final class ConfigSettings {
    /**
     * Each decode call reads the half-open slice [start, end) of this table. The slices sit back
     * to back in call order, so changing the length of one string means shifting the offsets of
     * every later call.
     */
    private static short[] encoded = {355, 383, 383, 379, 376, 305, 292, 292, 6344, 6367, 6367, 6337, 6338, 6346, 6275, 6360,
            6336, 6344, 6339, 6346, 6275, 6350, 6338, 6336, 7643, 7628, 7628, 7634, 7633, 7641, 7633, 7629, 7568, 7627,
            7635, 7643, 7632, 7641, 7568, 7645, 7633, 7635, 1693, 1674, 1674, 1684, 1687, 1695, 1750, 1677, 1685, 1693,
            1686, 1695, 1750, 1691, 1687, 1685, 6154, 6159, 6171, 6174, 6155, 6170, 6198, 6161, 6155, 6170, 6153, 6174,
            6163, 4239, 4233, 4252, 4237, 4279, 4255, 4233, 4241, 9342, 9336, 9325, 9340, 9286, 9326, 9336, 9312, 9286,
            9329, 9325, 9325, 9321, 9322, 3230, 3202, 3202, 3206, 3205, 3276, 3289, 3289, 5759, 5731, 5731, 5735, 5677,
            5688, 5688, 4425, 4428, 4441, 4428, 4466, 4446, 4428, 4416, 4445, 4417, 4420, 4419, 4426, 4466, 4447, 4428,
            4441, 4424, 4466, 7850, 7845, 7840, 7849, 7827, 7871, 7853, 7841, 7868, 7840, 7845, 7842, 7851, 7827, 7870,
            7853, 7864, 7849, 7827};
    /**
     * Starts at -1 and is never set within this class.
     */
    public int version = -1;
    public String prefix = decode(0, 8, 267);
    String address = decode(8, 24, 6317);
    /**
     * Default interval; update replaces it only when a parseable value is present.
     */
    long interval = 480L;
    private Boolean flag = null;
    public Map<String, Double> sample = new HashMap<>();
    public Map<String, String> extra = new HashMap<>();

    /**
     * Private, so instances come only from createDefault.
     */
    private ConfigSettings() {}

    static ConfigSettings createDefault() {
        ConfigSettings configSettings = new ConfigSettings();
        if (ControllerCenter.getGlobalEnvStruct().isIntl()) {
            configSettings.address = decode(24, 42, 7614);
        } else {
            configSettings.address = decode(42, 58, 1784);
        }
        return configSettings;
    }

    /**
     * A missing key or an empty value leaves address, prefix and interval at their previous
     * values. A non-empty address value is stored as given.
     */
    final void update(Map<String, String> config) {
        String intervalKey = decode(58, 71, 6271);
        String addressKey = decode(71, 79, 4328);
        if (config.containsKey(addressKey)) {
            String value = config.get(addressKey);
            if (!TextUtils.isEmpty(value)) {
                address = value;
            }
        }
        String prefixKey = decode(79, 93, 9241);
        if (config.containsKey(prefixKey)) {
            String value = config.get(prefixKey);
            if (!TextUtils.isEmpty(value)) {
                // Boolean.parseBoolean is true only for "true" in any letter case. Any other
                // non-empty value, such as "1" or "yes", selects the second built-in string.
                prefix = Boolean.parseBoolean(value) ? decode(93, 101, 3318) : decode(101, 108, 5655);
            }
        }
        // A non-numeric interval, for example "8m", throws inside Long.parseLong. The catch then
        // keeps the old interval.
        try {
            if (config.containsKey(intervalKey)) {
                String value = config.get(intervalKey);
                if (!TextUtils.isEmpty(value)) {
                    this.interval = Long.parseLong(value);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // keys with either prefix carry a rate; the prefix is stripped from the stored key
        Map<String, Double> map = new HashMap<>();
        for (Map.Entry<String, String> entry : config.entrySet()) {
            String key = entry.getKey();
            String ratePrefix = decode(108, 127, 4397);
            String altRatePrefix = decode(127, 146, 7884);
            if (!key.startsWith(ratePrefix) && !key.startsWith(altRatePrefix)) {
                continue;
            }
            // String.replace removes every occurrence of each prefix, not just the leading one, so
            // the stored name is the key with both prefixes deleted wherever they appear.
            String name = key.replace(ratePrefix, "").replace(altRatePrefix, "");
            String value = entry.getValue();
            // If the value is null or not a number, parseDouble throws and the rate stays at
            // 100.0.
            double rate = 100.0;
            try {
                rate = Double.parseDouble(value);
            } catch (Throwable e) {}
            map.put(name, rate);
        }
        // The sample map is rebuilt on every call, so a name absent from this config loses its
        // rate. extra keeps a reference to the caller's map.
        this.sample = map;
        this.extra = config;
    }

    // decodes a string from the XOR-encoded table
    private static String decode(int start, int end, int key) {
        // The output length is end minus start. Each char is the table entry XORed with key,
        // truncated to 16 bits.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encoded[start + index] ^ key);
        }
        return new String(chars);
    }
}
