/*
 * A single instance holds one worker thread, so bitmap saves run strictly in the order they were
 * queued. Each save is recorded with the context that asked for it until it finishes, and
 * cancelTasks drops the saves of one context. writeToFile skips the queue and writes on the
 * caller's thread. The pending list is shared by callers and the worker, so every access to it
 * holds its lock.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Writes images to files: camera bytes at once, bitmaps one after another on a worker thread.
 */
public class BitmapFileWriter {

    private static final String TAG = "BitmapFileWriter";

    public interface BitmapWriteCallback {
        /** The file has been written. */
        void onWritten();
    }

    private static BitmapFileWriter instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Queued or running writes with the context that asked for them. */
    private final List<PendingWrite> pending = new ArrayList<PendingWrite>();

    private static class PendingWrite {
        Context owner;
        Future<?> future;
    }

    private BitmapFileWriter() {
    }

    /**
     * The context is not used, and one writer serves every caller.
     */
    public static synchronized BitmapFileWriter getInstance(Context context) {
        if (instance == null) {
            instance = new BitmapFileWriter();
        }
        return instance;
    }

    /**
     * Writes the bytes (e.g. a camera JPEG) to path on the calling thread, creating the folder.
     * Calls the callback after a successful write and returns whether the file was written.
     */
    public boolean writeToFile(byte[] data, String path, BitmapWriteCallback callback) {
        // Null or empty data is refused before any file is touched.
        if (data == null || data.length == 0 || !ZipHelper.writeToFile(data, path)) {
            return false;
        }
        if (callback != null) {
            callback.onWritten();
        }
        return true;
    }

    /**
     * Queues the bitmap to be written to path (PNG for a ".png" name, else JPEG). The callback is
     * called on the main thread once the file is written; not at all when the write fails or is
     * cancelled.
     */
    public void saveAsync(final Bitmap bitmap, final String path, Context context, final BitmapWriteCallback callback) {
        final PendingWrite write = new PendingWrite();
        write.owner = context;
        // Because the submit happens under the lock, the worker's remove, which needs the same
        // lock, cannot run before the add below.
        synchronized (pending) {
            write.future = executor.submit(new Runnable() {
                @Override
                public void run() {
                    boolean written = ImageFileUtils.saveBitmapToFile(bitmap, new File(path));
                    synchronized (pending) {
                        // The write is removed before the callback is posted, so it no longer
                        // counts as pending when the callback runs.
                        pending.remove(write);
                    }
                    if (written && callback != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onWritten();
                            }
                        });
                    } else if (!written) {
                        Log.e(TAG, "save failed: " + path);
                    }
                }
            });
            if (!write.future.isDone()) {
                pending.add(write);
            }
        }
    }

    /**
     * Drops the writes the context queued that have not started yet.
     */
    public void cancelTasks(Context context) {
        synchronized (pending) {
            Iterator<PendingWrite> it = pending.iterator();
            while (it.hasNext()) {
                PendingWrite write = it.next();
                // Contexts are compared by identity, so only writes queued with this same context
                // object are dropped.
                if (write.owner == context) {
                    // cancel(false) lets a write that is already running finish and stops only one
                    // that has not started; the callback of a stopped write is never called.
                    write.future.cancel(false);
                    it.remove();
                }
            }
        }
    }
}
