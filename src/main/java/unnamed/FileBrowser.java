package unnamed;

import android.os.Environment;

import java.io.File;
import java.util.Arrays;

/**
 * Keeps the folder that the main grid shows. Opening a folder from the menu makes it the base;
 * navigating up from the base returns to the menu entries.
 */
public class FileBrowser {

    public static File rootStorage = Environment.getRootDirectory();
    public static File externalStorage = Environment.getExternalStorageDirectory();
    public static File downloadsDirectory = publicDirectory(Environment.DIRECTORY_DOWNLOADS);
    public static File moviesDirectory = publicDirectory(Environment.DIRECTORY_MOVIES);
    public static File musicDirectory = publicDirectory(Environment.DIRECTORY_MUSIC);
    public static File cameraDirectory = publicDirectory(Environment.DIRECTORY_DCIM);

    private File baseDirectory;
    private File currentDirectory;
    private File[] menus;

    private static File publicDirectory(String type) {
        return Environment.getExternalStoragePublicDirectory(type);
    }

    public void setMenus(File[] menus) {
        this.menus = menus;
    }

    public void setBaseDirectory(File directory) {
        baseDirectory = directory;
    }

    public File getCurrentDirectory() {
        return currentDirectory;
    }

    /**
     * A folder opened from the menu becomes the base that navigateUp stops at.
     */
    public File[] openDirectory(File directory) {
        if (currentDirectory == null) {
            baseDirectory = directory;
        }
        currentDirectory = directory;
        return listCurrent();
    }

    /**
     * Folders first, then files, through FileComparator; the menu entries at the top; null when
     * the folder can't be read.
     */
    @SuppressWarnings("unchecked")
    public File[] listCurrent() {
        if (currentDirectory == null) {
            return menus;
        }
        File[] files = currentDirectory.listFiles();
        if (files != null) {
            Arrays.sort(files, new FileComparator());
        }
        return files;
    }

    /**
     * False at the menu, and at the base when there is no menu to go back to.
     */
    public boolean isBrowsing() {
        return currentDirectory != null && (menus != null || !currentDirectory.equals(baseDirectory));
    }

    public File[] navigateUp() {
        if (currentDirectory == null || currentDirectory.equals(baseDirectory)
                || currentDirectory.getParentFile() == null) {
            currentDirectory = null;
        } else {
            currentDirectory = currentDirectory.getParentFile();
        }
        return listCurrent();
    }
}
