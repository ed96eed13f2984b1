/*
 * Checks FormatUtils' size and time texts: units up to GB, zero bytes as a bare "0", and hours
 * shown only when nonzero.
 */
package com.quanenix.vidplayer.ad.format;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FormatUtilsTest {
    @Test
    public void sizeUnitsAndHoursOnlyWhenNonzero() {
        assertEquals("0", FormatUtils.getFileSize(0));
        assertEquals("500 B", FormatUtils.getFileSize(500));
        // 1536 / 1024 = 1.5, so 1536 bytes reads 1.5 KB.
        assertEquals("1.5 KB", FormatUtils.getFileSize(1536));
        assertEquals("1 MB", FormatUtils.getFileSize(1048576));
        assertEquals("3 GB", FormatUtils.getFileSize(3L * 1024 * 1024 * 1024));
        assertEquals("02:05", FormatUtils.getFileDurationFormated(125000));
        // 3725000 ms is 3725 s, which is 1 h 2 min 5 s.
        assertEquals("01:02:05", FormatUtils.getFileDurationFormated(3725000));
    }
}
