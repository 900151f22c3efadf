/*
 * One Robolectric test of the failure path of ImageFileUtils.saveBitmap. Saving a null bitmap must
 * call back on the main thread with false and a null path, and must leave the number of files in
 * the media directory unchanged. The fields carry the callback's results out of the anonymous
 * class to the test thread.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageFileUtilsTest {

    private boolean called;
    private boolean saved;
    private String savedPath;

    /**
     * The worker-thread save of the camera and the art-style screens (whose success their own tests
     * show): a bitmap that cannot be written is reported as failed on the main thread and leaves no file.
     */
    @Test
    public void failedSaveIsReportedAndLeavesNoFile() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The file count taken before the save is compared at the end to show no partial file was
        // left.
        int filesBefore = StorageDirs.getMediaDir(activity).list().length;
        ImageFileUtils.saveBitmap(null, activity, new ImageFileUtils.SaveCallback() {
            @Override
            public void onSaved(boolean result, String path) {
                // The callback runs while idle() is draining the main looper, so a failed
                // assertion here surfaces from that idle() call.
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                called = true;
                saved = result;
                savedPath = path;
            }
        });
        // The test polls for up to 20 seconds. Each sleep gives the worker time, and each idle()
        // runs whatever it posted to the main looper.
        long end = System.currentTimeMillis() + 20000;
        while (!called && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If called is still false here, the loop ran out of time without a callback.
        assertTrue(called);
        assertFalse(saved);
        assertNull(savedPath);
        assertEquals(filesBefore, StorageDirs.getMediaDir(activity).list().length);
    }
}
