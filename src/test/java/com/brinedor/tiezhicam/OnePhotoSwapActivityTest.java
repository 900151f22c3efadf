/*
 * Checks the face swap screen from picking a photo to sharing the result. openFromPicker saves a
 * drawn photo, has the single photo picker take it with a request code, and builds the screen from
 * the intent the picker starts. The tests then tap the screen's buttons and compare pixels at the
 * face centres in the shown bitmap. The request code sets the flow: 3026 needs a face chosen
 * before copying, 3027 swaps straight away or, with one face, shows a dialog.
 */
package com.brinedor.tiezhicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.brinedor.fotobeauty.NewPhotoShareActivity;
import com.brinedor.prismalib.camera.PrismaSinglePhotoSelectorActivity;
import com.brinedor.snapfilters.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.concurrent.Callable;

import unnamed.PhotoManager;
import unnamed.PrismaImageItem;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnePhotoSwapActivityTest {

    /**
     * Two 50 x 60 boxes side by side on a 200 x 120 photo; their centres, (45, 60) and (145, 60),
     * are the pixels the tests read.
     */
    private static final Rect FACE_A = new Rect(20, 30, 70, 90);
    private static final Rect FACE_B = new Rect(120, 30, 170, 90);

    @Before
    public void setUp() {
        // Reset before each test so that photos kept from an earlier test do not carry over.
        PhotoManager.getInstance().reset();
    }

    /** Picks the photo in the single photo picker opened for requestCode, as the hub opens it. */
    private OnePhotoSwapActivity openFromPicker(int requestCode, Bitmap photo) throws Exception {
        // A file Uri, as a picker hands on.
        Uri uri = FacePhotos.save(photo, new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png"));
        PrismaSinglePhotoSelectorActivity picker = Robolectric.buildActivity(PrismaSinglePhotoSelectorActivity.class,
                new Intent().putExtra("requestCode", requestCode)).setup().get();
        // The picker's click handler is called directly with the item, without its grid; with a
        // requestCode extra it starts the swap screen instead of returning a result.
        picker.onPhotoClicked("grid", new PrismaImageItem(1, uri));
        // Other starts seen meanwhile are dropped by started.
        Intent started = FacePhotos.started(picker, OnePhotoSwapActivity.class);
        final OnePhotoSwapActivity activity = Robolectric.buildActivity(OnePhotoSwapActivity.class, started).setup().get();
        // Lets the screen's background work finish and its posted results run before the test taps
        // anything.
        FacePhotos.settle();
        return activity;
    }

    private static Bitmap shown(Activity activity) {
        ImageView view = (ImageView) activity.findViewById(R.id.srcimageview);
        // The screen is expected to show a BitmapDrawable; any other drawable throws
        // ClassCastException here.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void faceCloneCopiesThePickedFaceOntoTheOtherAndShares() throws Exception {
        final Bitmap photo = FacePhotos.photo(200, 120, new Rect[]{FACE_A, FACE_B},
                new int[]{FacePhotos.SKIN_A, FacePhotos.SKIN_B});
        final OnePhotoSwapActivity activity = openFromPicker(3026, photo);

        activity.findViewById(R.id.clickbutton).performClick();
        // findViewWithTag(0) matches the view whose tag equals Integer 0, the first face option,
        // so face A becomes the face that is copied.
        activity.findViewById(R.id.selectfacecontent).findViewWithTag(0).performClick();
        FacePhotos.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Compared exactly: the copied face must carry SKIN_A unchanged at the other
                // face's centre.
                return shown(activity).getPixel(FACE_B.centerX(), FACE_B.centerY()) == FacePhotos.SKIN_A;
            }
        });
        // The face that was copied from stays as it was.
        assertEquals(FacePhotos.SKIN_A, shown(activity).getPixel(FACE_A.centerX(), FACE_A.centerY()));

        activity.findViewById(R.id.nextbutton).performClick();
        Intent share = FacePhotos.started(activity, NewPhotoShareActivity.class);
        assertEquals("share_from_mnewactivity", share.getStringExtra(NewPhotoShareActivity.EXTRA_SHARE_FROM));
        assertTrue(share.getBooleanExtra("StartCameraFromShortCut", false));
        // The saved file is decoded again, so its colour is compared with near rather than
        // exactly.
        Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("image_file_path"));
        assertNotNull(saved);
        assertTrue(FacePhotos.near(FacePhotos.SKIN_A, saved.getPixel(FACE_B.centerX(), FACE_B.centerY())));
    }

    @Test
    public void multiFaceSwapsTwoFacesAndRestoresOnTheNextTap() throws Exception {
        Bitmap photo = FacePhotos.photo(200, 120, new Rect[]{FACE_A, FACE_B},
                new int[]{FacePhotos.SKIN_A, FacePhotos.SKIN_B});
        // With 3027 the first tap swaps at once, with no face to choose as in the 3026 test.
        final OnePhotoSwapActivity activity = openFromPicker(3027, photo);

        activity.findViewById(R.id.clickbutton).performClick();
        FacePhotos.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown(activity).getPixel(FACE_B.centerX(), FACE_B.centerY()) == FacePhotos.SKIN_A;
            }
        });
        // A swap, not a copy: face A now holds face B's colour.
        assertEquals(FacePhotos.SKIN_B, shown(activity).getPixel(FACE_A.centerX(), FACE_A.centerY()));

        // The second tap on the same button must put face A's own colour back.
        activity.findViewById(R.id.clickbutton).performClick();
        FacePhotos.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown(activity).getPixel(FACE_A.centerX(), FACE_A.centerY()) == FacePhotos.SKIN_A;
            }
        });
    }

    @Test
    public void photoWithOneFaceShowsTheDialogThatClosesTheScreen() throws Exception {
        // Only one face, so there is nothing to swap it with.
        Bitmap photo = FacePhotos.photo(200, 120, new Rect[]{FACE_A}, new int[]{FacePhotos.SKIN_A});
        OnePhotoSwapActivity activity = openFromPicker(3027, photo);

        // The dialog is already up after opening, without any tap.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        // The screen stays open until the dialog's button is pressed, and that press closes it.
        dialog.findViewById(R.id.surebutton).performClick();
        assertTrue(activity.isFinishing());
    }
}
