/*
 * Runs a camera screen that records short GIFs or MP4 videos over a GL camera preview, with
 * stickers, text modules, filters and sticker music layered on top. onCreateView inflates the
 * layout, wires the two sticker pagers, the capture button and the panels, configures the preview
 * and posts a layout pass that sizes the preview against the screen. onResume and onPause start
 * and stop the preview, the orientation sensors, the music and any recording. Video recording goes
 * from startRecording to startRecorder, which builds a MediaRecorderWrapper with a video and an
 * audio encoder; encoder callbacks bind the video encoder to the GL renderer, and onRecordFinished
 * either reports the file or deletes it. A one-off background probe of the microphone sets
 * audioReady through TickHandler message 3, and startRecording refuses to start until that flag is
 * true.
 */
package com.brinedor.beautyui.newui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.opengl.EGL14;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brinedor.ad.NativeAdWrapper;
import com.brinedor.ad.StaticFlurryEvent;
import com.brinedor.beautyui.VideoTopContainer;
import com.brinedor.beautyui.gpuimage.sample.activity.ActivityCameraNew;
import com.brinedor.filter.SelfieFilterContainer;
import com.brinedor.music.ProduceMusicPlayManager;
import com.brinedor.selfieplus.application.VideoStickerCamApplication;
import com.brinedor.snapfilters.R;
import com.brinedor.tiezhicam.VideoGifStickerPagerAdapter;
import com.brinedor.tiezhicam.VideoGifTextModulePagerAdapter;
import com.brinedor.tiezhicam.VideoGifTypeScrollView;
import com.brinedor.tiezhicam.VideoStickerCaptureButton;
import com.brinedor.tiezhicam.VideoStickerInfo;
import com.brinedor.tiezhicam.VideoStickerSwipeFaceInfo;
import com.calmedex.model.res.TResInfo;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView;
import jp.co.cyberagent.android.gpuimage.camera.export.ULCVideoStickerGLSurfaceView;
import jp.co.cyberagent.android.gpuimage.grafika.filter.export.GPUImageBeautyFilterFactory;
import jp.co.cyberagent.android.gpuimage.render.export.BaseVideoRender;
import jp.co.cyberagent.android.gpuimage.videosticker.export.VideoStickerItemInfo;

import unnamed.UsageTracker;
import unnamed.VideoUtils;
import unnamed.PrefsHelper;
import unnamed.VideoStickerIconLoader;
import unnamed.StickerStateListener;
import unnamed.VideoStickerDownloader;
import unnamed.VideoStickerGroup;
import unnamed.StickerRepository;
import unnamed.StickerPackage;
import unnamed.CameraOrientationHelper;
import unnamed.DebugLog;
import unnamed.NetworkStatus;
import unnamed.StickerMovieDecoder;
import unnamed.AudioEncoder;
import unnamed.EncoderBase;
import unnamed.MediaRecorderWrapper;
import unnamed.VideoEncoder;
import unnamed.GifPreviewCallbacks;
import unnamed.PlaybackCallbacks;
import unnamed.StickerAudioGroup;
import unnamed.StickerAudioSet;
import unnamed.PurchaseState;
import com.bumptech.glide.Glide;
import unnamed.PermissionUtils;
import unnamed.FilterPrefs;
import unnamed.StorageDirs;
import unnamed.PermissionDialogs;
import unnamed.ImageFileUtils;
import unnamed.HostActionListener;
import unnamed.DensityUtils;
import unnamed.FilterConfig;
import unnamed.FilterConfigRepository;
import unnamed.LoadingDialog;

public class VideoGifFragment extends Fragment implements StickerMovieDecoder.MovieListener, AudioEncoder.AudioEncoderListener, GifPreviewCallbacks.PreviewListener, PlaybackCallbacks.PlaybackListener {
    /**
     * Shared formatter for output file names. The US locale keeps the digits ASCII, and the
     * pattern gives a 15-character stamp of date, a dash, then time down to seconds.
     */
    private static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
    /**
     * Audio sources in the order checkAudioRecord tries them; the first that yields an initialized
     * AudioRecord ends the search, so earlier entries take priority.
     */
    private static final int[] audioSources = {MediaRecorder.AudioSource.MIC, MediaRecorder.AudioSource.DEFAULT, MediaRecorder.AudioSource.CAMCORDER, MediaRecorder.AudioSource.VOICE_COMMUNICATION, MediaRecorder.AudioSource.VOICE_RECOGNITION};
    /**
     * True while no recorder is in flight. startRecorder clears it when it builds a recorder, and
     * onRecordFinished sets it back, so a new recording cannot start until the previous one has
     * finished.
     */
    protected boolean recorderAvailable;
    SensorEventListener sensorListener;
    /**
     * Latest accelerometer and magnetometer readings. They hold the event's own values arrays, and
     * orientation is computed only once both are non-null.
     */
    float[] gravityValues;
    float[] geomagneticValues;
    StickerStateListener stickerItemListener;
    private SelfieFilterContainer.FilterListener filterListener;
    private View.OnTouchListener touchListener;
    private GestureDetector.SimpleOnGestureListener gestureListener;
    private VideoTopContainer.TopBarListener topContainerListener;
    private StickerPackage stickerPackage;
    private MediaRecorderWrapper.CallbackProxy encoderParams;
    /**
     * Sticker id handed in through newInstance; when it is greater than zero, setupListeners looks
     * that sticker up and preselects it.
     */
    private int stickerId;
    private ULCVideoStickerGLSurfaceView cameraView;
    private TickHandler tickHandler;
    private ViewPager gifViewPager;
    private ViewPager textModuleViewPager;
    private ImageButton closeStickerButton;
    private ImageButton closeTextModuleButton;
    private Button wordFilterButton;
    private Button stickerFilterButton;
    private VideoTopContainer topContainer;
    private FrameLayout selfieLayout;
    private VideoStickerCaptureButton captureButton;
    private FrameLayout stickerLayer;
    private View switchCamView;
    private GestureDetector gestureDetector;
    private TResInfo currentSticker;
    private VideoGifStickerPagerAdapter stickerPagerAdapter;
    private VideoGifTextModulePagerAdapter textModulePagerAdapter;
    private SelfieFilterContainer filterContainer;
    private FrameLayout filterToolContainer;
    /**
     * Picks the GIF branch in onRecordStart; when false, the capture button drives MP4 recording
     * instead.
     */
    private boolean gifMode = true;

    private HostActionListener hostListener = null;
    private VideoStickerIconLoader resourceLoader;
    /**
     * Position in the camera's flash mode list; onFlash advances it and applyFlashMode turns it
     * into a mode string.
     */
    private int flashIndex = 0;

    private ImageView gifImageView;
    private MNewImageItemView switchCamButton;
    private MNewImageItemView showFilterButton;
    private LoadingDialog loadingDialog;

    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;

    private LinearLayout stickerBar;
    private VideoGifTypeScrollView stickerTypeView;
    private FrameLayout stickerContainer;
    private LinearLayout textModuleBar;
    private VideoGifTypeScrollView textModuleTypeView;
    /**
     * Scratch buffers for SensorManager: the 3x3 rotation and inclination matrices and the
     * azimuth, pitch and roll output.
     */
    float[] rotationMatrix = new float[9];
    float[] inclinationMatrix = new float[9];
    float[] orientationAngles = new float[3];
    /**
     * Length of the pitch and roll smoothing windows. With 1, each history array holds one value
     * and smoothAngle returns the current reading in whole degrees.
     */
    int smoothWindow = 1;
    private float[] pitchHistory = new float[smoothWindow];
    private float[] rollHistory = new float[smoothWindow];
    /**
     * Seconds counted by RecordTickTask since the record timer started; cancelRecordTimer sets it
     * back to zero.
     */
    private int elapsedSeconds;
    /**
     * Cleared in onPause before the recorder stops and set again in onResume; onRecordFinished
     * deletes the file instead of reporting it while this is false.
     */
    boolean isResumed;
    /**
     * System.nanoTime at the start of recording, used by stopRecording to measure length.
     */
    private long recordStartNanos;
    private Timer recordTimer;
    private RecordTickTask recordTickTask;
    private String outputPath;
    private String currentFilterName;
    /**
     * Set when a recording is too short; onRecordFinished then deletes the file. startRecording
     * clears it for each new take.
     */
    private boolean discardRecording;
    private int surfaceWidth;
    private int surfaceHeight;
    private int screenWidth;
    private int screenHeight;
    private MediaRecorderWrapper recorder;
    /**
     * When set, the next onRecordFinished only restores recorderAvailable and clears this flag,
     * skipping the save or delete handling.
     */
    protected boolean skipNextStop;
    private boolean useVideoSticker;
    /**
     * Prepared sticker sound players keyed by the decimal string of each item's a value; handed to
     * the camera view with the sticker and released by releaseStickerAudio.
     */
    private HashMap<String, MediaPlayer> mediaPlayers;
    VideoGifTypeScrollView.TypeSelectListener stickerTypeListener;
    VideoGifTypeScrollView.TypeSelectListener textTypeListener;
    /**
     * True while a panel slide animation runs; flings do not switch filters during that time, and
     * each animation's end clears it.
     */
    private boolean panelAnimating;
    ViewPager.OnPageChangeListener stickerPageListener;
    ViewPager.OnPageChangeListener textPageListener;
    /**
     * Current capture mode as toggled by the switch button; true means video capture.
     */
    private boolean videoCaptureModeFlag;
    /**
     * Receives encoder lifecycle events and attaches or detaches the video encoder on the
     * renderer.
     */
    private final EncoderBase.EncoderListener encoderListener;

