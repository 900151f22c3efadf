/*
 * Robolectric test of the sticker pager in the live camera. It starts ActivityCameraNew through
 * launchRealtime from a plain activity and opens the sticker panel. It then checks the tab titles,
 * that tapping a tab moves the pager, and the first entry, icons and loading marks of the cells on
 * the Hot and Cute pages. The StickerFixture rule clears the catalogue singletons around the test,
 * so the bundled catalogue is read fresh.
 */
package com.brinedor.tiezhicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinedor.beautyui.gpuimage.sample.activity.ActivityCameraNew;
import com.brinedor.snapfilters.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.StickerFixture;

@RunWith(RobolectricTestRunner.class)
public class VideoStickerPagerAdapterTest {
    @Rule
    public StickerFixture fixture = new StickerFixture();

    @Test
    public void bundledGroupsShowAsTabsWithTheirStickerCells() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityCameraNew.launchRealtime(home, 1);
        // The camera is built from the intent launchRealtime started, as the home activity's
        // shadow recorded it.
        ActivityCameraNew camera = Robolectric.buildActivity(ActivityCameraNew.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ViewPager pager = StickerFixture.openStickers(camera);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) camera.findViewById(R.id.videostickertypeview)).getChildAt(0);
        // page 0 is the camera's own "Local" page; the bundled groups follow under their titles
        assertEquals("Hot", pager.getAdapter().getPageTitle(1).toString());
        assertEquals("Cute", pager.getAdapter().getPageTitle(2).toString());
        assertEquals("Hot", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals("Cute", ((TextView) tabs.getChildAt(2)).getText().toString());

        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        // the Hot group (listId 13) starts with the gallery button, the other groups with the none button
        StickerFixture.await("the Hot page", () -> cell(pager, -1000, 1002) != null);
        // The cell's parent grid holds the whole page list, and its first entry is the -1000
        // gallery button.
        assertEquals(-1000, ((VideoStickerIconScrollView) cell(pager, -1000, 1001).getParent()).getStickerList().get(0).resId);
        // 1001 is bundled, so its cell shows no loading view.
        assertTrue(cell(pager, -1000, 1001).loadview.getVisibility() != View.VISIBLE);
        StickerFixture.await("the sticker icons", () -> cell(pager, -1000, 1001).imageview.getDrawable() != null
                && cell(pager, -1000, -1000).imageview.getDrawable() != null);

        tabs.getChildAt(2).performClick();
        StickerFixture.await("the Cute page", () -> cell(pager, 2001, -2000) != null && cell(pager, 2001, 2001) != null);
        assertEquals(-2000, ((VideoStickerIconScrollView) cell(pager, 2001, 2001).getParent()).getStickerList().get(0).resId);
        // 2001 has to be downloaded before use, so its cell shows the loading view, while bundled
        // 1003 on the same page does not.
        assertEquals(View.VISIBLE, cell(pager, 2001, 2001).loadview.getVisibility());
        assertTrue(cell(pager, 2001, 1003).loadview.getVisibility() != View.VISIBLE);
    }

    /** The cell of resId on the page of the group that holds the sticker marker. */
    private static VideoStickerIconItemView cell(ViewPager pager, int marker, int resId) {
        for (int p = 0; p < pager.getChildCount(); p++) {
            VideoStickerIconScrollView grid = (VideoStickerIconScrollView) pager.getChildAt(p);
            boolean page = false;
            for (VideoStickerInfo info : grid.getStickerList()) {
                // The OR keeps the flag once any entry matches, and the loop goes on over the rest
                // of the list.
                page |= info.resId == marker;
            }
            // The page flag in the loop condition skips the cell search on pages without the
            // marker.
            for (int i = 0; page && i < grid.getChildCount(); i++) {
                VideoStickerIconItemView cell = (VideoStickerIconItemView) grid.getChildAt(i);
                if (cell.curstickerinfo.resId == resId) {
                    return cell;
                }
            }
        }
        // Returning null lets callers use this as a poll condition while pages and cells are still
        // being built.
        return null;
    }
}
