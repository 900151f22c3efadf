/*
 * Holds the shared image-cache settings and the storage checks made before images are written to
 * disk. CacheParams copies the shared compress format when it is created, but its constructor and
 * memory-size setter keep nothing, so only its two public fields carry values.
 */
package com.brinedor.comlib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;

/**
 * Settings of the image caches (disk cache, format) and the storage
 * checks made before caching to disk.
 */
public class ImageCache {

    /** Name of the cache folder of the thumbnail loaders. */
    public static final String IMAGE_CACHE_DIR = "thumbs";

    /** Format of the images written to the disk caches. */
    public static Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

    /** True when the shared storage that holds the external cache is not mounted. */
    public static boolean isExternalCacheMissing() {
        // Any state other than MEDIA_MOUNTED counts as missing, including storage mounted
        // read-only.
        return !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Bytes free for this app on the volume of the path. */
    public static long getAvailableSpace(File path) {
        // File.getUsableSpace returns 0 when the path names no partition, so a missing folder
        // reads as no space.
        return path.getUsableSpace();
    }

    /** Parameters of one image cache. */
    public static class CacheParams {
        public boolean diskCacheEnabled = true;
        /**
         * The static format is copied when the object is built, so a later change to
         * ImageCache.compressFormat leaves existing params unchanged.
         */
        public Bitmap.CompressFormat compressFormat = ImageCache.compressFormat;

        /** The folder name is not kept: the thumbnail loaders cache through Glide. */
        public CacheParams(Context context, String uniqueName) {
        }

        /** Memory cache size as a share of the memory the app may use; no loader reads it. */
        public void setMemCacheSizePercent(float percent) {
        }
    }
}
