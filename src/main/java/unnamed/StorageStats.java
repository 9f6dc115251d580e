/*
 * Reports total, available and used bytes for external storage or the system root directory. Each
 * value comes from a fresh StatFs as block count times block size, and a path that StatFs rejects
 * gives 0.
 */
package unnamed;

import android.os.Environment;
import android.os.StatFs;

public class StorageStats {

    public static long getTotalBytes(boolean external) {

        StatFs stats = createStatFs(external);

        if (stats == null)
            return 0;

        return stats.getBlockCountLong() * stats.getBlockSizeLong();
    }

    public static long getAvailableBytes(boolean external) {

        StatFs stats = createStatFs(external);

        if (stats == null)
            return 0;

        return stats.getAvailableBlocksLong() * stats.getBlockSizeLong();
    }

    public static long getUsedBytes(boolean external) {

        StatFs stats = createStatFs(external);

        if (stats == null)
            return 0;

        // Used space is total minus available: 1000 blocks of 4096 bytes with 250 free gives
        // 4096000 - 1024000 = 3072000.
        long total = stats.getBlockCount() * stats.getBlockSizeLong();
        long available = stats.getAvailableBlocksLong() * stats.getBlockSizeLong();
        return total - available;
    }

    private static StatFs createStatFs(boolean external) {

        String path;

        if (external)
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
        else
            path = Environment.getRootDirectory().getAbsolutePath();

        // When StatFs rejects the path, the null returned here makes each getter return 0.
        try {
            return new StatFs(path);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }
}
