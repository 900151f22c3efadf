/*
 * Runs as an AsyncTask. onPreExecute calls StartProcessing; doInBackground decodes each uri
 * through BitmapUtils, reads its EXIF rotation, and scales and turns the bitmap in one matrix
 * pass; onPostExecute passes the list, or null on any failure, to DidProcessed. setListener,
 * setUris and setImageSize must be called before execute.
 */
package unnamed;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;

import com.brinedor.selfieplus.application.VideoStickerCamApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Loads photos for a collage off the UI thread: each uri is decoded, turned upright by its EXIF
 * orientation and scaled to fit the image size. Also turns an EXIF orientation into degrees.
 */
public class ExifHelper extends AsyncTask<ArrayList<Uri>, Integer, ArrayList<Bitmap>> {

    public interface OnProcessListener {
        /**
         * This task always passes 0 as backgroundColorIndex.
         */
        void StartProcessing(int backgroundColorIndex);

        void DidProcessed(ArrayList<Bitmap> bitmaps, int backgroundColorIndex);
    }

    private OnProcessListener listener;
    private ArrayList<Uri> uris;
    /**
     * 1024 px unless setImageSize is called first.
     */
    private int imageSize = 1024;

    /** Degrees to turn an image clockwise for an EXIF orientation value (0 when none). */
    public static float orientationToDegrees(int exifOrientation) {
        // Only the plain rotations map to degrees; flipped or transposed orientations and unknown
        // values give 0.
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90f;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180f;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270f;
            default:
                return 0f;
        }
    }

    public void setListener(OnProcessListener listener) {
        this.listener = listener;
    }

    public void setUris(ArrayList<Uri> uris) {
        this.uris = uris;
    }

    /** Longest side in px of each loaded photo. */
    public void setImageSize(int maxSide) {
        this.imageSize = maxSide;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.StartProcessing(0);
        }
    }

    /** Null when a photo cannot be read. */
    @Override
    protected ArrayList<Bitmap> doInBackground(ArrayList<Uri>... params) {
        // A list passed to execute takes precedence over the one set by setUris.
        ArrayList<Uri> list = (params != null && params.length > 0 && params[0] != null) ? params[0] : uris;
        if (list == null) {
            return null;
        }
        ContentResolver resolver = VideoStickerCamApplication.appContext.getContentResolver();
        ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
        try {
            for (Uri uri : list) {
                // Two separate streams of the same uri are opened, one per argument.
                Bitmap bitmap = BitmapUtils.decodeSampled(resolver.openInputStream(uri),
                        resolver.openInputStream(uri), imageSize, imageSize);
                if (bitmap == null) {
                    // One photo that cannot be decoded fails the whole batch, so the listener gets
                    // null rather than a shorter list.
                    return null;
                }
                int degrees = readRotation(resolver, uri);
                // Only shrinks: with imageSize 960, a 1920x1080 decode gives scale 0.5, while a
                // 600x400 decode keeps scale 1.
                float scale = Math.min(1f, (float) imageSize / Math.max(bitmap.getWidth(), bitmap.getHeight()));
                if (degrees != 0 || scale < 1f) {
                    Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale);
                    // Scaling comes first, then the turn, so a 90-degree turn makes that 960x540
                    // result 540x960.
                    matrix.postRotate(degrees);
                    // A new bitmap is made only when something changes; the filter flag smooths
                    // the scaled pixels.
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                }
                bitmaps.add(bitmap);
            }
        } catch (IOException e) {
            DebugLog.logThrowable(e);
            return null;
        }
        return bitmaps;
    }

    @Override
    protected void onPostExecute(ArrayList<Bitmap> bitmaps) {
        if (listener != null) {
            listener.DidProcessed(bitmaps, 0);
        }
    }

    /** Degrees to turn the image at the uri upright, by its EXIF orientation (0 when unreadable). */
    static int readRotation(ContentResolver resolver, Uri uri) {
        InputStream in = null;
        try {
            in = resolver.openInputStream(uri);
            if (in == null) {
                return 0;
            }
            ExifInterface exif = new ExifInterface(in);
            return (int) orientationToDegrees(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL));
        } catch (IOException e) {
            // An unreadable stream or EXIF block counts as upright.
            return 0;
        } finally {
            // Closed in every case, including the early returns.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
