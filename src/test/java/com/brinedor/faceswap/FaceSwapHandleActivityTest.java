package com.brinedor.faceswap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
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

    private static final int SKIN_C = Color.rgb(141, 85, 36);

    @Before
    public void setUp() {
        PhotoManager.getInstance().reset();
    }

    /** Opens the screen for group 2 (scenes) with a user photo, as the hub or the home screen does. */
    private static FaceSwapHandleActivity open(Bitmap photo, int resId) {
        if (photo != null) {
            PhotoManager.getInstance().setPhoto(photo, null, false, null);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaceSwapHandleActivity.class)
                .putExtra("SELECTED_GROUPID", 2).putExtra("SELECTED_RESID", resId)
                .putExtra("SELECTED_BMPPATH", "file:///sdcard/photo.jpg");
        return Robolectric.buildActivity(FaceSwapHandleActivity.class, intent).setup().get();
    }

    private static Bitmap userPhoto() {
        return FacePhotos.photo(240, 320, new Rect[]{new Rect(70, 90, 170, 220)}, new int[]{FacePhotos.SKIN_B});
    }

    private static VideoStickerSwipeFaceInfo picture(int resId) {
        return StickerRepository.getInstance().findSwipeFaceInfo(resId);
    }

    /** Waits until the shown picture has the colour at the middle of the face of picture resId. */
    private static void awaitFace(final Activity activity, final int resId, final int colour) throws Exception {
        final FaceBounds face = picture(resId).mBaseInfo.faceModel.getBounds();
        FacePhotos.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Bitmap shown = SnapCosplayActivityTest.shown(activity);
                return shown != null && shown.getWidth() == 480
                        && shown.getPixel(face.getLeft() + face.getWidth() / 2, face.getTop() + face.getHeight() / 2) == colour;
            }
        });
    }

    private static void tapStripItem(Activity activity, VideoStickerSwipeFaceInfo info) {
        ArrayList<VideoStickerSwipeFaceInfo> items = StickerRepository.getInstance().getSwipeFaceInfos(2);
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.listviewphoto)).getChildAt(0);
        strip.getChildAt(items.indexOf(info)).performClick();
    }

    @Test
    public void givenPictureThenTappedPictureGetTheUsersFace() throws Exception {
        FaceSwapHandleActivity activity = open(userPhoto(), 201);
        awaitFace(activity, 201, FacePhotos.SKIN_B);

        tapStripItem(activity, picture(202));
        awaitFace(activity, 202, FacePhotos.SKIN_B);
        FaceBounds beachFace = picture(201).mBaseInfo.faceModel.getBounds();
        assertNotEquals(FacePhotos.SKIN_B, SnapCosplayActivityTest.shown(activity).getPixel(
                beachFace.getLeft() + beachFace.getWidth() / 2, beachFace.getTop() + beachFace.getHeight() / 2));
    }

    @Test
    public void galleryEntryPutsTheFaceOfThePickedPhotoIntoThePicture() throws Exception {
        // a group whose data starts with a gallery entry
        VideoStickerSwipeFaceInfo gallery = new VideoStickerSwipeFaceInfo();
        gallery.mCurInfoUse = VideoStickerSwipeFaceInfo.INFO_USE.GALLERY;
        gallery.resId = 90000;
        StickerRepository.getInstance().getSwipeFaceInfos(2).add(0, gallery);
        try {
            FaceSwapHandleActivity activity = open(userPhoto(), 201);
            awaitFace(activity, 201, FacePhotos.SKIN_B);

            tapStripItem(activity, gallery);
            ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(PrismaSinglePhotoSelectorActivity.class.getName(), pick.intent.getComponent().getClassName());
            assertEquals(2312, pick.requestCode);

            Uri picked = FacePhotos.save(FacePhotos.photo(200, 200, new Rect[]{new Rect(50, 40, 150, 160)}, new int[]{SKIN_C}),
                    new File(activity.getCacheDir(), "other.png"));
            shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
            awaitFace(activity, 201, SKIN_C);
        } finally {
            StickerRepository.getInstance().getSwipeFaceInfos(2).remove(gallery);
        }
    }

    @Test
    public void missingPhotoOrFaceClosesTheScreen() throws Exception {
        final FaceSwapHandleActivity noPhoto = open(null, 201);
        FacePhotos.waitFor(new Callable<Boolean>() {
            public Boolean call() { return noPhoto.isFinishing(); }
        });

        FaceSwapHandleActivity noFace = open(FacePhotos.photo(240, 320, new Rect[0], new int[0]), 201);
        FacePhotos.waitFor(new Callable<Boolean>() {
            public Boolean call() { return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(); }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.surebutton).performClick();
        assertTrue(noFace.isFinishing());
    }
}
