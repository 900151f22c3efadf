/*
 * Coordinates the encoders and the muxer through counters guarded by this object's lock: addTrack
 * counts tracks, start compares that count with expectedTracks, and onEncoderReleased counts
 * released encoders against the registered ones. Encoders add their tracks, call start until it
 * returns true, and write samples, which are dropped until then. notifyAll wakes any thread
 * waiting on this object when the muxer starts and when it closes. The file is finished, or marked
 * as failed, only in onEncoderReleased; after that the muxer is gone and this object cannot write
 * again.
 */
package unnamed;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Writes one MP4 file through the platform MediaMuxer. A VideoEncoder and, when sound is on, an
 * AudioEncoder register with it; the muxer starts when each of them has added its track and
 * stops when the last of them is released, then reports through the CallbackProxy.
 * <p>
 * Order of use: create the encoders, prepare(), startRecording(), startEncoding(), and at the
 * end stopRecording().
 */
@TargetApi(18)
public class MediaRecorderWrapper {
    private static final String TAG = "MediaRecorderWrapper";

    /**
     * Events of one recording or export.
     */
    public interface MuxerCallback {
        void onError(String message);

        /** The file is closed; failed is true when nothing could be written to it. */
        void onMuxCompleted(boolean failed);

        void onProgress(int percent);

        /** The source of the frames has ended; path names it. */
        void onEncodeFinished(String path);

        /** The encoders are running and wait for the source to deliver frames. */
        void onRequestRender();

        /** The first frame reached the writer; path names its source. */
        default void onStarted(String path) {
        }
    }

    /**
     * Hands the events of the muxer and its encoders to a MuxerCallback, which may be null.
     */
    public static class CallbackProxy {
        private final MuxerCallback callback;

        public CallbackProxy(MuxerCallback callback) {
            this.callback = callback;
        }

        public void onError(String message) {
            if (callback != null) {
                callback.onError(message);
            }
        }

        public void onMuxCompleted(boolean failed) {
            if (callback != null) {
                callback.onMuxCompleted(failed);
            }
        }

        public void onRequestRender() {
            if (callback != null) {
                callback.onRequestRender();
            }
        }
    }

    private final String outputPath;
    private final CallbackProxy callbackProxy;
    private MediaMuxer mediaMuxer;
    private VideoEncoder videoEncoder;
    private AudioEncoder audioEncoder;
    private boolean audioEnabled = true;
    /**
     * Number of tracks added so far; start compares it with expectedTracks.
     */
    private int addedTracks = 0;
    /**
     * Number of encoders that have reported release; the file closes when this reaches the number
     * registered.
     */
    private int releasedEncoders = 0;
    private boolean started = false;

