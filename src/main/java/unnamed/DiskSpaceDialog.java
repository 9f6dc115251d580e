package unnamed;

import android.app.Activity;
import android.app.AlertDialog;

import com.drabeza.tvexplorer.R;

/**
 * The Disk Space menu entry: total, used and free bytes of internal and external storage.
 */
public class DiskSpaceDialog {

    private final AlertDialog dialog;

    public DiskSpaceDialog(Activity activity) {
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.disk_space)
                .setMessage(activity.getString(R.string.disk_space_internal, figures(false))
                        + "\n\n" + activity.getString(R.string.disk_space_external, figures(true)))
                .setPositiveButton(R.string.button_ok, null)
                .create();
    }

    private static String figures(boolean external) {
        return "\n" + Formats.formatSize(StorageStats.getTotalBytes(external), true) + " total"
                + "\n" + Formats.formatSize(StorageStats.getUsedBytes(external), true) + " used"
                + "\n" + Formats.formatSize(StorageStats.getAvailableBytes(external), true) + " free";
    }

    public void show() {
        dialog.show();
    }
}
