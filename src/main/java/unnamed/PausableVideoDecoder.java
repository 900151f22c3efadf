package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import jp.co.cyberagent.android.gpuimage.grafika.decoder.SpeedControlCallback;

/**
 * Decodes a video file frame-by-frame using MediaCodec and renders it to a GL surface via TextureSurface.
 * <p>
 * Supports pause/resume; decoding runs on a DecoderPlayTask thread.
 * </p>
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class PausableVideoDecoder implements DecoderPlayTask.Callback {
    private static final String TAG = "bde";

    /** Unused handler. */
    private Handler handler;

    /** True while the loop is paused; on resume the stream is re-seeked. */
    private boolean seekPending;
    /** Surface that receives decoded frames. */
    private TextureSurface outputSurface;
    /** Hardware decoder. */
    private MediaCodec codec;
    /** Demuxer to read samples from file or assets. */
    private MediaExtractor extractor;

    /** Container-specific index of the video track. */
    private volatile int videoTrack;
    /** True if loop asked. */
    private boolean loop;
    /** Constant flag, always false. */
    private final boolean enabled;
    /** Unused flag. */
    private boolean decodeStarted;
    /** Scratch buffer for MediaCodec output metadata. */
    private MediaCodec.BufferInfo bufferInfo;
    /** DecoderPlayTask that runs the decode loop. */
    public DecoderPlayTask decodeTask;
    /** Restart option passed to prepare; not read. */
    private boolean restartOnEnd;
    /** Unused timestamp. */
    private long lastSampleTime;
    /** Monotonic timestamp when async startup began (0 disables one-shot timing log). */
    private volatile long startTimeNs = -1;
    /** If true, resuming seeks to seekTimeMs instead of the last decoded frame. */
    private boolean seekToTarget;
    /** Seek target in milliseconds relative to timeline start. */
    private long seekTimeMs;

    /** Basic playback state. */
    private boolean playing;
    private boolean ready;
    public boolean isDecoding;

    /** If true, the decode task must be paused. */
    public volatile boolean pauseRequested = false;
    private SpeedControlCallback speedCallback;
    private float speed;
    private FrameListener frameListener;

    /** If true, the decoder must be stopped and resources released. */
    public volatile boolean stopRequested = false;

    private boolean errorFlag = false;
    private int retryCount = 0;
    private boolean eosSeen = false;
    private int videoWidth;
    private int videoHeight;
    private int frameCount = 0;
    /** Lock the decode loop waits on while paused. */
    private final Object pauseLock = new Object();
    /** Unused lock. */
    private final Object bufferLock = new Object();
    /** Unused lock. */
    private final Object stateLock = new Object();
    /** Duration taken from the track format. */
    private long durationUs;
    private int rotation;
    /** Codec input buffers. */
    private ByteBuffer[] inputBuffers;

    public void setFrameListener(FrameListener frameListener) {
        this.frameListener = frameListener;
    }

    public interface FrameListener {
        void onFrame(long timestampUs);
        void onEnd();
    }

    /**
     * Creates a decoder controller.
     */
    public PausableVideoDecoder() {
        enabled = false;
        bufferInfo = new MediaCodec.BufferInfo();
        decodeStarted = false;
        ready = true;
        speed = 0f;
        isDecoding = false;
        decodeTask = null;
        stopRequested = false;
        pauseRequested = false;
    }

    public boolean prepare(Context context, String videoAsset, boolean enableLoop, boolean enableRestart) throws IOException {
        loop            = enableLoop;
        restartOnEnd    = enableRestart;
        // Created before openSource because the codec is configured to render into this surface's
        // Surface.
        outputSurface   = new TextureSurface();

        return openSource(context, videoAsset);
    }

    public void start() {
        try {
            decodeTask = new DecoderPlayTask(this, null);
            // The speed callback wraps the task created here, so setSpeed does nothing until start
            // has run.
            speedCallback = new SpeedControlCallback(decodeTask);
        } catch (IOException e) {
            e.printStackTrace();
        }
        decodeTask.start();
    }

    public void stop() {
        // A paused loop is blocked in pauseLock.wait() and never reaches its stopRequested check,
        // so it is woken first.
        if (playing && pauseRequested) {
            resumePlayback();
        }
        if (playing) {
            synchronized (this) {
                if (decodeTask != null) {
                    // The loop checks this flag at the top of each pass, and each pass waits at
                    // most about 10 ms for input and 10 ms for output.
                    stopRequested = true;
                    decodeTask.await();
                }
            }
        }
    }

    /**
     * Opens a file or asset, selects the first video track, and prepares decoder.
     */
    public boolean openSource(Context context, String path) throws IOException {
        if (path == null) return false;

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        extractor = new MediaExtractor();
        // Any path containing "assets" is treated as an APK asset and loses its first seven
        // characters, so such paths must start with "assets/": "assets/clips/a.mp4" opens
        // "clips/a.mp4".
        if (path.contains("assets")) {
            String fileName = path.substring("assets/".length(), path.length());
            // openFd works only for assets stored uncompressed in the APK.
            AssetFileDescriptor fd = context.getAssets().openFd(fileName);
            // The extractor and the retriever read the same byte range of one descriptor.
            extractor.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            retriever.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
        } else {
            File file = new File(path);
            extractor.setDataSource(file.toString());
            retriever.setDataSource(file.toString());
        }

        // Rotation metadata is a decimal string; a source without it plays unrotated.
        String rot = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        rotation = rot == null ? 0 : Integer.parseInt(rot);

        Log.e(TAG, "rotation = " + rotation);

        // Find the first video track.
        videoTrack = findVideoTrack(extractor);
        // Without a video track no codec is created and the caller gets false.
        if (videoTrack < 0) return false;

        // Select the single track (no audio).
        extractor.selectTrack(videoTrack);

        // Cache format details.
        MediaFormat format = extractor.getTrackFormat(videoTrack);
        videoWidth = format.getInteger(MediaFormat.KEY_WIDTH);
        videoHeight = format.getInteger(MediaFormat.KEY_HEIGHT);

        ready = true;
        // The track format must contain a duration, which getDurationMs reports.
        durationUs = format.getLong(MediaFormat.KEY_DURATION);
        String mime = format.getString(MediaFormat.KEY_MIME);
        // Configure the decoder; no crypto/secure path needed for playback.
        // The TextureSurface provides a Surface that feeds OpenGL ES textures.
        codec = MediaCodec.createDecoderByType(mime);
        // Flags 0 configures a decoder. Decoded frames go straight to the surface rather than into
        // readable output buffers.
        codec.configure(format, outputSurface.getSurface(), null, 0);

        codec.start();
        return true;
    }

    public long getDurationMs() {
        // Integer division truncates: 1,234,567 us gives 1234 ms.
        return durationUs / 1000;
    }

    public int getRotation() {
        return rotation;
    }

    /**
     * Returns the TextureSurface that receives decoded frames.
     */
    public TextureSurface getOutputSurface() {
        return outputSurface;
    }

    public void setSpeed(float speed) {
        // No effect before start, since the callback is created there.
        if (speedCallback != null) {
            speedCallback.setSpeed(speed);
        }
    }

    public void pausePlayback() {
        // seekPending is set by the decode thread only once it has parked, so it doubles as the
        // paused state and a second pause is ignored.
        if (seekPending) return;
        synchronized (this) {
            if (decodeTask != null) {
                decodeTask.pause();
            }
        }
    }

    public void resumePlayback() {
        // Also acts before the loop has parked: the cleared request keeps it from parking.
        if (!seekPending && !pauseRequested) return;
        synchronized (this) {
            if (decodeTask != null) {
                decodeTask.resume();
            }
        }
    }

    @Override
    public void pause() {
        // Only raises the flag; the decode thread parks at the top of its next pass.
        pauseRequested = true;
    }

    @Override
    public void resume() {
        // The flag is cleared before waking the loop so that its next pass does not park again.
        pauseRequested = false;
        synchronized (pauseLock) {
            pauseLock.notifyAll();
        }
    }

    @Override
    public void decodeLoop() {
        try {
            Log.e(TAG, "decodeLoop start");
            // Uses the extractor, track and codec set up by openSource and the speed callback from
            // start.
            decodeLoop(extractor, videoTrack, codec, speedCallback);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void finish() {
        // Runs under the same monitor as stop, pausePlayback and resumePlayback, so release does
        // not overlap those calls; any failure is swallowed.
        synchronized (this) {
            try {
                releaseResources();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void setActive(boolean active) {
        playing = active;
    }

    /**
     * Releases codec, extractor, and surface.
     */
    public void releaseResources() {
        if (codec != null) {
            // The codec is stopped before the surface it renders into is released.
            codec.stop();
            codec.release();
            codec = null;
        }
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
        if (outputSurface != null) {
            outputSurface.release();
            outputSurface = null;
        }
        // bufferInfo is only allocated in the constructor, so a released instance cannot run the
        // decode loop again.
        bufferInfo = null;
    }

    /**
     * Returns the index of the first video track, or -1 if none found.
     */
    private int findVideoTrack(MediaExtractor extractor) {
        // Returns the first track whose MIME type starts with "video/"; later video tracks are
        // ignored.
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
     * ends at end of stream, or rewinds and plays on when looping. Must be invoked off the main
     * thread.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void decodeLoop(MediaExtractor extractor, int videoTrack, MediaCodec codec, GpuMovieDecoder.RenderListener updaterListener) {
        // Indexes returned by dequeueInputBuffer address this array.
        inputBuffers = codec.getInputBuffers();

        decodeTask.startTimer();
        boolean outputDone = false;
        boolean inputDone = false;
        while (!outputDone) {
            // Stop request: exit immediately.
            if (stopRequested) {
                // The timer is stopped on this early exit too, because the natural-end path below
                // is skipped.
                decodeTask.stopTimer();
                return;
            }

            if (pauseRequested) {
                synchronized (pauseLock) {
                    try {
                        // Marks the codec position as stale, so that after waking, the block below
                        // re-seeks and flushes.
                        seekPending = true;
                        decodeTask.setPaused(true);
                        Log.e(TAG, "mPauseLock wait... ...");
                        pauseLock.notify();
                        while (pauseRequested) pauseLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Resuming after a pause: seek and flush.
            if (seekPending) {
                seekPending = false;

                decodeTask.setPaused(false);
                if (seekToTarget) {
                    // Milliseconds to microseconds: 2500 ms becomes 2,500,000 us.
                    // SEEK_TO_CLOSEST_SYNC snaps to the nearest sync frame, which can lie before
                    // or after the target.
                    extractor.seekTo(seekTimeMs * 1000L, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                } else {
                    // Resumes near the timestamp of the last dequeued output buffer, snapped to a
                    // sync frame.
                    extractor.seekTo(bufferInfo.presentationTimeUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                }
                seekToTarget = false;
                // Flush drops buffers queued from the old position; without it, frames from before
                // the seek would still come out.
                codec.flush();
                // The flush also drops an end-of-stream marker already queued, so input restarts.
                inputDone = false;
                if (updaterListener != null) {
                    updaterListener.onSeek();
                }
            }

            // Feed input buffer from extractor.
            if (!inputDone) {
                // Timeout is in microseconds: waits at most 10 ms for a free input buffer.
                int inputBufIndex = codec.dequeueInputBuffer(10000);
                if (inputBufIndex >= 0) {
                    // -1 means not yet started; the first accepted input buffer starts the
                    // startup-lag measurement.
                    if (startTimeNs == -1) {
                        startTimeNs = System.nanoTime();
                    }
                    int chunkSize = extractor.readSampleData(inputBuffers[inputBufIndex], 0);
                    // readSampleData returns a negative size once the selected track has no more
                    // samples.
                    if (chunkSize < 0) {
                        // End of stream.
                        codec.queueInputBuffer(inputBufIndex, 0, 0, 0L,
                                MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        // Only one track is selected, so a mismatch is just logged and the sample
                        // is still queued.
                        if (extractor.getSampleTrackIndex() != videoTrack) {
                            Log.w(TAG, "WEIRD: got sample from track " +
                                    extractor.getSampleTrackIndex() + ", expected " + videoTrack);
                        }
                        long presentationTimeUs = extractor.getSampleTime();
                        codec.queueInputBuffer(inputBufIndex, 0, chunkSize,
                                presentationTimeUs, 0);
                        // Advances only after queueing, so each sample is read once.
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
                    // Logs the time from the first input buffer to the first output buffer once;
                    // setting 0 suppresses later logs.
                    if (startTimeNs != 0) {
                        long endTimeNs = System.nanoTime();
                        double elapsedMilliseconds = (endTimeNs - startTimeNs) / 1e6;
                        Log.d(TAG, "startup lag thread" + elapsedMilliseconds + " ms");
                        startTimeNs = 0;
                    }

                    // End of stream finishes the loop; when looping, the stream is rewound instead.
                    boolean doLoop = false;
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        if (loop) {
                            doLoop = true;
                        } else {
                            outputDone = true;
                        }
                    }

                    // Check for zero-length buffer, skip rendering in that case.
                    boolean doRender = (bufferInfo.size != 0);

                    // onPreRender comes before and onRendered after releaseOutputBuffer, which
                    // with render true sends the frame to the surface. Zero-length buffers are
                    // returned unrendered and skip both calls.
                    if (doRender && updaterListener != null) {
                        updaterListener.onPreRender(bufferInfo.presentationTimeUs);
                    }

                    codec.releaseOutputBuffer(decoderStatus, doRender);

                    if (doRender && updaterListener != null) {
                        updaterListener.onRendered();
                    }

                    // Called for every output buffer, including zero-length and end-of-stream ones
                    // that were not rendered.
                    if (frameListener != null) {
                        frameListener.onFrame(bufferInfo.presentationTimeUs);
                    }

                    // onEnd follows the onFrame call for the final buffer.
                    if (outputDone) {
                        Log.e(TAG, "outputDone = true");
                        if (frameListener != null) {
                            frameListener.onEnd();
                        }
                    }

                    if (doLoop) {
                        // Rewind to start of the same video track.
                        extractor.seekTo(0L, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                        // Flushing after the rewind discards output left from the previous pass.
                        codec.flush();
                        if (updaterListener != null) {
                            updaterListener.onSeek();
                        }
                        // Input must restart because the end-of-stream marker ended it.
                        inputDone = false;
                    }
                }
            }
        }

        // Stop the timer once the decode loop finishes naturally.
        if (outputDone) {
            // Cleared only on a natural end; the stop path returns above without touching it.
            playing = false;
            decodeTask.stopTimer();
        }
    }
}
