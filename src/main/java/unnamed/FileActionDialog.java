/*
 * Offers rename, delete, copy, paste, refresh and info for one file through AlertDialogs.
 * showItemMenu stores the file as selected and builds the menu, and the chosen entry calls the
 * matching method, which then works on selected. Copy only stores the file in a static field
 * shared by all instances, so a later menu, on this screen or another, offers Paste into the
 * folder of its own selected file. Rename, delete and paste post a refresh only when they succeed,
 * and otherwise show a long toast.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.drabeza.tvexplorer.R;
import com.drabeza.tvexplorer.events.Event;
import com.drabeza.tvexplorer.events.GlobalBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The actions on one focused file (rename, delete, copy/paste, refresh, info), shown as dialogs.
 * Every change on disk posts Event.PageRefresh on GlobalBus so the screen lists the folder again.
 */
public class FileActionDialog {

    // The file given to "Copy", kept across screens until it is pasted somewhere.
    private static File copiedFile = null;

    private final Activity activity;
    /**
     * Set by showItemMenu or setSelected. After a rename it moves to the new path, and after a
     * delete it is cleared, which makes showRename, showDelete and showInfo return without acting.
     */
    private File selected = null;

    public FileActionDialog(Activity activity) {
        this.activity = activity;
    }

    public File getSelected() {
        return selected;
    }

    public void setSelected(File file) {
        this.selected = file;
    }

    /**
     * Lists the actions for the file; "Paste here" is offered only after a Copy.
     */
    public void showItemMenu(File file) {
        setSelected(file);

        // Actions are held as string resource ids, and a tap maps its position back through this
        // list, because Refresh and Info move down one place when Paste is present.
        final ArrayList<Integer> actions = new ArrayList<>();
        actions.add(R.string.menu_rename);
        actions.add(R.string.menu_delete);
        actions.add(R.string.menu_copy);
        if (copiedFile != null) {
            actions.add(R.string.menu_paste);
        }
        actions.add(R.string.menu_refresh);
        actions.add(R.string.menu_info);

        String[] labels = new String[actions.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = activity.getString(actions.get(i));
        }

        new AlertDialog.Builder(activity)
                .setTitle(file.getName())
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int action = actions.get(which);
                        if (action == R.string.menu_rename) {
                            showRename();
                        } else if (action == R.string.menu_delete) {
                            showDelete();
                        } else if (action == R.string.menu_copy) {
                            // Copy only remembers the file; nothing is written until Paste.
                            copiedFile = selected;
                        } else if (action == R.string.menu_paste) {
                            paste();
                        } else if (action == R.string.menu_refresh) {
                            refresh();
                        } else {
                            showInfo();
                        }
                    }
                })
                .show();
    }

    /**
     * Asks for a new name (the current one prefilled); an empty name is refused.
     */
    public void showRename() {
        if (selected == null) {
            return;
        }
        // Held in a final local for the listener, so OK renames this file even if selected changes
        // while the dialog is open.
        final File file = selected;
        final EditText input = new EditText(activity);
        input.setSingleLine(true);
        input.setText(file.getName());

        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.rename_title, file.getName()))
                .setView(input)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Surrounding spaces are trimmed, so a name made only of spaces counts as
                        // empty.
                        String name = input.getText().toString().trim();
                        if (TextUtils.isEmpty(name)) {
                            toast(activity.getString(R.string.error_empty_name));
                        } else if (FileUtils.renameFile(file, name)) {
                            // The new File keeps the parent folder and swaps only the name,
                            // matching the rename just made.
                            selected = new File(file.getParent(), name);
                            refresh();
                        } else {
                            toast(activity.getString(R.string.error_rename_failed, file.getName()));
                        }
                    }
                })
                .setNegativeButton(R.string.button_cancel, null)
                .show();
    }

    /**
     * Asks before deleting the file, or the folder with everything in it.
     */
    public void showDelete() {
        if (selected == null) {
            return;
        }
        final File file = selected;

        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.delete_prompt, file.getName()))
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // On false, the file stays selected and the toast names it.
                        if (FileUtils.deleteRecursively(file)) {
                            selected = null;
                            refresh();
                        } else {
                            toast(activity.getString(R.string.error_delete_failed, file.getName()));
                        }
                    }
                })
                .setNegativeButton(R.string.button_cancel, null)
                .show();
    }

    /**
     * Copies the copied file into the folder that holds the selected file.
     */
    private void paste() {
        // The target is the folder that holds the selected file, even when the selected entry is
        // itself a folder.
        File folder = selected.getParentFile();
        // Copying onto itself would truncate the file, and into its own subtree would never end.
        if (folder == null || copiedFile.getParentFile() == null || folder.equals(copiedFile.getParentFile())
                || (folder.getAbsolutePath() + "/").startsWith(copiedFile.getAbsolutePath() + "/")) {
            toast(activity.getString(R.string.error_copy_failed, copiedFile.getName()));
            return;
        }
        try {
            // A folder is given folder itself as the destination, while a file goes to a
            // same-named file inside it. For example, copying /a/b.txt with /c/d.txt selected
            // writes /c/b.txt.
            FileUtils.copyRecursively(copiedFile, copiedFile.isDirectory() ? folder : new File(folder, copiedFile.getName()));
            refresh();
        } catch (IOException e) {
            toast(activity.getString(R.string.error_copy_failed, copiedFile.getName()));
        }
    }

    /**
     * Listeners of PageRefresh on GlobalBus list the folder again; this class never touches the
     * grid itself.
     */
    public void refresh() {
        GlobalBus.getBus().post(new Event.PageRefresh());
    }

    /**
     * Name, path, size (a folder's is the sum of its files) and last modified date.
     */
    public void showInfo() {
        if (selected == null) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.menu_info)
                .setMessage(activity.getString(R.string.file_info, selected.getName(), selected.getAbsolutePath(),
                        Formats.formatSize(sizeOf(selected), false), Formats.formatDateTime(selected.lastModified())))
                .setPositiveButton(R.string.button_ok, null)
                .show();
    }

    /**
     * Recurses while listFiles returns an array. A plain file, or a folder that can't be listed,
     * returns null and adds its length(). For example, a folder holding files of 10 and 20 bytes
     * and an empty subfolder sums to 30.
     */
    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }

    private void toast(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }
}
