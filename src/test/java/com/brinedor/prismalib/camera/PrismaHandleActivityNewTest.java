/*
 * Checks the art-style screen from a real camera capture to the share screen, against a local
 * style server. Each test opens the screen with the intent the camera screen produces. It then
 * taps a style in the strip and waits, running the main looper, for the styled picture or an
 * alert. The screen's style requests reach the local server because its address is written into
 * the HttpRequest address preferences before any screen opens. setUp starts a new server and
 * tearDown stops it, since JUnit makes a fresh test instance, and so a fresh server field, for
 * every test method.
 */
package com.brinedor.prismalib.camera;

import static com.brinedor.prismalib.camera.PrismaPhotos.QUARTERS;
import static com.brinedor.prismalib.camera.PrismaPhotos.near;
import static com.brinedor.prismalib.camera.PrismaPhotos.quarterCentre;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brinedor.fotobeauty.NewPhotoShareActivity;
import com.brinedor.prismalib.PrismaHandleActivityNew;
import com.brinedor.snapfilters.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import unnamed.ContextManager;
import unnamed.HttpRequest;
import unnamed.PrismaFileUtils;
import unnamed.StyleTransferServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PrismaPhotos.ShadowJpegCamera.class)
public class PrismaHandleActivityNewTest {

    /** The strip's second style, "Poster" (resId 2, shown at full strength). */
    private static final int POSTER_POSITION = 1;

    private final Application app = RuntimeEnvironment.getApplication();
    private final StyleTransferServer server = new StyleTransferServer();

