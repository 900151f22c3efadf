package com.brinedor.beautyui.gpuimage.sample.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinedor.faceswap.FaceSwapHandleActivity;
import com.brinedor.faceswap.SnapCosplayActivity;
import com.brinedor.snapfilters.R;
import com.brinedor.tiezhicam.VideoStickerIconItemView;
import com.brinedor.tiezhicam.VideoStickerInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import unnamed.PhotoManager;
import unnamed.PrefsHelper;
import unnamed.ScreenSizeHelper;
import unnamed.StickerDownloadServer;
import unnamed.StickerFixture;

@RunWith(RobolectricTestRunner.class)
public class ActivityCameraNewTest {

    @Rule
    public StickerFixture stickers = new StickerFixture();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Activity home;

    @Before
    public void setUp() {
        home = caller();
    }

    /** A screen that starts the camera, with the permissions the home screen asks for granted. */
    public static Activity caller() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private ActivityCameraNew start() throws Exception {
        return start(home);
    }

    /** Starts the camera with the intent its launcher gave the calling screen. */
    public static ActivityCameraNew start(Activity home) throws Exception {
        ActivityCameraNew camera = Robolectric.buildActivity(ActivityCameraNew.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // the microphone probe starts 1 s after the camera is set up and reports from its thread
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        settle();
        return camera;
    }

    public static void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Holds the capture button past the long-press time for a take of about ms milliseconds. */
    public static void hold(View button, long ms) throws InterruptedException {
        touch(button, MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        Thread.sleep(ms);
        touch(button, MotionEvent.ACTION_UP);
    }

    public static void touch(View view, int action) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
    }

    @Test
    public void liveCameraOpensAtTheGroupItWasAskedFor() throws Exception {
        ActivityCameraNew.launch(home, 14, 1111);
        ViewPager pager = (ViewPager) start().findViewById(R.id.videostickerviewpager);
        assertEquals("Cute", pager.getAdapter().getPageTitle(pager.getCurrentItem()));

        ActivityCameraNew.launchCamera(home, 1111);
        pager = (ViewPager) start().findViewById(R.id.videostickerviewpager);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void holdingCaptureRecordsATakeThatOpensInThePlayer() throws Exception {
        ActivityCameraNew.launchCamera(home, 1111);
        final ActivityCameraNew camera = start();
        hold(camera.findViewById(R.id.button_continous_record), 800);
        StickerFixture.await("the player", () -> shadowOf(camera).peekNextStartedActivity() != null);

        Intent player = shadowOf(camera).getNextStartedActivity();
        assertEquals(ActivityMediaPlayerNew.class.getName(), player.getComponent().getClassName());
        File movie = new File(player.getStringExtra("movie_name"));
        assertTrue(movie.getName().endsWith(".mp4"));
        assertTrue(movie.length() > 0);
        assertEquals(0.75f, player.getFloatExtra("CAPTURE_RADIO", 0), 0f);
    }

    @Test
    public void tappingCaptureSavesAPhotoThatOpensInThePlayer() throws Exception {
        ActivityCameraNew.launchRealtime(home, 1111);
        final ActivityCameraNew camera = start();
        View button = camera.findViewById(R.id.button_continous_record);
        touch(button, MotionEvent.ACTION_DOWN);
        touch(button, MotionEvent.ACTION_UP);
        StickerFixture.await("the player", () -> shadowOf(camera).peekNextStartedActivity() != null);

        Intent player = shadowOf(camera).getNextStartedActivity();
        assertEquals(ActivityMediaPlayerNew.class.getName(), player.getComponent().getClassName());
        Bitmap photo = BitmapFactory.decodeFile(player.getStringExtra("capturephotopath"));
        View preview = camera.findViewById(R.id.videosticker_surfaceView);
        assertEquals(preview.getWidth(), photo.getWidth());
        assertEquals(preview.getWidth() * 4 / 3, photo.getHeight());
        assertEquals(0.75f, player.getFloatExtra("CAPTURE_RADIO", 0), 0f);
    }

    @Test
    public void faceSwapCameraHandsItsPhotoToTheFaceSwapScreen() throws Exception {
        SnapCosplayActivity gallery = Robolectric.buildActivity(SnapCosplayActivity.class).setup().get();
        ListView list = (ListView) gallery.findViewById(R.id.listview);
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.imageview1).performClick();
        Intent cameraIntent = shadowOf(gallery).getNextStartedActivityForResult().intent;
        ActivityCameraNew camera = Robolectric.buildActivity(ActivityCameraNew.class, cameraIntent).setup().get();
        settle();
        camera.findViewById(R.id.btn_selfie_capture).performClick();
        StickerFixture.await("the photo", camera::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        String photo = shadowOf(camera).getResultIntent().getStringExtra(ActivityCameraNew.SELECTPHOTO_FILEPATHSTR);
        assertNotNull(BitmapFactory.decodeFile(Uri.parse(photo).getPath()));
        assertNotNull(PhotoManager.getInstance().getSourceBitmap());

        shadowOf(gallery).receiveResult(cameraIntent, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        Intent swap = shadowOf(gallery).getNextStartedActivity();
        assertEquals(FaceSwapHandleActivity.class.getName(), swap.getComponent().getClassName());
        assertEquals(photo, swap.getStringExtra("SELECTED_BMPPATH"));
    }

    @Test
    public void pickedStickerIsDownloadedThenApplied() throws Exception {
        File root = folder.newFolder();
        File zip = new File(new File(root, "videosticker"), "videosticker_style_2001.zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("conf.json"));
            out.write(("{\"id\":2001,\"iconUrl\":\"icon.png\",\"filterName\":\"Origin\",\"enableslim\":true,\"slimlevel\":2,"
                    + "\"actionTips_en\":\"Open your mouth\",\"videolist\":[{\"videoid\":1,\"videofile\":\"v.mp4\",\"iteminfo\":[{\"itemid\":1}]}]}").getBytes("UTF-8"));
            out.putNextEntry(new ZipEntry("v.mp4"));
            out.putNextEntry(new ZipEntry("icon.png"));
        }
        StickerDownloadServer server = new StickerDownloadServer(root);
        PrefsHelper.putString(home, ScreenSizeHelper.STICKER_SERVER_PREF, server.start());
        try {
            ActivityCameraNew.launch(home, 14, 1111);
            ActivityCameraNew camera = start();
            camera.findViewById(R.id.btn_showvideosticker).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            ViewPager pager = (ViewPager) camera.findViewById(R.id.videostickerviewpager);
            tapSticker(pager, 2001);
            StickerFixture.await("the download", () -> !((VideoStickerInfo) cell(pager, 2001).getCurstickerinfo()).needLoad);
            tapSticker(pager, 2001);
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals("Open your mouth", ((TextView) camera.findViewById(R.id.showlabel)).getText().toString());
            assertEquals(View.VISIBLE, camera.findViewById(R.id.slimface_seekbar_container).getVisibility());
        } finally {
            server.stop();
        }
    }

    public static void tapSticker(ViewPager pager, int resId) {
        VideoStickerIconItemView cell = cell(pager, resId);
        AdapterView<?> grid = (AdapterView<?>) cell.getParent();
        grid.performItemClick(cell, grid.getFirstVisiblePosition() + grid.indexOfChild(cell), 0);
    }

    public static VideoStickerIconItemView cell(ViewPager pager, int resId) {
        for (int p = 0; p < pager.getChildCount(); p++) {
            ViewGroup grid = (ViewGroup) pager.getChildAt(p);
            for (int i = 0; i < grid.getChildCount(); i++) {
                VideoStickerIconItemView cell = (VideoStickerIconItemView) grid.getChildAt(i);
                if (cell.getCurstickerinfo() != null && cell.getCurstickerinfo().resId == resId) {
                    return cell;
                }
            }
        }
        return null;
    }
}
