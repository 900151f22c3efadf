// Stand-in for the GPUImage camera preview view (an OpenGL surface that draws the camera through the
// beauty and filter renderer). Without OpenGL the preview is a plain view filled with one colour.
// The platform camera (android.hardware.Camera) is opened for what the app asks of it: flash modes,
// focus, camera info. Filters and rotation are ignored; queueEvent runs the task at once.
package jp.co.cyberagent.android.gpuimage.camera.export;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.GPUImageBeautyFilterFactory;
import jp.co.cyberagent.android.gpuimage.render.export.BaseVideoRender;

public class CameraGLSurfaceView extends View {

    /**
     * What the view is set up for: one photo, photos in a row, waiting to record, recording.
     */
    public enum EnumCameraCaptureState {
        STATE_TAKE_PHOTO, STATE_CONTINUOUS_PHOTO, STATE_PREPARE_CONTINOUS_RECORD, STATE_CONTINOUS_RECORD
    }

    /**
     * The frame the preview is cropped to. The names are stored in preferences as they are.
     */
    public enum EnumPreviewRatio {
        Ratio_none, Ratio_fullscreen, Ratio_one2one, Ratio_four2three, Ratio_PIP
    }

    /**
     * Capture callback: onPictureTaken gets the JPEG of a taken picture, onAutoFocus the end of a
     * focus run, g() the end of the capture.
     */
    public interface CameraCaptureCallBack {
        void onPictureTaken(byte[] jpeg);

        void onAutoFocus(boolean success);

        default void g() {
        }
    }

    /**
     * Handed to the renderer.
     */
    public interface RenderCallbacks {
    }

    /** The colour the plain preview is filled with, and the colour of captured frames. */
    protected static final int PREVIEW_COLOR = Color.rgb(55, 71, 79);
    private static final int DEFAULT_PREVIEW_WIDTH = 1280;
    private static final int DEFAULT_PREVIEW_HEIGHT = 720;

    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    protected EnumCameraCaptureState captureState = EnumCameraCaptureState.STATE_TAKE_PHOTO;
    protected EnumPreviewRatio previewRatio = EnumPreviewRatio.Ratio_none;
    protected int previewWidth;
    protected int previewHeight;
    protected boolean frontFacing = true;
    protected boolean takingPhoto = false;
    protected CameraCaptureCallBack captureCallBack;

    private boolean useAutoFocus = false;
    private Camera.AutoFocusMoveCallback autoFocusMoveCallback;
    private int displayOrientation = 0;
    private boolean previewing = false;
    private Camera camera;
    private int cameraId = -1;
    private BaseVideoRender render;

    public CameraGLSurfaceView(Context context) {
        this(context, null);
    }

    public CameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        labelPaint.setColor(Color.rgb(176, 190, 197));
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(14 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(PREVIEW_COLOR);
        if (previewing) {
            canvas.drawText("camera preview", getWidth() / 2f, getHeight() / 2f, labelPaint);
        }
    }

    public void setUseAutoFocus(boolean use) {
        useAutoFocus = use;
    }

    public void setAutoFocusCallBack(Camera.AutoFocusMoveCallback callback) {
        autoFocusMoveCallback = callback;
    }

    public void setCaptureState(EnumCameraCaptureState state) {
        captureState = state;
    }

    public EnumCameraCaptureState getCaptureState() {
        return captureState;
    }

    public void setPreviewRatio(EnumPreviewRatio ratio) {
        previewRatio = ratio;
        invalidate();
    }

    /**
     * Picks a landscape preview size (width greater than height) with the shape of the given
     * screen size, as the camera delivers its frames sideways. No screen size gives 1280x720.
     */
    public void initCameraPreviewSize(int screenWidth, int screenHeight) {
        int longSide = Math.max(screenWidth, screenHeight);
        int shortSide = Math.min(screenWidth, screenHeight);
        if (shortSide <= 0) {
            previewWidth = DEFAULT_PREVIEW_WIDTH;
            previewHeight = DEFAULT_PREVIEW_HEIGHT;
        } else {
            previewWidth = longSide;
            previewHeight = shortSide;
        }
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public void setFilterType(GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE type) {
    }

    public void setFilterLevel(float level) {
    }

    public void resumeAll() {
        openCamera();
    }

    public void pauseAll() {
        previewing = false;
        releaseCamera();
        invalidate();
    }

    public void startPreview() {
        if (camera == null) {
            openCamera();
        }
        if (camera != null) {
            try {
                camera.startPreview();
            } catch (RuntimeException e) {
                // a camera without a preview target may refuse; the plain preview shows anyway
            }
        }
        previewing = true;
        invalidate();
    }

    public void stopPreview() {
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (RuntimeException e) {
                // already stopped
            }
        }
        previewing = false;
        invalidate();
    }

    public void setCamDisplayOrientation(int degrees) {
        displayOrientation = degrees;
        if (camera != null) {
            try {
                camera.setDisplayOrientation(degrees);
            } catch (RuntimeException e) {
                // kept for the next camera
            }
        }
    }

