package unnamed;

import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;

import unnamed.FileUtils.FileType;

public class FileTypeSearcher {

    private FileTypeListener listener;
    private FileType type;
    private ArrayList<File> results = new ArrayList<>();

    public FileTypeSearcher(FileTypeListener listener) {

        this.listener = listener;
    }

    private void searchDirectory(File dir) {

        if (dir == null)
            return;

        File[] files = dir.listFiles();

        // listFiles returns null for unreadable directories.
        if (files == null || files.length <= 0)
            return;

        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                searchDirectory(files[i]);
            } else {
                // Matching goes through FileUtils.getFileType, so FOLDER never matches here;
                // directories are only descended into.
                if (FileUtils.getFileType(files[i]) == type)
                    results.add(files[i]);
            }
        }
    }

    public void search(final FileType type, final File dir) {

        this.type = type;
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

                listener.onFilesFound(type, dir, results);

            }

        }.execute();

    }

    public interface FileTypeListener {
        void onFilesFound(FileType type, File dir, ArrayList<File> results);
    }
}
