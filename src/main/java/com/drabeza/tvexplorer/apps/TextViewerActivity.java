/*
 * Shows a text file from a view intent in a TextView, line by line, under a title with its name
 * that scrolls as a marquee. onCreate shows a toast and exits when no file resolves or the file is
 * not on disk; otherwise it builds the views and reads the whole file on the main thread. Any key
 * on the text view restarts the title marquee, and onPause stops it.
 */
package com.drabeza.tvexplorer.apps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.drabeza.tvexplorer.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

import unnamed.ActivityLogger;
import unnamed.FileUtils;
import unnamed.MarqueeUtils;

public class TextViewerActivity extends Activity {

    private TextView textView;
    private File file = null;
    private TextView titleView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        file = resolveIntentFile();
        if (isFileMissing()) {
            showLoadErrorAndFinish();
            return;
        }

        initViews();
        titleView.setText(file.getName());
        startTitleScroll();
        loadFile();
    }


    @Override
    protected void onPause() {
        MarqueeUtils.stop(titleView);
        super.onPause();
    }


    private File resolveIntentFile() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String mimeType = intent.getType();

        // Only ACTION_VIEW intents with a type beginning "text/" yield a file.
        if (Intent.ACTION_VIEW.equals(action) && mimeType != null && mimeType.startsWith("text/")) {
            return FileUtils.getFileFromIntent(intent);
        }
        return null;
    }


    private boolean isFileMissing() {
        return file == null || !file.exists();
    }


    private void showLoadErrorAndFinish() {
        Toast.makeText(this, getString(R.string.error_could_not_load_file), Toast.LENGTH_SHORT).show();
        finish();
    }


    private void initViews() {
        setContentView(R.layout.activity_text_viewer);

        titleView = findViewById(R.id.title);
        textView = findViewById(R.id.text_view);
        textView.setOnKeyListener(new TitleScrollKeyListener());
    }


    private void startTitleScroll() {
        MarqueeUtils.start(titleView);
    }


    private void loadFile() {
        // No charset is given, so the platform default decodes the bytes.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {
            String line;
            // readLine strips line terminators and each line gets "\n" back, so "\r\n" files
            // display with plain newlines and a last line without a newline gains one.
            while ((line = reader.readLine()) != null) {
                textView.append(line);
                textView.append("\n");
            }
            // Logged only after the whole file has been read.
            ActivityLogger.getInstance().logTextOpened(file);
        } catch (Exception e) {
            Crashlytics.logException(e);
            Toast.makeText(this, errorMessage(e), Toast.LENGTH_SHORT).show();
            finish();
        }
    }


    private String errorMessage(Exception e) {
        // FileNotFoundException is itself an IOException, so every I/O failure maps to
        // error_could_not_open_file. Any other exception, such as a runtime one, maps to
        // error_file_error.
        return getString((e instanceof FileNotFoundException || e instanceof IOException)
                ? R.string.error_could_not_open_file : R.string.error_file_error);
    }


    class TitleScrollKeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View view, int i, KeyEvent keyEvent) {
            // Returns false so the key still reaches the text view's own handling, such as
            // scrolling.
            startTitleScroll();
            return false;
        }
    }
}
