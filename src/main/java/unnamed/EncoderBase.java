/*
 * Base for a MediaCodec encoder thread that writes one track through MediaRecorderWrapper. The
 * constructor registers with the muxer and blocks until the thread is waiting. Subclasses create
 * the codec in prepare; callers then call startRecording, feed input, call frameAvailableSoon per
 * chunk, and finally call stopRecording. All flags shared by the threads change under sync, and
 * the loop drains outside the lock so producers do not block while output is written.
 */
package unnamed;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * One MediaCodec encoder feeding one track of a MediaRecorderWrapper. Each encoder runs its own
 * thread: it waits for frameAvailableSoon, then drains the codec's output into the muxer. A stop
 * request makes the thread signal the end of the input, drain what is left, release the codec and
 * tell the muxer.
 */
@TargetApi(18)
public abstract class EncoderBase implements Runnable {
    private static final String TAG = "EncoderBase";
    /**
     * Each dequeue call waits at most 10 ms for a buffer.
     */
    protected static final int TIMEOUT_USEC = 10000;
    /** Empty polls (of TIMEOUT_USEC each) before a drain returns while input still flows. */
    private static final int MAX_EMPTY_POLLS = 5;
    /**
     * Empty polls after the end of input before the codec is given up as not answering. An
     * encoder that was given no input has nothing to wait for and stops after MAX_EMPTY_POLLS.
     */
    private static final int MAX_EMPTY_POLLS_AT_END = 100;

    public interface EncoderListener {
        /** The codec is configured and started; the encoder can take input once recording starts. */
        void onPrepared(EncoderBase encoder);

        /** The encoder stopped and releases its codec. */
        void onStopped(EncoderBase encoder);
    }

    /**
     * Lock and wait/notify monitor for requestDrain, requestStop and capturing, shared by producer
     * threads and the encoder thread.
     */
    protected final Object sync = new Object();
    protected final MediaRecorderWrapper muxer;
    protected final EncoderListener listener;
    protected MediaCodec codec;

    /** True from startRecording until the end of stream came out of the codec. */
    protected volatile boolean capturing;
    protected volatile boolean requestStop;
    /** True once the end of the input was signalled to the codec. */
    protected boolean endOfInput;
    /** True once frameAvailableSoon accepted input. */
    private volatile boolean hadInput;
    /**
     * Drain passes still owed: frameAvailableSoon adds one per call, and the run loop takes one
     * per pass.
     */
    private int requestDrain;
    private boolean trackAdded;
    /**
     * Index the muxer gave this track; -1 until the output format is added.
     */
    private int trackIndex = -1;
    private MediaCodec.BufferInfo bufferInfo;
    /**
     * Timestamp of the last sample written, used to keep timestamps from going backwards.
     */
    private long prevPtsUs = 0;

