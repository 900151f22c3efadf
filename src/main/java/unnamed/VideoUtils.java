/*
 * Reads a media file's duration through MediaMetadataRetriever, from an asset or a file path, and
 * turns every failure into 0.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import java.io.IOException;

/**
 * Reads facts of a video file.
 */
public class VideoUtils {
    private static final String TAG = "VideoUtils";

    /**
     * Duration of the video (or sound) file in milliseconds, or 0 when it cannot be read. A path
     * starting with "assets/" is read from the app's assets.
     */
    public static long getDuration(Context context, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (path.startsWith("assets/")) {
                // "assets/clip.mp4" opens as clip.mp4; an asset is a range inside the APK, so its
                // offset and length are passed along with the descriptor.
                AssetFileDescriptor afd = context.getAssets().openFd(path.substring("assets/".length()));
                retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            } else {
                retriever.setDataSource(path);
            }
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration != null ? Long.parseLong(duration) : 0;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "no duration for " + path, e);
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // already released
            }
        }
    }
}
