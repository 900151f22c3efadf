/*
 * Robolectric tests for the screen that swaps the faces of two photos laid out in a collage.
 * openFromPicker writes two generated 100x100 photos into the MediaStore and picks both in
 * PhotoSelectorActivity. It checks that the picker starts TwoPhotoSwapActivity and finishes, then
 * builds that activity from the same intent. The tests read the colour at the middle of collage
 * cells, where tag 0 holds the first photo and tag 1 the second. This shows which way faces were
 * swapped after opening, after each random switch, after a layout change and after a drag. The
 * last test covers the dialog shown when one photo has no face.
 */
package com.brinedor.tiezhicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.brinedor.fotobeauty.NewPhotoShareActivity;
import com.brinedor.snapfilters.R;
import com.calmedex.activity.photoselector.PhotoSelectorActivity;
import com.calmedex.view.ImageCollageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TwoPhotoSwapActivityTest {

    /**
     * Face area drawn in each 100x100 photo; its colour is what the cells show after a swap.
     */
    private static final Rect FACE = new Rect(30, 25, 70, 75);

    /** Two gallery photos (one face each, of the given colours), picked in the dual face picker. */
    private TwoPhotoSwapActivity openFromPicker(int firstColour, int secondColour) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        int[] colours = {firstColour, secondColour};
        final Uri[] uris = new Uri[2];
        // Each photo gets its own MediaStore row, so the picker's grid finds exactly two images to
        // wait for.
        for (int i = 0; i < 2; i++) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "face" + i + ".png");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            uris[i] = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            OutputStream out = resolver.openOutputStream(uris[i]);
            // PNG is lossless, so the face colour written here reaches the picker unchanged.
            FacePhotos.photo(100, 100, new Rect[]{FACE}, new int[]{colours[i]}).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }

        final PhotoSelectorActivity picker = Robolectric.buildActivity(PhotoSelectorActivity.class).setup().get();
        final GridView grid = (GridView) picker.findViewById(R.id.photogrid);
        FacePhotos.waitFor(new Callable<Boolean>() {
            // The grid fills asynchronously; clicking before both rows exist would pick the wrong
            // position.
            public Boolean call() { return grid.getAdapter().getCount() == 2; }
        });
        // Next starts disabled and is only pressed after both photos have been picked.
        assertFalse(picker.findViewById(R.id.nextbutton).isEnabled());
        for (Uri uri : uris) {
            // The grid's order is not assumed. Each uri's position is found by comparing it with
            // item 0, and the clicks follow uri order, so the SKIN_A photo is always picked first.
            int position = grid.getAdapter().getItem(0).equals(uri) ? 0 : 1;
            grid.performItemClick(null, position, position);
        }
        picker.findViewById(R.id.nextbutton).performClick();
        // The intent the picker started is reused to build the activity, as the system would start
        // it.
        Intent started = FacePhotos.started(picker, TwoPhotoSwapActivity.class);
        assertTrue(picker.isFinishing());

        TwoPhotoSwapActivity activity = Robolectric.buildActivity(TwoPhotoSwapActivity.class, started).setup().get();
        // Callers read the collage straight after this returns, without polling, so the pending
        // work is settled here first.
        FacePhotos.settle();
        return activity;
    }

    /** The colour at the middle of collage cell index, in the collage image. */
    private static int cellColour(Bitmap collage, TwoPhotoSwapActivity activity, int index) {
        View cell = ((ImageCollageView) activity.findViewById(R.id.templateview)).findViewWithTag(index);
        // The cell's bounds, in the collage view's coordinates, are used directly as pixel
        // coordinates in the given bitmap.
        return collage.getPixel((cell.getLeft() + cell.getRight()) / 2, (cell.getTop() + cell.getBottom()) / 2);
    }

    @Test
    public void dualFaceSwapsBothWaysSavesTheCollageAndShares() throws Exception {
        final TwoPhotoSwapActivity activity = openFromPicker(FacePhotos.SKIN_A, FacePhotos.SKIN_B);
        final ImageCollageView collage = (ImageCollageView) activity.findViewById(R.id.templateview);
        // Right after opening both faces are swapped: cell 0, the SKIN_A photo, shows SKIN_B, and
        // cell 1 shows SKIN_A.
        assertEquals(FacePhotos.SKIN_B, cellColour(collage.getOutputImage(), activity, 0));
        assertEquals(FacePhotos.SKIN_A, cellColour(collage.getOutputImage(), activity, 1));

        activity.findViewById(R.id.nextbutton).performClick();
        Intent share = FacePhotos.started(activity, NewPhotoShareActivity.class);
        assertEquals("share_from_mnewactivity", share.getStringExtra(NewPhotoShareActivity.EXTRA_SHARE_FROM));
        Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("image_file_path"));
        assertNotNull(saved);
        // The saved file is compared with near() rather than exact equality, and only cell 0 is
        // checked there.
        assertTrue(FacePhotos.near(FacePhotos.SKIN_B, cellColour(saved, activity, 0)));
    }

    @Test
    public void randomSwitchCyclesOneWayThenTheOtherWayThenBoth() throws Exception {
        final TwoPhotoSwapActivity activity = openFromPicker(FacePhotos.SKIN_A, FacePhotos.SKIN_B);
        final ImageCollageView collage = (ImageCollageView) activity.findViewById(R.id.templateview);
        // Each click moves to the next state. First only the first photo takes the second face (B,
        // B), then only the second takes the first (A, A), then both are swapped (B, A), which is
        // the state after opening.
        int[][] expected = {
                {FacePhotos.SKIN_B, FacePhotos.SKIN_B},
                {FacePhotos.SKIN_A, FacePhotos.SKIN_A},
                {FacePhotos.SKIN_B, FacePhotos.SKIN_A}};
        for (final int[] colours : expected) {
            activity.findViewById(R.id.btn_random_switch).performClick();
            FacePhotos.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    Bitmap out = collage.getOutputImage();
                    return cellColour(out, activity, 0) == colours[0] && cellColour(out, activity, 1) == colours[1];
                }
            });
        }
    }

    @Test
    public void layoutStripRestacksAndDraggingExchangesTheSwappedPhotos() throws Exception {
        TwoPhotoSwapActivity activity = openFromPicker(FacePhotos.SKIN_A, FacePhotos.SKIN_B);
        ImageCollageView collage = (ImageCollageView) activity.findViewById(R.id.templateview);
        // the strip's second layout of the square shape puts one photo above the other
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.frame_styles)).getChildAt(0);
        strip.getChildAt(1).performClick();
        FacePhotos.settle();
        View first = collage.findViewWithTag(0);
        View second = collage.findViewWithTag(1);
        // The first cell ends at or above the point where the second begins, so the layout stacks
        // them vertically.
        assertTrue(first.getBottom() <= second.getTop());
        // Changing the layout keeps the swap already made, with SKIN_B still in cell 0.
        assertEquals(FacePhotos.SKIN_B, cellColour(collage.getOutputImage(), activity, 0));

        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // Down over the first cell, then move and up over the second, with event times 0, 1 and 2
        // ms, form a drag from cell 0 onto cell 1.
        View[] over = {first, second, second};
        for (int i = 0; i < 3; i++) {
            collage.dispatchTouchEvent(MotionEvent.obtain(0, i, actions[i], (over[i].getLeft() + over[i].getRight()) / 2f,
                    (over[i].getTop() + over[i].getBottom()) / 2f, 0));
        }
        Bitmap out = collage.getOutputImage();
        // After the drag the two swapped photos have traded cells, so cell 0 now shows SKIN_A and
        // cell 1 shows SKIN_B.
        assertEquals(FacePhotos.SKIN_A, cellColour(out, activity, 0));
        assertEquals(FacePhotos.SKIN_B, cellColour(out, activity, 1));
    }

    @Test
    public void photoWithoutFaceShowsTheDialogThatClosesTheScreen() throws Exception {
        // The second photo's face area is painted in FacePhotos.BACKGROUND, giving a photo with no
        // face to find.
        TwoPhotoSwapActivity activity = openFromPicker(FacePhotos.SKIN_A, FacePhotos.BACKGROUND);
        // The dialog is already showing when openFromPicker returns.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // a layout picked after the failed swap keeps showing the two photos
        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.frame_styles)).getChildAt(0)).getChildAt(1).performClick();
        FacePhotos.settle();
        ImageCollageView collage = (ImageCollageView) activity.findViewById(R.id.templateview);
        // Even with the failed swap, the new layout holds both photos as its two cells.
        assertEquals(2, collage.getChildCount());
        // No swap happened, so cell 0 keeps its own SKIN_A face.
        assertEquals(FacePhotos.SKIN_A, cellColour(collage.getOutputImage(), activity, 0));
        dialog.findViewById(R.id.surebutton).performClick();
        // Only the dialog's sure button closes the screen.
        assertTrue(activity.isFinishing());
    }
}
