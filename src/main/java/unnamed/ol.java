package unnamed;

/**
 * A purchase as the billing service returns it: the product id (sku) and its purchase token.
 */
public class ol {
    private final String sku;
    private final String token;

    public ol(String sku, String token) {
        this.sku = sku;
        this.token = token;
    }

    /** The product id. */
    public String a() {
        return sku;
    }

    /** The purchase token. */
    public String c() {
        return token;
    }
}
