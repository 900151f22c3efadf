/*
 * Loads style thumbnails from the assets folder into image views through Glide. Each image is
 * scaled and center-cropped to a square of the given size. Work can be paused and resumed as a
 * whole, and addImageCache only decides whether Glide keeps the resized result on disk.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brinedor.comlib.util.ImageCache;

/**
 * Loads style thumbnails into image views in the background (Glide), at most size x size pixels.
 * Glide keeps the memory and disk caches; the cache parameters only say whether the disk cache is
 * used.
 */
public class PrismaImageWorker {

    private static final String ASSET_URI_PREFIX = "file:///android_asset/";

    private final RequestManager requestManager;
    private final int size;
    /**
     * Stays false until addImageCache is called, so before that no thumbnail is kept on disk.
     */
    private boolean diskCacheEnabled = false;

    public PrismaImageWorker(Context context, int size) {
        this.requestManager = Glide.with(context);
        this.size = size;
    }

    public void addImageCache(FragmentManager fragmentManager, ImageCache.CacheParams cacheParams) {
        // Of the parameters, only the disk cache flag is read; later loadImage calls pick it up.
        diskCacheEnabled = cacheParams.diskCacheEnabled;
    }

    /**
     * While paused, no new load starts; loads already asked for wait until work resumes.
     */
    public void setPauseWork(boolean pause) {
        if (pause) {
            requestManager.pauseRequests();
        } else {
            requestManager.resumeRequests();
        }
    }

    /**
     * Shows the thumbnail of a PrismaItem (its icon in the assets folder) in the view. The view
     * is cleared when there is no thumbnail.
     */
    public void loadImage(PrismaItem item, ImageView imageView) {
        String icon = item != null ? item.icon : null;
        if (icon == null || icon.length() == 0) {
            // Clearing cancels any load still pending for this view, so a recycled view does not
            // later show an older item's thumbnail.
            Glide.clear(imageView);
            imageView.setImageDrawable(null);
            return;
        }
        // override and centerCrop give exactly size x size pixels. RESULT keeps that resized image
        // on disk, while NONE keeps nothing.
        requestManager.load(Uri.parse(ASSET_URI_PREFIX + icon))
                .override(size, size)
                .centerCrop()
                .diskCacheStrategy(diskCacheEnabled ? DiskCacheStrategy.RESULT : DiskCacheStrategy.NONE)
                .into(imageView);
    }
}
