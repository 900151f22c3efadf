package unnamed;

/**
 * Holder of the sticker callback interface of the live sticker camera view.
 */
public final class PlaybackCallbacks {

    /**
     * What the camera view reports about the sticker it plays (set with setStickerCallBack).
     */
    public interface PlaybackListener {
        /** The sticker (or GIF source) given to the view is loaded and shown. */
        void onStickerReady();

        /** The view rendered the preview after it was started. */
        void onRenderEvent();
    }
}
