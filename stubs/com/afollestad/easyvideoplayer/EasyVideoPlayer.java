package com.afollestad.easyvideoplayer;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.Locale;

import unnamed.PlayerCallback;

/**
 * Stands in for the afollestad EasyVideoPlayer library (com.afollestad.easyvideoplayer), which no
 * registry serves. Plays one Uri with android.media.MediaPlayer on a SurfaceView kept at the video's
 * aspect ratio, under a control bar (optional Retry button, play state, seek bar, time) that can be
 * shown and hidden. Player events go to a PlayerCallback.
 */
public class EasyVideoPlayer extends FrameLayout implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnVideoSizeChangedListener,
        SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    /** No button left of the seek bar. Any other left action shows a Retry button (onRetry). */
    public static final int LEFT_ACTION_NONE = 0;

    private final SurfaceView surface;
    private final LinearLayout controls;
    private final Button retryButton;
    private final TextView stateView;
    private final SeekBar seekBar;
    private final TextView timeView;

    private PlayerCallback callback;
    private MediaPlayer player;
    private SurfaceHolder holder;
    private Uri source;
    private boolean prepared;
    private boolean autoPlay;
    private boolean hideControlsOnPlay = true;
    private int videoWidth;
    private int videoHeight;

    // Refreshes the seek bar and time twice a second while the controls are on screen.
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            updateControls();
            if (isControlsShown()) {
                postDelayed(this, 500);
            }
        }
    };

    public EasyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        surface = new SurfaceView(context);
        surface.getHolder().addCallback(this);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        controls = new LinearLayout(context);
        controls.setGravity(Gravity.CENTER_VERTICAL);
        controls.setBackgroundColor(0xAA000000);
        controls.setPadding(pad, pad / 2, pad, pad / 2);
        retryButton = new Button(context);
        retryButton.setText("Retry");
        retryButton.setVisibility(GONE);
        retryButton.setOnClickListener(this);
        stateView = new TextView(context);
        stateView.setTextColor(Color.WHITE);
        seekBar = new SeekBar(context);
        // Not focusable, so the D-pad keys reach the activity.
        seekBar.setFocusable(false);
        seekBar.setOnSeekBarChangeListener(this);
        timeView = new TextView(context);
        timeView.setTextColor(Color.WHITE);
        controls.addView(retryButton);
        controls.addView(stateView);
        controls.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        controls.addView(timeView);
        addView(controls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        updateControls();
    }

    public void setCallback(PlayerCallback callback) {
        this.callback = callback;
    }

    /**
     * In this stub any non-zero action shows a Retry button, while the library defines
     * LEFT_ACTION_RESTART and LEFT_ACTION_RETRY, where restart shows its own restart button.
     */
    public void setLeftAction(int action) {
        retryButton.setVisibility(action == LEFT_ACTION_NONE ? GONE : VISIBLE);
    }

    /** With autoplay on, playback starts as soon as the source is prepared. */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setHideControlsOnPlay(boolean hide) {
        hideControlsOnPlay = hide;
    }

    /** Opens the Uri and prepares it in the background; onPrepared or onError follows. */
    public void setSource(Uri source) {
        this.source = source;
        release();
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnBufferingUpdateListener(this);
        player.setOnVideoSizeChangedListener(this);
        player.setScreenOnWhilePlaying(true);
        if (holder != null) {
            player.setDisplay(holder);
        }
        callback.onPreparing(this);
        try {
            player.setDataSource(getContext(), source);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            callback.onError(this, e);
        }
    }

    public void start() {
        if (!prepared) {
            return;
        }
        player.start();
        if (hideControlsOnPlay) {
            hideControls();
        }
        callback.onStarted(this);
        updateControls();
    }

    /** Pauses a playing source, reports onPaused and shows the controls. */
    public void pause() {
        if (!isPlaying()) {
            return;
        }
        player.pause();
        callback.onPaused(this);
        showControls();
    }

    /** Halts playback and goes back to the beginning, where start() plays from again. */
    public void stop() {
        if (!prepared) {
            return;
        }
        player.pause();
        player.seekTo(0);
        updateControls();
    }

    public void release() {
        removeCallbacks(progressTask);
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /** Milliseconds; a negative position seeks to the beginning. */
    public void seekTo(int position) {
        if (!prepared) {
            return;
        }
        player.seekTo(Math.max(0, position));
        updateControls();
    }

    public int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public boolean isControlsShown() {
        return controls.getVisibility() == VISIBLE;
    }

    public void showControls() {
        controls.setVisibility(VISIBLE);
        removeCallbacks(progressTask);
        post(progressTask);
    }

    public void hideControls() {
        controls.setVisibility(GONE);
        removeCallbacks(progressTask);
    }

    private void updateControls() {
        int duration = prepared ? player.getDuration() : 0;
        int position = getCurrentPosition();
        stateView.setText(isPlaying() ? "\u25B6 " : "\u275A\u275A ");
        seekBar.setMax(Math.max(duration, 0));
        seekBar.setProgress(position);
        timeView.setText(" " + formatTime(position) + " / " + formatTime(duration));
    }

    private static String formatTime(int millis) {
        int seconds = Math.max(millis, 0) / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The surface gets the largest size of the video's aspect ratio that fits, centred.
        if (videoWidth > 0 && videoHeight > 0) {
            float scale = Math.min(MeasureSpec.getSize(widthMeasureSpec) / (float) videoWidth,
                    MeasureSpec.getSize(heightMeasureSpec) / (float) videoHeight);
            LayoutParams lp = (LayoutParams) surface.getLayoutParams();
            lp.width = (int) (videoWidth * scale);
            lp.height = (int) (videoHeight * scale);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.holder = null;
        if (player != null) {
            player.setDisplay(null);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        callback.onPrepared(this);
        if (autoPlay && !isPlaying()) {
            start();
        }
        updateControls();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        updateControls();
        callback.onCompletion(this);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // A player in the error state takes no more calls until it is released.
        prepared = false;
        callback.onError(this, new Exception("MediaPlayer error " + what + ", extra " + extra));
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        callback.onBuffering(percent);
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        videoWidth = width;
        videoHeight = height;
        requestLayout();
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (fromUser) {
            seekTo(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onClick(View view) {
        callback.onRetry(this, source);
    }
}