    /**
     * The four orientation codes that computeOrientation returns; currentOrientation always holds
     * one of them.
     */
    private final int rotationLeft;

    private final int rotationBottom;

    private final int rotationTop;

    private final int rotationRight;

    /**
     * Last orientation code from computeOrientation, starting at rotationLeft. It also feeds back
     * into the next computation as hysteresis.
     */
    private int currentOrientation;

    /**
     * Smoothed pitch and roll in degrees, refreshed on every sensor event where a rotation matrix
     * could be computed.
     */
    private float smoothedPitch;

    private float smoothedRoll;

    private int sampleCount;
    /**
     * Result of the microphone probe, delivered by TickHandler message 3; false until that message
     * arrives, and startRecording requires it to be true.
     */
    private boolean audioReady;

    private final static java.lang.String TAG = "VideoStickerFragment";

    /**
     * Builds every listener up front. They reach views through fields, so they only work once
     * initViews has filled those fields.
     */
    public VideoGifFragment() {
        recorderAvailable = true;
        skipNextStop = false;
        useVideoSticker = true;
        mediaPlayers = new HashMap();
        gifMode = true;
        hostListener = null;
        flashIndex = 0;
        elapsedSeconds = 0;
        isResumed = true;
        recordStartNanos = 0;
        currentFilterName = "";
        discardRecording = false;
        surfaceWidth = 0;
        surfaceHeight = 0;
        screenWidth = 0;
        screenHeight = 0;
        recorder = null;
        panelAnimating = false;
        videoCaptureModeFlag = true;
        // Type-strip taps scroll the matching pager to the tapped group.
        stickerTypeListener = new VideoGifTypeScrollView.TypeSelectListener() {
            @Override
            public void onTypeSelected(boolean isNew, VideoStickerGroup group) {
                scrollStickerTo(group);
            }
        };
        textTypeListener = new VideoGifTypeScrollView.TypeSelectListener() {
            @Override
            public void onTypeSelected(boolean isNew, VideoStickerGroup group) {
                scrollTextModuleTo(group);
            }
        };
        // Keeps the type strip's highlight in step when the user swipes the sticker pager; scroll
        // and state events are ignored.
        stickerPageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int paramAnonymousInt) {
                onStickerPageSelected(paramAnonymousInt);
            }

            @Override
            public void onPageScrolled(int paramAnonymousInt1, float paramAnonymousFloat, int paramAnonymousInt2) {
            }

