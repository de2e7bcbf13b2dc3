/*
 * Pins formatBytes: counts below 1024 print as plain bytes, and larger counts are divided by 1024
 * per unit and given two decimals, so 2000 / 1024 = 1.953 prints as "1.95 KB". GB is the last
 * unit, so 2048 GB stays in GB.
 */
package zennotec.dailydatausage;

import org.junit.Test;

import zennotec.dailydatausage.helpers.DataFormatter;

import static org.junit.Assert.assertEquals;

public class DataFormatterTest {

    @Test
    public void figuresUseEachUnitWithTwoDecimalsAboveBytes() {
        assertEquals("512 B", DataFormatter.formatBytes(512));
        assertEquals("1023 B", DataFormatter.formatBytes(1023));
        assertEquals("1.95 KB", DataFormatter.formatBytes(2000));
        assertEquals("1.50 MB", DataFormatter.formatBytes(1572864));
        assertEquals("3.00 GB", DataFormatter.formatBytes(3L * 1024 * 1024 * 1024));
        assertEquals("2048.00 GB", DataFormatter.formatBytes(2048L * 1024 * 1024 * 1024));
    }
}
