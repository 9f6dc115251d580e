/*
 * Runs the Wi-Fi share file server as an Android service. onCreate picks a port, starts a
 * FileServer on it, sets the static running flag and posts a WifiServer event on GlobalBus with
 * the outcome. It then registers itself on the bus so that posted Toast events get shown.
 * onStartCommand handles two actions. The start action promotes the service to the foreground with
 * an ongoing notification, but only if the server came up. The stop action shuts the server down,
 * posts a not-running event and stops the service.
 */
package com.drabeza.tvexplorer.apps.wifishare.server;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.crashlytics.android.Crashlytics;
import com.drabeza.tvexplorer.R;
import com.drabeza.tvexplorer.apps.wifishare.WifiShareActivity;
import com.drabeza.tvexplorer.events.Event;
import com.drabeza.tvexplorer.events.GlobalBus;

import java.io.IOException;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;
import androidx.core.app.NotificationCompat;
import unnamed.PortFinder;
import unnamed.FileServer;

public class ServerService extends Service {

  /**
   * Static so that getPort answers without an instance. onCreate overwrites it with whatever
   * PortFinder returns.
   */
  private static int port = 27777;

  @Nullable
  private FileServer server;
  /**
   * Static and written by onCreate and by the stop action, so isRunning reflects the most recent
   * start or stop.
   */
  private static boolean running;

  public static boolean isRunning() {
    return running;
  }

  public static int getPort() {
    return port;
  }

  private void showStartError() {
    // new Handler() binds to the calling thread's looper. The only caller is onCreate, which runs
    // on the main thread, so the toast is shown there.
    new Handler().post(new Runnable() {
      @Override
      public void run() {
        Toast.makeText(getApplicationContext(), getString(R.string.error_server_could_not_start), Toast.LENGTH_SHORT).show();
      }
    });
  }

  /**
   * Only called on API 26 and later, because NotificationChannel does not exist below that. The
   * channel ID is returned even when stopSelf was requested.
   */
  private synchronized String createNotificationChannel() {
    String NOTIFICATION_CHANNEL_ID = "WifiShareChannel";
    String channelName = "TvExplorerWifiShareChannel";
    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
        channelName, NotificationManager.IMPORTANCE_LOW);
    notificationChannel.enableLights(true);
    notificationChannel.setLightColor(Color.BLUE);
    if (notificationManager != null) {
      notificationManager.createNotificationChannel(notificationChannel);
    } else {
      stopSelf();
    }
    return NOTIFICATION_CHANNEL_ID;
  }


  /**
   * ASYNC mode delivers the event on a background thread, so the toast is handed to the main
   * looper, which Toast needs.
   */
  @Subscribe(threadMode = ThreadMode.ASYNC)
  public void getMessage(final Event.Toast toast) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        Toast.makeText(ServerService.this, toast.getMessage(), Toast.LENGTH_LONG).show();
      }
    });
  }

  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    // Returning null means clients can only start the service, not bind to it.
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // The port is chosen before the server is built, so getPort already reports it by the time any
    // event is posted.
    port = new PortFinder().findFreePort(27777);
    this.server = new FileServer(this, port);
    try {
      this.server.start();
      running = true;
      GlobalBus.getBus().post(new Event.WifiServer(true));
    } catch (IOException e) {
      // On failure, listeners get a not-running event and the user gets a toast. The service still
      // registers on the bus below.
      Crashlytics.logException(e);
      running = false;
      GlobalBus.getBus().post(new Event.WifiServer(false));
      showStartError();
    }
    // EventBus throws if the same subscriber is registered twice, so the check keeps a repeated
    // onCreate safe.
    if (!GlobalBus.getBus().isRegistered(this)) {
      GlobalBus.getBus().register(this);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Log.i("ServerService", "In onDestroy");
    GlobalBus.getBus().unregister(this);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // A sticky restart delivers a null intent. It skips both branches and just returns
    // START_STICKY.
    if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
      if (intent.getAction().equals("com.example.tvexplorer.apps.ftp.service.start")) {
        Log.i("ServerService", "Received Start Foreground Intent ");
        // After a failed start no server runs, so the service stops instead of going foreground.
        if (!running) {
          stopSelf();
          return START_NOT_STICKY;
        }
        // Below API 26 the empty channel ID is passed along, and NotificationCompat ignores the
        // channel there.
        String channelId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          channelId = createNotificationChannel();
        }
        Intent notificationIntent = new Intent(this, WifiShareActivity.class);
        notificationIntent.setAction("com.example.tvexplorer.apps.ftp.service.start");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Android 12 and later require PendingIntents to state their mutability, and this one is
        // never altered.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        Notification notification = new NotificationCompat.Builder(this, channelId)
            .setContentTitle(getString(R.string.wifi_share))
            .setTicker(getString(R.string.server_running))
            .setContentText(getString(R.string.server_running))
            .setContentIntent(pendingIntent)
            .setOngoing(true)
            .build();


        startForeground(101,
            notification);
      } else if (intent.getAction().contentEquals("com.example.tvexplorer.apps.ftp.service.stop")) {
        Log.i("ServerService", "Received Stop Foreground Intent");
        // Clearing the field lets a repeated stop action skip server.stop().
        if (server != null) {
          server.stop();
          server = null;
        }
        running = false;
        GlobalBus.getBus().post(new Event.WifiServer(false));
        stopForeground(true);
        stopSelf();
      }
    }
    // Asks the system to recreate the service after it is killed, which is when the null-intent
    // case above occurs.
    return START_STICKY;
  }
}
