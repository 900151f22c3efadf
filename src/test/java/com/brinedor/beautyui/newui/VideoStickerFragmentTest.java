/*
 * Robolectric tests that drive the video-sticker camera screen through its record button, ratio
 * button, preview swipes, back key and sticker gallery picker. They check toasts, dialogs, started
 * activities, saved movie files and stored preferences. Every test gets its camera from
 * liveCamera, which launches from the CameraFixture rule's home activity, and the TemporaryFolder
 * rule supplies files for picked photos. Two nested shadows replace AudioRecord and
 * MediaStore.Images.Media, but only in the tests that name them in @Config. BusyMicrophoneShadow
 * keeps its state in a static flag, which the test that sets it always clears in finally.
 */
package com.brinedor.beautyui.newui;

import static com.brinedor.beautyui.gpuimage.sample.activity.CameraFixture.hold;
import static com.brinedor.beautyui.gpuimage.sample.activity.CameraFixture.photo;
import static com.brinedor.beautyui.gpuimage.sample.activity.CameraFixture.start;
import static com.brinedor.beautyui.gpuimage.sample.activity.CameraFixture.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.AudioRecord;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.brinedor.beautyui.gpuimage.sample.activity.ActivityCameraNew;
import com.brinedor.beautyui.gpuimage.sample.activity.CameraFixture;
import com.brinedor.prismalib.camera.PrismaSinglePhotoSelectorActivity;
import com.brinedor.snapfilters.R;
import com.brinedor.tiezhicam.VideoStickerInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;

import unnamed.FilterPrefs;
import unnamed.NetworkStatus;
import unnamed.StickerFixture;
import unnamed.StickerRepository;
import unnamed.StorageDirs;

@RunWith(RobolectricTestRunner.class)
public class VideoStickerFragmentTest {

    @Rule
    public CameraFixture fixture = new CameraFixture();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each call builds a new camera activity from the same home activity with request code 1111,
     * so a test that calls it twice can check what a fresh camera keeps from the previous one.
     */
    private ActivityCameraNew liveCamera() throws Exception {
        ActivityCameraNew.launchCamera(fixture.home, 1111);
        return start(fixture.home);
    }

