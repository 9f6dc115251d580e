/*
 * Robolectric tests of SearchActivity and SearchFragment on a temporary folder holding notes.txt
 * with content, an empty note.mp3 and an empty folder notebook. Helpers feed the fragment
 * directly: queries go to onQueryTextSubmit, a file is reported through the rows fragment's
 * selection listener, a key code goes to the activity's onKeyDown, and the resulting dialog is
 * taken as the latest one shown. The last test drives FileSearcher and FileTypeSearcher without
 * the screen.
 */
package com.drabeza.tvexplorer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.FileSearcher;
import unnamed.FileTypeSearcher;
import unnamed.FileUtils;
import unnamed.SharedPrefs;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private ActivityController<SearchActivity> controller;
    private SearchFragment fragment;

    // Opens SearchActivity as MainFragment's search button does, on a folder.
    private File open() throws Exception {
        File dir = Files.createTempDirectory("search").toFile();
        Files.write(new File(dir, "notes.txt").toPath(), "hi".getBytes());
        new File(dir, "note.mp3").createNewFile();
        new File(dir, "notebook").mkdir();
        // The folder rides in the searchFolder extra, and the component is named by class so the
        // intent targets SearchActivity directly.
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName("com.drabeza.tvexplorer",
                SearchActivity.class.getName()).putExtra("searchFolder", dir);
        controller = Robolectric.buildActivity(SearchActivity.class, intent).setup();
        fragment = (SearchFragment) controller.get().getFragmentManager().findFragmentById(R.id.search_fragment);
        return dir;
    }

    @After
    public void close() {
        // Runs the rest of the lifecycle so each test's activity is torn down before the next one
        // starts.
        controller.pause().stop().destroy();
    }

    private void idle() throws Exception {
        // Waits the full 40 rounds of 25 ms, about one second, with no early exit, idling the main
        // looper each round so posted results are delivered.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String headers() {
        // Each result row is a ListRow whose header gives the file type and count, such as "Text
        // (1)".
        ObjectAdapter rows = fragment.getResultsAdapter();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rows.size(); i++) {
            s.append(((ListRow) rows.get(i)).getHeaderItem().getName()).append(';');
        }
        return s.toString();
    }

    private AlertDialog key(File file, int keyCode) {
        // The file is reported as selected before the key is sent; onKeyDown gets a null KeyEvent,
        // so only the key code is passed.
        fragment.getRowsFragment().getOnItemViewSelectedListener().onItemSelected(null, file, null, null);
        controller.get().onKeyDown(keyCode, null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void rename(File file, String name) {
        AlertDialog d = key(file, KeyEvent.KEYCODE_PROG_RED);
        ((EditText) shadowOf(d).getView()).setText(name);
        ok(d);
    }

    // The button's listener runs from the main looper.
    private void ok(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void keywordSearchListsRowsPerTypeAndKeepsKeywords() throws Exception {
        File dir = open();
        // Upper-case "NOTE" must still find notes.txt, note.mp3 and notebook, one row per type.
        fragment.onQueryTextSubmit("NOTE");
        idle();
        String h = headers();
        assertTrue(h, h.contains("Text (1)") && h.contains("Audio (1)") && h.contains("Folder (1)"));
        // Typing offers the kept keywords as completions and leaves the rows alone.
        fragment.onQueryTextChange("NO");
        assertEquals(h, headers());

        fragment.getRowsFragment().getOnItemViewClickedListener().onItemClicked(null, new File(dir, "notebook"), null, null);
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Clicking a folder result opens it in MainActivity, passed as the openFolder extra.
        assertEquals(new File(dir, "notebook"), next.getSerializableExtra("openFolder"));

        // Two characters: searched, not kept; nothing found shows the error.
        fragment.onQueryTextSubmit("zq");
        idle();
        assertEquals(controller.get().getString(R.string.error_no_results), ShadowToast.getTextOfLatestToast());
        // The activity is paused before the kept keywords are read from the "TvExplorer"
        // preferences.
        controller.pause();
        String kept = new SharedPrefs(controller.get(), "TvExplorer").getString("recentSearchKeywords");
        // Only "NOTE" is kept, stored as a JSON array of strings.
        assertEquals("[\"NOTE\"]", kept);
    }

    @Test
    public void colourKeysRenameAndDeleteOnDisk() throws Exception {
        File dir = open();
        fragment.onQueryTextSubmit("notes");
        idle();
        File notes = new File(dir, "notes.txt");
        // The red key opens the rename dialog; the file must move on disk, not just in the rows.
        rename(notes, "memo.txt");
        assertTrue(new File(dir, "memo.txt").exists());
        assertFalse(notes.exists());

        // The green key, then the positive button, deletes the renamed file.
        ok(key(new File(dir, "memo.txt"), KeyEvent.KEYCODE_PROG_GREEN));
        assertFalse(new File(dir, "memo.txt").exists());
        idle();
        // The refresh reran "notes": nothing is left to show.
        assertEquals("", headers());
    }

    @Test
    public void renameAndDeleteErrorsAreReported() throws Exception {
        File dir = open();
        File song = new File(dir, "note.mp3");
        // A name of only spaces is refused as empty.
        rename(song, "  ");
        assertEquals(controller.get().getString(R.string.error_empty_name), ShadowToast.getTextOfLatestToast());
        // A name pointing into a nonexistent subfolder makes the rename fail; the toast names the
        // old file, which must still exist.
        rename(song, "missing/x.mp3");
        assertEquals(controller.get().getString(R.string.error_rename_failed, "note.mp3"), ShadowToast.getTextOfLatestToast());
        assertTrue(song.exists());

        // Deleting a file that was never created reports the delete error with its name.
        ok(key(new File(dir, "gone.txt"), KeyEvent.KEYCODE_PROG_GREEN));
        assertEquals(controller.get().getString(R.string.error_delete_failed, "gone.txt"), ShadowToast.getTextOfLatestToast());

        // A folder copied into the folder that holds it is refused, and its files keep their content.
        File page = new File(dir, "notebook/page.txt");
        Files.write(page.toPath(), "kept".getBytes());
        assertThrows(IOException.class, () -> FileUtils.copyRecursively(new File(dir, "notebook"), dir));
        assertEquals("kept", new String(Files.readAllBytes(page.toPath())));
    }

    @Test
    public void searchesStartedBackToBackKeepTheirOwnResults() throws Exception {
        File dir = open();
        List<List<File>> found = new ArrayList<>();
        // Each searcher is started twice before any idling, so the second search begins while the
        // first may still be running.
        FileSearcher byName = new FileSearcher(true, (query, folder, files) -> found.add(files));
        byName.search("notes", dir);
        byName.search("mp3", dir);
        FileTypeSearcher byType = new FileTypeSearcher((type, folder, files) -> found.add(files));
        byType.search(FileUtils.FileType.AUDIO, dir);
        byType.search(FileUtils.FileType.VIDEO, dir);
        idle();
        // Each search must report its own list, in the order started: "notes" by name, "mp3"
        // matching the extension, audio finding note.mp3, and video finding nothing.
        assertEquals(Arrays.asList(Arrays.asList(new File(dir, "notes.txt")), Arrays.asList(new File(dir, "note.mp3")),
                Arrays.asList(new File(dir, "note.mp3")), Arrays.asList()), found);
    }
}
