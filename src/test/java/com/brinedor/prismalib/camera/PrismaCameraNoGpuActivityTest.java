/*
 * Robolectric tests for the camera screen without GPU filters. Its camera is replaced by the
 * PrismaPhotos JPEG shadow, and before each test the back camera is set to shoot a 64x48 JPEG.
 * openFromHome starts the screen the way the home tile does, with no extras. assertHandleOpened
 * checks the intent that the camera or a library pick sends on to the style screen. The tests
 * cover a library pick, a failed write of the shot, a pause during the delayed camera opening and
 * a camera that cannot open.
 */
package com.brinedor.prismalib.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.View;

import com.brinedor.prismalib.PrismaHandleActivityNew;
import com.brinedor.snapfilters.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import unnamed.PrismaFileUtils;

/**
 * Native graphics keeps real bitmaps for the JPEG the shadow camera returns.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PrismaPhotos.ShadowJpegCamera.class)
public class PrismaCameraNoGpuActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        PrismaPhotos.backCameraShooting(PrismaPhotos.jpeg(64, 48));
    }

    /** The camera as the home tile opens it (PrismaCameraNoGpuActivityNew.launch: no extras). */
    static PrismaCameraNoGpuActivity openFromHome() {
        // setup() runs up to resume, so the screen's camera opening code has run when this
        // returns.
        return Robolectric.buildActivity(PrismaCameraNoGpuActivityNew.class).setup().get();
    }

    /** The style screen that the camera opened, with the photo and its source. */
    static Intent assertHandleOpened(Intent intent, String uri, boolean fromCamera) {
        assertEquals(PrismaHandleActivityNew.class.getName(), intent.getComponent().getClassName());
        assertEquals(uri, intent.getStringExtra(PrismaHandleActivityNew.dataUriKey));
        // Each default is the opposite of the expected value, so a missing extra fails the check;
        // the front flag must be false.
        assertEquals(fromCamera, intent.getBooleanExtra(PrismaHandleActivityNew.sourceKey, !fromCamera));
        assertFalse(intent.getBooleanExtra(PrismaHandleActivityNew.isFrontKey, true));
        // Orientation 6 and source id -1 must be sent whether the photo came from the camera or
        // the library.
        assertEquals(6, intent.getIntExtra(PrismaHandleActivityNew.orientationKey, 0));
        assertEquals(-1, intent.getIntExtra("sourceId", 0));
        return intent;
    }

    @Test
    public void libraryPickOpensTheHandleScreenWithThePickedPhoto() {
        // With read access granted, the library button goes straight to the picker without a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PrismaCameraNoGpuActivity camera = openFromHome();

        camera.findViewById(R.id.button_from_library).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(PrismaSinglePhotoSelectorActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The picker must be started for a result with the screen's pickRequestCode.
        assertEquals(camera.pickRequestCode, pick.requestCode);

        String picked = "content://media/external/images/media/7";
        shadowOf(camera).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(picked)));
        // The picked Uri goes on unchanged, marked as not from the camera.
        assertHandleOpened(shadowOf(camera).getNextStartedActivity(), picked, false);
    }

    @Test
    public void failedWriteOfTheShotLeavesTheOpenCameraReadyForAnotherShot() {
        PrismaCameraNoGpuActivity camera = openFromHome();
        // A directory created where the shot file would be written makes the write fail; mkdirs
        // returning true shows that the path was free before.
        assertTrue(new File(PrismaFileUtils.getCacheDirPath(app), "camphoto.bat").mkdirs()); // no file can go there
        Camera open = camera.camera;

        camera.findViewById(R.id.button_capture).performClick();
        // Runs the posted capture and save work.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(camera).getNextStartedActivity());
        // After the failure, the same camera object stays open, the preview surface is still the
        // only child, and the touch-blocking overlay is hidden again.
        assertSame(open, camera.camera);
        assertEquals(1, camera.surfaceContainer.getChildCount());
        assertEquals(View.GONE, camera.findViewById(R.id.no_touch_container).getVisibility());
    }

    @Test
    public void pauseWithinTheOpeningDelayOfApi24LeavesTheCameraClosed() {
        int sdk = Build.VERSION.SDK_INT;
        // Pretends the device runs API 24, so the code path that opens the camera after a delay is
        // the one taken.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N);
        try {
            ActivityController<PrismaCameraNoGpuActivityNew> controller =
                    Robolectric.buildActivity(PrismaCameraNoGpuActivityNew.class).setup().pause();
            // The screen is paused straight after setup, and the 300 ms idle lets any pending open
            // run; the camera must still be null.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertNull(controller.get().camera);
        } finally {
            // SDK_INT is a static field shared by every later test in this JVM, so it is restored
            // even when the assertion fails.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void cameraThatCannotOpenShowsTheHintThatLeadsToTheAppSettings() {
        // With no camera info registered, the screen cannot open a camera.
        ShadowCamera.clearCameraInfo();
        PrismaCameraNoGpuActivity camera = openFromHome();

        android.app.Dialog hint = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        hint.findViewById(R.id.surebutton).performClick();
        Intent settings = shadowOf(camera).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        // The hint's confirm button opens the details settings page for this app's own package.
        assertEquals("package:" + app.getPackageName(), settings.getData().toString());
    }
}
