/*
 * Robolectric tests, with native graphics, for the screen that puts a sticker face onto one photo.
 * Each test puts a generated photo into the PhotoManager singleton and starts
 * StaticStickerActivity with the "fromvideo" extra. It then polls the image view until the
 * expected skin colour shows at a face centre, since the result is not there when setup() returns.
 * The tests cover sharing the saved result, moving the face into decoration scenes, choosing one
 * of two faces, and closing the screen when there is no photo or no face.
 */
package com.brinedor.tiezhicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brinedor.fotobeauty.NewPhotoShareActivity;
import com.brinedor.snapfilters.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import unnamed.FaceBounds;
import unnamed.PhotoManager;
import unnamed.StickerRepository;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StaticStickerActivityTest {

    /**
     * Face area in the 240x320 test photo; its centre, (120, 155), is the point the tests read for
     * the sticker colour.
     */
    private static final Rect FACE = new Rect(70, 90, 170, 220);

    @Before
    public void setUp() {
        // PhotoManager outlives each test's activity, so without this reset a photo set by an
        // earlier test would still be there when the last test opens the screen with null.
        PhotoManager.getInstance().reset();
    }

    /** Opens the screen on a photo, as the home screen does after its picker. */
    private static StaticStickerActivity open(Bitmap photo) {
        // A null photo leaves the manager empty, which is how missingPhotoOrFaceClosesTheScreen
        // reaches the path where the screen finishes during setup.
        if (photo != null) {
            PhotoManager.getInstance().setPhoto(photo, null, false, null);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StaticStickerActivity.class).putExtra("fromvideo", true);
        // setup() runs create, start and resume before returning, but callers still poll for the
        // drawn result rather than reading it at once.
        return Robolectric.buildActivity(StaticStickerActivity.class, intent).setup().get();
    }

    private static Bitmap shown(Activity activity) {
        ImageView view = (ImageView) activity.findViewById(R.id.imageview);
        // Returns null when the view has no drawable or one that is not a BitmapDrawable, and
        // callers treat that as not ready yet.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    /**
     * The width is checked before getPixel, so the pixel is never read from a bitmap of another
     * size, for example the 240-wide photo while a 480-wide scene is expected.
     */
    private static void awaitPixel(final Activity activity, final int width, final int x, final int y, final int colour) throws Exception {
        FacePhotos.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Bitmap shown = shown(activity);
                return shown != null && shown.getWidth() == width && FacePhotos.near(shown.getPixel(x, y), colour);
            }
        });
    }

    /**
     * Returns null until some decoration is marked selected, which keeps the caller's poll false
     * until a scene has been chosen.
     */
    private static FaceBounds selectedDecorationFace() {
        for (VideoStickerSwipeFaceInfo info : StickerRepository.getInstance().decorations) {
            if (info.isSelected) {
                return info.mBaseInfo.faceModel.getBounds();
            }
        }
        return null;
    }

    @Test
    public void stickerFaceGoesOntoThePhotoAndIsShared() throws Exception {
        Bitmap photo = FacePhotos.photo(240, 320, new Rect[]{FACE}, new int[]{FacePhotos.SKIN_B});
        StaticStickerActivity activity = open(photo);
        // The photo's face is drawn in SKIN_B, so finding SKIN_A at its centre shows the sticker
        // face was laid over it.
        awaitPixel(activity, 240, FACE.centerX(), FACE.centerY(), FacePhotos.SKIN_A);

        activity.findViewById(R.id.nextbutton).performClick();
        Intent share = FacePhotos.started(activity, NewPhotoShareActivity.class);
        assertTrue(share.getBooleanExtra("StartCameraFromShortCut", false));
        // The file path comes from the share intent; finding SKIN_A at the same face centre of the
        // decoded file shows the saved image is the stickered one, not the untouched photo.
        Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("image_file_path"));
        assertTrue(FacePhotos.near(FacePhotos.SKIN_A, saved.getPixel(FACE.centerX(), FACE.centerY())));
    }

    @Test
    public void decorationTabPutsThePhotosFaceIntoTheTappedScene() throws Exception {
        Bitmap photo = FacePhotos.photo(240, 320, new Rect[]{FACE}, new int[]{FacePhotos.SKIN_B});
        final StaticStickerActivity activity = open(photo);
        awaitPixel(activity, 240, FACE.centerX(), FACE.centerY(), FacePhotos.SKIN_A);

        activity.findViewById(R.id.decorationbutton).performClick();
        FacePhotos.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                FaceBounds face = selectedDecorationFace();
                Bitmap shown = shown(activity);
                // After the decoration tab the shown image is 480 wide, and the photo's own SKIN_B
                // face must sit exactly at the centre of the selected scene's face bounds.
                return face != null && shown != null && shown.getWidth() == 480
                        && shown.getPixel(face.getLeft() + face.getWidth() / 2, face.getTop() + face.getHeight() / 2) == FacePhotos.SKIN_B;
            }
        });

        // the decoration strip starts with the gallery entry, then the scenes
        ArrayList<VideoStickerSwipeFaceInfo> scenes = StickerRepository.getInstance().decorations;
        // Takes whichever of the first two scenes is not selected, so the tap below always changes
        // the scene.
        VideoStickerSwipeFaceInfo other = scenes.get(0).isSelected ? scenes.get(1) : scenes.get(0);
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.listviewdecoration)).getChildAt(0);
        strip.getChildAt(1 + scenes.indexOf(other)).performClick();
        // The scene's own face bounds give the point where the SKIN_B face has to appear after the
        // switch.
        FaceBounds face = other.mBaseInfo.faceModel.getBounds();
        awaitPixel(activity, 480, face.getLeft() + face.getWidth() / 2, face.getTop() + face.getHeight() / 2, FacePhotos.SKIN_B);
    }

    @Test
    public void photoWithTwoFacesGetsTheStickerOnThePickedFace() throws Exception {
        Rect left = new Rect(10, 90, 110, 220);
        Rect right = new Rect(130, 90, 230, 220);
        // Two faces, centred at (60, 155) and (180, 155), both drawn in SKIN_B so that only the
        // picker decides which one changes.
        StaticStickerActivity activity = open(FacePhotos.photo(240, 320, new Rect[]{left, right},
                new int[]{FacePhotos.SKIN_B, FacePhotos.SKIN_B}));
        final ViewGroup picker = (ViewGroup) activity.findViewById(R.id.selectfacecontent);
        FacePhotos.waitFor(new Callable<Boolean>() {
            // The face picker is filled in later, so the test waits for the entry tagged 1, which
            // selects the right-hand face.
            public Boolean call() { return picker.findViewWithTag(1) != null; }
        });
        picker.findViewWithTag(1).performClick();
        awaitPixel(activity, 240, right.centerX(), right.centerY(), FacePhotos.SKIN_A);
        // The left face must keep exactly SKIN_B, showing the sticker went onto the picked face
        // alone.
        assertEquals(FacePhotos.SKIN_B, shown(activity).getPixel(left.centerX(), left.centerY()));
    }

    @Test
    public void missingPhotoOrFaceClosesTheScreen() throws Exception {
        // With no photo in the manager, the activity is already finishing when setup() returns.
        assertTrue(open(null).isFinishing());

        // An empty Rect array gives a photo with no face. The screen then shows a dialog, and only
        // its sure button finishes the activity.
        StaticStickerActivity noFace = open(FacePhotos.photo(240, 320, new Rect[0], new int[0]));
        FacePhotos.waitFor(new Callable<Boolean>() {
            public Boolean call() { return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(); }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.surebutton).performClick();
        assertTrue(noFace.isFinishing());
    }
}
