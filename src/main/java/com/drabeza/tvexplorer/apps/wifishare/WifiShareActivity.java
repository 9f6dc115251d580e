/*
 * Controls a file-sharing server service from a TV screen and gates extra features behind a
 * purchase. The start button toggles the server. If it is running, the user must confirm a stop.
 * If not, Wi-Fi is checked and a start action is sent to ServerService. refreshServerUi is the one
 * place the screen is redrawn from ServerService.isRunning() and the LicenseChecker pro flag,
 * showing the server URL, a QR code and live traffic figures. WifiServer bus events and billing
 * callbacks both lead back to it. The bus is registered in onResume and unregistered in onPause.
 * The account name needed for buying is read only after the required permissions are granted.
 */
package com.drabeza.tvexplorer.apps.wifishare;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.PurchaseResponse;
import com.drabeza.tvexplorer.HelpActivity;
import com.drabeza.tvexplorer.R;
import com.drabeza.tvexplorer.apps.wifishare.server.ServerService;
import com.drabeza.tvexplorer.events.Event;
import com.drabeza.tvexplorer.events.GlobalBus;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AccountUtils;
import unnamed.ActivityLogger;
import unnamed.BackgroundTask;
import unnamed.BillingManager;
import unnamed.LicenseChecker;
import unnamed.PermissionUtils;
import unnamed.PurchaseCallback;
import unnamed.PurchaseFlow;
import unnamed.PurchaseHandler;
import unnamed.QrCodeGenerator;
import unnamed.ServerCallbacks;
import unnamed.TrafficMonitor;
import unnamed.WifiUtils;
import unnamed.ol;

/**
 * Main Activity/Controller for WiFi Share app
 */
