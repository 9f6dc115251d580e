package unnamed;

import android.app.Activity;
import android.app.AlertDialog;

import com.drabeza.tvexplorer.R;

/**
 * The About menu entry: the app's name and what it does. The other menu dialogs show their own
 * title and message the same way.
 */
public class AboutDialog {

    private final AlertDialog dialog;

    public AboutDialog(Activity activity) {
        this(activity, R.string.app_name, activity.getString(R.string.about_message));
    }

    protected AboutDialog(Activity activity, int title, String message) {
        dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.button_ok, null)
                .create();
    }

    public void show() {
        dialog.show();
    }
}
