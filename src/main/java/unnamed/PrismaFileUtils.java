/*
 * Helpers for the files of the art-style screens. A work folder under the app cache holds style
 * results: newCacheFile adds a uniquely named file there and clearCache deletes them all. Finished
 * pictures go through ImageFileUtils for saving on a worker thread and for the media scan.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;

/**
 * Files of the art-style screens: the work folder in the app cache (camera shot, upload copy,
 * style results) and the public save of a finished picture.
 */
public class PrismaFileUtils {

    private static final String TEMP_FOLDER = "prisma_temp";

    public interface FileSaveCallback {
        /** Called on the main thread; path is the saved file when hasSaved is true. */
        void onSaved(boolean hasSaved, String path);
    }

    /**
     * The app's cache folder, where the camera shot and the upload copy are kept.
     */
    public static String getCacheDirPath(Context context) {
        File dir = context.getCacheDir();
        // The result of mkdirs is ignored; the cache folder is normally already there.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * A new empty file for a style result in the temp folder; clearCache removes them all.
     */
    public static File newCacheFile(Context context) throws IOException {
        File dir = new File(getCacheDirPath(context), TEMP_FOLDER);
        dir.mkdirs();
        // createTempFile puts a unique number between the prefix and the suffix, so one result
        // never overwrites another.
        return File.createTempFile("prisma_", ".jpg", dir);
    }

    /**
     * Deletes the style results made by newCacheFile.
     */
    public static void clearCache(Context context) {
        File dir = new File(getCacheDirPath(context), TEMP_FOLDER);
        // listFiles returns null if the folder does not exist yet, for example when nothing has
        // been styled, or if it cannot be read. In that case nothing is deleted.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Only files directly inside the temp folder are removed, and a failed delete is
                // ignored.
                file.delete();
            }
        }
    }

    /**
     * Saves the picture as a new photo in the program's output folder (ImageFileUtils) on a worker
     * thread. context must be the Activity that waits for the callback.
     */
    public static void saveBitmap(Bitmap bitmap, Context context, final FileSaveCallback callback) {
        // The cast throws ClassCastException when the context is not an Activity.
        ImageFileUtils.saveBitmap(bitmap, (Activity) context, new ImageFileUtils.SaveCallback() {
            @Override
            public void onSaved(boolean result, String path) {
                // The result is passed straight through, so callback must not be null.
                callback.onSaved(result, path);
            }
        });
    }

    /**
     * Has the media scanner add the saved file to the gallery.
     */
    public static void addToGallery(String path, Context context) {
        ImageFileUtils.scanFile(path, context);
    }
}
