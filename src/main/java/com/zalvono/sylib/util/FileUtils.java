package com.zalvono.sylib.util;

import java.math.BigDecimal;
import java.math.MathContext;

public class FileUtils {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * The size in the largest 1024-based unit that keeps it at least 1, rounded to the given number
     * of significant digits, e.g. 1536 with 3 gives "1.5 KB"; bytes are shown as they are.
     */
    public static String byteCountToDisplaySize(long size, int digits) {
        if (size < 1024) {
            return size + " " + UNITS[0];
        }
        int unit = 0;
        BigDecimal value = BigDecimal.valueOf(size);
        BigDecimal step = BigDecimal.valueOf(1024);
        while (value.compareTo(step) >= 0 && unit < UNITS.length - 1) {
            value = value.divide(step);
            unit++;
        }
        return value.round(new MathContext(digits)).stripTrailingZeros().toPlainString() + " " + UNITS[unit];
    }
}
