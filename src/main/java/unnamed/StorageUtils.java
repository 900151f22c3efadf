/*
 * Checks the shared storage state; storage mounted read-only reports a different state and so
 * gives false.
 */
package unnamed;

import android.os.Environment;

/**
 * State of the shared (external) storage the program saves to.
 */
public class StorageUtils {

    /** True when the shared storage is mounted for reading and writing. */
    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
