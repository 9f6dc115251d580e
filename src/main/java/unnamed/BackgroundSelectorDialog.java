/*
 * Shows a single-choice list of colour swatches, each row painted in its own colour and labelled
 * with that colour in hex, with the current selection checked. Subclasses supply onSelected and
 * applyBackground. A tap records the position, calls the two in that order and closes the dialog.
 * Calling setSelectedPosition before show decides which row starts checked, and every show builds
 * a new dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * A picker of colour swatches, one per colour resource. Choosing swatch i marks it as selected,
 * calls onSelected(i) and then applyBackground with the swatch's resolved colour value.
 */
public abstract class BackgroundSelectorDialog {

    private final Context context;
    private final int[] colorRes;
    /**
     * Index into colorRes; 0 checks the first swatch until a caller or a tap sets another.
     */
    private int selectedPosition = 0;
    private AlertDialog dialog;

    public BackgroundSelectorDialog(Context context, int[] colorRes) {
        this.context = context;
        this.colorRes = colorRes;
    }

    public abstract void onSelected(int position);

    public abstract void applyBackground(int color);

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public boolean isShowing() {
        // False before the first show, since dialog is assigned only there.
        return dialog != null && dialog.isShowing();
    }

    public void show() {
        String[] labels = new String[colorRes.length];
        for (int i = 0; i < colorRes.length; i++) {
            // Labels are the resolved colour values in hex, not resource names; getView resolves
            // each colour again to paint its row.
            labels[i] = Formats.toHexColor(ColorResolver.getColor(context, colorRes[i]));
        }
        ArrayAdapter<String> swatches = new ArrayAdapter<String>(context,
                android.R.layout.simple_list_item_single_choice, labels) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                int color = ColorResolver.getColor(context, colorRes[position]);
                view.setBackgroundColor(color);
                // Light swatches get dark text and dark ones light text.
                int luma = (299 * ((color >> 16) & 0xFF) + 587 * ((color >> 8) & 0xFF) + 114 * (color & 0xFF)) / 1000;
                // The weights 299, 587 and 114 out of 1000 favour green. Pure red gives 299 × 255
                // / 1000 = 76, which is not above 128, so its text is white; pure green gives 149
                // and gets black text.
                view.setTextColor(luma > 128 ? Color.BLACK : Color.WHITE);
                return view;
            }
        };
        dialog = new AlertDialog.Builder(context)
                .setSingleChoiceItems(swatches, selectedPosition, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        setSelectedPosition(which);
                        onSelected(which);
                        applyBackground(ColorResolver.getColor(context, colorRes[which]));
                        d.dismiss();
                    }
                })
                .create();
        dialog.show();
    }
}
