/*
 * doInBackground reads the screen size from the first context, publishes 0 and 100 as progress,
 * scales and converts the bitmap, and keeps any Throwable instead of letting it escape.
 * onPostExecute then reports either the error or the bitmap. The callback is read on the UI thread
 * at each report, so it can still be set or changed after execute.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.DisplayMetrics;

/**
 * Prepares a picked photo off the UI thread: scales it down so its longer side is at most the
 * screen's longer side (1280 px without a context) and makes it an ARGB_8888 bitmap. The callback
 * runs on the UI thread.
 */
public class BitmapLoadTask extends AsyncTask<Context, Integer, Bitmap> {

    public interface LoadCallback {
        void onLoaded(Bitmap bitmap, int id);

        void onProgress(int progress);

        void onError(Throwable t);
    }

    private static final int DEFAULT_MAX_SIDE = 1280;

    private final Bitmap source;
    private LoadCallback callback;
    private Throwable error;

    public BitmapLoadTask(Bitmap source) {
        this.source = source;
    }

    public void setCallback(LoadCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Bitmap doInBackground(Context... contexts) {
        try {
            if (source == null) {
                throw new IllegalArgumentException("no bitmap to load");
            }
            int maxSide = DEFAULT_MAX_SIDE;
            // Without a usable context, the 1280 px limit stays.
            if (contexts != null && contexts.length > 0 && contexts[0] != null) {
                DisplayMetrics dm = contexts[0].getResources().getDisplayMetrics();
                maxSide = Math.max(dm.widthPixels, dm.heightPixels);
            }
            publishProgress(0);
            Bitmap bitmap = source;
            int longer = Math.max(source.getWidth(), source.getHeight());
            if (longer > maxSide) {
                // Example: a 4000x3000 photo on a 1920x1080 screen gives a scale of 1920 / 4000 =
                // 0.48, so the result is 1920x1440.
                float scale = maxSide / (float) longer;
                bitmap = Bitmap.createScaledBitmap(source, Math.max(1, Math.round(source.getWidth() * scale)),
                        Math.max(1, Math.round(source.getHeight() * scale)), true);
            }
            // A photo that is already small enough and in ARGB_8888 is returned as the same
            // object, not as a copy.
            if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            }
            publishProgress(100);
            return bitmap;
        } catch (Throwable t) {
            error = t;
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (callback != null && values != null && values.length > 0) {
            callback.onProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (callback == null) {
            return;
        }
        if (error != null) {
            callback.onError(error);
        } else {
            // The id passed is always 0.
            callback.onLoaded(bitmap, 0);
        }
    }
}
