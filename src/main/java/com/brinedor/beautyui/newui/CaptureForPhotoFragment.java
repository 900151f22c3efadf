/*
 * Runs a camera screen that previews through a beauty-filter GL surface and turns a tap or a
 * button press into a saved photo. onCreateView finds the views, wires the listeners, sets up the
 * camera and defers the preview layout. onResume then restarts the preview, applies rotation and
 * flash, and starts the light sensor, which onPause stops. takePhoto asks the camera view for a
 * picture, and the bytes come back through onPictureTaken. That method decodes, rotates, mirrors
 * and scales them on a worker thread, then hands them to PhotoManager. On success the file URI
 * goes to the host; on failure the preview restarts so another shot can be taken.
 */
package com.brinedor.beautyui.newui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brinedor.ad.StaticFlurryEvent;
import com.brinedor.beautyui.SelfieCaptureContainer;
import com.brinedor.beautyui.gpuimage.sample.activity.ActivityCameraNew;
import com.brinedor.filter.SelfieFilterContainer;
import com.brinedor.selfieplus.application.VideoStickerCamApplication;
import com.brinedor.snapfilters.R;
import com.brinedor.tiezhicam.VideoStickerTopContainer;

import java.io.File;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.camera.export.BeautyCameraGLSurfaceView;
import jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView;
import jp.co.cyberagent.android.gpuimage.export.Rotation;
import jp.co.cyberagent.android.gpuimage.grafika.filter.export.GPUImageBeautyFilterFactory;

import unnamed.CameraOrientationHelper;
import unnamed.FilterConfig;
import unnamed.FilterConfigRepository;
import unnamed.FilterPrefs;
import unnamed.HostActionListener;
import unnamed.BitmapUtils;
import unnamed.DensityUtils;
import unnamed.PermissionUtils;
import unnamed.PhotoManager;
import unnamed.ScreenSizeHelper;
import unnamed.StorageDirs;

/**
 * 拍照Fragment
 */
public class CaptureForPhotoFragment extends Fragment implements CameraGLSurfaceView.CameraCaptureCallBack {

    /**
     * Last ACTION_DOWN position on the capture bar; static, so it is shared by every instance, and
     * NaN until the first touch.
     */
    static float lastTouchX = Float.NaN;
    static float lastTouchY = Float.NaN;
    /**
     * The preview surface every camera call goes through; the host activity receives the same
     * object in bindViews.
     */
    private BeautyCameraGLSurfaceView cameraView;
    private FrameLayout captureLayout, previewLayout;
    private FrameLayout touchContainer;
    private FrameLayout cameraToolContianer;
    private FrameLayout waitingContainer;

    private SelfieCaptureContainer captureContainer;
    private SelfieFilterContainer filterContainer;
    private VideoStickerTopContainer topContainer;

    private View switchCameraView;
    private View fillLightView;

    ImageView tipImage;
    /**
     * Size in pixels of the preview area as computed by layoutPreview; both stay 0 until a
     * non-zero preview size has been laid out.
     */
    private int surfaceWidth, surfaceHeight;
    /**
     * Latest ambient light reading in lux from the light sensor; it stays 0 if no sensor exists,
     * which makes auto fill light always fire in onAutoFocus.
     */
    private float lightLevel;
    private SensorManager sensorManager;
    SensorEventListener lightListener;
    private Sensor lightSensor;

    /**
     * Stored per-camera orientation offset plus the display/sensor angle, recomputed on each
     * onResume.
     */
    private int cameraRotation = 0;
    private int screenWidth, screenHeight;
    private ImageView faceRectView, focusView, waitView;
    private HostActionListener hostListener = null;
    private ImageView delayView;
    /**
     * When true, a capture request runs the three-second countdown instead of shooting at once.
     */
    private boolean countdownActive = false;
    /**
     * Loaded from the preference under KEY_AUTO_FOCUS; when true, a single tap on the preview
     * takes a photo instead of placing the focus ring.
     */
    private boolean tapCaptureEnabled = false;
    private GestureDetector gestureDetector;
    private boolean hasPendingState = false;
    /**
     * For the front camera, 0 is auto, 1 is off and 2 is on (screen fill light). For the back
     * camera it is an index into the camera's flash-mode list.
     */
    private int flashIndex = 0;

