/*
 * Stateless static helpers. checkPermissions combines hasPermissions and requestPermissions, so a
 * caller either goes ahead at once or waits for onRequestPermissionsResult. showPermissionDialog
 * reports its close through PermissionDialogs.PermissionCallback. getImageRotation combines the
 * camera's mounting angle, read through the legacy Camera API, with the display rotation.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Surface;

import com.brinedor.snapfilters.R;

/**
 * Runtime permissions: checks, requests, the dialog shown when recording has no microphone; and
 * the turn a camera picture needs to be upright on this screen.
 */
public class PermissionUtils {

    public static boolean hasPermissions(Context context, String[] permissions) {
        // Stops at the first permission that is not granted; an empty array counts as all granted.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** The activity gets the answer in onRequestPermissionsResult with this request code. */
    public static void requestPermissions(Activity activity, int requestCode, String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /** True when all are granted; otherwise asks for them and returns false. */
    public static boolean checkPermissions(Activity activity, int requestCode, String[] permissions) {
        // Asks only when at least one permission is missing, but the request covers the whole
        // list, granted ones included.
        if (hasPermissions(activity, permissions)) {
            return true;
        }
        requestPermissions(activity, requestCode, permissions);
        return false;
    }

    /**
     * Tells the user that recording needs the microphone and offers the app's settings page. The
     * callback (may be null) is told when the dialog closes.
     */
    public static void showPermissionDialog(final Activity activity, final PermissionDialogs.PermissionCallback callback) {
        // For a missing or finishing activity no dialog appears, and the callback is not told
        // either.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.permission_record_title)
                .setMessage(R.string.permission_record_message)
                .setNegativeButton(R.string.permission_record_cancel, null)
                .setPositiveButton(R.string.permission_record_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens this app's own details page in the system settings, where
                        // permissions can be changed; the dialog closes as well, so the callback
                        // still runs.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                })
                .create();
        // Set on the dialog rather than on the buttons, so closing with back counts too.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (callback != null) {
                    callback.onDismissed();
                }
            }
        });
        dialog.show();
    }

    /**
     * Degrees to turn a picture of the front or back camera clockwise so that it is upright on
     * the activity's current display rotation (0 when the device has no such camera).
     */
    public static int getImageRotation(boolean front, Activity activity) {
        int facing = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        boolean found = false;
        // The first camera facing the wanted way is used; info keeps that camera's data after the
        // break.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                found = true;
                break;
            }
        }
        if (!found) {
            return 0;
        }
        int degrees = 0;
        // Display rotation in degrees; ROTATION_0 leaves it at 0.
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
        if (front) {
            // Front camera: orientation 270 on a display turned 90 gives (270 + 90) % 360 = 0.
            return (info.orientation + degrees) % 360;
        }
        // Back camera: adding 360 keeps the result non-negative; orientation 90 on a display
        // turned 270 gives (90 - 270 + 360) % 360 = 180, and on a display turned 90 gives 0.
        return (info.orientation - degrees + 360) % 360;
    }
}
