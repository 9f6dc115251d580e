/*
 * Shows a text file handed over by a VIEW intent as syntax-highlighted code with line numbers,
 * driven by remote-control keys. onCreate resolves the file and finishes at once if it is missing.
 * Otherwise it builds the views, applies the saved theme, shows a progress dialog and reads the
 * file asynchronously, and the read callback pushes the text into the highlight view. A polling
 * runnable on the shared Handler dismisses the dialog once the view reports content height. The
 * centre key opens a theme picker whose choice re-renders the source and is saved to preferences.
 */
package com.drabeza.tvexplorer.apps;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.drabeza.tvexplorer.R;
import com.pddstudio.highlightjs.HighlightJsView;
import com.pddstudio.highlightjs.models.Language;
import com.pddstudio.highlightjs.models.Theme;

import java.io.File;

import unnamed.ActivityLogger;
import unnamed.BackgroundSelectorDialog;
import unnamed.FileUtils;
import unnamed.MarqueeUtils;
import unnamed.ProductNotifier;
import unnamed.RapidClickGuard;
import unnamed.SharedPrefs;
import unnamed.ColorResolver;

public class CodeViewerActivity extends Activity implements HighlightJsView.OnThemeChangedListener {
    /**
     * Pixels scrolled per directional key press; diagonal keys move this far on both axes.
     */
    private final int scrollStep = 30;
    /**
     * Created in the constructor, so it is bound to the looper of the thread that instantiates the
     * activity; the render-check polling posts to it.
     */
    private final Handler handler;
    private final String backgroundColorKey = "backgroundColor";
    private final String backgroundColorIndexKey = "backgroundColorIndex";
    private File file = null;
    /**
     * Swatch colours offered in the theme dialog; index i here pairs with themes[i], so both
     * arrays must keep the same length and order.
     */
    private int[] themeColors = new int[]{R.color.theme_agate, R.color.theme_monokai, R.color.theme_ir_black,
            R.color.theme_school_book, R.color.theme_gruvbox_light, R.color.theme_xcode,
            R.color.theme_paraiso_dark, R.color.theme_tomorrow_night_blue, R.color.theme_far};
    private Theme[] themes = new Theme[]{
            Theme.AGATE, Theme.MONOKAI, Theme.IR_BLACK,
            Theme.SCHOOL_BOOK, Theme.GRUVBOX_LIGHT, Theme.X_CODE,
            Theme.PARAISO_DARK, Theme.TOMORROW_NIGHT_BLUE, Theme.FAR
    };
    private String source;
    private TextView titleView;
    private HighlightJsView highlightView;
    private BackgroundSelectorDialog themeDialog;
    private ProgressDialog progressDialog;
    private SharedPrefs prefs;
    private FileUtils.ReadCallback fileLoadCallback;

    public CodeViewerActivity() {
        this.handler = new Handler();
    }

    private void applyTheme() {
        // An out-of-range stored index falls back to 0, e.g. a saved 12 with nine themes selects
        // AGATE, and the view and dialog get the same index.
        int index = prefs.getInt(backgroundColorIndexKey, 0);
        int validIndex = (index >= 0 && index < themes.length) ? index : 0;
        highlightView.setTheme(themes[validIndex]);
        themeDialog.setSelectedPosition(validIndex);
    }

    private boolean isFileMissing(File file) {
        return file == null || !file.exists();
    }

    private void loadFile() {
        // The result arrives later through fileLoadCallback, which must be created before this
        // call; onCreate runs createFileCallback first.
        FileUtils.readFileAsync(fileLoadCallback, file, null);
    }

    private void createThemeDialog() {
        themeDialog = new BackgroundSelectorDialog(this, themeColors) {
            @Override
            public void onSelected(int index) {
                // Changing theme re-renders the whole source, so the progress dialog is shown
                // again and a new render poll starts.
                CodeViewerActivity.this.showProgress();
                highlightView.setTheme(themes[index]);
                highlightView.setSource(source);
                prefs.putInt(backgroundColorIndexKey, index);
                ActivityLogger.getInstance().logThemeChanged(themes[index].getName());
            }

            @Override
            public void applyBackground(int color) {
                // The background colour is saved separately from the theme index;
                // configureHighlightView restores it on the next launch.
                prefs.putInt(backgroundColorKey, color);
                highlightView.setBackgroundColor(color);
            }
        };
    }

    private void createFileCallback() {
        fileLoadCallback = new FileUtils.ReadCallback() {
            @Override
            public void onReadResult(boolean success, String result) {
                if (success) {
                    // Kept so a later theme change can re-render the same text without reading the
                    // file again.
                    source = result;
                    highlightView.setSource(source);
                } else {
                    // A failed read shows a toast and finishes the activity.
                    showLoadError();
                }
            }
        };
    }

