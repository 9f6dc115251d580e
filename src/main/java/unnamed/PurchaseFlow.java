package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.amazon.device.iap.model.PurchaseResponse;
import com.drabeza.tvexplorer.R;

/**
 * Buys the pro product. While the store works on it, a dialog says that the store is being
 * contacted. The purchase goes to the store once the flow is started and has a callback, whichever
 * comes last; the store's answer goes to the callback and ends the flow.
 */
public class PurchaseFlow extends DialogFragment {
    private PurchaseCallback callback;
    private boolean inProgress = false;
    private boolean sent = false;

    public boolean isInProgress() {
        return inProgress;
    }

    public void setCallback(PurchaseCallback callback) {
        this.callback = callback;
        sendPurchase();
    }

    public void startPurchase(FragmentManager fragmentManager, String tag) {
        inProgress = true;
        sent = false;
        show(fragmentManager, tag);
        sendPurchase();
    }

    private void sendPurchase() {
        if (!inProgress || sent || callback == null)
            return;
        sent = true;
        callback.getBillingManager().purchase(PurchaseHandler.PRO_SKU, new StoreBilling.PurchaseListener() {
            @Override
            public void onPurchaseResponse(PurchaseResponse response) {
                // A flow cancelled meanwhile ignores the store's late answer.
                if (!inProgress)
                    return;
                end();
                callback.handlePurchaseResponse(response);
            }
        });
    }

    public void cancelPending() {
        end();
    }

    public void dispose() {
        callback = null;
    }

    private void end() {
        inProgress = false;
        if (isAdded())
            dismissAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity()).setMessage(R.string.purchase_in_progress).create();
    }

    /** Back on the dialog gives the purchase up. */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        inProgress = false;
        if (callback != null)
            callback.showMessage(getString(R.string.purchase_not_completed));
    }
}
