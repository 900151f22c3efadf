/*
 * Records to a file by pairing a muxer wrapper with a video encoder, and forwards playback events
 * to a muxer callback. start() builds the muxer in prepare(), which creates a VideoEncoder. That
 * encoder reports back through encoderListener.onPrepared, which binds it and hands it the EGL
 * context on the GL thread. stop() halts the muxer and clears the recording flag so start() can
 * run again.
 */
package unnamed;

import android.annotation.TargetApi;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.Log;

import java.io.IOException;

public class EncoderWrapper implements PlaybackReceiver {
    private static final String TAG = "bdl";
    private MediaRecorderWrapper.MuxerCallback callback;

    boolean hasAudio;
    private MediaRecorderWrapper muxer;

    private GLSurfaceView glView;

    private EncoderBase.EncoderListener encoderListener;

    private VideoEncoder videoEncoder;
    private AudioEncoder audioEncoder;

    private boolean recording = false;
    private boolean succeeded = false;

    private MediaRecorderWrapper.CallbackProxy callbackProxy;

    private int width;
    private int height;
    private long durationMs = 0;

    public EncoderWrapper(GLSurfaceView glView, MediaRecorderWrapper.MuxerCallback callback) {
        this.callback = callback;
        this.callbackProxy = new MediaRecorderWrapper.CallbackProxy(callback);

        this.glView = glView;
        // onPrepared binds only video encoders, while onStopped unbinds for any encoder that
        // stops.
        this.encoderListener = new EncoderBase.EncoderListener() {
            @Override
            public void onPrepared(EncoderBase encoder) {
                Log.e(TAG, "onPrepared:encoder=" + encoder);
                if (encoder instanceof VideoEncoder) bindVideoEncoder((VideoEncoder) encoder);
            }

            @Override
            public void onStopped(EncoderBase encoder) {
                Log.e(TAG, "onStopped:encoder=" + encoder);
                bindVideoEncoder(null);
            }
        };
    }


    /**
     * With no GLSurfaceView the runnable is dropped, so the encoder never receives an EGL context.
     */
    protected void queueGlEvent(Runnable r) {
        if (glView != null) glView.queueEvent(r);
    }

    public VideoEncoder getVideoEncoder() {
        return videoEncoder;
    }


    /**
     * The field is set right away on the caller's thread. The context is read inside the queued
     * event because eglGetCurrentContext returns the context current on the calling thread, here
     * the GL thread. A null encoder still queues an event, which does nothing.
     */
    private void bindVideoEncoder(final VideoEncoder encoder) {
        videoEncoder = encoder;

        // Hand the GL thread's EGL context to the encoder
        queueGlEvent(new Runnable() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
            public void run() {
                Log.e(TAG, "current thread = " + Thread.currentThread().getName()+", encoder = " + encoder);
                if (encoder != null) encoder.setEglContext(EGL14.eglGetCurrentContext(), 0);
            }
        });
    }


    /**
     * Must be called before start, since prepare passes these values to the VideoEncoder.
     */
    public void setSize(int w, int h) {
        this.width = w;
        this.height = h;
    }

    public void setDuration(long durationMs) {
        this.durationMs = durationMs;
    }

    private boolean prepare(String filepath) throws IOException {
        hasAudio = false;
        muxer = new MediaRecorderWrapper(filepath, callbackProxy);
        muxer.setAudioEnabled(hasAudio);
        // The video encoder registers itself through encoderListener.onPrepared
        new VideoEncoder(muxer, encoderListener, width, height, false, callbackProxy);

        if (hasAudio) {
            audioEncoder = new AudioEncoder(muxer, encoderListener, null);
        }

        // On failure the muxer field stays set, so stop() still stops and clears it.
        if (!muxer.prepare()) {
            return false;
        }

        return true;
    }


    public boolean start(String filepath) {
        // recording is set before prepare and is not reset on failure, so after a failed start
        // every start returns false until stop() is called.
        if (recording) return false;

        recording = true;

        try {
            succeeded = prepare(filepath);
        } catch (IOException e) {
            e.printStackTrace();
            succeeded = false;
        }

        // Only a prepared muxer is driven; a failed prepare is reported as a failed start.
        if (succeeded) {
            muxer.startRecording();
            muxer.startEncoding();
        }

        return succeeded;
    }

    public void stop() {
        if (muxer != null) {
            muxer.stopRecording();
            muxer = null;
        }
        // The muxer is cleared above, so repeated calls only reset this flag.
        recording = false;
    }


    @Override
    public void onStart(String filepath) {
        Log.e(TAG, "encode wrapper onFirstFrameArrive...");

        if (callback != null) {
            callback.onStarted(filepath);
        }
    }

    @Override
    public void onFrame(long pts, int textureId, boolean mirror, int rotation) {
        if (callback != null) {
            // pts is scaled against durationMs * 1000, which treats it as microseconds. For
            // example, durationMs 10000 and pts 5000000 give 100 * 5000000 / 10000000 = 50.
            // setDuration should run first, because a zero duration makes the division non-finite.
            callback.onProgress((int) ((100.0f * pts) / (durationMs * 1000)));
        }
    }


    @Override
    public void onEnd(String filepath) {
        Log.e(TAG, "encode wrapper onReachEnd...");
        if (callback != null) {
            callback.onEncodeFinished(filepath);
        }
    }
}
