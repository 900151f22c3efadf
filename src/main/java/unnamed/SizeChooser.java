/*
 * Scans a list of camera sizes for the one nearest a wanted width and height.
 */
package unnamed;

import android.hardware.Camera;

import java.util.List;

/**
 * Picks a camera size for a wanted width and height.
 */
@SuppressWarnings("deprecation")
public class SizeChooser {

    /**
     * The size whose width and height are together nearest to w and h, or null for an empty or
     * null list.
     */
    public static Camera.Size chooseSize(List<Camera.Size> sizes, int w, int h) {
        if (sizes == null) {
            return null;
        }
        Camera.Size best = null;
        long bestDiff = Long.MAX_VALUE;
        for (Camera.Size size : sizes) {
            // Distance is the sum of both gaps; wanting 1600x900, both 1280x720 and 1920x1080
            // score 500, and the strict < keeps whichever is listed first.
            long diff = Math.abs(size.width - w) + Math.abs(size.height - h);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = size;
            }
        }
        return best;
    }
}
