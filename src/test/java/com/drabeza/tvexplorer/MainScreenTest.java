/*
 * Robolectric tests of MainActivity's home grid, driven by calling the grid's item-click listener
 * directly instead of pressing views. start builds the activity from an intent and keeps its
 * MainFragment; clickMenu clicks cards by Menu id; names lists the cards as files, which holds
 * only while the grid shows a folder. The tests cover browsing the storage folder and backing out
 * to exit, an empty folder, the video search that opens a second MainActivity, and four menu
 * dialogs.
 */
package com.drabeza.tvexplorer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.leanback.widget.ObjectAdapter;

import com.drabeza.tvexplorer.entity.Menu;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.FileBrowser;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private MainActivity activity;
    private MainFragment grid;

    private void start(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        grid = (MainFragment) activity.getFragmentManager().findFragmentById(R.id.main_browse_fragment);
    }

    private void click(Object card) {
        // Only the clicked item is passed; the view holder, row view holder and row are all null.
        grid.getOnItemViewClickedListener().onItemClicked(null, card, null, null);
    }

    private void clickMenu(int id) {
        // cards() is read anew on each round, and every card with a matching id is clicked.
        for (int i = 0; i < cards().size(); i++) {
            if (((Menu) cards().get(i)).getId() == id) click(cards().get(i));
        }
    }

    private ObjectAdapter cards() {
        return grid.getAdapter();
    }

    private String names() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < cards().size(); i++) s.append(((File) cards().get(i)).getName()).append(';');
        return s.toString();
    }

    @Test
    public void storageFolderListsFoldersFirstOpensAndGoesBackToExit() throws Exception {
        // The files are made before start so the first listing already sees them.
        File inner = new File(FileBrowser.externalStorage, "zdir");
        inner.mkdirs();
        new File(inner, "inner.txt").createNewFile();
        new File(FileBrowser.externalStorage, "a.txt").createNewFile();
        start(new Intent());
        clickMenu(1);
        // zdir comes before a.txt although it sorts later by name, so folders are listed first;
        // names() serves as the failure message.
        assertTrue(names(), names().startsWith("zdir;") && names().contains("a.txt;"));
        assertTrue(ShadowLog.getLogsForTag("ActivityLogger").stream().anyMatch(l -> l.msg.equals("menu_click 1")));

        click(inner);
        assertEquals("inner.txt;", names());
        activity.onBackPressed();
        assertTrue(names().startsWith("zdir;"));
        activity.onBackPressed();
        // Back from the storage folder restores the fifteen home cards.
        assertEquals(15, cards().size());
        // At the top the first back only warns, the second one closes.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyFolderShowsError() {
        // The downloads folder exists but is empty.
        FileBrowser.downloadsDirectory.mkdirs();
        start(new Intent());
        clickMenu(2);
        assertEquals(0, cards().size());
        assertEquals(activity.getString(R.string.error_empty_folder), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchVideosOpensSearchModeWithMatchingFiles() throws Exception {
        File movies = new File(FileBrowser.externalStorage, "films");
        movies.mkdirs();
        new File(movies, "clip.mp4").createNewFile();
        new File(movies, "song.mp3").createNewFile();
        start(new Intent());
        clickMenu(6);
        // Card 6 does not list in place: it starts a new activity whose searchType extra is 6,
        // which the test then starts itself.
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(6, search.getIntExtra("searchType", -1));

        start(search);
        // Results arrive later, so the looper is idled in 25 ms rounds, at most 40 times (about
        // one second), until cards appear; song.mp3 must not be among them.
        for (int i = 0; i < 40 && cards().size() == 0; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("clip.mp4;", names());
        // In search mode back is not handled by the grid: the activity closes without a prompt.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuDialogsShowTheirContent() {
        start(new Intent());
        // Menu ids and expected message fragments are paired by index.
        int[] ids = {9, 10, 11, 12};
        String[] expected = {"Red: rename", "TV Explorer browses", "total", "Open Help"};
        for (int i = 0; i < ids.length; i++) {
            clickMenu(ids[i]);
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
            assertTrue(message, message.contains(expected[i]));
            // Each dialog is closed before the next menu is clicked.
            dialog.dismiss();
        }
    }
}
