/*
 * Stand-in for the app store's billing service, which can't be had here. It answers as for an
 * unpaid user: nothing is owned and every purchase is refused. Only a test's own call to own()
 * changes that.
 */
package billing;

import java.util.HashSet;
import java.util.Set;

public class Store {

    /** The answer to a purchase. */
    public interface PurchaseListener {
        void onPurchase(String productId, boolean bought);
    }

    private static final Set<String> owned = new HashSet<String>();

    public static boolean isOwned(String productId) {
        return owned.contains(productId);
    }

    /** Asks to buy a product: refused. */
    public static void purchase(String productId, PurchaseListener listener) {
        listener.onPurchase(productId, false);
    }

    /** For tests only: a product the user owns from now on. */
    public static void own(String productId) {
        owned.add(productId);
    }
}
