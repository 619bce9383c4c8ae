/*
 * Adds through BigDecimal.valueOf, so 0.1 and 0.2 give 0.3 rather than 0.30000000000000004.
 */
package com.lantetia.skip.util;

import java.math.BigDecimal;

/**
 * Exact decimal arithmetic for totals.
 */
public class DoublePreciseUtils {

    public static double sum(double d1, double d2) {
        return BigDecimal.valueOf(d1).add(BigDecimal.valueOf(d2)).doubleValue();
    }
}
