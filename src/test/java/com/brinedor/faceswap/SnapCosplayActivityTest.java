/*
 * Robolectric tests for SnapCosplayActivity, the face-swap hub. They check the pickers its header
 * and footer open, with their request codes, and the full role-group path: camera photo,
 * FaceSwapHandleActivity placing the face, then the share screen. The helpers shown and
 * selectedPictureFace are package-visible so that FaceSwapHandleActivityTest can poll the same
 * screen state.
 */
package com.brinedor.faceswap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;

import com.brinedor.fotobeauty.NewPhotoShareActivity;
import com.brinedor.prismalib.camera.PrismaSinglePhotoSelectorActivity;
import com.brinedor.snapfilters.R;
import com.brinedor.tiezhicam.FacePhotos;
import com.calmedex.activity.photoselector.PhotoSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import unnamed.FaceBounds;
import unnamed.PhotoManager;
import unnamed.StickerRepository;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SnapCosplayActivityTest {

    @Test
    public void headerAndFooterOpenTheirPickers() {
        SnapCosplayActivity activity = Robolectric.buildActivity(SnapCosplayActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.headimageview1).performClick();
        ShadowActivity.IntentForResult multi = shadow.getNextStartedActivityForResult();
        assertEquals(PrismaSinglePhotoSelectorActivity.class.getName(), multi.intent.getComponent().getClassName());
        // The request code is also passed as the requestCode extra, and both must be 3027.
        assertEquals(3027, multi.requestCode);
        assertEquals(3027, multi.intent.getIntExtra("requestCode", -1));

        // A start is recorded in both of the shadow's queues, so draining the plain one keeps it
        // from being returned to a later getNextStartedActivity check.
        shadow.getNextStartedActivity();
        activity.findViewById(R.id.headimageview3).performClick();
        ShadowActivity.IntentForResult clone = shadow.getNextStartedActivityForResult();
        assertEquals(3026, clone.requestCode);
        assertEquals(3026, clone.intent.getIntExtra("requestCode", -1));
        shadow.getNextStartedActivity();

        // With storage removed the middle header must start nothing and show the no-storage toast;
        // storage is mounted again before the next click.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        activity.findViewById(R.id.headimageview2).performClick();
        assertNull(shadow.getNextStartedActivity());
        assertEquals(activity.getString(R.string.error_no_external_storage), ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity.findViewById(R.id.headimageview2).performClick();
        assertEquals(PhotoSelectorActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        ListView list = (ListView) activity.findViewById(R.id.listview);
        // The last adapter position is the footer; getView builds it directly, so no layout pass
        // is needed.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        assertEquals(PhotoSelectorActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void roleGroupTakesAPhotoSwapsItIntoAGroupPictureAndShares() throws Exception {
        // Cleared so that no photo from an earlier test is already waiting in PhotoManager.
        PhotoManager.getInstance().reset();
        SnapCosplayActivity hub = Robolectric.buildActivity(SnapCosplayActivity.class).setup().get();
        ListView list = (ListView) hub.findViewById(R.id.listview);
        // row 1 (after the header) holds the groups "Characters" and "Scenes"
        list.getAdapter().getView(1, null, list).findViewById(R.id.imageview2).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(hub).getNextStartedActivityForResult();

        // the camera in photo mode holds the photo in PhotoManager and returns its address
        Bitmap photo = FacePhotos.photo(240, 320, new Rect[]{new Rect(70, 90, 170, 220)}, new int[]{FacePhotos.SKIN_B});
        // The photo goes into PhotoManager before the result arrives, as the camera in photo mode
        // does, because only its address comes back in the intent.
        PhotoManager.getInstance().setPhoto(photo, null, false, null);
        shadowOf(hub).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("SELECTPHOTO_FILEPATHSTR", "file:///sdcard/photo.jpg"));
        Intent swap = FacePhotos.started(hub, FaceSwapHandleActivity.class);
        // Clicking the second image of that row picks group 2.
        assertEquals(2, swap.getIntExtra("SELECTED_GROUPID", -1));

        final FaceSwapHandleActivity activity = Robolectric.buildActivity(FaceSwapHandleActivity.class, swap).setup().get();
        FacePhotos.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Bitmap shown = shown(activity);
                FaceBounds face = selectedPictureFace();
                // The swap is done when a 480-wide picture shows SKIN_B at the centre of the
                // selected picture's face.
                return shown != null && face != null && shown.getWidth() == 480
                        && shown.getPixel(face.getLeft() + face.getWidth() / 2, face.getTop() + face.getHeight() / 2) == FacePhotos.SKIN_B;
            }
        });

        activity.findViewById(R.id.nextbutton).performClick();
        Intent share = FacePhotos.started(activity, NewPhotoShareActivity.class);
        assertEquals("share_from_mnewactivity", share.getStringExtra(NewPhotoShareActivity.EXTRA_SHARE_FROM));
        // The share intent marks where it came from and carries a non-empty saved image.
        assertTrue(share.getBooleanExtra("StartCameraFromShortCut", false));
        assertTrue(new File(share.getStringExtra("image_file_path")).length() > 0);
    }

    static Bitmap shown(Activity activity) {
        ImageView view = (ImageView) activity.findViewById(R.id.imageview);
        // Null when the ImageView has no BitmapDrawable yet, so callers keep polling.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    /** The face box of the group 2 picture the screen shows (the one selected in its strip). */
    static FaceBounds selectedPictureFace() {
        for (com.brinedor.tiezhicam.VideoStickerSwipeFaceInfo info : StickerRepository.getInstance().getSwipeFaceInfos(2)) {
            if (info.isSelected) {
                return info.mBaseInfo.faceModel.getBounds();
            }
        }
        return null;
    }
}