    private void showThemeInfo() {
        new ProductNotifier(this).show("CodeViewerThemeInfo", "Code Viewer Theme",
                "Select code viewer theme by long pressing the 'OK' button on your remote.",
                R.drawable.remote_ok_button);
    }

    private void initViews() {
        setContentView(R.layout.activity_code_viewer);
        titleView = findViewById(R.id.title);
        highlightView = findViewById(R.id.highlight_view);
    }

    private void configureHighlightView() {
        highlightView.setOnThemeChangedListener(this);
        highlightView.setHighlightLanguage(Language.AUTO_DETECT);
        highlightView.setShowLineNumbers(true);
        highlightView.setZoomSupportEnabled(true);
        // Falls back to the first swatch colour when no background has been saved.
        highlightView.setBackgroundColor(prefs.getInt(backgroundColorKey, ColorResolver.getColor(this, themeColors[0])));
    }

    private void showLoadError() {
        Toast.makeText(this, getString(R.string.error_could_not_load_file), Toast.LENGTH_SHORT).show();
        finish();
    }

    private File readIntentFile() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        if (Intent.ACTION_VIEW.equals(action) && type != null && type.startsWith("text/")) {
            return FileUtils.getFileFromIntent(intent);
        }
        return null;
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // Cleared so the next showProgress builds a fresh dialog.
            progressDialog = null;
        }
    }

    private void showProgress() {
        // Returns early once finish() has been called, so no dialog is created for a closing
        // activity.
        if (isFinishing()) return;
        prepareProgressDialog();
        progressDialog.show();
        scheduleRenderCheck();
    }

    // Polls until the highlighted content has a height, then hides the progress dialog
    private void scheduleRenderCheck() {
        // Checks every 100 ms: content that needs 350 ms to lay out is first seen on the fourth
        // run. The runnable re-posts itself and stops when the activity is finishing or a height
        // appears.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) return;
                if (isContentRendered()) {
                    handler.removeCallbacks(this);
                    dismissProgress();
                } else {
                    handler.postDelayed(this, 100);
                }
            }
        }, 100);
    }

    private boolean isContentRendered() {
        // A null view or a content height of 0 counts as not yet rendered.
        return highlightView != null && highlightView.getContentHeight() > 0;
    }

    private void prepareProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // file must be set before the first showProgress; onCreate returns early when it is
            // missing, so it never reaches here as null.
            progressDialog.setMessage("Loading " + file.getName() + " ...");
            progressDialog.setCancelable(false);
        }
    }

    private void startTitleMarquee() {
        MarqueeUtils.start(titleView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        file = readIntentFile();
        if (isFileMissing(file)) {
            showLoadError();
            return;
        }

        // prefs must exist before configureHighlightView and applyTheme, which both read from it.
        prefs = new SharedPrefs(this, getString(R.string.code_viewer));

        initViews();
        configureHighlightView();
        // The dialog must exist before applyTheme, which sets its selected position.
        createThemeDialog();
        applyTheme();
        createFileCallback();
        // The dialog is shown before the read starts and stays up until the render poll sees
        // content.
        showProgress();
        loadFile();
        titleView.setText(file.getName());
        startTitleMarquee();

        ActivityLogger.getInstance().logFileViewed(file);
        showThemeInfo();
    }

    @Override
    protected void onDestroy() {
        dismissProgress();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_DOWN:
                highlightView.scrollBy(0, scrollStep);
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                highlightView.scrollBy(0, -scrollStep);
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                highlightView.scrollBy(-scrollStep, 0);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                highlightView.scrollBy(scrollStep, 0);
                break;
            case KeyEvent.KEYCODE_DPAD_UP_LEFT:
                highlightView.scrollBy(-scrollStep, -scrollStep);
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN_LEFT:
                highlightView.scrollBy(-scrollStep, scrollStep);
                break;
            case KeyEvent.KEYCODE_DPAD_UP_RIGHT:
                highlightView.scrollBy(scrollStep, -scrollStep);
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN_RIGHT:
                highlightView.scrollBy(scrollStep, scrollStep);
                break;
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // Opens the theme dialog only when it is not already showing and
                // RapidClickGuard.isRapidClick() returns true.
                if (!themeDialog.isShowing() && RapidClickGuard.isRapidClick())
                    themeDialog.show();
                break;
        }
        // Every key press restarts the title marquee, and true is returned for all keys, so no key
        // reaches the default handling; back is handled by the explicit finish above.
        startTitleMarquee();
        return true;
    }

    @Override
    protected void onPause() {
        // The marquee stops while paused; the next key press restarts it.
        MarqueeUtils.stop(titleView);
        super.onPause();
    }

    @Override
    public void onThemeChanged(Theme theme) {
    }
}
