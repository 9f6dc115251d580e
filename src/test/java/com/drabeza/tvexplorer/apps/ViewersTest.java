/*
 * Drives the file viewer activities under Robolectric. A test writes a file into a fresh temporary
 * folder, turns it into a view Intent through FileUtils.openFile and starts the named activity
 * with that Intent. It then checks the activity's views, dialogs, toasts and saved preferences.
 * Before each test, AsyncTask work is forced to run inline so loading has finished before the
 * checks; the cancel test queues that work by hand instead. The PDF test replaces PdfRenderer and
 * its Page with the two shadows declared here, which report a fixed page count and size and draw
 * nothing.
 */
package com.drabeza.tvexplorer.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabeza.tvexplorer.R;
import com.pddstudio.highlightjs.HighlightJsView;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import unnamed.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class ViewersTest {
    /**
     * Each test gets its own root, deleted afterwards, so written files, missing paths and
     * extraction folders never collide between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void inline() {
        // Runs every AsyncTask body on the calling thread, so background loading is done by the
        // time setup returns; idling the main looper then delivers the results.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Robolectric records the Intent instead of launching anything, and this pops the oldest
     * recorded one, which is null if openFile started no activity.
     */
    private Intent open(File file) {
        FileUtils.openFile(app, file);
        return shadowOf(app).getNextStartedActivity();
    }

    private File write(String name, String text) throws Exception {
        File file = new File(tmp.getRoot(), name);
        // An existing file of the same name is overwritten, and the text is encoded with the
        // platform default charset.
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start, postCreate, resume and makes the activity visible, and the
        // idle that follows runs work those steps posted to the main thread.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        // Throws ClassCastException if the id belongs to a view that is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void assertRefused(Class<? extends Activity> type, Intent intent, int error) {
        // Only create() is run, so this checks the rejection made in onCreate: the activity must
        // already be finishing and the newest toast must carry the given string.
        Activity activity = Robolectric.buildActivity(type, intent).create().get();
        assertTrue(activity.isFinishing());
        assertEquals(app.getString(error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void textViewerShowsTextUnderScrollingTitle() throws Exception {
        // The stored CRLF pair comes back as a single newline, and a newline also follows the last
        // line: "first\r\nsecond" is expected as "first\nsecond\n".
        Intent intent = open(write("notes.txt", "first\r\nsecond"));
        TextViewerActivity activity = start(TextViewerActivity.class, intent);
        assertEquals("notes.txt", text(activity, R.id.title));
        // A marquee TextView only scrolls while it is selected, so the title must be put in that
        // state.
        assertTrue(activity.findViewById(R.id.title).isSelected());
        assertEquals("first\nsecond\n", text(activity, R.id.text_view));
    }

    @Test
    public void textViewerRefusesWrongTypeMissingAndUnreadable() throws Exception {
        Uri text = Uri.fromFile(write("notes.txt", "x"));
        // The file is readable text, so only the declared image MIME type causes this refusal.
        Intent image = new Intent(Intent.ACTION_VIEW).setDataAndType(text, "image/png");
        assertRefused(TextViewerActivity.class, image, R.string.error_could_not_load_file);
        Intent missing = open(new File(tmp.getRoot(), "gone.txt"));
        assertRefused(TextViewerActivity.class, missing, R.string.error_could_not_load_file);
        // A folder named like a text file passes the type check but cannot be read, and that gives
        // a different error from the missing file.
        Intent folder = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(tmp.newFolder("dir.txt")), "text/plain");
        assertRefused(TextViewerActivity.class, folder, R.string.error_could_not_open_file);
    }

    private static String page(HighlightJsView view) {
        // The HTML the view was last given through loadDataWithBaseURL, which is the whole
        // rendered page.
        return shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void codeViewerRestoresThemeScrollsAndSavesPick() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.code_viewer), 0);
        // Stored before the activity starts, so onCreate must restore theme index 3 from this
        // file.
        prefs.edit().putInt("backgroundColorIndex", 3).commit();
        CodeViewerActivity activity = start(CodeViewerActivity.class, open(write("Main.java", "a < b")));
        HighlightJsView view = activity.findViewById(R.id.highlight_view);
        // The page holds the colour that belongs to stored index 3, and the source text is
        // HTML-escaped, so "<" appears as "&lt;".
        assertTrue(page(view).contains("#f6f6ae"));
        assertTrue(page(view).contains("a &lt; b"));
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, null);
        // One DPAD_DOWN press scrolls the view by 30 pixels.
        assertEquals(30, view.getScrollY());

        // Holding OK repeats the key within a second, which opens the picker.
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, null);
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, null);
        // Picks the second entry, so both the index 1 and the resolved colour are saved, and the
        // page is rebuilt with the new colour.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(1, prefs.getInt("backgroundColorIndex", -1));
        assertEquals(app.getColor(R.color.theme_monokai), prefs.getInt("backgroundColor", 0));
        assertTrue(page(view).contains("#272822"));
    }

    @Test
    public void themeNoticeShowsUntilDontShowIsTicked() throws Exception {
        // A shell script also opens in the code viewer, and the first start shows the theme
        // notice.
        Intent intent = open(write("run.sh", "ls"));
        start(CodeViewerActivity.class, intent);
        Dialog notice = ShadowDialog.getLatestDialog();
        ((CheckBox) notice.findViewById(R.id.dont_show_checkbox)).setChecked(true);
        notice.findViewById(R.id.button_ok).performClick();
        // Ticking the box and pressing OK closes the notice and is expected to persist the choice.
        assertFalse(notice.isShowing());
        start(CodeViewerActivity.class, intent);
        // On the second start the newest dialog is the loading ProgressDialog, which shows the
        // notice was not raised again.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    /** Robolectric has no pdfium: a two-page 612x792 document stands in. */
    @Implements(PdfRenderer.class)
    public static class TwoPages {
        /**
         * The PdfRenderer being shadowed, handed to each Page so that the page belongs to it.
         */
        @RealObject PdfRenderer real;
        /**
         * The descriptor is neither read nor closed, so the file's bytes never matter.
         */
        @Implementation protected void __constructor__(ParcelFileDescriptor fd) {}
        @Implementation protected int getPageCount() { return 2; }
        @Implementation protected void close() {}
        @Implementation protected PdfRenderer.Page openPage(int index) {
            // Calls Page's (PdfRenderer, int) constructor, which the PageOf shadow intercepts in
            // turn to record the index.
            return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                    from(PdfRenderer.class, real), from(int.class, index));
        }
    }

    @Implements(PdfRenderer.Page.class)
    public static class PageOf {
        int index;
        @Implementation protected void __constructor__(PdfRenderer r, int i) { index = i; }
        @Implementation protected int getIndex() { return index; }
        /**
         * Every page reports 612x792, whatever its index.
         */
        @Implementation protected int getWidth() { return 612; }
        @Implementation protected int getHeight() { return 792; }
        /**
         * Draws nothing, so the viewer's bitmap stays as it was allocated.
         */
        @Implementation protected void render(Bitmap b, Rect r, Matrix m, int mode) {}
        @Implementation protected void close() {}
    }

    private static void press(ImageView view, int key) {
        // Only ACTION_DOWN is sent, through the view itself, so the key handling on the image view
        // reacts to it.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
    }

    @Test
    @Config(shadows = {TwoPages.class, PageOf.class})
    public void pdfViewerTurnsPagesAndRestoresPageAndBackground() throws Exception {
        // The title reads "name (page/count)", starting at page 1.
        Intent intent = open(write("doc.pdf", "%PDF-1.4"));
        ActivityController<PdfViewerActivity> first = Robolectric.buildActivity(PdfViewerActivity.class, intent).setup();
        assertEquals("doc.pdf (1/2)", text(first.get(), R.id.title));
        ImageView image = first.get().findViewById(R.id.image);
        press(image, KeyEvent.KEYCODE_DPAD_RIGHT);
        // Two presses from page 1 of 2 still give 2/2, so the second press must not move past the
        // last page.
        press(image, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("doc.pdf (2/2)", text(first.get(), R.id.title));
        image.performLongClick();
        // Item 5 is the sixth colour entry, matched below against pdf_background_6.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
        // Only pause is run; the page and background chosen so far must already be saved by then,
        // because a fresh activity restores them.
        first.pause();

        PdfViewerActivity again = start(PdfViewerActivity.class, intent);
        assertEquals("doc.pdf (2/2)", text(again, R.id.title));
        ColorDrawable color = (ColorDrawable) again.findViewById(R.id.image).getBackground();
        assertEquals(app.getColor(R.color.pdf_background_6), color.getColor());

        // A path that is not there is refused, and nothing is written to it.
        File gone = new File(tmp.getRoot(), "gone.pdf");
        assertRefused(PdfViewerActivity.class, open(gone), R.string.error_could_not_load_file);
        // Refusing a missing path must not create it.
        assertFalse(gone.exists());
    }

    @Test
    public void photoViewerCyclesThroughTheFolderImages() throws Exception {
        File photo = write("a.png", "x");
        write("b.jpg", "x");
        write("c.txt", "x");
        // With logging on, each request Picasso creates is logged under the "Picasso" tag with the
        // file path.
        Picasso.with(app).setLoggingEnabled(true);
        PhotoViewerActivity activity = start(PhotoViewerActivity.class, open(photo));
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, null);
        StringBuilder loaded = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Picasso")) {
            // The pattern cuts everything up to the last slash and everything from the first space
            // after it, leaving the file name, e.g. ".../a.png rest" becomes "a.png".
            if (item.msg.contains("created")) loaded.append(item.msg.replaceAll(".*/| .*", ""));
        }
        // RIGHT moves to b.jpg and skips c.txt, and the next key lands on a.png again, because
        // only two images share the folder.
        assertEquals("a.pngb.jpga.png", loaded.toString());
    }

    private File zip() throws Exception {
        File file = new File(tmp.getRoot(), "arch.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String name : new String[]{"docs/a.txt", "b.txt"}) {
                // Zero-filled data sized at 150 bytes per name character: "docs/a.txt" gets 1500
                // bytes and "b.txt" gets 750.
                byte[] data = new byte[name.length() * 150];
                ZipEntry entry = new ZipEntry(name);
                // A STORED entry must have its size and CRC set before putNextEntry; otherwise
                // ZipOutputStream throws ZipException.
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(data.length);
                CRC32 crc = new CRC32();
                crc.update(data);
                entry.setCrc(crc.getValue());
                out.putNextEntry(entry);
                out.write(data);
            }
        }
        return file;
    }

    @Test
    public void zipToolShowsSummaryAndExtracts() throws Exception {
        ZipToolActivity activity = start(ZipToolActivity.class, open(zip()));
        String info = text(activity, R.id.info);
        // Entries are listed in archive order with decimal units: 1500 bytes show as "1.5 kB" and
        // 750 as "750 B".
        assertTrue(info.contains("1.    docs/a.txt (1.5 kB)\n\n2.    b.txt (750 B)"));
        // The total, 1500 + 750 = 2250 bytes, is rounded to one decimal as "2.3 kB".
        assertTrue(info.endsWith("Total uncompressed size:    2.3 kB"));
        activity.findViewById(R.id.button_extract).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Extraction goes into a folder named after the archive without ".zip", next to it, and
        // keeps the entry's docs/ subfolder.
        assertEquals(1500, new File(tmp.getRoot(), "arch/docs/a.txt").length());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void zipToolCancelStopsAndMissingArchiveIsRefused() throws Exception {
        List<Runnable> queued = new ArrayList<>();
        // Background work is collected instead of run, so Cancel is clicked before any extraction
        // has happened.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        ZipToolActivity activity = start(ZipToolActivity.class, open(zip()));
        activity.findViewById(R.id.button_extract).performClick();
        activity.findViewById(R.id.button_cancel).performClick();
        // The cancelled task now runs late and must write nothing.
        for (Runnable task : queued) task.run();
        shadowOf(Looper.getMainLooper()).idle();
        // The destination folder must exist but stay empty; list() on a missing folder would give
        // null and fail here.
        assertEquals(0, new File(tmp.getRoot(), "arch").list().length);
        assertTrue(activity.isFinishing());

        // Restores inline execution for the rest of the test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ZipToolActivity missing = start(ZipToolActivity.class, open(new File(tmp.getRoot(), "gone.zip")));
        // A missing archive is reported in the info view with the extract button disabled, rather
        // than refused with a toast.
        assertEquals("Unable to open file!", text(missing, R.id.info));
        assertFalse(missing.findViewById(R.id.button_extract).isEnabled());
    }
}
