/*
 * Builds a four-colour JPEG, makes the back camera hand it out on takePicture, and reads and
 * compares quarter colours of the pictures that come out. backCameraShooting must run before a
 * camera screen opens: it sets the shared static JPEG that ShadowJpegCamera returns and the camera
 * info that turns the shot by 90 degrees. The JPEG only arrives through a main-looper post, so
 * waitFor, or an idle of the looper, is what delivers it.
 */
package com.brinedor.prismalib.camera;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Test photos of the art-style screens, a back camera that shoots one of them, and a wait that lets
 * the screens' worker threads and timers run.
 */
final class PrismaPhotos {

    /**
     * Robolectric's camera shadow answers only the 3-argument takePicture; the screen calls the
     * 4-argument one, which this shadow answers as a device does: the JPEG comes on the main thread.
     */
    @Implements(Camera.class)
    public static class ShadowJpegCamera extends ShadowCamera {
        /**
         * Static, so every shadowed camera returns the JPEG set last; it is null until
         * backCameraShooting runs.
         */
        static byte[] jpeg;
        @RealObject
        private Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback postview, final Camera.PictureCallback jpegCallback) {
            if (shutter != null) {
                shutter.onShutter();
            }
            // Posted rather than called, so the JPEG arrives after takePicture returns and only
            // when the main looper runs.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    jpegCallback.onPictureTaken(jpeg, camera);
                }
            });
        }
    }

    /** A back camera (turned 90 degrees, as on a phone) whose shots are the given JPEG. */
    static void backCameraShooting(byte[] jpeg) {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // Registered as camera id 0, with the turn of 90 degrees the screen must undo.
        ShadowCamera.addCameraInfo(0, back);
        ShadowJpegCamera.jpeg = jpeg;
    }

    /** The four quarters of the test photo, top-left, top-right, bottom-left, bottom-right. */
    static final int[] QUARTERS = {Color.rgb(200, 40, 100), Color.rgb(30, 160, 220),
            Color.rgb(100, 220, 40), Color.rgb(240, 240, 240)};

    private PrismaPhotos() {
    }

    /** A JPEG of a w x h photo whose quarters have the QUARTERS colours. */
    static byte[] jpeg(int w, int h) {
        Bitmap photo = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        Paint paint = new Paint();
        for (int i = 0; i < 4; i++) {
            paint.setColor(QUARTERS[i]);
            // For w = 240 and h = 160, quarter 3 gives left 120 and top 80, so it covers the
            // bottom-right 120 x 80.
            int left = i % 2 * w / 2, top = i / 2 * h / 2;
            canvas.drawRect(left, top, left + w / 2, top + h / 2, paint);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 keeps colours close, but JPEG is still lossy, which is why the checks use
        // near.
        photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    /** The colour at the centre of quarter i of a picture. */
    static int quarterCentre(Bitmap picture, int i) {
        // For a 160 x 240 picture, quarter 3 reads pixel (120, 180).
        return picture.getPixel(picture.getWidth() * (1 + 2 * (i % 2)) / 4,
                picture.getHeight() * (1 + 2 * (i / 2)) / 4);
    }

    static boolean near(int expected, int actual) {
        // Each of red, green and blue may differ by up to 8 inclusive; alpha is not compared.
        return Math.abs(Color.red(expected) - Color.red(actual)) <= 8
                && Math.abs(Color.green(expected) - Color.green(actual)) <= 8
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 8;
    }

    /** Runs the main looper, 100 ms of its clock per real 20 ms, until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The limit is 20 s of real time; the condition is checked before each sleep, so one that
        // already holds returns at once, and the final assert fails with "timed out" otherwise.
        long end = System.nanoTime() + 20_000_000_000L;
        while (!condition.call() && System.nanoTime() < end) {
            Thread.sleep(20);
            // Each round moves the looper clock 100 ms, so delayed posts and the screens' timers
            // fire five times faster than real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("timed out", condition.call());
    }
}
