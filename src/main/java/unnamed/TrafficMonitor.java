/*
 * Polls this uid's received and sent byte counters once per interval on a Handler. It passes
 * per-interval rates and running totals, formatted in SI units, to the listener. start sets the
 * baselines and zeroes the totals and peaks, each tick compares the counters with the previous
 * reading, and stop cancels the pending tick. The peaks feed getMaxUploadRate and
 * getMaxDownloadRate.
 */
package unnamed;

import android.net.TrafficStats;
import android.os.Handler;

public class TrafficMonitor {

    public interface TrafficListener {

        void onTrafficUpdate(String upload, String download, String totalUpload, String totalDownload);
    }

    private TrafficListener listener;
    private int uid;
    private long currentRxBytes;
    private long currentTxBytes;
    private long lastRxBytes;
    private long lastTxBytes;
    private long totalRxBytes;
    private long totalTxBytes;
    private long rxRate;
    private long txRate;
    private long peakRxRate;
    private long peakTxRate;
    private long interval = 1000;
    private Handler handler = new Handler();
    private Runnable updater = new Runnable() {

        @Override
        public void run() {
            updateStats();
            // Removing before reposting keeps exactly one pending tick, so the loop never doubles.
            handler.removeCallbacks(updater);
            handler.postDelayed(updater, interval);
        }
    };

    public TrafficMonitor(int uid, TrafficListener listener) {
        this.uid = uid;
        this.listener = listener;
    }

    private void updateStats() {

        // Fetch stats
        currentRxBytes = TrafficStats.getUidRxBytes(uid);
        // When a counter is unsupported, its rate, total and baseline keep their previous values.
        if (currentRxBytes != TrafficStats.UNSUPPORTED) {
            // The difference covers one 1000 ms interval, so it reads as bytes per second:
            // readings of 5000 then 8000 give 3000, shown as "3.0 kB/s".
            rxRate = currentRxBytes - lastRxBytes;
            totalRxBytes += rxRate;
            lastRxBytes = currentRxBytes;
        }
        currentTxBytes = TrafficStats.getUidTxBytes(uid);
        if (currentTxBytes != TrafficStats.UNSUPPORTED) {
            txRate = currentTxBytes - lastTxBytes;
            totalTxBytes += txRate;
            lastTxBytes = currentTxBytes;
        }

        if (txRate > peakTxRate) {
            peakTxRate = txRate;
        }

        if (rxRate > peakRxRate) {
            peakRxRate = rxRate;
        }
        // Update the listener
        listener.onTrafficUpdate(
                Formats.formatSize(txRate, true) + "/s",
                Formats.formatSize(rxRate, true) + "/s",
                Formats.formatSize(totalTxBytes, true),
                Formats.formatSize(totalRxBytes, true)
        );

    }

    public void start() {
        handler.removeCallbacks(updater);
        handler.postDelayed(updater, interval);

        // The baselines are taken here so the first tick counts only traffic since start. That
        // tick runs later on this Handler's thread, after these assignments.
        lastRxBytes = TrafficStats.getUidRxBytes(uid);
        lastTxBytes = TrafficStats.getUidTxBytes(uid);

        totalRxBytes = 0;
        totalTxBytes = 0;

        peakTxRate = 0;
        peakRxRate = 0;
    }

    public void stop() {
        handler.removeCallbacks(updater);
    }

    public String getMaxUploadRate() {
        return Formats.formatSize(peakTxRate, true) + "/s";
    }

    public String getMaxDownloadRate() {
        return Formats.formatSize(peakRxRate, true) + "/s";
    }


}
