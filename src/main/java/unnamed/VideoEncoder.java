/*
 * Encodes frames drawn with OpenGL into H.264 by rendering straight into the codec's own input
 * surface. prepare builds the codec, its input surface and a private render thread; setEglContext
 * then creates on that thread an EGL context sharing the caller's textures and a window surface
 * over the codec input. Each encodeFrame posts a draw of the movie frame plus the current overlay,
 * stamps it and swaps it into the codec. All EGL work runs on the render thread, and release
 * queues the EGL teardown there before the base class frees the codec.
 */
package unnamed;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;

/**
 * H.264 video track of a MediaRecorderWrapper. The codec takes its input from a Surface; frames
 * are drawn into it through an EGL context that shares the textures of the caller's GL context
 * (setEglContext), on a render thread of this encoder.
 */
@TargetApi(18)
public class VideoEncoder extends EncoderBase {
    private static final String TAG = "VideoEncoder";
    private static final String MIME_TYPE = "video/avc";
    private static final int FRAME_RATE = 25;
    private static final int I_FRAME_INTERVAL = 1;
    /**
     * Bit rate is BITS_PER_PIXEL × FRAME_RATE × width × height: at 1280x720 that is 0.25 × 25 ×
     * 921600 = 5,760,000 bit/s.
     */
    private static final float BITS_PER_PIXEL = 0.25f;
    /**
     * Config attribute asking for surfaces that can feed a video encoder; setupEgl passes it with
     * the value 1.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private final int width;
    private final int height;
    /** True for live capture: frames are stamped with the clock, not with the given time. */
    private final boolean liveTimestamps;
    private final MediaRecorderWrapper.CallbackProxy callbackProxy;

    private Surface inputSurface;
    private HandlerThread renderThread;
    private Handler renderHandler;
    private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    private FrameDrawer drawer;
    /** Texture of the caller's frames, given with the shared context. */
    private int sourceTextureId;

    public VideoEncoder(MediaRecorderWrapper muxer, EncoderListener listener, int width, int height,
                        boolean liveTimestamps, MediaRecorderWrapper.CallbackProxy callbackProxy) {
        super(muxer, listener);
        this.width = width;
        this.height = height;
        this.liveTimestamps = liveTimestamps;
        this.callbackProxy = callbackProxy;
    }

