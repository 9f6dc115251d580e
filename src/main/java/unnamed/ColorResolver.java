/*
 * Resolves a colour resource through Context.getColor on Android M and later, and through the
 * deprecated Resources.getColor on older versions.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

/**
 * Resolves a colour resource to its colour value.
 */
public class ColorResolver {

    @SuppressWarnings("deprecation")
    public static int getColor(Context context, int colorRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(colorRes);
        }
        return context.getResources().getColor(colorRes);
    }
}
