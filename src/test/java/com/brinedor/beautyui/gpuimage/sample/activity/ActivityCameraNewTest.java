/*
 * Drives the camera screen end to end through CameraFixture. Each test first calls one of
 * ActivityCameraNew's launch methods from the fixture's home activity, then start() builds the
 * camera from the intent that launch recorded. Recording, photo saving and sticker loading run on
 * real threads, so outcomes are polled with StickerFixture.await rather than read at once. The
 * tests cover the opening sticker page, a held capture that produces an mp4, a tapped capture that
 * produces a jpg, the result returned to a caller, and applying a picked sticker.
 */
package com.brinedor.beautyui.gpuimage.sample.activity;

import static com.brinedor.beautyui.gpuimage.sample.activity.CameraFixture.hold;
import static com.brinedor.beautyui.gpuimage.sample.activity.CameraFixture.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.brinedor.snapfilters.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import unnamed.PhotoManager;
import unnamed.StickerFixture;
import unnamed.StorageDirs;

@RunWith(RobolectricTestRunner.class)
public class ActivityCameraNewTest {

    /**
     * As a JUnit rule, the fixture's before() runs ahead of every test, so each test gets a fresh
     * sticker catalogue and a fresh home activity.
     */
    @Rule
    public CameraFixture fixture = new CameraFixture();

    /**
     * This consumes the next intent the home activity started, so every call must follow exactly
     * one launch.
     */
    private ActivityCameraNew start() throws Exception {
        return CameraFixture.start(fixture.home);
    }

    @Test
    public void liveCameraOpensAtTheGroupItWasAskedFor() throws Exception {
        // The pager opens on the page titled "Cute" for this group argument, while launchCamera on
        // the next line opens on page 0.
        ActivityCameraNew.launch(fixture.home, 14, 1111);
        ViewPager pager = (ViewPager) start().findViewById(R.id.videostickerviewpager);
        assertEquals("Cute", pager.getAdapter().getPageTitle(pager.getCurrentItem()));

        ActivityCameraNew.launchCamera(fixture.home, 1111);
        pager = (ViewPager) start().findViewById(R.id.videostickerviewpager);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void holdingCaptureRecordsATakeThatOpensInThePlayer() throws Exception {
        ActivityCameraNew.launchCamera(fixture.home, 1111);
        final ActivityCameraNew camera = start();
        // 800 ms of real time after the long press has fired gives a take long enough to be
        // written as a non-empty mp4.
        hold(camera.findViewById(R.id.button_continous_record), 800);
        StickerFixture.await("the player", () -> shadowOf(camera).peekNextStartedActivity() != null);

        Intent player = shadowOf(camera).getNextStartedActivity();
        assertEquals(ActivityMediaPlayerNew.class.getName(), player.getComponent().getClassName());
        File movie = new File(player.getStringExtra("movie_name"));
        assertTrue(movie.getName().endsWith(".mp4"));
        assertTrue(movie.length() > 0);
        // The player receives 0.75 as its ratio, which matches the 3:4 photo checked in the next
        // test.
        assertEquals(0.75f, player.getFloatExtra("CAPTURE_RADIO", 0), 0f);
    }

    @Test
    public void tappingCaptureSavesAPhotoThatOpensInThePlayer() throws Exception {
        ActivityCameraNew.launchRealtime(fixture.home, 1111);
        final ActivityCameraNew camera = start();
        Intent player = photo(camera);
        assertEquals(ActivityMediaPlayerNew.class.getName(), player.getComponent().getClassName());
        File saved = new File(player.getStringExtra("capturephotopath"));
        assertEquals(StorageDirs.getMediaDir(camera), saved.getParentFile());
        assertTrue(saved.getName().endsWith(".jpg"));
        Bitmap photo = BitmapFactory.decodeFile(saved.getPath());
        View preview = camera.findViewById(R.id.videosticker_surfaceView);
        assertEquals(preview.getWidth(), photo.getWidth());
        // The photo is as wide as the preview and 4/3 as high. A preview 480 px wide, for example,
        // gives a 480 x 640 jpg.
        assertEquals(preview.getWidth() * 4 / 3, photo.getHeight());
        assertEquals(0.75f, player.getFloatExtra("CAPTURE_RADIO", 0), 0f);
    }

    @Test
    public void photoCameraReturnsItsPhotoToTheCaller() throws Exception {
        ActivityCameraNew.startCameraForResult(fixture.home, 1, 1246);
        ActivityCameraNew camera = start();
        camera.findViewById(R.id.btn_selfie_capture).performClick();
        StickerFixture.await("the photo", camera::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        String photo = shadowOf(camera).getResultIntent().getStringExtra(ActivityCameraNew.SELECTPHOTO_FILEPATHSTR);
        // The result is a URI string, so the file path comes from parsing it, and the decoded
        // bitmap must not be null.
        assertNotNull(BitmapFactory.decodeFile(Uri.parse(photo).getPath()));
        assertNotNull(PhotoManager.getInstance().getSourceBitmap());
    }

    @Test
    public void pickedStickerIsApplied() throws Exception {
        ActivityCameraNew.launch(fixture.home, 13, 1111);
        ActivityCameraNew camera = start();
        ViewPager pager = StickerFixture.openStickers(camera);
        // The sticker cells are filled in asynchronously, so the cell with id 1002 is awaited
        // before it is tapped.
        StickerFixture.await("the Hot page", () -> StickerFixture.cell(pager, 1002) != null);
        StickerFixture.tap(StickerFixture.cell(pager, 1002));
        StickerFixture.await("the selection frame", () -> StickerFixture.cell(pager, 1002).findViewById(R.id.selectview).getVisibility() == View.VISIBLE);

        assertEquals("Open your mouth", ((TextView) camera.findViewById(R.id.showlabel)).getText().toString());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.slimface_seekbar_container).getVisibility());
        // Selection is exclusive: once 1002 is picked, the frame on cell 1001 stays hidden.
        assertEquals(View.GONE, StickerFixture.cell(pager, 1001).findViewById(R.id.selectview).getVisibility());
    }
}
