package com.lantetia.skip.util;

/**
 * Text helpers for times and dates.
 */
public class StringUtils {

    /**
     * Two-digit form of a time or date field: 5 gives "05", 12 gives "12".
     */
    public static String unitFormat(long i) {
        if (i >= 0 && i < 10) {
            return "0" + i;
        }
        return String.valueOf(i);
    }
}
