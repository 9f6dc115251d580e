package unnamed;

import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.PurchaseResponse;

/**
 * The screen that a PurchaseFlow buys for: it gets the store's answer and shows messages.
 */
public interface PurchaseCallback {

    void handleProductPurchase(Product product, PurchaseResponse response);

    void handlePurchaseResponse(PurchaseResponse response);

    void showMessage(String text);

    BillingManager getBillingManager();
}
