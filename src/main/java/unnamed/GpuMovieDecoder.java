package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.opengl.GLES20;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import jp.co.cyberagent.android.gpuimage.grafika.decoder.SpeedControlCallback;

/**
 * 
 * 视频播放引擎
 * 
 */
@SuppressLint("NewApi")
public class GpuMovieDecoder implements SurfaceTexture.OnFrameAvailableListener, DecoderPlayTask.Callback {

    /**
     * Interface used to communicate decoder events back to the application.
     */
    public interface FrameListener {
        public void onFirstFrame();

        public void onFrame(long presentationTimeUs);

        public void onLoop();
    }

    /**
     * Callbacks around rendering a decoded frame and around seeking.
     */
    public interface RenderListener {
        public void onPreRender(long presentationTimeUs);

        public void onRendered();

        public void onSeek();
    }

    public volatile boolean stopRequested;
    public volatile boolean pauseRequested;
    private volatile long startNanos;
    private volatile int trackIndex;

    // Whether to restart from the beginning at end of stream.
    private boolean looping;

    private MediaExtractor extractor;

    /**
     * Video decoder.
     */
    private MediaCodec codec;
    private SpeedControlCallback speedControl;

    /**
     * Info of the last dequeued output buffer.
     */
    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    /**
     * Input buffers of the codec, filled with samples from the extractor.
     */
    private ByteBuffer[] inputBuffers;

    // Variables used to support pausing and resuming.
    private final Object pauseLock = new Object();
    private boolean paused;
    private boolean seekPending;
    private long seekTargetMs;

    private SurfaceTexture surfaceTexture;

    private Surface surface;
    private int textureId;

