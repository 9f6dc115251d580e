/*
 * Exercises WifiShareActivity under Robolectric. It covers the Start button when Wi-Fi is on and
 * off, sharing external storage over real HTTP through ServerService, the buy flow with and
 * without a device account, and restored purchases. LicenseChecker keeps a static pro flag shared
 * by all tests, so it is reset before each one. Started services are only recorded by Robolectric,
 * so the sharing test builds ServerService itself from the recorded Intents and delivers each
 * start command by hand.
 */
package com.drabeza.tvexplorer.apps.wifishare;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.drabeza.tvexplorer.R;
import com.drabeza.tvexplorer.apps.wifishare.server.ServerService;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.LicenseChecker;
import unnamed.ol;

@RunWith(RobolectricTestRunner.class)
public class WifiShareTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<WifiShareActivity> controller;
    private WifiShareActivity activity;

    @Before
    public void setUp() {
        LicenseChecker.setProUnlocked(false);
        // The network-state and account permissions are granted up front so the activity's checks
        // pass.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.GET_ACCOUNTS);
    }

    private void open(boolean wifi) {
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(wifi);
        controller = Robolectric.buildActivity(WifiShareActivity.class).setup();
        activity = controller.get();
    }

    private AlertDialog click(int button) {
        activity.findViewById(button).performClick();
        // Returns the newest AlertDialog, which may be an older one if the click showed none.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog) {
        dialog.getButton(BUTTON_POSITIVE).performClick();
        // Idling afterwards runs the work the button posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int view) {
        return ((TextView) activity.findViewById(view)).getText().toString();
    }

    private static String fetch(String url) throws IOException {
        // Throws IOException when nothing listens on the port, and the stop check relies on that.
        return new String(new URL(url).openStream().readAllBytes(), "UTF-8");
    }

    @Test
    public void startSharesFilesOverHttpUntilStopped() throws Exception {
        // Points external storage at the temporary root, so the shared root is where the test file
        // lives.
        ShadowEnvironment.setExternalStorageDirectory(tmp.getRoot().toPath());
        File file = tmp.newFile("movie list.txt");
        Files.write(file.toPath(), "Alien\nHeat".getBytes("UTF-8"));
        open(true);

        activity.findViewById(R.id.button_start).performClick();
        ServiceController<ServerService> service = Robolectric.buildService(ServerService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertTrue(ServerService.isRunning());
        String base = "http://127.0.0.1:" + ServerService.getPort();
        assertTrue(text(R.id.info).endsWith(":" + ServerService.getPort()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.qr_code).getVisibility());
        // The root listing is JSON that names each file in the shared folder.
        assertTrue(fetch(base + "/").contains("\"name\":\"movie list.txt\""));
        // A file is served at its absolute path, with the space sent as %20.
        assertEquals("Alien\nHeat", fetch(base + file.getAbsolutePath().replace(" ", "%20")));

        // Pressing Start again while sharing asks for confirmation, and the positive button
        // records a second service Intent.
        press(click(R.id.button_start));
        // That Intent goes to the same service as start id 2 and must shut the server down.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertFalse(ServerService.isRunning());
        assertEquals(View.GONE, activity.findViewById(R.id.qr_code).getVisibility());
        try {
            fetch(base + "/");
            fail("server still answers");
        } catch (IOException expected) {
        }
        service.destroy();
    }

    @Test
    public void wifiOffOffersSettingsAndStartsNothing() {
        open(false);
        AlertDialog dialog = click(R.id.button_start);
        assertEquals(activity.getString(R.string.error_wifi_off), shadowOf(dialog).getMessage());
        // Nothing is started even before the dialog is answered.
        assertNull(shadowOf(app).getNextStartedService());
        press(dialog);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(ServerService.isRunning());
    }

    @Test
    public void buyNeedsAnAccountAndEndsUnpaid() {
        open(true);
        AlertDialog dialog = click(R.id.button_buy);
        assertEquals(activity.getString(R.string.error_device_not_logged_in_message), shadowOf(dialog).getMessage());
        press(dialog);
        assertEquals(Settings.ACTION_ADD_ACCOUNT, shadowOf(activity).getNextStartedActivity().getAction());
        // Declining to sign in leaves no purchase pending.
        assertFalse(activity.hasPendingPurchase());

        shadowOf(AccountManager.get(app)).addAccount(new Account("viewer@example.com", "com.example"));
        // Pausing and resuming lets the activity see the newly added account before Buy is clicked
        // again.
        controller.pause().resume();
        activity.findViewById(R.id.button_buy).performClick();
        // The purchase is pending right after the click, and idling ends it without a completed
        // purchase in this environment.
        assertTrue(activity.hasPendingPurchase());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.hasPendingPurchase());
        assertEquals(activity.getString(R.string.purchase_not_completed), ShadowToast.getTextOfLatestToast());
        // An unfinished purchase keeps demo mode and the Buy button.
        assertTrue(activity.isDemoMode());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_buy).getVisibility());
    }

    @Test
    public void restoredPurchasesWithoutProLeaveDemoMode() {
        open(true);
        LicenseChecker.setProUnlocked(true);
        // Even with the static pro flag now true, a restored purchase of "tv_other" must keep demo
        // mode, so the activity's state here follows the restored list and not the flag.
        activity.new BillingListener().onPurchasesRestored(Arrays.asList(new ol("tv_other", "token")));
        assertTrue(activity.isDemoMode());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_buy).getVisibility());
        assertEquals(activity.getString(R.string.wifi_stopped_message_demo), text(R.id.info));
    }
}
