/*
 * JUnit rule and static helpers shared by the sticker tests. before() and after() both clear the
 * static instance fields of the catalogue classes through reflection. The helpers advance the
 * paused main looper while polling conditions, and find and tap cells inside the camera's sticker
 * pager. Tests either declare the rule or call the helpers directly.
 */
package unnamed;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.brinedor.snapfilters.R;
import com.brinedor.tiezhicam.VideoStickerIconItemView;
import com.brinedor.tiezhicam.VideoStickerIconScrollView;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Test fixture for the sticker catalogue. The catalogue, its store and the downloader are
 * singletons that outlive one test's application, so the rule starts each test (and leaves the
 * next one) without them, as a new process would; reload() does the same within a test. await runs
 * the main looper (and its clock) while the worker threads finish. The other helpers open the
 * camera's sticker panel and find and tap its cells.
 */
public class StickerFixture extends ExternalResource {

    @Override
    protected void before() throws Exception {
        reload();
    }

    @Override
    protected void after() {
        try {
            reload();
        } catch (Exception e) {
            // ExternalResource.after() cannot throw checked exceptions, so a reflection failure is
            // wrapped in an AssertionError, which fails the test.
            throw new AssertionError(e);
        }
    }

    public static void reload() throws Exception {
        // Each listed class must declare a static field named exactly instance; otherwise
        // getDeclaredField throws NoSuchFieldException.
        for (Class<?> c : new Class<?>[]{StickerRepository.class, VideoStickerStore.class, VideoStickerDownloader.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            // The field is static, so the receiver passed is null.
            f.set(null, null);
        }
    }

    public static void await(String what, Callable<Boolean> done) throws Exception {
        // There are 500 rounds of 20 ms looper time plus 20 ms of real sleep. That allows about 10
        // s of each before the test fails with the given description.
        for (int i = 0; i < 500; i++) {
            // Advancing the looper clock lets delayed posts run. The condition is checked straight
            // after, so a condition already true returns without sleeping.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Opens the sticker panel of the live camera and returns its pager. */
    public static ViewPager openStickers(Activity camera) {
        camera.findViewById(R.id.btn_showvideosticker).performClick();
        // 300 ms of looper time lets the work posted by the click run before the pager is looked
        // up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return (ViewPager) camera.findViewById(R.id.videostickerviewpager);
    }

    /** The cell of resId on the pages the pager holds, or null. */
    public static VideoStickerIconItemView cell(ViewGroup pager, int resId) {
        for (int p = 0; p < pager.getChildCount(); p++) {
            // Pages of other kinds are skipped, so the cast below only meets sticker grids.
            if (!(pager.getChildAt(p) instanceof VideoStickerIconScrollView)) {
                continue;
            }
            ViewGroup grid = (ViewGroup) pager.getChildAt(p);
            for (int i = 0; i < grid.getChildCount(); i++) {
                VideoStickerIconItemView cell = (VideoStickerIconItemView) grid.getChildAt(i);
                // Cells whose sticker info is null are skipped rather than dereferenced.
                if (cell.getCurstickerinfo() != null && cell.getCurstickerinfo().resId == resId) {
                    return cell;
                }
            }
        }
        return null;
    }

    /** Taps the cell as the user does. */
    public static void tap(View cell) {
        AdapterView<?> grid = (AdapterView<?>) cell.getParent();
        // The cell must be a direct child of an AdapterView, or the cast fails. Passing its
        // adapter position sends the click through the grid's item listener, as a real tap does.
        grid.performItemClick(cell, grid.getPositionForView(cell), 0);
    }
}
