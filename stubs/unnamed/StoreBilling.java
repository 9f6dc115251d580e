package unnamed;

/*
 * Stands in for the app-store billing service (the store's in-app billing client, which no
 * registry serves). It answers unpaid: the store account owns no purchases, and every purchase
 * attempt ends without payment (the buyer cancelled). It holds no key and has no way to report a
 * paid purchase.
 */

import android.app.Activity;
import android.os.Handler;

import com.amazon.device.iap.model.PurchaseResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class StoreBilling {

    public interface ConnectionListener {
        void onConnected();
    }

    public interface PurchaseListener {
        void onPurchaseResponse(PurchaseResponse response);
    }

    /** Answers arrive later on the activity's main thread, as a store's do. */
    private final Handler handler;

    public StoreBilling(Activity activity) {
        handler = new Handler(activity.getMainLooper());
    }

    public void startConnection(final ConnectionListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConnected();
            }
        });
    }

    /** The store account's purchases: none was ever paid. */
    public List<ol> queryPurchases() {
        return new ArrayList<ol>();
    }

    /** The purchase of sku ends unpaid. */
    public void purchase(final String sku, final PurchaseListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseResponse(new PurchaseResponse(UUID.randomUUID().toString(),
                        PurchaseResponse.RequestStatus.FAILED));
            }
        });
    }

    /** Drops the answers not delivered yet. */
    public void endConnection() {
        handler.removeCallbacksAndMessages(null);
    }
}