    /**
     * A take counts as kept or deleted only by the number of files ending in .mp4 in the media
     * directory; other files there are ignored.
     */
    private static int movies(Activity activity) {
        File[] files = StorageDirs.getMediaDir(activity).listFiles();
        int n = 0;
        for (File f : files) {
            n += f.getName().endsWith(".mp4") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void shortTakeIsDroppedAndTheNextTakeRecords() throws Exception {
        final ActivityCameraNew camera = liveCamera();
        View button = camera.findViewById(R.id.button_continous_record);
        // The first hold is the short take; it must be refused with the too-short toast and start
        // no player.
        hold(button, 0);
        assertEquals(camera.getString(R.string.video_too_short), ShadowToast.getTextOfLatestToast());
        // The deletion is polled rather than asserted at once, because it may finish after the
        // toast has been shown.
        StickerFixture.await("the short take deleted", () -> movies(camera) == 0);
        assertNull(shadowOf(camera).getNextStartedActivity());

        // The second, longer hold must record, which shows that the dropped take left nothing
        // blocking the button.
        hold(button, 700);
        StickerFixture.await("the player", () -> shadowOf(camera).peekNextStartedActivity() != null);
        // The player's movie_name extra must name a real file, and it must be the only .mp4, so
        // the dropped take never reappears.
        assertTrue(new File(shadowOf(camera).getNextStartedActivity().getStringExtra("movie_name")).isFile());
        assertEquals(1, movies(camera));
    }

    /** A microphone that another app may hold: while it is busy, a recorder does not open; else it reads silence. */
    @Implements(AudioRecord.class)
    public static class BusyMicrophoneShadow {
        /**
         * Static because Robolectric creates the shadow instance itself, so the test has no handle
         * to it; the flag outlives a test unless it is cleared.
         */
        static boolean busy;

        @Implementation
        protected int getState() {
            // While busy, reporting STATE_UNINITIALIZED is how an AudioRecord that failed to open
            // looks to its caller.
            return busy ? AudioRecord.STATE_UNINITIALIZED : AudioRecord.STATE_INITIALIZED;
        }

        @Implementation
        protected int native_read_in_direct_buffer(Object buffer, int size, boolean blocking) {
            // Reports the whole requested size as read without touching the buffer, so the
            // recording loop never meets a short or failed read.
            return size;
        }
    }

    @Test
    @Config(shadows = BusyMicrophoneShadow.class)
    public void takesThatCannotStartLeaveTheCameraReady() throws Exception {
        try {
            // held from the start: the microphone check fails, and a hold only asks for the permission
            BusyMicrophoneShadow.busy = true;
            ActivityCameraNew camera = liveCamera();
            hold(camera.findViewById(R.id.button_continous_record), 0);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            // The ratio button staying enabled shows that the refused take did not leave the
            // screen in its recording state.
            assertTrue(camera.findViewById(R.id.btn_video_ratio).isEnabled());

            // taken after the check: the take fails, and once it is free the next take records
            BusyMicrophoneShadow.busy = false;
            final ActivityCameraNew next = liveCamera();
            View button = next.findViewById(R.id.button_continous_record);
            // The flag is set only after the camera opened, so its opening microphone check passed
            // and only the take itself meets the busy microphone.
            BusyMicrophoneShadow.busy = true;
            hold(button, 0);
            assertEquals(next.getString(R.string.record_fail_toast), ShadowToast.getTextOfLatestToast());
            BusyMicrophoneShadow.busy = false;
            CameraFixture.settle();
            hold(button, 700);
            StickerFixture.await("the player", () -> shadowOf(next).peekNextStartedActivity() != null);
        } finally {
            // Cleared in finally so that a failed assertion cannot leave the static flag set for
            // later tests.
            BusyMicrophoneShadow.busy = false;
        }
    }

    @Test
    public void takeStopsByItselfWhenTheRingIsFull() throws Exception {
        final ActivityCameraNew camera = liveCamera();
        View button = camera.findViewById(R.id.button_continous_record);
        // Only ACTION_DOWN is sent and never an UP, so the take can end only by stopping itself.
        touch(button, MotionEvent.ACTION_DOWN);
        // Idling the main looper 50 ms past the long-press timeout makes the press count as a long
        // press, which starts recording.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        // Looper idling does not advance real time, so a real sleep gives the recording work time
        // to get going before the frames are drawn.
        Thread.sleep(600);
        // the ring advances one step per frame (every 10 ms, 1801 frames for 18 s); Robolectric
        // draws no frames, so the test draws them
        Canvas frame = new Canvas(Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 1801; i++) {
            button.draw(frame);
        }
        // With no UP ever sent, the player starting proves the full ring ended the take.
        StickerFixture.await("the player", () -> shadowOf(camera).peekNextStartedActivity() != null);
    }

    @Test
    public void ratioButtonChangesTheFrameOfPhotosAndIsKept() throws Exception {
        ActivityCameraNew camera = liveCamera();
        // One click from the default frame selects 1:1, which the photo's CAPTURE_RADIO of 1.0 and
        // its square bitmap both confirm.
        camera.findViewById(R.id.btn_video_ratio).performClick();
        Intent player = photo(camera);
        assertEquals(1.0f, player.getFloatExtra("CAPTURE_RADIO", 0), 0f);
        Bitmap square = BitmapFactory.decodeFile(player.getStringExtra("capturephotopath"));
        assertEquals(square.getWidth(), square.getHeight());

        // the next camera opens in the kept 1:1 frame; then 1:1 -> PIP -> full screen
        camera = liveCamera();
        // The top mask being visible shows the new camera opened in the 1:1 frame it kept.
        assertEquals(View.VISIBLE, camera.findViewById(R.id.topmaskview).getVisibility());
        camera.findViewById(R.id.btn_video_ratio).performClick();
        camera.findViewById(R.id.btn_video_ratio).performClick();
        View preview = camera.findViewById(R.id.videosticker_afl);
        // In full screen the capture ratio must equal the preview's own width over height; the
        // 0.0001 tolerance absorbs float division.
        assertEquals((float) preview.getWidth() / preview.getHeight(), photo(camera).getFloatExtra("CAPTURE_RADIO", 0), 0.0001f);
        assertEquals(View.GONE, camera.findViewById(R.id.topmaskview).getVisibility());
    }

    @Test
    public void swipeOnThePreviewChangesTheFilterAndKeepsIt() throws Exception {
        ActivityCameraNew camera = liveCamera();
        String origin = camera.getString(R.string.origin);
        // The stored filter name falls back to origin when nothing is stored, so a fresh install
        // starts unfiltered.
        assertEquals(origin, FilterPrefs.getString(FilterPrefs.KEY_VIDEO_FILTER, camera, origin));
        View preview = camera.findViewById(R.id.videosticker_surfaceView);
        long t = SystemClock.uptimeMillis();
        // A 20 ms horizontal drag at y 300 from x 300 through 200 to 100: a 200 px leftward swipe
        // with no vertical movement.
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 300, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 300, 0));
        String swiped = FilterPrefs.getString(FilterPrefs.KEY_VIDEO_FILTER, camera, origin);
        assertNotEquals(origin, swiped);

        // A new camera must not overwrite the stored filter while it opens; the preference is read
        // again after it starts.
        liveCamera();
        assertEquals(swiped, FilterPrefs.getString(FilterPrefs.KEY_VIDEO_FILTER, camera, origin));
    }

