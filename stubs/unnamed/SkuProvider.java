// Stand-in for the billing library's SKU catalogue of the "buy all" product. No store is
// reachable, so no price is known.
package unnamed;

import android.content.Context;

public class SkuProvider {

    static final String ALL_BUY_SKU = "all_buy";

    public static String getAllBuySku(Context context) {
        return ALL_BUY_SKU;
    }

    public static String getAllBuyPrice(Context context) {
        return "--";
    }
}
