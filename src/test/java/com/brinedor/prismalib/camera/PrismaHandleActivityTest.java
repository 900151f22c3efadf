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
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.addlg.SavingAdDialog;
import com.brinedor.fotobeauty.NewPhotoShareActivity;
import com.brinedor.snapfilters.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import unnamed.HttpRequest;
import unnamed.PrismaFileUtils;
import unnamed.StyleTransferServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrismaHandleActivityTest {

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

    private void pointStyleServerAt(String address) {
        app.getSharedPreferences(HttpRequest.ADDRESS_PREFS, Context.MODE_PRIVATE).edit()
                .putString("http://upload.example", address).commit();
    }

    /** The handle screen as the camera opens it after a capture. */
    private PrismaHandleActivity openWithCameraShot() throws Exception {
        File shot = new File(PrismaFileUtils.getCacheDirPath(app), "camphoto.bat");
        FileOutputStream out = new FileOutputStream(shot);
        out.write(PrismaPhotos.jpeg(240, 160));
        out.close();
        Intent intent = new Intent(app, PrismaHandleActivity.class)
                .putExtra(PrismaHandleActivity.orientationKey, 6)
                .putExtra(PrismaHandleActivity.sourceFromWhereKey, true)
                .putExtra(PrismaHandleActivity.frontFacingKey, false)
                .putExtra(PrismaHandleActivity.dataUriKey, Uri.fromFile(shot).toString())
                .putExtra("sourceId", -1);
        final PrismaHandleActivity activity = Robolectric.buildActivity(PrismaHandleActivity.class, intent).setup().get();
        final PrismaRecyclerView strip = activity.findViewById(R.id.prismascrollview);
        PrismaPhotos.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ImageView) activity.findViewById(R.id.originimageview)).getDrawable() != null
                        && strip.findViewHolderForAdapterPosition(POSTER_POSITION) != null;
            }
        });
        return activity;
    }

    private static void tapStyle(PrismaHandleActivity activity, int position) {
        PrismaRecyclerView strip = activity.findViewById(R.id.prismascrollview);
        strip.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static Bitmap shownStyle(PrismaHandleActivity activity) {
        ImageView view = activity.findViewById(R.id.prismaimageview);
        return view.getVisibility() == View.VISIBLE && view.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    private static int poster(int c) {
        return Color.rgb(Color.red(c) / 64 * 85, Color.green(c) / 64 * 85, Color.blue(c) / 64 * 85);
    }

    private static void waitForStyle(final PrismaHandleActivity activity) throws Exception {
        PrismaPhotos.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shownStyle(activity) != null;
            }
        });
    }

    @Test
    public void tappedStyleIsShownAsTheServerMadeItThenSavedAndShared() throws Exception {
        final PrismaHandleActivity activity = openWithCameraShot();
        tapStyle(activity, POSTER_POSITION);
        waitForStyle(activity);

        Bitmap styled = shownStyle(activity);
        assertEquals(240, styled.getWidth());
        for (int i = 0; i < 4; i++) {
            assertTrue("quarter " + i, near(poster(QUARTERS[i]), quarterCentre(styled, i)));
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.sharebutton).performClick();
        Dialog saving = ShadowDialog.getLatestDialog();
        assertTrue(saving instanceof SavingAdDialog);
        PrismaPhotos.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });

        assertEquals("Saved", ((TextView) saving.findViewById(R.id.saving_state)).getText().toString());
        assertFalse(saving.isShowing());
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewPhotoShareActivity.class.getName(), share.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(Uri.parse(share.getStringExtra("PhotoShareActivity_ToShareImageUri")).getPath());
        assertNotNull(saved);
        assertEquals(activity.findViewById(R.id.imageandwatermarkcontainer).getWidth(), saved.getWidth());
        assertTrue(near(poster(QUARTERS[0]), quarterCentre(saved, 0)));
    }

    @Test
    public void unreachableServerAndBadAnswerShowTheBusyAlert() throws Exception {
        final PrismaHandleActivity activity = openWithCameraShot();
        StyleTransferServer stopped = new StyleTransferServer();
        pointStyleServerAt(stopped.start());
        stopped.stop();
        String busy = app.getString(R.string.toomanyactiveuser);

        tapStyle(activity, POSTER_POSITION);
        assertEquals(busy, waitForAlert().getText().toString());
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_yes).performClick();
        assertFalse(activity.isFinishing());

        ShadowAlertDialog.reset();
        pointStyleServerAt(server.getBaseUrl() + "/no-such-page");
        tapStyle(activity, POSTER_POSITION);
        assertEquals(busy, waitForAlert().getText().toString());
        assertFalse(((ImageView) activity.findViewById(R.id.prismaimageview)).getVisibility() == View.VISIBLE);
    }

    private static TextView waitForAlert() throws Exception {
        PrismaPhotos.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
                return alert != null && alert.isShowing();
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.textview);
    }
}
