/*
 * onPreRender runs on the decode thread before each frame and blocks it until the frame is due, so
 * the sleeping here sets the playback rate. setSpeed and onSeek only clear the base, and the next
 * frame then renders at once and becomes the new base. Of the fields, only speed is volatile.
 */
package jp.co.cyberagent.android.gpuimage.grafika.decoder;

import unnamed.DecoderPlayTask;
import unnamed.GpuMovieDecoder;

/**
 * Paces a decode loop: before a frame is rendered it waits until the frame's presentation time,
 * divided by the playback speed, is reached on the clock of the decode task (its millisecond tick
 * count, which does not advance while the task is paused). The first frame after a start or a
 * seek sets the base of the clock.
 */
public class SpeedControlCallback implements GpuMovieDecoder.RenderListener {
    /**
     * A single sleep lasts at most this long, so the wait is checked against the tick count at
     * least every 100 ms. While the tick count stands still, the loop keeps sleeping in these
     * slices.
     */
    private static final long MAX_SLEEP_MS = 100;

    private final DecoderPlayTask task;
    private volatile float speed = 1.0f;
    /** Tick count and presentation time (us) of the frame the pacing is measured from. */
    private long baseTickMs = -1;
    private long basePtsUs;

    public SpeedControlCallback(DecoderPlayTask task) {
        this.task = task;
    }

    /**
     * Sets the playback speed (2.0 plays twice as fast); the next frame starts a new base.
     */
    public void setSpeed(float speed) {
        if (speed > 0) {
            this.speed = speed;
            // The next frame renders at once, and the frames after it are measured at the new
            // speed.
            baseTickMs = -1;
        }
    }

    @Override
    public void onPreRender(long presentationTimeUs) {
        long now = task.getTickCount();
        // a new base at the start, after a seek or a speed change, or when time went back
        if (baseTickMs < 0 || presentationTimeUs < basePtsUs || now < baseTickMs) {
            baseTickMs = now;
            basePtsUs = presentationTimeUs;
            return;
        }
        // Example: with a base of 1000 ms and 0 us, a frame at 500000 us and speed 2.0 gives
        // 500000 / 1000 = 500 ms, then 500 / 2 = 250, so the frame is due at 1250 ms.
        long dueMs = baseTickMs + (long) ((presentationTimeUs - basePtsUs) / 1000L / speed);
        long waitMs = dueMs - now;
        while (waitMs > 0) {
            try {
                Thread.sleep(Math.min(waitMs, MAX_SLEEP_MS));
            } catch (InterruptedException e) {
                // An interrupt ends the wait at once, and the frame is not held back any longer.
                return;
            }
            // The clock is read again instead of subtracting the time slept, because a sleep can
            // overshoot and the task's clock can stop.
            waitMs = dueMs - task.getTickCount();
        }
    }

    @Override
    public void onRendered() {
    }

    @Override
    public void onSeek() {
        baseTickMs = -1;
    }
}
