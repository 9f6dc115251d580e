/*
 * Shows a PDF opened by a view intent one page at a time, using Android's PdfRenderer to draw each
 * page into a bitmap inside a scrolling image view, with remote left and right keys for paging.
 * onCreate resolves the file, builds the views, loads preferences and only then opens the
 * renderer, because showPage and isValidPage both read the renderer. The page index for each file
 * name and the chosen background color are kept in SharedPrefs: the index is saved in onPause and
 * read back by the next onCreate. A long press on the image opens a background color dialog, and
 * the chosen color redraws the current page. The page, renderer and descriptor are closed in
 * onDestroy.
 */
package com.drabeza.tvexplorer.apps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.drabeza.tvexplorer.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import unnamed.ActivityLogger;
import unnamed.BackgroundSelectorDialog;
import unnamed.ColorResolver;
import unnamed.FileUtils;
import unnamed.MarqueeUtils;
import unnamed.ProductNotifier;
import unnamed.SharedPrefs;

public class PdfViewerActivity extends Activity {

    /**
     * Null until openRenderer succeeds; closeRenderer checks for that.
     */
    private PdfRenderer renderer;
    private ParcelFileDescriptor pfd;
    /**
     * The single page currently open: PdfRenderer allows only one open page at a time, so
     * closePage runs before every openPage.
     */
    private PdfRenderer.Page page;
    /**
     * Reused across pages of the same size, since pageWidth and pageHeight record the page size it
     * was made for.
     */
    private Bitmap bitmap;
    private ImageView imageView;
    private TextView titleView;
    private ScrollView scrollView;

    private SharedPrefs prefs;
    /**
     * keyPrefix plus the bare file name, so files with the same name in different folders share
     * one saved page.
     */
    private String positionKey;
    private final String keyPrefix = "tvex_pdf_";
    private final String backgroundColorKey = "backgroundColor";
    /**
     * A resolved color value, not a resource id; used for the view background and for erasing a
     * reused bitmap.
     */
    private int backgroundColor;

    private File file = null;
    /**
     * Resource ids handed to the selector dialog.
     */
    private int[] backgroundColors;
    private BackgroundSelectorDialog colorPicker;
    /**
     * Page size in points when the bitmap was last created; zero until the first page is shown.
     */
    private int pageWidth = 0;
    private int pageHeight = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setupColorPicker, which passes this array to the dialog.
        populateBackgroundColors();

        file = resolveIntentFile();
        // finishIfFileMissing returns true when it has already called finish(), so onCreate must
        // stop here.
        if (finishIfFileMissing(file)) return;

        initViews();
        // The order of these calls matters: initSharedPrefs needs file, and applyBackgroundColor
        // needs both prefs and imageView.
        initSharedPrefs();
        setupColorPicker();
        applyBackgroundColor();

        try {
            openRenderer(this);
        } catch (Exception e) {
            // showLoadError chooses the message; the activity then closes without showing any
            // page.
            showLoadError(e);
            finish();
            return;
        }

