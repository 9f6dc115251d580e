/*
 * Leanback search screen that finds files by keyword and shows them in rows grouped by file type.
 * A submitted query runs FileSearcher in the folder passed by SearchActivity. When no folder was
 * passed, it searches external storage and then root storage and combines the results. Recent
 * keywords are loaded from SharedPrefs in onCreate, offered as completions while typing, and
 * written back in onPause. The focused result is the target of the long-press, menu and colour-key
 * actions of a FileActionDialog, and a PageRefresh event repeats the last search.
 */
package com.drabeza.tvexplorer;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.drabeza.tvexplorer.entity.Menu;
import com.drabeza.tvexplorer.events.Event;
import com.drabeza.tvexplorer.events.GlobalBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.ActivityLogger;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SpeechRecognitionCallback;
import unnamed.CardPresenter;
import unnamed.FileActionDialog;
import unnamed.FileBrowser;
import unnamed.FileSearcher;
import unnamed.FileUtils;
import unnamed.LongClickManager;
import unnamed.PermissionUtils;
import unnamed.SharedPrefs;
import org.greenrobot.eventbus.Subscribe;

public class SearchFragment extends androidx.leanback.app.SearchFragment
        implements androidx.leanback.app.SearchFragment.SearchResultProvider, LongClickManager.LongClickListener {

    // request code of the speech recognizer activity
    private static final int REQUEST_SPEECH = 16;

    /**
     * Adapter of ListRow entries, one for each file type that has results. getResultsAdapter hands
     * it to the leanback search fragment.
     */
    private ArrayObjectAdapter resultsAdapter;
    private DisplayMetrics metrics;
    private BackgroundManager backgroundManager;
    private File searchFolder = null;
    private File selectedFile = null;
    /**
     * Last searched keyword, kept so that a refresh can run the same search again.
     */
    private String query = null;
    private SharedPrefs preferences;
    /**
     * recentKeywords holds every submitted query longer than two characters, duplicates included.
     * filteredKeywords is one reused list of the keywords that match the current text.
     */
    private ArrayList<String> recentKeywords;
    private ArrayList<String> filteredKeywords;
    private FileActionDialog fileOps;

    /**
     * Sorts files by FileUtils.getFileType into one list per FileType value, then appends a row
     * for each non-empty list, titled with the type's label and count, for example the label
     * followed by (3) for three files. Rows follow the HashMap's iteration order, not the order in
     * which FileType declares its values. Rows are only appended, so the caller clears the adapter
     * first.
     */
    private void populateRows(ArrayList<File> files) {

        HashMap<FileUtils.FileType, ArrayList<File>> categories = new HashMap<>();
        for (FileUtils.FileType type : FileUtils.FileType.values()) {
            categories.put(type, new ArrayList<File>());
        }

        for (File file : files) {
            // Every FileType value has a list from the loop above, so the lookup finds one as long
            // as getFileType returns one of those values.
            categories.get(FileUtils.getFileType(file)).add(file);
        }

        CardPresenter cardPresenter = new CardPresenter(getActivity());
        ArrayObjectAdapter cardRowAdapter;
        for (FileUtils.FileType type : categories.keySet()) {

            if (categories.get(type).size() > 0) {
                cardRowAdapter = new ArrayObjectAdapter(cardPresenter);
                cardRowAdapter.addAll(0, categories.get(type));
                HeaderItem headerItem = new HeaderItem(type.getLabel() + " (" + categories.get(type).size() + ")");
                resultsAdapter.add(new ListRow(headerItem, cardRowAdapter));
            }
        }

        resultsAdapter.notifyArrayItemRangeChanged(0, resultsAdapter.size());
    }

    /**
     * Case-sensitive substring match against the recent keywords, so an empty query matches them
     * all. The same list object is refilled and returned each time.
     */
    private List<String> filterKeywords(String newQuery) {

        filteredKeywords.clear();

        for (String keyword : recentKeywords) {
            if (keyword.contains(newQuery)) {
                filteredKeywords.add(keyword);
            }
        }
        return filteredKeywords;
    }

    /**
     * Clears the old results and stores the keyword before searching. When a folder was given, one
     * search runs there. Otherwise the external-storage search runs first, then a root-storage
     * search whose files are appended to the first results before they are shown. When the final
     * result is empty, a toast appears, but only while the fragment is attached.
     */
    private void performSearch(String keyword) {

        query = keyword;

        resultsAdapter.clear();

        final FileSearcher directSearcher = new FileSearcher(true, new FileSearcher.SearchListener() {
            @Override
            public void onSearchComplete(String foundKeyword, File folder, final ArrayList<File> results) {

                if (searchFolder == null) {
                    FileSearcher extendedSearcher = new FileSearcher(true, new FileSearcher.SearchListener() {
                        @Override
                        public void onSearchComplete(String otherKeyword, File folder, ArrayList<File> otherFiles) {
                            if (otherFiles.size() > 0) {
                                results.addAll(otherFiles);
                            }
                            if (results.size() == 0) {
                                if(SearchFragment.this.isAdded()){
                                    Toast.makeText(getActivity(), getString(R.string.error_no_results), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                populateRows(results);
                            }
                        }
                    });
                    extendedSearcher.search(keyword, FileBrowser.rootStorage);
                } else {
                    if (results.size() == 0) {
                        if (SearchFragment.this.isAdded()) {
                            Toast.makeText(getActivity(), getString(R.string.error_no_results), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        populateRows(results);
                    }
                }
            }
        });
        directSearcher.search(keyword, searchFolder == null ? FileBrowser.externalStorage : searchFolder);

    }

    /**
     * Reads the saved keyword list and starts with an empty one when nothing is stored.
     * filteredKeywords begins as a copy of all of them.
     */
    private void loadRecentKeywords() {

        recentKeywords = (ArrayList<String>) preferences.getObject("recentSearchKeywords", ArrayList.class);
        if (recentKeywords == null) {
            recentKeywords = new ArrayList<>();
        }
        filteredKeywords = new ArrayList<>();
        filteredKeywords.addAll(recentKeywords);
    }

    private void setupNoop() {
    }

    /**
     * Sets a black window background through BackgroundManager and reads the display size into
     * metrics.
     */
    private void setupWindow() {
        backgroundManager = BackgroundManager.getInstance(getActivity());
        backgroundManager.attach(getActivity().getWindow());
        metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        backgroundManager.setColor(getResources().getColor(android.R.color.black));
    }

    /**
     * Leanback reads this adapter to show results. It is created in onCreate, before
     * setSearchResultProvider is called.
     */
    @Override
    public ObjectAdapter getResultsAdapter() {
        return resultsAdapter;
    }

    /**
     * Uses the same key mapping as the browsing grid. The dialog's selection is synced to the
     * focused result, the menu key opens the item menu, and red, green, yellow and blue rename,
     * delete, refresh and show info. Returns false when no result has focus or the key is not one
     * of these.
     */
    public boolean handleKeyEvent(int keyCode) {
        if(selectedFile != null) {

            if(fileOps.getSelected() == null || !selectedFile.equals(fileOps.getSelected())){
                fileOps.setSelected(selectedFile);
            }

            if (keyCode == KeyEvent.KEYCODE_MENU) {
                handleLongClick(null);
                return true;
            }

            switch (keyCode) {
                case KeyEvent.KEYCODE_PROG_RED:
                    fileOps.showRename();
                    return true;
                case KeyEvent.KEYCODE_PROG_GREEN:
                    fileOps.showDelete();
                    return true;
                case KeyEvent.KEYCODE_PROG_YELLOW:
                    fileOps.refresh();
                    return true;
                case KeyEvent.KEYCODE_PROG_BLUE:
                    fileOps.showInfo();
                    return true;
            }
        }
        return false;
    }

    /**
     * Each keystroke only filters the completions from recent keywords; no search runs until the
     * query is submitted.
     */
    @Override
    public boolean onQueryTextChange(String newQuery) {
        displayCompletions(filterKeywords(newQuery));
        return false;
    }

    @Override
    public boolean handleLongClick(View v) {
        if (selectedFile != null) {
            fileOps.showItemMenu(selectedFile);
            return true;
        }
        return false;
    }

    /**
     * Queries of three or more characters are stored, even when already present. Shorter ones are
     * still searched and logged.
     */
    @Override
    public boolean onQueryTextSubmit(String submittedQuery) {

        if (submittedQuery.length() > 2) {
            recentKeywords.add(submittedQuery);
        }

        performSearch(submittedQuery);
        ActivityLogger.getInstance().logSearch(submittedQuery);
        return true;
    }

    /**
     * Receives PageRefresh on the main thread and reruns the last search if there has been one. A
     * detached fragment ignores the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Event.PageRefresh event) {
        if (!this.isAdded()) {
            return;
        }
        if (!TextUtils.isEmpty(query)) {
            performSearch(query);
        }
    }

    /**
     * Only a successful result for REQUEST_SPEECH is used; passing true to setSearchQuery also
     * submits the recognised text.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SPEECH) {
            if (resultCode == Activity.RESULT_OK) {
                setSearchQuery(data, true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Result rows are drawn with shadows and without the select effect.
        ListRowPresenter resultPresenter = new ListRowPresenter();
        resultPresenter.setShadowEnabled(true);
        resultPresenter.setSelectEffectEnabled(false);

        resultsAdapter = new ArrayObjectAdapter(resultPresenter);
        fileOps = new FileActionDialog(getActivity());
        searchFolder = ((SearchActivity) getActivity()).getSearchFolder();
        preferences = new SharedPrefs(getActivity(), "TvExplorer");
        setSearchResultProvider(this);

        // Without RECORD_AUDIO, a callback starts the recognizer intent as a separate activity.
        // Its answer comes back to onActivityResult under REQUEST_SPEECH.
        if (!PermissionUtils.hasPermission(getActivity(), Manifest.permission.RECORD_AUDIO)) {
            Log.v("SearchFragment", "no permission RECORD_AUDIO");
            setSpeechRecognitionCallback(new SpeechRecognitionCallback() {
                @Override
                public void recognizeSpeech() {
                    Log.v("SearchFragment", "recognizeSpeech");
                    try {
                        startActivityForResult(getRecognizerIntent(), REQUEST_SPEECH);
                    } catch (ActivityNotFoundException e) {
                        Log.e("SearchFragment", "Cannot find activity for speech recognizer", e);
                    }
                }
            });
        }

        setupNoop();

        setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object object, RowPresenter.ViewHolder rowViewHolder, Row row) {

                // A folder in the results opens in a new MainActivity through the openFolder
                // extra, which MainFragment lists as its base folder. Any other file is opened and
                // logged.
                if (object instanceof File) {
                    File file = ((File) object);
                    if (file.isDirectory()) {
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        intent.putExtra("openFolder", file);
                        startActivity(intent);
                    } else {
                        FileUtils.openFile(getActivity(), file);
                        ActivityLogger.getInstance().logFileOpen(file);
                    }
                }
            }
        });

        setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object object, RowPresenter.ViewHolder rowViewHolder, Row row) {
                if (!(object instanceof Menu)) {
                    if (object instanceof File) {
                        selectedFile = (File) object;
                    }
                }
            }
        });

        // Keywords are loaded in onCreate, so onQueryTextChange and onQueryTextSubmit find both
        // lists ready.
        setTitle(getActivity().getString(R.string.search_hint));
        loadRecentKeywords();
        setupWindow();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The bus stays registered from onResume until the view is destroyed, so refreshes still
        // arrive while the fragment is paused.
        GlobalBus.getBus().unregister(this);
        LongClickManager.getInstance().clearListener(this);
    }

    /**
     * The list is written on every pause, which includes pauses caused by starting the speech
     * recognizer or a file viewer.
     */
    @Override
    public void onPause() {
        super.onPause();
        // save recent keywords
        preferences.putObject("recentSearchKeywords", recentKeywords);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Becomes the long-press target on each resume, and the isRegistered check prevents a
        // second bus registration.
        LongClickManager.getInstance().setListener(this);
        if (!GlobalBus.getBus().isRegistered(this)) {
            GlobalBus.getBus().register(this);
        }
    }

}
