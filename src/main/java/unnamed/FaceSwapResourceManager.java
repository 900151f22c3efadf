package unnamed;

import android.graphics.Bitmap;

/**
 * Holds the resources of the face swap screens: the logo that swap results are marked with.
 * The gallery releases them when it closes.
 */
public class FaceSwapResourceManager {

    private static FaceSwapResourceManager instance = null;

    private Bitmap logo = null;

    public static synchronized FaceSwapResourceManager getInstance() {
        if (instance == null) {
            instance = new FaceSwapResourceManager();
        }
        return instance;
    }

    public synchronized void setLogo(Bitmap logo) {
        this.logo = logo;
    }

    /**
     * Drops the held resources; the swap screens load them again when they open.
     */
    public synchronized void release() {
        logo = null;
    }
}
