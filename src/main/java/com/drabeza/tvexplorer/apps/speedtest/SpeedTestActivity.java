/*
 * Measures the download speed from the speed-test URL and shows it on one TextView. onCreate shows
 * a running message, logs the URL and enqueues an OkHttp call. That call's callback runs off the
 * UI thread, so showRate and showError post their text changes with runOnUiThread. measure reads
 * the response body until the stream ends or a byte or time cap is reached, and turns the count
 * into bytes per second. onDestroy cancels the call that onCreate created.
 */
package com.drabeza.tvexplorer.apps.speedtest;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.drabeza.tvexplorer.R;
import com.drabeza.tvexplorer.rest.HostSettings;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import unnamed.ActivityLogger;
import unnamed.Formats;

/**
 * Downloads from the speed-test URL for at most MAX_MILLIS or MAX_BYTES, then shows the measured
 * download rate.
 */
public class SpeedTestActivity extends Activity {
    /**
     * Time cap in milliseconds, counted from just before the first read; it is checked only
     * between reads, so the last read can run past it.
     */
    private static final long MAX_MILLIS = 10000;
    /**
     * 20 × 1024 × 1024 = 20,971,520 bytes; a read that crosses this cap is still counted in full.
     */
    private static final long MAX_BYTES = 20L * 1024 * 1024;

    private TextView textView;
    private Call call;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_test);
        textView = findViewById(R.id.speed_test_text);
        textView.setText(R.string.speed_test_running);
        url = HostSettings.speedTestUrl();
        ActivityLogger.getInstance().logOpen(url);
        call = new OkHttpClient().newCall(new Request.Builder().url(url).build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showError(e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        showError("HTTP " + response.code());
                        return;
                    }
                    // The body is read on OkHttp's callback thread, and the finally block closes
                    // the response on every path, including the early return for a non-success
                    // code.
                    showRate(measure(response.body().byteStream()));
                } catch (IOException e) {
                    showError(e.toString());
                } finally {
                    response.close();
                }
            }
        });
    }

    /** Reads until the end, MAX_BYTES or MAX_MILLIS; returns bytes per second. */
    private static long measure(InputStream in) throws IOException {
        byte[] buffer = new byte[8192];
        long start = System.nanoTime();
        long total = 0;
        long elapsed = 0;
        int n;
        // Both caps are tested before each read, so no read starts once either is reached. elapsed
        // is refreshed only after a read, so a stream that ends first stops the loop at -1.
        while (total < MAX_BYTES && elapsed < MAX_MILLIS && (n = in.read(buffer)) != -1) {
            total += n;
            elapsed = (System.nanoTime() - start) / 1000000;
        }
        // For example, 5,000,000 bytes in 2,500 ms gives 5,000,000 × 1000 / 2500 = 2,000,000 bytes
        // per second. Math.max keeps the divisor at least 1 when everything arrived within the
        // first millisecond.
        return total * 1000 / Math.max(1, elapsed);
    }

    private void showRate(final long bytesPerSecond) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textView.setText(getString(R.string.speed_test_result, Formats.formatSize(bytesPerSecond, false)));
            }
        });
    }

    private void showError(final String reason) {
        // Only the URL is logged; the reason reaches the screen alone.
        ActivityLogger.getInstance().logError(url);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textView.setText(getString(R.string.speed_test_failed, reason));
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the download if it is still queued or reading when the activity goes away.
        call.cancel();
        super.onDestroy();
    }
}
