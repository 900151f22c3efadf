/*
 * Turns bitmaps into picture files. Both saveBitmap forms take a new file from
 * StorageDirs.createOutputFile and pass it to saveBitmapToFile, which picks PNG or JPEG from the
 * file name and reports whether the write worked; a failed save removes the file again. The
 * asynchronous form does the work on its own thread and reports on the activity's UI thread, while
 * the other blocks its caller. scanFile is a separate step, so a caller that wants the picture in
 * the gallery calls it after saving.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;

import com.brinedor.selfieplus.application.VideoStickerCamApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves the program's pictures as files in the output folder (StorageDirs) and tells the media
 * scanner about them, so they show in the gallery and can be shared.
 */
public class ImageFileUtils {

    public interface SaveCallback {
        /**
         * result is true when the file was written; path is then its absolute path, else null.
         */
        void onSaved(boolean result, String path);
    }

    /**
     * Writes the bitmap as a new JPEG in the output folder on a worker thread, then calls back on
     * the activity's UI thread.
     */
    public static void saveBitmap(final Bitmap bitmap, final Activity activity, final SaveCallback callback) {
        // Each call starts a new thread, so the caller never waits for compression or the disk
        // write; nothing limits how many of these run at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = saveToFolder(bitmap, activity);
                // The callback is sent to the UI thread, so it may touch views.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSaved(file != null, file != null ? file.getAbsolutePath() : null);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Writes the bitmap as a new JPEG in the output folder on the calling thread. Returns the file,
     * or null when it could not be written.
     */
    public static File saveBitmap(Bitmap bitmap) {
        // Uses the application context held by VideoStickerCamApplication, so it needs no activity
        // and can be called from any worker thread.
        return saveToFolder(bitmap, VideoStickerCamApplication.appContext);
    }

    /**
     * Writes the bitmap to the given file, creating its folder: PNG for a ".png" name, else JPEG.
     * Returns false when it could not be written.
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, File file) {
        if (bitmap == null || file == null) {
            return false;
        }
        File dir = file.getParentFile();
        // Missing parent folders are created first; if mkdirs fails, opening the stream throws an
        // IOException and the method returns false.
        if (dir != null && !dir.isDirectory()) {
            dir.mkdirs();
        }
        // Only the extension decides the format, in any letter case: "a.PNG" is written as PNG,
        // while "a.jpg" or a name with no extension is written as JPEG.
        Bitmap.CompressFormat format = file.getName().toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 95 affects JPEG only; PNG is lossless and ignores it.
            boolean written = bitmap.compress(format, 95, out);
            out.flush();
            return written;
        } catch (IOException e) {
            DebugLog.logThrowable(e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    DebugLog.logThrowable(e);
                }
            }
        }
    }

    /**
     * Asks the media scanner to add (or, for a deleted file, drop) the file. A null path is
     * ignored.
     */
    public static void scanFile(String path, Context context) {
        if (path == null || context == null) {
            return;
        }
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    private static File saveToFolder(Bitmap bitmap, Context context) {
        File file = StorageDirs.createOutputFile(true, context);
        if (saveBitmapToFile(bitmap, file)) {
            return file;
        }
        // Removes whatever a failed write left behind, so no broken picture stays in the output
        // folder.
        file.delete();
        return null;
    }
}
