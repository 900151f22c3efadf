/*
 * Robolectric tests for MaterialDownloadListCell, the row that shows face-swap group icons. The
 * first test opens the real gallery screen and compares both group icons with the asset images.
 * The second stubs ImageLoader so that no load finishes until the test calls its callback, then
 * rebinds the row and completes the old load last. Both of the row's bind methods must keep the
 * newer item's icon.
 */
package com.brinedor.faceswap;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListView;

import com.brinedor.snapfilters.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.FaceSwapGroupInfo;
import unnamed.ImageLoader;
import unnamed.StickerFixture;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MaterialDownloadListCellTest {
    @Rule
    public StickerFixture fixture = new StickerFixture();

    @Test
    public void roleRowShowsThePicturesOfBothFaceSwapGroups() throws Exception {
        // SnapCosplayActivity is built from the intent the home activity started, so it opens
        // exactly as it would from home.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        home.startActivity(new Intent(home, SnapCosplayActivity.class));
        SnapCosplayActivity gallery = Robolectric.buildActivity(SnapCosplayActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ListView list = (ListView) gallery.findViewById(R.id.listview);
        list.setSelection(1); // scrolled to the first row, below the head view
        StickerFixture.await("the role row", () -> row(list) != null);
        MaterialDownloadListCell row = row(list);
        View characters = row.findViewById(R.id.imageview1);
        View scenes = row.findViewById(R.id.imageview2);
        // Icons load asynchronously, so both backgrounds are polled until they become
        // BitmapDrawables.
        StickerFixture.await("the group pictures", () -> characters.getBackground() instanceof BitmapDrawable
                && scenes.getBackground() instanceof BitmapDrawable);
        // sameAs compares pixels, so the icon must equal the decoded asset and not merely have its
        // size.
        assertTrue(shows(characters.getBackground(), gallery, "newfaceswap/group_characters.png"));
        assertTrue(shows(scenes.getBackground(), gallery, "newfaceswap/group_scenes.png"));
    }

    @Test
    public void reboundRowKeepsTheNewItemsIconWhenTheOldItemsLoadEndsLast() {
        final List<ImageLoader.LoadCallback> pending = new ArrayList<>();
        // Records each callback instead of loading, so the test chooses the order in which loads
        // finish; each bind adds one entry.
        ImageLoader loader = new ImageLoader(RuntimeEnvironment.getApplication()) {
            @Override
            public void loadImage(String url, LoadCallback callback) {
                pending.add(callback);
            }
        };
        MaterialDownloadListCell row = new MaterialDownloadListCell(RuntimeEnvironment.getApplication(), loader);
        List<FaceSwapGroupInfo> before = Arrays.asList(group("assets/a.png"));
        List<FaceSwapGroupInfo> after = Arrays.asList(group("assets/b.png"));
        Bitmap oldIcon = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Bitmap newIcon = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);

        row.setDataItemForNew(before);
        row.setDataItemForNew(after);
        // Entries 0 and 1 come from the two setDataItemForNew calls; the new load finishes first
        // and the old one last.
        pending.get(1).onImageLoaded(newIcon, "assets/b.png");
        pending.get(0).onImageLoaded(oldIcon, "assets/a.png");
        // assertSame checks identity: the late old icon must not replace the new one.
        assertSame(newIcon, ((BitmapDrawable) row.findViewById(R.id.imageview1).getBackground()).getBitmap());

        // setDataItem adds entries 2 and 3 and shows its icon in cellView1's ImageView rather than
        // as a background.
        row.setDataItem(before);
        row.setDataItem(after);
        pending.get(3).onImageLoaded(newIcon, "assets/b.png");
        pending.get(2).onImageLoaded(oldIcon, "assets/a.png");
        assertSame(newIcon, ((BitmapDrawable) row.cellView1.getImageView().getDrawable()).getBitmap());
    }

    /**
     * The row reads only iconUrl here, so the other fields are left at their defaults.
     */
    private static FaceSwapGroupInfo group(String iconUrl) {
        FaceSwapGroupInfo info = new FaceSwapGroupInfo();
        info.iconUrl = iconUrl;
        return info;
    }

    /**
     * Returns the first visible child that is a role row, or null while the list has not laid it
     * out yet.
     */
    private static MaterialDownloadListCell row(ListView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof MaterialDownloadListCell) {
                return (MaterialDownloadListCell) list.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean shows(Drawable background, Activity activity, String asset) throws Exception {
        try (InputStream in = activity.getAssets().open(asset)) {
            Bitmap expected = BitmapFactory.decodeStream(in);
            // The cast holds because callers only pass a background already confirmed to be a
            // BitmapDrawable.
            return ((BitmapDrawable) background).getBitmap().sameAs(expected);
        }
    }
}
