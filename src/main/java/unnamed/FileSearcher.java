package unnamed;

import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;

public class FileSearcher {

    private SearchListener listener;
    private String query;
    private boolean recursive = true;
    private ArrayList<File> results = new ArrayList<>();

    public FileSearcher(boolean recursive, SearchListener listener) {

        this.recursive = recursive;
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
                // Directory names are matched only when recursive is true. Subdirectories are
                // descended into either way.
                if (recursive && files[i].getName().toLowerCase().contains(query))
                    results.add(files[i]);
                searchDirectory(files[i]);
            } else {
                if (files[i].getName().toLowerCase().contains(query))
                    results.add(files[i]);
            }
        }
    }

    public void search(final String text, final File dir) {

        // The query is lowercased once here and each name is lowercased per file, so matching is a
        // case-insensitive substring test.
        this.query = text.toLowerCase();
        // The same list instance is reused and handed to the listener on every search.
        results.clear();

        // The walk runs off the main thread. The listener is called on the main thread from
        // onPostExecute.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {

                searchDirectory(dir);

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

                listener.onSearchComplete(text, dir, results);

            }

        }.execute();

    }

    public interface SearchListener {
        void onSearchComplete(String query, File dir, ArrayList<File> results);
    }
}
