/*
 * Runs a camera screen that draws face stickers and colour filters over a live GL preview and
 * records short video clips from it. onCreateView wires the views, the purchase helper, the
 * listeners, the camera surface and the sticker pager in a fixed order, and postInit finishes the
 * preview sizing once the layout has measured. Choosing a sticker resets the previous one and then
 * posts a renderer update that restarts its music and sound players. Holding the capture button
 * starts a recording only after a background microphone probe has reported success; the encoder is
 * sized from the preview ratio and a timer counts seconds. Releasing the button stops the encoder:
 * takes shorter than half a second are deleted, and other takes open in the player activity. A
 * sensor listener keeps a smoothed device orientation, and gallery photos become face stickers
 * after a face check.
 */
package com.brinedor.beautyui.newui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.opengl.EGL14;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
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
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinedor.ad.NativeAdWrapper;
import com.brinedor.ad.StaticFlurryEvent;
import com.brinedor.beautyui.VideoTopContainer;
import com.brinedor.beautyui.gpuimage.sample.activity.ActivityCameraNew;
import com.brinedor.beautyui.gpuimage.sample.activity.ActivityMediaPlayerNew;
import com.brinedor.filter.SelfieFilterContainer;
import com.brinedor.music.ProduceMusicPlayManager;
import com.brinedor.paycommon.AppPayFurtherHelpr;
import com.brinedor.paymodel.AppPayGroup;
import com.brinedor.paymodel.AppPayType;
import com.brinedor.selfieplus.application.VideoStickerCamApplication;
import com.brinedor.snapfilters.R;
import com.brinedor.tiezhicam.KeyPointSeekBar;
import com.brinedor.tiezhicam.VideoCaptureProgressButton;
import com.brinedor.tiezhicam.VideoStickerInfo;
import com.brinedor.tiezhicam.VideoStickerPagerAdapter;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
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
import unnamed.SkuProvider;
import unnamed.PayGroupLoader;
import unnamed.PurchaseDialog;
import unnamed.PrefsHelper;
import unnamed.VideoStickerIconLoader;
import unnamed.VideoStickerListener;
import unnamed.VideoStickerDownloader;
import unnamed.VideoStickerGroup;
import unnamed.StickerRepository;
import unnamed.AnimationBuilder;
import unnamed.ViewAnimationFactory;
import unnamed.BitmapLoadTask;
import unnamed.StickerPackage;
import unnamed.CameraOrientationHelper;
import unnamed.DebugLog;
import unnamed.FaceSwapInfo;
import unnamed.NetworkStatus;
import unnamed.PoseGeometry;
import unnamed.StickerMovieDecoder;
import unnamed.AudioEncoder;
import unnamed.EncoderBase;
import unnamed.MediaRecorderWrapper;
import unnamed.VideoEncoder;
import unnamed.GifPreviewCallbacks;
import unnamed.PlaybackCallbacks;
import unnamed.StickerAudioGroup;
import unnamed.StickerAudioSet;
import unnamed.FilterOnlineHelper;
import unnamed.PurchaseState;
import unnamed.PermissionUtils;
import unnamed.FilterPrefs;
import unnamed.StorageDirs;
import unnamed.PermissionDialogs;
import unnamed.ImageFileUtils;
import unnamed.HostActionListener;
import unnamed.BitmapUtils;
import unnamed.DensityUtils;
import unnamed.FilterConfig;
import unnamed.FilterConfigRepository;
import unnamed.LoadingDialog;
import unnamed.HomeButtonTracker;
import unnamed.FaceChecker;

import viewpagerindicator.TabPageIndicator;

/**
 * Implements the sticker, audio, preview and playback callbacks itself. Its fields are touched
 * from the UI thread, the GL thread (setEncoderOnRender), the one-second Timer thread
 * (RecordTickTask) and the microphone probe thread. The Timer and probe threads only reach the UI
 * through TickHandler messages.
 */