    public MediaRecorderWrapper(String path, CallbackProxy callbackProxy) throws IOException {
        this.outputPath = path;
        // A null proxy is replaced by one with no callback, so later calls need no null checks.
        this.callbackProxy = callbackProxy != null ? callbackProxy : new CallbackProxy(null);
        // The muxer opens the output file here; if the path cannot be written, the constructor
        // fails with IOException.
        mediaMuxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    /**
     * With sound off a registered AudioEncoder neither opens the microphone nor adds a track.
     */
    public void setAudioEnabled(boolean enabled) {
        audioEnabled = enabled;
    }

    public File getOutputFile() {
        return new File(outputPath);
    }

    /**
     * Called by the encoders themselves; a second encoder of the same kind replaces the first, and
     * other EncoderBase types are ignored.
     */
    synchronized void addEncoder(EncoderBase encoder) {
        if (encoder instanceof VideoEncoder) {
            videoEncoder = (VideoEncoder) encoder;
        } else if (encoder instanceof AudioEncoder) {
            audioEncoder = (AudioEncoder) encoder;
        }
    }

    /**
     * Prepares the encoders. Returns false when one of them cannot be set up (for example the
     * microphone is not allowed).
     */
    public boolean prepare() {
        // The video encoder is prepared first, so if the audio encoder fails, the video encoder is
        // left prepared.
        try {
            if (videoEncoder != null) {
                videoEncoder.prepare();
            }
            if (audioEncoder != null && audioEnabled) {
                audioEncoder.prepare();
            }
        } catch (IOException e) {
            Log.e(TAG, "prepare failed", e);
            callbackProxy.onError(e.getMessage());
            return false;
        } catch (RuntimeException e) {
            Log.e(TAG, "prepare failed", e);
            callbackProxy.onError(e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * The encoders start taking input; the sound encoder starts reading the microphone.
     */
    public void startRecording() {
        if (videoEncoder != null) {
            videoEncoder.startRecording();
        }
        if (audioEncoder != null && audioEnabled) {
            audioEncoder.startRecording();
        }
    }

    /**
     * Asks the source of the frames to start delivering them.
     */
    public void startEncoding() {
        callbackProxy.onRequestRender();
    }

    /**
     * Ends the recording; the file is closed once the encoders have drained.
     */
    public void stopRecording() {
        if (videoEncoder != null) {
            videoEncoder.stopRecording();
        }
        // The audio encoder is stopped even with sound off, because onEncoderReleased waits for
        // every registered encoder, not only the enabled ones.
        if (audioEncoder != null) {
            audioEncoder.stopRecording();
        }
    }

    /**
     * True while the muxer writes samples.
     */
    public synchronized boolean isStarted() {
        return started;
    }

    /**
     * Video plus enabled sound needs 2 tracks; with sound off only the video track counts, so the
     * muxer starts after 1.
     */
    private int expectedTracks() {
        int count = 0;
        if (videoEncoder != null) {
            count++;
        }
        if (audioEncoder != null && audioEnabled) {
            count++;
        }
        return count;
    }

    synchronized int addTrack(MediaFormat format) {
        // MediaMuxer accepts tracks only before it starts, so a track that arrives late is refused
        // here.
        if (started) {
            throw new IllegalStateException("muxer already started");
        }
        addedTracks++;
        // The returned index is the one to pass to writeSampleData for this track.
        return mediaMuxer.addTrack(format);
    }

    /**
     * Starts the muxer once every expected track is added. Returns whether it runs.
     */
    synchronized boolean start() {
        // With 2 expected tracks, the call after the first track returns false and the call after
        // the second starts the muxer; later calls return true without starting it again.
        if (!started && addedTracks >= expectedTracks()) {
            mediaMuxer.start();
            started = true;
            notifyAll();
        }
        return started;
    }

    synchronized void writeSampleData(int trackIndex, ByteBuffer data, MediaCodec.BufferInfo info) {
        // Samples that arrive before the start or after the close are dropped without notice.
        if (started) {
            mediaMuxer.writeSampleData(trackIndex, data, info);
        }
    }

    /**
     * Called by each encoder when it has released its codec; the last one closes the file.
     */
    void onEncoderReleased(EncoderBase encoder) {
        boolean failed;
        // Counting and closing happen under the lock; the callbacks below run outside it, so
        // listener code never holds this object's monitor.
        synchronized (this) {
            releasedEncoders++;
            // Counts registered encoders whether or not sound is enabled.
            int registered = (videoEncoder != null ? 1 : 0) + (audioEncoder != null ? 1 : 0);
            // A null muxer means the file is already closed, so extra release reports do nothing.
            if (releasedEncoders < registered || mediaMuxer == null) {
                return;
            }
            // A muxer that never started has written no samples, so the recording counts as
            // failed.
            failed = !started;
            if (started) {
                try {
                    // stop can throw, for example when no sample was written; the file is then
                    // reported as failed.
                    mediaMuxer.stop();
                } catch (RuntimeException e) {
                    Log.e(TAG, "muxer stop failed", e);
                    failed = true;
                }
                started = false;
            }
            // Released in every case so the file handle is freed; setting it to null marks the
            // close for later calls.
            mediaMuxer.release();
            mediaMuxer = null;
            notifyAll();
        }
        callbackProxy.onMuxCompleted(failed);
        // Tells the audio encoder the outcome after the muxer has closed.
        if (audioEncoder != null) {
            audioEncoder.notifyRecordFinished(failed);
        }
    }
}
