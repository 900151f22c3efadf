/*
 * Runs a camera capture screen around a beauty-camera GL preview. It sizes the preview and the top
 * and bottom bars once layout is known, and passes album, camera-switch, focus and result events
 * to the hosting activity through a CaptureCallback. The capture button and preview taps both
 * reach takePhoto, either at once or after a countdown posted on a Handler. flashIndex is shared
 * by the top bar, applyFlashMode and onAutoFocus; for the front camera, onAutoFocus uses it with a
 * light-sensor reading to decide on a screen fill light. A finished picture is written to a file
 * whose Uri goes to the host, and encoder callbacks attach or detach a video encoder on the GL
 * render thread.
 */
package com.brinedor.tiezhicam;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.opengl.EGL14;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.brinedor.ad.StaticFlurryEvent;
import com.brinedor.beautyui.gpuimage.sample.activity.ActivityCameraNew;
import com.brinedor.selfieplus.application.VideoStickerCamApplication;
import com.brinedor.snapfilters.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.camera.export.BeautyCameraGLSurfaceView;
import jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView;
import jp.co.cyberagent.android.gpuimage.export.Rotation;
import jp.co.cyberagent.android.gpuimage.render.export.BaseVideoRender;

import unnamed.AudioEncoder;
import unnamed.BitmapFileWriter;
import unnamed.CaptureCallback;
import unnamed.DensityUtils;
import unnamed.EncoderBase;
import unnamed.FilterPrefs;
import unnamed.MediaRecorderWrapper;
import unnamed.ScreenSizeHelper;
import unnamed.StoragePathHelper;
import unnamed.VideoEncoder;

/**
 * The fragment is the camera view's capture callback, so onPictureTaken and onAutoFocus are
 * invoked by the GL view; both route their view changes through runOnUiThread.
 */
public class VideoStickerCaptureFragment extends Fragment implements CameraGLSurfaceView.CameraCaptureCallBack {

	private FrameLayout captureLayout;
	private VideoStickerCaptureContainer captureContainer;
	private VideoStickerTopContainer topContainer;
	private FrameLayout previewLayout;
	private View switchCamView;
	
    private Sensor lightSensor;
    private SensorManager sensorManager;
    /**
     * Latest value from the light sensor listener. It stays 0 until the first event, and on
     * devices without a light sensor it never changes.
     */
    private float  lightLevel;
    
    private ImageView focusView;
    
    private FrameLayout touchContainer;
    private ImageView delayImageView;
	private View fillLightView;
	
	private BeautyCameraGLSurfaceView cameraView;
	
	
	private ImageView takePhotoTip;
	private int screenWidth;
	private int screenHeight;
	private FrameLayout waitingContainer;
	/**
	 * True from onResume until onPause, which sets it false.
	 */
	boolean resumed = true;
	
	private GestureDetector gestureDetector;
	
	private ImageView faceRectView;
	
	private boolean recordSucceeded;
	
	/**
	 * Set in onAttach only when the activity implements CaptureCallback; otherwise it stays null,
	 * and every use checks for null first.
	 */
	private CaptureCallback callback = null;

	/**
	 * 是否使用倒计时拍照
	 */
	private boolean countdownActive = false;
	/**
	 * 是否点击预览区域直接拍照
	 */
	private boolean tapCaptureEnabled = false;
	/**
	 * 闪光灯状态索引；前置摄像头时0对应自动，1对应关闭，2对应打开
	 */
	private int flashIndex = 0;
	private static final int[] rotationValues = { 1, 0, 5, 7, 6 };
	/**
	 * 当前的拍照状态
	 */
	private EnumTakePhotoState captureState = EnumTakePhotoState.CAPTURE_BEAUTY;
	/**
	 * 当前摄像头旋转角度
	 */
	private int rotationDegrees = 0;
	private boolean lockedFlagAlt = false;
	private boolean swipeLocked = false;
	
	/**
	 * X of the last ACTION_DOWN on captureContainer, compared at ACTION_UP against a 50 px
	 * threshold. It is static, so all instances share it, and it is NaN until the first touch.
	 */
	static float touchDownX = Float.NaN;
	static float touchDownY = Float.NaN;
	
	/**
	 * 美颜级别
	 */
	private float softenLevel = 0.7f;
	
	/**
	 * 选用滤镜的名字
	 */
	private String filterName = "";
	private boolean pendingFlag = false;
	
	private MediaRecorderWrapper recorder = null;
	
