/*
 * Picks a decode size from the request or from the heap limit, and builds the two sticker feed
 * addresses from a base address kept in preferences.
 */
package unnamed;

import com.brinedor.selfieplus.application.VideoStickerCamApplication;

/**
 * Working sizes of the photos the program decodes and captures, and the addresses of the
 * sticker feeds.
 */
public class ScreenSizeHelper {

    /** Preference holding the sticker server's base address (e.g. a server on this machine). */
    public static final String STICKER_SERVER_PREF = "sticker_server";
    private static final String DEFAULT_STICKER_SERVER = "https://YOUR_STICKER_SERVER";

    /**
     * Longest side in px a photo is decoded or captured at. A positive request is used as given;
     * otherwise the size follows the memory the app may use.
     */
    public static int getMaxDecodeSize(int requested) {
        if (requested > 0) {
            return requested;
        }
        // Heap limit steps: 256 MB gives 1920, 96 MB gives 1280, 48 MB gives 960; a request of 0
        // or below always ends up here.
        long maxMemory = Runtime.getRuntime().maxMemory();
        if (maxMemory >= 128L * 1024 * 1024) {
            return 1920;
        }
        if (maxMemory >= 64L * 1024 * 1024) {
            return 1280;
        }
        return 960;
    }

    /** Told the device orientation in degrees at capture time; no size depends on it. */
    public static void setScreenOrientation(int degrees) {
    }

    /** Feed of the live-sticker groups. */
    public static String getVideoStickerUrl() {
        return getStickerServer() + "/videosticker/list.json";
    }

    /** Feed of the GIF stickers and text modules. */
    public static String getGifUrl() {
        return getStickerServer() + "/videosticker/gif.json";
    }

    private static String getStickerServer() {
        // Read on every call, so a changed preference applies to the next feed address; a base
        // ending in "/" gives a double slash before videosticker.
        return PrefsHelper.getString(VideoStickerCamApplication.appContext, STICKER_SERVER_PREF, DEFAULT_STICKER_SERVER);
    }
}
