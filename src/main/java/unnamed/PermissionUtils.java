package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;

/**
 * Used to request one or multiple permissions.
 */
public class PermissionUtils {

    /**
     * Used as the request code for ActivityCompat.requestPermissions. checkGrantResults accepts only results that carry this
     * code.
     */
    private static int REQUEST_CODE = 44553;

    /**
     * Checks that all the permissions were granted.
     */
    public static boolean checkGrantResults(int requestCode, String[] permissions, int[] grantResults) {

        // An empty grantResults, as delivered when a request is interrupted, counts as not
        // granted.
        if (requestCode == REQUEST_CODE && grantResults.length > 0) {
            for (int grantResult : grantResults){
                if (grantResult != PackageManager.PERMISSION_GRANTED){
                    return false;
                }
            }
            return true;
        }

        return false;
    }

    /**
     * Requests all missing permissions from a List.
     *
     * @param activity    Activity requesting the permissions.
     * @param permissions Permission names.
     */
    public static boolean requestMissing(Activity activity, String[] permissions) {

        ArrayList<String> missingPermissions = new ArrayList<String>();

        for (String permission : permissions) {

            if (!hasPermission(activity, permission)) {
                missingPermissions.add(permission);
            }
        }

        // Returns true only when everything is already granted. A false return means ActivityCompat.requestPermissions was
        // called with just the missing names and REQUEST_CODE.
        if (missingPermissions.size() > 0) {
            androidx.core.app.ActivityCompat.requestPermissions(activity, missingPermissions.toArray(new String[missingPermissions.size()]), REQUEST_CODE);
            return false;
        } else
            return true;
    }

    public static boolean hasPermission(Context context, String permission) {
        return androidx.core.content.ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
