package unnamed;

import android.app.Activity;

import com.drabeza.tvexplorer.R;

/**
 * The Help menu entry: how the remote control keys work.
 */
public class HelpDialog extends AboutDialog {

    public HelpDialog(Activity activity) {
        super(activity, R.string.help, activity.getString(R.string.help_message));
    }
}
