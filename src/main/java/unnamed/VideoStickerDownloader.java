/*
 * Downloads video sticker packages and reports each outcome with a broadcast. One shared instance
 * keeps two parallel lists: the active HttpDownloader objects and the resIds they fetch. download
 * adds to both lists, and each finished or failed download removes its own pair, so isDownloading
 * answers from the resId list. On success the bytes are parsed into a sticker that replaces the
 * stored one, and the archive is saved; clearAll cancels everything still running.
 */
package unnamed;

import android.content.Intent;
import android.util.Log;

import com.brinedor.beautyui.gpuimage.sample.activity.ActivityCameraNew;
import com.brinedor.selfieplus.application.VideoStickerCamApplication;
import com.brinedor.tiezhicam.VideoStickerInfo;

import java.util.ArrayList;

public class VideoStickerDownloader {
    private static VideoStickerDownloader instance;
    private ArrayList<HttpDownloader> downloaders;
    private ArrayList<Integer> resIds = new ArrayList();

    private VideoStickerDownloader() {
    }

    /**
     * Double-checked locking creates the instance once, on the first call.
     */
    public static VideoStickerDownloader getInstance() {
        if (instance == null) {
            synchronized (VideoStickerDownloader.class) {
                if (instance == null) {
                    instance = new VideoStickerDownloader();
                }
            }
        }
        return instance;
    }

    /**
     * Cancels and forgets every pending download. Because the lists are emptied here, callbacks
     * that arrive afterwards find nothing to remove.
     */
    public void clearAll() {
        if (this.downloaders != null) {
            for (int i = 0; i < this.downloaders.size(); i++) {
                this.downloaders.get(i).cancel();
            }
            this.downloaders.clear();
        }
        if (this.resIds != null) {
            this.resIds.clear();
        }
    }

    /**
     * Integer.valueOf makes remove pick the remove(Object) overload, which deletes the value
     * rather than the element at that index: with resIds [7, 42], removing 42 leaves [7]. Only the
     * first equal entry is removed, so a resId queued twice stays listed until both downloads end.
     */
    private void removeDownload(HttpDownloader downloader, int resId) {
        if (!(this.resIds == null || this.resIds.size() <= 0 || !this.resIds.contains(Integer.valueOf(resId)))) {
            this.resIds.remove(Integer.valueOf(resId));
        }
        if (!(downloader == null || this.downloaders == null || this.downloaders.size() <= 0 || !this.downloaders.contains(downloader))) {
            this.downloaders.remove(downloader);
        }
    }

    /**
     * A sticker with a null or empty dlUrl is ignored and gets no broadcast. Otherwise the pair is
     * registered before the request starts, so isDownloading returns true at once.
     */
    public void download(final VideoStickerInfo videoStickerInfo) {
        String url = videoStickerInfo.dlUrl;
        if (url != null && url.length() != 0) {
            final HttpDownloader downloader = new HttpDownloader();
            if (this.downloaders == null) {
                this.downloaders = new ArrayList(3);
            }
            this.downloaders.add(downloader);
            this.resIds.add(Integer.valueOf(videoStickerInfo.resId));
            downloader.download(VideoStickerCamApplication.appContext, url, new DownloadCallback() {
                @Override
                public void onSuccess(int statusCode, byte[] binaryData) {
                    Log.v("VideoStickerInfoDownloadHelper", "VideoStickerInfoDownloadHelperonSuccess");
                    // The raw bytes are parsed under the original resId; a null result counts as a
                    // failure.
                    VideoStickerInfo loadedInfo = VideoStickerLoader.loadStickerFromBytes(binaryData, videoStickerInfo.resId);
                    if (loadedInfo != null) {
                        StickerRepository.getInstance().updateSticker(loadedInfo);
                        StickerRepository.getInstance().saveArchive();
                    }
                    if (loadedInfo != null) {
                        // The type id is copied from the requesting sticker. The broadcast uses
                        // the requesting resId in both branches.
                        loadedInfo.typeId = videoStickerInfo.typeId;
                        VideoStickerDownloader.this.sendLoadedBroadcast(videoStickerInfo.resId, true);
                    } else {
                        VideoStickerDownloader.this.sendLoadedBroadcast(videoStickerInfo.resId, false);
                    }
                    VideoStickerDownloader.this.removeDownload(downloader, videoStickerInfo.resId);
                }

                @Override
                public void onFailure(int statusCode, String errorResponse) {
                    Log.v("VideoStickerInfoDownloadHelper", "VideoStickerInfoDownloadHelperonFailure");
                    VideoStickerDownloader.this.sendLoadedBroadcast(videoStickerInfo.resId, false);
                    VideoStickerDownloader.this.removeDownload(downloader, videoStickerInfo.resId);
                }

                @Override
                public void onStart() {
                    Log.v("VideoStickerInfoDownloadHelper", "VideoStickerInfoDownloadHelperonStart");
                }

                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                }
            });
        }
    }

    /**
     * Sends an ordered broadcast with ACTION_VIDEO_STICKER_DOWNLOADED, carrying the resId and a
     * success flag; no receiver permission is required.
     */
    private void sendLoadedBroadcast(int videoResId, boolean hasloaded) {
        Log.v("VideoStickerInfoDownloadHelper", "VideoStickerInfoDownloadHelperonSuccess" + videoResId + "hasload" + hasloaded);
        Intent mIntent = new Intent();
        mIntent.setAction(ActivityCameraNew.ACTION_VIDEO_STICKER_DOWNLOADED);
        mIntent.putExtra(ActivityCameraNew.EXTRA_VIDEO_RES_ID, videoResId);
        mIntent.putExtra(ActivityCameraNew.EXTRA_HAS_LOADED, hasloaded);
        VideoStickerCamApplication.appContext.sendOrderedBroadcast(mIntent, null);
    }

    /**
     * Linear scan over the resIds of downloads that have started and not yet finished or been
     * cleared.
     */
    public boolean isDownloading(int resId) {
        for (int i = 0; i < this.resIds.size(); i++) {
            if (this.resIds.get(i).intValue() == resId) {
                return true;
            }
        }
        return false;
    }
}
