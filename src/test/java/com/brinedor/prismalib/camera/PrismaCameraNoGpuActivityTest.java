package com.brinedor.prismalib.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.brinedor.snapfilters.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.nio.file.Files;

import unnamed.PrismaFileUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PrismaCameraNoGpuActivityTest.ShadowJpegCamera.class)
public class PrismaCameraNoGpuActivityTest {

    /**
     * Robolectric's camera shadow answers only the 3-argument takePicture; the screen calls the
     * 4-argument one, which this shadow answers as a device does: the JPEG comes on the main thread.
     */
    @Implements(Camera.class)
    public static class ShadowJpegCamera extends ShadowCamera {
        static byte[] jpeg;
        @RealObject
        private Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback postview, final Camera.PictureCallback jpegCallback) {
            if (shutter != null) {
                shutter.onShutter();
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    jpegCallback.onPictureTaken(jpeg, camera);
                }
            });
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        ShadowJpegCamera.jpeg = PrismaPhotos.jpeg(64, 48);
    }

    /** The camera as the home tile opens it (PrismaCameraNoGpuActivity.launch: no extras). */
    private PrismaCameraNoGpuActivity openFromHome() {
        return Robolectric.buildActivity(PrismaCameraNoGpuActivity.class).setup().get();
    }

    private static void assertHandleOpened(Intent intent, String uri, boolean fromCamera) {
        assertEquals(PrismaHandleActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(uri, intent.getStringExtra(PrismaHandleActivity.dataUriKey));
        assertEquals(fromCamera, intent.getBooleanExtra(PrismaHandleActivity.sourceFromWhereKey, !fromCamera));
        assertFalse(intent.getBooleanExtra(PrismaHandleActivity.frontFacingKey, true));
        assertEquals(6, intent.getIntExtra(PrismaHandleActivity.orientationKey, 0));
        assertEquals(-1, intent.getIntExtra("sourceId", 0));
    }

    @Test
    public void captureKeepsTheShotAndOpensTheHandleScreen() throws Exception {
        PrismaCameraNoGpuActivity camera = openFromHome();

        camera.findViewById(R.id.button_capture).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        File shot = new File(PrismaFileUtils.getCacheDirPath(app), "camphoto.bat");
        assertArrayEquals(ShadowJpegCamera.jpeg, Files.readAllBytes(shot.toPath()));
        assertHandleOpened(shadowOf(camera).getNextStartedActivity(), Uri.fromFile(shot).toString(), true);
    }

    @Test
    public void libraryPickOpensTheHandleScreenWithThePickedPhoto() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PrismaCameraNoGpuActivity camera = openFromHome();

        camera.findViewById(R.id.button_from_library).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(PrismaSinglePhotoSelectorActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(camera.pickRequestCode, pick.requestCode);

        String picked = "content://media/external/images/media/7";
        shadowOf(camera).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(picked)));
        assertHandleOpened(shadowOf(camera).getNextStartedActivity(), picked, false);
    }

    @Test
    public void cameraThatCannotOpenShowsTheHintThatLeadsToTheAppSettings() {
        ShadowCamera.clearCameraInfo();
        PrismaCameraNoGpuActivity camera = openFromHome();

        android.app.Dialog hint = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        hint.findViewById(R.id.surebutton).performClick();
        Intent settings = shadowOf(camera).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getData().toString());
    }
}
