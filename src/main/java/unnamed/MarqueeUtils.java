package unnamed;

import android.text.TextUtils;
import android.widget.TextView;

/**
 * Scrolls a one-line title as a marquee. A TextView only scrolls while it is selected, so start
 * selects it and stop deselects it.
 */
public class MarqueeUtils {

    public static void start(TextView view) {
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        view.setMarqueeRepeatLimit(-1);
        view.setSelected(true);
    }

    public static void stop(TextView view) {
        // onPause may run after onCreate returned before the views were found.
        if (view != null) {
            view.setSelected(false);
        }
    }
}
