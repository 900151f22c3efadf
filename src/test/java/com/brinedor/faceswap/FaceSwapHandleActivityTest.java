/*
 * Robolectric tests for FaceSwapHandleActivity, which puts the user's face from PhotoManager into
 * stored face-swap pictures or into a photo picked from the gallery, and closes when photo, group
 * or face is missing. open() stores the photo in the PhotoManager singleton and builds the
 * activity with group, resId and path extras. The await helpers poll the shown bitmap, read
 * through SnapCosplayActivityTest.shown, until it has the expected width and pixel colour. setUp
 * resets PhotoManager so a photo stored by one test never reaches the next.
 */
package com.brinedor.faceswap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.brinedor.prismalib.camera.PrismaSinglePhotoSelectorActivity;
import com.brinedor.snapfilters.R;
import com.brinedor.tiezhicam.FacePhotos;
import com.brinedor.tiezhicam.VideoStickerSwipeFaceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import unnamed.FaceBounds;
import unnamed.PhotoManager;
import unnamed.StickerRepository;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceSwapHandleActivityTest {

    /**
     * A second skin colour, distinct from SKIN_B, so that a face swapped in can be told apart from
     * the picked photo's own face.
     */
    private static final int SKIN_C = Color.rgb(141, 85, 36);

    @Before
    public void setUp() {
        PhotoManager.getInstance().reset();
    }

    /** Opens the screen for a group with a user photo, as the hub or the home screen does. */
    private static FaceSwapHandleActivity open(Bitmap photo, int groupId, int resId) {
        // With a null photo PhotoManager stays empty after the reset in setUp, which is the
        // no-photo case.
        if (photo != null) {
            PhotoManager.getInstance().setPhoto(photo, null, false, null);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaceSwapHandleActivity.class)
                .putExtra("SELECTED_GROUPID", groupId).putExtra("SELECTED_RESID", resId)
                .putExtra("SELECTED_BMPPATH", "file:///sdcard/photo.jpg");
        // setup() carries the activity through create, start and resume, so its loading has begun
        // when open returns.
        return Robolectric.buildActivity(FaceSwapHandleActivity.class, intent).setup().get();
    }

    private static Bitmap userPhoto() {
        // A 240 x 320 photo with one 100 x 130 face box, (70,90)-(170,220), filled with SKIN_B.
        return FacePhotos.photo(240, 320, new Rect[]{new Rect(70, 90, 170, 220)}, new int[]{FacePhotos.SKIN_B});
    }

    private static VideoStickerSwipeFaceInfo picture(int resId) {
        return StickerRepository.getInstance().findSwipeFaceInfo(resId);
    }

    /** Waits until the shown picture is width wide and has the colour at (x, y). */
    private static void awaitPixel(final Activity activity, final int width, final int x, final int y, final int colour) throws Exception {
        FacePhotos.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Bitmap shown = SnapCosplayActivityTest.shown(activity);
                // The width check tells a stored picture (480 wide) from a picked photo (200 wide)
                // before the pixel is compared.
                return shown != null && shown.getWidth() == width && shown.getPixel(x, y) == colour;
            }
        });
    }

    /** Waits until picture resId is shown (its corner) with the colour at the middle of its face. */
    private static void awaitFace(Activity activity, int resId, int colour) throws Exception {
        FaceBounds face = picture(resId).mBaseInfo.faceModel.getBounds();
        // The corner pixel lies outside the face and keeps the source picture's colour, so
        // matching it proves picture resId is the one shown.
        awaitPixel(activity, 480, 5, 5, picture(resId).getSrcImage().getPixel(5, 5));
        // The face centre is left plus half the width and top plus half the height; a box at left
        // 100 and width 80 gives x 140.
        awaitPixel(activity, 480, face.getLeft() + face.getWidth() / 2, face.getTop() + face.getHeight() / 2, colour);
    }

    /** Taps the strip cell of picture resId: the strip starts with the gallery entry, then the group. */
    private static void tapStripItem(Activity activity, int resId) {
        VideoStickerSwipeFaceInfo info = picture(resId);
        ArrayList<VideoStickerSwipeFaceInfo> items = StickerRepository.getInstance().getSwipeFaceInfos(info.typeId);
        // Cell 0 is the gallery entry, so the second picture of the group is cell 2.
        stripCell(activity, 1 + items.indexOf(info)).performClick();
    }

    private static View stripCell(Activity activity, int index) {
        // The cells are children of the first child of listviewphoto, not of listviewphoto itself.
        return ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.listviewphoto)).getChildAt(0)).getChildAt(index);
    }

    @Test
    public void tappedCharacterGetsTheUsersFace() throws Exception {
        FaceSwapHandleActivity activity = open(userPhoto(), 1, 101);
        awaitFace(activity, 101, FacePhotos.SKIN_B);

        // Tapping another picture of group 1 must swap the same user face into it.
        tapStripItem(activity, 102);
        awaitFace(activity, 102, FacePhotos.SKIN_B);
    }

    @Test
    public void galleryEntryPutsTheUsersFaceIntoThePickedPhoto() throws Exception {
        FaceSwapHandleActivity activity = open(userPhoto(), 2, 201);
        awaitFace(activity, 201, FacePhotos.SKIN_B);

        stripCell(activity, 0).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PrismaSinglePhotoSelectorActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The gallery entry asks the selector with request code 2312.
        assertEquals(2312, pick.requestCode);

        // A 200 x 200 photo whose SKIN_C face box (50,40)-(150,160) is centred at (100,100).
        Uri picked = FacePhotos.save(FacePhotos.photo(200, 200, new Rect[]{new Rect(50, 40, 150, 160)}, new int[]{SKIN_C}),
                new File(activity.getCacheDir(), "other.png"));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // A width of 200 and SKIN_B at (100,100) mean the picked photo is shown with the user's
        // face in place of its own.
        awaitPixel(activity, 200, 100, 100, FacePhotos.SKIN_B);

        // the picture shown before can be tapped again
        tapStripItem(activity, 201);
        awaitFace(activity, 201, FacePhotos.SKIN_B);
    }

    @Test
    public void missingPhotoGroupOrFaceClosesTheScreen() throws Exception {
        final FaceSwapHandleActivity noPhoto = open(null, 2, 201);
        FacePhotos.waitFor(new Callable<Boolean>() {
            public Boolean call() { return noPhoto.isFinishing(); }
        });
        // no group (-1, as the home screen sends after it was recreated)
        final FaceSwapHandleActivity noGroup = open(userPhoto(), -1, -1);
        FacePhotos.waitFor(new Callable<Boolean>() {
            public Boolean call() { return noGroup.isFinishing(); }
        });

        // A photo with no face boxes opens a dialog instead of closing at once; only its sure
        // button closes the screen.
        FaceSwapHandleActivity noFace = open(FacePhotos.photo(240, 320, new Rect[0], new int[0]), 2, 201);
        FacePhotos.waitFor(new Callable<Boolean>() {
            public Boolean call() { return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(); }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.surebutton).performClick();
        assertTrue(noFace.isFinishing());
    }
}
