package unnamed;

import android.app.Activity;
import android.widget.Toast;

import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.PurchaseResponse;
import com.drabeza.tvexplorer.R;

import java.util.List;

/**
 * Acts on the store's answers about the pro product "tv_pro_user".
 */
public class PurchaseHandler {
    static final String PRO_SKU = "tv_pro_user";

    private final Activity activity;

    public PurchaseHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * Sets the licence at the app's start from the purchases that the store restores: pro is
     * unlocked only when they hold the pro product.
     */
    public void init() {
        final BillingManager[] billingManager = new BillingManager[1];
        billingManager[0] = new BillingManager(activity, new BillingManager.Listener() {
            @Override
            public void onBillingSetup() {
            }

            @Override
            public void onPurchasesRestored(List<ol> purchases) {
                boolean pro = false;
                for (ol purchase : purchases)
                    if (PRO_SKU.equals(purchase.a()))
                        pro = true;
                LicenseChecker.setProUnlocked(pro);
                billingManager[0].destroy();
            }
        });
        billingManager[0].connect();
    }

    /**
     * The store's answer to a purchase. A paid one stays pending under its request id until the
     * restored purchases confirm it, so the purchases are restored now; any other answer is
     * reported as not completed.
     */
    public void handle(String account, Product product, PurchaseResponse response) {
        if (response.getRequestStatus() == PurchaseResponse.RequestStatus.SUCCESSFUL) {
            LicenseChecker.setPending(response.getRequestId());
            if (activity instanceof PurchaseCallback)
                ((PurchaseCallback) activity).getBillingManager().restorePurchases();
        } else
            show(activity.getString(R.string.purchase_not_completed));
    }

    /** A pending purchase that a restored purchase confirmed. */
    public void handle(String account, ol purchase) {
        show(activity.getString(R.string.purchase_completed, account));
    }

    /** A pending purchase that no restored purchase confirmed. */
    public void handle(String account) {
        show(activity.getString(R.string.purchase_not_verified, account));
    }

    private void show(String text) {
        Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
    }
}
