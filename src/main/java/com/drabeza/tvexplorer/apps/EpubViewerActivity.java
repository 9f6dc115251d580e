/*
 * Opens an ePub file from a VIEW intent in a WebView that hosts a bundled JavaScript reader page,
 * and controls it from remote keys. onCreate validates the intent, configures the WebView and
 * loads the reader page. Once the page finishes loading, the book's file URL is passed to the
 * page's loadBook action. Left and right keys turn pages, and the centre key opens a menu whose
 * choices are written into the page's settings object, then saved and applied by script. The page
 * can call back through the JsBridge exposed as AndroidInterface to show toasts or close the
 * activity.
 */
package com.drabeza.tvexplorer.apps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.drabeza.tvexplorer.R;

import java.io.File;

import unnamed.ActivityLogger;
import unnamed.EpubChromeClient;
import unnamed.FileUtils;
import unnamed.ListDialog;
import unnamed.ProductNotifier;

public class EpubViewerActivity extends Activity {
    private WebView webView;
    /**
     * Stays null unless the intent carries an ePub MIME type, in which case onCreate finishes.
     */
    private File bookFile = null;

    private void showSettingsMenu() {
        new ListDialog(this, "ePub Settings", new String[]{"Font", "Theme", "Line Height", "Font Size", "Reset Settings"}) {
            @Override
            public void onItemSelected(int position) {
                switch (position) {
                    case 0:
                        final String[] fonts = {"Open Sans", "Arbutus Slab", "Droid Serif", "Source Code Pro", "Source Sans Pro"};
                        showOptionsDialog("Select Font", fonts, "font");
                        break;
                    case 1:
                        final String[] themes = {"Sepia Light", "White", "Black", "Gray", "Dark", "Solarized Light", "Solarized Dark"};
                        showOptionsDialog("Select Theme", themes, "theme");
                        break;
                    case 2:
                        final String[] lineHeights = {"1", "1.1", "1.2", "1.3", "1.4", "1.5", "1.6", "1.7", "1.8", "1.9", "2", "2.2", "2.4", "2.6", "2.8", "3"};
                        showOptionsDialog("Select Line Height", lineHeights, "line-height");
                        break;
                    case 3:
                        final String[] fontSizes = {"9pt", "10pt", "11pt", "12pt", "13pt", "14pt", "15pt", "16pt", "17pt", "18pt"};
                        showOptionsDialog("Select Font Size", fontSizes, "font-size");
                        break;
                    case 4:
                        resetSettings();
                        break;
                }
            }
        }.show();
    }

    /**
     * Builds one script that logs the change, stores value under key in ePubViewer.settings, then
     * saves and applies the settings.
     */
    private void evaluateSetting(final String key, final String value) {
        webView.evaluateJavascript("console.log('Updated setting: " + key + " = " + value + "');" +
                "ePubViewer.settings['" + key + "'] = '" + value + "';" +
                "ePubViewer.functions.saveSettings();" +
                "ePubViewer.functions.applySettings();", null);
    }

    private void showOptionsDialog(final String title, final String[] options, final String key) {
        new ListDialog(this, title, options) {
            @Override
            public void onItemSelected(int position) {
                // Spaces are stripped before sending, e.g. "Sepia Light" becomes SepiaLight and
                // "Open Sans" becomes OpenSans, the same form resetSettings writes.
                evaluateSetting(key, options[position].replace(" ", ""));
                // The log receives the displayed label, not the stripped value.
                ActivityLogger.getInstance().logSettingChanged(key, options[position]);
            }
        }.show();
    }

    private void resetSettings() {
        // Writes all four defaults in one script, then saves and applies them once, as
        // evaluateSetting does for a single key.
        webView.evaluateJavascript("console.log('Resetting settings');" +
                "ePubViewer.settings['font'] = 'OpenSans';" +
                "ePubViewer.settings['theme'] = 'White';" +
                "ePubViewer.settings['line-height'] = '1.5';" +
                "ePubViewer.settings['font-size'] = '11pt';" +
                "ePubViewer.functions.saveSettings();" +
                "ePubViewer.functions.applySettings();", null);
        ActivityLogger.getInstance().logSettingChanged("Settings", "Reset");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_epub_viewer);

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        if (Intent.ACTION_VIEW.equals(action) && type != null) {
            // startsWith accepts the exact ePub MIME type and also any type string that carries
            // extra parameters after it.
            if (type.startsWith("application/epub+zip")) {
                bookFile = FileUtils.getFileFromIntent(intent);
            }
        }

        if (bookFile == null) {
            Toast.makeText(this, getString(R.string.error_could_not_load_file), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        webView = findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.i("WebViewClient", "onPageFinished : " + url);
                String code = "ePubViewer.actions.loadBook(" + bookFile.toURI().toString().replace("file:/", "file:///") + ");";
                Log.i("Loading file", code);
                // Apostrophes are percent-encoded so the path cannot close the JavaScript string literal
                view.evaluateJavascript("ePubViewer.actions.loadBook('" + bookFile.toURI().toString().replace("file:/", "file:///").replace("'", "%27") + "');", null);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        webView.setWebChromeClient(new EpubChromeClient());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // The cache is bypassed, so the reader page's resources are loaded fresh on each visit.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        // The page reads the book from its file: URL, which API 30+ refuses unless file access is on.
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        // Pages from file: URLs may read other file: URLs, but not content from any other origin.
        settings.setAllowUniversalAccessFromFileURLs(false);

        // Software layer: this WebView is drawn on the CPU instead of through hardware
        // acceleration.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Page scripts reach the bridge as window.AndroidInterface; only methods marked
        // @JavascriptInterface are exposed to them.
        webView.addJavascriptInterface(new JsBridge(this), "AndroidInterface");

        webView.setOnTouchListener(null);

        // The book itself is loaded from onPageFinished, once this page is ready.
        webView.loadUrl("file:///android_asset/epub_reader/index.html");

        ActivityLogger.getInstance().logFileOpened(bookFile);
        new ProductNotifier(this).show("ePubViewerOptionsInfo", "ePub Viewer Options",
                "Select ePub Viewer option by pressing the 'OK' button on your remote.",
                R.drawable.remote_ok_button);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only right, left and centre are consumed; every other key, back included, goes to the
        // default handler.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                webView.evaluateJavascript("ePubViewer.actions.nextPage(); console.log('nextPage');", null);
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                webView.evaluateJavascript("ePubViewer.actions.prevPage(); console.log('prevPage');", null);
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                showSettingsMenu();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Holds the Context it was given, which exitApp casts back to Activity; this activity passes
     * itself.
     */
    public class JsBridge {
        private Context context;

        public JsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void exitApp(String message) {
            Log.i("AndroidInterface", "exitApp:" + message);
            Activity activity = (Activity) context;
            activity.finish();
        }

        @JavascriptInterface
        public void toast(String message) {
            Log.i("AndroidInterface", "toast:" + message);
            // Shows the text supplied by the page as a short toast.
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
