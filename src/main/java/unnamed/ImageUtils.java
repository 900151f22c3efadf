/*
 * Two helpers: blend builds a new picture from two pictures, and shareImage passes a saved
 * picture's address to the share screen. blend works one row at a time with two reusable int
 * buffers, so besides the result it only needs two rows of memory plus any scaled copy.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.brinedor.fotobeauty.NewPhotoShareActivity;

/**
 * Picture helpers of the art-style screens.
 */
public class ImageUtils {

    /**
     * The styled picture's light and texture in the source picture's colours: the styled image is
     * scaled to the source size, then each pixel takes its brightness (luma) from the styled image
     * and its colour (chroma) from the source. Returns null when either picture is missing.
     */
    public static Bitmap blend(Bitmap source, Bitmap styled) {
        if (source == null || styled == null) {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        // A styled picture that already has the source size is used as it is; otherwise a
        // filtered, scaled copy is made and recycled at the end.
        Bitmap scaled = styled.getWidth() == width && styled.getHeight() == height
                ? styled : Bitmap.createScaledBitmap(styled, width, height, true);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] sourceRow = new int[width];
        int[] styledRow = new int[width];
        for (int y = 0; y < height; y++) {
            source.getPixels(sourceRow, 0, width, 0, y, width, 1);
            scaled.getPixels(styledRow, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                int s = sourceRow[x];
                int t = styledRow[x];
                int sr = Color.red(s), sg = Color.green(s), sb = Color.blue(s);
                // Chroma of the source pixel in full-range YCbCr (JPEG coefficients); it is kept,
                // and the source's own luma is thrown away.
                double cb = -0.168736 * sr - 0.331264 * sg + 0.5 * sb;
                double cr = 0.5 * sr - 0.418688 * sg - 0.081312 * sb;
                double luma = 0.299 * Color.red(t) + 0.587 * Color.green(t) + 0.114 * Color.blue(t);
                // Converts back from YCbCr to RGB using the styled luma. Example: a red source
                // pixel (255,0,0) gives cb -43.0 and cr 127.5; with a grey styled pixel of 100, r
                // = 278.8 clamps to 255, and g = 23.8 and b = 23.8 round to 24, giving
                // (255,24,24).
                int r = clamp(luma + 1.402 * cr);
                int g = clamp(luma - 0.344136 * cb - 0.714136 * cr);
                int b = clamp(luma + 1.772 * cb);
                // The result overwrites the source buffer, which is free once this pixel's chroma
                // is taken; alpha is always 255, so any transparency in either input is lost.
                sourceRow[x] = Color.argb(255, r, g, b);
            }
            result.setPixels(sourceRow, 0, width, 0, y, width, 1);
        }
        if (scaled != styled) {
            scaled.recycle();
        }
        return result;
    }

    /**
     * Keeps a channel in 0..255 and rounds to the nearest whole number: 278.8 gives 255, -3.2
     * gives 0, 23.75 gives 24.
     */
    private static int clamp(double value) {
        if (value < 0) {
            return 0;
        }
        if (value > 255) {
            return 255;
        }
        return (int) Math.round(value);
    }

    /**
     * Opens the share screen for the saved picture.
     */
    public static void shareImage(Uri uri, Activity activity) {
        Intent intent = new Intent(activity, NewPhotoShareActivity.class);
        // The share screen reads the address as text under this key.
        intent.putExtra("PhotoShareActivity_ToShareImageUri", uri.toString());
        activity.startActivity(intent);
    }
}
