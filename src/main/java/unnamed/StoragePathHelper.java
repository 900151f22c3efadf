/*
 * Builds a path in the app-specific external folder, returning null when storage is not mounted,
 * the folder is unavailable, or it cannot be created.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Paths of the app's working files.
 */
public class StoragePathHelper {

    /**
     * The path of a file of that name in the app's external files folder, or null when no external
     * storage is mounted.
     */
    public static String getPath(Context context, String name) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            return null;
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // Only the folder is made; the named file is neither created nor checked.
        return new File(dir, name).getAbsolutePath();
    }
}