    @Override
    void prepare() throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, (int) (BITS_PER_PIXEL * FRAME_RATE * width * height));
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);
        codec = MediaCodec.createEncoderByType(MIME_TYPE);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The input surface has to be made after configure and before start; the codec then takes
        // frames only from it, with no input buffers to fill.
        inputSurface = codec.createInputSurface();
        codec.start();
        // A thread of its own, because an EGL context is current on one thread only and every
        // later GL call is posted here.
        renderThread = new HandlerThread("VideoEncoderRender");
        renderThread.start();
        renderHandler = new Handler(renderThread.getLooper());
        listener.onPrepared(this);
    }

    /**
     * Gives the encoder the GL context whose textures it draws (call it on the thread where that
     * context is current) and the texture id of the caller's frames.
     */
    public void setEglContext(final EGLContext sharedContext, int textureId) {
        // Stored even before prepare, but with no render handler yet the EGL setup is skipped, and
        // encodeFrame drops frames until a later call gets through.
        sourceTextureId = textureId;
        if (renderHandler == null) {
            return;
        }
        renderHandler.post(new Runnable() {
            @Override
            public void run() {
                setupEgl(sharedContext);
            }
        });
    }

    /**
     * Draws the current frame of a decoded movie, and the overlay of OverlayManager above it, into
     * the codec. pts is the frame time in microseconds.
     */
    public void encodeFrame(final TextureSurface surface, final int rotation, final long pts) {
        if (!isCapturing() || renderHandler == null || surface == null) {
            return;
        }
        // Fixed when the call is made, not when the post runs, so queue delay does not move the
        // frame; a pts of 40,000 µs becomes 40,000,000 ns.
        final long timeNs = liveTimestamps ? System.nanoTime() : pts * 1000L;
        renderHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again here because capture may stop, or EGL setup may have failed,
                // between posting and running.
                if (eglSurface == EGL14.EGL_NO_SURFACE || !isCapturing()) {
                    return;
                }
                EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
                try {
                    surface.updateFrame();
                } catch (RuntimeException e) {
                    // the decoder released its surface after this frame was queued
                    Log.w(TAG, "frame skipped", e);
                    return;
                }
                Overlay overlay = OverlayManager.getInstance().getOverlay();
                // A null bitmap is passed when OverlayManager holds no overlay.
                drawer.draw(surface.getTextureId(), rotation, overlay != null ? overlay.bitmap : null);
                // The time has to be set before the swap, which hands the finished frame to the
                // codec with that time.
                EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, timeNs);
                EGL14.eglSwapBuffers(eglDisplay, eglSurface);
                // Called once for each frame that reached the codec, after its swap.
                frameAvailableSoon();
            }
        });
    }

    @Override
    protected void signalEndOfInputStream() {
        if (codec != null) {
            // With surface input, end of stream is signalled on the codec instead of by queuing an
            // empty buffer.
            codec.signalEndOfInputStream();
        }
        endOfInput = true;
    }

    @Override
    protected void release() {
        if (renderHandler != null) {
            // Kept in a local because the fields are cleared right after posting; clearing
            // renderHandler makes later encodeFrame and setEglContext calls return at once.
            final HandlerThread thread = renderThread;
            // The EGL objects were made on the render thread, so their teardown is posted there,
            // and the thread quits after it.
            renderHandler.post(new Runnable() {
                @Override
                public void run() {
                    releaseEgl();
                    thread.quit();
                }
            });
            renderHandler = null;
            renderThread = null;
        }
        super.release();
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
    }

    private void setupEgl(EGLContext sharedContext) {
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
            reportError("eglInitialize failed");
            return;
        }
        int[] configAttribs = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        EGL14.eglChooseConfig(eglDisplay, configAttribs, 0, configs, 0, 1, numConfigs, 0);
        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        // Sharing the caller's context is what lets the drawer sample textures made on the
        // caller's thread; with null, a stand-alone context is made.
        eglContext = EGL14.eglCreateContext(eglDisplay, configs[0],
                sharedContext != null ? sharedContext : EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
        int[] surfaceAttribs = {EGL14.EGL_NONE};
        eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], inputSurface, surfaceAttribs, 0);
        // Left as EGL_NO_SURFACE on failure so that the check in encodeFrame skips every queued
        // frame.
        if (eglSurface == null || eglSurface == EGL14.EGL_NO_SURFACE) {
            eglSurface = EGL14.EGL_NO_SURFACE;
            reportError("no EGL surface for the encoder input");
            return;
        }
        EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
        // Made only after the context is current, since its GL objects belong to the current
        // context.
        drawer = new FrameDrawer(width, height);
        Log.i(TAG, "encoder surface ready " + width + "x" + height + ", texture " + sourceTextureId);
    }

    private void reportError(String message) {
        Log.e(TAG, message);
        if (callbackProxy != null) {
            // Errors reach the recorder's callback only when a proxy was given; otherwise they are
            // only logged.
            callbackProxy.onError(message);
        }
    }

    private void releaseEgl() {
        if (drawer != null) {
            // Freed first, while the context set up on this thread is still current, so its GL
            // objects can be deleted.
            drawer.release();
            drawer = null;
        }
        if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
            // Unbinding first lets the destroy calls free the surface and context at once instead
            // of when they stop being current.
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            if (eglSurface != EGL14.EGL_NO_SURFACE) {
                EGL14.eglDestroySurface(eglDisplay, eglSurface);
            }
            if (eglContext != EGL14.EGL_NO_CONTEXT) {
                EGL14.eglDestroyContext(eglDisplay, eglContext);
            }
            EGL14.eglReleaseThread();
        }
        // Reset so that a second call skips the EGL calls and later checks see no surface.
        eglSurface = EGL14.EGL_NO_SURFACE;
        eglContext = EGL14.EGL_NO_CONTEXT;
        eglDisplay = EGL14.EGL_NO_DISPLAY;
    }
}
