/*
 * decodeSampled and decodeBitmap both use sampleSize to pick a power-of-two sample from the bounds
 * found in their first pass. blur copies the pixels into an int array and runs blurRowsTransposed
 * twice, first over the rows and then over the transposed columns, so one routine covers both
 * directions. The other helpers each wrap a single Bitmap or ContextCompat call.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap helpers: sampled decoding, scaling, centre crop, box blur and drawable loading.
 */
public class BitmapUtils {

    /**
     * Decodes an image no smaller than needed for maxWidth x maxHeight, sampled down by a power of
     * two. A stream can be read once, so the first stream gives the size and the second (of the
     * same image) the pixels. Both are closed. Returns null when the image cannot be decoded.
     */
    public static Bitmap decodeSampled(InputStream boundsStream, InputStream dataStream, int maxWidth, int maxHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(boundsStream, null, options);
            // When the bounds cannot be read, outWidth and outHeight are -1 and the sample stays
            // 1.
            options.inSampleSize = sampleSize(options.outWidth, options.outHeight, maxWidth, maxHeight);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeStream(dataStream, null, options);
        } finally {
            close(boundsStream);
            close(dataStream);
        }
    }

    /**
     * decodeSampled for encoded bytes (e.g. a JPEG from the camera): the first array gives the
     * size, the second the pixels.
     */
    public static Bitmap decodeBitmap(byte[] boundsData, byte[] data, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A null array throws NullPointerException here. Unlike decodeSampled, this method has no
        // try block, because nothing needs closing.
        BitmapFactory.decodeByteArray(boundsData, 0, boundsData.length, options);
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * The drawable of a resource, or null when there is no memory to load it. A missing resource
     * throws Resources.NotFoundException.
     */
    public static Drawable loadDrawable(Context context, int resId) {
        try {
            return ContextCompat.getDrawable(context, resId);
        } catch (OutOfMemoryError e) {
            DebugLog.logThrowable(e);
            return null;
        }
    }

    /**
     * The bitmap stretched to width x height, filtered.
     */
    public static Bitmap scale(Bitmap source, int width, int height) {
        // The aspect ratio is not kept, and filtering smooths the result when it shrinks.
        return Bitmap.createScaledBitmap(source, width, height, true);
    }

    /**
     * The width x height part from the middle of the bitmap, e.g. 540x960 from the centre of a
     * 1080x1920 one. Sizes larger than the bitmap are cut to it.
     */
    public static Bitmap cropCenter(Bitmap source, int width, int height) {
        // Each size is clamped between 1 and the source size, so a zero or negative size gives a
        // 1-pixel crop instead of an exception.
        int w = Math.max(1, Math.min(width, source.getWidth()));
        int h = Math.max(1, Math.min(height, source.getHeight()));
        // Odd leftovers round down, so the crop sits one pixel nearer the top-left corner.
        return Bitmap.createBitmap(source, (source.getWidth() - w) / 2, (source.getHeight() - h) / 2, w, h);
    }

    /**
     * A blurred copy of the bitmap: each pixel becomes the mean of the (2 * radius + 1) square
     * around it (a box blur, run along the rows and then the columns; edges repeat the border
     * pixels).
     */
    public static Bitmap blur(Bitmap source, int radius) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        // A radius of 0 or less returns an unblurred ARGB_8888 copy.
        if (radius > 0) {
            int[] transposed = new int[width * height];
            blurRowsTransposed(pixels, transposed, width, height, radius);
            // Width and height swap for the second call because its input is the transposed image,
            // and two transposes give back the original layout.
            blurRowsTransposed(transposed, pixels, height, width, radius);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Blurs each row of in (width x height) with a sliding window and writes the result
     * transposed into out (height x width), so a second call blurs the columns and turns the
     * image back.
     */
    private static void blurRowsTransposed(int[] in, int[] out, int width, int height, int radius) {
        // Example: a radius of 2 gives a 5-pixel window, and each output is the integer mean of
        // those 5 values in each channel.
        int window = radius * 2 + 1;
        int last = width - 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int sumA = 0, sumR = 0, sumG = 0, sumB = 0;
            // This fills the window for x = 0. Indices before the row start repeat the first
            // pixel, and indices past its end repeat the last pixel.
            for (int i = -radius; i <= radius; i++) {
                int p = in[row + Math.min(Math.max(i, 0), last)];
                // Alpha uses an unsigned shift so it stays within 0..255, while the other channels
                // are masked.
                sumA += p >>> 24;
                sumR += (p >> 16) & 0xff;
                sumG += (p >> 8) & 0xff;
                sumB += p & 0xff;
            }
            for (int x = 0; x < width; x++) {
                // Each sum is divided by the full window, so border repeats count in the mean like
                // any other pixel.
                out[x * height + y] = ((sumA / window) << 24) | ((sumR / window) << 16)
                        | ((sumG / window) << 8) | (sumB / window);
                // The window moves one step: the pixel at x - radius leaves and the one at x +
                // radius + 1 enters, both clamped to the row.
                int leaving = in[row + Math.max(x - radius, 0)];
                int entering = in[row + Math.min(x + radius + 1, last)];
                sumA += (entering >>> 24) - (leaving >>> 24);
                sumR += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                sumG += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                sumB += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    /**
     * The largest power of two that keeps the decoded image at least maxWidth x maxHeight, e.g. 2
     * for a 4000x3000 image and 1280x1280.
     */
    private static int sampleSize(int width, int height, int maxWidth, int maxHeight) {
        int sample = 1;
        // With no limit given, the image is decoded at full size.
        if (maxWidth <= 0 || maxHeight <= 0) {
            return sample;
        }
        // Both sides must still reach their limit after halving. Example: for 4000x3000 and a
        // 500x500 limit, 2000x1500 and 1000x750 pass but 500x375 does not, so the sample is 4.
        while (width / (sample * 2) >= maxWidth && height / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        return sample;
    }

    private static void close(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // A failed close is only logged, so it cannot hide the decode result.
                DebugLog.logThrowable(e);
            }
        }
    }
}
