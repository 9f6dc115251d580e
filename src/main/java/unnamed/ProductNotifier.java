/*
 * Shows a notice dialog with an optional title, message and image, an OK button and a "don't show"
 * checkbox. Each notice has a key. If the checkbox is ticked when OK is pressed, true is stored
 * under that key in the "ProductChangesNotifier" preferences, and later show calls with that key
 * return without showing. The constructor creates the dialog and sets its content view before
 * findViews looks up the child views, which must happen before the OK listener is attached.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabeza.tvexplorer.R;

public class ProductNotifier {

    private SharedPrefs prefs;
    private String key;
    private Dialog dialog;
    private Button okButton;
    private TextView titleView;
    private TextView messageView;
    private ImageView imageView;
    private CheckBox dontShowCheckBox;

    public ProductNotifier(Context context) {

        prefs = new SharedPrefs(context, "ProductChangesNotifier");
        createDialog(context);
        findViews();
        okButton.setOnClickListener(new OkClickListener());
    }

    public void show(String key, String title, String message, int imageRes) {

        // The key is stored before the check because both wasDismissed and saveDismissal, reached
        // from the OK handler, read this field.
        this.key = key;
        if (wasDismissed())
            return;
        setTitleText(title);
        setMessageText(message);
        setImageRes(imageRes);
        dialog.show();
    }

    private void setTitleText(String title) {
        // An empty title or message hides its view instead of showing a blank line.
        if (TextUtils.isEmpty(title)){
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    private void setMessageText(String message) {
        if (TextUtils.isEmpty(message)){
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        }
    }

    private void setImageRes(int resId) {
        // A resource id of 0 means no image, and the view is hidden.
        if (resId == 0) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setImageResource(resId);
            imageView.setVisibility(View.VISIBLE);
        }
    }


    private void createDialog(Context context) {
        dialog = new Dialog(context);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_product_notification);
    }

    private void findViews() {
        titleView = dialog.findViewById(R.id.title_product);
        messageView = dialog.findViewById(R.id.message_product);
        imageView = dialog.findViewById(R.id.image_product);
        okButton = dialog.findViewById(R.id.button_ok);
        dontShowCheckBox = dialog.findViewById(R.id.dont_show_checkbox);
    }

    private boolean wasDismissed(){
        return prefs.getBoolean(key, false);
    }


    private void saveDismissal() {
        // A null or empty key is never saved, so that notice keeps appearing even when the
        // checkbox is ticked.
        if (!TextUtils.isEmpty(key)) {
            prefs.putBoolean(key, true);
        }
    }

    class OkClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (dontShowCheckBox.isChecked()) {
                saveDismissal();
            }
            dialog.dismiss();
        }
    }
}
