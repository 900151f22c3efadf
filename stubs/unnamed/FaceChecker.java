// Stand-in for the native face check (its detector model is read from the assets); asks the face
// engine stand-in.
package unnamed;

import android.content.res.AssetManager;
import android.graphics.Bitmap;

/**
 * Stands in for the native face check the live sticker camera runs on a photo picked from the
 * gallery (the native detector reads its model from the assets). It asks the face engine stand-in,
 * which finds faces as connected regions of skin-coloured pixels.
 */
public class FaceChecker {

    public boolean hasFace(AssetManager assets, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        return !FaceEngineCore.detect(bitmap).isEmpty();
    }
}
