/*
 * Shows a five-column grid that starts as a menu of storage folders, searches, dialogs and tools,
 * and then lists folder contents as the user moves into folders. onCreate runs a fixed order: the
 * file-action dialog, the search type read from the hosting MainActivity, adapters, listeners,
 * window background, and finally the content, so loadContent finds searchMode and rowsAdapter
 * already set. In search mode two chained searches for one media type fill the grid. Otherwise a
 * FileBrowser tracks the current folder for clicks, back presses and refreshes. The file focused
 * through the selection listener is the one that the long-press, menu and colour keys act on
 * through a FileActionDialog.
 */
package com.drabeza.tvexplorer;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.leanback.app.VerticalGridFragment;

import com.drabeza.tvexplorer.apps.speedtest.SpeedTestActivity;
import com.drabeza.tvexplorer.apps.wifishare.WifiShareActivity;
import com.drabeza.tvexplorer.entity.Menu;
import com.drabeza.tvexplorer.events.Event;
import com.drabeza.tvexplorer.events.GlobalBus;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.AboutDialog;
import unnamed.ActivityLogger;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.app.BackgroundManager;
import unnamed.CardPresenter;
import unnamed.DiskSpaceDialog;
import unnamed.FileActionDialog;
import unnamed.FileBrowser;
import unnamed.FileTypeSearcher;
import unnamed.FileUtils;
import androidx.leanback.widget.VerticalGridPresenter;
import unnamed.HelpDialog;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.OnItemViewSelectedListener;
import unnamed.LongClickManager;
import androidx.leanback.widget.RowPresenter;
import org.greenrobot.eventbus.Subscribe;
import unnamed.SupportDialog;

