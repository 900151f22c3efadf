/*
 * Runs a Callback's decodeLoop on a dedicated thread at urgent-display priority, marks the
 * callback active while it runs, and then calls finish. await blocks other threads until that run
 * has ended. Alongside this, a Timer bumps a tick counter on a 1 ms period; the counter stalls
 * while paused and is reset by stopTimer. pause and resume are passed straight to the callback.
 */
package unnamed;

import android.util.Log;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 解码任务
 */
public class DecoderPlayTask implements Runnable {
    private static final String TAG = "bcz";
    /**
     * Monitor for done: run sets done and notifies under it, and await waits on it.
     */
    private final Object lock = new Object();
    private Thread thread;
    public boolean done = false;
    private Callback callback;
    private String label;
    public DecoderPlayTask(Callback decoder, String threadTag) throws IOException {
        callback = decoder;
        label = threadTag;
    }
    private Timer timer = null;
    private TimerTask timerTask = null;
    private long tickCount = 0;
    private boolean paused = false;
    /**
     * Creates the timer and task only when they are absent, so a second call without stopTimer
     * does not schedule a second counting task.
     */
    public void startTimer() {
        if (null == timer) {
            timer = new Timer();
        }
        if (null == timerTask) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // A paused tick holds the timer thread in 50 ms sleeps, so no further ticks
                    // run and tickCount stays still until setPaused(false) or stopTimer clears
                    // paused.
                    while (paused) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    ++tickCount;
                }
            };
            if (null != timer && null != timerTask) {
                timer.schedule(timerTask, 0, 1);
            }
        }
    }
    /**
     * Both are nulled because a cancelled Timer cannot take new tasks, so the next startTimer
     * builds fresh ones. The count restarts from 0, and the pause is cleared so that a task
     * sleeping in its pause loop ends.
     */
    public void stopTimer() {
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
        if (null != timerTask) {
            timerTask.cancel();
            timerTask = null;
        }
        paused = false;
        tickCount = 0;
    }
    public long getTickCount() {
        return tickCount;
    }
    public void setPaused(boolean bPaused) {
        paused = bPaused;
    }
    public void start() {
        // await compares against this field to spot calls from the task's own thread, which must
        // not wait for themselves.
        thread = new Thread(this, callback.toString());
        Log.e("DecoderPlayTask", "DecoderPlayTask thread name = " + callback.toString() + ", " + callback.getClass().getSimpleName());
        thread.start();
    }

    public void pause() {
        callback.pause();
    }

    public void resume() {
        callback.resume();
    }

    /**
     * Returns once run has finished (at once on the task's own thread), or on interrupt.
     */
    public void await() {
        synchronized (lock)
        {
            try {
                while (!done && Thread.currentThread() != thread) lock.wait();
            } catch (InterruptedException e) {}
        }
    }
    private boolean running = true;
    @Override
    public void run() {
        try {

            // Paired with setActive(false) in the finally block, which runs under the lock before
            // notifyAll, so a thread leaving await already sees the callback inactive.
            callback.setActive(true);

            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);

            // Any exception from decodeLoop is printed and swallowed, and the finally block still
            // runs, so done and finish happen on both normal and failed exits.
            callback.decodeLoop();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            synchronized (lock)
            {
                done = true;
                callback.setActive(false);
                lock.notifyAll();
            }
            // Runs after the lock is released and waiters are woken, so await can return before
            // finish has completed.
            callback.finish();
        }
    }

    public interface Callback
    {
        public void pause();

        public void setActive(boolean isActive);

        public void resume();

        public void decodeLoop();

        public void finish();
    }
}
