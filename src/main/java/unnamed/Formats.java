/*
 * Static helpers turn timestamps, byte counts and colour ints into display strings, with both date
 * patterns held in shared static formatters.
 */
package unnamed;

import java.text.SimpleDateFormat;

public class Formats {

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
    private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a");

    public static String formatDate(long time) {
        return dateFormat.format(time);
    }

    public static String formatDateTime(long time) {
        return dateTimeFormat.format(time);
    }

    public static String formatSize(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        // exp is the power of unit nearest below bytes: 1536 with si false gives
        // log(1536)/log(1024) ≈ 1.06, so exp 1 and "1.5 KiB".
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        if (exp < 1) exp = 1;
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    public static String toHexColor(int color) {
        // The mask drops the alpha byte, so 0xFF336699 becomes "#336699".
        return String.format("#%06X", (0xFFFFFF & color));
    }

}
