/*
 * Hosts the SearchFragment declared in its layout, gives it the folder to search from the
 * searchFolder extra, and offers each key press to the fragment before the default handling.
 */
package com.drabeza.tvexplorer;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import java.io.File;

public class SearchActivity extends Activity {

    private SearchFragment searchFragment;
    private File searchFolder = null;

    /**
     * A missing extra, or a value that fails the cast to File, leaves searchFolder null, and the
     * fragment then searches the default storage folders.
     */
    private void loadSearchFolder() {

        if (getIntent() != null && getIntent().getExtras() != null) {
            try {
                searchFolder = (File) getIntent().getExtras().get("searchFolder");
            } catch (Exception e) {
                searchFolder = null;
            }
        }
    }

    public File getSearchFolder() {
        return searchFolder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The folder is read before the layout is inflated, so it is ready when the fragment asks
        // for it in its own onCreate.
        loadSearchFolder();
        setContentView(R.layout.activity_search);
        searchFragment = (SearchFragment) getFragmentManager()
                .findFragmentById(R.id.search_fragment);
    }

    /**
     * Keys the fragment uses for the focused file are consumed; all others go to the default
     * handling.
     */
    @Override    public boolean onKeyDown(int keyCode, KeyEvent event){
        if (searchFragment.handleKeyEvent(keyCode))
            return true;
        return super.onKeyDown(keyCode, event);
    }

}
