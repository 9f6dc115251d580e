package unnamed;

import android.app.Activity;
import android.app.AlertDialog;

import com.drabeza.tvexplorer.R;

/**
 * The About menu entry: the app's name and what it does.
 */
public class AboutDialog {

    private final AlertDialog dialog;

    public AboutDialog(Activity activity) {
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(R.string.about_message)
                .setPositiveButton(R.string.button_ok, null)
                .create();
    }

    public void show() {
        dialog.show();
    }
}