	protected boolean canTakePhoto = true;
	protected boolean isBusy = false;
	private long lastCaptureTime = 0L;
	private static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
	/**
	 * Listener for the bottom capture bar. A capture click honours countdownActive, and a library
	 * click asks the host to open the album.
	 */
	private VideoStickerCaptureContainer.VideoStickerCaptureContainerListener captureListener = new VideoStickerCaptureContainer.VideoStickerCaptureContainerListener() {
		/**
		 * 延时拍照，或者普通拍照
		 */
		@Override
		public void onCaptureClick() {
			if (countdownActive) {
				startCountdown();
			} else {
				takePhoto();
			}
		}
		@Override
		public void onLibraryClick() {
			if (callback != null) {
				callback.onOpenAlbum();
			}
		}
		@Override
		public void onFilterToggle(boolean isChecked) {
		}
		@Override
		public void onTiezhiToggle(boolean isChecked) {
		}
		@Override
		public void onRecordClick() {
		}
		@Override
		public void onBeautyClick() {
		}
	};
	
	private View.OnTouchListener containerTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The listener returns true for every event so the container keeps receiving the
			// gesture through ACTION_UP; a view that returns false on ACTION_DOWN gets no later
			// events.
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touchDownX = event.getX();
					touchDownY = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					// Example: down at x=300 and up at x=240 gives -60, which takes the left
					// branch unless swipeLocked is set. Up at x=360 gives +60, the right branch.
					// Moves within ±50 px match neither.
					if ((event.getX() - touchDownX < -50) && !swipeLocked) {
						// 左滑暂不处理
					} else if (event.getX() - touchDownX > 50) {
						// 右滑暂不处理
					}
					break;
			}
			return true;
		}
	};
	
	private VideoStickerTopContainer.TopContainerListener topListener = new VideoStickerTopContainer.TopContainerListener() {
		/**
		 * 闪光灯开关
		 */
		@Override
		public void onFlashClicked() {
			// Back camera with a non-empty mode list: the index is pre-incremented and wrapped by
			// the list size, so with 4 modes index 3 becomes 0. The top bar flag is then updated
			// and the mode applied.
			if (cameraView.getFlashLightList().size() != 0 && !cameraView.isFrontFacing()) {
				flashIndex = ++flashIndex % cameraView.getFlashLightList().size();
				topContainer.setFlashFlag(flashIndex);
				applyFlashMode(flashIndex);
			} else if (cameraView.getCaptureState() == CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINUOUS_PHOTO || cameraView.getCaptureState() == CameraGLSurfaceView.EnumCameraCaptureState.STATE_TAKE_PHOTO) {
				if (cameraView.isFrontFacing()) {
					flashIndex = ++flashIndex % 3;
					applyFlashMode(flashIndex);
				}
			}
		}

		/**
		 * 切换前后置摄像头
		 */
		@Override
		public void onSwitchCameraClicked() {
			// This shows the switching overlay and drops any focus indicator; the camera switch
			// itself is done by the host's onSwitchCamera.
			switchCamView.setVisibility(View.VISIBLE);
			hideFocus();
			
			if (callback != null) {
				callback.onSwitchCamera();
			}
		}
		@Override
		public void onBackClicked() {
		}
	};
	
	private View.OnTouchListener containerTouchListenerOuter = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only touches on the preview surface reach the GestureDetector. Returning true keeps
			// the whole event stream coming, so the detector sees the up events it needs to
			// recognise taps and flings.
			switch(v.getId()){
			case R.id.cameraPreview_surfaceView:
				gestureDetector.onTouchEvent(event);
				break;
			default:
				break;
			}
			return true;
		}
	};
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
	 * the countdown steps run on that thread.
	 */
	private Handler uiHandler = new Handler();
	/**
	 * Countdown position used by startCountdown: reset to 1 on each start and stopped once it
	 * passes 5.
	 */
	private int countdownStep = 1;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast fails when the host does not implement CaptureCallback. The exception is
			// only logged, so the fragment still runs, with a null callback.
			callback = (CaptureCallback) activity;
		} catch (ClassCastException e) {
			StaticFlurryEvent.logException(e);
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// Inflated with attachToRoot false because the fragment manager adds the view. Making the
		// root clickable lets it consume touches that fall on empty areas.
		View view = inflater.inflate(R.layout.videosticker_fragment_capture, container, false);
		view.setClickable(true);
		// bindViews must run first, because bindListeners and initCaptureParams use the views it
		// looks up.
		bindViews(view);
		bindListeners();
		initCaptureParams();
		return view;
	}

	private void bindViews(View view) {
		takePhotoTip = (ImageView) view.findViewById(R.id.imageview_takephoto_tip);
		// The host activity also gets this view through a cast to ActivityCameraNew, so hosting
		// the fragment elsewhere throws ClassCastException.
		cameraView = (BeautyCameraGLSurfaceView) view.findViewById(R.id.cameraPreview_surfaceView);
		
		((ActivityCameraNew) getActivity()).setCameraView(cameraView);
		
		captureLayout = (FrameLayout) view.findViewById(R.id.selfie_capture_layout);
		
		captureContainer = (VideoStickerCaptureContainer) view.findViewById(R.id.selfie_capture_container);
		topContainer = (VideoStickerTopContainer) view.findViewById(R.id.selfie_top_container);
		
		previewLayout = (FrameLayout) view.findViewById(R.id.cameraPreview_afl);
		switchCamView = view.findViewById(R.id.view_switchcam_use);
		
		faceRectView = (ImageView) view.findViewById(R.id.find_face_rect);
		
		focusView = (ImageView) view.findViewById(R.id.img_touch_focus);
	    
		touchContainer = (FrameLayout) view.findViewById(R.id.refect_touch_container);
		delayImageView = (ImageView) view.findViewById(R.id.delay_image_view);
		fillLightView = view.findViewById(R.id.view_filllight_use);
		
		waitingContainer = (FrameLayout) view.findViewById(R.id.waittingContainer);

		// This only registers a global layout listener; the sizes are applied after the first
		// layout pass, when the preview dimensions are known.
		layoutPreview();
	}
	private void initCaptureParams() {
		// When the prefs hold no value, sound defaults to on and tap-to-capture to off.
		boolean soundOn = FilterPrefs.getBoolean(FilterPrefs.KEY_SOUND_ON, VideoStickerCamApplication.appContext, true);
		tapCaptureEnabled = FilterPrefs.getBoolean(FilterPrefs.KEY_AUTO_FOCUS, VideoStickerCamApplication.appContext, false);
		cameraView.setSoundOn(soundOn);
		
		 gestureDetector = new GestureDetector(VideoStickerCamApplication.appContext, gestureListener);
		 
		 cameraView.setSoftenLevel(softenLevel);
		 cameraView.setUseAutoFocus(true);        
		 // AutoFocusMoveCallback exists from API 16. When focus starts moving, the pulsing
		 // indicator appears without being moved, since isCenter is true. When it stops, the
		 // indicator is hidden.
		 if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			 cameraView.setAutoFocusCallBack(new Camera.AutoFocusMoveCallback() {
				 @Override
				 public void onAutoFocusMoving(boolean start, Camera camera) {
					 if(start){
						 showFocusAt(0,0,true);
					 }else{
						 focusView.setVisibility(View.INVISIBLE);
						 focusView.clearAnimation();
					 }
				 }
			});
		 }
		
		 // This must run before applyCaptureState, which receives these dimensions; without an
		 // activity they stay 0.
		 readScreenSize();
		
		 Log.e("CameraGLSurfaceView", "initCaptureParam begin");
		 applyCaptureState(screenWidth,screenHeight,CameraGLSurfaceView.EnumCameraCaptureState.STATE_TAKE_PHOTO);
	}
	private void readScreenSize() {
		if(getActivity() != null){
			Display display = getActivity().getWindowManager().getDefaultDisplay();
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
		}
	}

	/**
	 * The null check allows calls before onCreateView. Photo and continuous-photo states reset the
	 * preview ratio and size the preview from the given dimensions; any other state only updates
	 * the camera view's state.
	 */
	public void applyCaptureState(int cameraWidth, int cameraHeight, CameraGLSurfaceView.EnumCameraCaptureState state) {
		if (cameraView == null) {
			return;
		}
		cameraView.setCaptureState(state);
		
		if(state == CameraGLSurfaceView.EnumCameraCaptureState.STATE_TAKE_PHOTO || state == CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINUOUS_PHOTO) {
			cameraView.setPreviewRatio(CameraGLSurfaceView.EnumPreviewRatio.Ratio_none);
			cameraView.initCameraPreviewSize(cameraWidth, cameraHeight);
		} 
	}
	
	private void bindListeners() {
		// 监听captureContainer、topContainer和预览视图上的相应事件
		captureContainer.setListener(captureListener);
		
		topContainer.setListener(topListener);
		cameraView.setCameraCaptureCallBack(this);
		cameraView.setOnTouchListener(containerTouchListenerOuter);
		captureContainer.setOnTouchListener(containerTouchListener);
	}
	
	/**
	 * 清除滤镜
	 * @param cameraView
	 */
	private void clearFilter(BeautyCameraGLSurfaceView cameraView){
		if(cameraView == null){
			return;
		}
		cameraView.setFilterType(null);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// The camera and GL work pause first, then the light sensor listener is removed so no
		// readings arrive while paused; onResume registers a new listener.
		resumed = false;
		
		if(cameraView != null){
			cameraView.pauseAll();
		}
		unregisterLightSensor();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		resumed = true;
		
		registerLightSensor();
		cameraView.resumeAll();
		
		cameraView.startPreview();
		
		// The saved per-camera offset is added to getCameraOrientation and mapped modulo 360.
		// Example: back offset 0, sensor 90, display ROTATION_0 gives 90, so ROTATION_90. Front
		// offset 90 with a result of 270 gives 360 % 360 = 0, so NORMAL. Any value other than 90,
		// 180 or 270 stays NORMAL.
		if (this.cameraView.isFrontFacing())
			rotationDegrees = FilterPrefs.getInt(FilterPrefs.KEY_FRONT_ORIENTATION, VideoStickerCamApplication.appContext, 0);
		else
			rotationDegrees = FilterPrefs.getInt(FilterPrefs.KEY_BACK_ORIENTATION, VideoStickerCamApplication.appContext, 0);
		rotationDegrees += getCameraOrientation();
		Rotation rotation = Rotation.NORMAL;
		switch ((rotationDegrees % 360)) {
		case 90:
			rotation = Rotation.ROTATION_90;
			break;
		case 180:
			rotation = Rotation.ROTATION_180;
			break;
		case 270:
			rotation = Rotation.ROTATION_270;
			break;
		}
		cameraView.setRotation(rotation, cameraView.isFrontFacing(), false);
		// Clearing the busy flag keeps takePhoto from staying blocked after returning from a
		// capture.
		cameraView.setIsTakingPhoto(false);
		if(captureState != EnumTakePhotoState.CAPTURE_FILTER){
			clearFilter(cameraView);
		}
		if(captureState != EnumTakePhotoState.CAPTURE_MAKEUP){
			fillLightView.setVisibility(View.INVISIBLE);
		}
		
		// The flash mode is re-applied so the icon and the back-camera flash match flashIndex
		// after a resume; the countdown overlay is hidden as well.
		applyFlashMode(flashIndex);
		touchContainer.setVisibility(View.INVISIBLE);
	}

	/**
	 * The sensor orientation is combined with the display rotation: added for the front camera,
	 * subtracted for the back one, with 360 added to keep the value non-negative before the
	 * modulo. Example: back sensor 90 with ROTATION_90 gives (360+90-90)%360 = 0; front sensor 270
	 * with ROTATION_90 gives (360+270+90)%360 = 0. Without an activity the result is 0.
	 */
	public int getCameraOrientation()
	{
		// Display rotation in degrees.
		int rotateCW;
		FragmentActivity activity = getActivity();
		if (activity == null){
			return 0;
		}
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		switch (display.getRotation()) {
			case Surface.ROTATION_90: 
				rotateCW = 90; 
				break;
			case Surface.ROTATION_180: 
				rotateCW = 180;
				break;
			case Surface.ROTATION_270: 
				rotateCW = 270;
				break;
			case Surface.ROTATION_0:
			default: 
				rotateCW = 0;
				break;
		}
		if(cameraView == null){
			return 1;
		}
		Camera.CameraInfo cameraInfo = cameraView.getCameraInfo();
		if(cameraInfo == null){
			return 1;
		}
		return (cameraInfo.facing==Camera.CameraInfo.CAMERA_FACING_FRONT) ?(360 + cameraInfo.orientation + rotateCW) % 360
		: (360 + cameraInfo.orientation - rotateCW) % 360;  
	}
	
	@Override
	public void g() {
	}
	
	/**
	 * Gesture handling for the preview surface, fed by containerTouchListenerOuter.
	 */
	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
	
		/**
		 * 处理轻触操作
		 */
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
	
			return super.onSingleTapUp(e);
		}
	
		/**
		 * 处理单次触碰的事件
		 */
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			PointF point = new PointF(e.getX(),e.getY());
			// With tap-to-capture on, the tap behaves like the capture button, including the
			// countdown when that is active.
			if (tapCaptureEnabled) {
				if (countdownActive) {
					startCountdown();
				} else {
					takePhoto();
				}
			}else{
				// 前置摄像头或支持自动对焦时不做点击对焦
				if(!cameraView.isFrontFacing())
				if(!cameraView.getSupportAutoFocus())
				{
					// The indicator's left edge is shifted by half of its height, and the tap's y
					// is used as its top. Example: a tap at (400, 600) with a 100 px tall
					// indicator places it at (350, 600).
					showFocusAt(e.getX() - focusView.getHeight()/2,e.getY(),false);
					
					if(callback != null){
						callback.onTouchFocus();
					}
				}
			}
			System.out.println("touchtake:"+tapCaptureEnabled);
			return true;
	
		}
	
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Example: a fling from x=500 to x=420 is an 80 px leftward move and takes the first
			// branch unless swipeLocked is set. Returning false leaves the fling unconsumed.
			if ((e1.getX() - e2.getX() > 50) && (Math.abs(velocityX) > 0) && !swipeLocked) {
				// 左滑暂不处理
			} else if ((e2.getX() - e1.getX() > 50) && (Math.abs(velocityX) > 0)) {
				// 右滑暂不处理
			}
			return false;
		}
	};
	
	/**
	 * Each step runs one second after the previous one. Step 1 shows image 3 at 0 s, step 2 image
	 * 2 at 1 s, step 3 image 1 at 2 s, step 4 takes the photo at 3 s, and step 5 hides the image
	 * at 4 s. The counter then reaches 6 and posting stops.
	 */
	private void startCountdown() {
		touchContainer.setVisibility(View.VISIBLE);
		delayImageView.setVisibility(View.VISIBLE);
		countdownStep = 1;
		Runnable counter = new Runnable() {
			@Override
			public void run() {
				switch (countdownStep) {
				case 1:
					delayImageView.setBackgroundResource(R.drawable.gr_counter3);
					break;
				case 2:
					delayImageView.setBackgroundResource(R.drawable.gr_counter2);
					break;
				case 3:
					delayImageView.setBackgroundResource(R.drawable.gr_counter1);
					break;
				case 4:
					takePhoto();
					break;
				default:
					delayImageView.setVisibility(View.INVISIBLE);
				}
	
				countdownStep++;
				if (countdownStep <= 5) {
					uiHandler.postDelayed(this, 1000);
				}
			}
		};
		uiHandler.post(counter);
	}
	
	/**
	 * 根据闪光灯索引更新按钮图标和闪光模式
	 * @param flashIndex
	 */
	public void applyFlashMode(final int flashIndex) {
		// For the front camera only the icon changes, and indices outside 0 to 2 leave it
		// unchanged. For the back camera an index past the end of the list does nothing. Otherwise
		// the mode string picks the icon and is sent to the camera; "torch" shares the "on" icon,
		// and any other string changes nothing.
		ArrayList<String> flashList = cameraView.getFlashLightList();
		if (cameraView.isFrontFacing()) {
			switch (flashIndex) {
				case 0:
					topContainer.setFlashState(View.VISIBLE, R.drawable.btn_flash_auto);
					break;
				case 1:
					topContainer.setFlashState(View.VISIBLE, R.drawable.btn_flash_off);
					break;
				case 2:
					topContainer.setFlashState(View.VISIBLE, R.drawable.btn_flash_on);
					break;
			}
		} else if (!cameraView.isFrontFacing() && flashIndex < flashList.size()) {
			if (flashList.get(flashIndex).equals("auto")) {
				topContainer.setFlashState(View.VISIBLE, R.drawable.btn_flash_auto);
				cameraView.setCameraFlashlight("auto");
			}
			if (flashList.get(flashIndex).equals("off")) {
				topContainer.setFlashState(View.VISIBLE, R.drawable.btn_flash_off);
				cameraView.setCameraFlashlight("off");
			}
			if (flashList.get(flashIndex).equals("on")) {
				topContainer.setFlashState(View.VISIBLE, R.drawable.btn_flash_on);
				cameraView.setCameraFlashlight("on");
			}
			if (flashList.get(flashIndex).equals("torch")) {
				topContainer.setFlashState(View.VISIBLE, R.drawable.btn_flash_on);
				cameraView.setCameraFlashlight("torch");
			}
		}
	}

	/**
	 * 如果当前相机不是正在拍摄中，那么提示显示提示图片，调用拍摄
	 */
	private void takePhoto() {
		// Taps made while a capture is in progress are ignored. The flag is cleared again by
		// resetCaptureUi or onResume.
		if(cameraView.getIsTakingPhoto()){
			return ;
		}
		showTakePhotoTip();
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
	
	/**
	 * 重置拍照状态
	 */
	private void resetCaptureUi() {
		cameraView.setIsTakingPhoto(false);
		touchContainer.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Restarts the preview, or finishes the activity when there is no camera.
	 */
	private void restartPreviewOrFinish() {
		// This is called from onPictureTaken, so the work is posted to the UI thread. Without an
		// open camera the host activity is finished; otherwise preview and controls return to the
		// ready state.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (cameraView.getCamera() == null) {
					getActivity().finish();
				} else {
					cameraView.startPreview();
					fillLightView.setVisibility(View.INVISIBLE);
					resetCaptureUi();
					hideWaiting();
				}
			}
		});
	}
	
	/**
	 * The indicator pulses, with alpha going 1 to 0 over 500 ms and back, repeating until
	 * hideFocus clears the animation. With isCenter true it keeps its last position.
	 */
	private void showFocusAt(float positionX,float positionY,boolean isCenter){
		  focusView.setVisibility(View.VISIBLE);
		  if(!isCenter)
		  {
		    focusView.setX(positionX);
		    focusView.setY(positionY);
		  }
		  
		  //show the focus view
		  Animation anim = new AlphaAnimation(1.0f, 0.0f);
		  anim.setDuration(500);
		  anim.setInterpolator(new LinearInterpolator());
		  anim.setRepeatCount(Animation.INFINITE);
		  anim.setRepeatMode(Animation.REVERSE);
		  focusView.startAnimation(anim);
	}
	
	public void hideFocus(){
	  focusView.setVisibility(View.INVISIBLE);
	  focusView.clearAnimation();
	}
	
	/**
	 * The focus indicator is hidden first so the two indicators never show together. The tip
	 * flickers between alpha 1 and 0.3 every 100 ms until hideTakePhotoTip runs in onPictureTaken.
	 */
	private void showTakePhotoTip(){
	  hideFocus();
	  
	  takePhotoTip.setVisibility(View.VISIBLE);
	  Animation anim = new AlphaAnimation(1.0f, 0.3f);
	  anim.setDuration(100);
	  anim.setInterpolator(new LinearInterpolator());
	  anim.setRepeatCount(Animation.INFINITE);
	  anim.setRepeatMode(Animation.REVERSE);
	  takePhotoTip.startAnimation(anim);
	}
	
	private void hideTakePhotoTip(){
	  takePhotoTip.setVisibility(View.INVISIBLE);
	  takePhotoTip.clearAnimation();
	  
	}
	
	@Override
	public void onPictureTaken(byte[] data) {
		// View changes are posted to the UI thread, while the file write below runs on the calling
		// thread.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideTakePhotoTip();
				fillLightView.setVisibility(View.INVISIBLE);
			}
		});
		int width = cameraView.getTakePicSize().width;
		int height = cameraView.getTakePicSize().height;
		ScreenSizeHelper.setScreenOrientation(-1);
		String photoUrl = StoragePathHelper.getPath(VideoStickerCamApplication.appContext, "camphoto.bat");
		// A null path means nowhere to save: a toast is shown and the preview restarts, or the
		// activity finishes if there is no camera.
		if (photoUrl == null) {
			Toast.makeText(VideoStickerCamApplication.appContext, "no sdcard!", Toast.LENGTH_SHORT).show();
			restartPreviewOrFinish();
			return;
		}
		Uri imageUri = Uri.fromFile(new File(photoUrl));
		String tempUri = imageUri.toString();
		// The picture is written to that path; a failed write restarts the preview like a
		// missing path does.
		if (!BitmapFileWriter.getInstance(getActivity()).writeToFile(data, photoUrl, null)) {
			restartPreviewOrFinish();
			return;
		}
		// The preview stays stopped and the waiting overlay stays shown; the host gets the saved
		// photo as it gets one from the album.
		cameraView.stopPreview();
		showWaiting();
		// The last argument is 0 here, whereas onActivityResult passes its requestCode.
		if (callback != null) {
			callback.onCaptureResult(captureState, filterName, softenLevel, tempUri, false, false, 0);
		}
	}

	/**
	 * 前置摄像头时根据闪光灯状态和环境光亮度决定是否显示补光
	 */
	@Override
	public void onAutoFocus(final boolean success){
		// Front camera only. Index 2 always shows the fill light at full window brightness. Index
		// 0 shows it only when lightLevel is below 10, so a reading of 4 shows it and 25 hides it.
		// Index 1 hides it.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(cameraView.isFrontFacing()){
					if(flashIndex ==2){   //flash on by hand
						fillLightView.setVisibility(View.VISIBLE);
						WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
						params.screenBrightness = 1.0f;
						getActivity().getWindow().setAttributes(params);
					}else if(flashIndex ==0 && lightLevel < 10){//flash is auto, weak light
						fillLightView.setVisibility(View.VISIBLE);
						WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
						params.screenBrightness = 1.0f;
						getActivity().getWindow().setAttributes(params);
					}else{
						fillLightView.setVisibility(View.INVISIBLE);
					}		
				}

		  }
	 });

	}
	
	private void registerLightSensor(){
	    // With no light sensor this returns early: lightLevel keeps its last value and
	    // lightListener stays as before, so unregisterLightSensor skips it. Otherwise a new
	    // listener replaces the previous one on each resume.
	    sensorManager = (SensorManager) this.getActivity().getSystemService(Context.SENSOR_SERVICE);     
	    lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
	    if(lightSensor == null)//no light sensor on this device
	    {
	      return;
	    }
		float max = lightSensor.getMaximumRange();
	    lightListener = new  SensorEventListener() {  
	          @Override
	          public void onSensorChanged(SensorEvent event) {  
		        lightLevel = event.values[0];
	         }  
	           @Override  
	         public void onAccuracyChanged(Sensor sensor, int accuracy) {  
	                  
	           }  
	    };
	    // SENSOR_DELAY_UI rate; each event overwrites lightLevel with the first reported value.
	    sensorManager.registerListener(lightListener, lightSensor,SensorManager.SENSOR_DELAY_UI);		
	    
	}
	SensorEventListener lightListener;
	private void unregisterLightSensor(){  
	     // Both checks cover devices without a light sensor and a pause before any registration.
	     if (lightListener != null && lightSensor != null)  
	            sensorManager.unregisterListener(lightListener,lightSensor);  
	}
	
	/**
	 * Example at 1 dp = 3 px on a 1080x1920 screen: contentHeight = 1920-282-135 = 1503 and
	 * screenRatio = 0.719. A 1280x720 preview (ratio 0.5625) takes the else branch: width
	 * 1503*720/1280 = 845, height 1503, left margin 117. A 1440x1080 preview (ratio 0.75) takes
	 * the first branch: width 1080, height 1440, bottom bar 1920-1440-132 = 348.
	 */
	private void layoutPreview() {
		captureLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				
				int screenHeight = VideoStickerCamApplication.appContext.getResources().getDisplayMetrics().heightPixels;
				int screenWidth = VideoStickerCamApplication.appContext.getResources().getDisplayMetrics().widthPixels;
				int containerSmallHeight = DensityUtils.dip2px(VideoStickerCamApplication.appContext,94.0F);
				int topHeight = DensityUtils.dip2px(VideoStickerCamApplication.appContext,44.0F);
				FrameLayout.LayoutParams mGPUImageViewParams = (FrameLayout.LayoutParams) previewLayout.getLayoutParams();
				FrameLayout.LayoutParams captureParams = (FrameLayout.LayoutParams) captureContainer.getLayoutParams();
				
				int viewWidth = cameraView.getPreviewWidth();
				int viewHeight = cameraView.getPreviewHeight();
				// If the preview size is still 0, no sizes are applied.
				if (viewWidth != 0 && viewHeight != 0) {
				
					int topBarHeight = DensityUtils.dip2px(VideoStickerCamApplication.appContext,45.0F);
					
					int bottomMargin = DensityUtils.dip2px(VideoStickerCamApplication.appContext,94.0F);
					
					screenWidth = VideoStickerCamApplication.appContext.getResources().getDisplayMetrics().widthPixels;
					screenHeight = VideoStickerCamApplication.appContext.getResources().getDisplayMetrics().heightPixels;
					
					int contentHeight = screenHeight - bottomMargin - topBarHeight;
					
					// 预览尺寸为横向，所以用高除以宽作为竖屏比例
					float screenRatio = (float) screenWidth / contentHeight;
					float viewRatio = (float) viewHeight / viewWidth;
					
					int adjust1_1Width;
					int adjust1_1Height;
					
					// The preview dimensions are landscape, so viewHeight/viewWidth is the
					// portrait ratio compared with the screen content area.
					if (screenRatio < viewRatio) {
						// 如果屏幕内容区比例小于预览窗口比例，预览框大小以屏幕内容区宽度为准，内容区下面会有黑框
						adjust1_1Width = screenWidth;
						adjust1_1Height = (int) ((float) screenWidth * viewWidth / viewHeight);
						
						containerSmallHeight = screenHeight - adjust1_1Height - topHeight;
					} else {
						// 如果屏幕内容区比例大于预览窗口比例，预览框大小以屏幕内容区高度为准，内容区左右两边会有黑框
						adjust1_1Width = (int) ((float) contentHeight * viewHeight / viewWidth);
						adjust1_1Height = contentHeight;
					}
					
					FrameLayout.LayoutParams previewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					// This centres the preview horizontally below the top bar; in the first branch
					// the margin is 0.
					previewParams.leftMargin = (screenWidth - adjust1_1Width) / 2;
					previewParams.topMargin = topBarHeight;
					previewParams.height = adjust1_1Height;
					previewParams.width = adjust1_1Width;
					previewParams.gravity = Gravity.TOP;
					previewLayout.setLayoutParams(previewParams);
					
					// 设置topContainer尺寸
					FrameLayout.LayoutParams topParams_1_1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					topParams_1_1.leftMargin = 0;
					topParams_1_1.topMargin = 0;
					topParams_1_1.gravity = Gravity.TOP;
					topParams_1_1.width = screenWidth;
					topParams_1_1.height = topBarHeight;
					topContainer.setLayoutParams(topParams_1_1);
					
					// 设置底部拍照区尺寸
					FrameLayout.LayoutParams containerParams_1_1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					containerParams_1_1.leftMargin = 0;
					containerParams_1_1.bottomMargin = 0;
					containerParams_1_1.height = containerSmallHeight;
					containerParams_1_1.width = screenWidth;
					containerParams_1_1.gravity = Gravity.BOTTOM;
					captureLayout.setLayoutParams(containerParams_1_1);
					
					if (callback != null) {
						// The host learns the final on-screen preview size.
						callback.onPreviewSizeChanged(adjust1_1Width, adjust1_1Height);
					}
				}
				
				// The listener is then removed through captureContainer's observer; below API 16
				// only the older method name exists.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					captureContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					captureContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// A missing intent or Uri ends quietly. Otherwise the chosen item is reported like a
		// captured photo, with this requestCode as the last argument.
		if (data == null) {
			return;
		}
		Uri origUri = data.getData();
		if (origUri == null) {
			return;
		}
		String tempUri = origUri.toString();
		if (tempUri == null) {
			return;
		}
		if (callback != null) {
			callback.onCaptureResult(captureState, filterName, softenLevel, tempUri, false, false, requestCode);
		}
	}
	
	/**
	 * 在GL线程上为渲染器设置视频编码器
	 * @param encoder
	 */
	public void setEncoderOnRender(final VideoEncoder encoder) {
		// queueEvent runs the update on the GL thread, where EGL14.eglGetCurrentContext returns
		// the render context the encoder needs to share the preview texture. Holding the render's
		// lock keeps the encoder swap apart from other code that locks the render. Passing null
		// detaches the encoder.
		final BaseVideoRender render = (BaseVideoRender) this.cameraView.getRender();
		this.cameraView.queueEvent(new Runnable() {
			@SuppressLint("NewApi")
			@Override
			public void run() {
				synchronized (render) {
					if (encoder != null) {
						encoder.setEglContext(EGL14.eglGetCurrentContext(), render.getTextureId());
					}
					render.encoder = encoder;					
				}
			}
		});
	}
	
	/**
	 * Message 3 carries a Boolean recording result into recordSucceeded; message 1 and any other
	 * code are ignored.
	 */
	private MessageHandler messageHandler = new MessageHandler();
	
	public class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				break;
			case 3:
				recordSucceeded = (Boolean) msg.obj;
				break;
			}
		}
	}
	
	/**
	 * captureFragment能获取到的拍摄状态
	 */
	public enum EnumTakePhotoState {
		CAPTURE_NONE, CAPTURE_BEAUTY, CAPTURE_FILTER, CAPTURE_MAKEUP, CAPTURE_MAGIC
	};

	/**
	 * Only VideoEncoder instances are attached to the render when prepared and detached when
	 * stopped; other encoder types are ignored.
	 */
	private final EncoderBase.EncoderListener encoderListener = new EncoderBase.EncoderListener() {
		@Override
		public void onPrepared(final EncoderBase encoder) {
			if (encoder instanceof VideoEncoder) {
				setEncoderOnRender((VideoEncoder) encoder);
			}
		}
		
		@Override
		public void onStopped(final EncoderBase encoder) {
			if (encoder instanceof VideoEncoder) {
				setEncoderOnRender(null);
			}
		}
	};
}
