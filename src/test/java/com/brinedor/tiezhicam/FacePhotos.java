/*
 * Face photos are drawn in memory and written as PNG, so their colours come back exact unless a
 * screen re-encodes them; near then allows a small drift. waitFor, started and settle all drive
 * the main looper from the test thread, while the screens' worker threads run on their own.
 */
package com.brinedor.tiezhicam;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * Test photos for the face swap screens: skin-coloured ovals ("faces") on a blue background,
 * and a wait that runs the main looper while the screens' worker threads finish.
 */
public final class FacePhotos {

    /**
     * The blue background differs from both skin colours in every channel, so a face pixel is
     * never taken for background.
     */
    public static final int BACKGROUND = Color.rgb(40, 80, 200);
    public static final int SKIN_A = Color.rgb(224, 172, 138);
    public static final int SKIN_B = Color.rgb(198, 134, 66);

    private FacePhotos() {
    }

    /** True when each colour channel of a and b differs by less than 8 (decoding, JPEG). */
    public static boolean near(int a, int b) {
        // Shifts 0, 8 and 16 read blue, green and red; alpha is never compared. Example: SKIN_A
        // against rgb(224, 172, 145) differs by 7 in blue and is near, against rgb(224, 172, 146)
        // by 8 and is not.
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs(((a >> shift) & 0xff) - ((b >> shift) & 0xff)) >= 8) {
                return false;
            }
        }
        return true;
    }

    /** A w x h photo with one filled oval of colours[i] in each box faces[i]. */
    public static Bitmap photo(int w, int h, Rect[] faces, int[] colours) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(BACKGROUND);
        Paint paint = new Paint();
        // faces and colours go in pairs by index, so colours must be at least as long as faces.
        for (int i = 0; i < faces.length; i++) {
            paint.setColor(colours[i]);
            canvas.drawOval(new RectF(faces[i]), paint);
        }
        return bitmap;
    }

    /** Writes the bitmap as a PNG file and returns its file:// Uri, as a picker hands it on. */
    public static Uri save(Bitmap bitmap, File file) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so every pixel value survives into the file.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return Uri.fromFile(file);
    }

    /** Runs the main looper until the condition holds (at most 20 s). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // idle() runs only tasks that are due now and does not move the clock, unlike
            // PrismaPhotos.waitFor, so delayed posts are not run by this wait.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }

    /**
     * Waits (running the main looper) until an activity of the given class is started, dropping
     * the other starts seen meanwhile, and returns its intent.
     */
    public static Intent started(final Activity activity, final Class<?> screen) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Intent intent;
                // Drains the queue of started intents and drops those without a component or of
                // another class; it stops draining once a match is found, so later starts stay
                // queued.
                while (found[0] == null && (intent = shadowOf(activity).getNextStartedActivity()) != null) {
                    if (intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName())) {
                        found[0] = intent;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** Lets worker threads run out and runs what they posted. */
    public static void settle() throws Exception {
        // About 600 ms of real time in 30 steps, idling the main looper after each.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
