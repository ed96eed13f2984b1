/*
 * Turns byte counts and millisecond durations into short display strings, and strips the extension
 * from file names.
 */
package com.quanenix.vidplayer.ad.format;

import java.text.DecimalFormat;

public class FormatUtils {
    public static String getFileSize(long bytes) {
        // Zero or negative sizes return "0" with no unit, which also keeps log10 away from
        // non-positive input.
        if (bytes <= 0) return "0";
        int unit = 1024;
        // exp is floor(log base 1024 of bytes), so 1536 bytes gives exp 1 and "1.5 KB".
        int exp = (int) (Math.log10(bytes) / Math.log10(unit));
        DecimalFormat df = new DecimalFormat("#,##0.#");
        String size = df.format(bytes / Math.pow(unit, exp));
        String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        return size + " " + units[exp];
    }

    /**
     * The name without its last extension, so "clip.v1.mp4" gives "clip.v1"; a name without a dot
     * stays whole.
     */
    public static String getFileNameWithoutExtension(String fileName) {
        int extensionStart = fileName.lastIndexOf('.');
        return extensionStart < 0 ? fileName : fileName.substring(0, extensionStart);
    }

    public static String getFileDurationFormated(int milliSeconds) {
        // 3,725,000 ms gives 1 h, 2 min, 5 s, shown as "01:02:05". Under an hour only minutes and
        // seconds appear, so 65,000 ms gives "01:05".
        int seconds = (milliSeconds % (1000 * 60 * 60) % (1000 * 60)) / 1000;
        int minutes = milliSeconds % (1000 * 60 * 60) / (1000 * 60);
        int hours = milliSeconds / (1000 * 60 * 60);

        return hours > 0
                ? String.format("%02d:%02d:%02d", hours, minutes, seconds)
                : String.format("%02d:%02d", minutes, seconds);
    }
}
