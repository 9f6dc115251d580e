/*
 * Opens a zip archive passed in by a view intent, shows a summary of it, and extracts it when the
 * user asks. onCreate resolves the file first and finishes at once if that fails. It then builds
 * the views, creates the ZipUtils instance and starts a background task that fills the info text.
 * The extract button starts a second task that shares zipFile and zipArchive with the first one.
 * That task creates the target directory on the UI thread, unzips on a worker thread, then reports
 * the result and closes the activity.
 */
package com.drabeza.tvexplorer.apps;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drabeza.tvexplorer.R;
import com.drabeza.tvexplorer.events.Event;
import com.drabeza.tvexplorer.events.GlobalBus;

import java.io.File;
import java.io.IOException;

import unnamed.ActivityLogger;
import unnamed.FileUtils;
import unnamed.ZipUtils;

public class ZipToolActivity extends Activity {
    /**
     * Set once in onCreate; if it is still null there, the activity finishes before any view or
     * task touches it.
     */
    private File zipFile = null;
    private ZipUtils zipArchive;
    private TextView infoText;
    private Button cancelButton;
    private Button extractButton;
    private ProgressBar progressBar;
    /**
     * Only the extraction task is kept here; the summary task is not stored, so cancelExtraction
     * cannot stop it.
     */
    private AsyncTask extractTask;

    private void initViews() {
        setContentView(R.layout.activity_zip_tool);

        infoText = findViewById(R.id.info);
        cancelButton = findViewById(R.id.button_cancel);
        extractButton = findViewById(R.id.button_extract);
        progressBar = findViewById(R.id.progress_bar);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelExtraction();
                finish();
            }
        });

        extractButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before starting so a second click cannot launch another extraction of
                // the same archive.
                extractButton.setEnabled(false);
                startExtraction();
            }
        });
    }

    private void cancelExtraction() {
        // No extraction started, or it was already cancelled: nothing to stop, so only the file
        // close is logged.
        if(extractTask==null || extractTask.isCancelled()) {
            ActivityLogger.getInstance().logFileClosed(zipFile);
            return;
        }

        // cancel(true) interrupts the worker; a cancelled AsyncTask skips onPostExecute, so the
        // cancel button's own finish() closes the activity. Clearing the field sends a repeated
        // call down the close-only branch.
        extractTask.cancel(true);
        extractTask = null;
        ActivityLogger.getInstance().logExtractCancelled(zipFile);
    }

    private File getZipFileFromIntent() {
        //Intent-filter handling
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Accepts only ACTION_VIEW with a MIME type starting with "application/zip"; for example
        // "application/x-zip-compressed" fails the prefix test. Any other action, or a null type,
        // yields null.
        if (Intent.ACTION_VIEW.equals(action) && type != null) {
            if (type.startsWith("application/zip")) {
                return FileUtils.getFileFromIntent(intent);
            }
        }
        return null;
    }

    private void loadZipInfo() {
        new AsyncTask(){
            // Stays true unless building the summary, reading it, or logging it throws.
            private boolean success = true;
            private String infoMessage;

            protected Void loadZip(Void... args) {
                try {
                    // Runs on the worker thread; the summary must be built before getSummary,
                    // getEntryCount or getTotalSize are read.
                    zipArchive.buildSummary(zipFile);
                    infoMessage = zipArchive.getSummary();
                    ActivityLogger.getInstance().logZipInfo(zipFile, zipArchive.getEntryCount(), zipArchive.getTotalSize());
                }
                catch(Exception e)
                {
                    // Any exception, including one thrown by the logger, replaces the summary with
                    // this message.
                    infoMessage = "Unable to open file!";
                    success = false;
                }
                return null;
            }

            // Called through onPostExecute on the UI thread, so the views can be updated here.
            protected void onLoaded(Void args) {
                infoText.setText(infoMessage);
                // A failed load leaves only the cancel button usable.
                if(!success)
                    extractButton.setEnabled(false);
            }

            @Override
            protected Object doInBackground(Object[] args) {
                // With the raw AsyncTask type, the params arrive as Object[]; the cast to Void[]
                // holds because execute is given a Void[] array.
                return loadZip((Void[])args);
            }

            @Override
            protected void onPostExecute(Object result) {
                onLoaded((Void)result);
            }
        }.execute(new Void[0]);
    }

    private void startExtraction() {
        extractTask = new AsyncTask() {
            // Assigned in onPreExecute on the UI thread, before doInBackground reads it.
            private File extractDir;

            protected Boolean unzipInBackground(Void... args) {
                try {
                    // Only IOException becomes false; any other exception is not caught here and
                    // escapes the worker.
                    zipArchive.unzip(zipFile.getAbsolutePath(), extractDir.getAbsolutePath());
                    return true;
                }
                catch (IOException e) {
                    Log.e("ZipToolActivity", "unzip exception :"+e.getLocalizedMessage());
                    return false;
                }
            }

            protected void onUnzipFinished(Boolean success) {
                if(success) {
                    // The refresh event is posted on the app bus only after a successful unzip.
                    GlobalBus.getBus().post(new Event.PageRefresh());
                    Toast.makeText(ZipToolActivity.this, zipFile.getName()+" unzipped", Toast.LENGTH_SHORT).show();
                    ActivityLogger.getInstance().logExtractSuccess(zipFile);
                } else {
                    Toast.makeText(ZipToolActivity.this, "UnZip Failed!", Toast.LENGTH_SHORT).show();
                    ActivityLogger.getInstance().logExtractFailure(zipFile);
                }
                // The activity closes after either outcome.
                finish();
            }

            @Override
            protected Object doInBackground(Object[] args) {
                return unzipInBackground((Void[])args);
            }

            @Override
            protected void onPostExecute(Object result) {
                onUnzipFinished((Boolean) result);
            }

            @Override
            protected void onPreExecute() {
                showProgress();
                // Runs on the UI thread before the worker starts, so the directory exists before
                // unzip is called.
                extractDir = FileUtils.createExtractDir(zipFile);
            }
        }.execute(new Void[0]);
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: the file must resolve first, the views must exist before loadZipInfo
        // writes to them, and zipArchive must exist before the worker uses it.
        zipFile = getZipFileFromIntent();
        if(zipFile==null) {
            Toast.makeText(this, getString(R.string.error_could_not_load_file), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        initViews();
        zipArchive = new ZipUtils();
        loadZipInfo();
    }

}
