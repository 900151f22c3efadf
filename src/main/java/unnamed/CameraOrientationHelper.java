/*
 * Derives the preview's display rotation from the picture rotation that PermissionUtils reports
 * for the chosen camera.
 */
package unnamed;

import android.app.Activity;

/**
 * The display orientation a camera preview needs to appear upright on the activity's screen.
 */
public class CameraOrientationHelper {

    /**
     * Degrees to pass to the camera's setDisplayOrientation for the front or back camera: the turn
     * that makes its pictures upright (PermissionUtils.getImageRotation), taken the other way round
     * for the mirrored front preview.
     */
    public static int getDisplayOrientation(Activity activity, boolean front) {
        int rotation = PermissionUtils.getImageRotation(front, activity);
        // A front camera with rotation 90 gives (360 - 90) % 360 = 270; rotation 0 gives 360 % 360
        // = 0.
        return front ? (360 - rotation) % 360 : rotation;
    }
}
