package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageFileUtilsTest {

    private boolean called;
    private boolean saved;
    private String savedPath;

    /** The worker-thread save the camera and the art-style screens use: a JPEG in the media folder, or a failure. */
    @Test
    public void saveInBackgroundWritesImageToMediaFolderOrReportsFailure() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);

        save(photo, activity);
        assertTrue(saved);
        File file = new File(savedPath);
        assertEquals(StorageDirs.getMediaDir(activity), file.getParentFile());
        assertTrue(file.getName().endsWith(".jpg"));
        Bitmap read = BitmapFactory.decodeFile(savedPath);
        assertNotNull(read);
        assertEquals(64, read.getWidth());
        assertEquals(48, read.getHeight());
        assertTrue(Color.blue(read.getPixel(32, 24)) > 200);

        int filesBefore = StorageDirs.getMediaDir(activity).list().length;
        save(null, activity);
        assertFalse(saved);
        assertNull(savedPath);
        assertEquals(filesBefore, StorageDirs.getMediaDir(activity).list().length);
    }

    private void save(Bitmap bitmap, Activity activity) throws InterruptedException {
        called = false;
        ImageFileUtils.saveBitmap(bitmap, activity, new ImageFileUtils.SaveCallback() {
            @Override
            public void onSaved(boolean result, String path) {
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                called = true;
                saved = result;
                savedPath = path;
            }
        });
        long end = System.currentTimeMillis() + 20000;
        while (!called && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(called);
    }
}
