/*
 * A bound service that scans the media store's images on one worker thread, once at creation and
 * again on every change the registered observer sees. Each scan builds an "all photos" album plus
 * one album per bucket in newest-first order, then posts the result to the main thread. There the
 * result is merged into MediaStorePhotosDB and reported: the first scan always reaches
 * onScanFinished, and a rescan reaches onMediaChanged only when the current album's photo ids
 * changed or the scan failed. The first scan's result is remembered for listeners that attach
 * late.
 */
package com.brinedor.photoselector;

import android.app.Service;
import android.content.ContentUris;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import com.brinedor.snapfilters.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.PrismaAlbum;
import unnamed.PrismaImageItem;

/**
 * Reads the photos of the media store into MediaStorePhotosDB, grouped by album ("all photos"
 * first, then each bucket, newest photo first). The scan runs on a worker thread when the service
 * is created and again when the media store changes; listeners are told on the main thread.
 */
public class MediaStoreScannerService extends Service {

    private static final String TAG = "MediaStoreScanner";

    public interface ScanListener {
        /** The first scan ended; success is false when the media store could not be read. */
        void onScanFinished(boolean success);

        /** A later scan, after a media-store change, changed the current album or failed. */
        void onMediaChanged(boolean success);
    }

    public class LocalBinder extends Binder {
        public MediaStoreScannerService getService() {
            return MediaStoreScannerService.this;
        }
    }

    /**
     * Returned by onBind so clients in this process can call getService directly.
     */
    private final IBinder binder = new LocalBinder();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread runs scans one at a time in the order they were requested.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private ContentObserver mediaObserver;
    private ScanListener scanListener;
    /**
     * Remembered so setScanListener can replay the first result to a listener that attaches late.
     */
    private boolean firstScanDone = false;
    private boolean firstScanSuccess = false;
    /**
     * Starts at "all photos", which is what rescans compare until a screen sets another album.
     */
    private long currentAlbumId = PrismaAlbum.ALL_PHOTOS_ID;

    @Override
    public void onCreate() {
        super.onCreate();
        // The observer is delivered on the main handler; each change queues a full rescan.
        mediaObserver = new ContentObserver(mainHandler) {
            @Override
            public void onChange(boolean selfChange) {
                scan(true);
            }
        };
        try {
            // Without media-store access no observer is registered, but the first scan is still
            // attempted and reports its failure.
            getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mediaObserver);
        } catch (SecurityException e) {
            Log.e(TAG, "no access to the media store", e);
        }
        scan(false);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        getContentResolver().unregisterContentObserver(mediaObserver);
        // shutdownNow interrupts a running scan and drops queued ones; any result already posted
        // to the main thread still runs.
        executor.shutdownNow();
        scanListener = null;
        super.onDestroy();
    }

    /**
     * A listener set after the first scan ended is told its result at once.
     */
    public void setScanListener(ScanListener listener) {
        scanListener = listener;
        if (listener != null && firstScanDone) {
            listener.onScanFinished(firstScanSuccess);
        }
    }

    /** The album on screen; a rescan tells the listener only when this album changed. */
    public void setCurrentAlbumId(long albumId) {
        currentAlbumId = albumId;
    }

    private void scan(final boolean isRescan) {
        // An executor that is already shut down would reject execute, so a scan requested after
        // onDestroy is skipped.
        if (executor.isShutdown()) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The query runs on the worker thread; the database and listeners are touched only
                // in the posted main-thread runnable.
                final ArrayList<PrismaAlbum> albums = queryAlbums();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onScanned(albums, isRescan);
                    }
                });
            }
        });
    }

    private void onScanned(ArrayList<PrismaAlbum> albums, boolean isRescan) {
        // queryAlbums returns null on failure, which leaves the database as it was.
        boolean success = albums != null;
        // Defaults to true, so a failed rescan is always reported as onMediaChanged(false).
        boolean currentChanged = true;
        if (success) {
            // Ids are taken before and after the merge and compared in order: [5,3] before and
            // [7,5,3] after counts as a change, and so does a reordering.
            List<Long> before = itemIds(currentAlbumId);
            MediaStorePhotosDB.getInstance().update(albums);
            currentChanged = !before.equals(itemIds(currentAlbumId));
        }
        // Only the scan from onCreate is the first one; rescans never touch the first-scan state.
        if (!isRescan) {
            firstScanDone = true;
            firstScanSuccess = success;
            if (scanListener != null) {
                scanListener.onScanFinished(success);
            }
        } else if (scanListener != null && currentChanged) {
            scanListener.onMediaChanged(success);
        }
    }

    /**
     * Returns an empty list when no album has the id, so an album that appears or disappears
     * counts as a change.
     */
    private static List<Long> itemIds(long albumId) {
        List<Long> ids = new ArrayList<Long>();
        for (PrismaAlbum album : MediaStorePhotosDB.getInstance().getAlbums()) {
            if (album.getId() == albumId) {
                for (PrismaImageItem item : album.getItems()) {
                    ids.add(item.getId());
                }
            }
        }
        return ids;
    }

    /**
     * The albums of the media store, or null when it cannot be read.
     */
    private ArrayList<PrismaAlbum> queryAlbums() {
        Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME
        };
        Cursor cursor;
        try {
            // Sorted newest-added first, which gives the order inside every album.
            cursor = getContentResolver().query(imagesUri, projection, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
        } catch (RuntimeException e) {
            Log.e(TAG, "media store query failed", e);
            return null;
        }
        // A null cursor is treated as an unreadable media store.
        if (cursor == null) {
            return null;
        }
        PrismaAlbum allPhotos = new PrismaAlbum(PrismaAlbum.ALL_PHOTOS_ID, getString(R.string.prisma_all_photos));
        // LinkedHashMap keeps buckets in the order they first appear, which is by each bucket's
        // newest photo.
        LinkedHashMap<Long, PrismaAlbum> buckets = new LinkedHashMap<Long, PrismaAlbum>();
        try {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                long bucketId = cursor.getLong(1);
                String bucketName = cursor.getString(2);
                // The same item object goes into "all photos" and into its bucket.
                PrismaImageItem item = new PrismaImageItem(id, ContentUris.withAppendedId(imagesUri, id));
                allPhotos.getItems().add(item);
                PrismaAlbum bucket = buckets.get(bucketId);
                if (bucket == null) {
                    // A bucket without a name gets an empty one instead of null.
                    bucket = new PrismaAlbum(bucketId, bucketName != null ? bucketName : "");
                    buckets.put(bucketId, bucket);
                }
                bucket.getItems().add(item);
            }
        } finally {
            // Closed in finally so a failure while reading rows does not leak the cursor.
            cursor.close();
        }
        ArrayList<PrismaAlbum> albums = new ArrayList<PrismaAlbum>();
        albums.add(allPhotos);
        albums.addAll(buckets.values());
        return albums;
    }
}