    @Test
    public void backClosesAnOpenPanelBeforeTheCamera() throws Exception {
        ActivityCameraNew camera = liveCamera();
        camera.findViewById(R.id.btn_filter).performClick();
        assertEquals(View.VISIBLE, camera.findViewById(R.id.filtertoolcontianer).getVisibility());
        // The first back closes only the filter panel; it is polled because the panel may animate
        // out.
        back(camera);
        StickerFixture.await("the panel closed", () -> camera.findViewById(R.id.filtertoolcontianer).getVisibility() == View.GONE);
        assertFalse(camera.isFinishing());
        back(camera);
        // With no panel open, the second back finishes the camera.
        assertTrue(camera.isFinishing());
    }

    /**
     * Sends both DOWN and UP like a real key press, since back handling may act on the UP.
     */
    private static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Robolectric's MediaStore gives a blank bitmap; this one decodes the picked file as Android does. */
    @Implements(MediaStore.Images.Media.class)
    public static class DecodingImagesShadow {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // The stream is closed by try-with-resources; BitmapFactory returns null for data it
            // cannot decode.
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = DecodingImagesShadow.class)
    public void galleryFaceBecomesAStickerAndAPhotoWithoutFaceIsRefused() throws Exception {
        // NetworkStatus is started against the home activity and stopped in finally, so a failure
        // does not leave it running.
        NetworkStatus.getInstance().start(fixture.home);
        try {
            ActivityCameraNew.launch(fixture.home, 13, 1111);
            ActivityCameraNew camera = start(fixture.home);
            ViewPager pager = StickerFixture.openStickers(camera);

            pick(camera, pager, picture(true));
            StickerFixture.await("the face sticker", () -> StickerRepository.getInstance().galleryStickers.size() == 1);
            VideoStickerInfo face = StickerRepository.getInstance().galleryStickers.get(0);
            // The first gallery sticker gets resId 1 and an icon file named icon_1.jpg, and its
            // face image is written to disk.
            assertEquals(1, face.resId);
            assertTrue(new File(face.icon).getName().equals("icon_1.jpg") && new File(face.icon).isFile());
            assertTrue(new File(face.baseInfo.faceSwapInfos.get(0).imagePath).isFile());
            StickerFixture.await("the sticker in the grid", () -> StickerFixture.cell(pager, 1) != null);

            pick(camera, pager, picture(false));
            StickerFixture.await("the no-face dialog", () -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.surebutton) != null);
            // The refused photo must not add a second gallery sticker.
            assertEquals(1, StickerRepository.getInstance().galleryStickers.size());
        } finally {
            NetworkStatus.getInstance().stop();
        }
    }

    /**
     * Taps the cell StickerFixture.cell finds for -1000, which must open the photo selector, then
     * answers that request with RESULT_OK and the photo's Uri as the selector would.
     */
    private void pick(ActivityCameraNew camera, ViewPager pager, Uri photo) {
        StickerFixture.tap(StickerFixture.cell(pager, -1000));
        ShadowActivity.IntentForResult picker = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(PrismaSinglePhotoSelectorActivity.class.getName(), picker.intent.getComponent().getClassName());
        shadowOf(camera).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(photo));
    }

    /** A photo with a skin-coloured oval on blue, or blue alone. */
    private Uri picture(boolean withFace) throws Exception {
        // 120 x 160 blue picture; the oval spans (30,40)-(90,120), 60 x 80 px centred at (60,80),
        // which is the middle of the picture.
        Bitmap bitmap = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(40, 70, 160));
        if (withFace) {
            Paint skin = new Paint();
            skin.setColor(Color.rgb(0xE0, 0xAC, 0x8A));
            canvas.drawOval(new RectF(30, 40, 90, 120), skin);
        }
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the oval's colour reaches the decoder unchanged; the quality
            // argument does not apply to PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A file Uri, which DecodingImagesShadow opens through the ContentResolver.
        return Uri.fromFile(file);
    }
}
