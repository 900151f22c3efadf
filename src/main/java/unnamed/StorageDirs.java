/*
 * Resolves the output folder each time a name is made, so a folder deleted while the app runs is
 * made again on the next capture.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Where the program keeps the photos, videos and GIFs it makes: a folder of its own in the public
 * camera folder (DCIM), or in the app's private files when that cannot be made.
 */
public class StorageDirs {

    private static final String MEDIA_FOLDER = "SnapFilters";

    /**
     * The output folder, created when missing.
     */
    public static File getMediaDir(Context context) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), MEDIA_FOLDER);
        // An existing folder is used as is; the private folder is chosen only when the DCIM one is
        // missing and mkdirs fails.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            dir = new File(context.getFilesDir(), MEDIA_FOLDER);
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * A new file name in the output folder stamped with the current time, e.g.
     * IMG-20240131-142501-123.jpg for a photo or VID-20240131-142501-123.mp4 otherwise. The file
     * itself is not created.
     */
    public static File createOutputFile(boolean isPhoto, Context context) {
        // Locale.US keeps the stamp in ASCII digits whatever the device language; names differ
        // only to the millisecond, so two calls within one millisecond give the same file.
        String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(new Date());
        String name = isPhoto ? "IMG-" + stamp + ".jpg" : "VID-" + stamp + ".mp4";
        return new File(getMediaDir(context), name);
    }
}