public class WifiShareActivity extends FragmentActivity implements ServerCallbacks.StateListener,
        ServerCallbacks.MessageListener, ServerCallbacks.ServerListener,
        PurchaseCallback, TrafficMonitor.TrafficListener {
    private TextView infoText;
    private TextView networkInfoText;
    private ImageView qrCodeView;
    private ImageView wifiStatusIcon;
    private Button startButton;
    private Button buyButton;
    private Button helpButton;

    /**
     * Started only while the server shows as running; stopped in onPause and when the server
     * stops.
     */
    private TrafficMonitor trafficMonitor;

    // Permissions
    private final String[] requiredPermissions = {
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.GET_ACCOUNTS
    };
    /**
     * Null until permissions are granted; ensureLoggedIn blocks buying while it is null or empty.
     */
    private String accountName = null;

    private BillingManager billingManager;
    private PurchaseFlow purchaseFlow;
    /**
     * Taken from c() of a matching restored purchase; if several match, the last one wins.
     */
    private String entitlementId;
    private BillingListener billingListener;
    private ServerCallbacks serverListener;
    private BackgroundTask pendingTask = null;

    /**
     * Returns false after showing a dialog when no account name is known; callers must stop there.
     */
    private boolean ensureLoggedIn() {
        //Ensure device logged in.
        if(TextUtils.isEmpty(accountName)) {
            AlertDialog alert = new AlertDialog.Builder(this).create();
            alert.setMessage(getString(R.string.error_device_not_logged_in_message));
            alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.button_account_settings), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AccountUtils.openAccountSettings(WifiShareActivity.this);
                    dialog.dismiss();
                }
            });
            alert.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alert.show();
            return false;
        }
        return true;
    }

    private void openHelp() {
        String title = getString(R.string.wifi_help_activity_title);
        ActivityLogger.getInstance().logAction("help");
        HelpActivity.start(this, title, R.drawable.wifi_on, com.drabeza.tvexplorer.rest.HostSettings.wifiShareFaqUrl());
    }

    /**
     * The server stops only through the positive button; cancel just dismisses.
     */
    private void confirmStopServer() {
        AlertDialog alert = new AlertDialog.Builder(this).create();
        alert.setMessage(getString(R.string.stop_server_prompt_message));
        alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.stop_server), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                stopServer();
                dialog.dismiss();
            }
        });
        alert.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.show();
    }

    private void startServer() {
        // With Wi-Fi off, a dialog offers Wi-Fi settings and the method returns without touching
        // the info text or the service.
        if (!WifiUtils.isWifiEnabled(this)) {
            AlertDialog alert = new AlertDialog.Builder(this).create();
            alert.setMessage(getString(R.string.error_wifi_off));
            alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.button_wifi_settings), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    ActivityLogger.getInstance().logChoice("goto_wifi_settings");
                }
            });
            alert.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ActivityLogger.getInstance().logChoice("canceled");
                }
            });
            alert.show();
            return;
        }
        // This text stays until a WifiServer event or a state callback calls refreshServerUi.
        infoText.setText(getString(R.string.starting_server));

        // Start and stop both go through startService on the same service class; only the action
        // string differs.
        Intent intent = new Intent(this, ServerService.class);
        intent.setAction("com.example.tvexplorer.apps.ftp.service.start");
        startService(intent);
    }

    private void refreshServerUi() {
        // The buy button shows only in demo mode, that is, when the pro flag is not set.
        buyButton.setVisibility(isDemoMode()? View.VISIBLE: View.GONE);
        if(ServerService.isRunning()) {
            if(isDemoMode())
                infoText.setText(R.string.wifi_running_message_demo);
            else
                infoText.setText(R.string.wifi_running_message);
            startButton.setText(getString(R.string.stop_server));
            wifiStatusIcon.setImageResource(R.drawable.wifi_on);
            String baseUrl = "http://" + getDeviceIpAddress() + ':' + ServerService.getPort();
            infoText.append("\n\n"+baseUrl);
            // The QR code encodes the same URL, at 200 by 200 pixels.
            Bitmap qrCode = QrCodeGenerator.forText(baseUrl).setSize(200,200).build();
            qrCodeView.setVisibility(View.VISIBLE);
            qrCodeView.setImageBitmap(qrCode);
            trafficMonitor.start();
            networkInfoText.setVisibility(View.VISIBLE);
        }
        else {
            if(isDemoMode())
                infoText.setText(R.string.wifi_stopped_message_demo);
            else
                infoText.setText(R.string.wifi_stopped_message);
            startButton.setText(getString(R.string.start_server));
            wifiStatusIcon.setImageResource(R.drawable.wifi_off);
            qrCodeView.setVisibility(View.GONE);
            trafficMonitor.stop();
            networkInfoText.setVisibility(View.GONE);
        }
    }

    private void stopServer() {
        Intent intent = new Intent(this, ServerService.class);
        intent.setAction("com.example.tvexplorer.apps.ftp.service.stop");
        startService(intent);
    }

    private String getDeviceIpAddress() {
        WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Formatter.formatIpAddress turns the int from WifiManager's connection info into dotted
        // form.
        return Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());
    }

    @Override
    public void handleProductPurchase(Product product, PurchaseResponse response) {
        // Both purchase callbacks delegate to PurchaseHandler with the current account name; the
        // response-only one passes a null product.
        new PurchaseHandler(this).handle(accountName, product, response);
    }

    @Override
    public void handlePurchaseResponse(PurchaseResponse response) {
        new PurchaseHandler(this).handle(accountName, null, response);
    }

    @Override
    public void showMessage(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onTrafficUpdate(String tx, String rx, String totalTx, String totalRx) {
        // Guards against an update arriving while the view field is unset.
        if(networkInfoText!=null) {
            String info = "Sending @ " + tx + "\nReceiving @ " + rx + "\nTotal Sent : " + totalTx + "\nTotal Received : " + totalRx;
            networkInfoText.setText(info);
        }
    }

    @Override
    public void onServerStateChanged(boolean active, boolean persist) {
        LicenseChecker.setProUnlocked(false);
        proUnlocked = active;
        if (active && persist)
            LicenseChecker.setProUnlocked(true);
        refreshServerUi();
    }

    boolean proUnlocked = false;
    /**
     * Demo mode is just the negation of LicenseChecker's pro flag.
     */
    public boolean isDemoMode() {
        return !LicenseChecker.isProUnlocked();
    }

    @Override
    public BillingManager getBillingManager() {
        return billingManager;
    }

    /**
     * True only when a purchase flow exists and reports that it is in progress; used to block a
     * second purchase.
     */
    public boolean hasPendingPurchase() {
        return purchaseFlow!=null && purchaseFlow.isInProgress();
    }

    class BillingListener implements BillingManager.Listener {

        @Override
        public void onBillingSetup() {
            // The purchase callback is attached once billing setup completes; the buy click also
            // attaches it when the connection state is above -1.
            purchaseFlow.setCallback(WifiShareActivity.this);
        }

        @Override
        public void onPurchasesRestored(List<ol> purchases) {
            // Reset before the scan so that pro is set only if some restored purchase matches.
            LicenseChecker.setProUnlocked(false);
            for(ol purchase: purchases) {
                boolean hasPurchase = false;
                // Only the product id "tv_pro_user" counts; every other restored purchase is
                // skipped.
                switch(purchase.a()) {
                    case "tv_pro_user":
                        hasPurchase = true;
                        break;
                }

                if(!hasPurchase)
                    continue;

                entitlementId = purchase.c();

                // A matching restored purchase makes any in-progress purchase flow redundant, so
                // it is cancelled and disposed.
                if(hasPendingPurchase()) {
                    purchaseFlow.cancelPending();
                    purchaseFlow.dispose();
                }

                LicenseChecker.setProUnlocked(true);
                // A pending purchase marker is handled with the matching purchase and then
                // cleared, so later matches do not handle it again.
                if(LicenseChecker.isPurchasePending()) {
                    ActivityLogger.getInstance().logPurchase(purchase, LicenseChecker.getLicenseToken(), true);
                    new PurchaseHandler(WifiShareActivity.this).handle(accountName, purchase);
                    LicenseChecker.clearPending();
                }
            }

            // A marker still set after the loop means no match consumed it; it is handled with the
            // account name alone and then cleared.
            if(LicenseChecker.isPurchasePending()) {
                ActivityLogger.getInstance().logPurchase(null, LicenseChecker.getLicenseToken(), false);
                new PurchaseHandler(WifiShareActivity.this).handle(accountName);
                LicenseChecker.clearPending();
            }

            // Redraws so the buy button and messages reflect the flag just restored.
            refreshServerUi();
        }
    }

    /**
     * Delivered on the main thread, and only between onResume and onPause, while the activity is
     * registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Event.WifiServer event) {
        // Events that arrive while the activity is finishing are ignored.
        if(isFinishing())
            return;

        // A null event is not logged but still triggers a redraw.
        if(event!=null)
            ActivityLogger.getInstance().logServerState(event.isRunning(), ServerService.getPort());
        refreshServerUi();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_share);

        infoText = findViewById(R.id.info);
        networkInfoText = findViewById(R.id.network_info);
        qrCodeView = findViewById(R.id.qr_code);
        wifiStatusIcon = findViewById(R.id.wifi_status);
        startButton = findViewById(R.id.button_start);
        buyButton = findViewById(R.id.button_buy);
        helpButton = findViewById(R.id.button_help);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ServerService.isRunning()) {
                    confirmStopServer();
                    ActivityLogger.getInstance().logAction("stop_server");
                }
                else {
                    startServer();
                    ActivityLogger.getInstance().logAction("start_server");
                }
            }
        });

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!ensureLoggedIn())
                    return;
                if(hasPendingPurchase())
                    return;

                // Starts the purchase UI with the support fragment manager and this tag.
                purchaseFlow.startPurchase(getSupportFragmentManager(), "WifiShareActivity");
                // Attaches the callback at once only when billing reports a connection state above
                // -1; otherwise onBillingSetup attaches it later.
                if(billingManager != null && billingManager.getConnectionState() > -1)
                    purchaseFlow.setCallback(WifiShareActivity.this);
                ActivityLogger.getInstance().logAction("buy_pro");
            }
        });

        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHelp();
            }
        });

        // Posted so that focus is requested after the layout pass.
        startButton.post(new Runnable() {
            @Override
            public void run() {
                startButton.requestFocus();
            }
        });

        // Built with the app's uid and this activity as the traffic listener.
        trafficMonitor = new TrafficMonitor(getApplicationInfo().uid, this);
        billingListener = new BillingListener();
        billingManager = new BillingManager(this, billingListener);
        purchaseFlow = new PurchaseFlow();
    }

    @Override
    public void onDestroy() {
        // Billing is torn down and the field nulled so that later null checks skip it.
        if (billingManager != null) {
            billingManager.destroy();
            billingManager = null;
        }
        if(billingListener != null)
            billingListener = null;

        if(pendingTask!=null) {
            pendingTask.cancel();
            pendingTask = null;
        }

        if(serverListener !=null)
            serverListener = null;
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; events missed while paused are covered by the
        // redraw on resume.
        GlobalBus.getBus().unregister(this);
        // Peak rates are read before the monitor is stopped.
        ActivityLogger.getInstance().logPeakRates(trafficMonitor.getMaxDownloadRate(), trafficMonitor.getMaxUploadRate());
        trafficMonitor.stop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // If granted, the account name is read; if not, a dialog offers to ask again or to leave
        // the screen.
        boolean success = PermissionUtils.checkGrantResults(requestCode, permissions, grantResults);
        if(success)
            accountName = AccountUtils.getAccountName(this);
        else {
            AlertDialog alert = new AlertDialog.Builder(this).create();
            alert.setTitle(getString(R.string.permission_request));
            alert.setMessage(getString(R.string.permission_request_message_wifi_share));
            alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Asking again routes the result back into this method.
                    PermissionUtils.requestMissing(WifiShareActivity.this, requiredPermissions);
                    ActivityLogger.getInstance().logPermissionDecision("ACCESS_NETWORK_STATE", true);
                    dialog.dismiss();
                }
            });
            alert.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityLogger.getInstance().logPermissionDecision("ACCESS_NETWORK_STATE", false);
                    dialog.dismiss();
                    // Declining the permissions closes the activity.
                    WifiShareActivity.this.finish();
                }
            });

            alert.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked first because EventBus throws if the same subscriber is registered twice.
        if(!GlobalBus.getBus().isRegistered(this))
            GlobalBus.getBus().register(this);
        refreshServerUi();

        // Connects only when billing reports state 0.
        if(billingManager != null && billingManager.getConnectionState() == 0)
            billingManager.connect();

        // True when everything is already granted; otherwise the account name is read later in
        // onRequestPermissionsResult.
        boolean granted = PermissionUtils.requestMissing(this, requiredPermissions);
        if(granted)
            accountName = AccountUtils.getAccountName(this);
    }
}
