/*
 * Robolectric tests of the media player and the EPUB reader. Each test makes an empty temporary
 * file, lets FileUtils.openFile pick the screen and takes the intent it started; media then
 * registers a 20-second clip for that intent's data with ShadowMediaPlayer, so the player can
 * prepare it. Playback positions live in the preferences named by R.string.tv_player, under
 * "tvex_media_" plus the file name, in milliseconds.
 */
package com.drabeza.tvexplorer.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.afollestad.easyvideoplayer.EasyVideoPlayer;
import com.drabeza.tvexplorer.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;

import unnamed.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class PlayerEpubTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences positions =
            app.getSharedPreferences(app.getString(R.string.tv_player), 0);

    private Intent open(String name) throws IOException {
        FileUtils.openFile(app, tmp.newFile(name));
        return shadowOf(app).getNextStartedActivity();
    }

    private PlayerActivity play(Intent intent) {
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        // Runs tasks already due on the main looper without moving the clock.
        idle(0);
        return activity;
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private DataSource media(Intent intent) {
        DataSource source = DataSource.toDataSource(app, intent.getData());
        // Duration 20000 ms and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(20000, 0));
        return source;
    }

    @Test
    public void videoPlaysPausesSavesPositionAndClearsItOnCompletion() throws Exception {
        Intent intent = open("clip.mp4");
        media(intent);
        PlayerActivity activity = play(intent);
        EasyVideoPlayer player = activity.findViewById(R.id.video_player);
        assertTrue(player.isPlaying());

        idle(3);
        activity.onKeyDown(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, null);
        assertFalse(player.isPlaying());
        int saved = positions.getInt("tvex_media_clip.mp4", -1);
        // Three seconds of looper time have played; the bound allows a little drift past 3000 ms.
        assertTrue(saved >= 3000 && saved < 3500);

        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        idle(0);
        // Seeking forward from the paused spot adds exactly 10 seconds.
        assertEquals(saved + 10000, player.getCurrentPosition());
        activity.onKeyDown(KeyEvent.KEYCODE_MEDIA_PLAY, null);
        // 3 s played plus the 10 s seek plus 8 s passes the 20 s end, so completion runs.
        idle(8);
        // Read with default 0, so -1 proves that completion wrote -1 rather than removing the key.
        assertEquals(-1, positions.getInt("tvex_media_clip.mp4", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savedPositionAsksToResume() throws Exception {
        // A saved 5000 ms must stop autoplay and ask first.
        positions.edit().putInt("tvex_media_song.mp3", 5000).commit();
        Intent intent = open("song.mp3");
        media(intent);
        PlayerActivity activity = play(intent);
        EasyVideoPlayer player = activity.findViewById(R.id.video_player);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.prompt_resume_play), shadowOf(dialog).getMessage());
        assertFalse(player.isPlaying());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(player.isPlaying());
        // Playback resumes from the saved position, not from zero.
        assertTrue(player.getCurrentPosition() >= 5000);
    }

    @Test
    public void mediaErrorShowsMessageAndCloses() throws Exception {
        Intent intent = open("broken.mp4");
        // The shadow player throws this IOException when it tries to use the source.
        ShadowMediaPlayer.addException(media(intent), new IOException("unreadable"));
        PlayerActivity activity = play(intent);
        assertEquals(app.getString(R.string.error_processing_media), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void epubLoadsInReaderTurnsPagesAndChangesSettings() throws Exception {
        Intent intent = open("book.epub");
        EpubViewerActivity activity = Robolectric.buildActivity(EpubViewerActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        // The reader is the bundled HTML page; the book is loaded into it by script.
        assertEquals("file:///android_asset/epub_reader/index.html", shadowOf(webView).getLastLoadedUrl());

        // onPageFinished is called by hand, since the shadow WebView loads nothing.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        assertEquals("ePubViewer.actions.loadBook('file://" + tmp.getRoot().getAbsolutePath() + "/book.epub');",
                shadowOf(webView).getLastEvaluatedJavascript());

        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        // startsWith, since more script may follow the page turn.
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().startsWith("ePubViewer.actions.nextPage();"));

        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, null);
        // Centre opens a dialog; index 1 there opens a second dialog, where index 5 picks the
        // SolarizedLight theme that is then saved.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains(
                "ePubViewer.settings['theme'] = 'SolarizedLight';ePubViewer.functions.saveSettings();"));
    }
}
