/*
 * Owns one MediaPlayer at a time behind a process-wide instance. play always stops the previous
 * track, prepares the new one from assets or a path, seeks to the start and, for a range, posts
 * rangeEnd on the main looper, which either loops back to the start or stops. pause cancels that
 * pending end, resume reschedules it from the current position, and stop cancels it and releases
 * the player, so the player and the pending callback are kept in step.
 */
package com.brinedor.music;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;

/**
 * Plays the background music of a sticker: one track at a time, over a range of it, once or in a
 * loop. Paths starting with "assets/" are read from the app's assets.
 */
public class ProduceMusicPlayManager {

    private static final String TAG = "ProduceMusicPlayManager";
    private static final String ASSET_PREFIX = "assets/";

    /** Where the track comes from. */
    public enum MUSICTYPE {
        LOCAL
    }

    /**
     * Created on first getInstance and kept for the life of the process.
     */
    private static ProduceMusicPlayManager instance;

    private final Context context;
    /**
     * Bound to the main looper, so rangeEnd always runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private boolean paused = false;
    private boolean loop;
    private int startMs;
    private int endMs;

    /**
     * Runs when playback reaches endMs: with loop it seeks back to startMs and waits one range
     * length again, otherwise it stops and releases the player.
     */
    private final Runnable rangeEnd = new Runnable() {
        @Override
        public void run() {
            if (player == null) {
                return;
            }
            if (loop) {
                player.seekTo(startMs);
                scheduleRangeEnd(endMs - startMs);
            } else {
                stop();
            }
        }
    };

    public static synchronized ProduceMusicPlayManager getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so a passed Activity is not held by the singleton.
            instance = new ProduceMusicPlayManager(context.getApplicationContext());
        }
        return instance;
    }

    private ProduceMusicPlayManager(Context context) {
        this.context = context;
    }

    /**
     * Stops what plays and plays path from startMs to endMs (an end not after the start means to
     * the end of the track), again from startMs each time when loop is set.
     */
    public void play(String path, boolean loop, MUSICTYPE type, int startMs, int endMs) {
        // Stopped before the path check, so an empty path silences whatever was playing.
        stop();
        if (path == null || path.length() == 0) {
            return;
        }
        this.loop = loop;
        this.startMs = startMs;
        this.endMs = endMs;
        MediaPlayer newPlayer = new MediaPlayer();
        AssetFileDescriptor afd = null;
        try {
            if (path.startsWith(ASSET_PREFIX)) {
                // "assets/music/a.mp3" opens "music/a.mp3" from the app's assets.
                afd = context.getAssets().openFd(path.substring(ASSET_PREFIX.length()));
                newPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } else {
                newPlayer.setDataSource(path);
            }
            newPlayer.prepare();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "cannot play " + path, e);
            newPlayer.release();
            return;
        } finally {
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException e) {
                    // already closed
                }
            }
        }
        player = newPlayer;
        paused = false;
        boolean ranged = endMs > startMs;
        // Looping is left to MediaPlayer only without a range; ranged loops are driven by rangeEnd
        // instead.
        player.setLooping(loop && !ranged);
        if (startMs > 0) {
            player.seekTo(startMs);
        }
        player.start();
        if (ranged) {
            // With startMs 2000 and endMs 5000, rangeEnd fires after 3000 ms.
            scheduleRangeEnd(endMs - startMs);
        }
    }

    public void pause() {
        if (player == null || paused) {
            return;
        }
        // Cancelled so a paused track is not seeked or stopped while it waits.
        handler.removeCallbacks(rangeEnd);
        try {
            player.pause();
            paused = true;
        } catch (IllegalStateException e) {
            // not started
        }
    }

    public void resume() {
        if (player == null || !paused) {
            return;
        }
        paused = false;
        player.start();
        if (endMs > startMs) {
            // The remaining time is measured from the current position: paused at 4200 with endMs
            // 5000, rangeEnd fires after 800 ms.
            scheduleRangeEnd(endMs - player.getCurrentPosition());
        }
    }

    public void stop() {
        // Cancelled before the player is released so rangeEnd cannot touch a released player.
        handler.removeCallbacks(rangeEnd);
        paused = false;
        if (player == null) {
            return;
        }
        try {
            player.stop();
        } catch (IllegalStateException e) {
            // never started
        }
        player.release();
        player = null;
    }

    private void scheduleRangeEnd(long delayMs) {
        handler.removeCallbacks(rangeEnd);
        // Math.max clamps negative delays, as when the position is already past endMs, so rangeEnd
        // runs at once.
        handler.postDelayed(rangeEnd, Math.max(0, delayMs));
    }
}
