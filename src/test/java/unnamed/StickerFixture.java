package unnamed;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Test fixture for the sticker catalogue. The catalogue, its store and the downloader are
 * singletons that outlive one test's application, so the rule starts each test (and leaves the
 * next one) without them, as a new process would; reload() does the same within a test. await runs
 * the main looper (and its clock) while the worker threads finish.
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
            throw new AssertionError(e);
        }
    }

    public static void reload() throws Exception {
        for (Class<?> c : new Class<?>[]{StickerRepository.class, VideoStickerStore.class, VideoStickerDownloader.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    public static void await(String what, Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }
}
