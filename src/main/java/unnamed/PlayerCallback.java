package unnamed;

import android.net.Uri;

import com.afollestad.easyvideoplayer.EasyVideoPlayer;

/**
 * Events of an EasyVideoPlayer, reported to the activity that set itself as its callback.
 */
public interface PlayerCallback {

    void onStarted(EasyVideoPlayer player);

    void onPaused(EasyVideoPlayer player);

    void onPreparing(EasyVideoPlayer player);

    void onPrepared(EasyVideoPlayer player);

    void onBuffering(int percent);

    void onError(EasyVideoPlayer player, Exception e);

    void onCompletion(EasyVideoPlayer player);

    void onRetry(EasyVideoPlayer player, Uri source);

    void onSubmit(EasyVideoPlayer player, Uri source);
}