    @Before
    public void setUp() throws Exception {
        pointStyleServerAt(server.start());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Every style request in these tests goes to whatever address this call last wrote, so a test
     * can redirect later taps at any time.
     */
    private void pointStyleServerAt(String address) {
        pointAt("http://styletransfer.example", address);
    }

    private void pointAt(String origin, String address) {
        // commit() writes synchronously, so the address is stored before the next request reads
        // the preferences; apply() would only queue the write.
        app.getSharedPreferences(HttpRequest.ADDRESS_PREFS, Context.MODE_PRIVATE).edit()
                .putString(origin, address).commit();
    }

    /** The intent of the style screen as the home tile's camera opens it after a capture. */
    private Intent cameraShotIntent() {
        // The photo is 240 x 160, wider than tall; the back camera registered here is turned 90
        // degrees, so the styled result is expected 160 wide.
        PrismaPhotos.backCameraShooting(PrismaPhotos.jpeg(240, 160));
        PrismaCameraNoGpuActivity camera = PrismaCameraNoGpuActivityTest.openFromHome();
        camera.findViewById(R.id.button_capture).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The capture is expected in the cache dir as camphoto.bat, and the style screen's intent
        // must carry that file's Uri.
        File shot = new File(PrismaFileUtils.getCacheDirPath(app), "camphoto.bat");
        return PrismaCameraNoGpuActivityTest.assertHandleOpened(
                shadowOf(camera).getNextStartedActivity(), Uri.fromFile(shot).toString(), true);
    }

    private PrismaHandleActivityNew openWithCameraShot() throws Exception {
        final PrismaHandleActivityNew activity = Robolectric.buildActivity(PrismaHandleActivityNew.class, cameraShotIntent()).setup().get();
        final PrismaRecyclerView strip = activity.findViewById(R.id.prismascrollview);
        // Both must hold before any tap: tapStyle needs a bound view holder, and
        // findViewHolderForAdapterPosition returns null for a row not yet laid out, which would
        // throw in tapStyle.
        PrismaPhotos.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ImageView) activity.findViewById(R.id.originimageview)).getDrawable() != null
                        && strip.findViewHolderForAdapterPosition(POSTER_POSITION) != null;
            }
        });
        return activity;
    }

    private static void tapStyle(PrismaHandleActivityNew activity, int position) {
        PrismaRecyclerView strip = activity.findViewById(R.id.prismascrollview);
        strip.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static Bitmap shownStyle(PrismaHandleActivityNew activity) {
        ImageView view = activity.findViewById(R.id.prismaimageview);
        // Null covers both a hidden view and one without a bitmap, so waitForStyle waits until the
        // picture is really shown.
        return view.getVisibility() == View.VISIBLE && view.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    private static int poster(int c) {
        // Each channel is cut to four levels, because c / 64 is 0 to 3 and times 85 gives 0, 85,
        // 170 or 255; for example rgb(200, 40, 100) becomes 3, 0, 1, so rgb(255, 0, 85).
        return Color.rgb(Color.red(c) / 64 * 85, Color.green(c) / 64 * 85, Color.blue(c) / 64 * 85);
    }

    private static void waitForStyle(final PrismaHandleActivityNew activity) throws Exception {
        PrismaPhotos.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shownStyle(activity) != null;
            }
        });
    }

    @Test
    public void tappedStyleIsShownAsTheServerMadeItThenSavedAndShared() throws Exception {
        final PrismaHandleActivityNew activity = openWithCameraShot();
        tapStyle(activity, POSTER_POSITION);
        waitForStyle(activity);

        // the back camera's shot is turned upright: its bottom-left quarter is now top-left
        Bitmap styled = shownStyle(activity);
        // 160 is the photo's original height, now the width after the 90-degree turn.
        assertEquals(160, styled.getWidth());
        // upright[i] is the source quarter that should fill shown quarter i after the turn:
        // top-left takes the old bottom-left (2), top-right the old top-left (0), bottom-left the
        // old bottom-right (3), bottom-right the old top-right (1).
        int[] upright = {2, 0, 3, 1};
        for (int i = 0; i < 4; i++) {
            assertTrue("quarter " + i, near(poster(QUARTERS[upright[i]]), quarterCentre(styled, i)));
        }
        // getLatestDialog must be non-null here, so a dialog was shown while the style was being
        // made, and it must be closed once the picture is in.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Granted before the tap, so saving goes ahead without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.sharebutton).performClick();
        Dialog saving = ShadowDialog.getLatestDialog();
        assertTrue(saving.isShowing());
        // The saving dialog must stay up until the share screen is started; the check after the
        // wait proves it closed.
        PrismaPhotos.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });

        assertFalse(saving.isShowing());
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewPhotoShareActivity.class.getName(), share.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(Uri.parse(share.getStringExtra("PhotoShareActivity_ToShareImageUri")).getPath());
        assertNotNull(saved);
        // The saved picture takes the width of the on-screen container, not the styled bitmap's
        // 160.
        assertEquals(activity.findViewById(R.id.imageandwatermarkcontainer).getWidth(), saved.getWidth());
        assertTrue(near(poster(QUARTERS[upright[0]]), quarterCentre(saved, 0)));
    }

    @Test
    public void unreachableServerAndBadAnswerShowTheBusyAlert() throws Exception {
        final PrismaHandleActivityNew activity = openWithCameraShot();
        // A server started and then stopped yields an address where nothing listens, so the next
        // style request fails to connect.
        StyleTransferServer stopped = new StyleTransferServer();
        pointStyleServerAt(stopped.start());
        stopped.stop();
        String busy = app.getString(R.string.toomanyactiveuser);

        tapStyle(activity, POSTER_POSITION);
        assertEquals(busy, waitForAlert().getText().toString());
        // The yes button must close only the alert: the screen stays open for another try.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_yes).performClick();
        assertFalse(activity.isFinishing());

        // Cleared so that waitForAlert sees only the alert of the second tap, not the first one.
        ShadowAlertDialog.reset();
        // This server answers, but from a path that is not a style service; such a bad answer must
        // give the same alert as no answer, and no styled picture.
        pointStyleServerAt(server.getBaseUrl() + "/no-such-page");
        tapStyle(activity, POSTER_POSITION);
        assertEquals(busy, waitForAlert().getText().toString());
        assertFalse(((ImageView) activity.findViewById(R.id.prismaimageview)).getVisibility() == View.VISIBLE);
    }

    /**
     * A first launch that asks for style 4 ("Invert", shown at 80%) while the style list is read
     * late: the style comes, at its strength, on the new screen and on the older one.
     */
    @Test
    public void preselectedStyleWaitsForALateStyleListAndTakesItsStrength() throws Exception {
        // The upload origin is also pointed at the local server for these screens.
        pointAt("http://upload.example", server.getBaseUrl());
        for (Class<? extends Activity> screen : Arrays.asList(PrismaHandleActivityNew.class, PrismaHandleActivity.class)) {
            // The same capture intent is reused for each screen class, with the style to preselect
            // in sourceId.
            Intent intent = cameraShotIntent().setClass(app, screen).putExtra("sourceId", 4);
            // Cleared so that each screen starts without the ContextManager instance left by the
            // screen before it.
            ReflectionHelpers.setStaticField(ContextManager.class, "instance", null);
            final Activity activity;
            synchronized (app.getAssets()) { // the list is read from the assets: past the screen's 1 s wait
                activity = Robolectric.buildActivity(screen, intent).setup().get();
                // idleFor runs the screen's 1 s timer to its end while the assets are held, so
                // that wait is over before the list can be read; the preselected style must still
                // be applied once the block lets the list through.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            PrismaPhotos.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return activity.findViewById(R.id.prismaimageview).getVisibility() == View.VISIBLE;
                }
            });
            // The strength shown must come from the late list: 80 for style 4.
            assertEquals(80, ((SeekBar) activity.findViewById(R.id.seekbar_imageview)).getProgress());
        }
    }

    private static TextView waitForAlert() throws Exception {
        PrismaPhotos.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
                return alert != null && alert.isShowing();
            }
        });
        // This is the alert's message view, the one the tests compare with the busy string.
        return ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.textview);
    }
}