        // A stored index that is out of range for this file (another same-named file saved it)
        // falls back to the first page.
        int startPage = getSavedPage();
        if (!isValidPage(startPage)) startPage = 0;
        showPage(startPage);
        ActivityLogger.getInstance().logPdfOpened(file, startPage, backgroundColor);
        showThemeHint();
    }


    /**
     * These are resource ids; the dialog itself works out the colors.
     */
    private void populateBackgroundColors() {
        backgroundColors = new int[]{
                R.color.pdf_background_1,
                R.color.pdf_background_2,
                R.color.pdf_background_3,
                R.color.pdf_background_4,
                R.color.pdf_background_5,
                R.color.pdf_background_6
        };
    }


    /**
     * Returns true after showing an error and finishing when there is no file or it is not on
     * disk.
     */
    private boolean finishIfFileMissing(File f) {
        if (f == null || !f.exists()) {
            Toast.makeText(this, getString(R.string.error_could_not_load_file), Toast.LENGTH_SHORT).show();
            finish();
            return true;
        }
        return false;
    }


    /**
     * Only an ACTION_VIEW intent with a PDF MIME type yields a file. Anything else returns null,
     * which finishIfFileMissing then rejects.
     */
    private File resolveIntentFile() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String mimeType = intent.getType();
        if (Intent.ACTION_VIEW.equals(action) && isPdfType(mimeType)) {
            return FileUtils.getFileFromIntent(intent);
        }
        return null;
    }


    private boolean isPdfType(String mimeType) {
        // A prefix match, so any type string that begins with "application/pdf" is accepted.
        return mimeType != null && mimeType.startsWith("application/pdf");
    }


    private void initViews() {
        setContentView(R.layout.activity_pdf_viewer);
        titleView = findViewById(R.id.title);
        scrollView = findViewById(R.id.pageScrollView);
        imageView = findViewById(R.id.image);
        // Both listeners sit on the image view, so they fire only while it has focus.
        imageView.setOnLongClickListener(new OkLongClickListener());
        imageView.setOnKeyListener(new RemoteKeyListener());
    }


    private void initSharedPrefs() {
        // The preference file is named by a string resource, which this viewer shares with nothing
        // else shown here.
        prefs = new SharedPrefs(this, getString(R.string.pdf_viewer));
        positionKey = keyPrefix + file.getName();
    }


    private void setupColorPicker() {
        // Only applyBackground does any work; onSelected is left empty.
        colorPicker = new BackgroundSelectorDialog(PdfViewerActivity.this, backgroundColors) {

            @Override
            public void onSelected(int position) {

            }

            @Override
            public void applyBackground(int color) {
                backgroundColor = color;
                prefs.putInt(backgroundColorKey, backgroundColor);
                imageView.setBackgroundColor(backgroundColor);
                // The page size is unchanged, so showPage reuses the bitmap, erases it with the
                // new color and renders the same page again.
                showPage(currentPageIndex());
                ActivityLogger.getInstance().logPdfBackgroundChanged(color);
            }
        };
    }


    private void applyBackgroundColor() {
        // The first palette entry is the default until a color has been stored.
        backgroundColor = prefs.getInt(backgroundColorKey, ColorResolver.getColor(this, R.color.pdf_background_1));
        imageView.setBackgroundColor(backgroundColor);
    }


    private int getSavedPage() {
        // Defaults to 0, the first page, when this file name has no saved entry.
        return prefs.getInt(positionKey, 0);
    }


    @Override
    protected void onPause() {
        // Saved before super.onPause so the current page is stored each time the viewer leaves the
        // foreground.
        savePosition();
        MarqueeUtils.stop(titleView);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        try {
            closeRenderer();
        } catch (IOException e) {
            // A close failure is only logged, so super.onDestroy still runs.
            Crashlytics.logException(e);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    private void savePosition() {
        // positionKey stays null until initSharedPrefs has run, and then nothing is written.
        if (!TextUtils.isEmpty(positionKey)) {
            prefs.putInt(positionKey, currentPageIndex());
        }
    }


    private void openRenderer(Context context) throws IOException {
        // finishIfFileMissing refuses a missing file; should it vanish after that, the bundled
        // sample.pdf is written there so the renderer has a file to open.
        if (!file.exists()) {
            // Copy the PDF from assets into a local file:
            try (InputStream asset = context.getAssets().open("sample.pdf");
                 FileOutputStream output = new FileOutputStream(file)) {
                final byte[] buffer = new byte[1024];
                int size;
                while ((size = asset.read(buffer)) != -1) {
                    output.write(buffer, 0, size);
                }
            }
        }

        // Read-only descriptor; it stays open for the renderer's lifetime and is closed last in
        // closeRenderer.
        pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);

        // This is the PdfRenderer we use to render the PDF.
        renderer = new PdfRenderer(pfd);
    }


    private void closeRenderer() throws IOException {
        // Closes in dependency order: page, then renderer, then descriptor. Each null check covers
        // an onCreate that stopped before that object existed.
        if (null != page) {
            page.close();
        }
        if (null != renderer) {
            renderer.close();
        }
        if (null != pfd) {
            pfd.close();
        }
    }


    private void showPage(int index) {
        // An out-of-range index is ignored and the current page stays shown; this also covers an
        // empty document.
        if (!isValidPage(index)) {
            return;
        }

        // The previous page has to be closed before openPage, because only one page may be open.
        closePage();

        // Use `openPage` to open a specific page in PDF.
        page = renderer.openPage(index);
        // prepareBitmap reads the new page's size, so it must follow openPage.
        prepareBitmap();

        // Important: the destination bitmap must be ARGB (not RGB).
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        imageView.setImageBitmap(bitmap);
        updateTitle();
    }

    private boolean isValidPage(int index) {
        // Valid indexes run from 0 to pageCount - 1; this needs an open renderer.
        return index >= 0 && index < renderer.getPageCount();
    }

    private int currentPageIndex() {
        // Returns 0 when no page is open yet, for example before the first showPage.
        return null != page ? page.getIndex() : 0;
    }

    private void closePage() {
        if (null != page) {
            page.close();
        }
    }

    private void prepareBitmap() {
        // A new bitmap is made only for the first page or when the page size differs from the last
        // one. The size is remembered before the old bitmap is recycled.
        if (needsNewBitmap()) {
            rememberPageSize();
            recycleBitmap();
            int[] targetSize = computeRenderSize();
            bitmap = Bitmap.createBitmap(targetSize[0], targetSize[1], Bitmap.Config.ARGB_8888);
        } else {
            // re-use
            bitmap.eraseColor(backgroundColor);
        }
    }

    /**
     * Page sizes are in points. Pages below 1920x1080 are doubled: A4 at 595x842 becomes
     * 1190x1684. Pages within 3840x2160 keep their size. Larger pages are scaled by the smaller of
     * 3840/width and 2160/height: 5000x3000 gives 0.768 and 0.72, so 0.72 is used and the result
     * is 3600x2160, truncated to whole pixels.
     */
    private int[] computeRenderSize() {
        if (page.getHeight() < 1080 && page.getWidth() < 1920) {
            return new int[]{page.getWidth() * 2, page.getHeight() * 2};
        } else {
            if (page.getWidth() <= 3840 && page.getHeight() <= 2160) {
                return new int[]{page.getWidth(), page.getHeight()};
            } else {
                float widthScale = 3840f / page.getWidth();
                float scale = 2160f / page.getHeight();
                if (widthScale < scale) {
                    scale = widthScale;
                }
                return new int[]{(int) (page.getWidth() * scale), (int) (page.getHeight() * scale)};
            }
        }
    }

    private void rememberPageSize() {
        pageHeight = page.getHeight();
        pageWidth = page.getWidth();
    }

    private boolean needsNewBitmap() {
        return bitmap == null || pageHeight != page.getHeight() || pageWidth != page.getWidth();
    }

    private void recycleBitmap() {
        if (null != bitmap) {
            bitmap.recycle();
        }
    }

    private void updateTitle() {
        int curPage = currentPageIndex();
        int pageCount = renderer.getPageCount();
        // Shown 1-based: index 0 of 12 reads "(1/12)".
        titleView.setText(file.getName() + " (" + (curPage + 1) + "/" + pageCount + ")");
        MarqueeUtils.start(titleView);
    }

    private void showNextPage() {
        // On the last page the condition still holds; showPage then ignores the index past the
        // end, and only the scroll to the top happens.
        if(currentPageIndex() < renderer.getPageCount()){
            showPage(currentPageIndex() + 1);
            // Scrolls to the top so each newly shown page starts at its top edge.
            scrollView.fullScroll(ScrollView.FOCUS_UP);
        }
    }

    private void showPreviousPage() {
        if(currentPageIndex() > 0){
            showPage(currentPageIndex() - 1);
            scrollView.fullScroll(ScrollView.FOCUS_UP);
        }
    }

    private void showFirstPage() {
        showPage(0);
        scrollView.fullScroll(ScrollView.FOCUS_UP);
    }

    private void showLastPage() {
        // For an empty document this is -1, which showPage ignores.
        showPage(renderer.getPageCount() - 1);
        scrollView.fullScroll(ScrollView.FOCUS_UP);
    }

    private void showThemeHint() {
        // Tells the user about the long-press theme dialog; the first argument is the key passed
        // to ProductNotifier.
        new ProductNotifier(this).show(
                "pdfViewerThemeInfo",
                "PDF Viewer Theme",
                "Select PDF viewer theme by long pressing the 'OK' button on your remote.",
                R.drawable.remote_ok_button);
    }


    private void showLoadError(Exception e) {
        Crashlytics.logException(e);
        // Permission problems are recognised only from the message text of a
        // FileNotFoundException. Every other failure gets the generic message.
        if (e instanceof FileNotFoundException && e.getMessage().contains("Permission denied")) {
            Toast.makeText(this, getString(R.string.error_permission_denied), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(R.string.error_could_not_load_pdf), Toast.LENGTH_SHORT).show();
        }
    }


    class OkLongClickListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            colorPicker.show();
            // Returning false leaves the long click unconsumed.
            return false;
        }
    }


    class RemoteKeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            // Only down events act. A held key repeats its down event with isLongPress set, so a
            // tap moves one page and holding jumps to the first or last page. Left and right are
            // consumed; other keys return false and get their default handling, such as scrolling.
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    if (keyEvent.isLongPress())
                        showFirstPage();
                    else
                        showPreviousPage();
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (keyEvent.isLongPress())
                        showLastPage();
                    else
                        showNextPage();
                    return true;
                }
            }
            return false;
        }
    }
}
