/*
 * Abstract base that camera renderers extend: subclasses implement onProgress and onFinish, and
 * getTextureId returns 0 unless overridden. PreviewListener is a separate channel, from the camera
 * view to its fragment, not to this renderer.
 */
package unnamed;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

import jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView;

/**
 * Base of the camera renderers: made with the view's render callbacks and told the progress of a
 * GIF being played or written and its end.
 */
public abstract class GifPreviewCallbacks {

    /**
     * What the camera view reports to the fragment that shows it (set with setRenderCallBack).
     */
    public interface PreviewListener {
        /** A photo of the preview was taken. */
        void onPhotoCaptured(Bitmap bitmap);

        /** The renderer asks for the camera preview to stop. */
        void onStopPreview();

        /** A frame of a GIF being captured, with its index and its delay in ms. */
        void onFrameAvailable(int imageIndex, int delayMs, ByteBuffer frame);
    }

    /**
     * With no no-argument constructor, every subclass must call this with the view's render
     * callbacks.
     */
    public GifPreviewCallbacks(CameraGLSurfaceView.RenderCallbacks callbacks) {
    }

    /**
     * The id of the texture holding the camera frame, which the video encoder draws from. The
     * renderer behind the plain stand-in view has no GL texture: 0.
     */
    public int getTextureId() {
        return 0;
    }

    /** progress from 0 to 1, frameRate in frames per second. */
    public abstract void onProgress(float progress, float frameRate);

    public abstract void onFinish();
}