    public boolean isFrontFacing() {
        return frontFacing;
    }

    public void setRotation(boolean flipHorizontal, boolean flipVertical) {
    }

    public void setIsTakingPhoto(boolean taking) {
        takingPhoto = taking;
    }

    public boolean getIsTakingPhoto() {
        return takingPhoto;
    }

    /**
     * The flash modes of the open camera that the app knows: auto, off, on and torch.
     */
    public ArrayList<String> getFlashLightList() {
        ArrayList<String> modes = new ArrayList<>();
        Camera.Parameters parameters = cameraParameters();
        if (parameters == null) {
            return modes;
        }
        List<String> supported = parameters.getSupportedFlashModes();
        if (supported == null) {
            return modes;
        }
        for (String mode : supported) {
            if (Camera.Parameters.FLASH_MODE_AUTO.equals(mode) || Camera.Parameters.FLASH_MODE_OFF.equals(mode)
                    || Camera.Parameters.FLASH_MODE_ON.equals(mode) || Camera.Parameters.FLASH_MODE_TORCH.equals(mode)) {
                modes.add(mode);
            }
        }
        return modes;
    }

    public void setCameraFlashlight(String mode) {
        Camera.Parameters parameters = cameraParameters();
        if (parameters == null) {
            return;
        }
        try {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            // the camera refused the mode
        }
    }

    /**
     * True when the camera focuses by itself (a continuous focus mode), so a tap need not ask.
     */
    public boolean getSupportAutoFocus() {
        if (!useAutoFocus) {
            return false;
        }
        Camera.Parameters parameters = cameraParameters();
        if (parameters == null) {
            return false;
        }
        List<String> modes = parameters.getSupportedFocusModes();
        return modes != null && (modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
                || modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO));
    }

    public Camera getCamera() {
        return camera;
    }

    public Camera.CameraInfo getCameraInfo() {
        if (cameraId < 0) {
            return null;
        }
        try {
            if (cameraId >= Camera.getNumberOfCameras()) {
                return null;
            }
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            return info;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The renderer behind the view; the app hands it the video encoder.
     */
    public Object getRender() {
        if (render == null) {
            render = new BaseVideoRender(new RenderCallbacks() {
            });
        }
        return render;
    }

    /**
     * Runs the task at once on the calling thread (there is no GL thread).
     */
    public void queueEvent(Runnable task) {
        task.run();
    }

    /**
     * Switches between the front and the back camera.
     */
    public void switchCamera() {
        boolean wasPreviewing = previewing;
        releaseCamera();
        frontFacing = !frontFacing;
        openCamera();
        if (wasPreviewing) {
            startPreview();
        }
    }

    /**
     * Runs one focus pass of the camera. When it ends the autofocus move callback hears that the
     * focus stopped moving and the capture callback gets the result.
     */
    public void autoFocus() {
        if (camera == null) {
            return;
        }
        try {
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera focusedCamera) {
                    if (autoFocusMoveCallback != null) {
                        autoFocusMoveCallback.onAutoFocusMoving(false, focusedCamera);
                    }
                    if (captureCallBack != null) {
                        captureCallBack.onAutoFocus(success);
                    }
                }
            });
        } catch (RuntimeException e) {
            // focus is not available in this state
        }
    }

    /**
     * A frame of the given size in the preview colour, as the renderer would read it back.
     */
    protected Bitmap frameBitmap(int width, int height) {
        Bitmap frame = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        frame.eraseColor(PREVIEW_COLOR);
        return frame;
    }

    private Camera.Parameters cameraParameters() {
        if (camera == null) {
            return null;
        }
        try {
            return camera.getParameters();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void openCamera() {
        if (camera != null) {
            return;
        }
        int wanted = frontFacing ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        int id = frontFacing ? 1 : 0;
        try {
            int count = Camera.getNumberOfCameras();
            for (int i = 0; i < count; i++) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                if (info.facing == wanted) {
                    id = i;
                    break;
                }
            }
            camera = Camera.open(id);
            cameraId = id;
            if (camera != null) {
                camera.setDisplayOrientation(displayOrientation);
                if (useAutoFocus) {
                    Camera.Parameters parameters = camera.getParameters();
                    List<String> modes = parameters.getSupportedFocusModes();
                    if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                        camera.setParameters(parameters);
                        if (autoFocusMoveCallback != null) {
                            camera.setAutoFocusMoveCallback(autoFocusMoveCallback);
                        }
                    }
                }
            }
        } catch (RuntimeException e) {
            // no camera, no permission, or the camera is in use
            camera = null;
            cameraId = -1;
        }
    }

    private void releaseCamera() {
        if (camera == null) {
            return;
        }
        try {
            camera.stopPreview();
            camera.release();
        } catch (RuntimeException e) {
            // already released
        }
        camera = null;
    }
}
