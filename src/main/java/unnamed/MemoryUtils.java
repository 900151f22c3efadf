/*
 * Two static helpers that share no state; saveCameraPhoto runs StorageDirs, then
 * ImageFileUtils.saveBitmapToFile, then ImageFileUtils.scanFile.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

/**
 * Device memory size, and keeping the original camera photo in the gallery.
 */
public class MemoryUtils {

    /** Total RAM of the device in GB (0 when unknown). */
    public static float getTotalMemoryGb(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return 0f;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // Converts bytes to GB in base 1024: 4,294,967,296 bytes gives 4.0, and 3,000,000,000
        // gives about 2.79.
        return info.totalMem / (1024f * 1024f * 1024f);
    }

    /**
     * Saves the photo as taken by the camera into the program's photo folder and tells the
     * media scanner, so it shows in the gallery. Returns false when it could not be saved.
     */
    public static boolean saveCameraPhoto(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        File file = StorageDirs.createOutputFile(true, context);
        // The scan is requested only after a successful write, so the gallery is never told about
        // a failed file.
        if (file == null || !ImageFileUtils.saveBitmapToFile(bitmap, file)) {
            return false;
        }
        ImageFileUtils.scanFile(file.getAbsolutePath(), context);
        return true;
    }
}
