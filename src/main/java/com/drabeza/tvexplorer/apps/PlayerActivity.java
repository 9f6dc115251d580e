/*
 * Plays one video or audio file from a view intent in EasyVideoPlayer and remembers, per file
 * name, where playback stopped. onCreate reads the saved position. A value of -1 means there is
 * none, and the player then autoplays; otherwise onPrepared asks whether to resume. The position
 * is written in onPaused, and reset to -1 on completion or when the user declines to resume.
 * Remote keys drive play, pause, stop and 10-second seeks. A Handler task hides the controls 5
 * seconds after they were last shown, except for audio, where the controls stay visible.
 */
package com.drabeza.tvexplorer.apps;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.easyvideoplayer.EasyVideoPlayer;
import com.crashlytics.android.Crashlytics;
import com.drabeza.tvexplorer.R;

import java.io.File;

import unnamed.ActivityLogger;
import unnamed.FileUtils;
import unnamed.PlayerCallback;
import unnamed.SharedPrefs;

public class PlayerActivity extends AppCompatActivity implements PlayerCallback {

    private EasyVideoPlayer videoPlayer;
    private Handler handler;
    private SharedPrefs prefs;
    private File mediaFile = null;
    private PlayerActivity.HideControlsTask hideControlsTask;
    private String positionKey;
    private int savedPosition;
    private boolean audioOnly = false;
    private TextView audioTitle;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String action = intent.getAction();
        String mimeType = intent.getType();
        // Only ACTION_VIEW intents with a video/ or audio/ type produce a file; an audio type also
        // sets audioOnly.
        if (Intent.ACTION_VIEW.equals(action) && mimeType != null) {
            if (mimeType.startsWith("video/") || mimeType.startsWith("audio/")) {
                mediaFile = FileUtils.getFileFromIntent(intent);
                if (mimeType.startsWith("audio/")) {
                    audioOnly = true;
                }
            }
        }
        // Returns before any view, Handler or player is created, so onDestroy must allow for those
        // fields being null.
        if (mediaFile == null) {
            Toast.makeText(this, getString(R.string.error_could_not_load_file), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        setContentView(R.layout.activity_video_player);

        audioTitle = findViewById(R.id.audio_title);
        prefs = new SharedPrefs(this, getString(R.string.tv_player));
        handler = new Handler();
        hideControlsTask = new PlayerActivity.HideControlsTask();

        // Keyed by file name only, so files with the same name share one saved position.
        positionKey = "tvex_media_" + mediaFile.getName();
        savedPosition = prefs.getInt(positionKey, -1);

        videoPlayer = findViewById(R.id.video_player);
        videoPlayer.setCallback(this);
        videoPlayer.setLeftAction(EasyVideoPlayer.LEFT_ACTION_NONE);
        // Autoplay is used only when nothing is saved; otherwise playback starts from onPrepared
        // or its resume dialog.
        if (savedPosition == -1) {
            videoPlayer.setAutoPlay(true);
        }
        videoPlayer.setSource(Uri.fromFile(mediaFile));

        if (audioOnly) {
            audioTitle.setVisibility(View.VISIBLE);
            audioTitle.setText("Playing " + mediaFile.getName() + " ...");
            // Audio has no picture, so the controls and the title stay on screen while playing.
            videoPlayer.setHideControlsOnPlay(false);
        }
        showControls();
        ActivityLogger.getInstance().logMediaOpened(mediaFile, savedPosition, audioOnly);
    }

    @Override
    public void onDestroy() {
        // The handler is null when onCreate stopped early.
        if (null != handler) {
            handler.removeCallbacks(hideControlsTask);
        }
        if (videoPlayer != null) {
            videoPlayer.stop();
            videoPlayer.release();
            // Cleared so nothing later touches the released player.
            videoPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        videoPlayer.pause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with hidden controls only brings them up and is consumed. With controls already
        // shown it falls through to default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!videoPlayer.isControlsShown()) {
                showControls();
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_MUTE || keyCode == KeyEvent.KEYCODE_MUTE || keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // Volume keys hide the controls but still reach super, so the volume itself changes.
            hideControls();
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
            if (videoPlayer.isPlaying()) videoPlayer.pause();
            else videoPlayer.start();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            if (!videoPlayer.isPlaying()) videoPlayer.start();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            if (videoPlayer.isPlaying()) videoPlayer.pause();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
            videoPlayer.stop();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            showControls();
            // Seeks 10 000 ms forward, for example from 65 000 to 75 000; the rewind branch
            // subtracts the same amount.
            videoPlayer.seekTo(videoPlayer.getCurrentPosition() + 10 * 1000);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            showControls();
            videoPlayer.seekTo(videoPlayer.getCurrentPosition() - 10 * 1000);
            return true;
        } else {
            // Any other key shows the controls and restarts the hide timer before default
            // handling.
            showControls();
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Removing the pending task before posting means repeated key presses push the hide back by 5
     * seconds each time instead of stacking timers. Audio never schedules a hide.
     */
    private void showControls() {
        if (!videoPlayer.isControlsShown()) {
            videoPlayer.showControls();
        }
        if (!audioOnly) {
            handler.removeCallbacks(hideControlsTask);
            handler.postDelayed(hideControlsTask, 5 * 1000);
        }
    }

    private void hideControls() {
        // Cancels any pending hide so it cannot fire later.
        handler.removeCallbacks(hideControlsTask);
        videoPlayer.hideControls();
    }


    @Override
    public void onPrepared(final EasyVideoPlayer easyVideoPlayer) {
        // Only a positive saved position prompts. OK seeks there and starts; Cancel clears the
        // stored position and plays from the beginning. A position of 0 or -1 just starts.
        if (savedPosition > 0) {
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setMessage(getString(R.string.prompt_resume_play));
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.button_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            easyVideoPlayer.seekTo(savedPosition);
                            easyVideoPlayer.start();
                            dialog.dismiss();
                            ActivityLogger.getInstance().logResumeChoice(true, mediaFile, savedPosition, audioOnly);
                        }
                    });
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!TextUtils.isEmpty(positionKey)) {
                                prefs.putInt(positionKey, -1);
                            }
                            easyVideoPlayer.start();
                            dialog.dismiss();
                            ActivityLogger.getInstance().logResumeChoice(false, mediaFile, savedPosition, audioOnly);
                        }
                    });
            dialog.show();
        } else {
            easyVideoPlayer.start();
        }
    }


    @Override
    public void onPaused(EasyVideoPlayer player) {
        if (!TextUtils.isEmpty(positionKey)) {
            // Stores the current position in milliseconds; onCreate reads it back on the next
            // open.
            prefs.putInt(positionKey, player.getCurrentPosition());
        }
    }


    @Override
    public void onPreparing(EasyVideoPlayer player) {

    }


    @Override
    public void onError(EasyVideoPlayer easyVideoPlayer, Exception e) {
        Toast.makeText(this, getString(R.string.error_processing_media), Toast.LENGTH_SHORT).show();
        Crashlytics.logException(e);
        finish();
    }


    @Override
    public void onStarted(EasyVideoPlayer easyVideoPlayer) {
    }


    @Override
    public void onBuffering(int i) {

    }


    @Override
    public void onCompletion(EasyVideoPlayer easyVideoPlayer) {
        // Reset to -1, so the next open of this file autoplays without the resume prompt.
        if (!TextUtils.isEmpty(positionKey)) {
            prefs.putInt(positionKey, -1);
        }
        finish();
        ActivityLogger.getInstance().logPlaybackCompleted(mediaFile, audioOnly);
    }


    @Override
    public void onRetry(EasyVideoPlayer easyVideoPlayer, Uri uri) {

    }


    @Override
    public void onSubmit(EasyVideoPlayer easyVideoPlayer, Uri uri) {

    }


    /**
     * Posted through the Handler by showControls, so it runs on the main thread that created the
     * Handler.
     */
    class HideControlsTask implements Runnable {
        @Override
        public void run() {
            videoPlayer.hideControls();
        }
    }
}
