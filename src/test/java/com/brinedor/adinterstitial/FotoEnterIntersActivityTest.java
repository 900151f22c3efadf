/*
 * Checks the interstitial screen that shows a native ad left in a static field of FotoAdFactory.
 * The first test puts an ad view there before building the activity, then checks where the ad is
 * attached, the container's height and that the field is cleared once the activity is destroyed.
 * The second test checks that a second start of the same activity finishes it.
 */
package com.brinedor.adinterstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.brinedor.ad.FotoAdFactory;
import com.brinedor.fotovariant.nativeAds.FotoNativeBaseWall;
import com.brinedor.snapfilters.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FotoEnterIntersActivityTest {

    /** The ad the ad library left is shown at 580:610; the close button finishes; the ad is dropped on exit. */
    @Test
    public void showsAdAndCloseButtonFinishes() {
        FotoNativeBaseWall ad = new FotoNativeBaseWall(RuntimeEnvironment.getApplication());
        // The activity reads this static during setup, so the field has to be set before
        // buildActivity.
        FotoAdFactory.enterIntersAdView = ad;
        ActivityController<FotoEnterIntersActivity> controller =
                Robolectric.buildActivity(FotoEnterIntersActivity.class).setup();
        FotoEnterIntersActivity screen = controller.get();

        View container = screen.findViewById(R.id.ad_container);
        assertSame(container, ad.getParent());
        float density = screen.getResources().getDisplayMetrics().density;
        int width = screen.getResources().getDisplayMetrics().widthPixels;
        // The container is the screen width minus 40 dp, rounded to pixels, and scaled by 610/580.
        // For example, a width of 1080 at density 3 gives (1080 - 120) * 610 / 580 = 1009 after
        // integer division.
        assertEquals((width - (int) (40 * density + 0.5f)) * 610 / 580, container.getLayoutParams().height);

        screen.findViewById(R.id.dlg_close_img).performClick();
        assertTrue(screen.isFinishing());
        // Only the full pause, stop and destroy sequence clears the static, which the next
        // assertion checks.
        controller.pause().stop().destroy();
        assertNull(FotoAdFactory.enterIntersAdView);
    }

    /** Coming back to the screen a second time closes it. */
    @Test
    public void secondStartFinishes() {
        ActivityController<FotoEnterIntersActivity> controller =
                Robolectric.buildActivity(FotoEnterIntersActivity.class).setup();
        // Restart followed by start is the screen's second onStart, and that is what makes it
        // finish.
        controller.pause().stop().restart().start();
        assertTrue(controller.get().isFinishing());
    }
}
