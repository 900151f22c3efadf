/*
 * Loads bitmaps by URL or path off the main thread and hands each one to a callback on the main
 * thread. Each request runs on a pool thread and tries, in order, the in-memory soft-reference
 * cache, the disk cache, a bundled asset or local file, and finally the network; the first source
 * that yields a bitmap wins. Only network downloads are written back to the caches, keyed by
 * CacheKeyUtil.makeKey(url). When every source fails, the callback is not called.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.brinedor.ad.StaticFlurryEvent;
import com.brinedor.selfieplus.application.VideoStickerCamApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
    /**
     * Soft references let the collector drop bitmaps under memory pressure. A cleared entry falls
     * through to the disk cache. Synchronized, since the pool's loads read and fill it at once.
     */
    public Map<String, SoftReference<Bitmap>> memoryCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
    private Context context;
    /**
     * Files go under the "youmakeup_root" subdirectory, laid out by DiskBitmapCache.
     */
    private DiskBitmapCache diskCache = null;
    /**
     * At most 12 loads run at once; further requests wait in the pool's queue.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(12);

    /**
     * Receives the bitmap together with the url as passed to loadImage, so one callback can tell
     * several requests apart.
     */
    public interface LoadCallback {
        void onImageLoaded(Bitmap bitmap, String str);
    }

    public ImageLoader(Context context) {
        this.diskCache = new DiskBitmapCache(context, "youmakeup_root");
        this.context = context;
    }

    /**
     * Posts to the main looper so the callback can touch views. A null callback is allowed, and
     * the result is then dropped.
     */
    private void deliverResult(final Bitmap bm, final String url, final LoadCallback callback) {
        new Handler(this.context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onImageLoaded(bm, url);
                }
            }
        });
    }

    public void loadImage(final String url, final LoadCallback callback) {
        // The key is computed once on the caller's thread and used for both caches. The url itself
        // is used for assets, files and the network.
        final String key = CacheKeyUtil.makeKey(url);
        this.executor.submit(new Thread() {
            @Override
            public void run() {
                try {
                    SoftReference<Bitmap> reference = ImageLoader.this.memoryCache.get(key);
                    if (reference != null && reference.get() != null) {
                        Bitmap bm = reference.get();
                        ImageLoader.this.deliverResult(bm, url, callback);
                        return;
                    }
                } catch (Throwable th) {
                    // An error in any one stage is printed, and the next stage is tried.
                    th.printStackTrace();
                }
                Bitmap bmDisk;

                try {
                    bmDisk = ImageLoader.this.diskCache.loadBitmap(key);
                    if (bmDisk != null) {
                        ImageLoader.this.deliverResult(bmDisk, url, callback);
                        return;
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                }
                // A url starting with "assets/" is an asset and loses that prefix. For example,
                // "assets/a.png" opens "a.png".
                boolean isAssets = url.startsWith("assets/");
                try {
                    if (isAssets) {
                        InputStream assetStream = VideoStickerCamApplication.appContext.getAssets().open(url.substring("assets/".length()));
                        Bitmap bmAssets = BitmapFactory.decodeStream(assetStream);
                        assetStream.close();
                        if (bmAssets != null) {
                            ImageLoader.this.deliverResult(bmAssets, url, callback);
                            return;
                        }
                    } else {
                        // A url that is not an asset is first tried as a file path. decodeFile
                        // returns null for a web address, which leads on to the network stage.
                        Bitmap bmSD = BitmapFactory.decodeFile(url);
                        if (bmSD != null) {
                            ImageLoader.this.deliverResult(bmSD, url, callback);
                            return;
                        }
                    }
                } catch (Throwable th) {
                    // not a local image, try loading it from the network
                }
                InputStream iStream = null;

                try {
                    // Any url that gets this far, asset or not, is tried as a network URL. A
                    // malformed one throws and is logged, and no callback follows.
                    URLConnection conn = new URL(url).openConnection();
                    conn.setConnectTimeout(5000);
                    conn.connect();
                    iStream = conn.getInputStream();
                    byte[] data = ImageLoader.this.readStream(iStream);
                    Bitmap bm2 = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (bm2 != null) {
                        // Saved to disk before the memory cache and the callback, so a later
                        // request finds it even after the soft reference is cleared.
                        ImageLoader.this.diskCache.saveBitmap(key, bm2);
                        ImageLoader.this.memoryCache.put(key, new SoftReference<Bitmap>(bm2));
                        ImageLoader.this.deliverResult(bm2, url, callback);
                    }
                } catch (Throwable e) {
                    StaticFlurryEvent.logException(e);
                } finally {
                    if (iStream != null) {
                        try {
                            iStream.close();
                        } catch (Throwable th) {
                            // ignore close failures
                        }
                    }
                }
            }
        });
    }

    /**
     * Copies the stream to its end in 1 KB chunks and returns all the bytes. Closing the stream is
     * left to the caller.
     */
    public byte[] readStream(InputStream inStream) throws Throwable {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        while (true) {
            int len = inStream.read(buffer);
            if (len == -1) {
                return outStream.toByteArray();
            }
            outStream.write(buffer, 0, len);
        }
    }
}
