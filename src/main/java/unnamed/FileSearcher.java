package unnamed;

import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;

public class FileSearcher {

    private SearchListener listener;
    private String query;
    private boolean matchFolderNames = true;
    private ArrayList<File> results = new ArrayList<>();

    public FileSearcher(boolean matchFolderNames, SearchListener listener) {

        this.matchFolderNames = matchFolderNames;
        this.listener = listener;
    }

    private void searchDirectory(File dir) {

        if (dir == null)
            return;

        File[] files = dir.listFiles();

        // listFiles returns null for unreadable directories and non-directories.
        if (files == null || files.length <= 0)
            return;

        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                // Directory names are matched only when matchFolderNames is true. Subdirectories are
                // descended into either way.
                if (matchFolderNames && files[i].getName().toLowerCase().contains(query))
                    results.add(files[i]);
                searchDirectory(files[i]);
            } else {
                if (files[i].getName().toLowerCase().contains(query))
                    results.add(files[i]);
            }
        }
    }

    public void search(final String text, final File dir) {

        // The walk runs off the main thread; execute() runs one task at a time. The listener is
        // called on the main thread from onPostExecute with that walk's own list.
        new AsyncTask<Void, Void, ArrayList<File>>() {

            @Override
            protected ArrayList<File> doInBackground(Void... voids) {

                // The query is lowercased once here and each name is lowercased per file, so
                // matching is a case-insensitive substring test. Each walk sets its own query and
                // a new list, so a later search can't change them midway.
                query = text.toLowerCase();
                results = new ArrayList<>();
                searchDirectory(dir);

                return results;
            }

            @Override
            protected void onPostExecute(ArrayList<File> found) {

                listener.onSearchComplete(text, dir, found);

            }

        }.execute();

    }

    public interface SearchListener {
        void onSearchComplete(String query, File dir, ArrayList<File> results);
    }
}
