package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Process;
import android.util.Log;
import android.view.Surface;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Decodes a video file frame-by-frame using MediaCodec and renders it into a SurfaceTexture-backed texture.
 * <p>
 * Decoding runs on a PlaybackTask thread with pause/resume support.
 * </p>
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class StickerMovieDecoder implements SurfaceTexture.OnFrameAvailableListener {
    private Surface surface;
    private SurfaceTexture surfaceTexture;
    /**
     * -1 marks no texture; setupSurface treats any value <= 0 as missing.
     */
    private int textureId;
    private long seekTargetMs;
    // Format details of the video track.
    private int videoWidth;
    private int videoHeight;
    private long durationUs;

    private int surfaceWidth;
    private int surfaceHeight;
    /**
     * framesAvailable counts frame-available callbacks and framesUpdated counts latched frames;
     * both change only under this object's monitor.
     */
    private int framesAvailable;
    private int framesUpdated;
    /** Demuxer to read samples from file or assets. */
    private MediaExtractor extractor;

    /** Hardware decoder. */
    private MediaCodec codec;

    /** Container-specific index of the video track. */
    private volatile int videoTrack;

    /** True if we should loop the source at end-of-stream. */
    private boolean looping;

    /** Rotation in degrees for displays that need it (0/90/180/270). */
    private int rotation;

    /** Constant flag, always false. */
    private final boolean enabled;

    /** Scratch buffer for MediaCodec output metadata. */
    private MediaCodec.BufferInfo bufferInfo;

    /** PlaybackTask thread that runs the decode loop. */
    public PlaybackTask playTask;
    private boolean playing;

    /** If true, the decode loop pauses. */
    public volatile boolean pauseRequested = false;

    /** Unused flag. */
    private boolean decodeStarted;

    /** Guards pause/resume toggles. */
    private final Object pauseLock = new Object();

    /** If true, resuming seeks to seekTargetMs instead of the last decoded frame. */
    private boolean useSeekTarget;

    /** Optional bridge notified on every decoded frame. */
    private MovieListener movieListener;

    /** Nominal frame rate used to throttle render when needed. */
    private int frameRate;

    /**
     * Incremented on each loop rewind, not per frame; stop and releaseResources reset it to 0.
     */
    private int loopCount;

    /** If true, the decoder must be stopped and resources released. */
    public volatile boolean stopRequested = false;
    private volatile long startTimeNs = -1;
    private ByteBuffer[] inputBuffers;

    public int getLoopCount() {
        return loopCount;
    }

    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    /**
     * onPrepared fires once from prepare. onFrameDecoded fires before and onRendered after each
     * rendered buffer. onSeek fires after every seek-and-flush, on resume or loop rewind, but
     * not at the natural end.
     */
    public interface MovieListener {
        void onPrepared(boolean status, long durationUs);
        void onFrameDecoded(long presentationTimeUs, long seekTargetMs);
        void onSeek();
        void onRendered();
    }

    /**
     * Creates a decoder controller.
     */
    public StickerMovieDecoder(){
        enabled = false;
        bufferInfo = new MediaCodec.BufferInfo();
        decodeStarted = false;
        textureId = -1;
        // Default rate for the decode throttle until prepare supplies one.
        frameRate = 24;
    }

    public boolean prepare(Context context, String videoAsset, int videoFrameRate, boolean looping, MovieListener movieListener) throws IOException {
        this.looping = looping;
        this.movieListener = movieListener;
        this.frameRate = videoFrameRate;
        boolean prepared = openSource(context, videoAsset);
        // The listener hears the result even on failure, in which case durationUs may not describe
        // this source.
        if (this.movieListener != null) {
            this.movieListener.onPrepared(prepared, durationUs);
        }
        return prepared;
    }

    public void start() {
        try {
            playTask = new PlaybackTask(this, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        playTask.start();
    }

    public void stop() {
        // A paused loop is blocked in pauseLock.wait() and must be woken before it can see
        // stopRequested.
        if (playing && pauseRequested) {
            resume();
        }
        if (playing) {
            synchronized (this) {
                if (playTask != null) {
                    stopRequested = true;
                    loopCount = 0;
                    // This monitor is held while waiting. The play thread's releaseSafely also
                    // needs it, so release runs only after stop returns.
                    playTask.waitForStop();
                }
            }
        }
    }

    public void updateFrames() {
        // While paused no frame is latched.
        synchronized (pauseLock) {
            if (pauseRequested) return;
        }
        synchronized (this) {
            if (surfaceTexture != null) {
                if (framesUpdated != framesAvailable) {
                    while (framesUpdated != framesAvailable) {
                        try {
                            // updateTexImage must run on the thread whose GL context owns the
                            // texture.
                            surfaceTexture.updateTexImage();
                        } catch (Exception e) {
                        }
                        // The counter advances even when a latch fails, so one bad frame cannot
                        // keep this loop spinning.
                        framesUpdated++;
                    }
                }
            }
        }
    }

    public void updateFrame() {
        synchronized (pauseLock) {
            if (pauseRequested) return;
        }
        synchronized (this) {
            if (surfaceTexture != null) {
                try {
                    // Latches the newest frame. On success the counters are left untouched, so
                    // frames counted by onFrameAvailable still look pending to updateFrames.
                    surfaceTexture.updateTexImage();
                } catch (Exception e) {
                    framesUpdated++;
                }
            }
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        synchronized (this) {
            // Same monitor as updateFrames, so the counters are never read mid-update.
            framesAvailable += 1;
        }
    }

    /**
     * Opens a file or asset, selects the first video track, and prepares decoder.
     */
    public boolean openSource(Context context, String path) throws IOException {
        if (path == null) return false;

        // The surface must exist before the codec is configured to render into it.
        setupSurface();

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        extractor = new MediaExtractor();
        // Paths containing "assets" must start with "assets/", whose seven characters are
        // stripped: "assets/s/a.mp4" opens "s/a.mp4".
        if (path.contains("assets")) {
            String fileName = path.substring("assets/".length(), path.length());
            AssetFileDescriptor fd = context.getAssets().openFd(fileName);
            extractor.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            retriever.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
        } else {
            File file = new File(path);
            extractor.setDataSource(file.toString());
            retriever.setDataSource(file.toString());
        }

        // Find the first video track.
        videoTrack = findVideoTrack(extractor);
        if (videoTrack < 0) return false;

        // Select the single track (no audio).
        extractor.selectTrack(videoTrack);

        // Cache format details.
        MediaFormat format = extractor.getTrackFormat(videoTrack);
        videoWidth = format.getInteger(MediaFormat.KEY_WIDTH);
        videoHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
        durationUs = format.getLong(MediaFormat.KEY_DURATION);

        String rot = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        // Rotation metadata is a decimal string; a source without it plays unrotated.
        rotation = rot == null ? 0 : Integer.parseInt(rot);

        Log.e("VideoStickerMovieDecoder", "mVideoFrameRate = " + this.frameRate);
        String mime = format.getString(MediaFormat.KEY_MIME);
        // A codec setup failure is reported as false, and the texture and surface from
        // setupSurface stay allocated.
        try {
            codec = MediaCodec.createDecoderByType(mime);
            codec.configure(format, surface, null, 0);
            codec.start();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public int getRotation() {
        return rotation;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getTextureId() {
        return textureId;
    }

    public void setSurfaceSize(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }

    public void runDecode() {
        try {
            // Runs on the PlaybackTask thread; failures are rethrown wrapped so run's catch sees
            // them.
            decodeLoop(extractor, videoTrack, codec, movieListener);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void resume() {
        synchronized (this){
            // Does nothing before start; afterwards it routes through the task to clearPause.
            if (playTask != null) {
                playTask.notifyResume();
            }
        }
    }

    public void pause() {
        // Only raises the flag; the loop parks at the top of its next pass.
        pauseRequested = true;
    }

    public void clearPause() {
        // Cleared before the notify so the woken loop does not park again.
        pauseRequested = false;
        synchronized (pauseLock) {
            pauseLock.notifyAll();
        }
    }

    public void setupSurface() {
        // Reuses an existing texture and SurfaceTexture, so repeated openSource calls share one
        // surface.
        if (textureId <= 0) {
            textureId = TextureFactory.createTexture();
        }

        if (surfaceTexture == null) {
            surfaceTexture = new SurfaceTexture(textureId);
            surfaceTexture.setOnFrameAvailableListener(this);
            surface = new Surface(surfaceTexture);
        }
    }

    public void releaseSurface() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture.setOnFrameAvailableListener(null);
            surfaceTexture = null;
        }

        if (textureId > 0) {
            // The GL delete needs the texture's GL context current on the calling thread.
            GLES20.glDeleteTextures(1, IntBuffer.wrap(new int[]{textureId}));
            textureId = -1;
        }
    }

    /**
     * Releases codec, extractor, and surface.
     */
    public void releaseResources() {
        if (codec != null) {
            // The codec stops before the surface it renders into is released.
            codec.stop();
            codec.release();
            codec = null;
        }
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
        releaseSurface();
        // bufferInfo is allocated only in the constructor, so a released instance cannot decode
        // again.
        bufferInfo = null;
        loopCount = 0;
    }

    public void releaseSafely() {
        // Under this monitor so release cannot overlap updateFrames or updateFrame touching the
        // SurfaceTexture; failures are logged, not thrown.
        synchronized (this) {
            try {
                releaseResources();
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Returns the index of the first video track, or -1 if none found.
     */
    private int findVideoTrack(MediaExtractor extractor) {
        int numTracks = extractor.getTrackCount();
        for (int i = 0; i < numTracks; ++i) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video/")) return i;
        }
        return -1;
    }

    /**
     * Core decode loop: pulls samples into the codec, renders buffers to the surface, and
     * optionally loops the stream. Must be invoked off the main thread.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void decodeLoop(MediaExtractor extractor, int videoTrack, MediaCodec codec, MovieListener updaterListener) {
        inputBuffers = codec.getInputBuffers();
        playTask.startTimer();
        // Local to this run; set after each wake from a pause.
        boolean seekPending = false;
        boolean outputDone = false;
        boolean inputDone = false;
        while (outputDone == false) {
            // Stop request: exit immediately.
            if (stopRequested) {
                playTask.stopTimer();
                return;
            }

            if (pauseRequested) {
                synchronized (pauseLock) {
                    try {
                        // Setting paused stalls the timer task, so tickCount stops advancing
                        // while paused.
                        playTask.paused = true;
                        while (pauseRequested) pauseLock.wait();
                    } catch (InterruptedException ie) {
                    }
                    // Set after every pause, waited or not, so each resume re-seeks.
                    seekPending = true;
                }
            }

            // Resuming after a pause: seek and flush.
            if (seekPending) {
                seekPending = false;
                // Lets the timer tick again.
                playTask.paused = false;
                if (useSeekTarget) {
                    // 2500 ms becomes 2,500,000 us; the seek snaps to the nearest sync frame.
                    extractor.seekTo(seekTargetMs * 1000L, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                } else {
                    extractor.seekTo(bufferInfo.presentationTimeUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                }
                // Flush discards buffers queued from the old position, an end-of-stream marker
                // included, so input restarts.
                codec.flush();
                inputDone = false;
                if (updaterListener != null) {
                    updaterListener.onSeek();
                }
            }

            // Feed input buffer from extractor.
            if (!inputDone) {
                int inputBufIndex = codec.dequeueInputBuffer(10000);
                if (inputBufIndex >= 0) {
                    if (startTimeNs == -1) {
                        startTimeNs = System.nanoTime();
                    }
                    int chunkSize = extractor.readSampleData(inputBuffers[inputBufIndex], 0);
                    if (chunkSize < 0) {
                        // End of stream.
                        codec.queueInputBuffer(inputBufIndex, 0, 0, 0L,
                                MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        if (extractor.getSampleTrackIndex() != videoTrack) {
                            Log.w("VideoStickerMovieDecoder", "WEIRD: got sample from track " +
                                    extractor.getSampleTrackIndex() + ", expected " + videoTrack);
                        }
                        long presentationTimeUs = extractor.getSampleTime();
                        codec.queueInputBuffer(inputBufIndex, 0, chunkSize,
                                presentationTimeUs, 0);
                        extractor.advance();
                    }
                }
            }

            if (!outputDone) {
                int decoderStatus = codec.dequeueOutputBuffer(bufferInfo, 10000);
                if (decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // Expecting more data.
                } else if (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // Output buffers changed (no-op post L). You could call getOutputBuffers() here.
                } else if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    codec.getOutputFormat();
                    // Optional: Update your surface size here when notified.
                } else if (decoderStatus < 0) {
                    throw new RuntimeException("unexpected result from decoder.dequeueOutputBuffer: " + decoderStatus);
                } else {
                    if (startTimeNs != 0) {
                        long endTimeNs = System.nanoTime();
                        double elapsedMilliseconds = (endTimeNs - startTimeNs) / 1e6;
                        Log.d("VideoStickerMovieDecoder", "startup lag thread" + elapsedMilliseconds + " ms");
                        startTimeNs = 0;
                    }

                    // Some decoders signal EOS with the last frame (FLAG_END_OF_STREAM on output).
                    boolean doLoop = false;
                    // With looping the stream rewinds and continues; otherwise this buffer ends
                    // the loop.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        if (looping) {
                            doLoop = true;
                        } else {
                            outputDone = true;
                        }
                    }

                    // Check for zero-length buffer, skip rendering in that case.
                    boolean doRender = (bufferInfo.size != 0);

                    if (doRender && updaterListener != null) {
                        updaterListener.onFrameDecoded(bufferInfo.presentationTimeUs, seekTargetMs);
                    }

                    // Public copy of the last output timestamp in microseconds, written for every
                    // buffer, empty ones included.
                    presentationTimeUs = bufferInfo.presentationTimeUs;
                    codec.releaseOutputBuffer(decoderStatus, doRender);

                    if (doRender && updaterListener != null) {
                        updaterListener.onRendered();
                    }

                    if (doLoop) {
                        // Rewind to start of the same video track.
                        extractor.seekTo(0L, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                        codec.flush();
                        if (updaterListener != null) {
                            updaterListener.onSeek();
                        }
                        // Counts rewinds.
                        loopCount++;
                        // Input restarts because the end-of-stream marker ended it.
                        inputDone = false;
                    }
                }
            }

            if (throttle) {
                try {
                    // Sleeps after every pass, rendered or not: 1000 / (24 * 1.0) = 41.67,
                    // truncated to 41 ms. frameRate must be positive: 0 gives infinity, and the
                    // cast yields Long.MAX_VALUE.
                    Thread.sleep(((long) (1000.0 / (this.frameRate * playbackSpeed))));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // Stop the timer once the decode loop finishes naturally.
        if (outputDone) {
            playTask.stopTimer();
        }
    }

    /**
     * Fixed at true and 1; only the sleep computation above reads them.
     */
    private boolean throttle = true;
    private float playbackSpeed = 1f;
    public long presentationTimeUs = 0;

    /**
     * Runs the owner's decode loop on its own thread. When that ends, for any reason, it wakes
     * stop waiters and then releases the owner's resources.
     */
    public static class PlaybackTask implements Runnable {

        private final Object stopLock = new Object();
        /** Set once the play thread has finished. */
        public boolean stopped = false;
        /** Owner of this player task and its backing decoder. */
        private StickerMovieDecoder owner;

        /** Player execution thread. */
        private Thread thread;

        /** Optional tag; not read. */
        private String tag;
        private Timer timer = null;
        private TimerTask timerTask = null;

        /**
         * Counts timer runs. With a 1 ms fixed-delay period this approximates elapsed milliseconds
         * while not paused; stopTimer resets it to 0.
         */
        public long tickCount = 0; // 1ms
        /**
         * Written by the decode thread and read by the timer thread.
         */
        private boolean paused = false;
        private boolean running = true;

        public PlaybackTask(StickerMovieDecoder owner, String tag) throws IOException {
            this.owner = owner;
            this.tag = tag;
        }

        private void startTimer() {
            // Reuses an existing timer and task, so a second call does not schedule twice.
            if (timer == null) {
                timer = new Timer();
            }
            if (timerTask == null) {
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // A Timer runs its tasks on one thread, so spinning here holds back every
                        // tick until paused clears.
                        while (paused) {
                            try {
                                Thread.sleep(50L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        tickCount += 1L;
                    }
                };
                if (timer != null && timerTask != null) {
                    timer.schedule(timerTask, 0L, 1L);
                }
            }
        }

        private void stopTimer() {
            if (timer != null) {
                // A cancelled Timer cannot be reused; nulling it lets startTimer build a new one.
                timer.cancel();
                timer = null;
            }
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
            // Lets a task sleeping in its pause loop end.
            paused = false;
            tickCount = 0;
        }

        public void start() {
            // Creates a new thread on each call.
            thread = new Thread(this, "Video Player Decode Stream");
            thread.start();
        }

        public void notifyResume() {
            owner.clearPause();
        }

        /**
         * Blocks until the play thread reports it has stopped.
         */
        public void waitForStop() {
            // Returns once run's finally block has set stopped, at once if it already has.
            synchronized (stopLock) {
                Log.e("VideoStickerMovieDecoder", "PlayTask waitForStop......");
                try {
                    while (!stopped) stopLock.wait();
                } catch (InterruptedException ie) {
                }
            }
        }

        @Override
        public void run() {
            try {
                owner.playing = true;
                // The decode thread runs at display-urgent priority.
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
                owner.runDecode();
            } catch (Exception e) {
                // Failures are logged and not rethrown; the finally block still signals and
                // releases.
                Crashlytics.logException(e);
            } finally {
                Log.e("VideoStickerMovieDecoder", "PlayTask finally......");
                synchronized (stopLock) {
                    Log.e("VideoStickerMovieDecoder", "PlayTask synchronized (mStopLock)......");
                    stopped = true;
                    // Cleared under stopLock before the notify, so a woken stop caller sees the
                    // task as no longer playing.
                    owner.playing = false;
                    // Wake threads waiting in waitForStop.
                    stopLock.notifyAll();
                }
                // Runs outside stopLock and after the notify. It takes the owner's monitor, so it
                // waits while a stop caller still holds it.
                owner.releaseSafely();
            }
        }
    }
}