public class MainFragment extends VerticalGridFragment
        implements LongClickManager.LongClickListener {

    /**
     * Single adapter behind the grid; it holds either Menu entries or File entries, and showFiles
     * replaces its whole content.
     */
    private ArrayObjectAdapter rowsAdapter;
    private BackgroundManager backgroundManager;
    private DisplayMetrics metrics;
    private FileBrowser navigator;
    /**
     * Last File focused in the grid. It is null until a file gains focus and is reset on every
     * reload, and while it is null the key and long-press actions do nothing.
     */
    private File selectedFile = null;
    private FileActionDialog fileOps;
    /**
     * Media type used in search mode, set only by loadSearchType for search types 6, 7 and 8.
     */
    private FileUtils.FileType mediaType;
    /**
     * True when this fragment was opened for a media-type search. It hides the search button,
     * makes goBack return false and makes a refresh repeat the searches.
     */
    private boolean searchMode = false;

    /**
     * Dispatches a menu entry by its numeric id. Ids 0 to 5 open a fixed folder in this grid and
     * take the entry's title, 6 to 8 start a new MainActivity that runs that search, 9 to 12 open
     * a dialog, and 13 and 14 start tool activities. Every id, matched or not, is logged after the
     * switch.
     */
    private void handleMenuSelection(Menu menu) {

        switch (menu.getId()) {
            case 0:
                showFiles(navigator.openDirectory(FileBrowser.rootStorage));
                setTitle(menu.getTitle());
                break;
            case 1:
                showFiles(navigator.openDirectory(FileBrowser.externalStorage));
                setTitle(menu.getTitle());
                break;
            case 2:
                showFiles(navigator.openDirectory(FileBrowser.downloadsDirectory));
                setTitle(menu.getTitle());
                break;
            case 3:
                showFiles(navigator.openDirectory(FileBrowser.moviesDirectory));
                setTitle(menu.getTitle());
                break;
            case 4:
                showFiles(navigator.openDirectory(FileBrowser.musicDirectory));
                setTitle(menu.getTitle());
                break;
            case 5:
                showFiles(navigator.openDirectory(FileBrowser.cameraDirectory));
                setTitle(menu.getTitle());
                break;
            case 6:
            case 7:
            case 8:
                // The menu id itself is passed as searchType, and loadSearchType in the new
                // instance maps 6 to video, 7 to audio and 8 to images.
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.putExtra("searchType", menu.getId());
                startActivity(intent);
                break;

            case 9:
                new HelpDialog(getActivity()).show();
                break;
            case 10:
                new AboutDialog(getActivity()).show();
                break;
            case 11:
                new DiskSpaceDialog(getActivity()).show();
                break;

            case 12:
                new SupportDialog(getActivity()).show();
                break;

            case 13:
                getActivity().startActivity(new Intent(getActivity(), WifiShareActivity.class));
                break;

            case 14:
                getActivity().startActivity(new Intent(getActivity(), SpeedTestActivity.class));
                break;
        }

        ActivityLogger.getInstance().logMenuClick(menu.getId());
    }

    /**
     * Replaces the grid with the given files. A null or empty array leaves the grid empty and
     * shows a toast instead.
     */
    private void showFiles(File[] files) {
        // The focused file is gone with the old grid, so the colour keys wait for a new focus.
        selectedFile = null;
        rowsAdapter.clear();
        if (files != null && files.length > 0) {
            for (File f : files) {
                rowsAdapter.add(f);
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.error_empty_folder),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the search type from MainActivity. Any value other than 6, 7 or 8 leaves searchMode
     * false, and the fragment then browses folders. For example, 6 gives VIDEO, 8 gives IMAGE, and
     * 7 reaches the last branch, AUDIO, with that type's label as the title.
     */
    private void loadSearchType() {
        int searchType = ((MainActivity)getActivity()).getSearchType();
        if(searchType == 6 || searchType == 7 || searchType == 8){
            searchMode = true;
            if (searchType == 8) {
                this.mediaType = FileUtils.FileType.IMAGE;
                setTitle(FileUtils.FileType.IMAGE.getLabel());
            } else if(searchType == 6) {
                this.mediaType = FileUtils.FileType.VIDEO;
                setTitle(FileUtils.FileType.VIDEO.getLabel());
            }
            else{
                this.mediaType = FileUtils.FileType.AUDIO;
                setTitle(FileUtils.FileType.AUDIO.getLabel());
            }
        }

    }

    /**
     * Fills the grid in one of three ways: a media search, a folder handed over by MainActivity,
     * or the top-level menu. The prepareEntranceTransition call in onCreate holds the grid back
     * until startEntranceTransition runs here.
     */
    private void loadContent() {

        if(searchMode){
            // The search under root storage runs first. Its listener clears the grid, adds those
            // results and only then starts a second search under external storage, whose results
            // are appended after them. Only the second callback starts the entrance transition, so
            // the grid appears once both searches have reported. navigator is not created in this
            // branch, and goBack and refresh do not use it in search mode.
            FileTypeSearcher searcher = new FileTypeSearcher(new FileTypeSearcher.FileTypeListener() {
                @Override
                public void onFilesFound(FileUtils.FileType type, File startingFolder, ArrayList<File> files) {
                    rowsAdapter.clear();
                    rowsAdapter.addAll(0, files);

                    FileTypeSearcher searcher = new FileTypeSearcher(new FileTypeSearcher.FileTypeListener() {
                        @Override
                        public void onFilesFound(FileUtils.FileType type, File startingFolder, ArrayList<File> files) {
                            rowsAdapter.addAll(rowsAdapter.size(), files);
                            startEntranceTransition();
                        }
                    });
                    searcher.search(mediaType, FileBrowser.externalStorage);
                }
            });
            searcher.search(mediaType, FileBrowser.rootStorage);
        }
        else{
            File openFolder = ((MainActivity) getActivity()).getOpenFolder();
            if (openFolder != null) {
                // The folder from MainActivity becomes the browser's base directory and is listed
                // at once, titled with its name.
                navigator = new FileBrowser();
                navigator.setBaseDirectory(openFolder);
                showFiles(navigator.openDirectory(openFolder));
                setTitle(openFolder.getName());
            } else {
                // These ids must match the cases in handleMenuSelection and the search types
                // checked in loadSearchType.
                Menu[] menus = {
                        new Menu(0, R.drawable.internal, "Internal Storage"),
                        new Menu(1, R.drawable.external, "External Storage"),
                        new Menu(2, R.drawable.type_downloads, "Downloads"),
                        new Menu(3, R.drawable.type_folder_movie, "Movies"),
                        new Menu(4, R.drawable.type_folder_music, "Music"),
                        new Menu(5, R.drawable.type_folder_image, "Images"),
                        new Menu(6, R.drawable.search_movie, "Search Videos"),
                        new Menu(7, R.drawable.search_music, "Search Audio"),
                        new Menu(8, R.drawable.search_image, "Search Images"),
                        new Menu(9, R.drawable.help, "Help"),
                        new Menu(10, R.drawable.about, "About"),
                        new Menu(11, R.drawable.disk_space, "Disk Space"),
                        new Menu(12, R.drawable.support, "Support"),
                        new Menu(13, R.drawable.wifi_on, "WIFI Share"),
                        new Menu(14, R.drawable.speed_test, "Speed Test")
                };
                navigator = new FileBrowser();
                navigator.setMenus(menus);
                for (Menu menu : menus) {
                    rowsAdapter.add(menu);
                }
            }
            startEntranceTransition();
        }
    }

    /**
     * Sets a medium zoom focus highlight and five columns, and binds rowsAdapter through a
     * CardPresenter that draws both Menu and File items. This must run before loadContent, which
     * fills rowsAdapter.
     */
    private void setupAdapters() {

        if(!searchMode) {
            setSearchAffordanceColor(getResources().getColor(R.color.search_color));
        }
        VerticalGridPresenter gridPresenter = new VerticalGridPresenter(FocusHighlight.ZOOM_FACTOR_MEDIUM);
        gridPresenter.setNumberOfColumns(5);
        setGridPresenter(gridPresenter);

        rowsAdapter = new ArrayObjectAdapter(new CardPresenter(getActivity()));
        setAdapter(rowsAdapter);
    }

    private void setupListeners() {

        if(!searchMode){
            // The search button opens SearchActivity for the folder shown at the moment of the
            // click; it is wired only outside search mode, where navigator exists.
            setOnSearchClickedListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), SearchActivity.class);
                    // When this is null, SearchFragment searches external storage and then root
                    // storage.
                    intent.putExtra("searchFolder", navigator.getCurrentDirectory());
                    getActivity().startActivity(intent);
                }
            });
        }

        setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object object, RowPresenter.ViewHolder rowViewHolder, Row
                    row) {

                // Menu items come from the top-level grid, and File items come from folder
                // listings or searches. A folder opens in place, and any other file is passed to
                // FileUtils.openFile and logged.
                if (object instanceof Menu) {
                    handleMenuSelection(((Menu) object));
                } else if (object instanceof File) {
                    File file = ((File) object);
                    if (file.isDirectory()) {
                        showFiles(navigator.openDirectory(file));
                        setTitle(file.getName());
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
                // Only File focus is kept, so focusing a Menu entry leaves selectedFile as it was.
                if (!(object instanceof Menu)) {
                    if (object instanceof File) {
                        selectedFile = (File) object;
                    }
                }
            }
        });
    }

    /**
     * Paints the window with the default background colour through BackgroundManager and reads the
     * display size into metrics.
     */
    private void setupWindow() {
        backgroundManager = BackgroundManager.getInstance(getActivity());
        backgroundManager.attach(getActivity().getWindow());
        metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        backgroundManager.setColor(getResources().getColor(R.color.default_background));
    }

    /**
     * Runs through LongClickManager while this fragment is its listener. It opens the item menu
     * for the focused file and returns whether the event was consumed.
     */
    @Override
    public boolean handleLongClick(View v) {
        if (selectedFile instanceof File) {
            fileOps.showItemMenu(selectedFile);
            return true;
        }
        return false;
    }

    /**
     * Handles remote keys for the focused file and returns false when no file has focus, so the
     * key gets its normal handling. The dialog's selection is updated first, and only when it
     * differs, so each action works on the file now in focus. The menu key shows the same menu as
     * a long press, and red, green, yellow and blue rename, delete, refresh and show info. Any
     * other key returns false.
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
     * Receives PageRefresh on the main thread once onResume has registered with the bus. The
     * isAdded check drops events that arrive while the fragment is detached. In search mode both
     * searches run again, and when browsing the current folder is listed again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Event.PageRefresh event) {
        if (!this.isAdded()) {
            return;
        }
        if (searchMode) {
            loadContent();
        } else {
            showFiles(navigator.listCurrent());
        }
    }

    /**
     * Order matters here: loadSearchType must set searchMode before the adapters and listeners
     * read it, and loadContent needs the rowsAdapter made by setupAdapters.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        fileOps = new FileActionDialog(getActivity());
        loadSearchType();
        setupAdapters();
        setupListeners();
        setupWindow();
        prepareEntranceTransition();
        loadContent();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here rather than in onPause keeps refresh events arriving while the
        // fragment is paused and its view still exists.
        GlobalBus.getBus().unregister(this);
        LongClickManager.getInstance().clearListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume makes this fragment the long-press listener again, and the isRegistered
        // check avoids a second bus registration after a pause.
        LongClickManager.getInstance().setListener(this);
        if (!GlobalBus.getBus().isRegistered(this)) {
            GlobalBus.getBus().register(this);
        }
    }

    /**
     * Returns true when the back press moved up one folder and false when the caller should handle
     * it. It returns false in search mode and whenever the browser is not inside a folder. The
     * title follows the new folder and is cleared when no folder is current.
     */
    public boolean goBack() {

        if(searchMode){
            return false;
        } else {
            if (navigator.isBrowsing()) {
                showFiles(navigator.navigateUp());
                if (navigator.getCurrentDirectory() != null) {
                    setTitle(navigator.getCurrentDirectory().getName());
                } else {
                    setTitle(null);
                }
                return true;
            } else {
                return false;
            }
        }
    }
}
