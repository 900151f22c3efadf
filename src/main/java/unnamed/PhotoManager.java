/*
 * Keeps one process-wide photo for hand-off between screens, behind a lazily created instance. The
 * held bitmap and a ready flag change together under the instance's lock: init and reset clear the
 * bitmap, setPhoto stores one and can also write it to a file, and importPhoto decodes a uri,
 * turns it upright and passes the result to setPhoto. Callers start a session with init or
 * setPhoto, read it back with getSourceBitmap, and end it with reset.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

/**
 * Holds the photo the program is working on, handed from the screen that got it (camera,
 * picker) to the screen that edits it. A photo can also be written to a file as it is set.
 */
public class PhotoManager {

    public interface PhotoCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static PhotoManager instance;

    private Bitmap sourceBitmap;
    /**
     * False at first and after reset. True after init or after any setPhoto with a non-null
     * bitmap.
     */
    private boolean ready;

    private PhotoManager() {
    }

    /**
     * Synchronized, so two threads that call this first at the same time still share one instance.
     */
    public static synchronized PhotoManager getInstance() {
        if (instance == null) {
            instance = new PhotoManager();
        }
        return instance;
    }

    /** Starts a new session: drops the photo held before. */
    public synchronized void init() {
        sourceBitmap = null;
        ready = true;
    }

    public synchronized boolean isReady() {
        return ready;
    }

    /** Drops the photo and ends the session. */
    public synchronized void reset() {
        sourceBitmap = null;
        ready = false;
    }

    public synchronized Bitmap getSourceBitmap() {
        return sourceBitmap;
    }

    /**
     * Holds the bitmap as the current photo. With a path, the bitmap is also written to that
     * file (PNG for a ".png" name, else JPEG), on a background thread when async is set, else in
     * the calling thread. The callback (may be null) tells whether the photo was taken.
     */
    public void setPhoto(final Bitmap bitmap, final String path, boolean async, final PhotoCallback callback) {
        // A null bitmap only reports failure. The photo held before and the ready flag stay as
        // they were.
        if (bitmap == null) {
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        // Only the field writes take the lock, so a slow file write below never blocks
        // getSourceBitmap or isReady on other threads.
        synchronized (this) {
            sourceBitmap = bitmap;
            ready = true;
        }
        // With no path there is nothing to write, so success is reported at once on the calling
        // thread.
        if (path == null) {
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }
        // The callback runs on whichever thread runs this Runnable. With async set, that is the
        // new worker thread, so a callback that touches views must post to the main thread itself.
        Runnable write = new Runnable() {
            @Override
            public void run() {
                boolean written = ImageFileUtils.saveBitmapToFile(bitmap, new File(path));
                if (callback != null) {
                    if (written) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure();
                    }
                }
            }
        };
        if (async) {
            // Each async call starts its own thread, so two async writes have no set order between
            // them.
            new Thread(write).start();
        } else {
            write.run();
        }
    }

    /**
     * Decodes the image at the uri (sampled to the decode limit, turned upright by its EXIF
     * orientation) and holds it as the current photo.
     */
    public void importPhoto(Context context, Uri uri, PhotoCallback callback) {
        Bitmap bitmap = null;
        try {
            // The same limit is used for both width and height of the decoded bitmap.
            int maxSize = ScreenSizeHelper.getMaxDecodeSize(-1);
            // Two separate streams are opened on the same uri, and both are passed to
            // decodeSampled.
            bitmap = BitmapUtils.decodeSampled(context.getContentResolver().openInputStream(uri),
                    context.getContentResolver().openInputStream(uri), maxSize, maxSize);
            if (bitmap != null) {
                int degrees = ExifHelper.readRotation(context.getContentResolver(), uri);
                if (degrees != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(degrees);
                    // createBitmap with the rotation matrix returns a new bitmap. For 90 or 270
                    // degrees, width and height swap, so a 4000x3000 decode becomes 3000x4000. The
                    // filter flag smooths the result.
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                }
            }
        } catch (IOException e) {
            DebugLog.logThrowable(e);
            bitmap = null;
        }
        // No path and no async, so the callback has already run on this thread by the time
        // importPhoto returns.
        setPhoto(bitmap, null, false, callback);
    }
}
