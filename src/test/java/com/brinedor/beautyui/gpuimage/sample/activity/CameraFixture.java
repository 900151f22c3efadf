/*
 * A JUnit rule used by the camera tests, built on StickerFixture's fresh sticker catalogue.
 * before() creates a home activity with camera and audio permissions granted. start() builds
 * ActivityCameraNew from the intent that home last started, then gives the looper and the camera's
 * real threads time to settle. hold, photo and touch send raw touch events to the capture button,
 * either held past the long-press timeout to record or tapped for a photo.
 */
package com.brinedor.beautyui.gpuimage.sample.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.brinedor.snapfilters.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import unnamed.StickerFixture;

/**
 * Test fixture of the camera screen: the fresh sticker catalogue of StickerFixture and a screen
 * that starts the camera (home), with the permissions the home screen asks for granted.
 */
public class CameraFixture extends StickerFixture {

    /**
     * The home activity is replaced before every test; the launch methods are called on it and
     * start() reads the intent it recorded.
     */
    public Activity home;

    @Override
    protected void before() throws Exception {
        // The parent's setup runs first, so the sticker catalogue exists before any screen is
        // built.
        super.before();
        home = caller();
    }

    /** A screen that starts the camera, with the permissions the home screen asks for granted. */
    public static Activity caller() {
        // Permissions are granted before the activity is built, so the camera screen sees them
        // from its first check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Starts the camera with the intent its launcher gave the calling screen. */
    public static ActivityCameraNew start(Activity home) throws Exception {
        // This consumes the intent, so each start needs its own preceding launch on the same home
        // activity.
        ActivityCameraNew camera = Robolectric.buildActivity(ActivityCameraNew.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // the microphone probe starts 1 s after the camera is set up and reports from its thread
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        settle();
        return camera;
    }

    public static void settle() throws InterruptedException {
        // 25 rounds of idle and a 20 ms sleep give about 0.5 s of real time, so work posted from
        // background threads reaches the main looper and runs.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Holds the capture button past the long-press time for a take of about ms milliseconds. */
    public static void hold(View button, long ms) throws InterruptedException {
        touch(button, MotionEvent.ACTION_DOWN);
        // Idling the looper 50 ms past the long-press timeout fires the delayed long-press check,
        // which starts recording.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        // The sleep is real time because recording runs on real threads that the looper's clock
        // does not drive.
        Thread.sleep(ms);
        touch(button, MotionEvent.ACTION_UP);
    }

    /** Taps the capture button and gives the intent of the screen that the photo opens. */
    public static Intent photo(ActivityCameraNew camera) throws Exception {
        View button = camera.findViewById(R.id.button_continous_record);
        // Sending down and then up with no idle in between never reaches the long-press delay, so
        // it counts as a tap.
        touch(button, MotionEvent.ACTION_DOWN);
        touch(button, MotionEvent.ACTION_UP);
        await("the player", () -> shadowOf(camera).peekNextStartedActivity() != null);
        return shadowOf(camera).getNextStartedActivity();
    }

    public static void touch(View view, int action) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the point (10, 10) lies inside the view.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
    }
}
