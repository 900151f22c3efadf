/*
 * A lazily created singleton wraps one LruCache keyed by strings. One screen puts a bitmap in, and
 * a later one takes it out with remove, which also frees the slot. Since remove is the only way to
 * read, each stored bitmap can be read just once.
 */
package unnamed;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * In-memory bitmap cache shared by the screens, e.g. the blurred "screenshot" a screen leaves for
 * the share screen. It holds at most an eighth of the heap; the least recently used bitmaps go
 * first.
 */
public class BitmapCache {

    private static BitmapCache instance = null;

    private final LruCache<String, Bitmap> cache;

    private BitmapCache() {
        // This is the capacity in KB: a 256 MB heap gives 262144 / 8 = 32768 KB.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Sizes are counted in KB, with a minimum of 1, so they match the unit of the
                // capacity.
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    public static synchronized BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    /**
     * Stores bitmap under key, replacing what was there. Null keys or bitmaps are not stored.
     */
    public void put(String key, Bitmap bitmap) {
        if (key == null || bitmap == null) {
            return;
        }
        cache.put(key, bitmap);
    }

    /**
     * Takes the bitmap stored under key out of the cache, or null when there is none (or it was
     * pushed out).
     */
    public Bitmap remove(String key) {
        return key == null ? null : cache.remove(key);
    }
}
