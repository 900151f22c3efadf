package unnamed;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

/**
 * The display orientation a camera preview needs to appear upright on the activity's screen.
 */
public class CameraOrientationHelper {

    /**
     * Degrees to pass to the camera's setDisplayOrientation for the front or back camera. Without
     * camera info the usual sensor mounting is assumed: 270 for the front camera, 90 for the back.
     */
    public static int getDisplayOrientation(Activity activity, boolean front) {
        int facing = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        int sensorOrientation = front ? 270 : 90;
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == facing) {
                    sensorOrientation = info.orientation;
                    break;
                }
            }
        } catch (RuntimeException e) {
            // no camera service: keep the usual mounting
        }

        int degrees = 0;
        if (activity != null) {
            switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
                default:
                    break;
            }
        }

        if (front) {
            // the front preview is mirrored, so the turn is taken the other way round
            int result = (sensorOrientation + degrees) % 360;
            return (360 - result) % 360;
        }
        return (sensorOrientation - degrees + 360) % 360;
    }
}
