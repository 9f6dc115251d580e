/*
 * At process start, attaches the activity logger to the application, initialises the shared
 * RestClient, resets the StrictMode VM policy and installs LeakCanary.
 */
package com.drabeza.tvexplorer.application;

import android.app.Application;
import android.os.StrictMode;

import com.drabeza.tvexplorer.rest.RestClient;
import com.squareup.leakcanary.LeakCanary;

import unnamed.ActivityLogger;

public class TvApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ActivityLogger.getInstance().attach(this);
        RestClient.getInstance().init();
        configureStrictMode();
        setupLeakCanary();
    }

    // Replaces the VM policy with an empty one that detects nothing
    private void configureStrictMode() {
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }

    private void setupLeakCanary() {
        // The install is skipped inside LeakCanary's own analyzer process, so it runs only in the
        // app's process.
        if (!LeakCanary.isInAnalyzerProcess(this)) {
            LeakCanary.install(this);
        }
    }
}
