/*
 * Builds the Disk Space dialog's text from StorageStats and hands the title and message to
 * AboutDialog, which shows them as it shows About. Internal figures come first, then external,
 * separated by a blank line.
 */
package unnamed;

import android.app.Activity;

import com.drabeza.tvexplorer.R;

/**
 * The Disk Space menu entry: total, used and free bytes of internal and external storage.
 */
public class DiskSpaceDialog extends AboutDialog {

    public DiskSpaceDialog(Activity activity) {
        super(activity, R.string.disk_space, activity.getString(R.string.disk_space_internal, figures(false))
                + "\n\n" + activity.getString(R.string.disk_space_external, figures(true)));
    }

    private static String figures(boolean external) {
        return "\n" + Formats.formatSize(StorageStats.getTotalBytes(external), true) + " total"
                + "\n" + Formats.formatSize(StorageStats.getUsedBytes(external), true) + " used"
                + "\n" + Formats.formatSize(StorageStats.getAvailableBytes(external), true) + " free";
    }
}
