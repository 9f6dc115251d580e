package unnamed;

/**
 * Holds the pro licence of this run. Pro stays locked until a purchase of the pro product is
 * restored from the billing service; a purchase that the store reported as paid stays pending,
 * with its token, until the restored purchases confirm it.
 */
public class LicenseChecker {
    private static boolean proUnlocked = false;
    private static String pendingToken = null;

    public static void setProUnlocked(boolean unlocked) {
        proUnlocked = unlocked;
    }

    public static boolean isProUnlocked() {
        return proUnlocked;
    }

    /**
     * Marks a purchase that the store reported as paid, with its token, as waiting for the
     * restored purchases to confirm it.
     */
    public static void setPending(String token) {
        pendingToken = token;
    }

    public static boolean isPurchasePending() {
        return pendingToken != null;
    }

    public static String getLicenseToken() {
        return pendingToken;
    }

    public static void clearPending() {
        pendingToken = null;
    }
}
