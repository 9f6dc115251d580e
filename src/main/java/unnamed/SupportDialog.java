package unnamed;

import android.app.Activity;
import android.app.AlertDialog;

import com.drabeza.tvexplorer.R;

/**
 * The Support menu entry: where to ask for help.
 */
public class SupportDialog {

    private final AlertDialog dialog;

    public SupportDialog(Activity activity) {
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.support)
                .setMessage(R.string.support_message)
                .setPositiveButton(R.string.button_ok, null)
                .create();
    }

    public void show() {
        dialog.show();
    }
}
