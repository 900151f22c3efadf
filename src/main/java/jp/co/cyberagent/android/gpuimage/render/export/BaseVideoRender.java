/*
 * Extends GifPreviewCallbacks with a public VideoEncoder field and a face-effect mode enum. It
 * passes the render callbacks to its superclass and ignores progress and finish through empty
 * overrides.
 */
package jp.co.cyberagent.android.gpuimage.render.export;

import jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView;

import unnamed.GifPreviewCallbacks;
import unnamed.VideoEncoder;

public class BaseVideoRender extends GifPreviewCallbacks {
    public enum Face_Effect_Mode{
        Mode_Sticker,
        Mode_Swap,
        Mode_Liquify
    }

    public VideoEncoder encoder;

    public BaseVideoRender(CameraGLSurfaceView.RenderCallbacks callbacks){
        super(callbacks);
    }

    @Override
    public void onProgress(float progress, float frameRate){}

    @Override
    public void onFinish(){}
}
