/*
 * Runs SpeedTestActivity against a local StubWebHost. The host is started on port 0 with the
 * stubs/data folder before each test and stopped after it. One test expects a measured rate. The
 * other stops the host first and expects the failure text.
 */
package com.drabeza.tvexplorer.apps.speedtest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.drabeza.tvexplorer.R;
import com.drabeza.tvexplorer.stubserver.StubWebHost;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubWebHost host;

    @Before
    public void setUp() throws Exception {
        host = new StubWebHost(0, new File("stubs/data"));
        host.start();
        host.pointAppHere();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Polls up to 500 times at 20 ms, about 10 seconds, idling the main looper each time so
     * results posted from background threads reach the TextView. If time runs out, it returns
     * whatever text is showing, even the running message.
     */
    private String run() throws InterruptedException {
        // The intent that the home screen's Speed Test card sends.
        SpeedTestActivity activity = Robolectric.buildActivity(SpeedTestActivity.class,
                new Intent(app, SpeedTestActivity.class)).setup().get();
        TextView text = activity.findViewById(R.id.speed_test_text);
        String running = app.getString(R.string.speed_test_running);
        for (int i = 0; i < 500 && text.getText().toString().equals(running); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return text.getText().toString();
    }

    @Test
    public void showsMeasuredDownloadRate() throws Exception {
        String text = run();
        // Accepts, for example, "Download speed: 12.5 MiB/s" or "Download speed: 900 B/s", and
        // prints the actual text if it does not match.
        assertTrue(text, text.matches("Download speed: [0-9.,]+ (B|[KMGT]iB)/s"));
    }

    @Test
    public void showsErrorWhenDownloadFails() throws Exception {
        // With nothing serving any more, the download has to fail.
        host.stop();
        assertTrue(run().startsWith("Speed test failed"));
    }
}
