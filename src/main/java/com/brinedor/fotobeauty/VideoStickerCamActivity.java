/*
 * Runs the app's home screen. It builds a header view holding a pager of main entries, shown
 * either as the header of a recommendation list or directly in the home layout, and it sends taps
 * to camera, collage, sticker, face-swap and photo-editor screens. Recommendation taps go through
 * the shared field pendingFuncType: handleMenuAction dispatches it, after a photo pick with
 * request code 3021 for types 506 and above. Main-page taps go through the shared field
 * pendingFunc, which resumePendingFunction replays once permissions are granted under request code
 * 121. Lifecycle callbacks start and stop ad rotation, analytics sessions and network monitoring,
 * and onStart decides whether an interstitial is shown. A one-off guide download is queued through
 * the system DownloadManager and polled on mainHandler until it leaves the pending, running and
 * paused states.
 */
package com.brinedor.fotobeauty;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bolts.AppLinks;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.messenger.MessengerUtils;
import com.brinedor.ad.ApplicationState;
import com.brinedor.ad.ChargeScreenHelpr;
import com.brinedor.ad.FotoAdFactory;
import com.brinedor.ad.FotoAdMediationDB;
import com.brinedor.ad.FotoAdStrategy;
import com.brinedor.ad.FotoCustomReport;
import com.brinedor.ad.HeartBeatAsyncTask;
import com.brinedor.ad.HomeWallFactory;
import com.brinedor.ad.NativeAdWrapper;
import com.brinedor.ad.StaticFlurryEvent;
import com.brinedor.adbuttonlib.TAdButtonGroup;
import com.brinedor.adbuttonlib.TWebBrowActivity;
import com.brinedor.alertAdMain.TAlertAdActivity;
import com.brinedor.appInfo.FDeviceInfos;
import com.brinedor.autowakeup.PushUtility;
import com.brinedor.beautyui.gpuimage.sample.activity.ActivityCameraNew;
import com.brinedor.beautyui.gpuimage.sample.activity.ActivityCameraNoRealtime;
import com.brinedor.beautyui.gpuimage.sample.activity.fotobeautySettingActivity;
import com.brinedor.beautyui.newui.MNewFotoBeautyActivity;
import com.brinedor.comlib.util.ImageCache;
import com.brinedor.faceswap.FaceSwapHandleActivity;
import com.brinedor.faceswap.SnapCosplayActivity;
import com.brinedor.fotoproedit.activity.ProEditAdjustActivity;
import com.brinedor.fotoproedit.activity.ProEditCropActivity;
import com.brinedor.fotoproedit.activity.ProEditFontActivity;
import com.brinedor.fotoproedit.activity.ProEditMosaicActivity;
import com.brinedor.fotoproedit.activity.ProEditNewStretchActivity;
import com.brinedor.fotoproedit.activity.ProEditSlimBodyActivity;
import com.brinedor.fotoproedit.activity.ProEditZongYiActivity;
import com.brinedor.paycommon.AppPayFurtherHelpr;
import com.brinedor.paycommon.AppPayMainFragment;
import com.brinedor.paymodel.AppPayGroup;
import com.brinedor.paymodel.AppPayType;
import com.brinedor.prismalib.camera.FullscreenActivity;
import com.brinedor.prismalib.camera.PrismaCameraNoGpuActivityNew;
import com.brinedor.prismalib.camera.PrismaSinglePhotoSelectorActivity;
import com.brinedor.recommendapp.RecommendAppInfo;
import com.brinedor.recommendapp.RecommendFuncInfo;
import com.brinedor.recommendapp.RootFuncAdapter;
import com.brinedor.recommendapp.view.RecommendRootListItemView;
import com.brinedor.selfieplus.application.VideoStickerCamApplication;
import com.brinedor.snapfilters.R;
import com.brinedor.tiezhicam.StaticStickerActivity;
import com.brinedor.tiezhicam.VideoStickerSwipeFaceInfo;
import com.instamag.activity.library.model.TResTypeManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.calmedex.activity.mainpage.MainViewPagerAdapter;
import com.calmedex.activity.photoselector.PhotoSelectorActivity;
import com.calmedex.activity.photoselector.PhotoSelectorForCollageActivity;
import com.calmedex.dialog.PermissionAlertDialog;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.camera.export.BeautyCameraGLSurfaceView;

import unnamed.ActivityEventListener;
import unnamed.AdPlacementHelper;
import unnamed.AdPreloader;
import unnamed.AlertAdData;
import unnamed.AnalyticsTracker;
import unnamed.AppLauncher;
import unnamed.BackgroundTask;
import unnamed.BitmapUtils;
import unnamed.ConfigManager;
import unnamed.DebugLog;
import unnamed.DensityUtils;
import unnamed.ExifHelper;
import unnamed.ExitConfirmDialog;
import unnamed.FeatureFlags;
import unnamed.FilterPrefs;
import unnamed.GuideConfig;
import unnamed.HomeButtonTracker;
import unnamed.IntSize;
import unnamed.MainPageListener;
import unnamed.NetworkStatus;
import unnamed.PayCallback;
import unnamed.PayGroupLoader;
import unnamed.PhotoManager;
import unnamed.PhotoSelectionState;
import unnamed.PrefsHelper;
import unnamed.PurchaseState;
import unnamed.PushRegistrar;
import unnamed.PermissionUtils;
import unnamed.RootFuncListener;
import unnamed.ScreenSizeHelper;
import unnamed.SessionTracker;
import unnamed.SkuProvider;
import unnamed.StaticAdLoader;
import unnamed.StickerRepository;
import unnamed.StorageUtils;
import unnamed.ActivityTracker;
import unnamed.UsageTracker;
import unnamed.RecommendDataStore;

/**
 * Implements several listener interfaces so that ad, page-pager, background-task, push and pay
 * components can call back into this activity; each callback is defined further down.
 */
