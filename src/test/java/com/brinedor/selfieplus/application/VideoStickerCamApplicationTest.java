/*
 * Checks that the Application Robolectric creates registers itself as the shared instance and
 * context, and that onCreate derives the memory flags from ActivityManager's memory class.
 * onCreate is called again by hand after each memory class change, so that the flags reflect the
 * new value.
 */
package com.brinedor.selfieplus.application;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoStickerCamApplicationTest {

    @Test
    public void onCreateSetsContextAndMemoryFlags() {
        VideoStickerCamApplication app = (VideoStickerCamApplication) RuntimeEnvironment.getApplication();
        assertSame(app, VideoStickerCamApplication.getInstance());
        assertSame(app, VideoStickerCamApplication.appContext);

        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // At 32 only the low-memory flag must be set, at 64 only the high-memory flag; both are
        // static, so the second onCreate must reset the low flag.
        shadowOf(am).setMemoryClass(32);
        app.onCreate();
        assertTrue(VideoStickerCamApplication.lowMemoryDevice);
        assertFalse(VideoStickerCamApplication.highMemoryDevice);

        shadowOf(am).setMemoryClass(64);
        app.onCreate();
        assertFalse(VideoStickerCamApplication.lowMemoryDevice);
        assertTrue(VideoStickerCamApplication.highMemoryDevice);
    }
}
