/*
 * loadIcon tags the ImageView with the path and shows a cached bitmap at once. Otherwise it clears
 * the view and passes the work to a pool of two threads that every loader shares. That thread
 * reads and decodes through loadBitmap, stores the result in the cache, and posts it to the main
 * thread, where the tag is checked again before the bitmap is set. Subclasses supply getImagePath
 * for keys that are not Strings and may replace loadBitmap. Each loader has its own memory cache.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.brinedor.snapfilters.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads icons for grid cells off the main thread and keeps the recent ones in memory. A key is
 * turned into a path by getImagePath; a path is an "assets/..." name, an http(s) address or a
 * file path. Bitmaps are scaled down to about the size given at construction. A cell that was
 * bound to another key while its icon was loading does not get the old icon.
 */
public class BaseIconLoader {
    private static final String ASSET_PREFIX = "assets/";
    private static final int TIMEOUT_MS = 20000;
    /**
     * The pool is static, so every loader shares these two threads and their queue, and the code
     * here never cancels a queued load.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(2);

    private final Context context;
    private final int size;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LruCache<String, Bitmap> cache;

    public BaseIconLoader(Context context, int size) {
        // The application context is kept, so a queued load does not hold on to an Activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.size = size;
        // This is the cache size in KB: a 256 MB heap gives 262144 / 16 = 16384 KB.
        int cacheKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 16);
        cache = new LruCache<String, Bitmap>(cacheKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Sizes are counted in KB to match the capacity, and each is at least 1 so that
                // tiny bitmaps still take up space.
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    public void loadIcon(final Object key, final ImageView imageView) {
        final String path = getImagePath(key);
        // The view is tagged before any early return, so a slower load that finishes later for the
        // old key is turned away by the check on the main thread.
        imageView.setTag(R.id.icon_loader_key, path);
        Bitmap cached = path == null ? null : cache.get(path);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // The reused cell is cleared so it does not show the previous key's icon while this one
        // loads.
        imageView.setImageDrawable(null);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // loadBitmap gets the key itself, not the path, so an override can use the key's
                // other data.
                final Bitmap bitmap = loadBitmap(key);
                if (bitmap == null) {
                    return;
                }
                // A null path is never cached, because LruCache rejects null keys.
                if (path != null) {
                    cache.put(path, bitmap);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Object bound = imageView.getTag(R.id.icon_loader_key);
                        // This is a null-safe equality test: the icon is set only while the view
                        // is still bound to this path.
                        if (bound == null ? path == null : bound.equals(path)) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * The path of a key's icon; also the key of the memory cache. A String key is its own path.
     */
    protected String getImagePath(Object key) {
        if (key instanceof String) {
            return (String) key;
        }
        return "";
    }

    /**
     * Runs on a loader thread. Returns null when the icon cannot be read or decoded.
     */
    protected Bitmap loadBitmap(Object key) {
        // A String key skips getImagePath, so overriding that method does not change how String
        // keys are loaded.
        String path = (key instanceof String) ? (String) key : getImagePath(key);
        if (path == null || path.length() == 0) {
            return null;
        }
        try {
            byte[] data;
            if (path.startsWith(ASSET_PREFIX)) {
                // The prefix is stripped because AssetManager names are relative to the assets
                // folder.
                data = readAll(context.getAssets().open(path.substring(ASSET_PREFIX.length())));
            } else if (path.startsWith("http://") || path.startsWith("https://")) {
                HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
                conn.setConnectTimeout(TIMEOUT_MS);
                conn.setReadTimeout(TIMEOUT_MS);
                try {
                    // Any status outside 200-299 counts as no icon, and the finally block still
                    // disconnects.
                    if (conn.getResponseCode() / 100 != 2) {
                        return null;
                    }
                    data = readAll(conn.getInputStream());
                } finally {
                    conn.disconnect();
                }
            } else {
                File file = new File(path);
                // A missing path, or one that names a folder, gives null instead of an exception.
                if (!file.isFile()) {
                    return null;
                }
                data = readAll(new FileInputStream(file));
            }
            // decode can also return null for bytes that BitmapFactory cannot read.
            return decode(data);
        } catch (IOException e) {
            return null;
        }
    }

    private Bitmap decode(byte[] data) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // This pass reads only the dimensions and uses no pixel memory.
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        if (size > 0) {
            int longest = Math.max(bounds.outWidth, bounds.outHeight);
            // The sample doubles while the halved longest side still reaches size. Example: for
            // longest 1000 and size 200, 1000 / 2 = 500 and 1000 / 4 = 250 pass but 1000 / 8 = 125
            // does not, so the sample is 4 and the result is about 250 px.
            while (longest / (options.inSampleSize * 2) >= size) {
                options.inSampleSize *= 2;
            }
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed even when a read fails.
            in.close();
        }
    }
}
