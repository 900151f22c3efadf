// Stand-in for the GPU image library's export surface: a GLSurfaceView whose GL thread plays the
// source clip into the encoder. No GL thread is started here: the renderer is only kept, and
// queueEvent runs each task at once on the calling thread.
package jp.co.cyberagent.android.gpuimage.camera.export;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

public class VideoProcessSurfaceView extends GLSurfaceView {
    private Renderer renderer;

    public VideoProcessSurfaceView(Context context) {
        super(context);
    }

    @Override
    public void setRenderer(Renderer renderer) {
        // Unlike GLSurfaceView, this starts no render thread and does not throw when a renderer is
        // set a second time.
        this.renderer = renderer;
    }

    @Override
    public void setEGLConfigChooser(EGLConfigChooser configChooser) {
    }

    @Override
    public void queueEvent(Runnable r) {
        r.run();
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void surfaceRedrawNeeded(SurfaceHolder holder) {
    }
}
