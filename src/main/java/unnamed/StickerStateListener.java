/*
 * Callback told when a sticker's state changes, with a flag marking text modules.
 */
package unnamed;

import com.brinedor.tiezhicam.VideoStickerInfo;

public interface StickerStateListener {
    void onStickerStateChanged(VideoStickerInfo videoStickerInfo, boolean isTextModule);
}