            @Override
            public void onPageScrollStateChanged(int paramAnonymousInt) {
            }
        };
        textPageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int paramAnonymousInt) {
                onTextPageSelected(paramAnonymousInt);
            }

            @Override
            public void onPageScrolled(int paramAnonymousInt1, float paramAnonymousFloat, int paramAnonymousInt2) {
            }

            @Override
            public void onPageScrollStateChanged(int paramAnonymousInt) {
            }
        };
        // Handles a sticker tapped in either pager. Text module items set the camera's GIF source
        // from their first group and, when a second group exists, show that group's GIF in the
        // overlay image; sticker items go through applyStickerInfo.
        stickerItemListener = new StickerStateListener() {
            @Override
            public void onStickerStateChanged(VideoStickerInfo stickerInfo, boolean fromTextModule) {
                if (fromTextModule) {
                    // A text module with no groups has nothing to show.
                    if (stickerInfo.baseInfo.groups.size() < 1) {
                        return;
                    }

                    String gifPath = stickerInfo.baseInfo.groups.get(0).path;
                    cameraView.setCurGifSource(gifPath);

                    // With only one group the overlay image is left unchanged.
                    if (stickerInfo.baseInfo.groups.size() < 2) {
                        return;
                    }
                    gifImageView.setVisibility(View.VISIBLE);
                    gifPath = stickerInfo.baseInfo.groups.get(1).path;
                    // Clears the previous image first so the old GIF does not stay visible while
                    // Glide loads the new file.
                    gifImageView.setImageResource(0);
                    // Glide decodes the file as a GIF, center-crops it, skips the fade-in and
                    // caches the source file on disk.
                    Glide.with(VideoStickerCamApplication.appContext).load(new File(gifPath)).asGif().centerCrop().dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(gifImageView);
                } else {
                    applyStickerInfo(stickerInfo);
                }
            }
        };
        // Applies a chosen filter to the camera with the level from its stored config and persists
        // the filter name, so adjustPreviewLayout can restore it on the next launch.
        this.filterListener = (new SelfieFilterContainer.FilterListener() {

            @Override
            public void onFilterSelected(GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE type, String filterName) {
                FilterConfig filterConfig = FilterConfigRepository.getInstance().findByName(filterName);

                currentFilterName = filterName;
                if (cameraView != null) {
                    cameraView.setFilterType(type);
                    // Persisting only happens with a live camera view, but currentFilterName is
                    // updated either way.
                    cameraView.setFilterLevel(filterConfig.level);
                    FilterPrefs.putString(FilterPrefs.KEY_FILTER, VideoStickerCamApplication.appContext, filterName);
                }
            }

            @Override
            public void onFilterLevelChanged(float level) {
                if (cameraView != null) {
                    cameraView.setFilterLevel(level);
                }
            }
        });
        // Forwards touches on the preview surface to the gesture detector and consumes every
        // touch, so views below never receive them.
        this.touchListener = (new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (view.getId() == R.id.videosticker_surfaceView) {
                    gestureDetector.onTouchEvent(event);
                }
                return true;
            }
        });
        this.gestureListener = (new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling must travel more than 50 px. Horizontal movement is checked first: a
                // drag from x 300 to x 200 is a left swipe and selects the next filter with true,
                // while a move to the right selects with false. Vertical up and down map the same
                // way. No switch happens while a panel is animating, and false is returned so the
                // event is not claimed as handled.
                if ((e1.getX() - e2.getX() > 50.0F) && (Math.abs(velocityX) > 0.0F) && (!panelAnimating)) {
                    filterContainer.nextOneSelected(true);
                } else if ((e2.getX() - e1.getX() > 50.0F) && (Math.abs(velocityX) > 0.0F) && (!panelAnimating)) {
                    filterContainer.nextOneSelected(false);
                } else if ((e1.getY() - e2.getY() > 50.0F) && (Math.abs(velocityY) > 0.0F) && (!panelAnimating)) {
                    filterContainer.nextOneSelected(true);
                } else if ((e2.getY() - e1.getY() > 50.0F) && (Math.abs(velocityY) > 0.0F) && (!panelAnimating)) {
                    filterContainer.nextOneSelected(false);
                }
                return false;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent paramAnonymousMotionEvent) {
                return super.onSingleTapUp(paramAnonymousMotionEvent);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent paramAnonymousMotionEvent) {
                // Manual focus is only requested for the back camera when it lacks autofocus and a
                // host is attached.
                if ((cameraView != null) && (!cameraView.isFrontFacing()) && (!cameraView.getSupportAutoFocus()) && (hostListener != null)) {
                    hostListener.onManualFocusRequested();
                }
                return true;
            }
        });
        this.topContainerListener = (new VideoTopContainer.TopBarListener() {
            @Override
            public void onClose() {
                if (getActivity() != null) {
                    // finish runs on the UI thread and only when the fragment is still attached.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getActivity().finish();
                        }
                    });
                }
            }

            @Override
            public void onSwitchCamera() {
                if (hostListener != null) {
                    hostListener.switchCamera();
                }
                // A recording in progress is abandoned on camera switch by deleting the recorder's
                // output.
                if (recorder != null) {
                    deleteRecursively(recorder.getOutputFile());
                }
            }

            @Override
            public void onFlash() {
                // On the back camera with supported modes, the index cycles through the list: with
                // three modes, index 2 wraps to 0. On the front camera it cycles modulo 3 only in
                // photo states, and applyFlashMode then hides the flash button for that camera.
                if ((cameraView.getFlashLightList().size() != 0) && (!cameraView.isFrontFacing())) {
                    flashIndex = (1 + flashIndex);
                    flashIndex %= cameraView.getFlashLightList().size();
                    applyFlashMode(flashIndex);
                } else {
                    if (((cameraView.getCaptureState() == jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINUOUS_PHOTO) || (cameraView.getCaptureState() == jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView.EnumCameraCaptureState.STATE_TAKE_PHOTO)) && (cameraView.isFrontFacing())) {
                        flashIndex = (1 + flashIndex);
                        flashIndex %= 3;
                        applyFlashMode(flashIndex);
                    }
                }
            }
        });
        // Binds a video encoder to the renderer when it is prepared and unbinds it when it stops;
        // audio encoder events are logged only.
        this.encoderListener = (new EncoderBase.EncoderListener() {
            @Override
            public void onPrepared(EncoderBase encoder) {
                Log.i(VideoGifFragment.TAG, "onPrepared:encoder=" + encoder);
                if ((encoder instanceof VideoEncoder)) {
                    attachVideoEncoder((VideoEncoder) encoder);
                }
            }

            @Override
            public void onStopped(EncoderBase encoder) {
                Log.i(VideoGifFragment.TAG, "onStopped:encoder=" + encoder);
                if ((encoder instanceof VideoEncoder)) {
                    attachVideoEncoder(null);
                }
            }
        });
        // Fixed orientation codes; the start state is rotationLeft with zero pitch and roll.
        rotationLeft = 6;
        rotationBottom = 3;
        rotationTop = 1;
        rotationRight = 8;

        currentOrientation = rotationLeft;
        smoothedPitch = 0.0F;
        smoothedRoll = 0.0F;
        sampleCount = 1;
    }

    /**
     * Dependencies are set on fields rather than a bundle, so this factory must be used before the
     * view is created: setupListeners reads resourceLoader and stickerId.
     */
    public static VideoGifFragment newInstance(StickerPackage stickerPackage, MediaRecorderWrapper.CallbackProxy encoderParams, VideoStickerIconLoader iconLoader, int stickerId) {
        VideoGifFragment fragment = new VideoGifFragment();
        fragment.resourceLoader = iconLoader;
        fragment.stickerPackage = stickerPackage;
        fragment.encoderParams = encoderParams;
        fragment.stickerId = stickerId;
        return fragment;
    }

    /**
     * Re-enables the sticker pager, which applyCurrentSticker disables while a sticker loads; the
     * change is posted to the UI thread.
     */
    @Override
    public void onStickerReady() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    gifViewPager.setClickable(true);
                }
            });
        }
    }

    @Override
    public void onPhotoCaptured(final Bitmap bitmap) {
        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ImageFileUtils.saveBitmap(bitmap, getActivity(), new ImageFileUtils.SaveCallback() {
                        @Override
                        public void onSaved(boolean saved, String path) {
                            ImageFileUtils.scanFile(path, VideoStickerCamApplication.appContext);
                            if ((saved) && (path != null) && (hostListener != null))
                                hostListener.onPhotoSaved(path);
                            // Dismisses the dialog shown by onPhotoCapture, on both success and
                            // failure.
                            dismissProgress();
                        }
                    });
                }
            });
    }

    @Override
    public void onStopPreview() {
        if (cameraView != null)
            cameraView.stopPreview();
    }

    public void onHostEvent() {
    }

    /**
     * The host activity must implement HostActionListener; if it does not, the exception is logged
     * and hostListener stays null.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_video_gif, container, false);
        rootView.setClickable(true);
        initViews(rootView);
        setupListeners();
        setupCamera();
        // A missing connection is only reported with a toast; setup continues either way.
        boolean isNetworkAvilable = DensityUtils.isNetworkConnected(VideoStickerCamApplication.appContext);
        if (!isNetworkAvilable) {
            Toast.makeText(getActivity(), R.string.network_connect_error, Toast.LENGTH_SHORT).show();
        }
        adjustPreviewLayout();
        return rootView;
    }

    /**
     * Looks up every view and hands the camera surface to the host. The host must be an
     * ActivityCameraNew, or the cast throws.
     */
    private void initViews(View rootView) {
        gifImageView = (ImageView) rootView.findViewById(R.id.showgifimageview);

        textModuleViewPager = (ViewPager) rootView.findViewById(R.id.videogiftextmoduleviewpager);
        textModuleTypeView = (VideoGifTypeScrollView) rootView.findViewById(R.id.videogiftextmoduletypeview);

        stickerContainer = (FrameLayout) rootView.findViewById(R.id.videostickercontainer);
        gifViewPager = (ViewPager) rootView.findViewById(R.id.videogifviewpager);
        wordFilterButton = (Button) rootView.findViewById(R.id.wordfilterbutton);
        stickerFilterButton = (Button) rootView.findViewById(R.id.stickerfilterbutton);
        closeStickerButton = (ImageButton) rootView.findViewById(R.id.closevideostickerbutton);
        closeTextModuleButton = (ImageButton) rootView.findViewById(R.id.closevideotextmodulebutton);

        cameraView = (ULCVideoStickerGLSurfaceView) rootView.findViewById(R.id.videosticker_surfaceView);
        cameraView.setEnableGifMode(gifMode);
        ((ActivityCameraNew) getActivity()).setCameraView(cameraView);
        showFilterButton = (MNewImageItemView) rootView.findViewById(R.id.btn_showfilterbar);
        selfieLayout = (FrameLayout) rootView.findViewById(R.id.selfie_video_layout);
        topContainer = (VideoTopContainer) rootView.findViewById(R.id.selfie_top_container);
        captureButton = (VideoStickerCaptureButton) rootView.findViewById(R.id.button_continous_record);
        stickerLayer = (FrameLayout) rootView.findViewById(R.id.videosticker_afl);
        switchCamView = rootView.findViewById(R.id.view_switchcam_use);
        filterContainer = (SelfieFilterContainer) rootView.findViewById(R.id.video_filter_container);
        filterToolContainer = (FrameLayout) rootView.findViewById(R.id.filtertoolcontianer);
        filterContainer.setFilterSeekbarIsFromCam(true);
        stickerTypeView = (VideoGifTypeScrollView) rootView.findViewById(R.id.videogiftypeview);
        stickerBar = (LinearLayout) rootView.findViewById(R.id.videostickerbar);
        textModuleBar = (LinearLayout) rootView.findViewById(R.id.videotextmodulebar);
        switchCamButton = (MNewImageItemView) rootView.findViewById(R.id.btn_switchcamphoto);

        // After 2000 ms on the main looper, the bundled asset path becomes the default GIF source
        // for the preview.
        final Handler handler=new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String stickerpath="assets/gif.mp4";

                cameraView.setCurGifSource(stickerpath);
            }
        },2000);
    }

    /**
     * The switch button shows the icon of the other mode: the photo icon while in video mode and
     * the video icon while in photo mode.
     */
    private void setCaptureMode(boolean videoMode) {
        this.videoCaptureModeFlag = videoMode;
        if (videoMode) {
            switchCamButton.setResourceID(R.drawable.btn_switch_photo, getResources().getColor(R.color.white), getResources().getColor(R.color.white));
            captureButton.setIsVideoCap(true);
            return;
        }
        switchCamButton.setResourceID(R.drawable.btn_switch_video, getResources().getColor(R.color.white), getResources().getColor(R.color.white));
        captureButton.setIsVideoCap(false);
    }

    /**
     * Copies the repository's groups into a new list so each adapter and type strip gets its own
     * list.
     */
    private ArrayList<VideoStickerGroup> buildStickerList() {
        ArrayList localArrayList = new ArrayList();
        localArrayList.addAll(StickerRepository.getInstance().videoStickerGroups);
        return localArrayList;
    }

    private ArrayList<VideoStickerGroup> buildTextModuleList() {
        ArrayList localArrayList = new ArrayList();
        localArrayList.addAll(StickerRepository.getInstance().textModuleGroups);
        return localArrayList;
    }

    /**
     * An empty message shows the default processing text with canCancel false; any other message
     * is shown as given with canCancel true. An existing dialog is dismissed first, so only one is
     * ever open, and cancelling it clears the field through dismissProgress.
     */
    public void showProgress(boolean cancelable, String message) {
        if (getActivity() == null) {
            return;
        }
        String text = getResources().getString(R.string.processing_tip);
        boolean canCancel=false;
        if (!message.equals("")) {
            text = message;
            canCancel=true;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = LoadingDialog.show(getActivity(), text, true, cancelable, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface paramAnonymousDialogInterface) {
                        dismissProgress();
                    }
                }
                , canCancel);
    }

    /**
     * Safe to call repeatedly; the dialog is dismissed once and the field nulled.
     */
    public void dismissProgress() {
        if (loadingDialog == null) {
            return;
        }
        loadingDialog.dismiss();
        loadingDialog = null;
    }

    /**
     * Highlights the type of the page now showing; positions beyond the adapter's type list are
     * ignored.
     */
    private void onStickerPageSelected(int position) {
        ArrayList typeInfos = stickerPagerAdapter.getTypeInfos();
        if (position < typeInfos.size()) {
            stickerTypeView.setmCurSelitem(((VideoStickerGroup) typeInfos.get(position)).typeId);
        }
    }

    private void onTextPageSelected(int position) {
        ArrayList typeInfos = textModulePagerAdapter.getTypeInfos();
        if (position < typeInfos.size()) {
            textModuleTypeView.setmCurSelitem(((VideoStickerGroup) typeInfos.get(position)).typeId);
        }
    }

    /**
     * Finds the page whose group has the same typeId, keeping the last match, and moves the text
     * module pager there.
     */
    private void scrollTextModuleTo(VideoStickerGroup group) {
        ArrayList typeInfos = textModulePagerAdapter.getTypeInfos();
        int index = -1;

        for (int k = 0; k < typeInfos.size(); k++) {
            if (((VideoStickerGroup) typeInfos.get(k)).typeId == group.typeId)
                index = k;
        }
        if (index > 0)
            this.textModuleViewPager.setCurrentItem(index);
    }

    /**
     * Same lookup as scrollTextModuleTo, applied to the GIF sticker pager.
     */
    private void scrollStickerTo(VideoStickerGroup videoStickerGroup) {
        ArrayList typeInfos = stickerPagerAdapter.getTypeInfos();
        int index = -1;

        for (int k = 0; k < typeInfos.size(); k++) {
            if (((VideoStickerGroup) typeInfos.get(k)).typeId == videoStickerGroup.typeId)
                index = k;
        }
        if (index > 0)
            gifViewPager.setCurrentItem(index);
    }

    /**
     * Switches the active sticker. The previous VideoStickerInfo is reset first. A new
     * VideoStickerInfo is applied on the UI thread; a swipe-face sticker is only stored, and asks
     * the host for a gallery photo when its use is GALLERY; null clears the sticker. Any other
     * type leaves currentSticker unchanged. The capture button always receives the given info.
     */
    private void applyStickerInfo(TResInfo stickerInfo) {
        stickerTypeView.removeAllTypeSelected();
        if ((currentSticker != null) && ((currentSticker instanceof VideoStickerInfo))) {
            ((VideoStickerInfo) currentSticker).baseInfo.reset();
        }
        if (stickerInfo != null) {
            if ((stickerInfo instanceof VideoStickerInfo)) {
                currentSticker = stickerInfo;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        applyCurrentSticker();
                    }
                });
            } else if ((stickerInfo instanceof VideoStickerSwipeFaceInfo)) {
                currentSticker = stickerInfo;

                if (((VideoStickerSwipeFaceInfo) currentSticker).mCurInfoUse == VideoStickerSwipeFaceInfo.INFO_USE.GALLERY) {
                    hostListener.selectCamPhoto(ActivityCameraNew.SELECT_CAM_PHOTO_USE.STICKER_SWIPEFACE);
                }
            }
        } else {
            currentSticker = null;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    applyCurrentSticker();
                }
            });
        }
        if (captureButton != null)
            captureButton.setmCurStickerInfo(stickerInfo);
    }

    /**
     * Slides a bar down out of view over 300 ms by its own height, or by 84 dp when it has not
     * been measured yet. Once the animation ends, a negative bottom margin holds the position and
     * both the bar and the sticker container become GONE. If neither is visible, only the button
     * states and the GIF overlay are reset.
     */
    private void hideBar(final View view) {
        gifImageView.setVisibility(View.GONE);
        if (view == stickerBar) {
            stickerFilterButton.setSelected(false);
        } else if (view == textModuleBar) {
            wordFilterButton.setSelected(false);
        }
        if (view.getVisibility() != View.VISIBLE && stickerContainer.getVisibility() != View.VISIBLE) {
            return;
        }
        view.clearAnimation();
        int translate = 0;
        if (view.getHeight() == 0) {
            translate = DensityUtils.dip2px(VideoStickerCamApplication.appContext, 84.0F);
        } else {
            translate = view.getHeight();
        }

        // For a bar measured at 252 px, this moves it 252 px down, and the end handler then sets
        // the bottom margin to -252.
        TranslateAnimation tran = new TranslateAnimation(0, 0, 0, translate);
        tran.setDuration(300);
        tran.setFillEnabled(true);
        // Fill-after keeps the bar at its end position until the end handler swaps the transform
        // for a real margin.
        tran.setFillAfter(true);
        final int finalTranslate = translate;
        tran.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) stickerBar.getLayoutParams();
                params.gravity = Gravity.BOTTOM;
                params.bottomMargin = -finalTranslate;
                view.setLayoutParams(params);
                panelAnimating = false;
                view.setVisibility(View.GONE);
                stickerContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(tran);
        panelAnimating = true;
    }

    /**
     * Parks the bar just below its final spot with a negative margin, then slides it up by the
     * sticker bar's height. At the end the margin goes to 0 and the animation is cleared, so the
     * layout itself holds the final position.
     */
    private void showBar(final View view) {
        if (view == stickerBar) {
            stickerFilterButton.setSelected(true);
        } else if (view == textModuleBar) {
            wordFilterButton.setSelected(true);
        }
        // An already visible bar only has its button selected, with no new animation.
        if (view.getVisibility() == View.VISIBLE) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.gravity = Gravity.BOTTOM;
        params.bottomMargin = -(view.getHeight() == 0 ? DensityUtils.dip2px(VideoStickerCamApplication.appContext, 84.0F) : view.getHeight());
        view.setLayoutParams(params);
        stickerContainer.setVisibility(View.VISIBLE);
        view.clearAnimation();
        int translate = (stickerBar.getHeight() == 0 ? DensityUtils.dip2px(VideoStickerCamApplication.appContext, 84.0F) : stickerBar.getHeight());

        TranslateAnimation tran = new TranslateAnimation(0, 0, 0, -translate);
        tran.setDuration(300);
        tran.setFillEnabled(true);
        tran.setFillAfter(true);
        tran.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
                params.gravity = Gravity.BOTTOM;
                params.bottomMargin = 0;
                view.setLayoutParams(params);
                panelAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(tran);
        panelAnimating = true;
    }

    /**
     * Slides the filter panel 55 dp down and leaves it INVISIBLE with a -55 dp margin, the same
     * resting state that adjustPreviewLayout sets up.
     */
    private void hideFilterPanel() {
        showFilterButton.setSelected(false);
        if (filterContainer.getVisibility() != View.VISIBLE) {
            return;
        }

        filterContainer.clearAnimation();
        int translate = DensityUtils.dip2px(VideoStickerCamApplication.appContext, 55.0F);

        TranslateAnimation tran = new TranslateAnimation(0, 0, 0, translate);
        tran.setDuration(300);
        tran.setFillEnabled(true);
        tran.setFillAfter(true);
        tran.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                filterContainer.clearAnimation();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) filterContainer.getLayoutParams();
                params.gravity = Gravity.BOTTOM;
                params.bottomMargin = -DensityUtils.dip2px(VideoStickerCamApplication.appContext, 55.0F);
                filterContainer.setLayoutParams(params);
                panelAnimating = false;
                filterContainer.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        filterContainer.startAnimation(tran);
        panelAnimating = true;
    }

    /**
     * Reverses hideFilterPanel: the panel becomes visible at its parked margin, slides 55 dp up,
     * and then takes a zero margin.
     */
    private void showFilterPanel() {
        showFilterButton.setSelected(true);
        if (filterContainer.getVisibility() == View.VISIBLE) {
            return;
        }
        filterContainer.setVisibility(View.VISIBLE);
        filterContainer.clearAnimation();

        int translate = DensityUtils.dip2px(VideoStickerCamApplication.appContext, 55.0F);

        TranslateAnimation tran = new TranslateAnimation(0, 0, 0, -translate);
        tran.setDuration(300);
        tran.setFillEnabled(true);
        tran.setFillAfter(true);
        tran.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                filterContainer.clearAnimation();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) filterContainer.getLayoutParams();
                params.gravity = Gravity.BOTTOM;
                params.bottomMargin = 0;
                filterContainer.setLayoutParams(params);
                panelAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        filterContainer.startAnimation(tran);
        panelAnimating = true;
    }

    /**
     * Reads the window's display size in pixels into the screen fields; nothing happens when the
     * fragment is detached.
     */
    private void readScreenSize() {
        if (getActivity() != null) {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }
    }

    /**
     * Creates the gesture detector and tickHandler here. tickHandler must exist before the audio
     * probe scheduled below reports its result a second later. The preview starts in the
     * prepare-continuous-record state, and the fragment registers itself for sticker and render
     * callbacks.
     */
    private void setupCamera() {
        this.gestureDetector = new GestureDetector(VideoStickerCamApplication.appContext, this.gestureListener);
        this.tickHandler = new TickHandler();

        cameraView.setUseAutoFocus(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            cameraView.setAutoFocusCallBack(new Camera.AutoFocusMoveCallback() {
                @Override
                public void onAutoFocusMoving(boolean start, Camera camera) {
                }
            });
        }
        readScreenSize();
        setupCameraPreview(screenWidth, screenHeight, CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD);
        scheduleAudioCheck();
        cameraView.setStickerCallBack(this);
        cameraView.setRenderCallBack(this);
        cameraView.setWaterMarkPath("faceswap/watermark.png");
    }

    /**
     * Order of steps: background music stops, the previous sticker's players are released, then
     * the new sticker's music starts. A VideoStickerInfo then gets its players prepared, its
     * filter applied and its data passed to the camera view with the player map. The pager stays
     * unclickable until onStickerReady.
     */
    private void applyCurrentSticker() {
        stopBackgroundMusic();
        releaseStickerAudio();
        playStickerMusic();
        if (currentSticker != null) {
            if (currentSticker instanceof VideoStickerInfo) {
                prepareStickerAudio(((VideoStickerInfo) currentSticker).baseInfo);
                cameraView.setFilterType(((VideoStickerInfo) currentSticker).mFilterType);
                cameraView.setFilterLevel(((VideoStickerInfo) currentSticker).mFilterLevel);

                gifViewPager.setClickable(false);
                cameraView.setCurVideoStickerInfo(((VideoStickerInfo) currentSticker).baseInfo, mediaPlayers);
                if (!NetworkStatus.getInstance().isConnected())
                    Toast.makeText(getContext(), "Network seems to have problems, please wait a moment and retry", Toast.LENGTH_SHORT).show();
            }
        } else {
            gifViewPager.setClickable(false);
            cameraView.setCurVideoStickerInfo(null, null);
        }
    }

    /**
     * Builds one prepared player per audio item that passes the q check, using r as the data
     * source. Each player is started and paused at once so later playback can resume it. An item
     * with a value of 12 is stored under the key "12".
     */
    private void prepareStickerAudio(StickerAudioSet tStickerMusic) {
        mediaPlayers.clear();
        if ((tStickerMusic == null) || (tStickerMusic.groups == null)) {
            return;
        }

        for (int i = 0; i < tStickerMusic.groups.size(); i++) {
            StickerAudioGroup localTStickerMusicGroup = tStickerMusic.groups.get(i);
            for (int k = 0; k < localTStickerMusicGroup.items.size(); k++) {
                VideoStickerItemInfo localVideoStickerItemInfo = localTStickerMusicGroup.items.get(k);
                if (localVideoStickerItemInfo.q) {
                    MediaPlayer localMediaPlayer = new MediaPlayer();
                    try {
                        localMediaPlayer.setDataSource(localVideoStickerItemInfo.r);
                        localMediaPlayer.prepare();
                        localMediaPlayer.start();
                        localMediaPlayer.pause();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A file that cannot be played gets no player.
                        localMediaPlayer.release();
                        continue;
                    }
                    mediaPlayers.put(String.format("%d", new Object[]{localVideoStickerItemInfo.a}), localMediaPlayer);
                }
            }
        }
    }

    /**
     * Stops and releases every player, then empties the map so the camera view's next sticker
     * starts with no players.
     */
    private void releaseStickerAudio() {
        Iterator localIterator = mediaPlayers.keySet().iterator();
        while (localIterator.hasNext()) {
            MediaPlayer localMediaPlayer = mediaPlayers.get(localIterator.next());
            if (localMediaPlayer != null) {
                localMediaPlayer.stop();
                localMediaPlayer.release();
            }
        }
        mediaPlayers.clear();
    }

    private void stopBackgroundMusic() {
        ProduceMusicPlayManager.getInstance(VideoStickerCamApplication.appContext).stop();
    }

    /**
     * Only a VideoStickerInfo that reports music plays it; the file's duration is measured first
     * and passed to the music manager, cast to int, with 0 as the preceding argument.
     */
    private void playStickerMusic() {
        if ((currentSticker instanceof VideoStickerInfo))
        {
            VideoStickerInfo info=(VideoStickerInfo) currentSticker;
            if ((currentSticker != null) && (info.baseInfo.hasMusic))
            {
                long duration = VideoUtils.getDuration(VideoStickerCamApplication.appContext, info.baseInfo.musicPath);
                ProduceMusicPlayManager.getInstance(VideoStickerCamApplication.appContext).play(info.baseInfo.musicPath, true, ProduceMusicPlayManager.MUSICTYPE.LOCAL, 0, (int) duration);
            }
        }
    }

    /**
     * Wires the GIF sticker pager and text module pager to their type lists and to
     * stickerItemListener; a list with exactly one group hides its type strip. It also configures
     * the capture button, preselects stickerId when given, and connects the panel buttons.
     */
    private void setupListeners() {
        // Tapping the dimmed area behind a bar closes both the sticker bar and the text module
        // bar.
        this.stickerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideBar(stickerBar);
                hideBar(textModuleBar);
            }
        });
        ArrayList sticktypelist = buildStickerList();
        if (sticktypelist.size() == 1) {
            stickerTypeView.setVisibility(View.GONE);
        } else {
            stickerTypeView.setVisibility(View.VISIBLE);
        }
        stickerPagerAdapter = new VideoGifStickerPagerAdapter(resourceLoader, sticktypelist, stickerItemListener);
        gifViewPager.setAdapter(stickerPagerAdapter);
        gifViewPager.setOnPageChangeListener(stickerPageListener);

        ArrayList texttypelist = buildTextModuleList();
        if (texttypelist.size() == 1) {
            textModuleTypeView.setVisibility(View.GONE);
        } else {
            textModuleTypeView.setVisibility(View.VISIBLE);
        }
        textModulePagerAdapter = new VideoGifTextModulePagerAdapter(resourceLoader, texttypelist, stickerItemListener);
        textModuleViewPager.setAdapter(textModulePagerAdapter);
        textModuleViewPager.setOnPageChangeListener(textPageListener);


        // Buttons start in video mode: the switch button shows the photo icon, and the capture
        // button is in video mode with click capture on.
        logCaptureState(CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD);
        switchCamButton.setResourceID(R.drawable.btn_switch_photo, getResources().getColor(R.color.white), getResources().getColor(R.color.white));
        switchCamButton.setImageViewPadding(10);
        showFilterButton.setResourceID(R.drawable.btn_vid_filter_l, 0xFFFFCA00, getResources().getColor(R.color.white));
        showFilterButton.setImageViewPadding(10);
        showFilterButton.setSelected(false);
        // The filter panel starts GONE; adjustPreviewLayout later parks it off-screen as
        // INVISIBLE.
        filterContainer.setVisibility(View.GONE);
        captureButton.setClickCap(true);
        captureButton.setIsVideoCap(true);
        captureButton.setListener(new VideoStickerCaptureButton.VideoStickerCaptureButtonListener() {

            @Override
            public void onPhotoCapture() {
                Log.e(VideoGifFragment.TAG, "VideoStickerCaptureButton  CaptureClicked");
                showProgress(false, "");

                cameraView.setCapturePhoto(true);

                if (getActivity() != null) {
                    PrefsHelper.putBoolean(getActivity(), "isfirstuse", false);
                }
            }

            @Override
            public void onRecordStop() {
                Log.e(VideoGifFragment.TAG, "VideoStickerCaptureButton  endCapture");
                if (cameraView.getCaptureState() == CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD) {
                    stopRecording();
                }
                if (getActivity() != null) {
                    PrefsHelper.putBoolean(getActivity(), "isfirstuse", false);
                }
                switchCamButton.setEnabled(true);
                cameraView.notifyFinishCaptureGif();
            }

            @Override
            public void onRecordStart() {
                Log.e(VideoGifFragment.TAG, "VideoStickerCaptureButton startCapture");
                if (gifMode) {
                    // The GIF goes into the app media directory under a timestamped name; on
                    // completion it is added to the media index and handed to the host on the UI
                    // thread.
                    final String gifPath = new File(StorageDirs.getMediaDir(VideoStickerCamApplication.appContext).toString(), newGifFileName()).toString();
                    cameraView.notifyStartCaptureGif(gifPath, 2.0f);
                    cameraView.setGifCaptureCallback(new ULCVideoStickerGLSurfaceView.GifCaptureCallback() {
                        @Override
                        public void onGifCaptured() {
                            if(getActivity()!=null){
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ImageFileUtils.scanFile(gifPath, VideoStickerCamApplication.appContext);
                                        Toast.makeText(VideoStickerCamApplication.appContext, "gif success", Toast.LENGTH_SHORT).show();
                                        if (hostListener != null)
                                            hostListener.onGifSaved(gifPath);
                                    }
                                });
                            }

                        }
                    });
                } else {
                    // Video mode starts recording only from the prepare state. Camera switching
                    // stays disabled until onRecordStop.
                    if (cameraView.getCaptureState() == CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD) {
                        startRecording();
                    }
                    switchCamButton.setEnabled(false);
                }
            }

            @Override
            public void onStickerTap() {
            }
        });
        // A preselected sticker that still needs its resources shows a cancellable loading dialog
        // and starts a download; otherwise it is applied at once.
        if (this.stickerId > 0) {
            currentSticker = StickerRepository.getInstance().findSticker(stickerId);
            if (currentSticker != null) {
                // The repository result is cast to VideoStickerInfo, so a preselected id must
                // refer to that type.
                if (((VideoStickerInfo) currentSticker).needLoad) {
                    showProgress(true, getResources().getString(R.string.loading));
                    VideoStickerDownloader.getInstance().download((VideoStickerInfo) currentSticker);
                } else {
                    applyStickerInfo(currentSticker);
                }
            } else {
                currentSticker = StickerRepository.getInstance().findSticker(this.stickerId);
                if (currentSticker != null)
                    applyStickerInfo(currentSticker);
            }
        }
        this.topContainer.setListener(this.topContainerListener);
        this.cameraView.setOnTouchListener(this.touchListener);
        this.filterContainer.setListener(this.filterListener);
        // Each tap flips between video and photo capture and updates the button icons.
        this.switchCamButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoCaptureModeFlag = !videoCaptureModeFlag;
                setCaptureMode(videoCaptureModeFlag);
            }
        });
        this.showFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's selected state tracks whether the filter panel is shown, so it
                // serves as the toggle.
                if (!showFilterButton.isSelected()) {
                    showFilterPanel();
                } else {
                    hideFilterPanel();
                }
            }
        });

        // The type strips get their own copies of the group lists, separate from the adapters'
        // lists.
        this.stickerTypeView.fillData(buildStickerList(), this.stickerTypeListener);
        this.textModuleTypeView.fillData(buildTextModuleList(), this.textTypeListener);
        this.showFilterButton.setSelected(false);

        closeStickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideBar(stickerBar);
            }
        });

        stickerFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening either bar also hides the filter panel, so the two never show together.
                showBar(stickerBar);
                hideFilterPanel();
            }
        });

        wordFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBar(textModuleBar);
                hideFilterPanel();
            }
        });

        closeTextModuleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideBar(textModuleBar);
            }
        });
    }

    /**
     * Sets the capture state and a 1:1 preview ratio before sizing the preview to the given
     * dimensions; does nothing before the camera view exists.
     */
    public void setupCameraPreview(int width, int height, CameraGLSurfaceView.EnumCameraCaptureState captureState) {
        if (cameraView == null)
            return;
        cameraView.setCaptureState(captureState);
        cameraView.setPreviewRatio(CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one);
        cameraView.initCameraPreviewSize(width, height);
    }

    public void setSwitchCamVisibility(int visibility) {
        if (switchCamView != null) {
            switchCamView.setVisibility(visibility);
        }
    }

    public void refreshFlashMode() {
        applyFlashMode(flashIndex);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleanup on destroy closes any dialog, clears pending downloads and releases background
        // and sticker audio.
        dismissProgress();
        VideoStickerDownloader.getInstance().clearAll();
        stopBackgroundMusic();
        releaseStickerAudio();
    }

    @Override
    public void onPause() {
        super.onPause();
        // isResumed must be cleared before stopRecorder below. The resulting onRecordFinished
        // then treats the file as interrupted and deletes it instead of reporting it as saved.
        isResumed = false;
        if (cameraView != null) {
            cameraView.pauseAll();
        }
        ProduceMusicPlayManager.getInstance(VideoStickerCamApplication.appContext).pause();
        stopRecorder();
        unregisterSensors();
    }

    @Override
    public void onResume() {
        long t1 = System.currentTimeMillis();
        // The camera display orientation is set before super.onResume, from the activity's
        // rotation and which camera faces forward.
        cameraView.setCamDisplayOrientation(CameraOrientationHelper.getDisplayOrientation(getActivity(), cameraView.isFrontFacing()));
        super.onResume();
        registerSensors();

        // The capture button is reset with a total time of 6000, and camera switching is allowed
        // again after any interrupted recording.
        captureButton.resetButton();
        captureButton.setTotaltime(6000);
        switchCamButton.setEnabled(true);
        isResumed = true;
        cameraView.setUseVideoSticker(useVideoSticker);
        // The watermark is drawn according to the purchase state read on each resume.
        cameraView.setEnableWaterMark(PurchaseState.isWatermarkShown());
        long t2 = System.currentTimeMillis();
        DebugLog.log(TAG, "t2-t1 :" + (t2 - t1));


        // Resume and preview start are timed between t2 and t3 in the debug log.
        cameraView.resumeAll();
        cameraView.startPreview();
        long t3 = System.currentTimeMillis();
        DebugLog.log(TAG, "t3-t2 :" + (t3 - t2));

        cameraView.setRotation(cameraView.isFrontFacing(), false);

        cameraView.setIsTakingPhoto(false);
        applyFlashMode(flashIndex);
        ProduceMusicPlayManager.getInstance(VideoStickerCamApplication.appContext).resume();
        long t4 = System.currentTimeMillis();
        DebugLog.log(TAG, "t4-t3 :" + (t4 - t3));

        // The pager becomes clickable again in case a sticker load was pending when the fragment
        // paused.
        gifViewPager.setClickable(true);
    }

    /**
     * Gets both sensors and registers one new listener for both at UI rate; onPause removes it
     * through unregisterSensors.
     */
    private void registerSensors() {
        this.sensorManager = ((SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE));
        this.accelerometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        this.magnetometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        this.sensorListener = new SensorEventListener() {
            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }

            @Override
            public void onSensorChanged(SensorEvent event) {
                if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
                    VideoGifFragment.this.gravityValues = event.values;
                if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
                    VideoGifFragment.this.geomagneticValues = event.values;
                if ((VideoGifFragment.this.gravityValues != null) && (VideoGifFragment.this.geomagneticValues != null)) {
                    // getRotationMatrix returns false when it cannot derive a matrix from the
                    // readings; orientation is then left unchanged.
                    boolean bool = SensorManager.getRotationMatrix(VideoGifFragment.this.rotationMatrix, VideoGifFragment.this.inclinationMatrix, VideoGifFragment.this.gravityValues, VideoGifFragment.this.geomagneticValues);
                    if (bool) {
                        // getOrientation fills azimuth, pitch and roll in radians; indexes 1 and 2
                        // give pitch and roll, which are smoothed before the orientation code is
                        // recomputed.
                        SensorManager.getOrientation(VideoGifFragment.this.rotationMatrix, VideoGifFragment.this.orientationAngles);
                        VideoGifFragment.this.smoothedPitch = VideoGifFragment.this.smoothAngle(VideoGifFragment.this.orientationAngles[1], VideoGifFragment.this.pitchHistory);
                        VideoGifFragment.this.smoothedRoll = VideoGifFragment.this.smoothAngle(VideoGifFragment.this.orientationAngles[2], VideoGifFragment.this.rollHistory);
                        VideoGifFragment.this.currentOrientation = VideoGifFragment.this.computeOrientation();
                    }
                }
            }
        };
        sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(sensorListener, magnetometer, SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * Each sensor is removed only when the listener and that sensor exist; sensorManager is set by
     * registerSensors.
     */
    private void unregisterSensors() {
        if ((sensorListener != null) && (accelerometer != null)) {
            sensorManager.unregisterListener(sensorListener, accelerometer);
        }

        if ((sensorListener != null) && (magnetometer != null)) {
            sensorManager.unregisterListener(sensorListener, magnetometer);
        }
    }

    /**
     * Converts radians to rounded degrees, shifts the history left while summing the kept entries,
     * stores the new value last, and returns the window mean. With a window of 3 and history
     * [10,20,30], a new 40 gives history [20,30,40] and returns (20+30+40)/3 = 30.
     */
    private float smoothAngle(float radians, float[] history) {
        float degrees = Math.round(Math.toDegrees(radians));
        float sum = 0.0F;
        for (int k = 1; k < smoothWindow; k++) {
            history[(k - 1)] = history[k];
            sum += history[k];
        }
        history[(smoothWindow - 1)] = degrees;
        return (sum + degrees) / smoothWindow;
    }

    /**
     * Orientation with hysteresis. While in left or right, a roll within ±30 degrees keeps left or
     * right, chosen by the sign of pitch. Otherwise a pitch of at least 30 degrees in magnitude
     * picks left or right, and anything else picks bottom for positive roll and top otherwise.
     * Examples: in top with pitch 10 and roll 45, the result is bottom; in left with roll 20 and
     * pitch 5, it becomes right.
     */
    private int computeOrientation() {
        if (((currentOrientation == rotationLeft) || (this.currentOrientation == rotationRight)) && (this.smoothedRoll > -30.0F) && (this.smoothedRoll < 30.0F)) {
            if (this.smoothedPitch > 0.0F)
                return rotationRight;
            return rotationLeft;
        }

        if (Math.abs(this.smoothedPitch) >= 30.0F) {
            if (this.smoothedPitch > 0.0F)
                return rotationRight;
            return rotationLeft;
        }

        if (this.smoothedRoll > 0.0F)
            return rotationBottom;
        return rotationTop;
    }

    /**
     * While continuous recording runs, volume keys adjust the music stream.
     */
    public void onVolumeKeyPressed(int keyCode) {
        cameraView.getCaptureState();
        if ((cameraView != null) && (cameraView.getCaptureState() == CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD) && ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) || (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode == KeyEvent.KEYCODE_VOLUME_MUTE)))
            getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    private void startRecording() {
        // Without a successful audio probe, recording does not start and a permission dialog is
        // shown.
        if (!audioReady) {
            PermissionUtils.showPermissionDialog(getActivity(), new PermissionDialogs.PermissionCallback() {
                @Override
                public void onDismissed() {
                }
            });
            return;
        }

        // Each take gets a fresh timestamped MP4 path, a new start time and a cleared discard flag
        // before the recorder is built.
        outputPath = new File(StorageDirs.getMediaDir(VideoStickerCamApplication.appContext).toString(), newVideoFileName()).toString();
        recordStartNanos = System.nanoTime();
        discardRecording = false;
        EnumRecordResult result = startRecorder(outputPath);
        switch (result) {
            // Only success switches the camera into continuous-record state and starts a timer
            // that ticks at once and then every 1000 ms.
            case RESULT_SUCCESS:
                cameraView.setCaptureState(CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD);
                logCaptureState(CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD);
                recordTimer = new Timer();
                recordTickTask = new RecordTickTask();
                recordTimer.schedule(recordTickTask, 0L, 1000L);
                break;
            case RESULT_FAIL_NOT_PREPARE:
                break;
            // This result comes from startRecorder when prepare reports false.
            case RESULT_FAIL_PERMISSION_DENY:
                Toast.makeText(VideoStickerCamApplication.appContext, R.string.record_fail_toast, Toast.LENGTH_SHORT).show();
                break;
            case RESULT_FAIL_UNKOWN:
                break;
            default:
                break;
        }
    }


    /**
     * Cancels the Timer and its task and resets the second counter; each field is nulled so a
     * repeat call does nothing.
     */
    private void cancelRecordTimer() {
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
        if (recordTickTask != null) {
            recordTickTask.cancel();
            recordTickTask = null;
        }
        elapsedSeconds = 0;
    }

    private void stopRecording() {
        long elapsedNanos = System.nanoTime() - recordStartNanos;
        // Recordings shorter than 500,000,000 ns (0.5 s) are flagged for discard before the
        // recorder stops. onRecordFinished then deletes the file and restores the capture state.
        if (elapsedNanos < 500000000L) {
            discardRecording = true;
            stopRecorder();
            Toast.makeText(VideoStickerCamApplication.appContext, R.string.video_too_short, Toast.LENGTH_SHORT).show();
            return;
        }
        // A take of 0.5 s or longer stops the recorder, returns the camera to the prepare state
        // and adds the file to the media index.
        stopRecorder();
        cameraView.setCaptureState(CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD);
        logCaptureState(CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD);
        ImageFileUtils.scanFile(outputPath, VideoStickerCamApplication.appContext);
    }

    /**
     * Waits one second on the calling thread's looper before launching the background microphone
     * probe.
     */
    private void scheduleAudioCheck() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkAudioRecord(tickHandler);
            }
        }, 1000L);
    }

    // Probes the audio sources on a background thread and reports to the handler whether recording audio works.
    private boolean checkAudioRecord(final TickHandler handler) {
        // The probe runs off the UI thread because opening and reading AudioRecord can block. Its
        // result always arrives as message 3 on the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AudioRecord record = null;
                for (int source : audioSources) {
                    try {
                        // Each source is tried with 44100 Hz mono 16-bit PCM and a 25600-byte
                        // buffer; a record that is not initialized counts as failure, and the next
                        // source is tried.
                        record = new AudioRecord(source, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 25600);
                        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                            record = null;
                        }
                    } catch (Exception e) {
                        record = null;
                    }
                    if (record != null) {
                        break;
                    }
                }
                // No usable source reports false at once, before any read is attempted.
                if (record == null && handler != null) {
                    handler.sendMessage(handler.obtainMessage(3, Boolean.valueOf(false)));
                    return;
                }
                boolean audioAvailable = false;
                try {
                    ByteBuffer buffer = ByteBuffer.allocateDirect(1024);
                    try {
                        // If startRecording throws, the return still passes through the outer
                        // finally, which releases the record and reports false.
                        record.startRecording();
                    } catch (Exception e) {
                        return;
                    }
                    boolean readOk = true;
                    try {
                        buffer.clear();
                        // One read of up to 1024 bytes into a direct buffer; a negative count
                        // marks the microphone as unusable.
                        if (record.read(buffer, 1024) < 0) {
                            readOk = false;
                        }
                    } catch (Exception e) {
                        readOk = false;
                    } finally {
                        buffer.clear();
                        record.stop();
                    }
                    audioAvailable = readOk;
                } catch (Exception e) {
                    audioAvailable = false;
                } finally {
                    record.release();
                    if (handler != null) {
                        handler.sendMessage(handler.obtainMessage(3, Boolean.valueOf(audioAvailable)));
                    }
                }
            }
        }).start();
        // Always returns true; the real result arrives asynchronously through the handler.
        return true;
    }

    protected EnumRecordResult startRecorder(String outputpath) {
        // A new recorder is created only when none exists and the previous one has reported
        // onRecordFinished. recorderAvailable goes false here and true again only in that
        // callback, so a second start before the stop callback returns RESULT_FAIL_NOT_PREPARE.
        if (recorder == null && recorderAvailable) {
            try {
                // The video encoder is constructed with height and width from the camera view plus
                // encoderParams, and the audio encoder with this fragment as its listener; both
                // are given the recorder, and no reference to them is kept here.
                recorder = new MediaRecorderWrapper(outputpath, encoderParams);
                recorderAvailable = false;
                new VideoEncoder(recorder, encoderListener, cameraView.mVideoHeight, cameraView.mVideoWidth, true, encoderParams);
                new AudioEncoder(recorder, encoderListener, this);
                // prepare reports false, stored as isEnoughDiskSpace, and the start is then
                // abandoned.
                boolean isEnoughDiskSpace = recorder.prepare();
                if (isEnoughDiskSpace == false) {
                    // The encoders are stopped and the recorder dropped; onRecordFinished then
                    // makes the next start possible.
                    stopRecorder();
                    return EnumRecordResult.RESULT_FAIL_PERMISSION_DENY;
                } else {
                    // Recording starts before encoding; both run only after a successful prepare.
                    recorder.startRecording();
                    recorder.startEncoding();
                }
            } catch (IOException e) {
                return EnumRecordResult.RESULT_FAIL_UNKOWN;
            }
            return EnumRecordResult.RESULT_SUCCESS;
        }
        return EnumRecordResult.RESULT_FAIL_NOT_PREPARE;
    }

    /**
     * Returns true when a recorder existed and its stop call did not throw. The field is nulled
     * either way on success, but a new one can only be built after onRecordFinished sets
     * recorderAvailable again.
     */
    protected boolean stopRecorder() {
        try {
            if (recorder != null) {
                recorder.stopRecording();
                recorder = null;
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    public void onRecordFinished(boolean recordStopped) {
        // recorderAvailable is restored before anything else, so a new recording can start even
        // when the rest of the handling is skipped.
        this.recorderAvailable = true;
        if (this.skipNextStop) {
            this.skipNextStop = false;
            return;
        }

        CameraGLSurfaceView.EnumCameraCaptureState captureState = cameraView.getCaptureState();
        // Save or delete handling only applies in the two continuous-record states; the record
        // timer is cancelled in both.
        if ((captureState == CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD) || (captureState == CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD)) {
            cancelRecordTimer();
            // With recordStopped true, the file is neither reported nor deleted.
            if (recordStopped) {
                return;
            }
            // Too-short or interrupted takes are deleted, the media index is rescanned so it
            // forgets the path, and the camera returns to the prepare state.
            if ((this.discardRecording) || !this.isResumed) {
                deleteRecursively(new File(this.outputPath));
                ImageFileUtils.scanFile(this.outputPath, VideoStickerCamApplication.appContext);
                cameraView.setCaptureState(CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD);
                logCaptureState(CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD);
            } else {
                if (hostListener != null) {
                    this.hostListener.onVideoSaved(this.outputPath);
                }
                // Analytics use the language as the key: "Chinese" for Simplified Chinese,
                // otherwise "English". The value is "videosticker_" plus the sticker's resId, such
                // as "videosticker_25", or "videosticker_0" with no sticker; swipe-face stickers
                // use their strName instead.
                String language = "Chinese";
                if (!DensityUtils.isSimplifiedChinese()) {
                    language = "English";
                }
                if (currentSticker == null) {
                    UsageTracker.logEvent(VideoStickerCamApplication.appContext, "VideostickerSave", "videosticker_0");
                    Map map = new HashMap();
                    map.put(language, "videosticker_0");
                    StaticFlurryEvent.logEvent("Videosticker_Playvideo", map);
                } else {
                    UsageTracker.logEvent(VideoStickerCamApplication.appContext, "VideostickerSave", "videosticker_" + String.valueOf(this.currentSticker.resId));
                    Map localHashMap = new HashMap();
                    if ((this.currentSticker instanceof VideoStickerSwipeFaceInfo)) {
                        localHashMap.put(language, ((VideoStickerSwipeFaceInfo) this.currentSticker).strName);
                    } else {
                        localHashMap.put(language, "videosticker_" + this.currentSticker.resId);
                    }
                    StaticFlurryEvent.logEvent("Videosticker_Playvideo", localHashMap);
                }
            }
        }
    }

    private void logCaptureState(CameraGLSurfaceView.EnumCameraCaptureState captureState) {
        switch (captureState.ordinal()) {
        }

    }

    /**
     * Sets the renderer's encoder on the GL thread. EGL14.eglGetCurrentContext returns the context
     * current on the calling thread, so the encoder must get the renderer's own context there to
     * share its texture. Passing null detaches the encoder.
     */
    public void attachVideoEncoder(VideoEncoder encoder) {
        final BaseVideoRender rendererFinal = (BaseVideoRender) cameraView.getRender();
        final VideoEncoder videoEncoderFinal = encoder;
        cameraView.queueEvent(new Runnable() {
            @Override
            @SuppressLint({"NewApi"})
            public void run() {
                // The renderer object serves as the lock, so the encoder swap does not interleave
                // with other code synchronized on it.
                synchronized (rendererFinal) {
                    if (videoEncoderFinal != null) {
                        videoEncoderFinal.setEglContext(EGL14.eglGetCurrentContext(), rendererFinal.getTextureId());

                    }
                    rendererFinal.encoder = videoEncoderFinal;
                    return;
                }
            }
        });
    }

    /**
     * Front camera hides the flash button. On the back camera, an index inside the supported list
     * sets the icon and the camera mode from that entry's string, with "torch" sharing the "on"
     * icon; an out-of-range index changes nothing.
     */
    public void applyFlashMode(int index) {
        ArrayList flashModes = cameraView.getFlashLightList();
        if (cameraView.isFrontFacing()) {
            topContainer.setFlashState(View.GONE, R.drawable.btn_cameraflash_off_l);
        } else if ((!cameraView.isFrontFacing()) && (index < flashModes.size())) {
            if (flashModes.get(index).equals("auto")) {
                topContainer.setFlashState(View.VISIBLE, R.drawable.btn_cameraflash_auto_l);
                cameraView.setCameraFlashlight("auto");
            }

            if (flashModes.get(index).equals("off")) {
                topContainer.setFlashState(View.VISIBLE, R.drawable.btn_cameraflash_off_l);
                cameraView.setCameraFlashlight("off");
            }

            if (flashModes.get(index).equals("on")) {
                topContainer.setFlashState(View.VISIBLE, R.drawable.btn_cameraflash_on_l);
                cameraView.setCameraFlashlight("on");
            }

            if (flashModes.get(index).equals("torch")) {
                topContainer.setFlashState(View.VISIBLE, R.drawable.btn_cameraflash_on_l);
                cameraView.setCameraFlashlight("torch");
            }
        }
    }

    public void adjustPreviewLayout() {
        // Posted to the camera view so the preview size is known and views are measured when the
        // layout runs.
        cameraView.post(new Runnable() {
            @Override
            public void run() {
                int destHeight = getResources().getDisplayMetrics().heightPixels;
                int destWidth = getResources().getDisplayMetrics().widthPixels;
                // 160 dp is reserved for the bottom capture bar before the preview is fitted above
                // it.
                int takingBarHeight = DensityUtils.dip2px(VideoStickerCamApplication.appContext, 160.0F);

                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) stickerLayer.getLayoutParams();
                FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) selfieLayout.getLayoutParams();

                int cameraPreviewWidth = cameraView.getPreviewWidth();
                int cameraPreviewHeight = cameraView.getPreviewHeight();

                int mSurfaceContainerWidth = 0;
                int mSurfaceContainerHeight = 0;
                if (cameraPreviewWidth != 0 && cameraPreviewHeight != 0) {
                    int srcWidth = getResources().getDisplayMetrics().widthPixels;
                    int srcHeight = getResources().getDisplayMetrics().heightPixels;
                    int surfaceH = srcHeight - takingBarHeight - 0;

                    // Compares the screen aspect of the area above the bar with the preview's
                    // height/width aspect. On a 1080x1920 screen with a 480 px bar, the area is
                    // 1080x1440 (0.75). A 960x960 preview gives 1.0, so the container is 1080 px
                    // square and the bar grows to 840 px. A 1280x720 preview gives 0.5625, so the
                    // container is 810x1440 with a 135 px left margin.
                    if ((float) srcWidth / surfaceH < (float) cameraPreviewHeight / cameraPreviewWidth) {
                        mSurfaceContainerWidth = srcWidth;
                        mSurfaceContainerHeight = (int) ((float) srcWidth * cameraPreviewWidth / cameraPreviewHeight);
                        takingBarHeight = srcHeight - mSurfaceContainerHeight - 0;
                    } else {
                        mSurfaceContainerWidth = (int) ((float) surfaceH * cameraPreviewHeight / cameraPreviewWidth);
                        mSurfaceContainerHeight = surfaceH;
                    }

                    // The sticker layer covers exactly the fitted preview, horizontally centred
                    // and pinned to the top; its size is kept in surfaceWidth and surfaceHeight.
                    FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    params1.leftMargin = (srcWidth - mSurfaceContainerWidth) / 2;
                    params1.topMargin = 0;
                    params1.height = mSurfaceContainerHeight;
                    params1.width = mSurfaceContainerWidth;
                    params1.gravity = Gravity.TOP;
                    stickerLayer.setLayoutParams(params1);
                    surfaceWidth = mSurfaceContainerWidth;
                    surfaceHeight = mSurfaceContainerHeight;

                    // The capture bar takes the full width and whatever height is left below the
                    // preview.
                    FrameLayout.LayoutParams selfieLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    selfieLayoutParams.leftMargin = 0;
                    selfieLayoutParams.bottomMargin = 0;
                    selfieLayoutParams.height = takingBarHeight;
                    selfieLayoutParams.width = srcWidth;
                    selfieLayoutParams.gravity = Gravity.BOTTOM;
                    selfieLayout.setLayoutParams(selfieLayoutParams);

                    // The filter tool area sits directly above the capture bar.
                    FrameLayout.LayoutParams filterToolLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    filterToolLayoutParams.leftMargin = 0;
                    filterToolLayoutParams.gravity = Gravity.BOTTOM;
                    filterToolLayoutParams.width = srcWidth;
                    filterToolLayoutParams.bottomMargin = takingBarHeight;
                    filterToolContainer.setLayoutParams(filterToolLayoutParams);

                    // The filter panel is parked 55 dp below its container as INVISIBLE, the
                    // resting state that showFilterPanel expects.
                    filterContainer.clearAnimation();
                    FrameLayout.LayoutParams filterContaninerlayoutParams = (FrameLayout.LayoutParams) filterContainer.getLayoutParams();
                    filterContaninerlayoutParams.gravity = Gravity.BOTTOM;
                    filterContaninerlayoutParams.bottomMargin = -DensityUtils.dip2px(VideoStickerCamApplication.appContext, 55.0F);
                    filterContainer.setLayoutParams(filterContaninerlayoutParams);
                    panelAnimating = false;
                    filterContainer.setVisibility(View.INVISIBLE);

                    // The sticker bar gets at least 300 dp of height, otherwise the capture bar
                    // height. At 3x density, 300 dp is 900 px, which wins over an 840 px bar. A
                    // matching negative margin parks the bar below view.
                    int height = takingBarHeight > DensityUtils.dip2px(getActivity(), 300.0F) ? takingBarHeight : DensityUtils.dip2px(getActivity(), 300.0F);
                    ViewGroup.LayoutParams params3 = stickerBar.getLayoutParams();
                    params3.height = height;

                    FrameLayout.LayoutParams stickerBarLayoutParams = (FrameLayout.LayoutParams) stickerBar.getLayoutParams();
                    stickerBarLayoutParams.bottomMargin = -height;
                    stickerBar.requestLayout();

                    // The host learns the fitted preview size once per layout pass.
                    if (hostListener != null)
                        hostListener.onPreviewSizeChanged(mSurfaceContainerWidth, mSurfaceContainerHeight);
                    Log.e(TAG, "srcH=" + srcHeight + ", srcW=" + srcWidth);
                    Log.e(TAG, "mCameraPreviewWidth=" + cameraPreviewWidth + ", mCameraPreviewHeight=" + cameraPreviewHeight);
                    Log.e(TAG, "mSurfaceContainerWidth=" + surfaceWidth + ", mSurfaceContainerHeight=" + surfaceHeight);
                    Log.e(TAG, "surfaceH=" + mSurfaceContainerHeight + ", takingBarH=" + takingBarHeight);
                }
                // Runs even when the preview size is still zero: the saved filter, or the "origin"
                // string by default, is selected in the filter panel.
                currentFilterName = FilterPrefs.getString(FilterPrefs.KEY_FILTER, VideoStickerCamApplication.appContext, VideoStickerCamApplication.appContext.getResources().getString(R.string.origin));
                filterContainer.setFilterSelected(currentFilterName);
            }
        });
    }

    @Override
    public void onFrameDecoded(long paramLong1, long paramLong2) {
    }

    @Override
    public void onFrameAvailable(int paramInt1, int paramInt2, ByteBuffer paramByteBuffer) {
    }

    @Override
    public void onSeek() {
    }

    @Override
    public void onPrepared(boolean paramBoolean, long paramLong) {
    }

    @Override
    public void onRendered() {
    }

    /**
     * Updates the sticker pager first; the text module pager is only asked when the sticker pager
     * did not report an update for that resId.
     */
    public void selectStickerItem(int resId, boolean paramBoolean) {
        boolean flag = false;
        if (stickerPagerAdapter != null) {
            flag = stickerPagerAdapter.updateSticker(resId);
        }
        if (textModulePagerAdapter != null && !flag) {
            textModulePagerAdapter.updateSticker(resId);
        }
    }

    @Override
    public void onRenderEvent() {
    }

    /**
     * Formats the current local time with the shared pattern.
     */
    private final static String currentTimestamp() {
        GregorianCalendar localGregorianCalendar = new GregorianCalendar();
        return timestampFormat.format(localGregorianCalendar.getTime());
    }

    /**
     * GIF names are a fixed prefix, the timestamp and ".gif".
     */
    public static final String newGifFileName() {
        return "FOTORUS-" + currentTimestamp() + ".gif";
    }


    /**
     * Video names use the same prefix and timestamp with ".mp4".
     */
    private static final String newVideoFileName() {
        return "FOTORUS-" + currentTimestamp() + ".mp4";
    }

    /**
     * Depth-first removal: a directory's children are deleted before the directory itself, and a
     * path that does not exist is left alone.
     */
    public void deleteRecursively(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File[] children = file.listFiles();
                for (int i = 0; i < children.length; i++) {
                    deleteRecursively(children[i]);
                }
            }
            file.delete();
        }
    }

    /**
     * Formats seconds as zero-padded mm:ss, capped at 3599. For example, 75 gives "01:15" and 4000
     * gives "59:59".
     */
    private String formatDuration(int recordSeconds) {
        if (recordSeconds > 3599) {
            recordSeconds = 3599;
        }
        int minutes = recordSeconds / 60;
        int seconds = recordSeconds % 60;
        String minutesFormat;
        if (minutes < 10) {
            minutesFormat = "0%d";
        } else {
            minutesFormat = "%d";
        }
        String minutesText = String.format(minutesFormat, new Object[]{minutes});
        String secondsFormat;
        if (seconds < 10) {
            secondsFormat = "0%d";
        } else {
            secondsFormat = "%d";
        }
        return minutesText + ":" + String.format(secondsFormat, new Object[]{seconds});
    }

    /**
     * The result goes first to the native ad wrapper, and the base class is called only when that
     * wrapper returns true.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("======", "VideoStickerFragment.onActivityResult(),requestCode=" + requestCode);
        if (NativeAdWrapper.nativeAdHandleResult(requestCode, resultCode, data, getActivity()))
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs on the Timer's own thread, so it only bumps the counter and posts message 1 to the
     * handler.
     */
    class RecordTickTask extends TimerTask {
        @Override
        public void run() {
            elapsedSeconds = (1 + elapsedSeconds);
            if (tickHandler != null) {
                tickHandler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Created on the main thread in setupCamera, so its messages are handled there. Message 1
     * formats the elapsed time; message 3 falls through to store the probe's Boolean in
     * audioReady; other codes are ignored.
     */
    public class TickHandler
            extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    return;
                case 1:
                    formatDuration(elapsedSeconds);
                    return;
                case 3:
            }
            audioReady = ((Boolean) msg.obj);
        }
    }

    /**
     * Outcomes of startRecorder. RESULT_FAIL_NOT_PREPARE means a recorder already exists or the
     * previous one has not finished yet.
     */
    public static enum EnumRecordResult {
        RESULT_SUCCESS, RESULT_FAIL_NOT_PREPARE, RESULT_FAIL_PERMISSION_DENY, RESULT_FAIL_UNKOWN;


    }


}
