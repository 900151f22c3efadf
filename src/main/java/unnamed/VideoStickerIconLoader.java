/*
 * Supplies icon paths and bitmaps to BaseIconLoader for two kinds of key: video stickers and
 * swipe-face entries. Any other key gets an empty path and the base class's own loading.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import com.brinedor.ad.StaticFlurryEvent;
import com.brinedor.tiezhicam.VideoStickerInfo;
import com.brinedor.tiezhicam.VideoStickerSwipeFaceInfo;

public class VideoStickerIconLoader extends BaseIconLoader {
    public VideoStickerIconLoader(Context context, int size) {
        super(context, size);
    }

    /**
     * Returns the icon path, or an empty string when the key is of another type or has no icon
     * set.
     */
    @Override
    protected String getImagePath(Object key) {
        if (key instanceof VideoStickerInfo) {
            VideoStickerInfo si = (VideoStickerInfo) key;
            if (si.icon != null) {
                return si.getIcon();
            }
            return "";
        } else if (!(key instanceof VideoStickerSwipeFaceInfo)) {
            return "";
        } else {
            VideoStickerSwipeFaceInfo swipeFaceInfo = (VideoStickerSwipeFaceInfo) key;
            if (swipeFaceInfo.iconPath != null) {
                return swipeFaceInfo.iconPath;
            }
            return "";
        }
    }

    /**
     * A sticker held in StickerRepository first tries its own icon image, logging any error. A
     * gallery sticker that is not in the repository uses only its own image, and errors from it
     * propagate. Otherwise, or when the sticker's own image is null, the base class loads the icon
     * by its string form. Swipe-face keys try their own image and ignore errors, then pass the key
     * itself to the base class.
     */
    @Override
    protected Bitmap loadBitmap(Object key) {
        if (key instanceof VideoStickerInfo) {
            Bitmap ret = null;
            VideoStickerInfo si = (VideoStickerInfo) key;
            if (StickerRepository.getInstance().hasSticker(si.resId)) {
                try {
                    ret = si.getIconImage();
                } catch (Throwable th) {
                    th.printStackTrace();
                    StaticFlurryEvent.logException(th);
                }
                if (ret != null) {
                    return ret;
                }
            } else if (si.isFromGallery) {
                return si.getIconImage();
            }
            return super.loadBitmap(String.valueOf(si.icon));
        }
        if (key instanceof VideoStickerSwipeFaceInfo) {
            try {
                Bitmap iconImage = ((VideoStickerSwipeFaceInfo) key).getIconImage();
                if (iconImage != null) {
                    return iconImage;
                }
            } catch (Throwable th) {
            }
        }
        return super.loadBitmap(key);
    }
}
