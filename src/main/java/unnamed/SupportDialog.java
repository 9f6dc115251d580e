package unnamed;

import android.app.Activity;

import com.drabeza.tvexplorer.R;

/**
 * The Support menu entry: where to ask for help.
 */
public class SupportDialog extends AboutDialog {

    public SupportDialog(Activity activity) {
        super(activity, R.string.support, activity.getString(R.string.support_message));
    }
}
