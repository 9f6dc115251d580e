package com.amazon.device.iap.internal.util;

/*
 * Stands in for the logger of Amazon's in-app purchasing SDK (no registry serves it).
 */

import android.util.Log;

public class e {

    /** Logs msg under tag at debug level. */
    public static void a(String tag, String msg) {
        Log.d(tag, msg);
    }
}