    private FrameListener listener;
    private int frameCount;
    private boolean decoding;
    private boolean firstFramePending;

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Uses the same monitor as finish, so release cannot run while a frame is being counted.
        // onFirstFrame fires once per setting of firstFramePending.
        synchronized (this) {
            frameCount++;
            if (firstFramePending) {
                if (null != listener) {
                    listener.onFirstFrame();
                }
                firstFramePending = false;
            }
        }
    }

    @Override
    public void pause() {
        pauseRequested = true;
    }

    @Override
    public void resume() {
        // The flag is cleared before notifyAll so the woken loop does not enter the pause block
        // again.
        pauseRequested = false;
        synchronized (pauseLock) {
            pauseLock.notifyAll();
        }
    }

    public DecoderPlayTask decodeTask;

    @Override
    public void decodeLoop() {
        try {
            Log.e("GPUMovieDecoder", "decodeLoop start");
            // Exceptions are rethrown unchecked. DecoderPlayTask.run catches them and still calls
            // finish.
            decodeFrames(extractor, trackIndex, codec, speedControl);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void finish() {
        synchronized (this) {
            try {
                release();
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void setActive(boolean isActive) {
        decoding = isActive;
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
            // Needs a current GL context on this thread. textureId becomes -1, so a second call
            // skips the delete.
            GLES20.glDeleteTextures(1, IntBuffer.wrap(new int[] {
                textureId
            }));

            textureId = -1;
        }
    }

    /**
     * Each object is nulled after release, so a repeated call skips it.
     */
    public void release() {

        // Release all the decoder objects
        if (codec != null) {
            codec.stop();
            codec.release();
            codec = null;
        }
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
        releaseSurface();

        bufferInfo = null;
    }

    /**
     * Work loop. Runs until the video ends (and looping is off) or a stop is requested.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void decodeFrames(MediaExtractor extractor, int trackIndex, MediaCodec codec, RenderListener renderListener) {
        boolean sawInputEOS = false;
        boolean sawOutputEOS = false;

        // Get the input byte buffers, in ByteBuffer[] form.
        inputBuffers = codec.getInputBuffers();

        // Start the playback clock.
        decodeTask.startTimer();
        // Every continue comes back here, so stop and pause requests are checked on each pass. A
        // pass waits at most 10 ms for input and 10 ms for output.
        while (!sawOutputEOS) {
            // Returning here leaves decoding set; DecoderPlayTask.run clears it afterwards through
            // setActive(false).
            if (stopRequested) {
                decodeTask.stopTimer();
                return;
            }

            if (this.pauseRequested) {
                synchronized (pauseLock) {
                    try {
                        // paused stays true after the wait, and that triggers the seek below.
                        // notify wakes one thread already waiting on pauseLock before this one
                        // blocks.
                        paused = true;

                        decodeTask.setPaused(true);
                        Log.e("GPUMovieDecoder", "mPauseLock wait... ...");
                        pauseLock.notify();
                        while (pauseRequested) pauseLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (paused) {
                paused = false;

                decodeTask.setPaused(false);

                // seekTargetMs is in milliseconds, while seekTo takes microseconds: 1500 becomes
                // 1,500,000. Without a pending seek, decoding resumes at the sync frame closest to
                // the last output timestamp.
                if (seekPending) {
                    Log.e("GPUMovieDecoder", "isSeek  1111, currentPosition = " + seekTargetMs);
                    extractor.seekTo(seekTargetMs * 1000, MediaExtractor.SEEK_TO_CLOSEST_SYNC);

                } else {
                    Log.e("GPUMovieDecoder", "isSeek  2222,  mBufferInfo.presentationTimeUs = " + bufferInfo.presentationTimeUs);
                    extractor.seekTo(bufferInfo.presentationTimeUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);

                }

                seekPending = false;
                // flush drops the samples queued before the seek, an end-of-stream marker
                // included, and invalidates the buffer indices dequeued earlier.
                codec.flush();
                sawInputEOS = false;
                if (null != renderListener) {
                    renderListener.onSeek();
                }
            }

            // Feed more data to the decoder.
            if (!sawInputEOS) {
                // Waits up to 10,000 µs for a free input buffer. A negative index skips feeding on
                // this pass.
                int inputBufIndex = codec.dequeueInputBuffer(10000);
                if (inputBufIndex >= 0) {

                    // Treat the first sample specially so we can get some timing information
                    if (startNanos == -1) {
                        startNanos = System.nanoTime();
                    }

                    ByteBuffer inputBuf = inputBuffers[inputBufIndex];

                    // Read the sample data into the ByteBuffer.
                    int chunkSize = extractor.readSampleData(inputBuf, 0);
                    // The empty EOS buffer is queued once. After that, sawInputEOS stops all
                    // feeding until a loop restart.
                    if (chunkSize < 0) {
                        // End of stream -- send empty frame with EOS flag set.
                        codec.queueInputBuffer(inputBufIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        sawInputEOS = true;
                    } else {
                        // A sample from another track is only logged; it is still queued.
                        if (extractor.getSampleTrackIndex() != trackIndex) {
                            Log.w("GPUMovieDecoder", "WEIRD: got sample from track " + extractor.getSampleTrackIndex() + ", expected " + trackIndex);
                        }

                        long presentationTimeUs = extractor.getSampleTime();
                        codec.queueInputBuffer(inputBufIndex, 0, chunkSize, presentationTimeUs, 0 /* flags */);

                        // Move to the next sample.
                        extractor.advance();
                    }
                }
            }

            if (!sawOutputEOS) {
                int decoderStatus = codec.dequeueOutputBuffer(bufferInfo, 10000);

                // These statuses restart the pass, so the code below only ever sees real buffer
                // indices.
                if (decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // no output available yet
                    continue;
                }
                if (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // not important for us, since we're using Surface
                    continue;
                }
                if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    codec.getOutputFormat();
                    continue;
                }
                if (decoderStatus < 0) {
                    throw new RuntimeException("unexpected result from decoder.dequeueOutputBuffer: " + decoderStatus);
                }

                if (startNanos != 0) {
                    // This is our very first frame. Report time delta to user.
                    Log.d("GPUMovieDecoder", "startup lag thread" + (System.nanoTime() - startNanos) / 1e6 + " ms");
                    startNanos = 0; // Now make sure we don't log it again
                }

                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    // end of stream, but maybe we should loop
                    sawOutputEOS = true;
                }

                // Buffers with no data, such as an EOS-only buffer, are released without
                // rendering.
                boolean doRender = (bufferInfo.size != 0);

                // onPreRender runs before the buffer is released to the surface and onRendered
                // runs after, so whatever onPreRender does happens before the frame is shown.
                if (doRender && renderListener != null) {
                    renderListener.onPreRender(bufferInfo.presentationTimeUs);
                }

                codec.releaseOutputBuffer(decoderStatus, doRender);

                if (doRender && renderListener != null) {
                    renderListener.onRendered();
                }
                // onFrame is called for every output buffer, rendered or not, including the EOS
                // one.
                if (this.listener != null) {
                    this.listener.onFrame(bufferInfo.presentationTimeUs);
                }

                // Restart from the beginning when looping.
                if (sawOutputEOS) {

                    // Both EOS flags are reset and the codec is flushed, so decoding restarts from
                    // the sync frame closest to 0.
                    if (looping) {
                        sawOutputEOS = sawInputEOS = false;

                        Log.e("GPUMovieDecoder", "doLoop ~~~~");

                        extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                        codec.flush();

                        if (null != renderListener) {
                            renderListener.onSeek();
                        }

                        if (null != this.listener) {
                            this.listener.onLoop();
                        }
                    }
                }
            }
        }
        // Reached only at end of stream without looping. The timer stops here, just as it does on
        // a stop request.
        if (sawOutputEOS) {
            decoding = false;
            decodeTask.stopTimer();
        }
    }
}
