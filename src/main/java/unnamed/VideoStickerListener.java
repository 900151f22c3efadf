/*
 * Notified when a video sticker is selected or deselected.
 */
package unnamed;

import com.brinedor.tiezhicam.VideoStickerInfo;

public interface VideoStickerListener {
    void onStickerDeselected(VideoStickerInfo videoStickerInfo);

    void onStickerSelected(VideoStickerInfo videoStickerInfo);
}
