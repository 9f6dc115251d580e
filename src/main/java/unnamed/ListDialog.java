/*
 * Builds a list dialog with an optional title and passes the tapped item's index to
 * onItemSelected, which is empty here so that a subclass can override it to react.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

public class ListDialog {

    private AlertDialog.Builder builder;

    public ListDialog(Context context, String title, String[] items) {

        builder = new AlertDialog.Builder(context);

        // A null or empty title leaves the dialog untitled.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                onItemSelected(which);
            }
        });
    }

    public void onItemSelected(int position) {

    }

    public void show() {
        builder.show();
    }
}
