/*
 * Maps a photo count to a decode size: 1600 for one or fewer, 1280 for two, 960 for more.
 */
package unnamed;

/**
 * The size photos are decoded to for a collage: the longer side in pixels, smaller as more photos
 * share the picture.
 */
public class CollageImageSize {

    public static int forPhotoCount(int count) {
        if (count <= 1) {
            return 1600;
        }
        if (count == 2) {
            return 1280;
        }
        return 960;
    }
}
