/*
 * Gives shared access to one LocalStore named "videosticker", opened with the application context.
 */
package unnamed;

import com.brinedor.selfieplus.application.VideoStickerCamApplication;

public class VideoStickerStore {
    private static VideoStickerStore instance;
    public LocalStore storage;

    /**
     * Creates the instance on the first call, without locking.
     */
    public static VideoStickerStore getInstance() {
        if (instance == null) {
            instance = new VideoStickerStore();
        }
        return instance;
    }

    public VideoStickerStore() {
        if (this.storage == null) {
            this.storage = new LocalStore(VideoStickerCamApplication.getInstance().getAppContext(), "videosticker");
        }
    }
}
