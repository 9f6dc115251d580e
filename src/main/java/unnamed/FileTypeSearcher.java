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

        // The walk runs off the main thread; execute() runs one task at a time. The listener is
        // called on the main thread from onPostExecute with that walk's own list.
        new AsyncTask<Void, Void, ArrayList<File>>() {

            @Override
            protected ArrayList<File> doInBackground(Void... voids) {

                // Each walk sets its own type and a new list, so a later search can't change them
                // midway.
                FileTypeSearcher.this.type = type;
                results = new ArrayList<>();
                searchDirectory(dir);

                return results;
            }

            @Override
            protected void onPostExecute(ArrayList<File> found) {

                listener.onFilesFound(type, dir, found);

            }

        }.execute();

    }

    public interface FileTypeListener {
        void onFilesFound(FileType type, File dir, ArrayList<File> results);
    }
}
