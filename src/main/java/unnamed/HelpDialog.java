package unnamed;

import android.app.Activity;
import android.app.AlertDialog;

import com.drabeza.tvexplorer.R;

/**
 * The Help menu entry: how the remote control keys work.
 */
public class HelpDialog {

    private final AlertDialog dialog;

    public HelpDialog(Activity activity) {
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.help)
                .setMessage(R.string.help_message)
                .setPositiveButton(R.string.button_ok, null)
                .create();
    }

    public void show() {
        dialog.show();
    }
}
