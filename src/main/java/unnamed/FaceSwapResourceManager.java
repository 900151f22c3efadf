/*
 * Hands out one shared instance, created on the first getInstance call. getInstance is
 * synchronized on the class and the other methods on the instance, so calls from several threads
 * run one at a time.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * The resources of the face swap screens: the logo that swap results could be marked with. No
 * screen marks its results, so nothing is held.
 */
public class FaceSwapResourceManager {

    private static FaceSwapResourceManager instance = null;

    public static synchronized FaceSwapResourceManager getInstance() {
        if (instance == null) {
            instance = new FaceSwapResourceManager();
        }
        return instance;
    }

    public synchronized void setLogo(Bitmap logo) {
    }

    /** Called when the gallery closes. */
    public synchronized void release() {
    }
}
