package unnamed;

import android.app.Activity;

import java.util.List;

/**
 * Talks to the store's billing service: connects, restores the purchases of the store account and
 * sends purchases. Connection states: 0 disconnected, 1 connecting, 2 connected, 3 closed.
 */
public class BillingManager {

    public interface Listener {
        /** The billing service is connected. */
        void onBillingSetup();

        /** The purchases that the store account owns. */
        void onPurchasesRestored(List<ol> purchases);
    }

    private final Listener listener;
    private final StoreBilling store;
    private int connectionState = 0;

    public BillingManager(Activity activity, Listener listener) {
        this.listener = listener;
        this.store = new StoreBilling(activity);
    }

    public int getConnectionState() {
        return connectionState;
    }

    /**
     * Connects; once connected, the listener hears of it and then gets the restored purchases.
     */
    public void connect() {
        connectionState = 1;
        store.startConnection(new StoreBilling.ConnectionListener() {
            @Override
            public void onConnected() {
                connectionState = 2;
                listener.onBillingSetup();
                restorePurchases();
            }
        });
    }

    public void restorePurchases() {
        listener.onPurchasesRestored(store.queryPurchases());
    }

    /**
     * Asks the store to buy sku; the store's answer goes to purchaseListener.
     */
    public void purchase(String sku, StoreBilling.PurchaseListener purchaseListener) {
        store.purchase(sku, purchaseListener);
    }

    public void destroy() {
        store.endConnection();
        connectionState = 3;
    }
}
