package com.drabeza.tvexplorer;

import android.app.Application;

import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric keeps one sandbox for many tests, so TvApplication.onCreate runs once per test while LeakCanary's
 * watcher stays installed in a static: its second install throws. The leak watcher is left out under tests.
 */
@Implements(LeakCanary.class)
public class ShadowLeakCanary {
    @Implementation
    protected static RefWatcher install(Application application) {
        return RefWatcher.DISABLED;
    }
}