    public EncoderBase(MediaRecorderWrapper muxer, EncoderListener listener) {
        this.muxer = muxer;
        this.listener = listener;
        muxer.addEncoder(this);
        synchronized (sync) {
            bufferInfo = new MediaCodec.BufferInfo();
            // The thread starts while this constructor holds sync, so its notify in run cannot
            // come before wait releases the lock and is never missed.
            new Thread(this, getClass().getSimpleName()).start();
            try {
                // returns once the thread runs and waits for work
                sync.wait();
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Configures and starts the codec, then calls listener.onPrepared.
     */
    abstract void prepare() throws IOException;

    /**
     * Called on the encoder thread when the stop request is seen, before the codec is drained for
     * the last time.
     */
    protected abstract void signalEndOfInputStream();

    /**
     * Also clears requestStop, so frameAvailableSoon starts accepting input.
     */
    void startRecording() {
        synchronized (sync) {
            capturing = true;
            requestStop = false;
            sync.notifyAll();
        }
    }

    /**
     * Asks the thread to finish; it also ends an encoder that never started recording, so that
     * the muxer hears of every registered encoder.
     */
    void stopRecording() {
        synchronized (sync) {
            // A second request is ignored, so the end of stream is signalled only once.
            if (requestStop) {
                return;
            }
            requestStop = true;
            sync.notifyAll();
        }
    }

    /**
     * Tells the thread that the codec has new input to drain. Returns false when the encoder does
     * not take frames (not recording, or stopping).
     */
    public boolean frameAvailableSoon() {
        synchronized (sync) {
            if (!capturing || requestStop) {
                return false;
            }
            // Calls are counted, not merged: three quick calls yield three drain passes.
            requestDrain++;
            hadInput = true;
            sync.notifyAll();
        }
        return true;
    }

    public boolean isCapturing() {
        return capturing && !requestStop;
    }

    @Override
    public void run() {
        // Wakes the constructor, which has been waiting on sync since it started this thread.
        synchronized (sync) {
            requestDrain = 0;
            sync.notify();
        }
        while (true) {
            boolean stop;
            boolean drainNow;
            // The flags are copied under the lock, and the drain itself runs outside it.
            synchronized (sync) {
                stop = requestStop;
                drainNow = requestDrain > 0;
                if (drainNow) {
                    requestDrain--;
                }
            }
            // Drains what the codec holds, ends the input, drains to the end of stream, then
            // releases; any requestDrain still owed is dropped.
            if (stop) {
                drain();
                signalEndOfInputStream();
                drain();
                release();
                break;
            }
            if (drainNow) {
                drain();
            } else {
                synchronized (sync) {
                    // Rechecked under the lock; otherwise a request made after the copy above
                    // could be missed and the thread would sleep through it.
                    if (requestDrain == 0 && !requestStop) {
                        try {
                            sync.wait();
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                }
            }
        }
        // Leaves the encoder refusing input from now on, however the loop ended.
        synchronized (sync) {
            requestStop = true;
            capturing = false;
        }
    }

    /**
     * Queues raw input (audio) into the codec, over several input buffers when it does not fit in
     * one; a length of 0 or less marks the end of the stream.
     */
    protected void encode(ByteBuffer buffer, int length, long presentationTimeUs) {
        // Input is dropped when not recording, or before prepare has created the codec.
        if (!capturing || codec == null) {
            return;
        }
        ByteBuffer[] inputBuffers = codec.getInputBuffers();
        while (capturing) {
            int index = codec.dequeueInputBuffer(TIMEOUT_USEC);
            // Keeps asking until a buffer frees up or capturing turns false.
            if (index < 0) {
                // no free input buffer yet: the codec is busy, try again
                continue;
            }
            ByteBuffer inputBuffer = inputBuffers[index];
            inputBuffer.clear();
            // A null or empty buffer queues an empty buffer flagged end of stream and sets
            // endOfInput, which lengthens the wait in drain.
            if (length <= 0 || buffer == null) {
                endOfInput = true;
                codec.queueInputBuffer(index, 0, 0, presentationTimeUs,
                        MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                break;
            }
            // Copies as much as fits: 8192 bytes into a 4096-byte input buffer takes two rounds,
            // both with the same presentationTimeUs.
            int size = Math.min(buffer.remaining(), inputBuffer.remaining());
            // The duplicate has its own limit, so narrowing it leaves the caller's limit
            // untouched; the caller's position is advanced below.
            ByteBuffer part = buffer.duplicate();
            part.limit(part.position() + size);
            inputBuffer.put(part);
            buffer.position(buffer.position() + size);
            codec.queueInputBuffer(index, 0, size, presentationTimeUs, 0);
            if (!buffer.hasRemaining()) {
                break;
            }
        }
    }

    /**
     * Moves every finished output buffer into the muxer. The first output is the format, which
     * adds this encoder's track; samples are written once the muxer has started.
     */
    protected void drain() {
        if (codec == null) {
            return;
        }
        ByteBuffer[] outputBuffers = codec.getOutputBuffers();
        // Counts timeouts in a row; any written sample resets it.
        int emptyPolls = 0;
        while (capturing) {
            int status = codec.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);
            if (status == MediaCodec.INFO_TRY_AGAIN_LATER) {
                emptyPolls++;
                // While input flows, a pass ends after 6 empty polls (up to about 60 ms). After
                // real input has ended, the limit is 101 polls (about 1 s) for the end of stream.
                if (emptyPolls > (endOfInput && hadInput ? MAX_EMPTY_POLLS_AT_END : MAX_EMPTY_POLLS)) {
                    break;
                }
            } else if (status == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                outputBuffers = codec.getOutputBuffers();
            } else if (status == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The track can be added only once, so a later format change is logged and
                // skipped.
                if (trackAdded) {
                    Log.w(TAG, "format changed twice");
                    continue;
                }
                MediaFormat format = codec.getOutputFormat();
                trackIndex = muxer.addTrack(format);
                trackAdded = true;
                // the muxer starts when the last expected track is added
                if (!muxer.start()) {
                    synchronized (muxer) {
                        while (!muxer.isStarted() && !requestStop) {
                            try {
                                muxer.wait(100);
                            } catch (InterruptedException e) {
                                break;
                            }
                        }
                    }
                }
            } else if (status >= 0) {
                ByteBuffer data = outputBuffers[status];
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // the codec config went to the muxer with the format
                    bufferInfo.size = 0;
                }
                // Samples that arrive before the track exists or before the muxer starts are
                // released without being written.
                if (bufferInfo.size != 0 && trackAdded && muxer.isStarted()) {
                    emptyPolls = 0;
                    // the muxer takes only rising timestamps within a track
                    if (bufferInfo.presentationTimeUs < prevPtsUs) {
                        // For example, a sample stamped 1000 after one stamped 1200 is written as
                        // 1200.
                        bufferInfo.presentationTimeUs = prevPtsUs;
                    }
                    data.position(bufferInfo.offset);
                    data.limit(bufferInfo.offset + bufferInfo.size);
                    muxer.writeSampleData(trackIndex, data, bufferInfo);
                    prevPtsUs = bufferInfo.presentationTimeUs;
                }
                codec.releaseOutputBuffer(status, false);
                // Reaching the end of stream sets capturing false, which also makes encode and
                // frameAvailableSoon refuse further input.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    capturing = false;
                    break;
                }
            }
        }
    }

    /**
     * Releases the codec and tells the listener and the muxer that this encoder is done.
     */
    protected void release() {
        // The listener is told before the codec stops; muxer.onEncoderReleased comes last, after
        // the codec is gone.
        listener.onStopped(this);
        capturing = false;
        if (codec != null) {
            try {
                codec.stop();
                codec.release();
            } catch (Exception e) {
                Log.e(TAG, "failed releasing the codec", e);
            }
            codec = null;
        }
        // From now on drain returns at once, because codec is null.
        bufferInfo = null;
        muxer.onEncoderReleased(this);
    }

    /**
     * Microseconds of the monotonic clock, never less than the previous written timestamp.
     */
    protected long getPtsUs() {
        // Clamped to prevPtsUs, so input stamped with it never falls behind the last written
        // sample.
        long result = System.nanoTime() / 1000L;
        if (result < prevPtsUs) {
            result = prevPtsUs;
        }
        return result;
    }
}
