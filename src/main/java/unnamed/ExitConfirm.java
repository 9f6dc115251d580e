/*
 * Implements a double-press exit check: a call within two seconds of the previous call returns
 * true, otherwise a short toast shows the message and it returns false.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

public class ExitConfirm {

    private static String message = "Press again to exit";
    private static long lastBackPress;

    public static boolean confirmExit(Context context) {

        // Every call restarts the two-second window, and the first call takes the toast branch.
        if (lastBackPress + 2000 > System.currentTimeMillis()) {
            lastBackPress = System.currentTimeMillis();
            return true;
        } else {
            lastBackPress = System.currentTimeMillis();
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            return false;
        }
    }
}
