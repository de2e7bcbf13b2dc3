/*
 * Formats byte counts for display, going no higher than GB.
 */
package zennotec.dailydatausage.helpers;

import java.util.Locale;

/**
 * Turns a byte count into the text every figure shows, in 1024-based units.
 */
public class DataFormatter {
    private static final String[] UNITS = {"KB", "MB", "GB"};

    /**
     * Bytes below 1024 show whole, larger counts with two decimals: 512 gives "512 B", 2000 gives
     * "1.95 KB" and 1572864 gives "1.50 MB".
     */
    public static String formatBytes(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        double value = bytes;
        // Starting at -1 makes the first division land on KB; the loop stops at GB, so 2^40 bytes
        // gives "1024.00 GB".
        int unit = -1;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.ENGLISH keeps a dot as the decimal mark whatever the device locale.
        return String.format(Locale.ENGLISH, "%.2f %s", value, UNITS[unit]);
    }
}
