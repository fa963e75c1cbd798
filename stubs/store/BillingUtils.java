package store;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the store's billing service, which is not rebuilt here: nothing can be bought, so
 * every purchase answers unpaid unless a test records it.
 */
public final class BillingUtils {
    private static final Set<String> purchases = new HashSet<>();

    public static boolean hasPurchase(String key) {
        return purchases.contains(key);
    }

    /** For tests only: records a purchase as paid or not. */
    public static void setPurchase(String key, boolean paid) {
        if (paid) {
            purchases.add(key);
        } else {
            purchases.remove(key);
        }
    }
}
