/*
 * prepare opens the microphone and a mono 44.1 kHz AAC encoder. startRecording then starts a
 * thread that feeds microphone PCM into the codec. signalEndOfInputStream waits for that thread
 * before it sends the final encode call. The codec, the listener and endOfInput come from
 * EncoderBase, and the record thread and the stop path share endOfInput and audioRecord. Once
 * recording starts, the record thread releases audioRecord when it exits; release frees it only
 * when recording never began.
 */
package unnamed;

import android.annotation.TargetApi;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * AAC sound track of a MediaRecorderWrapper, recorded from the microphone on its own thread while
 * recording runs. Its listener hears on the main thread when the recording file is finished.
 */
@TargetApi(18)
public class AudioEncoder extends EncoderBase {
    private static final String MIME_TYPE = "audio/mp4a-latm";
    private static final int SAMPLE_RATE = 44100;
    private static final int BIT_RATE = 64000;
    /** Bytes read from the microphone per input buffer (1024 mono 16-bit samples). */
    private static final int SAMPLES_PER_FRAME = 1024 * 2;
    /**
     * This is how many reads the AudioRecord buffer holds: 25 reads of 2048 bytes make 51200
     * bytes, about 0.58 s of 16-bit mono at 44100 Hz.
     */
    private static final int FRAMES_PER_BUFFER = 25;

    public interface AudioEncoderListener {
        /**
         * The recording ended and its file is closed. failed is true when nothing could be
         * written (the muxer never started or could not finish).
         */
        void onRecordFinished(boolean failed);
    }

    private final AudioEncoderListener recordListener;
    private AudioRecord audioRecord;
    private Thread audioThread;

    public AudioEncoder(MediaRecorderWrapper muxer, EncoderListener listener, AudioEncoderListener recordListener) {
        super(muxer, listener);
        this.recordListener = recordListener;
    }

    /**
     * Sets up the codec and the microphone; throws when the microphone cannot be opened (no
     * permission or in use).
     */
    @Override
    void prepare() throws IOException {
        int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        int bufferSize = SAMPLES_PER_FRAME * FRAMES_PER_BUFFER;
        if (bufferSize < minBufferSize) {
            // When the device minimum is larger, it is rounded up to whole 2048-byte reads and
            // then doubled. Example: a minimum of 60000 gives (29 + 1) * 2048 * 2 = 122880 bytes.
            bufferSize = ((minBufferSize / SAMPLES_PER_FRAME) + 1) * SAMPLES_PER_FRAME * 2;
        }
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        // A failed open does not throw from the AudioRecord constructor, so this state check is
        // the only sign of failure, and the object must still be released.
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            audioRecord = null;
            throw new IOException("the microphone could not be opened");
        }
        MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, SAMPLE_RATE, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_MONO);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
        // The codec is configured and started here, before any input arrives, so it is running by
        // the time the record thread feeds it.
        codec = MediaCodec.createEncoderByType(MIME_TYPE);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
        listener.onPrepared(this);
    }

    @Override
    void startRecording() {
        super.startRecording();
        // These checks stop a second start from opening another thread, and stop a recording that
        // has no AudioRecord from starting one.
        if (audioRecord != null && audioThread == null) {
            audioThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    recordLoop();
                }
            }, "AudioEncoderRecord");
            audioThread.start();
        }
    }

    private void recordLoop() {
        // The thread runs at raised priority so that reads keep up with the microphone.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        ByteBuffer buffer = ByteBuffer.allocateDirect(SAMPLES_PER_FRAME).order(ByteOrder.nativeOrder());
        try {
            audioRecord.startRecording();
            while (isCapturing() && !endOfInput) {
                buffer.clear();
                // This is a blocking read of up to 2048 bytes. It returns the number of bytes read
                // or a negative error code, and an error is skipped.
                int read = audioRecord.read(buffer, SAMPLES_PER_FRAME);
                if (read > 0) {
                    // read fills the direct buffer without moving its position, so the position is
                    // set by hand, and flip then makes the byte count the limit.
                    buffer.position(read);
                    buffer.flip();
                    encode(buffer, read, getPtsUs());
                    frameAvailableSoon();
                }
            }
        } finally {
            // This runs however the loop ends, so the record thread is the one that stops and
            // frees the microphone.
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }
    }

    @Override
    protected void signalEndOfInputStream() {
        if (audioThread != null) {
            try {
                // the record loop ends with the stop request; its last buffer goes in first
                audioThread.join(500);
            } catch (InterruptedException e) {
            }
        }
        // endOfInput is set only after this final encode call. A record loop that is still running
        // after the 500 ms join stops at its next check.
        encode(null, 0, getPtsUs());
        endOfInput = true;
    }

    @Override
    protected void release() {
        if (audioThread == null && audioRecord != null) {
            // prepared but never recorded
            audioRecord.release();
            audioRecord = null;
        }
        super.release();
    }

    /**
     * Called by the muxer once the file is closed.
     */
    void notifyRecordFinished(final boolean failed) {
        if (recordListener == null) {
            return;
        }
        // The call is posted to the main looper whatever thread calls this method, so the listener
        // can touch views.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                recordListener.onRecordFinished(failed);
            }
        });
    }
}
