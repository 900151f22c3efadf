/*
 * Checks the saving dialog's failure path under Robolectric. show() builds a non-cancelable dialog
 * whose Handler is bound to the main looper, so nothing it posts runs until the test idles that
 * looper. The test taps close before any result and again after FAILED, and waitForCount drives
 * the posted count steps until they reach 100% before the state text is read. updateState must
 * come before waitForCount, because the count only finishes once a result is set.
 */
package com.brinedor.addlg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brinedor.snapfilters.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SavingAdDialogTest {

    /**
     * As the older art-style screen uses it: a failed save shows "Failed" and keeps the dialog
     * until closed; close waits for the result.
     */
    @Test
    public void failedSaveShowsFailedAndClosesOnlyWhenDone() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SavingAdDialog failed = show(activity);
        failed.findViewById(R.id.dlg_close_img).performClick();
        assertTrue(failed.isShowing()); // close waits for the result
        failed.updateState(SavingAdDialog.STATE.FAILED);
        TextView state = waitForCount(failed);
        assertEquals("Failed", state.getText().toString());
        assertEquals(View.GONE, failed.findViewById(R.id.saving_ok_img).getVisibility());
        // Half a second of idle time after the failure proves the dialog is not dismissed by any
        // delayed step; only the second close tap ends it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(failed.isShowing());
        failed.findViewById(R.id.dlg_close_img).performClick();
        assertFalse(failed.isShowing());
    }

    private SavingAdDialog show(Activity activity) {
        SavingAdDialog dialog = new SavingAdDialog.Builder(activity).build();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // The no-argument Handler takes the calling thread's looper, which here is the main looper
        // that the test idles by hand.
        dialog.setHandler(new Handler());
        dialog.show();
        return dialog;
    }

    /** Runs the posted count steps until the count shows 100%; returns the state text. */
    private TextView waitForCount(SavingAdDialog dialog) throws InterruptedException {
        TextView progress = (TextView) dialog.findViewById(R.id.saving_progress);
        // Real time is capped at 20 s, and each round sleeps 10 ms before idling so steps posted
        // from other threads or with delays get run.
        long end = System.currentTimeMillis() + 20000;
        while (!"100%".contentEquals(progress.getText()) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Repeating the check after the loop makes a timeout fail with the actual text rather than
        // pass silently.
        assertEquals("100%", progress.getText().toString());
        return (TextView) dialog.findViewById(R.id.saving_state);
    }
}
