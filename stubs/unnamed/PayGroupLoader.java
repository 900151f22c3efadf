// Stand-in for the billing library's loader of the store's product groups. No store is
// reachable, so the groups carry no price and none is bought: the ad removal, the "buy all"
// product, and the live stickers, which unlock the stickers that the catalogue marks "vip".
package unnamed;

import android.content.Context;

import com.brinedor.paymodel.AppPayGroup;
import com.brinedor.paymodel.AppPayType;
import com.brinedor.tiezhicam.VideoStickerInfo;

import java.util.ArrayList;

public class PayGroupLoader {

    private final Context context;

    private PayGroupLoader(Context context) {
        this.context = context;
    }

    /** The groups are read anew on each load, so the loader keeps no state of its own. */
    public static PayGroupLoader getInstance(Context context) {
        return new PayGroupLoader(context);
    }

    public ArrayList<AppPayGroup> loadGroups() {
        ArrayList<AppPayGroup> groups = new ArrayList<AppPayGroup>();
        groups.add(group(PurchaseState.getAdSku(), AppPayType.AD));
        groups.add(group(SkuProvider.getAllBuySku(context), AppPayType.ALLBUY));
        AppPayGroup stickers = group(PurchaseState.getLiveStickerSku(), AppPayType.VIDEOSTICKER);
        for (VideoStickerGroup stickerGroup : StickerRepository.getInstance().groups) {
            for (VideoStickerInfo sticker : stickerGroup.stickers) {
                if (sticker.isVip) {
                    stickers.relativeIds.add(String.valueOf(sticker.resId));
                }
            }
        }
        groups.add(stickers);
        return groups;
    }

    private static AppPayGroup group(String skuId, AppPayType type) {
        AppPayGroup group = new AppPayGroup();
        group.skuId = skuId;
        group.filterType = type;
        return group;
    }
}
