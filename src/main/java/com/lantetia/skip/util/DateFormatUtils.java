package com.lantetia.skip.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts between timestamps and date texts.
 */
public class DateFormatUtils {

    private static final Pattern NUMBER = Pattern.compile("\\d+");

    /**
     * Formats a timestamp with the given SimpleDateFormat pattern.
     */
    public static String long2Str(long timestamp, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(timestamp);
    }

    /**
     * Reads a date text made of year, month and day numbers (then hour and minute when
     * isPreciseTime), whatever the separators between them, and returns its timestamp. Throws
     * IllegalArgumentException when a number is missing.
     */
    public static long str2Long(String dateStr, boolean isPreciseTime) {
        List<Integer> fields = new ArrayList<>();
        Matcher matcher = NUMBER.matcher(dateStr);
        while (matcher.find()) {
            fields.add(Integer.parseInt(matcher.group()));
        }
        int needed = isPreciseTime ? 5 : 3;
        if (fields.size() < needed) {
            throw new IllegalArgumentException(dateStr);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(fields.get(0), fields.get(1) - 1, fields.get(2));
        if (isPreciseTime) {
            calendar.set(Calendar.HOUR_OF_DAY, fields.get(3));
            calendar.set(Calendar.MINUTE, fields.get(4));
        }
        return calendar.getTimeInMillis();
    }
}
