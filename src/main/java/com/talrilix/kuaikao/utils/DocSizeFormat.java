package com.talrilix.kuaikao.utils;

import java.util.Locale;

public class DocSizeFormat {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /** A byte count as text in the largest unit that keeps it at 1 or more, e.g. 1536 -> "1.50KB". */
    public static String getDataSize(long size) {
        // Below 1024 the count is printed whole with no decimals, e.g. 512 gives "512B". Negative
        // counts also take this branch.
        if (size < 1024) {
            return size + "B";
        }
        double value = size;
        int unit = 0;
        // Stops at TB, so larger counts show as thousands of TB.
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps the decimal separator a point on every device.
        return String.format(Locale.US, "%.2f%s", value, UNITS[unit]);
    }
}
