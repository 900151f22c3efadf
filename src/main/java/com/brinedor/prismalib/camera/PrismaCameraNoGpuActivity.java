/*
 * Shows a portrait camera preview through the legacy android.hardware.Camera API, takes a JPEG
 * into a cache file, and passes that file, or a gallery pick, to PrismaHandleActivity. onResume
 * registers the sensors, adds a new CameraPreview and opens the camera; CameraPreview.setCamera
 * then sets flash, preview and picture sizes and focus, and starts the preview. onPause drops any
 * pending open, releases the camera and removes the preview. A capture runs from the capture
 * button or a volume key through startCapture, tryCapture, takePicture and savePicture to
 * openHandleActivity, guarded by the capturing flag. Sensor listeners keep deviceOrientation
 * current, and that value goes to the next activity with each photo.
 */
package com.brinedor.prismalib.camera;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.brinedor.ad.FotoAdFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.DensityUtils;
import unnamed.BitmapFileWriter;
import unnamed.ContextManager;
import unnamed.PrismaFileUtils;
import com.brinedor.snapfilters.R;
import unnamed.SizeChooser;

@SuppressWarnings("deprecation")
public class PrismaCameraNoGpuActivity extends FullscreenActivity implements OnClickListener{

	/**
	 * Index given to Camera.open. onCreate picks it by facing and switchCamera advances it modulo
	 * cameraCount.
	 */
	int cameraId = 0;
	/**
	 * Stays -1 unless the "sourceId" extra holds a number; it is forwarded as is to
	 * PrismaHandleActivity.
	 */
	int sourceId = -1;
	private boolean isFrontCamera = false;
	private boolean playShutterSound=true;
	/**
	 * While visible this layer sits over the controls, and its do-nothing click listener takes
	 * their taps during a capture; resetCaptureState hides it again.
	 */
	private FrameLayout noTouchContainer;
	public final int pickRequestCode=1243;
	private FrameLayout backButtonLayout;
	private FrameLayout switchCameraLayout;
	/**
	 * Chooses how configureCamera picks the picture size: memory-scaled chooseOptimalSize when
	 * true, SizeChooser otherwise.
	 */
	private boolean oneCaptureInfo;
	public static String oneCaptureInfoKey="IsOneCaptureInfoB";
	/**
	 * Set to false in onCreate; takePicture shows fillLightView only when this is true.
	 */
	private boolean useFillLight;
	private View fillLightView;
	/**
	 * True from tryCapture until resetCaptureState, so a second capture request is ignored while
	 * one is in progress.
	 */
	private boolean capturing;
	private ImageView touchFocusView;
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, the window goes back to the system screen brightness
		// instead of any per-window override.
		WindowManager.LayoutParams layout = getWindow().getAttributes();  
		layout.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;  
		getWindow().setAttributes(layout);
	}
	private ImageView waitPhotoView;
	/**
	 * Opens the picker, or first asks for storage permission on API 23 and up; see
	 * requestPickPhoto.
	 */
	private OnClickListener pickClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			requestPickPhoto();
			return;
		}
	};
	protected FrameLayout surfaceContainer;
	private AlertDialog errorDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		needInterstitialAd=false;
		// The window feature has to be requested before setContentView adds content, so these
		// calls keep this order.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_camera_prisma_nogpu);
		Intent intent = getIntent();
		String id = intent.getStringExtra("sourceId");
		// An empty or absent extra leaves sourceId at -1; any other value goes to
		// Integer.parseInt, which throws if it is not a number.
		if (!"".equals(id) && id != null) {
			sourceId = Integer.parseInt(id);
		}
		playShutterSound = intent.getBooleanExtra(PrismaCameraNoGpuActivity.soundOnOffKey, true);
		
		cameraCount = Camera.getNumberOfCameras();
		CameraInfo cameraInfo = new CameraInfo();

		// Takes the first camera whose facing matches the request. If none matches, cameraId stays
		// 0 and isFrontCamera is left as the opposite of the request; for example, asking for
		// front on a back-only device gives cameraId 0 with isFrontCamera false.
		boolean needfrontfacing = getIntent().getBooleanExtra("prisma_camera_facing",false);
		for (int i = 0; i < cameraCount; i++) {
			try {
				Camera.getCameraInfo(i, cameraInfo);
			} catch (Exception e1) {
				e1.printStackTrace();
				Crashlytics.logException(e1);
				showErrorDialog();
			}
			if (needfrontfacing) {
				if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
					cameraId = i;
					isFrontCamera = true;
					break;
				}
				isFrontCamera = false;
			} else {
				if (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK) {
					cameraId = i;
					isFrontCamera = false;
					break;
				}
				isFrontCamera = true;
			}
		}
		useFillLight = false;
		waitPhotoView = (ImageView) this.findViewById(R.id.img_wait_take_photo);
		toolbarLayout = (RelativeLayout) findViewById(R.id.capturePhoto_toolbar);
		touchFocusView = (ImageView) findViewById(R.id.img_touch_focus);
		libraryButton=(ImageView) findViewById(R.id.button_from_library);
		fillLightView = findViewById(R.id.view_filllight_use);
		fillLightView.setVisibility(View.INVISIBLE);
		flashView = (ImageView) findViewById(R.id.img_flash_camera);
		flashView.setOnClickListener(this);
		switchCameraLayout = (FrameLayout) findViewById(R.id.ly_switch_camera);
		switchCameraLayout.setOnClickListener(this);
		captureButton = ((ImageButton) findViewById(R.id.button_capture));
		captureButton.setOnClickListener(this);
		surfaceContainer = ((FrameLayout) findViewById(R.id.surfaceViewcontainer));
		surfaceContainer.setOnTouchListener(touchListener);
		// With one camera the switch control is removed, and the flash icon moves to the right
		// edge with a 10dp margin.
		if (cameraCount<2) {
			switchCameraLayout.setVisibility(View.GONE);
			FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(
					 LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			params.rightMargin = DensityUtils.dip2px(this, 10);
			params.gravity=Gravity.RIGHT;
			flashView.setLayoutParams(params);
		}
		// Defaults to true when the caller sends no value, which selects the memory-scaled picture
		// size path.
		oneCaptureInfo=getIntent().getBooleanExtra(oneCaptureInfoKey, true);
		backButtonLayout=(FrameLayout) findViewById(R.id.ly_back_btn);
		backButtonLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}});
		noTouchContainer = (FrameLayout) this.findViewById(R.id.no_touch_container);
		noTouchContainer.setVisibility(View.GONE);
		noTouchContainer.setOnClickListener(noTouchClickListener);
		libraryButton.setOnClickListener(pickClickListener);
		ContextManager.getInstance(getApplicationContext()).initialize(getApplicationContext());
	}
	protected void openPhotoPicker() {
		Intent localIntent = new Intent(this, PrismaSinglePhotoSelectorActivity.class);
		this.startActivityForResult(localIntent, pickRequestCode);
	}

	/**
	 * Returns true when the picker opened right away, and false when a permission request was
	 * sent; the picker then opens from onRequestPermissionsResult.
	 */
	private boolean requestPickPhoto(){
		boolean result=true;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			openPhotoPicker();
		}else {
			if (ContextCompat.checkSelfPermission(this,android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// The request code 253 must match the case in onRequestPermissionsResult.
			ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 253);
			result=false;
			}else{
				openPhotoPicker();
			}
		}
		return result;
			
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		switch (requestCode) {
		case 253: {
			// An empty grantResults array, as on a cancelled request, counts as denied and shows
			// the toast.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					openPhotoPicker();
			} else {
				Toast.makeText(this, "Permission denied!!", Toast.LENGTH_SHORT).show();
			}
			return;
		}
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
		// A result with a null Intent or a null Uri is ignored; a picked image goes on without
		// mirroring and with isCamera false.
		case pickRequestCode:
			if (data != null) {

				Uri selectedImageUri = data.getData();
				if (selectedImageUri != null) {
					String uristr=selectedImageUri.toString();
					if (uristr != null)
					{
						openHandleActivity(uristr,false,false);
					}
				}

			}



			break;
		}

		return;
	}	
	/**
	 * Builds and shows the dialog only on the first call. Later calls do nothing, even after the
	 * dialog has been dismissed.
	 */
	private void showErrorDialog(){
		if (errorDialog==null) {
			errorDialog=new AlertDialog.Builder(this).create();
			errorDialog.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			errorDialog.setCanceledOnTouchOutside(true);
			errorDialog.setCancelable(true);
			// show() runs before setContentView, so the dialog already exists when the custom
			// layout replaces its content.
			errorDialog.show();
			LinearLayout camErrorLayout=(LinearLayout) LayoutInflater.from(this).inflate(R.layout.hint_dialog_view, null);
			FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(
					 LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			errorDialog.setContentView(camErrorLayout,
					params);
			Button btnSureClose=(Button) camErrorLayout.findViewById(R.id.surebutton);
			// Dismisses the dialog and opens the system settings page for this app; a failure to
			// start that screen is only printed.
			btnSureClose.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					errorDialog.dismiss();
					try {
						Intent intent = new Intent();
						intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
						intent.setData(Uri.fromParts("package", getPackageName(), null));
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}});
		}
		
	}
	/**
	 * Every resume makes a new CameraPreview, since onPause removes the old one and sets it to
	 * null.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		registerSensors();
		resetCaptureState();
		cameraPreview = new CameraPreview(this);
		surfaceContainer.addView(cameraPreview);
		// On API level 24 the open is posted with a 300 ms delay; onPause removes the pending post
		// if the activity pauses first.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
			openCameraHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					openCamera();
				}
			}, 300);
		} else {
			openCamera();
		}
	}
	/**
	 * Opens cameraId, hands it to the preview, which configures it and starts the preview, then
	 * sets the display rotation. Before API 14 the preview is stopped around
	 * setDisplayOrientation. On any failure the error dialog shows and camera is left null, and
	 * capture and flash then do nothing.
	 */
	private void openCamera() {
		try {
			camera = Camera.open(cameraId);
			boolean isFront=isFrontCamera(cameraId);
			cameraPreview.setCamera(camera);
			if (isFront) {
				orientation = computeDisplayOrientation(cameraId);
			} else {
				orientation = computeDisplayOrientation(cameraId);
			}
		  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
		        try {
		            camera.setDisplayOrientation(orientation);
		        } catch (Exception e){
		            e.printStackTrace();
		        }
		    } else {
		        camera.stopPreview();
		        try {
		            camera.setDisplayOrientation(orientation);     
		        } catch (Exception e){
		            e.printStackTrace();
		        }
		        camera.startPreview();
		    }
		} catch (Exception e) {
			Crashlytics.logException(e);
			showErrorDialog();
			camera=null;
		}
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		// The static flag is true only between onStart and onStop of this activity.
		FotoAdFactory.entercamera = true;
	}
	@Override
	protected void onStop() {
		super.onStop();
		FotoAdFactory.entercamera = false;
	}
	@Override
	protected void onPause() {
		super.onPause();
		unregisterSensors();
		// A camera not opened yet is not opened after the pause; onResume opens it again.
		openCameraHandler.removeCallbacksAndMessages(null);
		// The preview is detached before release so it no longer holds the camera. The finally
		// block repeats the cleanup so the view is removed and fields are cleared even if release
		// throws.
		if (camera != null) {
			try {
				cameraPreview.setCamera(null);
				camera.setPreviewCallback(null);
				camera.release();
				camera = null;
				surfaceContainer.removeView(cameraPreview);
				cameraPreview = null;
			} catch (Exception e) {
				Crashlytics.logException(e);
			}finally{
				camera = null;
				surfaceContainer.removeView(cameraPreview);
				cameraPreview = null;
			}
		}
	}

 
	private static String TAG = PrismaCameraNoGpuActivity.class.getSimpleName();
	public static String soundOnOffKey="SOUND_ON_OFF";
	protected RelativeLayout toolbarLayout;
	private CameraPreview cameraPreview;
	private final Handler openCameraHandler = new Handler();
	Camera camera;
	int cameraCount;
	private ImageView flashView;
	protected ImageView libraryButton;
	SensorEventListener lightListener;
	SensorEventListener rotationListener;
	float gravityValues[];
	float magneticValues[];
	private ImageButton captureButton;
	/**
	 * Parallel to flashIcons; flashIndex picks the same slot in both arrays.
	 */
	private String flashModes[] = new String[] { Parameters.FLASH_MODE_OFF,
			Parameters.FLASH_MODE_ON, Parameters.FLASH_MODE_AUTO };
	protected int flashIcons[] = new int[] { R.drawable.btn_prisma_flash_off,
			R.drawable.btn_prisma_flash_on, R.drawable.btn_prisma_flash_auto };
	int flashIndex = 0;

	/**
	 * Fixed file name in the cache directory, so each capture overwrites the last one.
	 */
	private static String imageCacheName = "camphoto.bat";

	private int unusedCounter = 0;
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.img_flash_camera) {
			FlurryAgent.logEvent("camera_flash_click");
			if (camera != null) {
				try {
					Parameters param = camera.getParameters();
					// Steps through 0 off, 1 on, 2 auto, then back to 0.
					flashIndex = (flashIndex + 1) % 3;
					flashView.setImageResource(flashIcons[flashIndex]);
					param.setFlashMode(flashModes[flashIndex]);
					camera.setParameters(param);
					// The preview keeps the same index so configureCamera brings the mode back
					// after a camera switch.
					cameraPreview.setFlashState(flashIndex);
				} catch (Exception e) {
					e.printStackTrace();
					Crashlytics.logException(e);

				}
			}
		} else if (v.getId() == R.id.button_capture) {
			FlurryAgent.logEvent("camera_capture_click");
			startCapture();

		} else if (v.getId() == R.id.ly_switch_camera) {
			FlurryAgent.logEvent("camera_switch_click");
			try {
				switchCamera();
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
				showErrorDialog();
			}
		}

	}

	/**
	 * Releases the current camera before opening the next index. With two cameras, cameraId goes
	 * 0, 1, 0. isFrontCamera is flipped rather than read back from the device. Failures reach
	 * onClick, which shows the error dialog.
	 */
	private void switchCamera() throws Exception {
		if (camera != null) {
			camera.stopPreview();
			cameraPreview.setCamera(null);
			camera.release();
			camera = null;
		}
		camera = Camera.open((cameraId + 1) % cameraCount);
		isFrontCamera = !isFrontCamera;
		cameraId = (cameraId + 1) % cameraCount;
		boolean isFront = isFrontCamera(cameraId);
		if (isFront) {
			orientation = computeDisplayOrientation(cameraId);
		} else {
			orientation = computeDisplayOrientation(cameraId);
		}
		// resetCamera runs the full setCamera path, so sizes, flash, focus and preview restart for
		// the new camera.
		cameraPreview.resetCamera(camera);
	  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	        try {
	            camera.setDisplayOrientation(orientation);
	        } catch (Exception e){
	            e.printStackTrace();
	        }
	    } else {
	        camera.stopPreview();
	        try {
	            camera.setDisplayOrientation(orientation);     
	        } catch (Exception e){
	            e.printStackTrace();
	        }
	        camera.startPreview();
	    }
	}

	/**
	 * Sizes the preview for a portrait screen, so the camera size's width is the on-screen height.
	 * With a 1080 px wide screen and an 800x600 size, the height is 1080 / 600 * 800 = 1440. If
	 * that leaves more than 70dp below it within the screen height minus 50dp, the toolbar fills
	 * the gap; otherwise the preview takes 1440 and the toolbar gets 70dp.
	 */
	protected void applyPreviewLayout(Camera.Size optimalSize) {
		int displayHeight,displayWidth;
		DisplayMetrics displayM = this.getResources().getDisplayMetrics();
		displayHeight = displayM.heightPixels-DensityUtils.dip2px(this, 50);
		displayWidth=displayM.widthPixels;
		int optimalHeightOnScreen = (int)((double)displayWidth /optimalSize.height*optimalSize.width);
		int captureButtonMinHeight=DensityUtils.dip2px(this, 70);
		LayoutParams paramsPreview = (LayoutParams) surfaceContainer.getLayoutParams();
		LayoutParams paramsToolbar = (LayoutParams) this.toolbarLayout.getLayoutParams();
		if (optimalHeightOnScreen<displayHeight-captureButtonMinHeight) {
			paramsPreview.bottomMargin=displayHeight-optimalHeightOnScreen;
			paramsToolbar.height=displayHeight-optimalHeightOnScreen;
		}else {
			paramsPreview.height=optimalHeightOnScreen;
			paramsToolbar.height=captureButtonMinHeight;
		}
		this.toolbarLayout.setLayoutParams(paramsToolbar);
		surfaceContainer.setLayoutParams(paramsPreview);
	}

	/**
	 * Does nothing without an open camera or while a capture is in progress.
	 */
	private void tryCapture() {
		if (camera != null && !capturing) {
			capturing = true;
			takePicture();
		}
	}

	/**
	 * The touch-blocking layer goes up before the capture starts, so the controls cannot be used
	 * until resetCaptureState.
	 */
	private void startCapture() {
		this.noTouchContainer.setVisibility(View.VISIBLE);
		tryCapture();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandled = true;
		// Both volume keys act as a shutter while the capture button is clickable, and they are
		// reported as handled either way. All other keys go to the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
			if (captureButton.isClickable()) {
				startCapture();
			}
		} else
			isHandled = super.onKeyDown(keyCode, event);
		return isHandled;
	}

	/**
	 * Starts the blinking wait indicator, makes sure the preview runs, because takePicture needs
	 * an active preview, and requests a JPEG only. The callback hides the indicator on the UI
	 * thread and saves the bytes. A save error restarts the preview and clears the capture state.
	 * A failure to start the capture closes the activity.
	 */
	private void takePicture() {
		if (useFillLight) {
			fillLightView.setVisibility(View.VISIBLE);
		}
		try {
			System.gc();
			showCaptureAnimation();
			camera.setPreviewCallback(null);
			camera.startPreview();
			camera.takePicture(createShutterCallback(), null, null, new PictureCallback() {
				@Override
				public void onPictureTaken(byte[] data, Camera camera) {
					try {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideCaptureAnimation();
							}
						});
						savePicture(data);
					} catch (Exception e) {
						Crashlytics.logException(e);
						PrismaCameraNoGpuActivity.this.camera.startPreview();
						resetCaptureState();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
			finish();
		}
	}

	/**
	 * Returns an empty callback when sound is on and null when it is off; the callback itself does
	 * nothing.
	 */
	private ShutterCallback createShutterCallback() {
		return playShutterSound ? new ShutterCallback() {
			@Override
			public void onShutter() {
			}
		} : null;
	}

	/**
	 * Writes the JPEG bytes to the cache file through BitmapFileWriter. When onWritten fires, the
	 * file Uri goes to PrismaHandleActivity, mirrored for the front camera. If writeToFile returns
	 * false, the preview restarts and the capture state is reset so the user can shoot again.
	 */
	@SuppressWarnings("deprecation")
	public void savePicture(byte[] data) throws Exception {
		String picpath = PrismaFileUtils.getCacheDirPath(this) + "/" + imageCacheName;
		if (picpath == null) {
			Toast.makeText(this, "no sdcard!", Toast.LENGTH_SHORT).show();
			camera.startPreview();
			resetCaptureState();
		} else {
			final String selectedImageUri = Uri.fromFile(new File(picpath)).toString();
			boolean saveSuccess = BitmapFileWriter.getInstance(this).writeToFile(data, picpath, new BitmapFileWriter.BitmapWriteCallback() {
				@Override
				public void onWritten() {
					runOnUiThread(new Runnable() {
						public void run() {
								openHandleActivity(selectedImageUri,true,isFrontCamera);
						}
					});
				}
			});
			if (!saveSuccess) {
				camera.startPreview();
				resetCaptureState();
			}
		}
	}

	/**
	 * Clears the in-progress flag and hides the touch-blocking layer; onResume also calls this so
	 * a new session starts ready.
	 */
	private void resetCaptureState() {
		capturing = false;
		noTouchContainer.setVisibility(View.GONE);
	}

	/**
	 * EXIF-style orientation kept current by the rotation listener; it starts as ROTATE_90 until
	 * sensor data comes in.
	 */
	protected int deviceOrientation = ExifInterface.ORIENTATION_ROTATE_90;
	int orientation;

	private OnClickListener noTouchClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
	private boolean paused;
	private volatile boolean busy;

	MediaPlayer shutterPlayer;

	/**
	 * Sends the image Uri string, the current device orientation, whether it came from the camera,
	 * the mirror flag and sourceId to PrismaHandleActivity.
	 */
	protected void openHandleActivity(String selectedImageUri, boolean isCamera, boolean mirror) {
		Intent intent = new Intent(this, PrismaHandleActivity.class);
		intent.putExtra(PrismaHandleActivity.orientationKey, deviceOrientation);
		intent.putExtra(PrismaHandleActivity.sourceFromWhereKey, isCamera);
		intent.putExtra(PrismaHandleActivity.frontFacingKey, mirror);
		intent.putExtra(PrismaHandleActivity.dataUriKey, selectedImageUri);
		intent.putExtra("sourceId", sourceId);
		startActivity(intent);
	}

	/**
	 * Set once continuous focus has been applied; after that, touches no longer move the focus
	 * indicator.
	 */
	private boolean focusModeSet = false;
	private boolean autoFocusEnabled = true;

	/**
	 * Hosts the SurfaceView that shows the camera preview and applies camera parameters whenever a
	 * camera is attached. It keeps its own flash index, which the activity updates.
	 */
	class CameraPreview extends ViewGroup implements SurfaceHolder.Callback {

		Camera mCamera;
		@SuppressWarnings("deprecation")
		SurfaceHolder mHolder;

		SurfaceView mSurfaceView;

		private final String logTag = "Preview";
		List<Camera.Size> mSupportedPreviewSizes;

		Camera.Size mPreviewSize;
		private boolean surfaceReady = false;
		int pictureIndex = 0;
		private String[] flashModes = new String[] { Parameters.FLASH_MODE_OFF, Parameters.FLASH_MODE_ON,
				Parameters.FLASH_MODE_AUTO };
		public Size optimalPreviewSize = null;
		public Size pictureSize = null;
		/**
		 * Distinct picture sizes applied so far; see the comparison in configureCamera.
		 */
		public ArrayList<Size> savedSizes = new ArrayList<Size>();
		private Size lastPictureSize = null;
		private int flashState;

		/**
		 * SURFACE_TYPE_PUSH_BUFFERS is needed only on API levels below 11, and later levels ignore
		 * it.
		 */
		@SuppressWarnings("deprecation")
		CameraPreview(Context context) {
			super(context);
			mSurfaceView = new SurfaceView(context);
			addView(mSurfaceView);
			mHolder = mSurfaceView.getHolder();
			mHolder.addCallback(this);
			mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			flashState = 0;
		}

		/**
		 * A null camera only clears the reference. Otherwise the camera is configured, bound to
		 * the holder and started, and surfaceReady marks that surfaceDestroyed must stop the
		 * preview.
		 */
		public void setCamera(Camera camera) {
			mCamera = camera;
			if (mCamera != null) {
				mSupportedPreviewSizes = mCamera.getParameters()
						.getSupportedPreviewSizes();
				configureCamera();
				try {
					camera.setPreviewDisplay(mHolder);
				} catch (IOException exception) {
					Log.e(logTag, "IOException caused by setPreviewDisplay()", exception);
				}
				mCamera.startPreview();
				surfaceReady = true;
			}
		}

		public void resetCamera(Camera camera) {
			setCamera(camera);
		}

		/**
		 * Takes whatever size the parent allows, since the SurfaceView child is placed in
		 * onLayout.
		 */
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
			final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
			setMeasuredDimension(width, height);
		}

		/**
		 * Letterboxes the SurfaceView to the preview aspect ratio, with the preview size's width
		 * and height swapped for portrait. For a 1080x1440 view and an 800x600 size, 1080*800
		 * equals 1440*600, so the else branch gives a height of 800*1080/600 = 1440 and the view
		 * is filled. When mPreviewSize is null the child fills the view.
		 */
		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			if (changed && getChildCount() > 0) {
				final View child = getChildAt(0);
				final int width = r - l;
				final int height = b - t;
				int previewWidth = width;
				int previewHeight = height;
				if (mPreviewSize != null) {
					previewWidth = mPreviewSize.height;
					previewHeight = mPreviewSize.width;
				}
				// Center the child SurfaceView within the parent.
				if (width * previewHeight > height * previewWidth) {
					final int scaledChildWidth = previewWidth * height / previewHeight;
					child.layout((width - scaledChildWidth) / 2, 0, (width + scaledChildWidth) / 2, height);
				} else {
					final int scaledChildHeight = previewHeight * width / previewWidth;
					child.layout(0, (height - scaledChildHeight) / 2, width, (height + scaledChildHeight) / 2);
				}
			}
		}

		/**
		 * Binds the camera to the new surface; errors are logged, not thrown.
		 */
		public void surfaceCreated(SurfaceHolder holder) {
			System.out.println("camera_surface,created!");
			try {
				if (mCamera != null) {
					mCamera.setPreviewDisplay(holder);
				}
			} catch (Throwable exception) {
				Crashlytics.logException(exception);
				Log.e(logTag, "IOException caused by setPreviewDisplay()", exception);
			}
		}

		/**
		 * Stops the preview only if setCamera started one since the surface was last destroyed.
		 */
		@SuppressWarnings("deprecation")
		public void surfaceDestroyed(SurfaceHolder holder) {
			System.out.println("camera_surface,destroyed!");
			if (surfaceReady) {
				if (mCamera != null) {
					mCamera.stopPreview();
				}
				surfaceReady = false;
			}
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
			System.out.println("camera_surface,changed!");
		}

		/**
		 * First looks at sizes within 0.05 of w/h and picks the height closest to h. For 800x600,
		 * the target ratio is 1.333, and 800x600 (diff 0) beats 1280x960 (diff 360). Returns null
		 * for a null list, or when the list has only portrait or square sizes and none of them fit
		 * the ratio.
		 */
		public Size chooseOptimalSize(List<Camera.Size> mSupportedPreviewSizes, int w, int h) {
				final double ASPECT_TOLERANCE = 0.05;
				double targetRatio = (double) w / h;
				if (mSupportedPreviewSizes == null) {
					return null;
				}
				Camera.Size optimalSize = null;
				double minDiff = Double.MAX_VALUE;
				double minRatio = Double.MAX_VALUE;
				int targetHeight = h;
				// Try to find an size match aspect ratio and size
				double ratiotemp;
				for (Camera.Size size : mSupportedPreviewSizes) {
					ratiotemp = (double) size.width / size.height;
					if (Math.abs(ratiotemp - targetRatio) > ASPECT_TOLERANCE){
						continue;
					}
					if (Math.abs(size.height - targetHeight) < minDiff) {
						optimalSize = size;
						minDiff = Math.abs(size.height - targetHeight);
					}
				}
				// Cannot find the one match the aspect ratio, ignore the
				// requirement
				if (optimalSize == null) {
					minDiff = Double.MAX_VALUE;
					for (Camera.Size size : mSupportedPreviewSizes) {
						ratiotemp = (double) size.width / size.height;
						if (Math.abs(ratiotemp - targetRatio) > minRatio)
							continue;
						if (ratiotemp <= 1.0)
							continue;
						if (Math.abs(size.height - targetHeight) < minDiff) {
							optimalSize = size;
							minDiff = Math.abs(size.height - targetHeight);
							minRatio = Math.abs(ratiotemp - targetRatio);
						}
					}
				}
				return optimalSize;

		}

		private void configureCamera() {

			Camera.Parameters parameters = mCamera.getParameters();

			if (supportsFlash(parameters)) {
				parameters.setFlashMode(flashModes[getFlashState()]);
				flashView.setVisibility(View.VISIBLE);
			} else {
				flashView.setVisibility(View.INVISIBLE);
			}
			// The base size is 800x600, which drives the preview choice and is scaled below for
			// the picture size.
			int desiredWidth=800;
			int desiredHeight=600;
			List<Size> previewSizes = parameters.getSupportedPreviewSizes();
			optimalPreviewSize = chooseOptimalSize(previewSizes, desiredWidth, desiredHeight);
			if (optimalPreviewSize != null) {
				parameters.setPreviewSize(optimalPreviewSize.width, optimalPreviewSize.height);
				applyPreviewLayout(optimalPreviewSize);
			}

			int pictureH, pictureW;
			pictureH = desiredHeight;
			pictureW = desiredWidth;
			// Above 0.7 and below 1.7 GB gives 1600x1200. Above 1.7 GB gives 2400x1800, which the
			// 3,000,000-pixel cap below turns into 2000x1500. Anything else, including the -1
			// error value and exactly 1.7, stays at 800x600.
			float totalsize = getTotalMemoryGb();
			if (totalsize>0.7f&&totalsize<1.7f) {
				pictureW=desiredWidth*2;
				pictureH=desiredHeight*2;
			}else if (totalsize>1.7f) {
				pictureW=desiredWidth*3;
				pictureH=desiredHeight*3;
			}
			if (pictureH * pictureW > 3000000) {
				pictureH = 1500;
				pictureW = 2000;
			}
			if (oneCaptureInfo) {
				pictureSize = chooseOptimalSize(parameters.getSupportedPictureSizes(), pictureW, pictureH);
			}else {
							if (totalsize<1.5) {
								pictureSize=SizeChooser.chooseSize(parameters.getSupportedPictureSizes(), desiredWidth,desiredHeight);
							}else {
								pictureSize=SizeChooser.chooseSize(parameters.getSupportedPictureSizes(), (int)(desiredWidth*1.5),(int)(desiredHeight*1.5));
							}
			}

			if (pictureSize != null) {
				Log.e(logTag,
						"takePictureSize:" + pictureSize.width + "," + pictureSize.height + ",previewSize:"
								+ optimalPreviewSize.width + "," + optimalPreviewSize.height);

				parameters.setPictureSize(pictureSize.width, pictureSize.height);
				saveCameraSize(pictureSize, PrismaCameraNoGpuActivity.this);
				// lastPictureSize is set only the first time, so later sizes are compared with
				// that first one and added only when both width and height differ.
				if (lastPictureSize == null) {
					lastPictureSize = pictureSize;
					savedSizes.add(lastPictureSize);
				}else {
					if (lastPictureSize.height!=pictureSize.height&&lastPictureSize.width!=pictureSize.width) {
						savedSizes.add(pictureSize);
					}
				}
			}
			// Focus is set on the same Parameters object, so a single setParameters call applies
			// flash, sizes and focus together.
			enableContinuousFocus(parameters);

			mCamera.setParameters(parameters);
		}

		/**
		 * Returns total RAM in GB, or -1 if /proc/meminfo cannot be read. From API 16, totalMem
		 * bytes are divided by 2^30, so 3221225472 gives 3.0. Earlier levels take the second token
		 * of the first meminfo line, in kB, and divide by 1024*1024.
		 */
		public float getTotalMemoryGb(){
			float totalsize =-1;
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
				ActivityManager actManager = (ActivityManager) PrismaCameraNoGpuActivity.this.getSystemService(Context.ACTIVITY_SERVICE);
				 MemoryInfo memInfo = new MemoryInfo();
				  actManager.getMemoryInfo( memInfo );
				  totalsize=memInfo.totalMem/(float)(1024.*1024.*1024);
			}else {
				String memInfoPath = "/proc/meminfo";
				String firstLine;
				String[] tokens;
				try {
					FileReader localFileReader = new FileReader(memInfoPath);
					BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
					firstLine = localBufferedReader.readLine();

					tokens = firstLine.split("\\s+");
					for (String num : tokens) {
						Log.i(firstLine, num + "\t");
					}

					totalsize = Integer.valueOf(tokens[1]).intValue() / (float)(1024 * 1024);
					localBufferedReader.close();
				} catch (IOException e) {
					totalsize=-1;
				} 
			}
			return totalsize;
		}
		
		/**
		 * Stores the applied picture size as float width and height in the "camera_size"
		 * preferences; failures are only printed.
		 */
		public void saveCameraSize(Size cameraSize, Context context) {
			try {
				SharedPreferences prefs = context.getSharedPreferences("camera_size", Context.MODE_APPEND);
					prefs.edit().putFloat("size_width", cameraSize.width).apply();
					prefs.edit().putFloat("size_height", cameraSize.height).apply();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * Flash counts as supported only when off, on and auto are all listed, because the flash
		 * button cycles through all three.
		 */
		private boolean supportsFlash(final Camera.Parameters p) {
			 boolean flashState=false;
			flashState=p.getSupportedFlashModes() != null
					&& p.getSupportedFlashModes().contains(Parameters.FLASH_MODE_OFF)
					&& p.getSupportedFlashModes().contains(Parameters.FLASH_MODE_ON)
					&& p.getSupportedFlashModes().contains(Parameters.FLASH_MODE_AUTO);
			System.out.println("flashstate:"+flashState);
			return flashState;
		}

		public void setFlashState(int state) {
			flashState = state;
		}

		public int getFlashState() {
			return flashState;
		}
	}

	/**
	 * Reads the facing of the given camera from CameraInfo without opening it.
	 */
	public static boolean isFrontCamera(int cameraId) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		return info.facing == CameraInfo.CAMERA_FACING_FRONT;
	}

	/**
	 * Turns the display rotation into the preview rotation. A back camera at 90 with rotation 0
	 * gives (90 - 0 + 360) % 360 = 90. A front camera at 270 gives 270, which is mirrored to (360
	 * - 270) % 360 = 90.
	 */
	public int computeDisplayOrientation(int cameraId) {
		int result;
		CameraInfo info = new CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int rotation = getWindowManager().getDefaultDisplay().getRotation();
		int degrees = 0;
		switch (rotation) {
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
		}
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (info.orientation + degrees) % 360;
			result = (360 - result) % 360; // compensate the mirror
		} else { // back-facing
			result = (info.orientation - degrees + 360) % 360;
		}
		return result;
	}

	/**
	 * Sets continuous-picture focus from API 14 when the camera lists it, and records that in
	 * focusModeSet. Any error leaves the focus mode as it was.
	 */
	public void enableContinuousFocus(Camera.Parameters parms) {
		try {
			if (autoFocusEnabled && Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH
					&&
                    parms.getSupportedFocusModes() != null &&
                    parms.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
            {
                parms.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                focusModeSet=true;
            }
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	float[] rotationMatrix = new float[9];
	float[] inclinationMatrix = new float[9];
	float[] orientationAngles = new float[3];
	/**
	 * With a window of 1, smoothAngle returns the latest angle, rounded to whole degrees,
	 * unchanged.
	 */
	int averageWindow = 1;
	private float[] pitchHistory = new float[averageWindow];
	private float[] rollHistory = new float[averageWindow];
	/**
	 * EXIF orientation values used as device orientation codes in computeOrientation and passed on
	 * to the next activity.
	 */
	private final int orientationLeft = ExifInterface.ORIENTATION_ROTATE_90;
	private final int orientationRight = ExifInterface.ORIENTATION_ROTATE_180;
	private final int orientationUp = ExifInterface.ORIENTATION_NORMAL;
	private final int orientationDown = ExifInterface.ORIENTATION_ROTATE_270;

	private float pitch = 0;
	private float roll = 0;
	private SensorManager sensorManager;

	/**
	 * Moving average over the last averageWindow values. Shifts the history left, stores the new
	 * angle in degrees at the end and returns the mean.
	 */
	private float smoothAngle(float angle, float[] history) {
		float newValue = Math.round(Math.toDegrees(angle));
		float summ = 0;
		for (int i = 1; i < averageWindow; i++) {
			history[i - 1] = history[i];
			summ += history[i];
		}
		history[averageWindow - 1] = newValue;
		summ += newValue;
		return summ / averageWindow;
	}

	/**
	 * Hysteresis: when the state is already left or down and roll is within ±30, only the sign of
	 * pitch decides. Otherwise a pitch of at least 30 in either direction picks down or left, and
	 * a smaller pitch lets the sign of roll pick right or up.
	 */
	private int computeOrientation() {
		if ((deviceOrientation == orientationLeft || deviceOrientation == orientationDown) && roll > -30 && roll < 30) {
			if (pitch > 0)
				return orientationDown;
			else
				return orientationLeft;
		} else {
			if (Math.abs(pitch) >= 30) {
				if (pitch > 0)
					return orientationDown;
				else
					return orientationLeft;
			} else {
				if (roll > 0)
					return orientationRight;
				else
					return orientationUp;
			}
		}
	}

	private Sensor lightSensor;
	private Sensor accelSensor;
	private Sensor magnetSensor;
	private float lightValue;

	/**
	 * The listeners are created and registered only when a light sensor exists. The light listener
	 * stores the reading in lightValue. One rotation listener serves both the accelerometer and
	 * the magnetometer.
	 */
	private void registerSensors() {

		try {
			sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
			accelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			magnetSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			if (lightSensor != null) {
				float max = lightSensor.getMaximumRange();
				Log.e(TAG, "light sensor maximum = " + max);

				lightListener = new SensorEventListener() {

					@Override
					public void onSensorChanged(SensorEvent event) {
						lightValue = event.values[0];
					}

					@Override
					public void onAccuracyChanged(Sensor sensor, int accuracy) {
						Log.e(TAG, "accuracy = " + accuracy);
					}
				};

				rotationListener = new SensorEventListener() {

					@Override
					public void onSensorChanged(SensorEvent event) {
						if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
							gravityValues = event.values;
						}
						if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
							magneticValues = event.values;
						}

						// Orientation is computed only once both sensors have reported at least
						// once.
						if (gravityValues != null && magneticValues != null) {
							boolean success = SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix,
									gravityValues, magneticValues);
							// getRotationMatrix returns false when it cannot build a matrix, and
							// the last pitch, roll and orientation are then kept.
							if (success) {
								SensorManager.getOrientation(rotationMatrix, orientationAngles);
								pitch = smoothAngle(orientationAngles[1], pitchHistory);
								roll = smoothAngle(orientationAngles[2], rollHistory);
								deviceOrientation = computeOrientation();
							}
						}
					}

					@Override
					public void onAccuracyChanged(Sensor sensor, int accuracy) {
						Log.e(TAG, "accuracy = " + accuracy);
					}
				};
				sensorManager.registerListener(lightListener, lightSensor, SensorManager.SENSOR_DELAY_UI);
				sensorManager.registerListener(rotationListener, accelSensor, SensorManager.SENSOR_DELAY_UI);
				sensorManager.registerListener(rotationListener, magnetSensor, SensorManager.SENSOR_DELAY_UI);
			}

		} catch (Throwable e) {
			e.printStackTrace();
			return;
		}

	}

	/**
	 * Each listener is removed only if it and its sensor were set up, so a device without a light
	 * sensor is skipped here.
	 */
	private void unregisterSensors() {
		if (sensorManager != null) {
			if (lightListener != null && lightSensor != null)
				sensorManager.unregisterListener(lightListener, lightSensor);
			if (rotationListener != null && accelSensor != null)
				sensorManager.unregisterListener(rotationListener, accelSensor);
			if (rotationListener != null && magnetSensor != null)
				sensorManager.unregisterListener(rotationListener, magnetSensor);

		}
	}
	public void hideFocusIndicator(){
		touchFocusView.setVisibility(View.INVISIBLE);
		touchFocusView.clearAnimation();
	}
	/**
	 * Returns false so the touch is not consumed. The indicator is placed at the touch offset from
	 * the container centre, minus half its height and half of 45dp.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int Xpos = (int) (event.getX()) - surfaceContainer.getWidth() / 2;
			int Ypos = (int) (event.getY()) - surfaceContainer.getHeight() / 2- touchFocusView.getHeight()/2;

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				
				// Once continuous focus is active the indicator stays where it is.
				if (!focusModeSet) {
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) touchFocusView.getLayoutParams();
					params.leftMargin = Xpos;
					params.topMargin = Ypos-(DensityUtils.dip2px(PrismaCameraNoGpuActivity.this, 45)/2);
					touchFocusView.setLayoutParams(params);
				}
				break;
			}
			return false;
		}
	};

	/**
	 * Hides the focus indicator and makes the wait image blink between alpha 1 and 0.3 every 100
	 * ms, reversing without end until hideCaptureAnimation clears it.
	 */
	private void showCaptureAnimation(){
		hideFocusIndicator();
		waitPhotoView.setVisibility(View.VISIBLE);
		final Animation animation = new AlphaAnimation(1, 0.3f);
		animation.setDuration(100);
		animation.setInterpolator(new LinearInterpolator()); // do not alter
																// animation
																// rate
		animation.setRepeatCount(Animation.INFINITE); // Repeat animation
		animation.setRepeatMode(Animation.REVERSE);
		waitPhotoView.startAnimation(animation);
	}
	private void hideCaptureAnimation(){
		waitPhotoView.setVisibility(View.INVISIBLE);
		waitPhotoView.clearAnimation();
	}
}
