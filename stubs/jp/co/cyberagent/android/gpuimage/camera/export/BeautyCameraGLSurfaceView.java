// Stand-in for the GPUImage beauty camera view (photo camera with skin softening). The preview is
// the plain view of CameraGLSurfaceView; taking a photo hands the capture callback a JPEG frame of
// the preview size in the preview colour, with the shutter sound when it is on. Softening and
// rotation are ignored.
package jp.co.cyberagent.android.gpuimage.camera.export;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaActionSound;
import android.util.AttributeSet;

import java.io.ByteArrayOutputStream;

import jp.co.cyberagent.android.gpuimage.export.Rotation;

public class BeautyCameraGLSurfaceView extends CameraGLSurfaceView {

    private boolean soundOn = true;

    public BeautyCameraGLSurfaceView(Context context) {
        super(context);
    }

    public BeautyCameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSoftenLevel(float level) {
    }

    public void setSoundOn(boolean on) {
        soundOn = on;
    }

    public void setCameraCaptureCallBack(CameraGLSurfaceView.CameraCaptureCallBack callback) {
        captureCallBack = callback;
    }

    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
    }

    /**
     * The size pictures are taken at: the preview size. Null while no camera is open.
     */
    public Camera.Size getTakePicSize() {
        Camera camera = getCamera();
        if (camera == null) {
            return null;
        }
        return camera.new Size(previewWidth, previewHeight);
    }

    /**
     * Marks a photo as being taken and plays the shutter sound when it is on, then tells the capture
     * callback that focusing ended and hands it the picture: a JPEG of the preview size (landscape,
     * as the camera delivers it).
     */
    public void takePhoto() {
        takingPhoto = true;
        if (soundOn) {
            new MediaActionSound().play(MediaActionSound.SHUTTER_CLICK);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (captureCallBack == null) {
                    return;
                }
                captureCallBack.onAutoFocus(true);
                Bitmap frame = frameBitmap(previewWidth, previewHeight);
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
                frame.recycle();
                captureCallBack.onPictureTaken(jpeg.toByteArray());
            }
        });
    }
}