public class VideoStickerFragment extends Fragment implements View.OnClickListener,
        StickerMovieDecoder.MovieListener, AudioEncoder.AudioEncoderListener, GifPreviewCallbacks.PreviewListener, PlaybackCallbacks.PlaybackListener {


    /**
     * Cleared in onPause and set again at the end of onResume. onRecordFinished opens the player
     * only while this is true; otherwise it deletes the finished take.
     */
    boolean isResumed = true;
    private StickerPackage stickerPackage;
    private MediaRecorderWrapper.CallbackProxy encoderCallback;
    private FrameLayout filterToolContainer;
    private int screenWidth;
    private int screenHeight;
    /**
     * When true, glSurfaceView is put in GIF mode and onCaptureStart writes a .gif through
     * notifyStartCaptureGif instead of starting an mp4 recording.
     */
    private boolean gifMode = false;   //测试gif
    private VideoStickerPagerAdapter pagerAdapter;
    private RelativeLayout stickerContainer;
    private VideoStickerInfo currentSticker;
    private ImageView filterButton;
    private TextView labelText;
    private TextView timerText;
    private static final SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
    private HostActionListener listener = null;
    ViewPager stickerPager;
    private TabPageIndicator typeIndicator;

    private FrameLayout previewContainer;
    private ImageView focusImage;

    private View switchCamView;

    private View bottomMask;
    private View topMask;

    private VideoTopContainer topContainer;

    private int previewWidth;
    private int previewHeight;
    private CameraGLSurfaceView.EnumPreviewRatio previewRatio = CameraGLSurfaceView.EnumPreviewRatio.Ratio_fullscreen;

    private SelfieFilterContainer filterContainer;
    /**
     * Seconds since the current take started. RecordTickTask increments it on the Timer thread and
     * stopTimer puts it back to 0.
     */
    private int recordSeconds = 0;


    private Timer recordTimer;
    private RecordTickTask recordTickTask;


    /**
     * Read again by stopRecording. The elapsed System.nanoTime() difference decides whether the
     * take counts as too short.
     */
    private long recordStartNanos = 0;


    /**
     * checkMicrophone tries these sources in this order and keeps the first AudioRecord that
     * reaches STATE_INITIALIZED. If none does, recording is reported as unavailable.
     */
    private static final int[] audioSources = {
            MediaRecorder.AudioSource.MIC,
            MediaRecorder.AudioSource.DEFAULT,
            MediaRecorder.AudioSource.CAMCORDER,
            MediaRecorder.AudioSource.VOICE_COMMUNICATION,
            MediaRecorder.AudioSource.VOICE_RECOGNITION,
    };


    private TickHandler tickHandler;
    private int stickerResId;
    /**
     * Written only by TickHandler from the probe result. It stays false until the probe thread
     * reports, so a capture attempted in the first second after initCamera shows the permission
     * dialog instead of recording.
     */
    private boolean recordSucceeded;

    private VideoCaptureProgressButton captureButton;


    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;

    private KeyPointSeekBar slimSeekBar;
    private View slimContainer;
    private ImageView showStickerButton;
    private LoadingDialog progressDialog;
    private String movieFilePath;
    private Activity activity;
    private String filterName = "";
    private FrameLayout longPressTip;
    private AlertDialog noFaceDialog;
    private GestureDetector gestureDetector;
    /**
     * Set by stopRecording when the take lasted under 0.5 s and reset at each start.
     * onRecordFinished then deletes the file instead of opening the player.
     */
    private boolean tooShort = false;
    /**
     * Starts a take only when the surface is in STATE_PREPARE_CONTINOUS_RECORD. The inequality
     * test before it is already implied by that equality.
     */
    private View.OnClickListener continuousRecordClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.e("VideoStickerFragment", "continousRecordListener");
            if (glSurfaceView.getCaptureState() != CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD
                    && glSurfaceView.getCaptureState() == CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD) {
                startRecording();
            }
        }
    };

    private VideoStickerIconLoader stickerProvider;
    private MediaRecorderWrapper encoder = null;
    /**
     * Cleared by startEncoder as soon as a wrapper is built and set again only in
     * onRecordFinished, so a second start cannot begin before the previous take's finish has been
     * handled.
     */
    protected boolean stopAllowed = true;
    /**
     * When set, the next onRecordFinished call only re-enables stopping and returns without
     * touching files, timer or capture state, and then clears this flag.
     */
    protected boolean skipNextStop = false;
    private boolean useVideoSticker = true;
    /**
     * Holds the prepared sound-effect players of the current sticker, keyed by decimal string. The
     * same map instance is handed to the surface view in applyStickerToRenderer.
     */
    private HashMap<String, MediaPlayer> mediaPlayers = new HashMap<>();



    /**
     * The four values are written straight into fields rather than an arguments Bundle. initViews
     * and initStickerPager read stickerResId, stickerPackage and stickerProvider, so they must be
     * set before onCreateView runs.
     */
    public static VideoStickerFragment newInstance(StickerPackage pack, MediaRecorderWrapper.CallbackProxy encoderCallback
            , VideoStickerIconLoader loader, int resid) {
        VideoStickerFragment fragment = new VideoStickerFragment();
        fragment.stickerProvider = loader;
        fragment.stickerPackage = pack;
        fragment.encoderCallback = encoderCallback;
        fragment.stickerResId = resid;
        return fragment;
    }

    /**
     * Latest accelerometer and magnetometer value arrays, kept by reference from the SensorEvent.
     * The orientation is computed only once both have arrived at least once.
     */
    float[] gravity;
    float[] geomagnetic;
    float[] orientationAngles = new float[3];
    /**
     * Width of the moving average in smoothAngle. With 1 the history arrays hold one slot and each
     * angle is just the rounded degree value.
     */
    int smoothWindow = 1;
    private float[] pitchHistory = new float[smoothWindow];
    private float[] rollHistory = new float[smoothWindow];
    private final int exifRotate90 = ExifInterface.ORIENTATION_ROTATE_90;
    private final int exifRotate180 = ExifInterface.ORIENTATION_ROTATE_180;
    private final int exifNormal = ExifInterface.ORIENTATION_NORMAL;
    private final int exifRotate270 = ExifInterface.ORIENTATION_ROTATE_270;
    /**
     * Starts as a 90-degree rotation, so computeOrientation first evaluates its landscape branch,
     * which keeps landscape while roll stays within ±30 degrees.
     */
    private int deviceOrientation = exifRotate90;
    private float pitch = 0f;
    private float roll = 0f;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order of these calls matters. initViews must find glSurfaceView and captureButton
        // before bindListeners and initCamera use them, and the pager needs stickerProvider and
        // stickerPackage from newInstance. postInit goes last because it defers work until after
        // layout.
        final View mainView = inflater.inflate(R.layout.fragment_video_sticker, container, false);
        mainView.setClickable(true);
        initLongPressTip(mainView);
        initViews(mainView);
        initPayHelper();
        bindListeners();
        initCamera();
        initStickerPager(mainView);
        postInit();
        return mainView;
    }

    private void initStickerPager(View mainView) {
        stickerPager = (ViewPager) mainView.findViewById(R.id.videostickerviewpager);
        stickerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The sticker selection of the page being landed on is applied once the scroll
                // starts settling, before the state returns to idle.
                if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    pagerAdapter.selectItemInPage(stickerPager.getCurrentItem());
                }
            }
        });
        ArrayList<VideoStickerGroup> tabs = buildStickerList();
        pagerAdapter = new VideoStickerPagerAdapter(stickerProvider, tabs, stickerSelectListener);
        stickerPager.setAdapter(pagerAdapter);
        // Starts at 1 to skip the hidden local tab that buildStickerList always puts first. If
        // several tabs match groupId, the last match becomes the current page.
        for (int i = 1; i < tabs.size(); i++) {
            if (tabs.get(i).typeId == stickerPackage.groupId) {
                stickerPager.setCurrentItem(i);
            }
        }
        typeIndicator = (TabPageIndicator) mainView.findViewById(R.id.videostickertypeview);
        typeIndicator.setDefaultTextSize(14f);
        // activity is set in onAttach, which runs before onCreateView, so these colour lookups
        // have a context here.
        typeIndicator.setUnSelectedColor(activity.getResources().getColor(R.color.white));
        typeIndicator.setSelectedColor(activity.getResources().getColor(R.color.snap_select_color));
        typeIndicator.setViewPager(stickerPager);
    }

    private void initViews(View mainView) {


        timerText = (TextView) mainView.findViewById(R.id.capturevideotimetext);
        timerText.setVisibility(View.GONE);
        bottomMask = mainView.findViewById(R.id.bottommaskview);
        topMask = mainView.findViewById(R.id.topmaskview);
        glSurfaceView = (ULCVideoStickerGLSurfaceView) mainView.findViewById(R.id.videosticker_surfaceView);
        glSurfaceView.setEnableGifMode(gifMode);
        ((ActivityCameraNew)activity).setSurfaceView(glSurfaceView);
        stickerContainer = (RelativeLayout) mainView.findViewById(R.id.videostickercontainer);
        showStickerButton = (ImageView) mainView.findViewById(R.id.btn_showvideosticker);
        topContainer = (VideoTopContainer) mainView.findViewById(R.id.selfie_top_container);
        captureButton = (VideoCaptureProgressButton) mainView.findViewById(R.id.button_continous_record);
        previewContainer = (FrameLayout) mainView.findViewById(R.id.videosticker_afl);
        focusImage = (ImageView) mainView.findViewById(R.id.img_touch_focus);
        switchCamView = mainView.findViewById(R.id.view_switchcam_use);
        filterContainer = (SelfieFilterContainer) mainView.findViewById(R.id.video_filter_container);
        filterToolContainer = (FrameLayout) mainView.findViewById(R.id.filtertoolcontianer);
        labelText = (TextView) mainView.findViewById(R.id.showlabel);
        filterButton = (ImageView) mainView.findViewById(R.id.btn_filter);


        captureButton.setVideoCaptureLisener(captureListener);
        // A positive stickerResId preselects a sticker. One that still needs downloading shows a
        // loading dialog and starts the download, and refreshSticker applies it later when called
        // with the same resId. Otherwise it is applied at once.
        if (stickerResId > 0) {
            currentSticker = StickerRepository.getInstance().findSticker(stickerResId);
            if (currentSticker != null) {
                if (currentSticker.needLoad) {
                    showProgress(true, getResources().getString(R.string.loading));
                    VideoStickerDownloader.getInstance().download(currentSticker);
                } else {
                    applySticker(currentSticker);
                }
            } else {
                currentSticker = StickerRepository.getInstance().findSticker(stickerResId);
                if (currentSticker != null) {
                    applySticker(currentSticker);
                }
            }
        }


        slimSeekBar = (KeyPointSeekBar) mainView.findViewById(R.id.slimface_seekbar);
        slimContainer = mainView.findViewById(R.id.slimface_seekbar_container);
        mainView.findViewById(R.id.btnShowKeyPointSeekbar).setOnClickListener(this);
        filterButton.setOnClickListener(this);
        filterContainer.setFilterSeekbarIsFromCam(true);
        slimContainer.setVisibility(View.INVISIBLE);
        slimSeekBar.setVisibility(View.INVISIBLE);
        // Loads the purchase groups and passes the video-sticker group's related ids to
        // FilterOnlineHelper as the locked list.
        checkPayGroups();
    }

    /**
     * Builds the tab list from the shared repository. Tab 0 is a hidden local group holding every
     * repository sticker. Each repository group is copied, and a typeId of 13 gets a gallery
     * button (resId -1000) and then the gallery stickers placed in front, while every other group
     * gets a single "none" button (resId -2000) in front. Example: a group of type 5 holding [A,
     * B] becomes [None, A, B].
     */
    private ArrayList<VideoStickerGroup> buildStickerList() {
        ArrayList<VideoStickerGroup> ret = new ArrayList<>();
        VideoStickerGroup local = new VideoStickerGroup();
        local.hidden = true;
        local.name = "本地";
        local.path = "Local";
        local.title = "本地";
        local.stickers = new ArrayList<>();
        local.stickers.addAll(StickerRepository.getInstance().stickers);
        ret.add(local);

        for (int i = 0; i < StickerRepository.getInstance().groups.size(); i++) {
            VideoStickerGroup group = StickerRepository.getInstance().groups.get(i).copy();

            if(group.typeId == 13){
                VideoStickerInfo  info = new VideoStickerInfo();
                info.resId = -1000;
                info.isFromGallery = true;
                info.stickerInfoUse = VideoStickerInfo.StickerInfo_Use.GalleryButton;
                info.icon = "assets"+File.separator+"videostickericon"+File.separator+"icon_selectphoto.png";
                info.isLocal = true;
                // Walks backwards so that removing a placeholder never shifts an entry that is
                // still to be checked. Any earlier placeholder is dropped before a fresh one is
                // inserted, so each group ends with exactly one.
                for (int j = group.stickers.size()-1; j >= 0; j--) {
                    VideoStickerInfo videoStickerinfo = group.stickers.get(j);
                    if(videoStickerinfo.resId== -1000){
                        group.stickers.remove(videoStickerinfo);
                    }
                }
                // Gallery stickers go in at index 0 first, and the button is then inserted in
                // front of them. Example: gallery [G2, G1] and stickers [A] give [GalleryButton,
                // G2, G1, A].
                group.stickers.addAll(0, StickerRepository.getInstance().galleryStickers);
                group.stickers.add(0, info);

                ret.add(group);
            }else {
                VideoStickerInfo  info = new VideoStickerInfo();
                info.resId = -2000;
                info.isFromGallery = true;
                info.stickerInfoUse = VideoStickerInfo.StickerInfo_Use.NoneButton;
                info.icon = "assets"+File.separator+"videostickericon"+File.separator+"icon_nonesel.png";
                info.isLocal = true;
                for (int j = group.stickers.size()-1; j >= 0; j--) {
                    VideoStickerInfo videoStickerinfo = group.stickers.get(j);
                    if(videoStickerinfo.resId== -2000){
                        group.stickers.remove(videoStickerinfo);
                    }
                }
                group.stickers.add(0, info);
                ret.add(group);
            }

        }
        return ret;
    }

    /**
     * Keeps at most one LoadingDialog. Any dialog already showing is dismissed before the new one
     * is created, and cancelling clears the field through dismissProgress. Does nothing until
     * onAttach has set activity.
     */
    public void showProgress(boolean cancancel, String text) {
        if (activity == null) {
            return;
        }

        String hint = getResources().getString(R.string.processing_tip);
        boolean show_porgress = true;
        // An empty text keeps the default processing hint but passes show_porgress as false to
        // LoadingDialog. Any other text replaces the hint.
        if (!text.equals("")) {
            hint = text;
        } else {
            show_porgress = false;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = LoadingDialog.show(activity, hint, true, cancancel, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismissProgress();
            }
        }, show_porgress);
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Stops at the first group whose filterType is VIDEOSTICKER. When no groups load, the lock
     * list is left as it was.
     */
    private void checkPayGroups() {
        Context context = VideoStickerCamApplication.appContext;
        ArrayList<AppPayGroup> appPayGroups = PayGroupLoader.getInstance(context).loadGroups();
        if (appPayGroups != null && appPayGroups.size() > 0) {
            for (AppPayGroup group : appPayGroups) {
                Log.d("VideoStickerFragment", "filter-------:" + group.filterType);
                if (group.filterType == AppPayType.VIDEOSTICKER) {
                    ArrayList<String> lockList = group.relativeIds;
                    FilterOnlineHelper.updateLockFaceList(lockList);
                    break;
                }
            }
        }
    }

    /**
     * Labels every all-buy and video-sticker group with its event name, then opens the host's pay
     * details with the whole list, using the first group as the selected one. Does nothing without
     * a host listener.
     */
    private void showPayDetails() {
        if (listener != null) {
            ArrayList<AppPayGroup> appPayGroups = PayGroupLoader.getInstance(VideoStickerCamApplication.appContext).loadGroups();
            Log.d("VideoStickerFragment", "appPayGroups.size: " + appPayGroups.size());
            if (appPayGroups != null && appPayGroups.size() > 0) {
                for (AppPayGroup group : appPayGroups) {
                    if (group.filterType == AppPayType.ALLBUY) {
                        group.flurryContent = "AppPay_Camera_BuyAll";
                    }
                    if (group.filterType == AppPayType.VIDEOSTICKER) {
                        group.flurryContent = "AppPay_Camera_Sticker";
                    }
                }

                AppPayGroup group = appPayGroups.get(0);
                if (group != null) {
                    listener.openPayDetails(appPayGroups, group);
                }
            }
        }
    }

    private AppPayFurtherHelpr payHelper;


    /**
     * Runs once per fragment instance. The helper is built with two groups, all-buy first and
     * video-sticker second, each carrying its SKU from SkuProvider or PurchaseState.
     */
    private void initPayHelper() {
        if (payHelper == null) {
            String stickerSkuId = PurchaseState.getLiveStickerSku();
            String buyAllSkuId = SkuProvider.getAllBuySku(VideoStickerCamApplication.appContext);
            ArrayList<AppPayGroup> appPayGroups = new ArrayList<>();
            AppPayGroup allBuyGroup = new AppPayGroup();
            allBuyGroup.skuId = buyAllSkuId;
            allBuyGroup.filterType = AppPayType.ALLBUY;
            allBuyGroup.flurryContent = "AppPay_Camera_BuyAll";
            appPayGroups.add(allBuyGroup);
            AppPayGroup stickerPG = new AppPayGroup();
            stickerPG.skuId = stickerSkuId;
            stickerPG.filterType = AppPayType.VIDEOSTICKER;
            stickerPG.flurryContent = "AppPay_Camera_Sticker";
            appPayGroups.add(stickerPG);
            payHelper = new AppPayFurtherHelpr(VideoStickerCamApplication.appContext, appPayGroups);
        }
    }

    PurchaseDialog payDialog;

    /**
     * The dialog is built lazily and kept in payDialog. Every button and the dismiss callback go
     * through dismissPayDialog, which clears the field, so the next call rebuilds it with the
     * current prices.
     */
    private void showPayDialog() {
        if (payDialog == null) {
            String dialogimage = "";
            ArrayList<AppPayGroup> appPayGroups = PayGroupLoader.getInstance(VideoStickerCamApplication.appContext).loadGroups();
            for (int i = 0; i < appPayGroups.size(); i++) {
                AppPayGroup payGroup = appPayGroups.get(i);
                if (payGroup.filterType == AppPayType.VIDEOSTICKER) {
                    dialogimage = payGroup.dialogimage;
                    break;
                }
            }

            String stickerPrice = PurchaseState.getLiveStickerPrice();
            String priceString = SkuProvider.getAllBuyPrice(VideoStickerCamApplication.appContext);

            PurchaseDialog.Builder alertdialog = new PurchaseDialog.Builder(getContext())
                    .setPrimaryButton(stickerPrice, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Each purchase button hands its own SKU to payHelper, and the
                            // purchase result comes back through onActivityResult via
                            // handleActivityResult.
                            payHelper.purchase(activity, PurchaseState.getLiveStickerSku());
                            dismissPayDialog();
                            HomeButtonTracker.logEvent(getContext(), "APPPAYITEM_CLICK", "AppPay_Camera_Sticker");
                        }
                    }).setSecondaryButton(priceString + " " + getString(R.string.get_premium), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            payHelper.purchase(activity, SkuProvider.getAllBuySku(VideoStickerCamApplication.appContext));
                            dismissPayDialog();
                            HomeButtonTracker.logEvent(getContext(), "APPPAYITEM_CLICK", "AppPay_Camera_BuyAll");
                        }
                    }).setTertiaryButton(getResources().getString(R.string.paydetail), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showPayDetails();
                            dismissPayDialog();
                            HomeButtonTracker.logEvent(getContext(), "APPPAYITEM_CLICK", "AppPay_Camera_Details");
                        }
                    }).setOnDismissListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismissPayDialog();
                        }
                    });
            alertdialog.setBackgroundImage("apppay/bg_dialog_app_pay_new.png");
            alertdialog.setTitle("Premium: " + priceString);
            alertdialog.setMessage("Pay " + stickerPrice + " to use all stickers");
            alertdialog.setTitleColor(activity.getResources().getColor(R.color.apppay_dialog_price_text_color));
            alertdialog.setMessageColor(Color.BLACK);
            payDialog =alertdialog.build();
        }
        payDialog.show();
    }

    private void dismissPayDialog() {
        if (payDialog != null) {
            payDialog.dismiss();
            payDialog = null;
        }
    }

    /**
     * Resets the outgoing sticker's state before replacing it. Both a new sticker and null then
     * post applyStickerToRenderer to the UI thread, so the renderer changes only after any code
     * already queued there has run.
     */
    private void applySticker(VideoStickerInfo stickerInfo) {
        if (currentSticker != null) {
            currentSticker.baseInfo.reset();
        }
        if (stickerInfo != null) {
            if (stickerInfo instanceof VideoStickerInfo) {
                currentSticker = stickerInfo;
                // The action tip of the new sticker is shown at once through showLabel's fade
                // animation.
                showLabel(currentSticker.getActionTip());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        applyStickerToRenderer();
                    }
                });
            }
        } else {
            currentSticker = null;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    applyStickerToRenderer();
                }
            });
        }
    }

    public interface ResultCallback {
        void onResult(boolean hasFace);
    }

    private void readScreenSize() {
        if (activity != null) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }

    }

    /**
     * Creates the TickHandler on the calling thread, which is where the probe and timer messages
     * get handled. Continuous autofocus movement is reflected by the blinking focus ring on API 16
     * and later. The surface is put in the prepare-to-record state, and the microphone probe is
     * scheduled.
     */
    private void initCamera() {

        gestureDetector = new GestureDetector(VideoStickerCamApplication.appContext, gestureListener);
        tickHandler = new TickHandler();
        glSurfaceView.setUseAutoFocus(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            glSurfaceView.setAutoFocusCallBack(new Camera.AutoFocusMoveCallback() {
                @Override
                public void onAutoFocusMoving(boolean start, Camera camera) {
                    if (start) {
                        showFocusAt(0, 0, true);
                    } else {
                        focusImage.setVisibility(View.INVISIBLE);
                        focusImage.clearAnimation();
                    }
                }
            });
        }
        readScreenSize();

        // Until postInit applies the saved ratio, the surface is sized from the full screen in the
        // record-ready state.
        applyCaptureState(screenWidth, screenHeight, CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD);
        startDelayedInit();
        glSurfaceView.setStickerCallBack(this);


        glSurfaceView.setRenderCallBack(this);
        glSurfaceView.setWaterMarkPath("faceswap/watermark.png");

    }


    /**
     * Prepares one MediaPlayer per audio item with q set, keyed by item.a in decimal, and leaves
     * it paused; a player whose file cannot be read is released and left out. Preparing is
     * synchronous on the calling thread. clear() here only drops references, so callers must
     * release the old players first.
     */
    private void loadSoundEffects(StickerAudioSet audioSet) {
        mediaPlayers.clear();

        if (audioSet == null || audioSet.groups == null) {
            return;
        }
        for (int i = 0; i < audioSet.groups.size(); i++) {
            StickerAudioGroup audioGroup = audioSet.groups.get(i);
            for (int j = 0; j < audioGroup.items.size(); j++) {
                VideoStickerItemInfo item = audioGroup.items.get(j);
                if (item.q) {
                    MediaPlayer mediaPlayer = new MediaPlayer();
                    try {
                        mediaPlayer.setDataSource(item.r);
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                        mediaPlayer.pause();
                    } catch (IOException e) {
                        e.printStackTrace();
                        mediaPlayer.release();
                        continue;
                    }
                    mediaPlayers.put(String.format("%d", item.a), mediaPlayer);
                }
            }
        }
    }

    /**
     * Stops and releases every player before clearing the map, so the native resources are freed
     * and not just unreferenced.
     */
    private void releaseMediaPlayers() {
        for (String key : mediaPlayers.keySet()) {
            MediaPlayer player = mediaPlayers.get(key);
            if (null != player) {
                player.stop();
                player.release();
            }
        }
        mediaPlayers.clear();
    }


    private void stopMusic() {
        ProduceMusicPlayManager.getInstance(VideoStickerCamApplication.appContext).stop();
    }

    /**
     * Plays the current sticker's music only when its baseInfo says it has music. The track's
     * duration, read by VideoUtils, is passed as the end of the play range, with a start of 0.
     */
    private void playMusic() {
        VideoStickerInfo videoStickerInfo = null;
        if (currentSticker instanceof VideoStickerInfo) {
            videoStickerInfo = currentSticker;
        }
        if (currentSticker != null && videoStickerInfo.baseInfo.hasMusic) {
            long musicTime = VideoUtils.getDuration(VideoStickerCamApplication.appContext, videoStickerInfo.baseInfo.musicPath);
            ProduceMusicPlayManager manager = ProduceMusicPlayManager.getInstance(VideoStickerCamApplication.appContext);
            manager.play(videoStickerInfo.baseInfo.musicPath, true, ProduceMusicPlayManager.MUSICTYPE.LOCAL, 0, (int) musicTime);
        }

    }


    /**
     * The order is: stop the previous music, free the previous effect players, start the new
     * music, load the new effects, then hand the sticker, filter and players to the renderer. A
     * null sticker clears the renderer's sticker with null info and no players.
     */
    private void applyStickerToRenderer() {
        stopMusic();
        releaseMediaPlayers();
        playMusic();
        if (currentSticker != null && currentSticker instanceof VideoStickerInfo) {
            VideoStickerInfo sticker = currentSticker;
            loadSoundEffects(sticker.baseInfo);
            glSurfaceView.setFilterType(currentSticker.mFilterType);
            glSurfaceView.setFilterLevel(currentSticker.mFilterLevel);
            glSurfaceView.setCurVideoStickerInfo(sticker.baseInfo, mediaPlayers);
            // The sticker is still applied while offline; the toast only warns that online parts
            // may not work.
            if (!NetworkStatus.getInstance().isOnline()) {
                Toast.makeText(getContext(), "Network seems to have problems, please wait a moment and retry", Toast.LENGTH_SHORT).show();
            }
        } else {
            glSurfaceView.setCurVideoStickerInfo(null, null);
        }
    }

    /**
     * A null bitmap is ignored. For face-swap info the bitmap goes straight to the renderer and
     * the callback is not called. Otherwise faces are detected only when online (offline counts as
     * zero); with at least one face, the first face's points are rotated for the bitmap size,
     * extended with arc points and stored on info. The callback receives whether any face was
     * found.
     */
    private void processFaceImage(final Bitmap bitmap, final FaceSwapInfo info, final ResultCallback callback) {
        if (bitmap == null) {
            return;
        }
        if (info.faceSwap) {
            glSurfaceView.setCurFaceSwapInfo(info, bitmap);
        } else {
            int face_n = 0;
            if (NetworkStatus.getInstance().isOnline()) {
                face_n = NetworkStatus.getInstance().detectFaces(bitmap);
            }
            DebugLog.log("VideoStickerFragment", "ULC image face n =" + face_n);
            if (face_n > 0) {
                float[] points = NetworkStatus.getInstance().getFacePoints(0);
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                float[] rotated = PoseGeometry.rotatePoints(points, w, h);
                boolean faceRotated = false;
                info.facePoints = PoseGeometry.addArcPoints(rotated, faceRotated);
                glSurfaceView.setCurFaceSwapInfo(info, bitmap);
            }
            if (callback != null) {
                callback.onResult(face_n > 0);
            }
        }
    }


    private void bindListeners() {
        topContainer.setListener(topListener);

        glSurfaceView.setOnTouchListener(surfaceTouchListener);
        filterContainer.setListener(filterListener);
        showStickerButton.setOnClickListener(this);


        slimSeekBar.setOnKeyPointListener(keyPointListener);

    }

    /**
     * Photo states use no ratio crop. Every other state is set to one-to-one here before the
     * preview and container are sized from the given width and height, and postInit later switches
     * to the saved ratio.
     */
    public void applyCaptureState(int screenWidth, int screenHeight, CameraGLSurfaceView.EnumCameraCaptureState captureState) {
        if (glSurfaceView == null) {
            return;
        }
        glSurfaceView.setCaptureState(captureState);

        if (captureState == CameraGLSurfaceView.EnumCameraCaptureState.STATE_TAKE_PHOTO
                || captureState == CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINUOUS_PHOTO) {
            glSurfaceView.setPreviewRatio(CameraGLSurfaceView.EnumPreviewRatio.Ratio_none);
            glSurfaceView.initCameraPreviewSize(screenWidth, screenHeight);
        } else {
            defaultPreviewRatio();
            glSurfaceView.setPreviewRatio(CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one);
            glSurfaceView.initCameraPreviewSize(screenWidth, screenHeight);
        }

        glSurfaceView.setSurfaceContainerSize(screenWidth, screenHeight);
    }

    /**
     * 显示聚焦的动画
     *
     * @param fx
     * @param fy
     * @param isauto
     */
    private void showFocusAt(float fx, float fy, boolean isauto) {

        focusImage.setVisibility(View.VISIBLE);
        // Alpha runs 1 to 0 over 500 ms, repeating forever in reverse, so the ring blinks until
        // hideFocus or the autofocus-stopped callback clears it. In auto mode the ring keeps its
        // last position.
        Animation animation = new AlphaAnimation(1.f, 0.f);
        animation.setDuration(500);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);// 动画重复指定的次数。如果没有指定，则表示无限重复。
        animation.setRepeatMode(Animation.REVERSE);// 重复的方式：REVERSE——往返的，RESTART——重复的，必须在前面指定repeatCount属性，否则无效。
        focusImage.startAnimation(animation);
        if (!isauto) {
            focusImage.setX(fx);
            focusImage.setY(fy);
        }

    }

    /**
     * 取消显示聚焦的动画
     */
    public void hideFocus() {

        focusImage.setVisibility(View.INVISIBLE);
        focusImage.clearAnimation();
    }

    public void setSwitchCamVisibility(int visibilityState) {
        if (switchCamView != null) {
            switchCamView.setVisibility(visibilityState);
        }
    }

    /**
     * Releases what this screen holds: the progress dialog, pending sticker downloads, the music,
     * the effect players and the no-face dialog.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        dismissProgress();

        VideoStickerDownloader.getInstance().clearAll();

        stopMusic();

        releaseMediaPlayers();
        dismissNoFaceDialog();
    }

    /**
     * Pausing ends any take in progress by stopping the encoder. Because isResumed is already
     * false here, a later onRecordFinished deletes that take instead of opening the player.
     */
    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;

        if (glSurfaceView != null) {
            glSurfaceView.pauseAll();
        }
        ProduceMusicPlayManager.getInstance(VideoStickerCamApplication.appContext).pause();

        stopPreviewRecording();
        unregisterSensors();

    }


    /**
     * The camera display orientation is set from the current rotation and lens before
     * super.onResume. Sensors are registered again, the capture button is reset, and the watermark
     * follows PurchaseState before the preview restarts.
     */
    @Override
    public void onResume() {
        //初始化相机方向
        glSurfaceView.setCamDisplayOrientation(CameraOrientationHelper.getDisplayOrientation(activity, glSurfaceView.isFrontFacing()));
        super.onResume();
        registerSensors();
        captureButton.resetCaptureButton();
        isResumed = true;

        glSurfaceView.setUseVideoSticker(useVideoSticker);

        glSurfaceView.setEnableWaterMark(PurchaseState.isWatermarkShown());
        glSurfaceView.resumeAll();
        glSurfaceView.startPreview();
        glSurfaceView.setRotation(glSurfaceView.isFrontFacing(), false);

        glSurfaceView.setIsTakingPhoto(false);
        ProduceMusicPlayManager.getInstance(VideoStickerCamApplication.appContext).resume();
    }


    ULCVideoStickerGLSurfaceView glSurfaceView;
    SensorEventListener orientationListener;
    float[] rotationMatrix = new float[9];
    float[] inclinationMatrix = new float[9];


    /**
     * A new listener object is created on each resume and registered for both sensors at UI rate.
     * unregisterSensors removes it from each sensor that exists on the device.
     */
    private void registerSensors() {
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        orientationListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent sensorEvent) {
                if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                    gravity = sensorEvent.values;
                }
                if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                    geomagnetic = sensorEvent.values;
                }
                if (gravity != null && geomagnetic != null) {
                    // getRotationMatrix fails, for example in free fall, and then the previous
                    // pitch, roll and orientation are kept. On success, index 1 of the angles is
                    // pitch and index 2 is roll, in radians.
                    boolean success = SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, gravity, geomagnetic);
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
            }
        };
        sensorManager.registerListener(orientationListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(orientationListener, magnetometer, SensorManager.SENSOR_DELAY_UI);
    }

    private void unregisterSensors() {
        if (orientationListener != null && accelerometer != null) {
            sensorManager.unregisterListener(orientationListener, accelerometer);
        }
        if (orientationListener != null && magnetometer != null) {
            sensorManager.unregisterListener(orientationListener, magnetometer);
        }
    }

    /**
     * Converts radians to degrees, rounds, shifts the history one slot left and averages it with
     * the new value. Example with a window of 3 and history [10, 20, 30]: a new value of 40 gives
     * history [20, 30, 40] and a result of 90/3 = 30. With the current window of 1 the result is
     * just the rounded degrees, for example 0.5 rad gives 29.
     */
    private float smoothAngle(float angle, float[] history) {
        float value = Math.round(Math.toDegrees(angle));
        float sumAngle = 0f;
        for (int i = 1; i < smoothWindow; i++) {
            history[i - 1] = history[i];
            sumAngle += history[i];
        }
        history[smoothWindow - 1] = value;
        return (sumAngle + value) / smoothWindow;
    }

    /**
     * Keeps a landscape result while roll stays within ±30 degrees, choosing 270 for positive
     * pitch and 90 otherwise. Otherwise a |pitch| of at least 30 picks landscape by the sign of
     * pitch, and smaller pitch picks 180 for positive roll and normal for the rest. Example:
     * previous 90, pitch 10, roll 40 gives 180.
     */
    private int computeOrientation() {
        if ((deviceOrientation == exifRotate90 || deviceOrientation == exifRotate270) && roll > -30f && roll < 30f) {
            if (pitch > 0f) {
                return exifRotate270;
            }
            return exifRotate90;
        } else {
            if (Math.abs(pitch) >= 30f) {
                if (pitch > 0f) {
                    return exifRotate270;
                } else {
                    return exifRotate90;
                }
            } else {
                if (roll > 0f) {
                    return exifRotate180;
                } else {
                    return exifNormal;
                }
            }
        }
    }

    /**
     * For the host's back key handling. The filter panel is closed before the sticker panel, one
     * per press, and false means nothing was closed so the host should handle the key.
     */
    public boolean onKeyBack(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (filterToolContainer.getVisibility() == View.VISIBLE) {
                toggleFilterPanel();
                return true;
            } else if (stickerContainer.getVisibility() == View.VISIBLE) {
                toggleStickerPanel();
                return true;
            }
        }
        return false;  // default non-handled
    }

    /***************** Long press Tip *********************/



    private String tipKey = "NEED_LONGPRESS_TIP";

    /**
     * The preference defaults to true, so the tip appears until it has once finished or been
     * dismissed. It pulses for 1500 ms, twice, after a 1500 ms delay, then fades over 2000 ms and
     * stores false when it ends.
     */
    private void initLongPressTip(View mainView) {
        longPressTip = (FrameLayout) mainView.findViewById(R.id.longpresstipcontainer);


        boolean showTip = PrefsHelper.getBoolean(activity, tipKey, true);
        if (showTip) {
            longPressTip.setVisibility(View.VISIBLE);
            ViewAnimationFactory.animate(longPressTip)
                    .pulse()
                    .duration(1500).repeatCount(2).startDelay(1500)
                    .thenAnimate(longPressTip)
                    .alpha(1f, 0f)
                    .duration(2000)
                    .onEnd(new AnimationBuilder.AnimationEndListener() {
                        @Override
                        public void onAnimationEnd() {
                            longPressTip.setVisibility(View.GONE);
                            PrefsHelper.putBoolean(activity, tipKey, false);
                        }
                    })
                    .start();
            longPressTip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideLongPressTip();
                }
            });
        } else {
            longPressTip.setVisibility(View.GONE);
        }
    }

    /**
     * The preference is cleared on every call. The 300 ms fade runs only while the tip is visible
     * and still at least 80% opaque, so a tip already fading is left to its own animation.
     */
    private void hideLongPressTip() {
        PrefsHelper.putBoolean(activity, tipKey, false);
        if (longPressTip != null && longPressTip.getVisibility() == View.VISIBLE && longPressTip.getAlpha() >= 0.8f) {
            ViewAnimationFactory.animate(longPressTip)
                    .alpha(1f, 0f)
                    .duration(300)
                    .onEnd(new AnimationBuilder.AnimationEndListener() {
                        @Override
                        public void onAnimationEnd() {
                            longPressTip.setVisibility(View.GONE);
                        }
                    })
                    .start();
        }
    }


    private boolean recording = false;

    /**
     * Ignored while a take is running. Refused with a permission dialog until the microphone probe
     * has reported success. Sets the recording flag and disables the ratio button before starting
     * the encoder, so the UI is locked while it starts.
     */
    private void startRecording() {
        if (recording) {
            return;
        }
        if (!recordSucceeded) {
            PermissionUtils.showPermissionDialog(activity, new PermissionDialogs.PermissionCallback() {
                @Override
                public void onDismissed() {
                }
            });
            return;
        }
        recording = true;
        pagerAdapter.setRecordingState(true);
        topContainer.setChangeSizeBtnEnable(false);

        // The file goes in the app media directory and is named from a fixed prefix, a
        // yyyyMMdd-HHmmss timestamp and .mp4, so two takes started within the same second get the
        // same name.
        movieFilePath = new File(StorageDirs.getMediaDir(VideoStickerCamApplication.appContext).toString(), newMp4FileName()).toString();

        recordStartNanos = System.nanoTime();
        tooShort = false;
        EnumRecordResult result = startEncoder(movieFilePath);
        switch (result) {
            case RESULT_SUCCESS:
                glSurfaceView.setCaptureState(CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD);
                recordTimer = new Timer();
                recordTickTask = new RecordTickTask();
                // No initial delay and a 1000 ms period, so RecordTickTask runs once at start and
                // recordSeconds reads 1 right away.
                recordTimer.schedule(recordTickTask, 0, 1000);
                break;
            case RESULT_FAIL_PERMISSION_DENY:
                Toast.makeText(VideoStickerCamApplication.appContext, R.string.record_fail_toast, Toast.LENGTH_SHORT).show();
                break;
            case RESULT_FAIL_NOT_PREPARE:
                break;
            case RESULT_FAIL_UNKOWN:
                break;
        }
        // A take that did not start leaves the capture state as it was, so onCaptureFinish never
        // stops it: the flag and the pager are cleared here.
        if (result != EnumRecordResult.RESULT_SUCCESS) {
            recording = false;
            pagerAdapter.setRecordingState(false);
            topContainer.setChangeSizeBtnEnable(true);
        }
    }


    /**
     * Cancels both the Timer thread and its task and resets the second counter. Safe to call when
     * no timer is running.
     */
    private void stopTimer() {
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
        if (recordTickTask != null) {
            recordTickTask.cancel();
            recordTickTask = null;
        }
        recordSeconds = 0;

    }

    /**
     * Re-enables the pager and ratio button and then stops the encoder. A take under 500,000,000
     * ns (0.5 s) is marked tooShort and left for onRecordFinished to delete. Example: a 300 ms
     * hold toasts "too short". A longer take returns the surface to the record-ready state and
     * scans the file into the media store.
     */
    private void stopRecording() {
        if (!recording) {
            return;
        }
        recording = false;
        pagerAdapter.setRecordingState(false);
        topContainer.setChangeSizeBtnEnable(true);

        long duration = System.nanoTime() - recordStartNanos;
        if (duration < 500000000L) {
            tooShort = true;
            stopPreviewRecording();
            Toast.makeText(VideoStickerCamApplication.appContext, R.string.video_too_short, Toast.LENGTH_SHORT).show();
        } else {
            stopPreviewRecording();
            glSurfaceView.setCaptureState(CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD);
            ImageFileUtils.scanFile(movieFilePath, VideoStickerCamApplication.appContext);
        }

    }


    /********recorder***********/
    private void startDelayedInit() {
        // The Handler binds to the calling thread's looper, so the probe starts one second later
        // on that thread, which is the UI thread when called from onCreateView.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkMicrophone(tickHandler);
            }
        }, 1000);
    }

    /**
     * Probes the microphone off the UI thread and always returns true at once; the answer arrives
     * later as MESSAGE_RECORD_STATE on the given handler. A source that cannot be opened reports
     * false. A recorder that opens but cannot start returns through the outer finally, which still
     * releases it and reports false.
     */
    private boolean checkMicrophone(final TickHandler handler) {
        // Test AudioRecord and PERMISSION_RECORD_AUDIO in background thread:
        new Thread(new Runnable() {
            @Override
            public void run() {
                AudioRecord recorder = null;
                for (final int source : audioSources) {
                    try {
                        // 44100 Hz mono 16-bit PCM with a 25600-byte buffer. A constructor that
                        // throws and one that does not reach STATE_INITIALIZED are both treated as
                        // unavailable, and the next source is tried.
                        recorder = new AudioRecord(source, 44100,
                                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 25600);
                        if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                            recorder = null;
                        }
                    } catch (final Exception e) {
                        recorder = null;
                    }
                    if (null != recorder) break;
                }

                if (recorder == null) {
                    if (handler != null) {
                        handler.sendMessage(handler.obtainMessage(TickHandler.MESSAGE_RECORD_STATE, false));
                    }
                    return;
                }

                boolean permissionGranted = false;
                try {
                    final ByteBuffer buf = ByteBuffer.allocateDirect(1024);
                    try {
                        recorder.startRecording();
                    } catch (final Exception e) {
                        return;
                    }

                    try {
                        buf.clear();
                        // A negative count from read is an error code, which is taken as no usable
                        // audio. Zero or more bytes counts as granted.
                        int readBytes = recorder.read(buf, 1024);
                        if (readBytes < 0) {
                            permissionGranted = false;
                        } else {
                            permissionGranted = true;
                        }
                    } catch (final Exception e) {
                        permissionGranted = false;
                    } finally {
                        buf.clear();
                        recorder.stop();
                    }
                } catch (final Exception e) {
                    permissionGranted = false;
                } finally {
                    recorder.release();
                    if (handler != null) {
                        handler.sendMessage(handler.obtainMessage(TickHandler.MESSAGE_RECORD_STATE, permissionGranted));
                    }
                }
            }
        }).start();
        return true;
    }


    /**
     * Sets stopAllowed back to true on every call, so the next startEncoder can succeed. Acts only
     * in the record or record-ready states: it stops the timer and, unless recordStopped is true,
     * either opens the take in the player or deletes it. The take is deleted when it was too short
     * or the screen is no longer resumed.
     */
    public void onRecordFinished(boolean recordStopped) {
        stopAllowed = true;

        if (skipNextStop) {
            skipNextStop = false;
            return;
        }

        CameraGLSurfaceView.EnumCameraCaptureState captureState = glSurfaceView.getCaptureState();

        if (captureState == CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD || captureState == CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD) {
            stopTimer();

            if (recordStopped) return;

            if (!tooShort && isResumed) {

                Intent intent = new Intent(activity, ActivityMediaPlayerNew.class);
                Bundle bundleData = new Bundle();
                bundleData.putString("movie_name", movieFilePath);
                // The ratio passed to the player is width over height. Example: a 1080 by 1920
                // preview in fullscreen or PIP gives 0.5625, one-to-one gives 1.0 and
                // four-to-three gives 0.75.
                if ((previewRatio == CameraGLSurfaceView.EnumPreviewRatio.Ratio_fullscreen) || (previewRatio == CameraGLSurfaceView.EnumPreviewRatio.Ratio_PIP)) {
                    bundleData.putFloat("CAPTURE_RADIO", (float) previewWidth / previewHeight);
                } else if (previewRatio == CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one) {
                    bundleData.putFloat("CAPTURE_RADIO", 1.0f);
                } else if (previewRatio == CameraGLSurfaceView.EnumPreviewRatio.Ratio_four2three) {
                    bundleData.putFloat("CAPTURE_RADIO", 0.75f);
                }


                intent.putExtras(bundleData);

                startActivity(intent);

                String language = "Chinese";
                if (!DensityUtils.isSimplifiedChinese()) {
                    language = "English";
                }
                // Both branches log the same two events. With no sticker, the id is recorded as 0.
                if (currentSticker != null) {
                    UsageTracker.logEvent(VideoStickerCamApplication.appContext, "VideostickerSave", "videosticker_" + String.valueOf(currentSticker.resId));
                    Map<String, String> flurryParams = new HashMap<String, String>();
                    flurryParams.put(language,"videosticker_" + currentSticker.resId);
                    flurryParams.put("VideoFilterSaved", filterName);
                    StaticFlurryEvent.logEvent("Videosticker_Playvideo", flurryParams);
                } else {
                    UsageTracker.logEvent(VideoStickerCamApplication.appContext, "VideostickerSave", "videosticker_" + String.valueOf(0));

                    Map<String, String> flurryParams = new HashMap<String, String>();
                    flurryParams.put(language,"videosticker_" + 0);
                    flurryParams.put("VideoFilterSaved", filterName);
                    StaticFlurryEvent.logEvent("Videosticker_Playvideo", flurryParams);
                }
            } else {
                // The deleted path is scanned again so the media store drops its entry, and the
                // surface goes back to the record-ready state for the next take.
                File delFile = new File(movieFilePath);
                deleteRecursive(delFile);
                ImageFileUtils.scanFile(movieFilePath, VideoStickerCamApplication.appContext);
                glSurfaceView.setCaptureState(CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD);
            }

        }

    }




    /**
     * Saves on the UI thread. The saved path is scanned whatever the result, and the player opens
     * with the photo path and the same ratio value as videos only on success with a host listener.
     * The progress dialog opened by onTakePhoto is dismissed at the end in either case.
     */
    @Override
    public void onPhotoCaptured(final Bitmap bitmap) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ImageFileUtils.saveBitmap(bitmap, activity, new ImageFileUtils.SaveCallback() {
                        @Override
                        public void onSaved(boolean result, String path) {
                            ImageFileUtils.scanFile(path, VideoStickerCamApplication.appContext);
                            if (result && path != null) {

                                if (listener != null) {

                                    Intent intent = new Intent(activity, ActivityMediaPlayerNew.class);
                                    Bundle bundleData = new Bundle();
                                    bundleData.putString("capturephotopath", path);
                                    if((previewRatio == CameraGLSurfaceView.EnumPreviewRatio.Ratio_fullscreen) || (previewRatio == CameraGLSurfaceView.EnumPreviewRatio.Ratio_PIP)){
                                        bundleData.putFloat("CAPTURE_RADIO", (float) previewWidth / previewHeight);
                                    }else if(previewRatio == CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one) {
                                        bundleData.putFloat("CAPTURE_RADIO", 1.0f);
                                    }else if(previewRatio == CameraGLSurfaceView.EnumPreviewRatio.Ratio_four2three){
                                        bundleData.putFloat("CAPTURE_RADIO", 0.75f);
                                    }

                                    intent.putExtras(bundleData);

                                    startActivity(intent);
                                }

                            }
                            dismissProgress();
                        }
                    });
                }
            });
        }

    }


    @Override
    public void onStopPreview() {
        if (glSurfaceView != null) {
            glSurfaceView.stopPreview();
        }
    }

    /**
     * Runs on the Timer thread, so it only increments the counter and posts MESSAGE_TICK for the
     * UI thread to handle.
     */
    class RecordTickTask extends TimerTask {
        @Override
        public void run() {
            recordSeconds++;
            if (tickHandler != null) {
                tickHandler.sendEmptyMessage(TickHandler.MESSAGE_TICK);
            }
        }
    }


    /**
     * Builds one MediaRecorderWrapper for path and constructs a VideoEncoder and an AudioEncoder
     * with it; only the wrapper is kept in a field. Returns RESULT_FAIL_NOT_PREPARE while a
     * wrapper is still held or while stopAllowed is false. stopAllowed is only set back to true in
     * onRecordFinished. An IOException maps to RESULT_FAIL_UNKOWN, and a wrapper that is not ready
     * after setup is stopped and dropped and maps to RESULT_FAIL_PERMISSION_DENY.
     */
    protected EnumRecordResult startEncoder(String path) {
        if (encoder != null || !stopAllowed) {          // already started or just stopped
            return EnumRecordResult.RESULT_FAIL_NOT_PREPARE;
        }

        try {
            encoder = new MediaRecorderWrapper(path, encoderCallback);
            stopAllowed = false;
            encoder.setAudioEnabled(true);
            // Output size follows the preview ratio: one-to-one records 480 by 480, four-to-three
            // records 480 by 640, and fullscreen or PIP use the measured preview size.
            if (previewRatio == CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one) {
                new VideoEncoder(encoder, encoderListener
                        , 480, 480, true, encoderCallback);
            } else if (previewRatio == CameraGLSurfaceView.EnumPreviewRatio.Ratio_four2three) {
                new VideoEncoder(encoder, encoderListener
                        , 480, 640, true, encoderCallback);
            } else if ((previewRatio == CameraGLSurfaceView.EnumPreviewRatio.Ratio_fullscreen) || (previewRatio == CameraGLSurfaceView.EnumPreviewRatio.Ratio_PIP)) {
                new VideoEncoder(encoder, encoderListener
                        , previewWidth, previewHeight, true, encoderCallback);
            }
            // The audio encoder reports to this fragment as its AudioEncoderListener as well as
            // through encoderListener.
            new AudioEncoder(encoder, encoderListener, this);
            if (encoder.prepare()) {
                encoder.startRecording();
                encoder.startEncoding();
            } else {
                // The wrapper is stopped and dropped; its encoders' end reaches onRecordFinished,
                // which allows the next start.
                stopPreviewRecording();
                return EnumRecordResult.RESULT_FAIL_PERMISSION_DENY;
            }
        } catch (final IOException e) {
            return EnumRecordResult.RESULT_FAIL_UNKOWN;
        }

        return EnumRecordResult.RESULT_SUCCESS;
    }

    /**
     * Stops the held wrapper and drops it, returning true only when a wrapper existed and stopping
     * did not throw. If stopRecording throws, the exception is swallowed and the wrapper stays in
     * the field.
     */
    protected boolean stopPreviewRecording() {
        boolean result = false;
        try {
            if (encoder != null) {
                encoder.stopRecording();
                encoder = null;
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * The swap runs through queueEvent on the GL thread so that eglGetCurrentContext returns the
     * renderer's context for the encoder to share with the texture. It is done under the render's
     * monitor, and null detaches the encoder from the renderer.
     */
    public void setEncoderOnRender(final VideoEncoder videoEncoder) {
        final BaseVideoRender render = (BaseVideoRender) glSurfaceView.getRender();
        glSurfaceView.queueEvent(new Runnable() {
            @SuppressLint("NewApi")
            @Override
            public void run() {
                synchronized (render) {
                    if (videoEncoder != null) {
                        videoEncoder.setEglContext(EGL14.eglGetCurrentContext(), render.getTextureId());
                    }
                    render.encoder = videoEncoder;
                }
            }
        });

    }



    /**
     * Attaches a VideoEncoder to the renderer when it is prepared and detaches it when it stops.
     * Other encoder types are only logged.
     */
    private final EncoderBase.EncoderListener encoderListener = new EncoderBase.EncoderListener() {
        @Override
        public void onPrepared(final EncoderBase encoder) {
            Log.i("VideoStickerFragment", "onPrepared:encoder=" + encoder);
            if (encoder instanceof VideoEncoder)
                setEncoderOnRender((VideoEncoder) encoder);
        }

        @Override
        public void onStopped(final EncoderBase encoder) {
            Log.i("VideoStickerFragment", "onStopped:encoder=" + encoder);
            if (encoder instanceof VideoEncoder)
                setEncoderOnRender(null);
        }
    };

    /**
     * Always returns four-to-three and changes no state.
     */
    public CameraGLSurfaceView.EnumPreviewRatio defaultPreviewRatio() {
        return CameraGLSurfaceView.EnumPreviewRatio.Ratio_four2three;
    }

    /**
     * Reads the saved video filter name, defaulting to the original-filter string, and selects it
     * in the container. That selection can come back through filterListener and be saved again.
     */
    private void restoreFilter() {
        filterName = FilterPrefs.getString(FilterPrefs.KEY_VIDEO_FILTER, VideoStickerCamApplication.appContext, VideoStickerCamApplication.appContext.getResources().getString(R.string.origin));
        filterContainer.setFilterSelected(filterName);
    }




    private final String ratioKey = "CURVIDEORATIO";


    /**
     * Saves the ratio, pushes it to the surface, top bar and capture button, and lays the black
     * masks over the preview from the measured size. Fullscreen and PIP hide both masks.
     * Four-to-three shows only the bottom mask below a 4:3 area, and one-to-one shows the top mask
     * and a bottom mask below a square that starts under a 50 dp bar.
     */
    public void applyPreviewRatio(CameraGLSurfaceView.EnumPreviewRatio newRatio) {
        PrefsHelper.putString(activity, ratioKey, newRatio.toString());
        previewRatio = newRatio;
        glSurfaceView.setPreviewRatio(previewRatio);
        topContainer.changeIconStyle(previewRatio);
        int fullscreenHeight = previewHeight;
        int fullscreenWidth = previewWidth;
        int filterBarHeight = DensityUtils.dip2px(VideoStickerCamApplication.appContext, 50);

        if (previewRatio == CameraGLSurfaceView.EnumPreviewRatio.Ratio_four2three) {
            if (bottomMask.getVisibility() != View.VISIBLE) {
                bottomMask.setVisibility(View.VISIBLE);
                // Example: a 1080 by 1920 preview gives toH = 1440, so the mask is 480 px tall
                // with a 1440 px top margin. It is resized only when it was not already visible,
                // so a changed preview size keeps the old geometry.
                int toH = fullscreenWidth * 4 / 3;
                FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) bottomMask.getLayoutParams();
                param.height = fullscreenHeight - toH;
                param.topMargin = toH;
                param.gravity = Gravity.TOP;
                bottomMask.requestLayout();
            }
            if (topMask.getVisibility() == View.VISIBLE) {
                topMask.setVisibility(View.GONE);
            }
        } else if (previewRatio == CameraGLSurfaceView.EnumPreviewRatio.Ratio_fullscreen) {
            if (bottomMask.getVisibility() == View.VISIBLE) {
                bottomMask.setVisibility(View.GONE);
            }
            if (topMask.getVisibility() == View.VISIBLE) {
                topMask.setVisibility(View.GONE);
            }

        }else if (previewRatio == CameraGLSurfaceView.EnumPreviewRatio.Ratio_PIP) {
            if (bottomMask.getVisibility() == View.VISIBLE) {
                bottomMask.setVisibility(View.GONE);
            }
            if (topMask.getVisibility() == View.VISIBLE) {
                topMask.setVisibility(View.GONE);
            }

        } else if (previewRatio == CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one) {
            bottomMask.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) bottomMask.getLayoutParams();
            // Example at 3 px per dp: the bar is 150 px, so a 1080 by 1920 preview gets a 690 px
            // mask starting 1230 px down.
            param.height = fullscreenHeight - filterBarHeight - fullscreenWidth;
            param.topMargin = filterBarHeight + fullscreenWidth;
            param.gravity = Gravity.TOP;
            bottomMask.requestLayout();
            if (topMask.getVisibility() != View.VISIBLE) {
                topMask.setVisibility(View.VISIBLE);
            }

        }

        updateCaptureRatio(newRatio);
        updateRatioLabel();
    }

    private void updateCaptureRatio(CameraGLSurfaceView.EnumPreviewRatio newRatio) {
        captureButton.setCurVideoRatio(newRatio);
    }


    /**
     * Posting waits until the surface view is laid out, so previewContainer reports its real size.
     * The saved ratio is applied from that size, defaulting to four-to-three. A saved string that
     * is not an enum name makes valueOf throw.
     */
    public void postInit() {
        glSurfaceView.post(new Runnable() {
            @Override
            public void run() {
                restoreFilter();
                if (glSurfaceView != null) {
                    glSurfaceView.setNeedChangePreviewSize(true);
                }
                previewWidth = previewContainer.getWidth();
                previewHeight = previewContainer.getHeight();
                CameraGLSurfaceView.EnumPreviewRatio ratio = CameraGLSurfaceView.EnumPreviewRatio.valueOf(PrefsHelper.getString(activity, ratioKey, CameraGLSurfaceView.EnumPreviewRatio.Ratio_four2three.toString()));
                applyPreviewRatio(ratio); //default  4:3
                if (listener != null) {
                    listener.onPreviewSizeChanged(previewWidth, previewHeight);
                }
            }
        });
    }


    /**
     * Formats with the shared static formatter in US locale, which yields digits only, for example
     * 20240101-093000 in that pattern.
     */
    private static final String timestamp() {
        final GregorianCalendar now = new GregorianCalendar();
        return fileNameFormat.format(now.getTime());
    }

    public static final String newGifFileName() {
        return "FOTORUS-" + timestamp() + ".gif";
    }

    private static final String newMp4FileName() {
        return "FOTORUS-" + timestamp() + ".mp4";
    }


    /**
     * Results of startEncoder. startRecording keeps the take only on RESULT_SUCCESS and toasts
     * only for RESULT_FAIL_PERMISSION_DENY.
     */
    public enum EnumRecordResult {
        RESULT_SUCCESS,
        RESULT_FAIL_NOT_PREPARE,
        RESULT_FAIL_PERMISSION_DENY,
        RESULT_FAIL_UNKOWN
    }

    private int animDuration = 200;

    /**
     * The panel becomes visible before its 200 ms fade-in. Hiding fades out first and sets GONE
     * only when the animation ends, so visibility checks still see VISIBLE during the fade-out.
     */
    private void showStickerPanel() {
        if (stickerContainer.getVisibility() != View.VISIBLE) {
            stickerContainer.setVisibility(View.VISIBLE);
            ViewAnimationFactory.animate(stickerContainer)
                    .alpha(0, 1)
                    .duration(animDuration)
                    .start();
        }
    }

    private void hideStickerPanel() {
        if (stickerContainer.getVisibility() == View.VISIBLE) {
            ViewAnimationFactory.animate(stickerContainer)
                    .alpha(1, 0)
                    .duration(animDuration)
                    .onEnd(new AnimationBuilder.AnimationEndListener() {
                        @Override
                        public void onAnimationEnd() {
                            stickerContainer.setVisibility(View.GONE);
                        }
                    })
                    .start();
        }
    }

    private void showFilterPanel() {
        if (filterToolContainer.getVisibility() != View.VISIBLE) {
            filterToolContainer.setVisibility(View.VISIBLE);
            ViewAnimationFactory.animate(filterToolContainer)
                    .alpha(0, 1)
                    .duration(animDuration)
                    .start();
        }
    }

    private void hideFilterPanel() {
        if (filterToolContainer.getVisibility() == View.VISIBLE) {
            ViewAnimationFactory.animate(filterToolContainer)
                    .alpha(1, 0)
                    .duration(animDuration)
                    .onEnd(new AnimationBuilder.AnimationEndListener() {
                        @Override
                        public void onAnimationEnd() {
                            filterToolContainer.setVisibility(View.GONE);
                        }
                    })
                    .start();
        }
    }

    /**
     * Deletes children depth first and then the entry itself. A path that does not exist is
     * ignored.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.exists()) {
            if (fileOrDirectory.isFile()) {
                fileOrDirectory.delete();
            } else if (fileOrDirectory.isDirectory()) {
                File[] files = fileOrDirectory.listFiles();
                for (int i = 0; i < files.length; i++)
                    deleteRecursive(files[i]);
            }
            fileOrDirectory.delete();
        }
    }

    /**
     * Caps at 3599 seconds and formats zero-padded minutes and seconds. Examples: 75 gives
     * "01:15", 5 gives "00:05" and 4000 gives "59:59".
     */
    private String formatDuration(int time) {
        int durationMin = 0;
        int durationSec = 0;
        if (time > 60 * 60 - 1) {
            time = 60 * 60 - 1;
        }
        durationMin = time / 60;
        durationSec = time % 60;
        String durationStr;
        String minString = "%d";
        String secondString = "%d";
        if (durationMin < 10) {
            minString = "0%d";
        }
        if (durationSec < 10) {
            secondString = "0%d";
        }
        durationStr = String.format(minString, durationMin) + ":" + String.format(secondString, durationSec);
        return durationStr;
    }

    /**
     * Called with a sticker's resId after loading. If it is the selected sticker, the progress
     * dialog is closed and a fresh copy from the repository is applied. The pager is updated for
     * the resId in every case.
     */
    public void refreshSticker(int resId, boolean success) {
        if (currentSticker != null && resId == currentSticker.resId) {
            dismissProgress();
            currentSticker = StickerRepository.getInstance().findSticker(resId);
            applySticker(currentSticker);
        }
        pagerAdapter.updateStickerInfo(resId);
    }


    /**
     * Glue between the capture button and recording. Finishing a hold stops a running take,
     * starting a hold either begins a GIF or a video take, and a tap takes a photo.
     */
    private VideoCaptureProgressButton.CaptureListener captureListener = new VideoCaptureProgressButton.CaptureListener() {

        @Override
        public void onCaptureFinish() {

            if (glSurfaceView.getCaptureState() == CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD) {
                stopRecording();
            }
            if (activity != null) {
                PrefsHelper.putBoolean(activity, "isfirstuse", false);
            }

            glSurfaceView.notifyFinishCaptureGif();
        }


        @Override
        public void onCaptureStart() {
            // In GIF mode a new .gif path is handed to the surface with the value 2. When the
            // callback reports the capture done, the file is scanned on the UI thread and passed
            // to the host.
            if (gifMode) {
                File lastpath = new File(StorageDirs.getMediaDir(VideoStickerCamApplication.appContext).toString(), newGifFileName());
                final String gifPath = lastpath.toString();
                glSurfaceView.notifyStartCaptureGif(gifPath, 2);
                glSurfaceView.setGifCaptureCallback(new ULCVideoStickerGLSurfaceView.GifCaptureCallback() {
                    @Override
                    public void onGifCaptured() {
                        if (activity != null) {

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ImageFileUtils.scanFile(gifPath, VideoStickerCamApplication.appContext);
                                    Toast.makeText(VideoStickerCamApplication.appContext, "gif success", Toast.LENGTH_SHORT).show();
                                    if (listener != null) {
                                        listener.onGifSaved(gifPath);
                                    }
                                }
                            });

                        }

                    }
                });
            } else {
                hideLongPressTip();
                // A video take starts only from the record-ready state, so a hold that begins
                // mid-take or in photo state does nothing.
                if (glSurfaceView.getCaptureState() == CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD) {
                    startRecording();

                }

            }

        }

        @Override
        public void onTimeChanged(int seconds) {
            // A time of 0 hides the timer label; any other value shows it as a number of seconds.
            if (seconds == 0) {
                timerText.setVisibility(View.GONE);
            } else {
                timerText.setText(String.valueOf(seconds) + " s");
                timerText.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onTakePhoto() {
            // An empty text shows the dialog in its non-progress form, and it cannot be cancelled.
            // onPhotoCaptured dismisses it after saving.
            showProgress(false, "");


            glSurfaceView.setCapturePhoto(true);
            if (activity != null) {
                PrefsHelper.putBoolean(activity, "isfirstuse", false);
            }
        }

        @Override
        public void onPayClicked() {
            showPayDialog();
            HomeButtonTracker.logEvent(getContext(), "APPPAYITEM_CLICK", "AppPay_Camera_Enter");
        }
    };


    /**
     * Any entry except the gallery button is marked selected on the current page and applied, and
     * the slim controls are shown only for stickers that enable slimming, at their stored level.
     * The gallery button instead asks the host for a photo, and onActivityResult turns a returned
     * image into a sticker.
     */
    VideoStickerListener stickerSelectListener = new VideoStickerListener() {
        @Override
        public void onStickerSelected(VideoStickerInfo stickerInfo) {

            if (captureButton != null) {
                captureButton.setCurStickerinfo(stickerInfo);
            }
            if (stickerInfo.stickerInfoUse != VideoStickerInfo.StickerInfo_Use.GalleryButton) {
                pagerAdapter.selectSticker(stickerPager.getCurrentItem(), stickerInfo.resId);
                applySticker(stickerInfo);
                try {
                    Log.d("VideoStickerFragment", "stickerInfo.slim:  " + stickerInfo.enableslim + ",  level=" + stickerInfo.slimlevel);
                    slimContainer.setVisibility(stickerInfo.enableslim ? View.VISIBLE : View.INVISIBLE);
                    slimSeekBar.setVisibility(stickerInfo.enableslim ? View.VISIBLE : View.INVISIBLE);
                    if (stickerInfo.enableslim) {
                        slimSeekBar.selectKeyPoint(stickerInfo.slimlevel);
                    }
                } catch (Exception e) {
                    StaticFlurryEvent.logException(e);
                }
            } else {
                if (listener != null) {
                    listener.selectCamPhoto(ActivityCameraNew.SELECT_CAM_PHOTO_USE.STICKER_SWIPEFACE);
                }
            }
        }

        @Override
        public void onStickerDeselected(VideoStickerInfo stickerInfo) {

            // Deselecting a gallery-made sticker deletes its face image files, removes it from the
            // repository's gallery list by resId and saves the archive. Any exception is ignored.
            if (stickerInfo.isFromGallery) {
                try {

                    ArrayList<FaceSwapInfo> swapInfos = stickerInfo.baseInfo.faceSwapInfos;
                    if (swapInfos != null) {
                        for (int i = 0; i < stickerInfo.baseInfo.faceSwapInfos.size(); i++) {
                            FaceSwapInfo faceinfo = stickerInfo.baseInfo.faceSwapInfos.get(i);
                            String filepath = faceinfo.imagePath;
                            File file = new File(filepath);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    }

                    for (int j = 0; j < StickerRepository.getInstance().galleryStickers.size(); j++) {
                        VideoStickerInfo galleryInfo = StickerRepository.getInstance().galleryStickers.get(j);
                        if (galleryInfo.resId == stickerInfo.resId) {
                            StickerRepository.getInstance().galleryStickers.remove(j);
                        }
                    }
                    StickerRepository.getInstance().saveArchive();
                } catch (Exception e) {
                }

            }
        }
    };


    /**
     * Each call restarts the label animation, and the label is set to GONE when it ends.
     */
    public void showLabel(String text) {
        labelText.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_videosticker_showlabel); //显示动画
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                labelText.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        labelText.setText(text);
        labelText.startAnimation(animation);
    }


    /**
     * The result goes to the ad handler, then the purchase helper, and to the superclass when the
     * ad handler accepted it or the helper did not. Every result that carries a data Uri is then
     * also read as a gallery image. The image is decoded here, loaded by a BitmapLoadTask on the
     * thread pool, checked for a face, and on success stored and added as a new gallery sticker.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(NativeAdWrapper.nativeAdHandleResult(requestCode, resultCode, data, activity)){
            super.onActivityResult(requestCode, resultCode, data);
        }else if (payHelper != null && !payHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }

        if (data == null) {
            return;
        }
        if (activity == null) {
            return;
        }
        Uri imageUri = data.getData();
        if (imageUri == null) {
            return;
        }
        try {
            final Bitmap bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), imageUri);

            BitmapLoadTask task = new BitmapLoadTask(bitmap);

            task.setCallback(new BitmapLoadTask.LoadCallback() {
                @Override
                public void onLoaded(final Bitmap bitmap, int id) {
                    FaceChecker checker = new FaceChecker();
                    boolean hasFace = checker.hasFace(activity.getAssets(), bitmap);

                    final File output = new File(customFacePath());
                    final File previewOut = new File(customIconPath());
                    // The local face check decides whether the full image and a 144 by 144 icon
                    // are saved. The later network check in processFaceImage decides whether a
                    // sticker is created.
                    if (hasFace) {
                        ImageFileUtils.saveBitmapToFile(bitmap, output);
                        Bitmap icon = BitmapUtils.scale(bitmap, 144, 144);
                        ImageFileUtils.saveBitmapToFile(icon, previewOut);
                    }
                    final FaceSwapInfo info = new FaceSwapInfo();
                    info.faceSwap = false;
                    info.fromGallery = true;
                    info.scale = 1.0f;

                    processFaceImage(bitmap, info, new ResultCallback() {
                        @Override
                        public void onResult(boolean hasFace) {
                            if (!hasFace) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showNoFaceDialog();
                                    }
                                });
                            } else {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        VideoStickerInfo sticker = new VideoStickerInfo();
                                        info.imagePath = output.getAbsolutePath();
                                        // nextResId is called before this sticker is added, so it
                                        // returns the same id that customFacePath and
                                        // customIconPath used for the file names, provided the
                                        // gallery list has not changed in between.
                                        sticker.resId = nextResId();
                                        sticker.baseInfo.addFaceSwapInfo(info);
                                        sticker.icon = previewOut.getAbsolutePath();
                                        sticker.isFromGallery = true;
                                        StickerRepository.getInstance().galleryStickers.add(0, sticker);
                                        StickerRepository.getInstance().saveArchive();
                                        pagerAdapter.setTabInfos(buildStickerList());
                                    }
                                });
                            }
                        }
                    });

                }

                @Override
                public void onProgress(int progress) {

                }

                @Override
                public void onError(Throwable t) {
                    showNoFaceDialog();
                }
            });
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Context[]{VideoStickerCamApplication.appContext});
            } else {
                task.execute(new Context[]{VideoStickerCamApplication.appContext});
            }

        } catch (Throwable t) {
            StaticFlurryEvent.logException(t);
            t.printStackTrace();
        }
    }


    /**
     * Both attach overloads prefer getActivity() and fall back to the argument. A host that does
     * not implement HostActionListener leaves listener null, and every use of listener checks for
     * null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (getActivity() != null) {
            this.activity = getActivity();
        } else {
            this.activity = activity;
        }
        try {
            listener = (HostActionListener) this.activity;
        } catch (ClassCastException e) {
            StaticFlurryEvent.logException(e);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() != null) {
            this.activity = getActivity();
        } else {
            this.activity = (Activity) context;
        }
        try {
            listener = (HostActionListener) this.activity;
        } catch (ClassCastException e) {
            StaticFlurryEvent.logException(e);
        }
    }


    /*****************自定义的贴纸*****************/

    private int nextResId() {
        // Returns one more than the largest gallery sticker resId, or 1 when the list is empty.
        // Example: resIds 3 and 7 give 8.
        int maxid = 0;
        for (int i = 0; i < StickerRepository.getInstance().galleryStickers.size(); i++) {
            VideoStickerInfo g = StickerRepository.getInstance().galleryStickers.get(i);
            if (maxid < g.resId) maxid = g.resId;
        }
        maxid += 1;
        return maxid;
    }

    /**
     * Both paths use the next free id under a customface folder in external files. Example: id 8
     * gives 8.jpg and icon_8.jpg.
     */
    private String customFacePath() {
        int id = nextResId();
        String outputDir = externalSubdir(VideoStickerCamApplication.appContext, "customface");
        File outdir = new File(outputDir);
        if (!outdir.exists()) {
            outdir.mkdirs();
        }
        return outputDir + "/" + id + ".jpg";
    }

    private String customIconPath() {
        int id = nextResId();
        String outputDir = externalSubdir(VideoStickerCamApplication.appContext, "customface");
        File outdir = new File(outputDir);
        if (!outdir.exists()) {
            outdir.mkdirs();
        }
        return outputDir + "/icon_" + id + ".jpg";
    }

    /**
     * At most one dialog exists at a time; a second call while it is showing does nothing. It
     * closes on an outside touch or through the sure button.
     */
    private void showNoFaceDialog() {
        if (noFaceDialog == null && activity != null) {
            noFaceDialog = new AlertDialog.Builder(activity, R.style.CustomDialog).create();
            noFaceDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            noFaceDialog.setCanceledOnTouchOutside(true);
            // 在dialogShow之后放
            noFaceDialog.show();
            View view = LayoutInflater.from(activity).inflate(R.layout.videosticker_dlg_nofindface, null);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            noFaceDialog.setContentView(view, params);
            Button sureButton = (Button) view.findViewById(R.id.surebutton);
            sureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissNoFaceDialog();
                }
            });
        }
    }

    /**
     * The field is cleared even when no dialog exists, so showNoFaceDialog can create a new one.
     */
    private void dismissNoFaceDialog() {
        if (noFaceDialog != null) {
            noFaceDialog.dismiss();
        }
        noFaceDialog = null;
    }



    /**
     * Uses the app's external files directory and falls back to the cache directory when that
     * throws or yields no path. The subfolder is created and its path returned, or null when
     * neither base directory is available.
     */
    private String externalSubdir(Context context, String subdir) {
        Context appContext = context.getApplicationContext();
        String path = null;
        try {
            File dir = appContext.getExternalFilesDir(null);
            if (!dir.exists()) {
                dir.mkdir();
            }
            path = dir.getAbsolutePath();
        } catch (Exception e) {
            StaticFlurryEvent.logException(e);
        }
        if (path == null) {
            File cacheDir = appContext.getCacheDir();
            if (cacheDir != null) {
                path = cacheDir.getAbsolutePath();
            }
        }
        if (path != null) {
            path += "/" + subdir;
            new File(path).mkdirs();
        }
        return path;
    }




    private KeyPointSeekBar.KeyPointListener keyPointListener = new KeyPointSeekBar.KeyPointListener() {
        float[] keyPoints = new float[]{
                0, 0.26f, 0.44f, 0.66f, 0.88f
        };

        @Override
        public void onKeyPointSelected(int index) {
        }
    };

    /**
     * A selection saves the filter name and applies its type and the configured level. The name is
     * stored in the field even when the surface is null, but it is saved to preferences only when
     * the surface exists. A level change just updates the renderer.
     */
    private SelfieFilterContainer.FilterListener filterListener = new SelfieFilterContainer.FilterListener() {
        @Override
        public void onFilterSelected(GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE type, String filterName) {
            FilterConfig filterConfig = FilterConfigRepository.getInstance().findByName(filterName);
            VideoStickerFragment.this.filterName = filterName;
            if (glSurfaceView != null) {
                glSurfaceView.setFilterType(type);
                glSurfaceView.setFilterLevel(filterConfig.level);
                FilterPrefs.putString(FilterPrefs.KEY_VIDEO_FILTER, VideoStickerCamApplication.appContext, filterName);
            }
        }

        @Override
        public void onFilterLevelChanged(float level) {
            if (glSurfaceView != null) {
                glSurfaceView.setFilterLevel(level);
            }
        }
    };


    /**
     * The slim seek bar button toggles only the bar, not its container. The filter and sticker
     * buttons open their panels, closing the other one.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnShowKeyPointSeekbar:
                int vis = slimSeekBar.getVisibility() == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE;
                slimSeekBar.setVisibility(vis);
                break;

            case R.id.btn_filter:
                toggleFilterPanel();
                break;

            case R.id.btn_showvideosticker:
                toggleStickerPanel();
                break;
            default:
                break;

        }
    }

    /**
     * The timer label is white over fullscreen and PIP previews. In the framed ratios it is gray
     * while the panel buttons are visible, meaning no panel is open, and white while a panel
     * covers that area.
     */
    private void updateRatioLabel() {
        if (previewRatio == CameraGLSurfaceView.EnumPreviewRatio.Ratio_fullscreen
                || previewRatio == CameraGLSurfaceView.EnumPreviewRatio.Ratio_PIP) {
            timerText.setTextColor(Color.WHITE);
        } else {
            if (filterButton.getVisibility() == View.VISIBLE) {
                timerText.setTextColor(activity.getResources().getColor(R.color.snap_icon_gray));
            } else {
                timerText.setTextColor(Color.WHITE);
            }
        }
    }

    /**
     * The two panels exclude each other. Opening one hides the other, shrinks the capture button
     * and hides both panel buttons, and closing restores them.
     */
    private void toggleStickerPanel() {
        if (stickerContainer.getVisibility() == View.VISIBLE) {
            hideStickerPanel();
            captureButton.scaleToBig();
            showStickerButton.setVisibility(View.VISIBLE);
            filterButton.setVisibility(View.VISIBLE);
        } else {
            showStickerPanel();
            hideFilterPanel();
            captureButton.scaleToSmall();

            showStickerButton.setVisibility(View.INVISIBLE);
            filterButton.setVisibility(View.INVISIBLE);
        }
        updateRatioLabel();
    }

    private void toggleFilterPanel() {
        if (filterToolContainer.getVisibility() == View.VISIBLE) {
            hideFilterPanel();
            captureButton.scaleToBig();
            showStickerButton.setVisibility(View.VISIBLE);
            filterButton.setVisibility(View.VISIBLE);
        } else {
            showFilterPanel();
            hideStickerPanel();
            captureButton.scaleToSmall();
            showStickerButton.setVisibility(View.INVISIBLE);
            filterButton.setVisibility(View.INVISIBLE);
        }
        updateRatioLabel();
    }

    /**
     * Runs on the thread that created it in initCamera. MESSAGE_RECORD_STATE carries a Boolean
     * that is unboxed into recordSucceeded, and MESSAGE_TICK formats the current second count.
     */
    public class TickHandler extends Handler {
        static final int MESSAGE_TICK = 1;
        static final int MESSAGE_RECORD_STATE = 3;

        @Override
        public void handleMessage(final Message msg) {
            int msgId = msg.what;
            final Object obj = msg.obj;
            switch (msgId) {
                case MESSAGE_TICK:
                    formatDuration(recordSeconds);
                    break;
                case MESSAGE_RECORD_STATE:
                    recordSucceeded = (Boolean) obj;
                    break;
            }
        }
    }



    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A tap first closes an open panel, filter before sticker. Only without a panel does
            // it focus manually, and only on the back camera when autofocus is not supported.
            if (filterToolContainer.getVisibility() == View.VISIBLE) {
                toggleFilterPanel();
                return true;
            }
            if (stickerContainer.getVisibility()== View.VISIBLE) {
                toggleStickerPanel();
                return true;
            }
            if (glSurfaceView != null && !glSurfaceView.isFrontFacing() && !glSurfaceView.getSupportAutoFocus()) {
                // The ring is shifted left by half its height so it centres on the tap
                // horizontally; the vertical position is not shifted.
                showFocusAt(e.getX() - focusImage.getHeight() / 2, e.getY(), false);
                if (listener != null) {
                    listener.onManualFocusRequested();
                }
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A fling must move more than 50 px. Horizontal movement is tested first, then
            // vertical. Example: from x=400 to x=300 selects the next filter with true, and a move
            // the other way passes false.
            if (e1.getX() - e2.getX() > 50 && Math.abs(velocityX) > 0 && !swipeLocked) {
                filterContainer.nextOneSelected(true);

            } else if (e2.getX() - e1.getX() > 50 && Math.abs(velocityX) > 0 && !swipeLocked) {
                filterContainer.nextOneSelected(false);
            } else if (e1.getY() - e2.getY() > 50 && Math.abs(velocityY) > 0 && !swipeLocked) {
                filterContainer.nextOneSelected(true);

            } else if (e2.getY() - e1.getY() > 50 && Math.abs(velocityY) > 0 && !swipeLocked) {
                filterContainer.nextOneSelected(false);
            }

            return false;
        }
    };



    private boolean swipeLocked = false;

    /**
     * Returns true for every event so the surface keeps receiving the whole gesture. Only events
     * from the sticker surface reach the detector.
     */
    private View.OnTouchListener surfaceTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (view.getId() == R.id.videosticker_surfaceView) {
                gestureDetector.onTouchEvent(motionEvent);
            }
            return true;
        }
    };

    private VideoTopContainer.TopBarListener topListener = new VideoTopContainer.TopBarListener() {
        @Override
        public void onClose() {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.finish();
                    }
                });
            }
        }

        @Override
        public void onRatioClicked() {

            // Each click moves one step around the cycle fullscreen, four-to-three, one-to-one,
            // PIP, then back to fullscreen.
            if (previewRatio == CameraGLSurfaceView.EnumPreviewRatio.Ratio_fullscreen) {
                applyPreviewRatio(CameraGLSurfaceView.EnumPreviewRatio.Ratio_four2three);
            } else if (previewRatio == CameraGLSurfaceView.EnumPreviewRatio.Ratio_four2three) {
                applyPreviewRatio(CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one);
            } else if (previewRatio == CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one) {
                applyPreviewRatio(CameraGLSurfaceView.EnumPreviewRatio.Ratio_PIP);
            } else if (previewRatio == CameraGLSurfaceView.EnumPreviewRatio.Ratio_PIP) {
                applyPreviewRatio(CameraGLSurfaceView.EnumPreviewRatio.Ratio_fullscreen);
            }
        }

        @Override
        public void onSwitchCamera() {
            hideFocus();
            if (listener != null) {
                listener.switchCamera();
            }
            // After switching camera, a held encoder is finished through onRecordFinished, with
            // its started state as recordStopped. A started encoder therefore skips the player and
            // the file handling.
            if (encoder != null) {
                onRecordFinished(encoder.isStarted());
            }
        }
    };

    /**
     * These renderer, decoder and preview callbacks need no work on this screen, so their bodies
     * are empty to satisfy the interfaces.
     */
    @Override
    public void onRendered() {

    }

    @Override
    public void onFrameDecoded(long presentationTimeUs, long seekTargetMs) {

    }

    @Override
    public void onPrepared(boolean hasAudio, long millis) {

    }

    @Override
    public void onFrameAvailable(int imageIndex, int delayMs, ByteBuffer previewImage) {

    }

    @Override
    public void onStickerReady() {

    }

    @Override
    public void onRenderEvent() {

    }

    @Override
    public void onSeek() {

    }

    public void onCameraClosed() {

    }

    public void onRenderReady() {

    }
}