public class VideoStickerCamActivity extends FullscreenActivity
        implements ActivityEventListener, BackgroundTask.Listener, MainPageListener, HomeWallFactory.HomeWallClickListener, HomeWallFactory.fotoHomeWalladListener, RecommendHeadView.PayDetailCallback, StaticAdLoader.Listener {
    static String TAG = "CalmedexActivity";
    /**
     * Static so that code outside this instance can queue a function before the activity resumes.
     * onResume passes it to openFunction together with pendingLaunchData and then resets it to -1,
     * which means nothing is queued.
     */
    public static int pendingLaunchType = -1;
    public static String pendingLaunchData = "";
    private FrameLayout adContainer;
    private View bottomLayout;
    private View functionLayout;
    private IWXAPI wxApi;
    /**
     * Passed as the "fromvideo" extra by handlePickedIntent; nothing in this class assigns it
     * after initialisation.
     */
    private boolean fromVideo = true;
    /**
     * True during the two seconds after a first back press in the toast branch of onKeyDown; a
     * second press inside that window finishes the activity.
     */
    private boolean exitPending = false;
    private StaticAdLoader staticAdLoader = null;
    /**
     * Recommendation function type chosen last. A value of -1, set by pipAlbumBtnClicked, makes a
     * 3021 photo-pick result take the plain sticker path instead of handleMenuAction.
     */
    private int pendingFuncType = -1;
    /**
     * Lets onStart skip the return interstitial on the activity's very first start; onStart clears
     * it at that point.
     */
    private boolean firstStart = true;
    /**
     * Set by onActivityResult cases, so the onStart that follows a returning screen skips the
     * interstitial; onStart consumes it by clearing it again.
     */
    private boolean returnedFromActivity = false;
    /**
     * Remembered by handleMenuAction for type 504 and forwarded to the face-swap screen when
     * request 129 returns with a photo path.
     */
    private int faceSwapGroupId = -1;
    private int faceSwapResId = -1;
    boolean inBackground = true;
    /**
     * When true, onStart shows no return interstitial; onMainPageItemClicked resets it to false.
     */
    boolean skipInterstitial = false;
    /**
     * The handler ignores messages and serves only as the queue for downloadPoller runs, so that
     * onDestroy can remove any poll still scheduled.
     */
    Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * Delay in milliseconds before the first download poll and between later polls.
     */
    int retryDelayMs = 1000;
    /**
     * A single reused runnable that reposts itself; the download it watches is set through its
     * downloadId field by scheduleDownloadPoll.
     */
    DownloadStatusPoller downloadPoller = new DownloadStatusPoller();
    AlertDialog pendingDialog;
    private Bitmap pickedBitmap;
    private RecommendHeadView headView;
    private RootFuncAdapter rootFuncAdapter;
    private AppPayFurtherHelpr payHelper;
    private PermissionAlertDialog permissionDialog;
    private View payContainer;
    private ListView listView;
    ImageView settingButton;
    ViewPager viewPager;
    MainViewPagerAdapter pagerAdapter;
    RelativeLayout homeLayout;
    BroadcastReceiver downloadReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The charge-lock setup below is wrapped in a Throwable catch, so a failure there still
        // lets the home screen build.
        super.onCreate(savedInstanceState);

        DebugLog.log("test", "main on create");

        if (FeatureFlags.chargeEnabled) {
            try {
                ChargeScreenHelpr.shareInstance().getChargeHelpr().recordWhetherOpenChargeLock(this);
                ChargeScreenHelpr.shareInstance().getChargeHelpr().checkChargeLock(getApplicationContext());
            } catch (Throwable error) {
                error.printStackTrace();
            }
        }

        // The layout must be set before any findViewById call below, such as the one for
        // homeLayout.
        setContentView(R.layout.activity_main2);

        // GCM track
        if (getIntent().getBooleanExtra("onlineGCM", false)) {
            //first track online gcm msg
            StaticFlurryEvent.logGCMEventWithKV("pushkey", "PushMsgClickNotify");
            // These events are logged only when the launching intent carries onlineGCM=true.
            StaticFlurryEvent.logGCMEventUnique(VideoStickerCamApplication.appContext, "pushkey_Unique", "PushMsgClickNotify_Unique");

        }

        this.homeLayout = (RelativeLayout) findViewById(R.id.homepageview);
        int pagerWidth = DensityUtils.getScreenWidth(this);
        // Pager height is the screen height minus 70 and 50 as raw numbers. For example, a height
        // of 1280 reported by DensityUtils gives 1160.
        int pagerHeight = DensityUtils.getScreenHeight(this) - 70 - 50;
        pagerAdapter = new MainViewPagerAdapter(this);
        pagerAdapter.setSize(pagerWidth, pagerHeight);
        // The header must exist before the pager is wired, because viewPager is the header's own
        // pager field and only receives this adapter here.
        headView = new RecommendHeadView(this);
        payHelper = createPayHelper();
        headView.setmAppPayHelpr(payHelper);
        headView.setPayDetailCallback(this);
        pagerAdapter.setListener(this);
        pagerAdapter.setActivity(this);
        viewPager = headView.pager;
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);

        // Broadcasts a media-scan request for a folder on external storage. Any exception, such as
        // a failure to read the storage path, is logged and the rest of onCreate still runs.
        try {
            Intent homeIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            String sdpath = Environment.getExternalStorageDirectory().getPath();
            String phoneDir = sdpath + "/tencent/";
            File phoneFile = new File(phoneDir);
            homeIntent.setData(Uri.fromFile(phoneFile));
            sendBroadcast(homeIntent);
        } catch (Exception e) {
            e.printStackTrace();
            StaticFlurryEvent.logException(e);
        }

        bottomLayout = headView.layout_bottom;
        // The bottom area of the header starts invisible; nothing in this class makes it visible
        // again.
        bottomLayout.setVisibility(View.INVISIBLE);
        functionLayout = headView.layout_function;
        AdPreloader.getInstance(this).preload();
        FotoAdStrategy.clearLoadInfo(this);
        // alertAdKey and alertTimeKey are field initialisers declared further down. They already
        // hold their values here, because instance initialisers run before onCreate.
        PrefsHelper.initAlertAd(this.getApplicationContext(), alertAdKey, alertTimeKey, String.valueOf(0));
        // A static setting, so every ImageCache user in the process now compresses to PNG.
        ImageCache.compressFormat = Bitmap.CompressFormat.PNG;

        try {
            // Shows the low-disk warning when storage is mounted, or the external cache is
            // present, and less than 20 MB (20,971,520 bytes) is free. The inner catch logs a
            // dialog failure and the outer catch logs a failure of the storage queries themselves.
            if (("mounted".equals(Environment.getExternalStorageState()) || !ImageCache
                    .isExternalCacheMissing())
                    && ImageCache.getAvailableSpace(Environment
                    .getExternalStorageDirectory()) < 1024 * 1024 * 20)
                try {
                    createLowDiskDialog(this).show();
                } catch (Exception e) {
                    StaticFlurryEvent.logException(e);
                }
        } catch (Exception e) {
            StaticFlurryEvent.logException(e);

        }

        // The home-wall ad container lives inside the header; onResume hands it to
        // HomeWallFactory.
        adContainer = headView.container;
        TAdButtonGroup.instance(getApplication()).setAcitivity(this);

        // Push registration and chat-app registration run two seconds later on the main thread
        // instead of during onCreate.
        scheduleDelayedInit();

        FotoAdMediationDB.UpdateMediaionDB(this);

        settingButton = headView.mUserSetting;
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(VideoStickerCamActivity.this, fotobeautySettingActivity.class);
                startActivity(i);
                Log.d(TAG, "HomeButton_Setting");
            }
        });
        int mDensity = getResources().getDisplayMetrics().densityDpi;
        // Function area height keeps a 320:247 ratio to the screen width. For example, a width of
        // 720 gives 555.75, which the int cast below turns into 555.
        float functionHeight = DensityUtils.getScreenWidth(this) / 320.0f * 247.0f;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) functionLayout.getLayoutParams();
        params.height = (int) functionHeight;
        functionLayout.requestLayout();

        // The guide download is checked only until the guide is marked complete. A true result
        // makes onStart skip the open-count interstitial.
        if (!GuideConfig.isCompleted()) {
            needGuideDownload = checkGuideAppDownload();
        }

        ConfigManager.getInstance().refresh();
        StickerRepository.getInstance().fetchRemote(this);

        // The 10 ms delay runs the online type check after onCreate has returned instead of inside
        // it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                TResTypeManager.instance().checkOnlineTypeInfo();
            }
        }, 10);

        // Increments the stored open counter; on the first launch it also gives older OS versions
        // the no-support notice.
        trackAppOpenCount();

        PushUtility.updateTimestampAfterAppUsed(this);

        PhotoManager.getInstance().reset();

        createDesktopShortcut();

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screenHeight = displayMetrics.heightPixels;
        int screenWidth = displayMetrics.widthPixels;
        boolean isCrashed = false;
        // A device counts as small when its usable height is below two thirds of
        // DensityUtils.baseScale.
        boolean isSmallDevice = (DensityUtils.getUsableHeight(this) < DensityUtils.baseScale * 2.0F / 3.0F);
        // The header goes straight into homeLayout, without the recommendation list, when an
        // earlier setup failure set recommend_cannotopen, when the device is small, or when ads
        // have been removed.
        if (PrefsHelper.getBoolean(this, "recommend_cannotopen", false) || isSmallDevice || PurchaseState.hasAdRemoved()) {
            isCrashed = true;
        }
        Log.d("apppaystate", "canntopen:" + isCrashed);
        if (!isCrashed) {

            try {
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
                // When recommendation items exist, the header is 40 dp shorter than the screen so
                // the list starts inside the first screen. For example, a 1920 px screen at
                // density 3 gives 1920 - 120 = 1800 px.
                if (RecommendDataStore.getInstance().items.size() > 0) {
                    layoutParams.height = (screenHeight - DensityUtils.dip2px(this, 40.0F));
                } else {
                    layoutParams.height = screenHeight;
                }
                layoutParams.width = screenWidth;
                headView.setLayoutParams(layoutParams);

                // listView and payContainer stay null on the no-list path, which is why
                // hideAppPayView, onKeyDown and onPayDetailClicked check them for null.
                listView = (ListView) findViewById(R.id.scrollgridview);
                payContainer = findViewById(R.id.paymainfragment_container);

                listView.setHorizontalScrollBarEnabled(false);
                listView.setVerticalScrollBarEnabled(false);
                listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                rootFuncAdapter = new RootFuncAdapter();
                // Recommendation taps either open an app function through openFunction or send an
                // app item to the in-app browser or a scheme link.
                rootFuncAdapter.setListener(new RootFuncListener() {
                    @Override
                    public void onFuncClicked(RecommendFuncInfo funcInfo) {


                        int recommendFunc = funcInfo.functype;
                        String data = funcInfo.sourceId;
                        AnalyticsTracker.getInstance().logEvent(VideoStickerCamApplication.appContext, "首页推荐");
                        AnalyticsTracker.getInstance().logEventWithValue(VideoStickerCamApplication.appContext, "有效事件", "首页推荐");

                        // openFunction stores the same value again, so this assignment and that
                        // one always agree.
                        pendingFuncType = recommendFunc;

                        openFunction(recommendFunc, data);
                    }

                    @Override
                    public void onAppClicked(RecommendAppInfo appInfo) {
                        Log.e(TAG, "itemClickedWithAppInstalled");
                        String appDownloadLink = appInfo.adUrl;
                        String appDeepLink = appInfo.schemeUrl;
                        // A non-empty ad link opens in the in-app browser; otherwise the item's
                        // scheme URL goes to AppLauncher.
                        if (appDownloadLink != null && appDownloadLink.length() > 0) {
                            Intent intent = new Intent(VideoStickerCamActivity.this, TWebBrowActivity.class);
                            intent.putExtra("webUriString", appDownloadLink);
                            startActivity(intent);
                        } else {
                            AppLauncher.launch(VideoStickerCamActivity.this, appDeepLink, true);
                        }

                    }
                });

                rootFuncAdapter.setDatalist(RecommendDataStore.getInstance().items);
                // The header is added before setAdapter because older ListView versions refuse
                // addHeaderView once an adapter is set.
                listView.addHeaderView(headView);
                listView.setAdapter(rootFuncAdapter);
                listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // Row images start loading only when scrolling settles, so a fling does
                        // not start loaders for every row it passes.
                        if (scrollState == SCROLL_STATE_IDLE) {
                            // load the head images
                            refreshListImages();
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                    }
                });

            } catch (Throwable e) {
                // When list setup throws and fewer than four opens are recorded under
                // recommend_opentimes, the flag makes later launches take the no-list path. Either
                // way, the header is added directly so the screen still shows.
                int openTimes = PrefsHelper.getInt(this, "recommend_opentimes", 0);
                if (openTimes < 4) {
                    PrefsHelper.putBoolean(this, "recommend_cannotopen", true);
                }
                homeLayout.addView(headView);
            }
        } else {

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.height = screenHeight;
            layoutParams.width = screenWidth;
            headView.setLayoutParams(layoutParams);
            homeLayout.addView(headView);
        }

        // The receiver registered here is unregistered in onDestroy.
        registerDownloadReceiver();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                // Started only on API 18 and above, the same condition onDestroy uses before
                // calling stop.
                NetworkStatus.getInstance().start(VideoStickerCamApplication.appContext);
            } catch (Throwable error) {
                error.printStackTrace();
            }
        }

        if (FeatureFlags.chargeEnabled)
            ChargeScreenHelpr.shareInstance().getChargeHelpr().popChargeTipsActivity(this, R.anim.fade);

        Intent intent = getIntent();
        // When opened with the PICK action, the Messenger thread parameters are read from the
        // intent and fromPickIntent is set.
        if ("android.intent.action.PICK".equals(intent.getAction())) {
            MessengerUtils.getMessengerThreadParamsForIntent(intent);
            fromPickIntent = true;
            Log.d("facebook_test", "mReply = true");
        }

        // The App Links target URL is only logged here.
        Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(this, getIntent());
        if (targetUrl != null) {
            Log.i("facebook_test", "App Link Target URL: " + targetUrl.toString());

        }

        needInterstitialAd = true;
        DebugLog.log("test", "main on create end");
    }

    /**
     * Builds the two pay groups in a fixed order, ad removal first and then buy-all, each with its
     * own SKU and analytics label, and gives them to the pay helper used by the header.
     */
    private AppPayFurtherHelpr createPayHelper() {
        String adSkuId = PurchaseState.getAdSku();
        String allSkuId = SkuProvider.getAllBuySku(VideoStickerCamApplication.appContext);
        ArrayList<AppPayGroup> PayGroupItems = new ArrayList<>();
        AppPayGroup Items = new AppPayGroup();
        Items.skuId = adSkuId;
        Items.filterType = AppPayType.AD;
        Items.flurryContent = "AppPay_Home_AD";
        PayGroupItems.add(Items);
        AppPayGroup AllItems = new AppPayGroup();
        AllItems.skuId = allSkuId;
        AllItems.filterType = AppPayType.ALLBUY;
        AllItems.flurryContent = "AppPay_Home_AllBuy";
        PayGroupItems.add(AllItems);
        return new AppPayFurtherHelpr(VideoStickerCamApplication.appContext, PayGroupItems);
    }

    String alertAdKey = "AlertAd";
    String alertTimeKey = "alertTime";
    /**
     * Starts empty; OnInstaMagClicked saves it only when it is non-empty.
     */
    String instaMagUpdateTime = "";

    private void registerDownloadReceiver() {
        createDownloadReceiver();
        IntentFilter receiverFilter = new IntentFilter("com.ACTION_RCOMMEND_ONLINE_COMPLETE");
        // From API 33 the receiver is registered as not exported, so only broadcasts sent within
        // the app reach it. Older versions have no such flag and use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(downloadReceiver, receiverFilter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(downloadReceiver, receiverFilter);
    }

    /**
     * Cancelled by finishActivity and cleared by onDownloadResult once a result arrives.
     */
    BackgroundTask downloadTask = null;
    /**
     * True once checkGuideAppDownload has queued the guide APK; onStart then skips the open-count
     * interstitial.
     */
    boolean needGuideDownload = false;

    private void createDownloadReceiver() {
        // Returns early when a receiver already exists, so repeated calls reuse one instance
        // instead of replacing it.
        if (downloadReceiver != null) return;
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equalsIgnoreCase(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                    long downloadId = intent.getLongExtra(
                            DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    long ID = VideoStickerCamActivity.this.downloadId;

                } else if (action
                        .equalsIgnoreCase(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
                } else if (action.equalsIgnoreCase("com.ACTION_RCOMMEND_ONLINE_COMPLETE")) {
                    // rootFuncAdapter is null on the no-list path, so the refreshed recommendation
                    // data is applied only when the list exists.
                    if (rootFuncAdapter != null) {
                        rootFuncAdapter.setDatalist(RecommendDataStore.getInstance().items);
                    }
                }
            }
        };
    }

    /**
     * Function types 506 and above need a photo first. They open the single-photo picker with code
     * 3021, and onActivityResult later calls handleMenuAction with the picked uri. Lower types
     * dispatch at once with Uri.EMPTY and data as the source id. For example, 504 with "12" opens
     * the sticker camera for group 12, while 510 opens the picker and then the crop editor.
     */
    private void openFunction(int recommendFunc, String data) {
        pendingFuncType = recommendFunc;

        // function types from 506 on edit a photo picked first
        if (recommendFunc >= 506) {
            Intent selectorIntent = new Intent(VideoStickerCamActivity.this,
                    PrismaSinglePhotoSelectorActivity.class);
            startActivityForResult(selectorIntent, 3021);

        } else {
            handleMenuAction(Uri.EMPTY, data);
        }


    }

    /**
     * Goes through the list's visible children only; the header and any other non-item views are
     * skipped by the type check, and each recommendation item row starts its image loaders.
     */
    private void refreshListImages() {
        for (int index = 0; index < listView.getChildCount(); index++) {
            View headerView = listView.getChildAt(index);
            // header view is passed
            if (headerView instanceof RecommendRootListItemView) {
                ((RecommendRootListItemView) headerView).getRecyleView().startImageLoaders();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent is inspected only for a ShareIntentString extra; a missing bundle or extra
        // leaves the screen unchanged.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String shareString = bundle.getString("ShareIntentString");
            if (shareString != null) {
                handleShareIntent(shareString);
            }
        }
    }

    private void handleShareIntent(String sharestr) {
        // The guard is needed because a switch on a null String throws a NullPointerException.
        if (sharestr == null) {
            return;
        }
        // "capture" opens the camera and "photos" opens the album picker; "pip" and any other
        // value do nothing.
        switch (sharestr) {
            case "capture":
                OnSelfieBtnClicked(null);
                break;
            case "photos":
                pipAlbumBtnClicked(null);
                break;
            case "pip":
                break;
        }
    }

    private void trackAppOpenCount() {
        // For example, a stored 0 triggers the first-launch check, and then 1 is stored and
        // reported. onStart later compares this same counter against 3.
        int appOpenedTimes = PrefsHelper.getInt(this, "appOpenedTimes", 0);
        if(appOpenedTimes == 0) {
            showNoSupportDialog();
        }
        appOpenedTimes = appOpenedTimes + 1;
        PrefsHelper.putInt(this, "appOpenedTimes", appOpenedTimes);
        // track app opened count
        FotoAdMediationDB.setUserRecord(this, appOpenedTimes);
    }

    private AlertDialog noSupportDialog = null;

    private void showNoSupportDialog(){
        // Returns at once on API 18 and above, so only older devices see this notice; it can be
        // closed only with its OK button.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){return;}
        noSupportDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.video_nosupport_hint)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which){
                        dismissNoSupportDialog();
                    }
                })
                .setCancelable(false)
                .create();
        noSupportDialog.setCanceledOnTouchOutside(false);
        noSupportDialog.show();
    }

    private void dismissNoSupportDialog(){
        if (noSupportDialog != null){
            noSupportDialog.dismiss();
            noSupportDialog = null;
        }
    }

    public static boolean isSmallScreen(Context context) {
        // Keeps only the size bits of screenLayout and compares them with SMALL; onResume and
        // onPause skip the home-wall ad on such screens.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The first start only clears firstStart. A later start shows the factory interstitial
        // unless a result just returned or skipInterstitial is set, and in that case the
        // returnedFromActivity flag is consumed instead.
        boolean openInterstitialShown = false;
        if (!firstStart) {
            if (!returnedFromActivity && !skipInterstitial) {
                openInterstitialShown = FotoAdFactory.displayInterstitial(this, true);
            } else {
                returnedFromActivity = false;
            }
        } else {
            firstStart = false;
        }
        // After more than three opens and with no guide download queued, a start that showed no
        // factory interstitial loads the static ad and, 500 ms later, the "home" placement.
        if (!needGuideDownload && PrefsHelper.getInt(this, "appOpenedTimes", 0) > 3) {
            if (!openInterstitialShown) {
                showInterstitialAd();
                showInterstitialDelayed();

            }
        }

    }


    @Override
    public void onStop() {
        super.onStop();
        try {
            // Any Throwable from stopping the header's views is swallowed so the rest of onStop
            // still runs.
            headView.viewStoped();
        } catch (Throwable ex) {
        }

        // The user record is set to -1 only when the whole app has left the foreground, not when
        // another of its screens covers this one.
        inBackground = !ApplicationState.isAppOnForeground(this);
        if (inBackground)
            FotoAdMediationDB.setUserRecord(getApplicationContext(), -1);
        AdPlacementHelper.release(this);
    }

    /**
     * Called two seconds after onCreate through scheduleDelayedInit. A registration failure is
     * logged and otherwise ignored.
     */
    private void registerWeChatApp() {

        try {
            wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
            if (wxApi.registerApp("YOUR_WECHAT_APP_ID"))
                Log.v(TAG, "regist we chat success");
        } catch (Exception e) {

            e.printStackTrace();
            StaticFlurryEvent.logException(e);
        }
    }

    @Override
    public void onDestroy() {
        // Clears the download poll from mainHandler before the activity goes, so no poll runs
        // against a destroyed activity; the receiver from onCreate is unregistered in the same
        // pass.
        dismissPendingDialog();
        mainHandler.removeCallbacks(downloadPoller);
        if (downloadReceiver != null)
            unregisterReceiver(downloadReceiver);
        dismissNoSupportDialog();
        // Uses the same API 18 condition as the start call in onCreate, so stop is called only
        // when start was.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
            NetworkStatus.getInstance().stop();
        }
        super.onDestroy();
    }

    /**
     * Public with a View parameter so it can also serve as a layout click handler; the code here
     * calls it with null. It opens the collage photo selector with a fade-in transition.
     */
    public void OnInstaMagClicked(View view) {
        if (pagerAdapter != null) {
            if (instaMagUpdateTime != null && instaMagUpdateTime.length() > 0)
                saveInstaMagUpdateTime(instaMagUpdateTime);
        }

        startActivity(new Intent(this, PhotoSelectorForCollageActivity.class));
        overridePendingTransition(R.anim.fade, R.anim.hold);
    }


    public void OnSelfieBtnClicked(View view) {
        // Any Throwable from launching the camera is logged and shown as a long toast instead of
        // crashing.
        try {
            openBeautyCamera();
        } catch (Throwable e) {
            StaticFlurryEvent.logException(e);
            Toast.makeText(this, R.string.photoPickerNotFoundText1, Toast.LENGTH_LONG).show();
        }
    }


    public void OnSettingBtnClicked(View view) {


    }


    public void pipAlbumBtnClicked(View view) {


        // Clears the shared photo selection and sets pendingFuncType to -1, so the 3021 result
        // takes handlePickedIntent's sticker path.
        PhotoSelectionState.getInstance().clear();

        pendingFuncType = -1;
        Intent intent = new Intent(this, PrismaSinglePhotoSelectorActivity.class);
        startActivityForResult(intent, 3021);
    }


    /**
     * Each clean-up step has its own catch, so a failure removing the ad buttons still lets the
     * home-wall views be cleared.
     */
    private void removeAdViews() {
        try {
            TAdButtonGroup.instance(getApplication()).removeAllAdButton();
        } catch (Exception e) {

        }

        try {
            HomeWallFactory.clearView();
            HomeWallFactory.clearNativeView();

        } catch (Exception e) {

        }
    }

    private ExitConfirmDialog exitDialog = null;

    private void showExitDialog(boolean adShow) {
        if (exitDialog != null) {
            exitDialog = null;
        }

        // The ad inside the dialog is shown only when the caller asks for it and ads have not been
        // removed. Because the dialog cannot be cancelled, only its confirm callback finishes the
        // activity.
        boolean noAd = PurchaseState.hasAdRemoved();
        exitDialog = new ExitConfirmDialog.Builder(this)
                .setShowAd(adShow && !noAd)
                .setCallback(new ExitConfirmDialog.Callback() {
                    @Override
                    public void onExitConfirmed() {
                        finishActivity();
                    }
                })
                .build();
        exitDialog.setCanceledOnTouchOutside(false);
        exitDialog.setCancelable(false);
        exitDialog.show();

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held back key counts; repeats fall through to super.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {

            // With this APK flag set, ads not removed and a country code other than HK or SG, back
            // opens the exit dialog, and at most one instance is shown at a time.
            if (ApplicationState._isGoogleApk &&
                    !PurchaseState.hasAdRemoved() &&
                    !FDeviceInfos.getCountryCode().equalsIgnoreCase("HK") &&
                    !FDeviceInfos.getCountryCode().equalsIgnoreCase("SG")) {
                if (exitDialog == null || !exitDialog.isShowing()) {
                    StaticFlurryEvent.logFabricEvent("Exit", "Dialog", "true");
                    showExitDialog(true);
                }
            } else {
                if (!exitPending) {

                    // An open pay view takes the back press first and is closed without starting
                    // the exit countdown.
                    if (payContainer != null && payContainer.getVisibility() == View.VISIBLE) {
                        hideAppPayView();
                        return true;
                    }

                    Toast.makeText(this, R.string.exit_app, Toast.LENGTH_SHORT).show();
                    exitPending = true;
                    StaticFlurryEvent.logFabricEvent("Exit", "Dialog", "false");
                    // The flag clears after 2000 ms; for example, a second press at 1.5 s finishes
                    // the activity, while one at 2.5 s starts a new countdown.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            exitPending = false;
                        }
                    }, 2000);
                } else {

                    finishActivity();
                }
            }

            // Consumed in every branch, so super never finishes the activity on back.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void finishActivity() {
        // Cancels any running download task and removes ad views before finishing, so they do not
        // outlive the activity.
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }
        removeAdViews();
        VideoStickerCamActivity.this.finish();
    }

    private Dialog createLowDiskDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.drawable.icon);
        builder.setTitle(getResources().getString(R.string.warning));
        builder.setMessage(getResources().getString(R.string.low_disk_space));
        // The button has a null listener, so tapping it just dismisses the dialog.
        builder.setPositiveButton(getResources().getString(R.string.i_know), null);
        return builder.create();
    }


    private void openBeautyEditor(Uri imageUri) {
        Intent intent = new Intent(this, MNewFotoBeautyActivity.class);
        intent.putExtra(MNewFotoBeautyActivity.imageUriExtra, imageUri.toString());
        startActivity(intent);
    }

    public void openBeautyCamera() {
        UsageTracker.logEvent("FaceSwap_HomePage", "video");

        // Real-time filtering needs API 15 or above and a GL camera view that can be constructed
        // without throwing. Exception and Error are both caught, since class or library loading
        // problems surface as Errors.
        boolean hardwareRealtimeSupport = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
        boolean softwareRealtimeSupport = false;
        try {
            BeautyCameraGLSurfaceView cameraView = new BeautyCameraGLSurfaceView(this);
            softwareRealtimeSupport = true;
        } catch (Exception | Error ex) {
            softwareRealtimeSupport = false;
        }
        if (hardwareRealtimeSupport && softwareRealtimeSupport) {
            // On capable devices the stored realtime preference picks between the real-time camera
            // (request 1111) and the non-real-time one (request 1112).
            if (FilterPrefs.isSupported(FilterPrefs.realtimeKey, this, true)) {
                ActivityCameraNew.launchRealtime(this, 1111);
            } else {
                ActivityCameraNoRealtime.launchCamera(this, 1112);
            }
        } else {
            FilterPrefs.isSupported(FilterPrefs.realtimeKey, this, true); // Mark simple camera
            ActivityCameraNoRealtime.launchCamera(this, 1112);
        }
    }

    protected void openSelfieCamera() {
        UsageTracker.logEvent("HOMEBUTTON", "CAMERA");

        // Launches with request 1111, which has no case in onActivityResult's switch; only the pay
        // and native-ad forwarding before the switch sees it.
        ActivityCameraNew.launchCamera(this, 1111);
    }

    protected int queryImageOrientation(Context context, Uri imageUri) {
        String[] projection = {MediaStore.Images.ImageColumns.ORIENTATION};
        // Returns -1 when the resolver gives no cursor or the cursor has no row. The finally block
        // closes the cursor even on those early returns.
        Cursor c = context.getContentResolver().query(imageUri, projection,
                null, null, null);
        if (c == null)
            return -1;
        try {
            if (!c.moveToFirst())
                return -1;
            return c.getInt(0);
        } finally {
            c.close();
        }

    }

    private void handleCaptureResult(int requestCode, int resultCode, Intent data) {

        // The intent is not read; the captured image is always taken from the fixed
        // .tmp/capture.jpg path on external storage and sent to the beauty editor.
        String filename = Environment.getExternalStorageDirectory().getPath() + "/.tmp/capture.jpg";
        Uri uriImage = Uri.fromFile(new File(filename));
        Log.v("url", uriImage.toString());
        try {
            String filepath = uriImage.getPath();
            openBeautyEditor(uriImage);

        } catch (Exception e) {
            StaticFlurryEvent.logException(e);
            System.out.println(e.getMessage());
            String msg = e.getMessage();
        }

    }

    private boolean fromPickIntent = false;

    private Bitmap decodeSampledBitmap(Uri uri, int maxSize) throws Exception {
        // Orientation comes from EXIF tags for file uris and from the MediaStore column for
        // content uris; other schemes keep -1, which means no rotation.
        int orientation = -1;
        String scheme = uri.getScheme();
        if (scheme.equalsIgnoreCase("file")) {
            ExifInterface exif = new ExifInterface(uri.getPath());
            int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            orientation = (int) ExifHelper.orientationToDegrees(exifOrientation);
        } else if (scheme.equalsIgnoreCase("content")) {
            orientation = queryImageOrientation(this, uri);
        }

        // The uri is opened twice, and both streams are passed to the sampled decoder together
        // with the maximum width and height.
        Bitmap bmp = BitmapUtils.decodeSampled(getContentResolver().openInputStream(uri),
                getContentResolver().openInputStream(uri), maxSize, maxSize);

        if (orientation != -1 && orientation != 0) {
            Matrix matrix = new Matrix();
            // The pivot does not change the result, because createBitmap with a matrix maps the
            // source bounds and shifts the output to fit them.
            matrix.setRotate(orientation, bmp.getWidth(), bmp.getHeight());
            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        }

        int w = bmp.getWidth();
        int h = bmp.getHeight();

        if (bmp != null) {
            // Fits the longest side to maxSize and keeps the aspect ratio. For example, 3000x2000
            // with maxSize 1024 gives ratio 1.5, then w=1024 and h=682.
            int maxDimension = Math.max(bmp.getWidth(), bmp.getHeight());
            if (maxDimension > maxSize) {
                float ratio = (float) bmp.getWidth() / (float) bmp.getHeight();
                if (ratio > 1) {
                    if (w > maxSize)
                        w = maxSize;
                    h = (int) (w / ratio);
                } else {
                    if (h > maxSize)
                        h = maxSize;
                    w = (int) (h * ratio);
                }
            }
        }

        // Both sides are forced even by dropping one pixel from an odd side; for example, 1023x767
        // becomes 1022x766.
        if (w % 2 != 0 || h % 2 != 0) {
            if (w % 2 != 0)
                w--;
            if (h % 2 != 0)
                h--;
        }

        // Rescales even when the size is unchanged, so the caller always receives the bitmap from
        // this step.
        bmp = Bitmap.createScaledBitmap(bmp, w, h, true);

        return bmp;
    }


    public Bitmap loadBitmapFromUri(Uri uri) {
        // The decode limit comes from ScreenSizeHelper for argument -1. Any decode exception is
        // printed and yields null.
        final int maxSize = ScreenSizeHelper.getMaxDecodeSize(-1);

        Bitmap bmp = null;
        try {
            bmp = decodeSampledBitmap(uri, maxSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmp;
    }


    private void handlePickedIntent(Intent data) {

        // The picked photo reaches the sticker screen through the PhotoManager singleton, not
        // through the intent; a failed decode hands null along.
        pickedBitmap = loadBitmapFromUri(data.getData());
        PhotoManager.getInstance().setPhoto(pickedBitmap, null, false, null);

        Intent tempIntent = new Intent(this,
                StaticStickerActivity.class);
        tempIntent.putExtra("fromvideo", fromVideo);
        startActivity(tempIntent);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every attached pay fragment gets the result first. Failures are swallowed so the routing
        // below still runs.
        try {
            FragmentManager fragManager = getSupportFragmentManager();
            if (fragManager != null) {
                List<Fragment> fragList = fragManager.getFragments();
                for (Fragment frag : fragList) {
                    if (frag != null && frag instanceof AppPayMainFragment) {
                        frag.onActivityResult(requestCode, resultCode, data);
                    }
                }
            }
        } catch (Throwable error) {
        }
        // super receives the result when the native-ad handler claims it, or when the pay helper
        // exists and does not handle it.
        if (NativeAdWrapper.nativeAdHandleResult(requestCode, resultCode, data, this)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (payHelper != null && !payHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }

        Log.v("resultCode", String.valueOf(resultCode));
        Log.v("requestCode", String.valueOf(requestCode));
        switch (requestCode) {

            // Request 0 repeats the native-ad, pay-helper and fragment forwarding, and marks the
            // return so onStart skips its interstitial.
            case 0: {
                returnedFromActivity = true;
                if (NativeAdWrapper.nativeAdHandleResult(requestCode, resultCode, data, this)) {
                    super.onActivityResult(requestCode, resultCode, data);
                } else if (payHelper != null && !payHelper.handleActivityResult(requestCode, resultCode, data)) {
                    super.onActivityResult(requestCode, resultCode, data);
                }
                try {
                    FragmentManager fragManager = getSupportFragmentManager();
                    if (fragManager != null) {
                        List<Fragment> fragList = fragManager.getFragments();
                        for (Fragment frag : fragList) {
                            if (frag != null && frag instanceof AppPayMainFragment) {
                                frag.onActivityResult(requestCode, resultCode, data);
                            }
                        }
                    }
                } catch (Throwable error) {
                }
            }
            break;

            // photo picked for the face swap camera
            case 129: {
                // A cancelled pick leaves returnedFromActivity unchanged. A path opens the
                // face-swap screen with the group and resource ids stored by handleMenuAction for
                // type 504.
                if (resultCode != RESULT_OK) break;
                returnedFromActivity = true;
                String path = data.getStringExtra("SELECTPHOTO_FILEPATHSTR");
                if (path != null) {
                    Intent intent = new Intent(this, FaceSwapHandleActivity.class);
                    intent.putExtra("SELECTED_GROUPID", faceSwapGroupId);
                    intent.putExtra("SELECTED_RESID", faceSwapResId);
                    intent.putExtra("SELECTED_BMPPATH", path);
                    startActivity(intent);
                }
            }
            break;

            // image to share
            case 168: {
                if (resultCode != RESULT_OK) break;
                returnedFromActivity = true;

                Uri importUri = data.getData();
                String mImageUri = importUri.toString();
                Log.v("mImageUri", importUri.toString());

                File file = null;
                try {
                    // Spaces are escaped only for parsing. If parsing fails, file stays null and
                    // no share screen opens; the extra carries the original unescaped string.
                    file = new File(new URI(mImageUri.replace(" ", "%20")));
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                    StaticFlurryEvent.logException(e);
                }

                if (file != null)
                    try {
                        Intent sharePhotointent = new Intent(this, NewPhotoShareActivity.class);
                        sharePhotointent.putExtra("PhotoShareActivity_ToShareImageUri", mImageUri);
                        startActivity(sharePhotointent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        StaticFlurryEvent.logException(e);
                    }
            }
            break;

            case 3021: {
                if (resultCode != RESULT_OK) break;
                returnedFromActivity = true;
                // The album button sets -1, so its pick goes to the sticker flow; a recommendation
                // pick dispatches to handleMenuAction with the photo uri, and a result without
                // data is dropped.
                if (pendingFuncType <= 0) {
                    handlePickedIntent(data);
                } else if (data.getData() != null) {
                    handleMenuAction(data.getData(), "");
                }
            }
            break;

            case 3023: {
                if (resultCode != RESULT_OK) break;
                returnedFromActivity = true;
                // Request 3023 hands off to handleCaptureResult, which reads the fixed capture
                // path rather than the result data.
                handleCaptureResult(requestCode, resultCode, data);
            }
            break;

            default:
        }
    }

    private void handleMenuAction(Uri data, String sourceId) {
        // Dispatches on the stored pendingFuncType, not on a parameter. Types 500 and 504 read a
        // group id from sourceId, and a non-numeric value such as "" leaves -1; types 506 to 513
        // use the uri picked under 3021. Other values do nothing.
        if (pendingFuncType == 500) {
            int groupId = -1;
            try {
                groupId = Integer.parseInt(sourceId);
            } catch (Throwable e) {
            }
            ActivityCameraNew.launch(this, groupId, 1111);
        } else if (pendingFuncType == 501) {
            Intent selectorIntent = new Intent(VideoStickerCamActivity.this,
                    PrismaSinglePhotoSelectorActivity.class);
            // Types 501 and 502 open the picker with codes 3026 and 3027, also passed as extras;
            // onActivityResult's switch has no case for them.
            selectorIntent.putExtra("requestCode", 3026);
            startActivityForResult(selectorIntent, 3026);
        } else if (pendingFuncType == 502) {
            Intent selectorIntent = new Intent(VideoStickerCamActivity.this,
                    PrismaSinglePhotoSelectorActivity.class);
            selectorIntent.putExtra("requestCode", 3027);
            startActivityForResult(selectorIntent, 3027);
        } else if (pendingFuncType == 503) {
            Intent selectorIntent = new Intent(VideoStickerCamActivity.this,
                    PhotoSelectorActivity.class);
            startActivity(selectorIntent);
        } else if (pendingFuncType == 504) {
            int groupId = -1;
            try {
                groupId = Integer.parseInt(sourceId);
            } catch (Throwable e) {
            }
            VideoStickerSwipeFaceInfo videoStickerSwipeFaceInfo = StickerRepository.getInstance().findSwipeFaceInfo(groupId);
            // An unknown group falls back to the first entry of the first face-swap group, which
            // requires both lists to be non-empty.
            if (videoStickerSwipeFaceInfo == null) {
                videoStickerSwipeFaceInfo = StickerRepository.getInstance().faceSwapGroups.get(0).swipeFaceInfos.get(0);
            }
            // The chosen ids are stored so the 129 result can pass them on to the face-swap screen
            // together with the photo path.
            faceSwapGroupId = videoStickerSwipeFaceInfo.typeId;
            faceSwapResId = videoStickerSwipeFaceInfo.resId;
            ActivityCameraNew.launchWithSticker(this, videoStickerSwipeFaceInfo.typeId, videoStickerSwipeFaceInfo.resId, 129);
        } else if (pendingFuncType == 505) {
            OnInstaMagClicked(null);
        } else if (pendingFuncType == 506) {
            openTieZhiEditor(data);
        } else if (pendingFuncType == 507) {
            openFontEditor(data);
        } else if (pendingFuncType == 508) {
            openZongYiEditor(data);
        } else if (pendingFuncType == 509) {
            openMosaicEditor(data);
        } else if (pendingFuncType == 510) {
            openCropEditor(data);
        } else if (pendingFuncType == 511) {
            openAdjustEditor(data);
        } else if (pendingFuncType == 512) {
            openStretchEditor(data);
        } else if (pendingFuncType == 513) {
            openSlimBodyEditor(data);
        }

    }

    private void openTieZhiEditor(Uri data) {
        // This editor gets the decoded photo through PhotoManager as well as the uri string in
        // KIMAGEURI.
        PhotoManager.getInstance().setPhoto(loadBitmapFromUri(data), null, false, null);
        Intent intent = new Intent(this, StaticStickerActivity.class);
        intent.putExtra("KISDERECTEDTOSAVE_STRING", true);
        intent.putExtra("KIMAGEURI", data.toString());
        intent.putExtra("frompintu", true);
        startActivity(intent);
    }

    private void openFontEditor(Uri data) {
        // The editors all receive the uri as KIMAGEURI plus the direct-save flag; font, crop,
        // adjust, stretch and slim also set GOTO_DIRECT_SHARE.
        Intent intent = new Intent(this, ProEditFontActivity.class);
        intent.putExtra("KISDERECTEDTOSAVE_STRING", true);
        intent.putExtra("KIMAGEURI", data.toString());
        intent.putExtra("GOTO_DIRECT_SHARE", true);
        startActivity(intent);
    }

    private void openMosaicEditor(Uri data) {
        Intent intent = new Intent(this, ProEditMosaicActivity.class);
        // Mosaic sets both its own directSaveExtra and GOTO_DIRECT_SHARE.
        intent.putExtra(ProEditMosaicActivity.directSaveExtra, true);
        intent.putExtra("KISDERECTEDTOSAVE_STRING", true);
        intent.putExtra("KIMAGEURI", data.toString());
        intent.putExtra("GOTO_DIRECT_SHARE", true);
        startActivity(intent);
    }

    private void openCropEditor(Uri data) {
        Intent intent = new Intent(this, ProEditCropActivity.class);
        intent.putExtra("KISDERECTEDTOSAVE_STRING", true);
        intent.putExtra("KIMAGEURI", data.toString());
        intent.putExtra("GOTO_DIRECT_SHARE", true);
        startActivity(intent);
    }

    private void openZongYiEditor(Uri data) {
        Intent intent = new Intent(this, ProEditZongYiActivity.class);
        intent.putExtra("KISDERECTEDTOSAVE_STRING", true);
        intent.putExtra("KIMAGEURI", data.toString());
        // This editor uses its own directSaveExtra and no GOTO_DIRECT_SHARE flag.
        intent.putExtra(ProEditZongYiActivity.directSaveExtra, true);
        startActivity(intent);
    }

    private void openAdjustEditor(Uri data) {
        Intent intent = new Intent(this, ProEditAdjustActivity.class);
        intent.putExtra("KISDERECTEDTOSAVE_STRING", true);
        intent.putExtra("KIMAGEURI", data.toString());
        intent.putExtra("GOTO_DIRECT_SHARE", true);
        startActivity(intent);
    }

    private void openStretchEditor(Uri data) {
        Intent intent = new Intent(this, ProEditNewStretchActivity.class);
        intent.putExtra("KISDERECTEDTOSAVE_STRING", true);
        intent.putExtra("KIMAGEURI", data.toString());
        intent.putExtra("GOTO_DIRECT_SHARE", true);
        startActivity(intent);
    }

    private void openSlimBodyEditor(Uri data) {
        Intent intent = new Intent(this, ProEditSlimBodyActivity.class);
        intent.putExtra("KISDERECTEDTOSAVE_STRING", true);
        intent.putExtra("KIMAGEURI", data.toString());
        intent.putExtra("GOTO_DIRECT_SHARE", true);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

        DebugLog.log("test", "main on resume");
        ActivityTracker.getInstance(this).trackActivity(this);
        try {
            // Any Throwable from the header animation is swallowed so the rest of onResume runs.
            headView.animationMonkey();
        } catch (Throwable ex) {

        }
        SessionTracker.onActivityResume(this);

        StaticFlurryEvent.onFlurryPageView();

        // The ad button group is a shared instance, so it is pointed back at this activity and
        // given a fresh click listener on every resume.
        TAdButtonGroup.instance(getApplication()).setAcitivity(this);
        TAdButtonGroup.instance(getApplication()).setOnAdButtonClcikedLisener(new TAdButtonGroup.OnAdButtonClickedLisener() {
            @Override
            public void onAdButtonClicked(String link) {
                openWebPage(link);
            }
        });
        TAdButtonGroup.instance(getApplication()).request();
        TAdButtonGroup.instance(getApplication()).resumeAllButtonShow();

        try {
            HomeWallFactory.setHasLeft(false);
            // start rotation
            if (!isSmallScreen(this) && getResources().getDisplayMetrics().heightPixels > 480) {
                HomeWallFactory.createHomeWallAdView(this, adContainer, 1, null, this, this, 8);
            }

            HomeWallFactory.startCirclePlay();

        } catch (Throwable error) {
            StaticFlurryEvent.logException(error);
        }
        FotoCustomReport.StartReportDataInMainActivity(this);
        StaticFlurryEvent.onFlurryPageView();

        // A function queued through the static fields is opened once and then cleared.
        if (pendingLaunchType >= 0) {
            openFunction(pendingLaunchType, pendingLaunchData);
            pendingLaunchType = -1;
        }

        if (listView != null) {
            // A one-shot layout listener loads row images after the list's first layout and then
            // removes itself. The removal method was renamed in API 16, hence the version check.
            listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    refreshListImages();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });
        }

        // Paired with deactivateApp in onPause.
        AppEventsLogger.activateApp(getApplication());
        DebugLog.log("test", "main on end");
    }

    private void showInterstitialDelayed() {
        // Loads the "home" placement 500 ms after onStart.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                AdPlacementHelper.load(VideoStickerCamActivity.this, "home", interstitialListener);
            }
        }, 500);
    }

    private AdPlacementHelper.Listener interstitialListener = new AdPlacementHelper.Listener() {
        @Override
        public void onUrlSelected(String url) {
            // Only http and https URLs from the placement open in the in-app browser.
            if (url.startsWith("http://") || url.startsWith("https://")) {
                openWebPage(url);
            }
        }

        @Override
        public void onUrlChecked(String url) {
            if (url != null && url.length() > 0) {

            }
        }
    };


    private void openWebPage(String url) {
        // Empty or null URLs are ignored, and any failure to open the browser is swallowed.
        try {
            if (url != null && url.length() > 0) {
                Intent intent = new Intent(VideoStickerCamActivity.this, TWebBrowActivity.class);
                intent.putExtra("webUriString", url);
                startActivity(intent);
            }
        } catch (Exception | Error ex) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        SessionTracker.onActivityPause(this);

        try {
            TAdButtonGroup.instance(getApplication()).stopAllButtonShow();

            // Stops rotation under the same screen test onResume used to create the wall, and only
            // when it actually loaded.
            if (!isSmallScreen(this) && getResources().getDisplayMetrics().heightPixels > 480) {
                if (HomeWallFactory.IsHomawallLoaded) {
                    HomeWallFactory.stopCirclePlay();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            StaticFlurryEvent.logException(e);

        }
        // Mirrors setHasLeft(false) in onResume.
        HomeWallFactory.setHasLeft(true);

        AppEventsLogger.deactivateApp(getApplication());
    }



    public void showInterstitialAd() {
        try {
            // A new loader is created on each call; its result arrives through onAlertAdLoaded.
            staticAdLoader = new StaticAdLoader(this, "instabeauty");
            staticAdLoader.setListener(this);
        } catch (Exception e) {
            StaticFlurryEvent.logException(e);
        }
    }


    private void saveInstaMagUpdateTime(String lastUpdateTime) {
        // Nothing is written for a null or empty time; otherwise it is stored under
        // instamaglastupdatetime in the config preferences.
        if (lastUpdateTime == null || lastUpdateTime.length() == 0) return;
        SharedPreferences prefs = VideoStickerCamApplication.getInstance().getAppContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("instamaglastupdatetime", lastUpdateTime);
        editor.apply();
    }

    @Override
    public void onAlertAdLoaded(AlertAdData alertAdData) {

        // The ad data is serialised to JSON for the alert screen; null data or a null JSON string
        // shows nothing.
        if (alertAdData != null) {
            String jsonItem = AlertAdData.toJson(alertAdData);
            if (jsonItem != null) {
                Intent intent = new Intent(this, TAlertAdActivity.class);
                intent.putExtra("alertItemJson", jsonItem);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onMainPageItemClicked(View view, String virtualPage) {

        // Each branch records pendingFunc before checking permissions, so resumePendingFunction
        // can replay the tap after the grant. Names must match exactly, since compareTo returns 0
        // only for identical strings.
        skipInterstitial = false;
        if (virtualPage.compareTo("paintlab") == 0) {
            StaticFlurryEvent.logEventKV("FaceSwap_HomePage", "FaceSwap_HomeClicked", "FaceSwap_Home_Prisma");
            pendingFunc = MainFuncType.Func_PaintLab;
            if (checkAndRequestPermissions(Manifest.permission.CAMERA)) {
                PrismaCameraNoGpuActivityNew.launch(this, 3012);
            }
        } else if (virtualPage.compareTo("livesticker") == 0) {

            StaticFlurryEvent.logEventKV("FaceSwap_HomePage", "FaceSwap_HomeClicked", "FaceSwap_Home_Camera");
            pendingFunc = MainFuncType.Func_Camera;
            // The live camera needs camera, audio and storage permissions at once; a single
            // missing one shows the permission dialog.
            if (checkAndRequestPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                openSelfieCamera();
            }
        } else if (virtualPage.compareTo("instamag") == 0) {

            StaticFlurryEvent.logEventKV("FaceSwap_HomePage", "FaceSwap_HomeClicked", "FaceSwap_Home_INSTAMAG");
            pendingFunc = MainFuncType.Func_InstaMag;
            if (checkAndRequestPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                OnInstaMagClicked(null);
            }
        } else if (virtualPage.compareTo("sticker") == 0) {
            pendingFunc = MainFuncType.Func_StaticSticker;
            StaticFlurryEvent.logEventKV("FaceSwap_HomePage", "FaceSwap_HomeClicked", "FaceSwap_Home_Tiezhi");

            if (checkAndRequestPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                pipAlbumBtnClicked(null);
            }

        } else if (virtualPage.compareTo("dualface") == 0) {
            // Without external storage, the toast is shown and the method returns before the
            // HOMEBUTTON_CLICK event below is logged.
            if (!StorageUtils.isExternalStorageAvailable()) {
                Toast.makeText(getApplicationContext(), R.string.error_no_external_storage, Toast.LENGTH_SHORT).show();
                return;
            }
            pendingFunc = MainFuncType.Func_DualFace;
            if (checkAndRequestPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                startActivity(new Intent(this, PhotoSelectorActivity.class));
            }
        } else if (virtualPage.compareTo("cosplay") == 0) {
            // The cosplay screen opens without any permission check or pendingFunc update.
            startActivity(new Intent(this, SnapCosplayActivity.class));
        }

        HomeButtonTracker.logEvent("HOMEBUTTON_CLICK", virtualPage);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 121 is the one used by checkAndRequestPermissions and the re-request in
        // dialogClickListener.
        if (requestCode == 121) {
            dismissPermissionDialog();

            if (!PermissionUtils.hasPermissions(this, permissions)) {
                // 有任何一项权限被禁止，或未设置"不再提示"，显示通用权限提示Dialog
                boolean needShowCloseDialog = false;
                for (int i = 0; i < grantResults.length; i++) {
                    // A denied permission whose rationale is no longer offered means the system
                    // will not ask again, so only the settings dialog can help.
                    boolean needShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED && !needShowRationale) {
                        needShowCloseDialog = true;
                        break;
                    }
                }
                if (needShowCloseDialog) {
                    // 已禁止, 跳转到设置APP权限
                    showPermissionCloseDialog(-1, R.string.permission_alert_close_dialog_title_denied, R.string.permission_alert_close_dialog_close_denied, R.string.permission_alert_close_dialog_confirm_denied);
                } else {
                    // 权限被拒绝，弹窗引导
                    if (!closeDialogShown) {
                        // The explanation dialog is shown at most once per activity instance;
                        // later refusals in this case show nothing.
                        closeDialogShown = true;
                        showPermissionCloseDialog(R.string.permission_alert_close_dialog_title, R.string.permission_alert_close_dialog_content, R.string.permission_alert_close_dialog_close, R.string.permission_alert_close_dialog_confirm);
                    }
                }
            } else {
                // When everything is granted, the tap saved in pendingFunc runs now.
                dismissPermissionDialog();
                resumePendingFunction();
            }
        }
    }

    /**
     * Holds the most recently requested set, so the confirm button can request it again.
     */
    private String[] pendingPermissions;

    String guideAppName = "";

    public boolean checkGuideAppDownload() {

        // read guide prefs
        GuideConfig.load();
        // Guide state lives in a preferences file whose name includes GuideConfig.guideKey.
        String prefsFileName = "isGuideNeedDownloadApp_" + GuideConfig.guideKey;
        SharedPreferences pref = getSharedPreferences(prefsFileName, MODE_PRIVATE);
        String activity = pref.getString("activity", "");
        boolean isDownloadApp = true;
        // Acts only when the guide screen left its marker; the marker and flags are reset at once
        // so this runs a single time per guide visit.
        if ("GuideViewActivity".equals(activity)) {
            isDownloadApp = pref.getBoolean("isNeedDownloadApp", true);
            guideAppName = pref.getString("appName", "");
            // clear prefs
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("activity", "no");
            editor.putBoolean("isNeedDownloadApp", false);
            editor.putString("appName", "");
            editor.apply();

            // The download is queued only for the expected guide package and only when it is not
            // installed; a NameNotFoundException leaves pi null.
            if (isDownloadApp && guideAppName.equalsIgnoreCase(AppLauncher.guidePackage)) {
                PackageInfo pi = null;
                try {
                    pi = getPackageManager().getPackageInfo(guideAppName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // if app is not existed, then download it
                if (pi == null) {
                    downloadApk(guideAppName);
                    return true;
                }
            }
        }

        return false;
    }

    // download the guide app
    public void downloadApk(String appName) {
        // download
        String apkUrl = "https://ad.apps.fm/YOUR_AD_LINK_ID";

        // Queues the fixed link through downloadFile; the title appears in the system notification
        // and in the toast.
        downloadFile(apkUrl, "美萌", "MeiMeng.apk");
    }

    // install the guide app
    public void installApk(File file) {
        // A VIEW intent with the package-archive MIME type hands the file to the system installer.
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    @Override
    public void onDownloadResult(int resultCode) {
        String filename = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/Download/InstaMag_2_9_3.apk";
        File file = new File(filename);
        // Result codes: -1 failed and 0 cancelled delete the file, 1 finished starts the
        // installer; nothing happens if the file does not exist.
        if (file.exists()) {
            switch (resultCode) {
                case -1:
                    Log.i("PIPCameraActivity", "apk download failed");
                    file.delete();
                    StaticFlurryEvent.logEvent("ib_guide_failed_dowmload");
                    break;
                case 0:
                    Log.i("PIPCameraActivity", "apk download canceled");
                    file.delete();
                    break;
                case 1:
                    Log.i("PIPCameraActivity", "apk download finished");
                    installApk(file);
                    StaticFlurryEvent.logEvent("ib_guide_finish_dowmload");
                    break;
                default:
                    break;
            }
        }

        // Cleared for every result, so finishActivity has nothing left to cancel.
        downloadTask = null;
    }

    @Override
    public void onHomeWallClicked(String appUrl) {
        Intent intent = new Intent(this, TWebBrowActivity.class);
        intent.putExtra("webUriString", appUrl);
        startActivity(intent);
    }

    @Override
    public void onHomeWallLoadfailed() {
    }

    @Override
    public void onHomeWallReceived(IntSize directionSize) {

        // Once the home wall has content, the header's default view is hidden, with an animation
        // when the factory asks for one.
        headView.hideDefaultViewAnimation(HomeWallFactory.needHomeAnimation);

    }

    /**
     * -1 means no download is queued; scheduleDownloadPoll ignores it.
     */
    long downloadId = -1;
    DownloadManager downloadManager;

    private Uri getDownloadDestination(String fileName) {
        // The download folder on external storage is created when it is missing, so
        // DownloadManager can write to the destination.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/download";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return Uri.fromFile(new File(file, fileName));
    }

    public void downloadFile(String url, String title, String fileName) {

        this.downloadManager = (DownloadManager)
                getSystemService(Context.DOWNLOAD_SERVICE);

        try {
            // Define URI and request
            Uri uri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(uri);

            // Put the downloaded file in external storage
            request.setTitle(title);
            request.setDestinationUri(getDownloadDestination(fileName));
            request.setMimeType("application/cn.trinea.download.file");
            // The id is kept in a field for polling and also stored under downloadID in the
            // SystemDownloadTask preferences.
            downloadId = this.downloadManager.enqueue(request);

            // Store downloadId in shared preferences
            SharedPreferences prefs = getSharedPreferences(
                    "SystemDownloadTask", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("downloadID", downloadId);

            editor.apply();

            Toast.makeText(this, title + "开始下载", Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            e.printStackTrace();
            // A failed enqueue returns before polling starts.
            return;
        }
        // Perform poll of download status
        // Sleep for a while to avoid querying download status
        // before it started
        scheduleDownloadPoll(downloadId);
    }

    @Override
    public void onPushRegistered(String token) {

        // Registration events and the heartbeat are sent only when the registrar reports it is
        // registered.
        if (PushRegistrar.isRegistered()) {
            StaticFlurryEvent.logGCMEventWithKV("pushkey", "push_registered_success");
            StaticFlurryEvent.logGCMEventUnique(VideoStickerCamApplication.appContext, "pushkey_Unique", "push_registered_success_Unique");
            HeartBeatAsyncTask.beat(this, true);
        }
    }

    @Override
    public void onPayDetailClicked() {
        ArrayList<AppPayGroup> group = PayGroupLoader.getInstance(VideoStickerCamApplication.appContext).loadGroups();
        // A null or empty list of groups opens nothing.
        if (group == null) return;
        if (group.size() == 0) {
            return;
        }
        if (group != null && group.size() > 0) {
            for (AppPayGroup items : group) {
                // Restores the home analytics labels on the loaded groups, so purchases from here
                // are reported like those from the header's helper.
                if (items.filterType == AppPayType.ALLBUY)
                    items.flurryContent = "AppPay_Home_AllBuy";
                if (items.filterType == AppPayType.AD)
                    items.flurryContent = "AppPay_Home_AD";
            }
        }
        AppPayMainFragment fragment = AppPayMainFragment.newInstance(group, group.get(0), payListener);
        Fragment oldFragment = getSupportFragmentManager().findFragmentById(R.id.paymainfragment_container);
        // An existing pay fragment is kept. commitAllowingStateLoss avoids an exception if state
        // has already been saved.
        if (!(oldFragment instanceof AppPayMainFragment)) {
            getSupportFragmentManager().beginTransaction().replace(R.id.paymainfragment_container, fragment)
                    .commitAllowingStateLoss();
        }
        // The list is swapped for the pay view only on the list layout; hideAppPayView swaps them
        // back.
        if (listView != null && listView.getVisibility() == View.VISIBLE && payContainer != null) {
            listView.setVisibility(View.GONE);
            payContainer.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Of the pay callbacks, only closing does something: it swaps the list back in.
     */
    private PayCallback payListener = new PayCallback() {
        @Override
        public void onPayGroupClicked(AppPayGroup group) {

        }

        @Override
        public void onPayFailed(String groupName) {

        }

        @Override
        public void onPayGroupPurchased(AppPayGroup group) {

        }

        @Override
        public void onPayClosed() {
            hideAppPayView();
        }
    };

    private void hideAppPayView() {
        // Hides the pay view and shows the list again; both views are null on the no-list path.
        if (payContainer != null && payContainer.getVisibility() == View.VISIBLE) {
            payContainer.setVisibility(View.GONE);
        }
        if (listView != null) {
            listView.setVisibility(View.VISIBLE);
        }

    }

    // 权限提示框
    private android.app.AlertDialog permissionCloseDialog = null;
    private boolean closeDialogShown = false;

    /**
     * Passing -1 keeps the layout's default text, or hides the title. Any open permission dialog
     * is closed first.
     */
    private void showPermissionCloseDialog(int title, int content, int close, int confirm) {

        dismissPermissionDialog();

        permissionCloseDialog = new AlertDialog.Builder(VideoStickerCamActivity.this, R.style.CustomDialog).setCancelable(false).create();
        View dialogView = LayoutInflater.from(VideoStickerCamActivity.this).inflate(R.layout.layout_permission_close_alert, null);
        if (title != -1)
            ((TextView) dialogView.findViewById(R.id.tvTitle)).setText(title);
        else
            dialogView.findViewById(R.id.tvTitle).setVisibility(View.GONE);

        if (content != -1)
            ((TextView) dialogView.findViewById(R.id.tvContent)).setText(content);

        if (close != -1)
            ((TextView) dialogView.findViewById(R.id.btnClose)).setText(close);

        if (confirm != -1)
            ((TextView) dialogView.findViewById(R.id.btnConfirm)).setText(confirm);

        dialogView.findViewById(R.id.btnClose).setOnClickListener(dialogClickListener);
        dialogView.findViewById(R.id.btnConfirm).setOnClickListener(dialogClickListener);

        // The custom view is set after show, because an AlertDialog installs its own content when
        // first shown and would replace a view set earlier.
        permissionCloseDialog.show();
        permissionCloseDialog.setContentView(dialogView);
    }

    private void dismissCloseDialog() {
        // Dismisses and clears the dialog only while it is showing.
        if (permissionCloseDialog != null && permissionCloseDialog.isShowing()) {
            permissionCloseDialog.dismiss();
            permissionCloseDialog = null;
        }
    }

    private View.OnClickListener dialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v != null) {
                switch (v.getId()) {
                    case R.id.btnClose:
                        dismissCloseDialog();
                        dismissPermissionDialog();
                        break;

                    case R.id.btnConfirm:
                        dismissCloseDialog();
                        dismissPermissionDialog();

                        if (v instanceof TextView) {
                            CharSequence text = ((TextView) v).getText();
                            // The button text tells the two dialog kinds apart: the denied wording
                            // opens this app's system settings page (request 1235), and any other
                            // wording re-requests the stored permissions with code 121.
                            if (text.equals(getString(R.string.permission_alert_close_dialog_confirm_denied))) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivityForResult(intent, 1235);
                            } else {
                                // re-request permissions
                                if (pendingPermissions != null) {
                                    PermissionUtils.requestPermissions(VideoStickerCamActivity.this, 121, pendingPermissions);
                                }
                            }
                        }

                        break;
                }
            }
        }
    };

    // 权限框的回调方法
    private PermissionAlertDialog.Listener permissionCallback = new PermissionAlertDialog.Listener() {
    };

    private void dismissPermissionDialog() {
        try {
            if (permissionDialog != null) {
                // getDialog on a DialogFragment is null before its dialog exists; the Throwable
                // catch absorbs that and anything else, and only logs it.
                if (permissionDialog.getDialog().isShowing()) {
                    permissionDialog.dismiss();
                }
                permissionDialog = null;
            }
        } catch (Throwable error) {
            Log.e(TAG, "dismissPermissionDialog error~~~");
        }
    }

    private boolean checkAndRequestPermissions(String... permissions) {
        // Stores the set first, for a later re-request. When any is missing, the permission dialog
        // opens with code 121 and false is returned, so the caller waits for
        // onRequestPermissionsResult.
        pendingPermissions = permissions;
        if (!PermissionUtils.hasPermissions(this, permissions)) {
            permissionDialog = new PermissionAlertDialog();
            permissionDialog.show(getSupportFragmentManager(), permissionCallback, 121, permissions);
            return false;
        }
        return true;
    }

    private void resumePendingFunction() {
        // Replays the main-page tap saved in pendingFunc; Default, and the cosplay tap that never
        // sets it, do nothing.
        if (pendingFunc == MainFuncType.Func_PaintLab) {
            PrismaCameraNoGpuActivityNew.launch(this, 3012);
        } else if (pendingFunc == MainFuncType.Func_Camera) {
            openSelfieCamera();
        } else if (pendingFunc == MainFuncType.Func_StaticSticker) {
            pipAlbumBtnClicked(null);
        } else if (pendingFunc == MainFuncType.Func_InstaMag) {
            OnInstaMagClicked(null);
        } else if (pendingFunc == MainFuncType.Func_DualFace) {
            startActivity(new Intent(this, PhotoSelectorActivity.class));
        }
    }

    /**
     * Main-page functions waiting for permissions; Default means none is waiting.
     */
    public enum MainFuncType {
        Default,
        Func_PaintLab,
        Func_StaticSticker,
        Func_Camera,
        Func_InstaMag,
        Func_DualFace,
    }

    private MainFuncType pendingFunc = MainFuncType.Default;

    class DownloadStatusPoller implements Runnable {
        public long downloadId;
        @Override
        public void run() {
            // A query that throws is treated as still running, so polling continues.
            int status = DownloadManager.STATUS_RUNNING;
            try {
                status = logDownloadStatus(downloadId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // polls again only while the download is under way
            if (status == DownloadManager.STATUS_PENDING || status == DownloadManager.STATUS_RUNNING || status == DownloadManager.STATUS_PAUSED) {
                mainHandler.postDelayed(downloadPoller, retryDelayMs);
            }
        }
    }

    private void scheduleDownloadPoll(long downId) {
        // -1, the value left by an unqueued download, schedules nothing.
        if (downId == -1) {
            return;
        }
        downloadPoller.downloadId = downId;
        mainHandler.postDelayed(downloadPoller, retryDelayMs);
    }

    private int logDownloadStatus(long requestId) {
        DownloadManager.Query query = new DownloadManager.Query()
                .setFilterById(requestId);
        Cursor cursor = downloadManager.query(query);
        // A null cursor shows a toast and, like a cursor without a row, returns 0, which matches
        // no DownloadManager status.
        if (cursor == null) {
            Toast.makeText(this,
                    "Download not found!",
                    Toast.LENGTH_LONG).show();
        } else {
            if (cursor.moveToFirst() == false) {
                cursor.close();
                return 0;
            }
            Log.d(TAG, "Column_id : "
                    + cursor.getLong(cursor
                    .getColumnIndex(DownloadManager.COLUMN_ID)));
            Log.d(TAG, "Column_bytes_downloaded so far : "
                    + cursor.getLong(cursor
                    .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)));
            Log.d(TAG, "Column last modified timestamp : "
                    + cursor.getLong(cursor
                    .getColumnIndex(DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP)));
            Log.d(TAG, "Column local uri : "
                    + cursor.getString(cursor
                    .getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
            Log.d(TAG, "Column statue : "
                    + cursor.getInt(cursor
                    .getColumnIndex(DownloadManager.COLUMN_STATUS)));
            Log.d(TAG, "Column reason : "
                    + cursor.getInt(cursor
                    .getColumnIndex(DownloadManager.COLUMN_REASON)));
            // The status column is read after the diagnostic logging, and the cursor is closed
            // before returning it.
            int downLoadStatus = cursor.getInt(cursor
                    .getColumnIndex(DownloadManager.COLUMN_STATUS));

            // Close the cursor
            cursor.close();
            return downLoadStatus;
        }
        return 0;
    }

    private void scheduleDelayedInit() {
        // Push and chat-app registration run on the main thread 2000 ms after onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                registerPushService();
                registerWeChatApp();
            }
        }, 2000);
    }

    protected void registerPushService() {


        try {
            PushRegistrar.getInstance().register(this, this, "YOUR_GCM_SENDER_ID");
            // An unregistered state stores the token in xgToken; a registered one logs the attempt
            // and stores it in googleToken.
            if (!PushRegistrar.isRegistered()) {
                FotoCustomReport.xgToken = PushRegistrar.getInstance().getToken(getApplicationContext());
            } else {
                //first track start register gcm
                StaticFlurryEvent.logGCMEventWithKV("pushkey", "push_try_register");
                StaticFlurryEvent.logGCMEventUnique(VideoStickerCamApplication.appContext, "pushkey_Unique", "push_try_register_Unique");
                FotoCustomReport.googleToken = PushRegistrar.getInstance().getToken(getApplicationContext());
            }
            SharedPreferences.Editor editor = getSharedPreferences("com.calmedex.android.CalmedexSetting", MODE_PRIVATE).edit();
            editor.putBoolean("com.calmedex.android.google.key", true);
            editor.apply();
        } catch (Exception e) {

            // The same preference flag is set to true whether registration succeeds or throws.
            SharedPreferences.Editor editor = getSharedPreferences("com.calmedex.android.CalmedexSetting", MODE_PRIVATE).edit();
            editor.putBoolean("com.calmedex.android.google.key", true);
            editor.apply();

            StaticFlurryEvent.logException(e);
        }
    }

    private void createDesktopShortcut() {
        // here creates the desktop icon
        SharedPreferences sharedPrefs = getSharedPreferences("signOfIcon", MODE_PRIVATE);
        // The flag is written before the broadcast, so the shortcut is attempted only once even if
        // the broadcast fails.
        boolean iconCreated = sharedPrefs.getBoolean("isCreatedIcon", false);

        if (!iconCreated) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putBoolean("isCreatedIcon", true);
            editor.apply();
        } else {
            return;
        }

        try {
            // The launcher's install-shortcut broadcast carries this app's name, its icon and a
            // MAIN/LAUNCHER intent for this activity; duplicate=false asks the launcher not to add
            // a second copy.
            Intent shortcutintent = new Intent(
                    "com.android.launcher.action.INSTALL_SHORTCUT");

            Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource
                    .fromContext(this, R.drawable.icon);
            shortcutintent.putExtra("duplicate", false);
            shortcutintent.putExtra(
                    Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
            shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.app_name));

            Intent intent = new Intent();
            intent.setClass(VideoStickerCamActivity.this, VideoStickerCamActivity.class);
            intent.setAction("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.LAUNCHER");

            shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

            sendBroadcast(shortcutintent);
        } catch (Exception e) {

        }
    }

    private void dismissPendingDialog() {
        // Dismisses and clears pendingDialog if one is set; onDestroy calls this first.
        if (pendingDialog != null) {
            pendingDialog.dismiss();
            pendingDialog = null;
        }
    }
}
