/*
 * Tests the photo camera fragment inside ActivityCameraNew when it is opened for a result. setUp
 * registers a back camera with sensor at 90 and a front camera with sensor at 270, gives the back
 * camera a list of supported flash modes, and opens the screen. The tests read the flash icon, the
 * camera's flash mode, the window brightness, the result intent, and a private rotation field. The
 * last test writes settings through the settings screen and checks that a newly opened camera
 * reads them, so open() can be called several times in one test.
 */
package com.brinedor.beautyui.newui;

import static com.brinedor.beautyui.gpuimage.sample.activity.CameraFixture.settle;
import static com.brinedor.beautyui.gpuimage.sample.activity.CameraFixture.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaActionSound;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Spinner;

import com.brinedor.beautyui.gpuimage.sample.activity.ActivityCameraNew;
import com.brinedor.beautyui.gpuimage.sample.activity.CameraFixture;
import com.brinedor.beautyui.gpuimage.sample.activity.fotobeautySettingActivity;
import com.brinedor.prismalib.camera.PrismaSinglePhotoSelectorActivity;
import com.brinedor.snapfilters.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaActionSound;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.PhotoManager;
import unnamed.StickerFixture;

@RunWith(RobolectricTestRunner.class)
public class CaptureForPhotoFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ActivityCameraNew camera;

    @Before
    public void setUp() throws Exception {
        // Camera 0 faces back with its sensor at 90, and camera 1 faces front with its sensor at
        // 270.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        // The back camera is opened only to set its supported flash modes and is released again so
        // the screen can open it. The back flash cycle below relies on this list.
        Camera back = Camera.open(0);
        shadowOf(back.getParameters()).setSupportedFlashModes("auto", "red-eye", "off", "torch");
        back.release();
        camera = open().get();
    }

    private static ActivityController<ActivityCameraNew> open() throws InterruptedException {
        Activity caller = CameraFixture.caller();
        // The caller starts the camera for a result with request code 1246, and setup uses the
        // intent that launch recorded.
        ActivityCameraNew.startCameraForResult(caller, 3, 1246);
        ActivityController<ActivityCameraNew> opened = Robolectric.buildActivity(ActivityCameraNew.class, shadowOf(caller).getNextStartedActivity()).setup();
        settle();
        return opened;
    }

    /** The rotation that the photo camera fragment worked out when it last resumed. */
    private static int cameraRotation(ActivityCameraNew camera) {
        Fragment fragment = camera.getSupportFragmentManager().findFragmentById(R.id.camera_fragment_container);
        // cameraRotation is a private field, read through reflection after the fragment last
        // resumed.
        return ReflectionHelpers.getField(fragment, "cameraRotation");
    }

    /** Taps the preview and returns the photo the camera gives back. */
    private static Bitmap tapPhoto(ActivityCameraNew camera) throws Exception {
        View preview = camera.findViewById(R.id.cameraPreview_surfaceView);
        touch(preview, MotionEvent.ACTION_DOWN);
        touch(preview, MotionEvent.ACTION_UP);
        StickerFixture.await("the photo", camera::isFinishing);
        String photo = shadowOf(camera).getResultIntent().getStringExtra(ActivityCameraNew.SELECTPHOTO_FILEPATHSTR);
        return BitmapFactory.decodeFile(Uri.parse(photo).getPath());
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    private int flashIcon() {
        ImageView flash = (ImageView) camera.findViewById(R.id.btn_selfie_flash);
        return shadowOf(flash.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void flashCyclesTheFillLightInFrontAndTheCameraModesAtTheBack() {
        // The screen opens on the front camera, where the icon cycles auto, off, on and back to
        // auto.
        assertEquals(R.drawable.btn_cameraflash_auto_l, flashIcon());
        int[] front = {R.drawable.btn_cameraflash_off_l, R.drawable.btn_cameraflash_on_l, R.drawable.btn_cameraflash_auto_l};
        for (int icon : front) {
            camera.findViewById(R.id.btn_selfie_flash).performClick();
            assertEquals(icon, flashIcon());
        }

        camera.findViewById(R.id.btn_selfie_switch).performClick();
        // After the switch, the last opened camera id is 0, the back camera.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // At the back, the cycle is off, torch, then auto, and it skips red-eye even though the
        // camera lists it as supported.
        String[] back = {"off", "torch", "auto"};
        for (String mode : back) {
            camera.findViewById(R.id.btn_selfie_flash).performClick();
            assertEquals(mode, ((jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView)
                    camera.findViewById(R.id.cameraPreview_surfaceView)).getCamera().getParameters().getFlashMode());
        }
        assertEquals(R.drawable.btn_cameraflash_auto_l, flashIcon());
    }

    @Test
    public void backCameraShotLeavesTheScreenBrightness() throws Exception {
        camera.findViewById(R.id.btn_selfie_switch).performClick();
        camera.findViewById(R.id.btn_selfie_capture).performClick();
        StickerFixture.await("the photo", camera::isFinishing);
        // After a back camera shot, the window brightness is left at BRIGHTNESS_OVERRIDE_NONE.
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, camera.getWindow().getAttributes().screenBrightness, 0f);
    }

    @Test
    public void photoPickedFromTheLibraryIsReturnedInsteadOfATakenOne() throws Exception {
        File file = folder.newFile("face.png");
        Bitmap picked = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picked.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        camera.findViewById(R.id.btn_selfie_capture_lib).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(PrismaSinglePhotoSelectorActivity.class.getName(), picker.intent.getComponent().getClassName());

        Uri uri = Uri.fromFile(file);
        // The picked file's URI is returned to the screen as if the picker had answered, and the
        // screen then finishes with that URI.
        shadowOf(camera).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        StickerFixture.await("the result", camera::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        assertEquals(uri.toString(), shadowOf(camera).getResultIntent().getStringExtra(ActivityCameraNew.SELECTPHOTO_FILEPATHSTR));
        // A width of 60 shows the source bitmap is the picked 60 x 80 image, not a photo the
        // camera took.
        assertEquals(60, PhotoManager.getInstance().getSourceBitmap().getWidth());
    }

    @Test
    public void settingsChangedOnTheSettingsScreenAreReadByTheNextCamera() throws Exception {
        fotobeautySettingActivity settings = Robolectric.buildActivity(fotobeautySettingActivity.class).setup().get();
        // These taps turn the shutter sound off and turn tap-to-capture on; the spinner then
        // selects index 1 for front rotation.
        settings.findViewById(R.id.setting_sound).performClick();
        settings.findViewById(R.id.setting_tap_capture).performClick();
        ((Spinner) settings.findViewById(R.id.setting_front_rotation)).setSelection(1);
        settle();

        // the front camera (sensor at 270) gets the stored 90 more; a tap takes the photo, silently
        ActivityCameraNew front = open().get();
        // The sensor's 270 plus the stored 90 gives 360, which is expected exactly as 360 rather
        // than reduced to 0.
        assertEquals(270 + 90, cameraRotation(front));
        assertNotNull(tapPhoto(front));
        // No shutter click is played, which shows the sound setting was read.
        assertEquals(0, ShadowMediaActionSound.getPlayCount(MediaActionSound.SHUTTER_CLICK));
        // the back camera (sensor at 90) keeps its own
        ActivityController<ActivityCameraNew> next = open();
        next.get().findViewById(R.id.btn_selfie_switch).performClick();
        // The rotation is worked out on resume, so the screen is paused and resumed after
        // switching to make the fragment compute it for the back camera.
        next.pause().resume();
        assertEquals(90, cameraRotation(next.get()));
    }
}