    private EnumTakePhotoState captureState = EnumTakePhotoState.CAPTURE_PHOTO;
    private boolean bottomBarHidden = false;
    private boolean swipeDisabled = false;
    /**
     * Skin-soften strength passed to the camera view once, in setupCamera.
     */
    private float softenLevel = 0.7f;
    private String currentFilterName = "";
    // 滤镜的监听器
    private SelfieFilterContainer.FilterListener filterListener = new SelfieFilterContainer.FilterListener() {
        @Override
        public void onFilterSelected(GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE beautycam_filter_type, String filterName) {
            FilterConfigRepository configRepo = FilterConfigRepository.getInstance();
            FilterConfig config = configRepo.findByName(filterName);
            currentFilterName = filterName;
            if (cameraView == null)
                return;

            cameraView.setFilterType(beautycam_filter_type);
            cameraView.setFilterLevel(config.level);

            FilterPrefs.putString(FilterPrefs.KEY_FILTER, VideoStickerCamApplication.appContext, filterName);
        }

        @Override
        public void onFilterLevelChanged(float filterLevel) {
            if (cameraView == null)
                return;
            cameraView.setFilterLevel(filterLevel);
        }
    };

    // 拍照按钮的监听器 ， 选择物体， 关闭按钮
    private SelfieCaptureContainer.CaptureListener captureListener = new SelfieCaptureContainer.CaptureListener() {
        @Override
        public void onCaptureClicked() {
            if (countdownActive) {
                startCountdown();
            } else {
                takePhoto();
            }
        }

        @Override
        public void onCloseClicked() {
            if (getActivity() != null) {
                // finish is posted to the UI thread, so the activity closes after the current
                // event has been handled.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().finish();
                    }
                });
            }
        }

        @Override
        public void onFaceSwapClicked() {
            if (hostListener != null)
                hostListener.selectCamPhoto(ActivityCameraNew.SELECT_CAM_PHOTO_USE.FACESWAP_NEW);
        }
    };

    private View.OnTouchListener captureTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Consumes every event on the capture bar (returns true) and remembers where the
            // finger went down.
            switch (event.getAction()) {
                case (MotionEvent.ACTION_DOWN):
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                    break;
                case (MotionEvent.ACTION_MOVE):
                    break;
                case (MotionEvent.ACTION_UP):
                    // A lift more than 50 px left or right of the down point counts as a
                    // horizontal swipe; the left swipe is honoured only when swiping is enabled.
                    if ((event.getX() - lastTouchX < -50 && !swipeDisabled) ||
                            event.getX() - lastTouchX > 50) {
                        if (!swipeDisabled) {
                        } else {
                        }
                    }
                    break;
            }
            return true;
        }
    };

    private VideoStickerTopContainer.TopContainerListener topListener = new VideoStickerTopContainer.TopContainerListener() {

        @Override
        public void onFlashClicked() {

            // 前置相机仅判断是否支持屏幕补光， 后置判断是否支持闪光灯
            if ((cameraView.getFlashLightList().size() != 0 && !cameraView.isFrontFacing())) {
                flashIndex++;
                flashIndex = flashIndex % cameraView.getFlashLightList().size();
                topContainer.setFlashFlag(flashIndex);
                updateFlash(flashIndex);
            } else if (
                    ((cameraView.getCaptureState() == CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINUOUS_PHOTO ||
                            cameraView.getCaptureState() == CameraGLSurfaceView.EnumCameraCaptureState.STATE_TAKE_PHOTO)
                            && cameraView.isFrontFacing())) {
                // Front camera in a photo state cycles 0 → 1 → 2 → 0 (auto, off, on); only the
                // icon changes here, and the screen light itself is decided in onAutoFocus.
                flashIndex++;
                flashIndex = flashIndex % 3;
                updateFlash(flashIndex);
            }
        }

        @Override
        public void onSwitchCameraClicked() {
            // Focus ring and wait animation are cleared before the host swaps cameras, so neither
            // is left showing over the new preview.
            hideFocus();
            hideWaitAnim();
            if (hostListener != null) {
                hostListener.switchCamera();
            }
        }

        @Override
        public void onBackClicked() {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    };

    private View.OnTouchListener cameraTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Only preview touches reach the gesture detector. Returning true claims the whole
            // touch sequence so the detector sees every down, move and up.
            switch (v.getId()) {
                case R.id.cameraPreview_surfaceView:
                    gestureDetector.onTouchEvent(event);
                    break;
            }
            return true;
        }

    };
    /**
     * Drives the countdown; its runnables run on the looper of the thread that created the
     * fragment.
     */
    private Handler handler = new Handler();
    /**
     * Countdown phase, from 1 to 5, advanced once per second by startCountdown.
     */
    private int countdownStep = 1;

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            PointF cameraPoint = new PointF(e.getX(), e.getY());
            if (tapCaptureEnabled) {
                if (countdownActive) {

                    startCountdown();
                } else {
                    takePhoto();

                }
            } else if (!cameraView.isFrontFacing() && !cameraView.getSupportAutoFocus()) {
                // The ring is shifted left by half its own height and not shifted vertically, so
                // it is centred on the finger horizontally only.
                showFocusAt(e.getX() - focusView.getHeight() / 2, e.getY(), false);
                if (hostListener != null) {
                    hostListener.onManualFocusRequested();
                }
            }
            System.out.println("touchtake:" + tapCaptureEnabled);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A horizontal fling longer than 50 px in either direction, with swiping enabled,
            // marks the swipe tip as seen; returning false leaves the fling unconsumed.
            if ((e1.getX() - e2.getX() > 50) && Math.abs(velocityX) > 0 && !swipeDisabled) {
                FilterPrefs.putBoolean(FilterPrefs.KEY_SWIPE_TIP, VideoStickerCamApplication.appContext, true);
            } else if ((e2.getX() - e1.getX() > 50) && Math.abs(velocityX) > 0 && !swipeDisabled) {
                FilterPrefs.putBoolean(FilterPrefs.KEY_SWIPE_TIP, VideoStickerCamApplication.appContext, true);
            }
            return false;
        }

    };


    public CaptureForPhotoFragment() {
        // Required empty public constructor
    }

    public static CaptureForPhotoFragment newInstance() {
        return new CaptureForPhotoFragment();
    }


    /**
     * The host activity is expected to implement HostActionListener. If it does not, the cast
     * exception is logged and hostListener stays null, which is why most host calls below check
     * for null first.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            hostListener = (HostActionListener) activity;
        } catch (ClassCastException e) {
            StaticFlurryEvent.logException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_capture_forphoto, container, false);
        // A clickable root consumes touches that reach it, so they do not fall through to views
        // beneath the fragment.
        view.setClickable(true);
        bindViews(view);
        bindListeners();
        setupCamera();
        layoutPreview();

        return view;
    }

    private void bindViews(View view) {


        // The camera view is handed to the host, which must be an ActivityCameraNew or this cast
        // throws.
        cameraView = (BeautyCameraGLSurfaceView) view.findViewById(R.id.cameraPreview_surfaceView);

        ((ActivityCameraNew) getActivity()).setCameraView(cameraView);

        captureLayout = (FrameLayout) view.findViewById(R.id.selfie_capture_layout);
        captureContainer = (SelfieCaptureContainer) view.findViewById(R.id.selfie_capture_container);
        topContainer = (VideoStickerTopContainer) view.findViewById(R.id.selfie_top_container);
        tipImage = (ImageView) view.findViewById(R.id.takepicTip);
        previewLayout = (FrameLayout) view.findViewById(R.id.cameraPreview_afl);

        switchCameraView = view.findViewById(R.id.view_switchcam_use);
        faceRectView = (ImageView) view.findViewById(R.id.find_face_rect);
        focusView = (ImageView) view.findViewById(R.id.img_touch_focus);
        waitView = (ImageView) view.findViewById(R.id.img_wait_take_photo);
        touchContainer = (FrameLayout) view.findViewById(R.id.refect_touch_container);
        delayView = (ImageView) view.findViewById(R.id.delay_image_view);
        filterContainer = (SelfieFilterContainer) view.findViewById(R.id.cam_filter_container);
        cameraToolContianer = (FrameLayout) view.findViewById(R.id.cameratoolcontianer);
        fillLightView = view.findViewById(R.id.view_filllight_use);
        waitingContainer = (FrameLayout) view.findViewById(R.id.waittingContainer);

        // The filter container is flagged as used from the camera screen, and the shot tip starts
        // hidden until a photo is taken.
        filterContainer.setFilterSeekbarIsFromCam(true);

        tipImage.setVisibility(View.INVISIBLE);

        captureContainer.setBackBtnBmpId(R.drawable.btn_edit_cancel2);
        captureContainer.setCaptureBtnBmpId(R.drawable.btn_faceswap_capturephoto);
        captureContainer.setLibBtnBmpId(R.drawable.btn_faceswap_capture_lib);

        topContainer.setBackVisibility(View.GONE);
    }

    private void setupCamera() {

        // The gesture detector must exist before the first preview touch, because
        // cameraTouchListener forwards to it without a null check.
        gestureDetector = new GestureDetector(VideoStickerCamApplication.appContext, gestureListener);

        cameraView.setSoftenLevel(softenLevel);

        cameraView.setUseAutoFocus(true);
        // Camera.AutoFocusMoveCallback exists only from API 16, so older devices get no
        // moving-focus indicator. While focus moves the ring blinks where it last stood; when
        // movement stops the ring is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            cameraView.setAutoFocusCallBack(new Camera.AutoFocusMoveCallback() {
                @Override
                public void onAutoFocusMoving(boolean start, Camera camera) {
                    if (start) {
                        showFocusAt(0, 0, true);
                    } else {
                        focusView.setVisibility(View.INVISIBLE);
                        focusView.clearAnimation();
                    }
                }
            });


        boolean soundOn = FilterPrefs.getBoolean(FilterPrefs.KEY_SOUND_ON, VideoStickerCamApplication.appContext, true);
        tapCaptureEnabled = FilterPrefs.getBoolean(FilterPrefs.KEY_AUTO_FOCUS, VideoStickerCamApplication.appContext, false);
        cameraView.setSoundOn(soundOn);

        // Screen size is read before setupPreview because it is passed as the preview target; if
        // no activity is attached, both values stay 0.
        readScreenSize();

        setupPreview(screenWidth, screenHeight, CameraGLSurfaceView.EnumCameraCaptureState.STATE_TAKE_PHOTO);

    }

    private void bindListeners() {
        captureContainer.setListener(captureListener);
        topContainer.setListener(topListener);
        cameraView.setCameraCaptureCallBack(this);
        cameraView.setOnTouchListener(cameraTouchListener);
        captureContainer.setOnTouchListener(captureTouchListener);
        filterContainer.setListener(filterListener);
    }


    private void readScreenSize() {
        if (getActivity() != null) {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }
    }

    /**
     * Every state is stored on the camera view. Only the two photo states also reset the aspect
     * ratio to none and size the camera preview to the given width and height.
     */
    public void setupPreview(int width, int height, CameraGLSurfaceView.EnumCameraCaptureState captureState) {

        if (cameraView == null) {
            return;
        }

        cameraView.setCaptureState(captureState);
        if (captureState == CameraGLSurfaceView.EnumCameraCaptureState.STATE_TAKE_PHOTO || captureState == CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINUOUS_PHOTO) {
            cameraView.setPreviewRatio(CameraGLSurfaceView.EnumPreviewRatio.Ratio_none);
            Log.e("SelfieCaptureFragment", "initCameraPreviewSize begin");
            cameraView.initCameraPreviewSize(width, height);
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Pausing the camera view and dropping the sensor listener mirror the resume steps, so the
        // sensor is not read while the screen is not shown.
        super.onPause();

        if (cameraView != null) {
            cameraView.pauseAll();
        }

        unregisterLightSensor();
    }


    @Override
    public void onResume() {
        // The display orientation is set on the camera before the preview resumes and starts, so
        // the first frames already use it.
        cameraView.setCamDisplayOrientation(CameraOrientationHelper.getDisplayOrientation(getActivity(), cameraView.isFrontFacing()));
        super.onResume();
        registerLightSensor();

        cameraView.resumeAll();
        cameraView.startPreview();

        if (this.cameraView.isFrontFacing()) {
            cameraRotation = FilterPrefs.getInt(FilterPrefs.KEY_FRONT_ORIENTATION, VideoStickerCamApplication.appContext, 0);
        } else {
            cameraRotation = FilterPrefs.getInt(FilterPrefs.KEY_BACK_ORIENTATION, VideoStickerCamApplication.appContext, 0);
        }
        // Worked example: a stored front offset of 90 plus a computed angle of 270 gives 360, and
        // 360 % 360 = 0, so NORMAL. Any total that is not a multiple of 90 also falls to NORMAL.
        cameraRotation = cameraRotation + getCameraRotation();
        Rotation rotation = Rotation.NORMAL;
        switch (cameraRotation % 360) {
            case 90:
                rotation = Rotation.ROTATION_90;
                break;
            case 180:
                rotation = Rotation.ROTATION_180;
                break;
            case 270:
                rotation = Rotation.ROTATION_270;
                break;
            default:

        }

        cameraView.setRotation(rotation, cameraView.isFrontFacing(), false);
        // Clearing the taking flag on resume lets takePhoto accept a new shot even if the last
        // capture was interrupted by a pause.
        cameraView.setIsTakingPhoto(false);

        fillLightView.setVisibility(View.INVISIBLE);

        // The flash icon is redrawn for whichever camera is now active, using the kept flashIndex.
        updateFlash(flashIndex);
        touchContainer.setVisibility(View.INVISIBLE);


    }


    /**
     * Combines the display rotation with the camera sensor orientation.
     *
     * @return the angle in degrees, or 1 when no camera info is available
     */
    public int getCameraRotation() {
        // Returns 0 with no activity, and 1 when the camera view or its info is missing. Otherwise
        // it converts the display rotation to degrees and combines it with the sensor orientation.
        if (getActivity() == null) {
            return 0;
        }
        int degrees = 0;
        switch (getActivity().getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }

        if (cameraView == null) {
            return 1;
        }
        Camera.CameraInfo info = cameraView.getCameraInfo();
        if (info == null) {
            return 1;

        } else {
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // Front camera example: sensor at 270 with the display turned 90 gives (270 + 90)
                // % 360 = 0.
                degrees = (info.orientation + degrees) % 360;
                return degrees;
            } else {  // back-facing
                // Back camera example: sensor at 90 with the display at 0 gives (90 − 0 + 360) %
                // 360 = 90; adding 360 keeps the result non-negative before the modulo.
                degrees = (info.orientation - degrees + 360) % 360;
                return degrees;
            }
        }

    }

    private void startCountdown() {

        // The touch container is shown for the whole countdown and hidden again by
        // resetCaptureState.
        touchContainer.setVisibility(View.VISIBLE);

        delayView.setVisibility(View.VISIBLE);
        countdownStep = 1;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Timeline at one-second steps: step 1 shows 3 at once, step 2 shows 2 at 1 s,
                // step 3 shows 1 at 2 s. Step 4 takes the photo at 3 s and step 5 hides the
                // counter at 4 s. Step then becomes 6 and no more posts are made.
                switch (countdownStep) {
                    case 1:
                        delayView.setBackgroundResource(R.drawable.gr_counter3);
                        break;
                    case 2:
                        delayView.setBackgroundResource(R.drawable.gr_counter2);
                        break;
                    case 3:
                        delayView.setBackgroundResource(R.drawable.gr_counter1);
                        break;
                    case 4:
                        takePhoto();
                        break;
                    default:
                        delayView.setVisibility(View.INVISIBLE);

                }

                countdownStep++;

                if (countdownStep <= 5) {
                    handler.postDelayed(this, 1000);
                }
            }
        };
        handler.post(r);
    }

    /**
     * 改变闪光灯状态  ， 后置手动闪光灯 ，  前置屏幕补光模式
     *
     * @param flashFlg
     */
    public void updateFlash(int flashFlg) {
        // For the front camera only the icon is set, and no camera flash mode is changed. For the
        // back camera the index must be inside the mode list, or nothing happens.
        ArrayList<String> flashList = cameraView.getFlashLightList();
        if (cameraView.isFrontFacing()) {//前置下判断是否支持屏幕补光
            switch (flashFlg) {
                case 0:
                    this.topContainer.setFlashState(View.VISIBLE, R.drawable.btn_cameraflash_auto_l);//自动补光
                    break;
                case 1:
                    this.topContainer.setFlashState(View.VISIBLE, R.drawable.btn_cameraflash_off_l);//关闭补光
                    break;
                case 2:
                    this.topContainer.setFlashState(View.VISIBLE, R.drawable.btn_cameraflash_on_l);//开启补 光
                    break;
            }

        } else if (!cameraView.isFrontFacing()) { //后置下闪光灯的状态

            // Each mode string sets its icon and applies the same mode to the camera; torch reuses
            // the on icon. A string other than the four listed leaves both unchanged.
            if (flashFlg < flashList.size()) {
                if (flashList.get(flashFlg).equals("auto")) {
                    this.topContainer.setFlashState(View.VISIBLE, R.drawable.btn_cameraflash_auto_l);//自动闪光灯
                    cameraView.setCameraFlashlight("auto");
                }
                if (flashList.get(flashFlg).equals("off")) {
                    this.topContainer.setFlashState(View.VISIBLE, R.drawable.btn_cameraflash_off_l);//关闭闪光灯
                    cameraView.setCameraFlashlight("off");
                }
                if (flashList.get(flashFlg).equals("on")) {
                    this.topContainer.setFlashState(View.VISIBLE, R.drawable.btn_cameraflash_on_l);  //开启闪光灯
                    cameraView.setCameraFlashlight("on");
                }
                if (flashList.get(flashFlg).equals("torch")) {
                    this.topContainer.setFlashState(View.VISIBLE, R.drawable.btn_cameraflash_on_l);  //开启闪光灯
                    cameraView.setCameraFlashlight("torch");
                }
            }

        }

    }


    //拍照

    private void takePhoto() {
        // A second request during a capture is dropped, which also covers a countdown ending while
        // a shot is already in progress.
        if (cameraView.getIsTakingPhoto()) {
            return;
        }

        // PhotoManager must be ready before onPictureTaken calls setPhoto on it.
        if (!PhotoManager.getInstance().isReady()) {
            PhotoManager.getInstance().init();
        }

        // The wait animation starts before the request; onPictureTaken stops it when the bytes
        // arrive.
        showWaitAnim();
        cameraView.takePhoto();


    }

    private void showWaiting() {
        if (waitingContainer != null) {
            waitingContainer.setVisibility(View.VISIBLE);
        }
    }

    private void hideWaiting() {
        if (waitingContainer != null) {
            waitingContainer.setVisibility(View.GONE);
        }
    }

    private void resetCaptureState() {

        // Clearing the taking flag lets takePhoto accept the next shot.
        cameraView.setIsTakingPhoto(false);

        touchContainer.setVisibility(View.INVISIBLE);
    }


    /**
     * Used after a failed save. It runs on the UI thread and checks the activity again inside the
     * runnable, because the fragment may detach before the runnable runs.
     */
    private void restartPreview() {

        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }

                // Without a camera there is no preview to restart, so the screen closes instead.
                if (cameraView.getCamera() == null) {
                    getActivity().finish();
                    return;
                }

                cameraView.startPreview();
                fillLightView.setVisibility(View.INVISIBLE);
                resetCaptureState();
                hideWaiting();
            }
        });
    }

    private void showFocusAt(float x, float y, boolean isFollow) {
        focusView.setVisibility(View.VISIBLE);

        // Alpha 1 → 0 over 500 ms, reversed and repeated forever, gives a blink with a one-second
        // period until hideFocus clears it.
        Animation anim = new AlphaAnimation(1, 0);
        anim.setDuration(500);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        focusView.startAnimation(anim);

        // When following auto-focus movement the ring keeps its current position; only manual taps
        // move it.
        if (!isFollow) {
            focusView.setX(x);
            focusView.setY(y);
        }

    }

    public void hideFocus() {
        focusView.setVisibility(View.INVISIBLE);
        focusView.clearAnimation();
    }

    private void showWaitAnim() {
        // The focus ring is hidden first so only the capture indicator blinks, between full and
        // 0.3 alpha every 100 ms.
        hideFocus();
        waitView.setVisibility(View.VISIBLE);

        Animation anim = new AlphaAnimation(1.f, 0.3f);
        anim.setDuration(100);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        waitView.startAnimation(anim);
    }

    private void hideWaitAnim() {
        waitView.setVisibility(View.INVISIBLE);
        waitView.clearAnimation();
    }

    // Called with the captured picture data
    @Override
    public void onPictureTaken(byte[] data) {

        // Read before the worker thread starts, so a camera switch during processing does not
        // change the mirroring of this shot.
        final boolean isFlipped = cameraView.isFrontFacing();

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideWaitAnim();
                showTakePicTip();
                fillLightView.setVisibility(View.INVISIBLE);
            }
        });

        // The waiting overlay stays up until restartPreview hides it after a failure.
        showWaiting();

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }


                try {
                    final File outputFile = StorageDirs.createOutputFile(true, getActivity());
                    // Worked example of the scaling below: with a target of 1600 and a rotated
                    // bitmap of 1200×1600, the ratio is 0.75, so the result is 1200×1600. Height
                    // is always fixed to the target and width follows the aspect ratio.
                    int targetSize = ScreenSizeHelper.getMaxDecodeSize(-1);

                    Bitmap tempBitmap = BitmapUtils.decodeBitmap(data, data, targetSize, targetSize);

                    Matrix matrix = new Matrix();
                    // Rotation is applied first and the horizontal mirror second, so front-camera
                    // shots end up mirrored about the upright image's vertical axis.
                    matrix.postRotate(PermissionUtils.getImageRotation(isFlipped, getActivity()));

                    if (isFlipped) {
                        matrix.postScale(-1, 1);
                    }

                    Bitmap rotatedBitmap = Bitmap.createBitmap(tempBitmap, 0, 0, tempBitmap.getWidth(), tempBitmap.getHeight(), matrix, true);
                    float bmpRatio = (float) rotatedBitmap.getWidth() / (float) rotatedBitmap.getHeight();

                    Bitmap resizeBitmap = Bitmap.createScaledBitmap(rotatedBitmap, (int) (targetSize * bmpRatio), targetSize, true);

                    // On success the preview stops and the host receives the file URI; the check
                    // for a still-attached activity happens inside the UI runnable.
                    PhotoManager.getInstance().setPhoto(resizeBitmap, outputFile.getAbsolutePath(), false, new PhotoManager.PhotoCallback() {
                        @Override
                        public void onSuccess() {

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() != null) {
                                        cameraView.stopPreview();
                                        hostListener.onPhotoSaved(Uri.fromFile(outputFile).toString());
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailure() {
                            restartPreview();
                        }
                    });


                } catch (Throwable t) {
                    t.printStackTrace();
                    restartPreview();
                }

            }
        }).start();
    }

    // Called when auto focus completes; turns on the screen fill light when needed
    @Override
    public void onAutoFocus(boolean success) {
        // Nothing happens after a failed focus, so the fill light keeps its current visibility.
        if (!success)
            return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the front camera lights the screen; at the back flashIndex indexes the
                // camera's flash modes. On (2) always lights the screen. Auto (0) lights it only
                // when ambient light is below 10 lux. Without a light sensor, lightLevel keeps its
                // starting 0, so auto always lights.
                if (cameraView.isFrontFacing() && flashIndex == 2) {
                    fillLightView.setVisibility(View.VISIBLE);
                    // Setting screenBrightness to 1 asks for full window brightness so the white
                    // fill view lights the face.
                    WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                    lp.screenBrightness = 1;
                    getActivity().getWindow().setAttributes(lp);
                } else if (cameraView.isFrontFacing() && flashIndex == 0 && lightLevel < 10.0f) {
                    fillLightView.setVisibility(View.VISIBLE);
                    WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                    lp.screenBrightness = 1;
                    getActivity().getWindow().setAttributes(lp);
                } else {
                    fillLightView.setVisibility(View.INVISIBLE);
                }

            }
        });
    }

    /**
     * A new listener is created on every resume and replaces the old reference. If the device has
     * no light sensor nothing is registered, and lightLevel keeps its last value.
     */
    private void registerLightSensor() {
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        if (lightSensor == null) {
            return;
        }

        Log.e("SelfieCaptureFragment", "light sensor maximum = " + lightSensor.getMaximumRange());

        lightListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent sensorEvent) {
                // values[0] of a light sensor event is the illuminance in lux.
                lightLevel = sensorEvent.values[0];
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
                Log.e("SelfieCaptureFragment", "accuracy = " + accuracy);
            }
        };

        sensorManager.registerListener(lightListener, lightSensor, SensorManager.SENSOR_DELAY_UI);
    }


    private void unregisterLightSensor() {
        // Skips unregistering when registration never happened, for example on devices without a
        // light sensor.
        if (lightListener == null || lightSensor == null) {
            return;
        }

        sensorManager.unregisterListener(lightListener, lightSensor);
    }


    public void layoutPreview() {

        // Posted to the camera view so the sizing runs later on the UI thread, after onCreateView
        // has returned and the camera has reported a preview size.
        cameraView.post(new Runnable() {
            @Override
            public void run() {

                int wh = getResources().getDisplayMetrics().heightPixels;
                int ww = getResources().getDisplayMetrics().widthPixels;

                // Defaults used when the preview size is still 0: the bottom bar stays 104 dp and
                // the filter bar is placed from it.
                int takingBarH = DensityUtils.dip2px(VideoStickerCamApplication.appContext, 104);
                int SWIPE_TIP_HEIGHT = DensityUtils.dip2px(VideoStickerCamApplication.appContext, 44);

                FrameLayout.LayoutParams pvParams = (FrameLayout.LayoutParams) previewLayout.getLayoutParams();
                FrameLayout.LayoutParams captParams = (FrameLayout.LayoutParams) captureContainer.getLayoutParams();


                int newCameraPreviewWidth = cameraView.getPreviewWidth();
                int newCameraPreviewHeight = cameraView.getPreviewHeight();


                if (newCameraPreviewWidth != 0 && newCameraPreviewHeight != 0) {

                    final int TOP_BAR_HEIGHT = DensityUtils.dip2px(VideoStickerCamApplication.appContext, 45);
                    int BOTTOM_BAR_HEIGHT = DensityUtils.dip2px(VideoStickerCamApplication.appContext, 104);
                    ww = getResources().getDisplayMetrics().widthPixels;
                    wh = getResources().getDisplayMetrics().heightPixels;

                    int containerH = wh - BOTTOM_BAR_HEIGHT - TOP_BAR_HEIGHT;
                    int containerW = ww;
                    int surfaceW;
                    int surfaceH = containerH;

                    // 预览比容器更宽时按宽度适配，否则按高度适配
                    if ((containerW / (float) containerH) < (newCameraPreviewHeight / (float) newCameraPreviewWidth)) {
                        surfaceH = (int) (containerW * (float) newCameraPreviewWidth / newCameraPreviewHeight);
                        takingBarH = wh - surfaceH;
                        surfaceW = ww;
                    } else {
                        surfaceW = (int) (containerH * (float) newCameraPreviewHeight / newCameraPreviewWidth);
                    }


                    FrameLayout.LayoutParams previewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

                    previewParams.leftMargin = (ww - surfaceW) / 2;
                    previewParams.topMargin = 0;
                    previewParams.height = surfaceH;
                    previewParams.width = surfaceW;
                    // The preview is pinned to the top edge, so the top bar overlays its upper
                    // part.
                    previewParams.gravity = Gravity.TOP;

                    previewLayout.setLayoutParams(previewParams);

                    surfaceWidth = surfaceW;
                    surfaceHeight = surfaceH;


                    // 顶部bar位置调整
                    FrameLayout.LayoutParams topParams = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT);

                    topParams.leftMargin = 0;
                    topParams.topMargin = 0;
                    topParams.gravity = Gravity.TOP;
                    topParams.width = ww;
                    topParams.height = TOP_BAR_HEIGHT;
                    topContainer.setLayoutParams(topParams);


                    // 底部bar位置调整
                    FrameLayout.LayoutParams bottomParams = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT);

                    bottomParams.leftMargin = 0;
                    bottomParams.bottomMargin = 0;
                    bottomParams.height = takingBarH;
                    bottomParams.width = ww;
                    bottomParams.gravity = Gravity.BOTTOM;

                    captureLayout.setLayoutParams(bottomParams);

                    if (hostListener != null) {
                        // The host is told the final on-screen preview size so it can match its
                        // own views to it.
                        hostListener.onPreviewSizeChanged(surfaceW, surfaceH);
                    }

                    Log.e("SelfieCaptureFragment", "srcH=" + wh + ", srcW=" + ww);
                    Log.e("SelfieCaptureFragment", "mCameraPreviewWidth=" + newCameraPreviewWidth + ", mCameraPreviewHeight=" + newCameraPreviewHeight);
                    Log.e("SelfieCaptureFragment", "mSurfaceContainerWidth=" + surfaceWidth + ", mSurfaceContainerHeight=" + surfaceHeight);
                    Log.e("SelfieCaptureFragment", "surfaceH=" + surfaceH + ", takingBarH=" + takingBarH);
                }

                int cameraToolBottomMargin = takingBarH;
                // Unless the bottom bar is hidden, the filter bar sits 84 dp lower than the top of
                // the bottom bar. For example, 312 − 252 = 60 px above the screen bottom.
                if (!bottomBarHidden) {
                    cameraToolBottomMargin = takingBarH - DensityUtils.dip2px(VideoStickerCamApplication.appContext, 84);
                }


                // filter toolbar
                FrameLayout.LayoutParams filterParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);

                filterParams.leftMargin = 0;
                filterParams.width = ww;
                filterParams.gravity = Gravity.BOTTOM;
                filterParams.bottomMargin = cameraToolBottomMargin;

                cameraToolContianer.setLayoutParams(filterParams);

                // Restores the last filter saved by filterListener, defaulting to the localized
                // name of the original filter.
                currentFilterName = FilterPrefs.getString(FilterPrefs.KEY_FILTER, VideoStickerCamApplication.appContext, VideoStickerCamApplication.appContext.getResources().getString(R.string.origin));
                filterContainer.setFilterSelected(currentFilterName);


            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results carrying a data URI are imported. The host receives the original URI on
        // success, and a failure is ignored.
        if (data == null)
            return;

        final Uri uri = data.getData();
        if (uri == null)
            return;

        PhotoManager.getInstance().importPhoto(getActivity(), uri, new PhotoManager.PhotoCallback() {
            @Override
            public void onSuccess() {
                if (hostListener != null)
                    hostListener.onPhotoSaved(uri.toString());
            }

            @Override
            public void onFailure() {

            }
        });
    }

    private void showTakePicTip() {
        animateView(tipImage, R.anim.anim_takepic_tip, false);
    }

    /**
     * Shows the view, plays the animation, and hides the view again at the end unless
     * keepVisibility is true; the shot tip uses false, so it disappears after playing.
     */
    private void animateView(final View view, int animRes, final boolean keepVisibility) {
        view.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(VideoStickerCamApplication.appContext, animRes);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!keepVisibility)
                    view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(anim);
    }

}
