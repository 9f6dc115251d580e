/*
 * Flags a click as rapid if it comes under 1000 ms after the last accepted click, tracked in
 * shared static state; rejected clicks keep the old time, so clicks at 5000, 5600 and 6100 ms give
 * false, true, false.
 */
package unnamed;

import android.os.SystemClock;
import android.util.Log;

//复写点击事件防止快速多次点击的类，直接使用 RapidClickGuard.isRapidClick() 做防快速点击
public class RapidClickGuard {

    private static long lastClickTime;

    public static boolean isRapidClick() {

        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            Log.i("RapidClickShield", "Rapid click detected");
            return true;
        }

        lastClickTime = SystemClock.elapsedRealtime();
        return false;
    }
}
