// Stand-in for the billing library's purchase state. Nothing is bought: ads are not removed,
// live stickers stay locked and the watermark is shown. Only a test may record a purchase.
package unnamed;

import java.util.HashSet;
import java.util.Set;

public class PurchaseState {

    private static final String AD_SKU = "remove_ads";
    private static final String LIVE_STICKER_SKU = "live_sticker";
    /** No store is reachable, so no price is known. */
    private static final String NO_PRICE = "--";

    private static final Set<String> bought = new HashSet<String>();

    public static String getAdSku() {
        return AD_SKU;
    }

    public static String getAdSkuPrice() {
        return NO_PRICE;
    }

    public static String getLiveStickerSku() {
        return LIVE_STICKER_SKU;
    }

    public static String getLiveStickerPrice() {
        return NO_PRICE;
    }

    public static boolean hasAdRemoved() {
        return bought.contains(AD_SKU) || bought.contains(SkuProvider.ALL_BUY_SKU);
    }

    public static boolean isVideoStickerBought() {
        return bought.contains(LIVE_STICKER_SKU) || bought.contains(SkuProvider.ALL_BUY_SKU);
    }

    public static boolean isWatermarkShown() {
        return bought.isEmpty();
    }

    /** For tests only: no app code calls this. */
    public static void setBoughtForTest(String sku, boolean isBought) {
        if (isBought) {
            bought.add(sku);
        } else {
            bought.remove(sku);
        }
    }
}
