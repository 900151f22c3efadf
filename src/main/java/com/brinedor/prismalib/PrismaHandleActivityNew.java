/*
 * Shows a photo from the camera or from a content URI, lets the user pick a style from a scrolling
 * list, uploads a downscaled copy of the photo to a remote server, and lays the returned image
 * over the original with an opacity the user controls. onCreate binds the style list from
 * ContextManager and starts loadSourceImage on a worker thread. That thread decodes, rotates and
 * caps the source bitmap, sizes the image-and-watermark container, and writes the small upload
 * file handleFile. Selecting a style (itemClickListener, or processSelectedItem for a preselected
 * sourceId) first reuses results cached in savedItems; otherwise it posts a multipart request,
 * shows a progress dialog, and later displays handleBitmap or resultBitmap through
 * restoreHandleImage and showResultImage. The seek bar and horizontal drags on the image share
 * progressRatio and transparencyPx, which set the overlay alpha, and sharing renders the container
 * to a file after a storage-permission check.
 */
package com.brinedor.prismalib;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brinedor.ad.ApplicationState;
import com.brinedor.ad.FotoAdFactory;
import com.brinedor.comlib.util.ImageCache;
import com.brinedor.prismalib.camera.FullscreenActivity;
import com.brinedor.prismalib.camera.PrismaRecyclerView;
import com.brinedor.prismalib.common.PrismaNewFuncTipView;
import com.brinedor.snapfilters.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

import unnamed.MemoryUtils;
import unnamed.PurchaseState;
import unnamed.BitmapFileWriter;
import unnamed.PrismaImageWorker;
import unnamed.PrismaItem;
import unnamed.PrismaFileUtils;
import unnamed.ContextManager;
import unnamed.DataLoadCallback;
import unnamed.ImageUtils;
import unnamed.RequestSigner;
import unnamed.AnimationBuilder;
import unnamed.ViewAnimationFactory;
import unnamed.EditBackDialog;
import unnamed.ProcessDialog;
import unnamed.ProcessDialog2;
import unnamed.BitmapUtils;
import unnamed.DensityUtils;
import unnamed.HttpRequest;
import unnamed.ByteResponseHandler;
import unnamed.PrefsHelper;
import unnamed.AnalyticsLogger;
import unnamed.EventLogger;

/**
 * Implements View.OnClickListener so that one onClick method routes the share, back, toggle and
 * help-tip buttons registered in onCreate.
 */
public class PrismaHandleActivityNew extends FullscreenActivity implements View.OnClickListener
{
    /**
     * Runs once when the class is loaded, before any instance exists.
     */
    static
    {
        try
        {
            // Any Throwable from loading the native library is swallowed, so the activity still
            // starts when the library cannot be loaded.
            System.loadLibrary("fotobeautyengine");
        } catch (Throwable e)
        {
        }

    }

    /**
     * Intent extra names read by loadSourceImage; they are public and static so that callers build
     * the launching intent with the same keys, and the key strings are used exactly as written.
     */
    public static String sourceKey           = "sorce_from_where";
    public static String selectedUriKey      = "PrismaHandleActivity_SelectedImageUri";
    public static String orientationKey      = "PrismaHandleActivity_ORIENTION";
    public static String dataUriKey          = "PrismaHandleActivity__DataUri";
    public static String isFrontKey          = "PrismaHandleActivity_selecteddata_isFront";
    /**
     * Refreshed from PurchaseState each time a loading or upload dialog is built, and used there
     * to decide whether the dialog shows an ad.
     */
    public static boolean isAdRemoved        = false;
    /**
     * Static, so it is shared by every instance; onCreate resets it to 0, which makes the first
     * checkRequestInterval call on each new screen pass.
     */
    private static int requestCount=0;
    public static int initialValue=130;
    /**
     * Set at the end of onDestroy; network callbacks and the preselection retry loop check it so
     * they stop touching views after teardown.
     */
    private boolean        isDestroyed = false;

    private final String      logTag  = "PrismaHandleActivity";
    private final String      fragTag = "mainfrag";
    /**
     * Milliseconds before the fallback restoreHandleImage runs, and also the minimum gap checked
     * by checkRequestInterval. The first request grows it from 5000 to 6000; later passing checks
     * replace it with ContextManager.requestInterval seconds times 1000.
     */
    private long requestTimeout = 5000;
    /**
     * Stamped just before each upload starts; checkRequestInterval measures elapsed time from this
     * value.
     */
    private long lastRequestTime = 0;

    /**
     * Blend of sourceBitmap and the server result, built by saveBlendedResult or decoded from a
     * cached isBlended entry; the toggle button shows it.
     */
    private Bitmap            resultBitmap;
    /**
     * Server result exactly as decoded from the response bytes or from a cached file; it is the
     * overlay shown first.
     */
    private Bitmap            handleBitmap;
    private Bitmap            sourceBitmap;                     // 原图

    /**
     * Downscaled JPEG written by saveHandleImage. It is reused as the upload body for every style
     * request, so the source is resized only once.
     */
    private File              handleFile;
    /**
     * Overlay alpha in 0..1; the seek bar shows it times 100, and transparencyPx holds the same
     * value in pixels.
     */
    private double            progressRatio = 1.0;                               // 进度条当前值
    private PrismaItem        currentItem;
    /**
     * Items of the first ContextManager group only; it stays null until the style list has loaded,
     * and the preselection runnable waits on that.
     */
    private ArrayList<PrismaItem>     prismaItems;
    /**
     * Session cache of downloaded results keyed by resId, with isBlended marking the blended
     * variant. Entries are added only when an async file write completes, so selecting the same
     * style again before then uploads again.
     */
    private ArrayList<PrismaItem>     savedItems = new ArrayList<PrismaItem>();

    /**
     * Created lazily by getImageWorker and paused and resumed with the activity.
     */
    private PrismaImageWorker         imageWorker;

    /**
     * Style preselected through the "sourceId" intent extra; -1 means none.
     */
    public int                sourceId;

    /**
     * These four values are compared with the orientationKey extra in decodeCameraBitmap, and each
     * selects one extra rotation there: Rot270 gives 270, Rot90 gives 90, Normal gives 0 and
     * Rot180 gives 180. orientationNormal is also the default when the extra is absent.
     */
    private final int                   orientationNormal  = ExifInterface.ORIENTATION_ROTATE_90;
    private final int                   orientationRot90   = ExifInterface.ORIENTATION_ROTATE_180;
    private final int                   orientationRot270  = ExifInterface.ORIENTATION_NORMAL;
    private final int                   orientationRot180  = ExifInterface.ORIENTATION_ROTATE_270;

    private ImageView                   backButtonView;
    private Button                      shareButton;
    private Button                      helpTipButton;
    private Button                      adapterButton;

    protected GestureDetector           gestureDetector;
    
    private ImageView                   watermarkView;
    private PrismaRecyclerView          prismaRecyclerView;
    private FrameLayout                 imageContainer;
    private FrameLayout                 imageWatermarkContainer;
    private ImageView                   prismaImageView;
    private ImageView                   originImageView;

    private SeekBar                     seekBar;

    private PrismaNewFuncTipView        funcTipView;

    /**
     * Built by showEditBackTip when the user leaves; onDestroy dismisses it, tears down its ad and
     * drops the reference.
     */
    private EditBackDialog editBackDialog;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Resetting the shared counter here lets the first style request on this screen skip the
        // interval wait.
        requestCount = 0;
        setContentView(R.layout.activity_prisma_handle_new);

        backButtonView = (ImageView) findViewById(R.id.backbutton);

        prismaRecyclerView = (PrismaRecyclerView) findViewById(R.id.prismascrollview);
        prismaImageView = (ImageView) findViewById(R.id.prismaimageview);
        originImageView = (ImageView) findViewById(R.id.originimageview);
        shareButton = (Button) findViewById(R.id.sharebutton);
        helpTipButton = (Button) findViewById(R.id.helpTip);
        adapterButton = (Button) findViewById(R.id.btn_adapter);
        // The compare toggle starts deselected and hidden; showFirstTip reveals it once a blended
        // result exists.
        adapterButton.setSelected(false);
        adapterButton.setVisibility(View.GONE);
        
        imageContainer = (FrameLayout) findViewById(R.id.imageviewcontianer);
        watermarkView = (ImageView) findViewById(R.id.watermarkview);
        
        imageWatermarkContainer = (FrameLayout) findViewById(R.id.imageandwatermarkcontainer);
        seekBar = (SeekBar) findViewById(R.id.seekbar_imageview);
        
        funcTipView = (PrismaNewFuncTipView) findViewById(R.id.newfuntipview);
        // The swipe hint stays hidden until showSwipeTip runs after a first result.
        funcTipView.setVisibility(View.GONE);

        // With no style groups cached, they are fetched asynchronously. The loading dialog opened
        // by loadSourceImage is then dismissed by this callback, because loadSourceImage dismisses
        // it only when groups already exist.
        if(ContextManager.getInstance(this).groups.size()==0)
        {
            ContextManager.getInstance(this).loadData(this, new DataLoadCallback() {
                @Override
                public void onLoaded(boolean success) {
                    dismissLoadingDialog();
                    // Only group 0 is shown. A failed load or an empty group list shows a network
                    // alert whose OK button finishes the activity.
                    if(success && ContextManager.getInstance(PrismaHandleActivityNew.this).groups.size()>0)
                    {
                        prismaItems = ContextManager.getInstance(PrismaHandleActivityNew.this).groups.get(0).items;
                        prismaRecyclerView.setPrismaData(prismaItems);
                        prismaRecyclerView.updateRecylerData();
                    }else
                    {
                        showAlertDialog(getResources().getString(R.string.network_error_content),true);
                    }

                }
            });
        }else
        {
            // Groups were already cached, so the list is bound synchronously; updateRecylerData
            // further down refreshes it.
            prismaItems = ContextManager.getInstance(this).groups.get(0).items;
            prismaRecyclerView.setPrismaData(prismaItems);
        }


        // Decoding runs on a background thread, so sourceBitmap and handleFile are still null when
        // onCreate returns.
        loadSourceImage();

        sourceId = getIntent().getIntExtra("sourceId",-1);

        if(sourceId!=-1)
        {
            // Preselection waits 1 s, then checks again every 1 s while prismaItems is still null,
            // and stops rescheduling once the activity is destroyed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // on a first launch the style list may still be loading: the preselection waits for it
                    if(prismaItems==null)
                    {
                        if(!isDestroyed)
                            new Handler().postDelayed(this,1000);
                        return;
                    }
                    int i=0;
                    // The loop has no break, so every item whose resId equals sourceId is selected
                    // and triggers processSelectedItem. The scroll position is the index in
                    // prismaItems.
                    for(final PrismaItem prismaInfo : prismaItems)
                    {
                        if(prismaInfo.resId == sourceId)
                        {
                            currentItem = prismaInfo;
                            prismaRecyclerView.setPrismaSelectedItem(prismaInfo);
                            prismaRecyclerView.scrollToPosition(i);
                            processSelectedItem();
                        }
                        i++;
                    }
                }
            },1000 );
        }

        // The listener, image worker and data are set on the list after the data binding above,
        // and updateRecylerData redraws it with all three in place.
        prismaRecyclerView.setPrismaListener(itemClickListener);
        prismaRecyclerView.setPrismaImageWorker(getImageWorker());
        prismaRecyclerView.updateRecylerData();

        gestureDetector = new GestureDetector(this, gestureListener);

        // One touch listener on the image container handles both hold-to-compare and horizontal
        // drag; gestureDetector is not fed from it.
        imageContainer.setOnTouchListener(touchListener);

        shareButton.setOnClickListener(this);
        backButtonView.setOnClickListener(this);
        adapterButton.setOnClickListener(this);
        helpTipButton.setOnClickListener(this);

        seekBar.setOnSeekBarChangeListener(seekListener);
        // Starting transparencyPx at the full screen width means the first drag starts from
        // progressRatio 1.
        transparencyPx = DensityUtils.getScreenWidth(PrismaHandleActivityNew.this);
        boolean isNetWorkConnect = DensityUtils.isNetworkConnected(this);
        // When offline at launch, the alert finishes the activity on OK; when online, the
        // edit-back dialog ad is created ahead of time.
        if (!isNetWorkConnect) {
            showAlertDialog(getResources().getString(R.string.network_error_content),true);
        }else
        {
            FotoAdFactory.createEditBackDlgAD(null, this);
        }

    }

    /**
     * Returns true only when it showed the leave-confirmation dialog, which happens when
     * ApplicationState.needEditBack() holds and the "NeedBackTip" preference is true (default
     * true). handleBackPressed finishes directly on false.
     */
    private boolean showEditBackTip() {
        boolean isShowed = false;
        if (ApplicationState.needEditBack()) {//edit back button
            if (PrefsHelper.getBoolean(ApplicationState.getmContext(), "NeedBackTip", true)) {
                isShowed = true;
                if (editBackDialog != null)
                    editBackDialog = null;
                editBackDialog = new EditBackDialog.Builder(PrismaHandleActivityNew.this)
                        .setClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int id = v.getId();
                                // Discard sets the static EditBackDialog.discard flag, finishes
                                // and dismisses; keep only dismisses and leaves the user on the
                                // screen.
                                if (id == R.id.editback_discard_txt) {
                                    EditBackDialog.discard = true;
                                    finish();
                                    editBackDialog.dismiss();
                                } else if (id == R.id.editback_keep_txt) {
                                    editBackDialog.dismiss();
                                }
                            }
                        })
                        .create();
                editBackDialog.show();

            }
        }
        return isShowed;
    }

    /**
     * Called from showResultImage only when a blended result exists. It reveals the compare
     * toggle, and while the "isFirstTip" preference is still true it pulses the help tip twice
     * after a 1.5 s delay and then fades it out.
     */
    private void showFirstTip()
    {
        adapterButton.setVisibility(View.VISIBLE);
        if(PrefsHelper.getBoolean(this, "isFirstTip", true))
        {
            helpTipButton.setVisibility(View.VISIBLE);
            ViewAnimationFactory.animate( new View[]{helpTipButton}).pulse().duration(1500).repeatCount(2).startDelay(1500).thenAnimate(new View[]{helpTipButton}).alpha(1, 0).duration(1000).onEnd(new AnimationBuilder.AnimationEndListener() {
                @Override
                public void onAnimationEnd() {
                    // Clearing the preference when the fade ends means the tip runs on a single
                    // result screen only, unless the user taps it first.
                    PrefsHelper.putBoolean(PrismaHandleActivityNew.this, "isFirstTip", false);
                    helpTipButton.setVisibility(View.GONE);
                }
            }).start();
            // Replaces the activity-wide click listener set in onCreate for this button; both
            // clear the preference and hide the tip.
            helpTipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    PrefsHelper.putBoolean(PrismaHandleActivityNew.this, "isFirstTip", false);
                    helpTipButton.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Maps the 0..100 slider position to the overlay alpha and keeps transparencyPx in pixels in
     * step, so a later drag continues from the slider. Example: progress 40 on a 1080 px screen
     * gives ratio 0.4 and transparencyPx 432.
     */
    SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            progressRatio = progress/100.0f;
            transparencyPx = progressRatio * DensityUtils.getScreenWidth(PrismaHandleActivityNew.this);
            setImageAlpha(prismaImageView, progressRatio);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Used only to build gestureDetector. onScroll changes progressRatio by the scrolled share of
     * the screen width and returns false; it does not update the seek bar or transparencyPx.
     */
    GestureDetector.OnGestureListener   gestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e)
        {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            float srcW = DensityUtils.getScreenWidth(PrismaHandleActivityNew.this);
            // A drag more than 5 dp to the left of its start lowers the ratio, and one to the
            // right raises it. Example: distanceX 54 on a 1080 px screen changes the ratio by
            // 0.05, clamped to 0..1.
            if(e1.getX()-e2.getX()>DensityUtils.dip2px(PrismaHandleActivityNew.this, 5)&&Math.abs(distanceX)>0)
            {
                float flingspacing = Math.abs(distanceX)/srcW;
                progressRatio = progressRatio - flingspacing;
                if(progressRatio<0)
                {
                    progressRatio = 0;
                }
            }else if(e2.getX()-e1.getX()>DensityUtils.dip2px(PrismaHandleActivityNew.this, 5)&&Math.abs(distanceX)>0)
            {
                float flingspacing = Math.abs(distanceX)/srcW;
                progressRatio = progressRatio + flingspacing;
                if(progressRatio>1)
                    progressRatio = 1;
            }
            setImageAlpha(prismaImageView, progressRatio);
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e)
        {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    };

    /**
     * Horizontal drag position in pixels, in 0..screen width. In touchListener it is the master
     * value from which progressRatio is recomputed after every event.
     */
    double transparencyPx ;
    private double touchStartX = 0;
    /**
     * Touch state shared between touchListener and its delayed hold check: the start or last X,
     * whether hold mode is on, whether the finger has moved past 2 dp, and whether it has lifted.
     */
    private boolean isHoldMode = false;
    private boolean hasMoved = false ;
    private boolean touchEnded = false ;

    /**
     * Pressing and holding still for 300 ms hides the overlay so the original shows through, and
     * lifting the finger brings it back. Dragging horizontally instead shifts transparencyPx by
     * the finger's movement and so changes the overlay alpha.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            double srcW = DensityUtils.getScreenWidth(PrismaHandleActivityNew.this);

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {

                    touchStartX = event.getRawX();
                    isHoldMode = false;
                    hasMoved = false ;
                    touchEnded = false ;

                    // The delayed check enters hold mode only if the finger neither moved past the
                    // threshold nor lifted within 300 ms.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(!hasMoved && !touchEnded  /*位置没有发生改变*/)
                            {
                                isHoldMode = true ;
                                prismaImageView.setVisibility(View.GONE);
                            }
                        }
                    },300);

                    break;

                }
                case MotionEvent.ACTION_MOVE:
                {

                    // The 2 dp threshold is checked only until it is first crossed; after that
                    // every move counts as a drag.
                    if(!hasMoved)
                    {
                        if(Math.abs(event.getRawX() - touchStartX) > DensityUtils.dip2px(PrismaHandleActivityNew.this, 2 ))
                        {
                            hasMoved = true ;

                        }
                    }

                    // Hold mode blocks dragging for the rest of the gesture. touchStartX is
                    // updated on each move, so every delta is measured from the previous event,
                    // not from the press.
                    if(!isHoldMode && hasMoved)
                    {
                        double curTouchX = event.getRawX();
                        double distancex = curTouchX - touchStartX ;

                        transparencyPx = transparencyPx + distancex ;

                        Log.e("PrismaHandleActivity","distancex :"+distancex+"   curTouchX :"+curTouchX+"  preTouchX :"+touchStartX+ "  flingspacing : curTransparentPercent:"+transparencyPx);
                        touchStartX = curTouchX;
                        hideSwipeTip();
                    }
                }
                break;
                // Every action other than DOWN and MOVE, such as up or cancel, ends hold mode and
                // makes the overlay visible. Before any result arrives, the overlay still holds
                // sourceBitmap.
                default:
                    touchEnded = true ;
                    prismaImageView.setVisibility(View.VISIBLE);
                    break;
            }

            // Ratio and pixels are clamped together so they stay consistent. Example:
            // transparencyPx 1200 on a 1080 px screen becomes ratio 1.0 with transparencyPx 1080,
            // and ratio 0.456 sets the seek bar to 45.
            progressRatio = transparencyPx/srcW ;
            if(progressRatio>1.0)
            {
                progressRatio = 1.0 ;
                transparencyPx = srcW ;
            }
            if(progressRatio<0.0)
            {
                progressRatio = 0 ;
                transparencyPx = 0 ;
            }
            seekBar.setProgress((int)(progressRatio*100));
            setImageAlpha(prismaImageView,progressRatio);

            return true;
        }
    };

    /**
     * From API 16 the alpha is passed as a float in 0..1. Older versions take the int form in
     * 0..255, so 0.5 becomes 127.
     */
    private void setImageAlpha(ImageView view , double value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setAlpha((float) value);
        } else {
            view.setAlpha((int)(255 * (value)));
        }
    }

    /**
     * Requests still in flight. A response is shown on screen only while its client is still in
     * this list; cancelling the upload or loading dialog removes the newest client, so its later
     * success is stored but not displayed.
     */
    ArrayList<HttpRequest> httpClients = new ArrayList<HttpRequest>();
    /**
     * True from the start of the upload thread until a response or failure arrives. While it is
     * true, restoreHandleImage neither dismisses the upload dialog nor shows a result.
     */
    boolean                isRequesting = false ;
    boolean                hasResult = false ;
    private PrismaRecyclerView.ItemSelectListener itemClickListener = new PrismaRecyclerView.ItemSelectListener() {
        @Override
        public void onItemSelected(final PrismaItem prismaitem)
        {
            // When offline, an alert is shown without finishing, and the current selection is
            // unchanged.
            boolean isNetWorkConnect = DensityUtils.isNetworkConnected(PrismaHandleActivityNew.this);
            if (!isNetWorkConnect) {
                showAlertDialog(getResources().getString(R.string.network_error_content),false);

            }else
            {
                // currentItem is set first because showResultImage reads its defaultAlpha when the
                // result is displayed.
                currentItem= prismaitem;
                final int prismaresid = prismaitem.resId ;

                AnalyticsLogger.logEvent("PrismaData", "scroll_click", String.valueOf(prismaresid));
                EventLogger.logEvent(PrismaHandleActivityNew.this,"PrismaData_点击", String.valueOf(prismaresid));
                boolean handlesuccess = false ;

                // The whole cache is scanned with no break, so both the raw and the blended entry
                // for this resId are restored when both were saved.
                for(int i=0;i<savedItems.size();i++)
                {
                    PrismaItem tempinfo = savedItems.get(i);
                    if(tempinfo.resId==prismaresid)
                    {
                        handlesuccess = true ;
                        if(tempinfo.isBlended)
                        {
                            resultBitmap = BitmapFactory.decodeFile(tempinfo.filePath);
                        }else
                        {
                            handleBitmap = BitmapFactory.decodeFile(tempinfo.filePath);
                        }
                    }
                }

                // Cache hit: the result is shown immediately, with no network call and no dialog.
                if(handlesuccess)
                {
                    showResultImage();

                }else
                {
                    // The return value is ignored here; the call only advances the request counter
                    // and timeout. Example: on the first request of a screen, requestTimeout grows
                    // from 5000 to 6000 ms.
                    checkRequestInterval();

                    lastRequestTime = System.currentTimeMillis();
                    // Fallback timer: after requestTimeout ms, restoreHandleImage shows the result
                    // only if it has arrived and the request has finished; otherwise it only logs.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            restoreHandleImage(" handler");
                        }
                    },requestTimeout);


                    showUploadDialog(true);

                    // Network work runs on a new thread. handleFile is written again here if the
                    // save from loadSourceImage had not finished or had failed.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if(handleFile==null)
                                    handleFile = saveHandleImage(sourceBitmap);
                                // Set before the request so the fallback timer does not dismiss
                                // the upload dialog while the upload is still running.
                                isRequesting = true ;
                                if(handleFile!=null)
                                {
                                    String requestURL = "http://styletransfer.example";
                                    // The country code chooses between the two server addresses.
                                    if(DensityUtils.getCountryCode().equalsIgnoreCase("CN"))
                                    {
                                        requestURL = "http://styletransfer-cn.example";
                                    }

                                    // The multipart body has three parts: the image file under
                                    // "image", the style resId as text under "resid", and a
                                    // signature that RequestSigner computes from the same file
                                    // under "sign".
                                    String signstr = RequestSigner.sign(handleFile) ;
                                    FileBody  imageBody = new FileBody(handleFile);
                                    MultipartEntity reqEntity = new MultipartEntity();
                                    reqEntity.addPart("image", imageBody);

                                    StringBody   stringBody = new StringBody(String.valueOf(prismaresid));
                                    reqEntity.addPart("resid",stringBody);

                                    StringBody signbody = new StringBody(signstr);
                                    reqEntity.addPart("sign",signbody);
                                    final HttpRequest httpClient = new HttpRequest();
                                    httpClient.setConnectTimeout(15000);
                                    httpClient.setReadTimeout(15000);//超时设置

                                    Log.e(logTag,"Upload image Url:"+requestURL) ;
                                    AnalyticsLogger.logEvent("Prisma上传请求", "开始请求");
                                    EventLogger.logEvent(PrismaHandleActivityNew.this, "Prisma上传请求", "开始请求");
                                    httpClient.post(PrismaHandleActivityNew.this, requestURL, reqEntity, new ByteResponseHandler() {

                                        @Override
                                        public void onStart() {
                                            Log.e(logTag,"Upload image start") ;
                                        }
                                        @Override
                                        public void onProgress(long recivebytes, long totalbytes)
                                        {
                                            Log.e(logTag, "Upload image progress :"+recivebytes/totalbytes);


                                            // While bytes remain, the bar shows the true
                                            // percentage. Once all bytes are sent, it creeps up by
                                            // 3 per callback and falls back to 95 whenever it
                                            // would reach 100. Example: 50000 of 200000 bytes
                                            // gives 25, and 97 becomes 100 and is then reset to
                                            // 95.
                                            int process ;
                                            if(totalbytes>recivebytes)
                                            {
                                                process = (int)(100*recivebytes/totalbytes);
                                            }else
                                            {
                                                process = getUploadProgress()+3 ;
                                                if(process>=100)
                                                    process = 95 ;
                                            }

                                            updateUploadProgress(process);
                                        }

                                        @Override
                                        public void onSuccess(int statusCode, byte[] data) {
                                            Log.e(logTag,"Upload image success") ;

                                            // Responses that arrive after onDestroy are dropped
                                            // without touching any state.
                                            if(isDestroyed)
                                                return;
                                            // A non-200 status is handled like onFailure: the
                                            // dialog closes, the flag clears, the client is
                                            // dropped and the too-many-active-users alert is
                                            // shown.
                                            if(statusCode!=200)
                                            {
                                                try {

                                                    EventLogger.logEvent(PrismaHandleActivityNew.this, "Prisma上传请求", "请求失败");
                                                    AnalyticsLogger.logEvent("Prisma上传请求", "请求失败");

                                                    dismissUploadDialog();
                                                    isRequesting = false;
                                                    httpClients.remove(httpClient);
                                                    showAlertDialog(getResources().getString(R.string.toomanyactiveuser),false);

                                                }catch (Throwable e)
                                                {
                                                    e.printStackTrace();
                                                    return;
                                                }

                                            }else
                                            {
                                                try {
                                                    AnalyticsLogger.logEvent("Prisma上传请求", "请求成功");
                                                    EventLogger.logEvent(PrismaHandleActivityNew.this, "Prisma上传请求", "请求成功");

                                                    isRequesting = false ;

                                                    // handleBitmap is assigned even when the bytes do
                                                    // not decode to an image, in which case it becomes
                                                    // null.
                                                    Bitmap tempbmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                                                    final File file = PrismaFileUtils.newCacheFile(PrismaHandleActivityNew.this);
                                                    final Bitmap bitmap = tempbmp;
                                                    handleBitmap = bitmap;
                                                    if (bitmap != null) {
                                                        // The raw result is written to a fresh cache file in
                                                        // the background, and its savedItems entry appears
                                                        // only after the write completes.
                                                        BitmapFileWriter.getInstance(PrismaHandleActivityNew.this).saveAsync(bitmap, file.getAbsolutePath(), PrismaHandleActivityNew.this, new BitmapFileWriter.BitmapWriteCallback() {
                                                            @Override
                                                            public void onWritten() {
                                                                PrismaItem info = new PrismaItem();
                                                                info.resId = prismaresid;
                                                                info.filePath = file.getAbsolutePath();
                                                                savedItems.add(info);
                                                            }
                                                        });


                                                        // The blend is computed right away on this
                                                        // callback's thread and cached separately as the
                                                        // isBlended variant.
                                                        saveBlendedResult(prismaresid);

                                                    }

                                                    // If the client was removed because its dialog was
                                                    // cancelled, processing stops here: the result stays
                                                    // cached but is not shown.
                                                    if (!httpClients.contains(httpClient)) {
                                                        return;
                                                    }
                                                }catch (Throwable e)
                                                {
                                                    e.printStackTrace();
                                                }

                                                try
                                                {

                                                    // The result is shown now only if enough time has
                                                    // passed since the request; otherwise the fallback
                                                    // timer shows it. Example: with a 6000 ms timeout, a
                                                    // reply after 3 s waits for the timer, while a reply
                                                    // after 7 s is shown here.
                                                    if (checkRequestInterval()) {
                                                        restoreHandleImage(" request success");
                                                    }
                                                    httpClients.remove(httpClient);
                                                }catch (Throwable e)
                                                {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(int statusCode, String description)
                                        {
                                            Log.e(logTag,"Upload image failed"+description) ;
                                            if(isDestroyed)
                                                return;
                                            try {

                                                EventLogger.logEvent(PrismaHandleActivityNew.this, "Prisma上传请求", "请求失败");
                                                AnalyticsLogger.logEvent("Prisma上传请求", "请求失败");

                                                dismissUploadDialog();
                                                isRequesting = false;

                                                httpClients.remove(httpClient);
                                                showAlertDialog(getResources().getString(R.string.toomanyactiveuser),false);
                                            }catch (Throwable e)
                                            {
                                                e.printStackTrace();
                                                return;
                                            }
                                        }
                                    });

                                    httpClients.add(httpClient);
                                }
                            }catch (Throwable e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }).start();


                }


            }
        }
    };

    /**
     * Blends sourceBitmap with handleBitmap through ImageUtils.blend into resultBitmap, then saves
     * it asynchronously as the isBlended cache entry for this resId. Nothing changes if no cache
     * file can be created, and every Throwable is swallowed.
     */
    private void saveBlendedResult(final int prismaresid)
    {
        try
        {
            final File removecolorfile = PrismaFileUtils.newCacheFile(this);
            if(removecolorfile!=null)
            {
                resultBitmap = ImageUtils.blend(sourceBitmap , handleBitmap);
                if (resultBitmap != null) {
                    BitmapFileWriter.getInstance(this).saveAsync(resultBitmap, removecolorfile.getAbsolutePath(), PrismaHandleActivityNew.this, new BitmapFileWriter.BitmapWriteCallback()
                    {
                        @Override
                        public void onWritten()
                        {
                            PrismaItem info = new PrismaItem();
                            info.resId = prismaresid;
                            info.filePath = removecolorfile.getAbsolutePath();
                            info.isBlended = true ;
                            savedItems.add(info);
                        }
                    });

                }
            }
        }catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Shows a loading dialog without an ad on the calling thread, then does all decoding on a
     * worker thread.
     */
    private void loadSourceImage()
    {
        showLoadingDialog(false,R.string.prisma_processing_tip);
        new Thread(new Runnable() {
            @Override
            public void run()
            {

                try
                {
                    Intent intent = getIntent();
                    if (intent != null) {
                        // The orientation extra is stored in a field before decoding, because
                        // decodeCameraBitmap reads this.orientation for its final rotation.
                        orientation = intent.getIntExtra(orientationKey,
                                orientationNormal);
                        boolean isFromCam = intent.getBooleanExtra(sourceKey,false);
                        boolean isFrontfac = intent.getBooleanExtra(isFrontKey, false);
                        String uristr = intent.getStringExtra(dataUriKey);
                        // Camera photos also get the sensor rotation, an optional mirror and a
                        // copy saved through MemoryUtils; gallery images get only their EXIF or
                        // MediaStore rotation.
                        if (isFromCam)
                        {
                            sourceBitmap = decodeCameraBitmap(Uri.parse(uristr), isFrontfac);
                            MemoryUtils.saveCameraPhoto(PrismaHandleActivityNew.this, sourceBitmap);
                        }
                        else {
                            sourceBitmap = decodeUriBitmap(Uri.parse(uristr));
                        }

                        // A failed decode finishes the activity straight away, and the return
                        // skips the handleFile step below.
                        if(sourceBitmap==null)
                        {
                            finish();
                            return;
                        }else
                        {
                            // View work runs on the UI thread: the container is sized and both
                            // views get the original, with the overlay hidden until a result
                            // arrives. The loading dialog is dismissed here only when the style
                            // groups are ready; otherwise the loadData callback dismisses it.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run()
                                {
                                    layoutImageAndWatermark(sourceBitmap);
                                    originImageView.setImageBitmap(sourceBitmap);
                                    prismaImageView.setImageBitmap(sourceBitmap);
                                    prismaImageView.setVisibility(View.GONE);

                                    if(ContextManager.getInstance(PrismaHandleActivityNew.this).groups.size()>0)
                                    {
                                        dismissLoadingDialog();
                                    }
                                }
                            });
                        }

                    }
                }catch (Throwable e)
                {
                    e.printStackTrace();
                }

                // An exception during decoding also leaves sourceBitmap null, and the activity
                // then finishes from the UI thread.
                if(sourceBitmap==null)
                {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e(logTag,"FINISH no showbmp") ;
                            finish();
                        }
                    });

                }else
                {

                    try
                    {
                        // Preparing the upload file here means the first style tap usually need
                        // not resize the source; the selection paths write it again only if it is
                        // still null.
                        handleFile = saveHandleImage(sourceBitmap);
                    }catch (Throwable e)
                    {
                        e.printStackTrace();
                    }

                }
            }
        }).start();
    }

    /**
     * Fits the bitmap, keeping its aspect ratio, into an area of screen width by screen height
     * minus 180 dp, and centres the container. Example: on a 1080x1920 screen where 180 dp is 540
     * px, the area is 1080x1380 (ratio 0.783); a 960x1280 bitmap (ratio 0.75) is height-bound, so
     * it gets 1035x1380.
     */
    private void layoutImageAndWatermark(Bitmap bmp)
    {
        float bmpW = bmp.getWidth();
        float bmpH = bmp.getHeight();
        float bmpratio = bmpW/bmpH;

        float imagecontainerW = DensityUtils.getScreenWidth(this);
        float imagecontainerH = DensityUtils.getScreenHeight(this) - DensityUtils.dip2px(this, 180);

        float imagecontainerRatio = imagecontainerW/imagecontainerH;
        float trueW ;
        float trueH ;
        if(bmpratio<imagecontainerRatio)
        {
            trueH = imagecontainerH;
            trueW = trueH*bmpratio;
        }else
        {
            trueW = imagecontainerW;
            trueH = trueW/bmpratio;
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER ;
        params.width = (int)trueW ;
        params.height = (int)trueH;

        imageWatermarkContainer.setLayoutParams(params);

        // The locale check chooses between the two logo drawables.
        int logoresid = R.drawable.logo_prisma;
        if(DensityUtils.isChinese())
        {
            logoresid = R.drawable.logo_prisma_cn;
        }

        Bitmap logobmp = BitmapFactory.decodeResource(getResources(), logoresid);
        // The logo is scaled by 0.7 and then by the container's shorter side divided by 2000.
        // Example: a 400x100 logo in a 1035x1380 container uses r 0.5175, giving 280x70 and then
        // 144x36.
        float logoratio = 0.7f;
        int logoW = (int)(logobmp.getWidth()*logoratio);
        int logoH = (int)(logobmp.getHeight()*logoratio);

        double r = (double)trueW/2000.0f;
        if(trueW>trueH)
        {
            r = (double)trueH/2000.0f ;
        }


        logoW = (int)(logoW*r);
        logoH = (int)(logoH*r);

        // The rectangle is placed at the bottom-right corner and clamped inside the container;
        // only its width and height reach the layout params, whose gravity already pins the view
        // to that corner.
        int offsetx = (int)(trueW)-logoW;
        int offsety = 0;

        RectF dstrt = new RectF();
        dstrt.left = offsetx;
        dstrt.top = trueH - logoH - offsety;
        dstrt.bottom = trueH - offsety;
        dstrt.right = offsetx + logoW;
        Rect srcrt = new Rect(0,0,logobmp.getWidth(),logobmp.getHeight());

        if(dstrt.left>trueW)
            dstrt.left = trueW-1;
        if(dstrt.right>trueW)
            dstrt.right = trueW ;
        if(dstrt.top>trueH)
            dstrt.top = trueH-1;
        if(dstrt.bottom>trueH)
            dstrt.bottom = trueH ;


        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.RIGHT|Gravity.BOTTOM;
        params.width = (int)dstrt.width() ;
        params.height = (int)dstrt.height();
        params.bottomMargin = offsety;
        params.rightMargin = 0;

        watermarkView.setLayoutParams(params);
        watermarkView.setImageBitmap(logobmp);

        // The "NEEDSHOWWATERMARK" preference (default true) decides visibility. Because
        // saveAndShare draws this container, the logo appears in the shared image only when it is
        // visible.
        if(PrefsHelper.getBoolean(this, "NEEDSHOWWATERMARK", true))
        {
            watermarkView.setVisibility(View.VISIBLE);
        }else
        {
            watermarkView.setVisibility(View.GONE);
        }
    }

    /**
     * Cancels this activity's pending bitmap writes and clears the cache directory, so the files
     * behind savedItems do not outlive the screen. The edit-back ad is torn down only if it was
     * shown.
     */
    @Override
    public void onDestroy() {
        BitmapFileWriter.getInstance(this).cancelTasks(this);
        PrismaFileUtils.clearCache(this);
        try {
            if (editBackDialog != null) {
                if (EditBackDialog.adShown && FotoAdFactory.editBackDlgAdView != null) {
                    FotoAdFactory.editBackDlgAdView.destroyAdWall();
                    FotoAdFactory.editBackDlgAdView = null;
                }
                editBackDialog.dismiss();
                editBackDialog = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        super.onDestroy();

        // Set after super.onDestroy, and before the dialogs are dismissed, so responses still in
        // flight return early from now on.
        isDestroyed = true;
        dismissAlertDialog();
        dismissUploadDialog();
        dismissLoadingDialog();
    }

    @Override
    public void onBackPressed() {
        handleBackPressed();
    }
    @Override
    public void onStop()
    {

        super.onStop();
    }
    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Image loading for the style list is paused while the activity is in the background and
        // resumed in onResume.
        if (imageWorker != null) {
            imageWorker.setPauseWork(true);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (imageWorker != null) {
            imageWorker.setPauseWork(false);
        }
    }

    /**
     * Resizes the bitmap so its longer side is at most 640 and both sides are multiples of 4, with
     * each side at least 100. It writes JPEG data at quality 100 under the fixed name
     * prismahandle.png in the cache directory, overwriting the previous file, and returns null on
     * any Throwable.
     */
    private File saveHandleImage(Bitmap bitmap) {
        try {

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            float bmpratio = (float)width / (float)height;

            // Portrait case. Example: 717x1280 (ratio 0.5602) becomes height 640 and width 358,
            // which is then trimmed to 356.
            if(bmpratio < 1.0) {

                if(height > 640) {
                    height = 640;
                    width = (int)(height * bmpratio);
                }

                if(height % 4 != 0) {
                    height -= (height % 4);
                    width = (int)(height * bmpratio);
                }

                if(width % 4 != 0) {
                    width -= (width % 4);
                }


            }else{

                // Landscape or square case. Example: 1280x960 becomes 640x480, which is already a
                // multiple of 4 on both sides.
                if(width > 640) {
                    width = 640;
                    height = (int)(width / bmpratio);
                }

                if(width % 4 != 0) {
                    width -= (width % 4);
                    height = (int)(width / bmpratio);
                }

                if(height % 4 != 0) {
                    height -= (height % 4);
                }


            }

            // The 100 px minimums are applied to each side independently, so a very thin image
            // does not keep its aspect ratio.
            if(width < 100) {
                width = 100;
            }

            if(height < 100) {
                height = 100;
            }


            Bitmap canvasbmp = Bitmap.createScaledBitmap(bitmap, width, height, true);

            Log.e("PrismaHandleActivity", "create square bitmap:" + width + "," + height);


            File file = new File(PrismaFileUtils.getCacheDirPath(PrismaHandleActivityNew.this) + "/prismahandle.png");
            FileOutputStream fOut = new FileOutputStream(file);
            canvasbmp.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
            return file;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Decodes a gallery image from two separate streams opened on the URI, with getMaxPixelSize as
     * both bounds, then rotates it by the EXIF or MediaStore angle and caps and evens the size.
     * Returns null if any step throws.
     */
    private Bitmap decodeUriBitmap(Uri uristr) {

        Bitmap bitmap = null;
        try {
            int KMaxPix = getMaxPixelSize();

            int orientation = readExifOrientation(uristr);

            Bitmap bitMap = BitmapUtils.decodeSampled(getContentResolver()
                            .openInputStream(uristr), getContentResolver()
                            .openInputStream(uristr), KMaxPix, KMaxPix
            );
            // A return of -1 (no MediaStore row) or 0 means no rotation is applied.
            if (orientation != -1 && orientation != 0) {
                Matrix m = new Matrix();
                m.setRotate(orientation, (float) bitMap.getWidth(),
                        (float) bitMap.getHeight());
                bitMap = Bitmap.createBitmap(bitMap, 0, 0, bitMap.getWidth(),
                        bitMap.getHeight(), m, true);
            }

            int cropWidth = bitMap.getWidth();
            int cropHeight = bitMap.getHeight();


            // When the longer side exceeds the cap, it is reduced to the cap and the other side
            // follows the ratio. Example: with cap 960, 1200x900 (scale 1.333) becomes 960x720.
            if (null != bitMap && //原图宽高不为空
                    Math.max(bitMap.getWidth(), bitMap.getHeight()) > KMaxPix)//如果宽高最大值大于最大像素，即需要缩小比例
            {

                float scale = (float) bitMap.getWidth() / bitMap.getHeight();
                if (scale > 1) {
                    if (cropWidth > KMaxPix) {
                        cropWidth = KMaxPix;
                    }
                    cropHeight = (int) ((float) cropWidth / scale);
                } else

                {
                    if (cropHeight > KMaxPix) {
                        cropHeight = KMaxPix;
                    }
                    cropWidth = (int) ((float) cropHeight * scale);
                }


            }

            // Odd sizes are trimmed by one pixel, so 961x721 becomes 960x720.
            if (cropWidth % 2 != 0
                    || cropHeight % 2 != 0) {
                if (cropWidth % 2 != 0) {
                    cropWidth -= 1;
                }
                if (cropHeight % 2 != 0) {
                    cropHeight -= 1;
                }

            }

            bitmap = Bitmap.createScaledBitmap(bitMap, cropWidth, cropHeight, true);


        } catch (Exception e) {
            e.printStackTrace();
        }


        return bitmap;

    }
    /**
     * Decodes a camera photo. It rotates by the EXIF or MediaStore angle plus the sensor
     * orientation of the matching camera, mirrors front-camera shots horizontally, caps and evens
     * the size, and then applies a final rotation chosen by the orientation extra.
     */
    private Bitmap decodeCameraBitmap(Uri uristr, boolean isFrontFacing) {

        Bitmap bitmap = null;
        try {
            int KMaxPix = getMaxPixelSize();
            int orientation = readExifOrientation(uristr);

            Bitmap bitMap = BitmapUtils.decodeSampled(getContentResolver()
                            .openInputStream(uristr), getContentResolver()
                            .openInputStream(uristr), KMaxPix, KMaxPix
            );
            Matrix m = new Matrix();
            // The two angles are added. Example: EXIF 90 plus a sensor orientation of 270 gives
            // 360.
            orientation += getCameraOrientation(isFrontFacing);
            m.setRotate(orientation,
                    (float) bitMap.getWidth(),
                    (float) bitMap.getHeight());

            // The mirror is applied after the rotation in the same matrix, so front-camera photos
            // are also flipped left to right.
            if (isFrontFacing) {
                m.postScale(-1, 1);
            }

            bitMap = Bitmap.createBitmap(bitMap, 0, 0,
                    bitMap.getWidth(), bitMap.getHeight(), m, true);

            bitmap = bitMap;
            int cropWidth = bitmap.getWidth();
            int cropHeight = bitmap.getHeight();


            if (null != bitmap && //原图宽高不为空
                    Math.max(bitmap.getWidth(), bitmap.getHeight()) > KMaxPix
                    )//如果宽高最大值大于最大像素，即需要缩小比例
            {
                float scale = (float) bitmap.getWidth() / bitmap.getHeight();
                if (scale > 1) {
                    if (cropWidth > KMaxPix) {
                        cropWidth = KMaxPix;
                    }
                    cropHeight = (int) ((float) cropWidth / scale);
                } else {
                    if (cropHeight > KMaxPix) {
                        cropHeight = KMaxPix;
                    }
                    cropWidth = (int) ((float) cropHeight * scale);
                }
            }

            if (cropWidth % 2 != 0
                    || cropHeight % 2 != 0) {
                if (cropWidth % 2 != 0) {
                    cropWidth -= 1;
                }
                if (cropHeight % 2 != 0) {
                    cropHeight -= 1;
                }
            }

            bitmap = Bitmap.createScaledBitmap(bitmap, cropWidth, cropHeight, true);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // Rotation by the orientation passed in the intent; on failure the scaled bitmap is kept
        try {
            Matrix matrix = new Matrix();
            int imagewidth = bitmap.getWidth();
            int imageheight = bitmap.getHeight();
            if (imagewidth < imageheight) {
                imagewidth = bitmap.getWidth();
            } else {
                imagewidth = bitmap.getHeight();
            }

            // A stored orientation equal to none of the four values leaves the bitmap unrotated.
            if (this.orientation == orientationRot270) {
                matrix.postRotate(270);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } else if (this.orientation == orientationRot90) {
                matrix.postRotate(90);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            else if(this.orientation == orientationNormal)
            {
                matrix.postRotate(0);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            else if(this.orientation == orientationRot180)
            {
                matrix.postRotate(180);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;

    }

    /**
     * Returns the sensor orientation of the first camera with the requested facing. If none
     * matches, the info from the last camera queried is returned; with no cameras at all, it is
     * whatever a fresh CameraInfo holds.
     */
    public int getCameraOrientation(boolean isfront) {

        Camera.CameraInfo info =
                new Camera.CameraInfo();

        int numCameras = Camera.getNumberOfCameras();
        int cameraFacing = isfront ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;

        for (int i = 0; i < numCameras; i++) {

            Camera.getCameraInfo(i, info);

            if (info.facing == cameraFacing) {

                break;
            }
        }

        return info.orientation;


    }

    /**
     * For file URIs it maps the EXIF tag to 90, 180 or 270 and returns 0 for anything else. For
     * content URIs it returns the MediaStore orientation column of the first row, or -1 when there
     * is no cursor or no row. Other schemes and any exception give 0.
     */
    public int readExifOrientation(Uri photoUri) {
        try {
            // 获取图像的旋转信息
            String targetScheme = photoUri.getScheme();
            if (targetScheme.equalsIgnoreCase("file")) {

                int exifOrientation = new ExifInterface(
                        photoUri.getPath()).getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90)
                    return 90;
                if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180)
                    return 180;
                if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270)
                    return 270;
            } else if (targetScheme.equalsIgnoreCase("content")) {
                Cursor cursor = null;
                try {
                    cursor = getContentResolver().query(
                            photoUri,
                            new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);

                    if (cursor == null) {
                        return -1;
                    }

                    if (!cursor.moveToFirst()) {
                        return -1;
                    }

                    return cursor.getInt(0);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Caps the longest decoded side by total device memory: under 1 GB gives 800, under 2 GB gives
     * 960, and otherwise 1280. Example: 1.5 GB gives 960.
     */
    public int getMaxPixelSize() {
        float totalsize = MemoryUtils.getTotalMemoryGb(this);
        int maxSize;
        if (totalsize < 1) {
            maxSize = 800;
        } else if (totalsize < 2) {
            maxSize = 960;
        } else
            maxSize = 1280;


        return maxSize;
    }

    /**
     * Replaced by the orientationKey extra in loadSourceImage before any camera decode reads it.
     */
    private int orientation = orientationNormal;

    ProcessDialog   loadingDialog = null ;
    ProcessDialog2   uploadDialog = null ;

    /**
     * Mirrors the compare toggle's selected state; true means the blended result is on screen.
     */
    private boolean isShowingResult = false;

    private void showLoadingDialog(boolean needad, int txtRes)
    {
        // The call does nothing while a loading dialog exists, so the text and ad flag take effect
        // only when the dialog is created.
        if(loadingDialog==null)
        {
            isAdRemoved = PurchaseState.hasAdRemoved();
            loadingDialog = new ProcessDialog.Builder(this)
                    .setBgColor(Color.WHITE)
                    .setShowAd(needad&&!isAdRemoved)
                    .setTipTextRes(txtRes)
                    .create();
            loadingDialog.setCanceledOnTouchOutside(false);
            // Cancelling with back dismisses the dialog and drops the newest in-flight client, so
            // that response is not shown when it arrives.
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dismissLoadingDialog();
                    if(!httpClients.isEmpty())
                    {
                        HttpRequest client = httpClients.get(httpClients.size()-1);
                        if (client!=null)
                        {
                            httpClients.remove(client);
                        }
                    }
                }
            });


            loadingDialog.show();
        }

    }

    private void dismissLoadingDialog()
    {
        if(loadingDialog!=null)
        {
            if(loadingDialog.isShowing())
                loadingDialog.dismiss();
            // The reference is cleared so the next show builds a new dialog with fresh settings.
            loadingDialog = null;
        }
    }

    private void showUploadDialog(boolean needad)
    {
        // Like the loading dialog, it is created only when absent; cancelling it also drops the
        // newest client from httpClients.
        if(uploadDialog==null)
        {
            isAdRemoved = PurchaseState.hasAdRemoved();

            uploadDialog = new ProcessDialog2.Builder(this)
                    .setBackgroundColor(Color.WHITE)
                    .setShowAdEnabled(needad && !isAdRemoved)
                    .setProgressTextColor(getResources().getColor(R.color.prisma_progress_color))
                    .setReachedBarColor(getResources().getColor(R.color.prisma_progress_color))
                    .setTipTextRes(R.string.prisma_processing_tip)
                    .create();

            uploadDialog.setCanceledOnTouchOutside(false);
            uploadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dismissUploadDialog();
                    if(!httpClients.isEmpty())
                    {
                        HttpRequest client = httpClients.get(httpClients.size()-1);
                        if (client!=null)
                        {
                            httpClients.remove(client);
                        }
                    }
                }
            });


            uploadDialog.show();
        }

    }

    /**
     * Progress updates are ignored when no upload dialog exists.
     */
    private void updateUploadProgress(int process)
    {
        if(uploadDialog!=null)
        {
            uploadDialog.setProgress(process);
        }
    }
    private int getUploadProgress()
    {
        // Reports 0 when no dialog exists, so the creeping progress in onProgress starts from 3.
        return uploadDialog!=null?uploadDialog.getProgress():0;
    }
    private void dismissUploadDialog()
    {
        if(uploadDialog!=null)
        {
            if(uploadDialog.isShowing())
                uploadDialog.dismiss();
            uploadDialog = null;
        }
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sharebutton) {
            shareWithPermission();
        }  else if (v.getId() == R.id.backbutton){
            onBackPressed();
        } else if(v.getId() == R.id.btn_adapter)
        {
            toggleResultView();
        } else if(v.getId() == R.id.helpTip)
        {
            PrefsHelper.putBoolean(this, "isFirstTip", false);
            helpTipButton.setVisibility(View.GONE);
        }
    }

    /**
     * Tapping the toggle also retires the first-use tip. Selected shows resultBitmap (the blend)
     * and deselected shows handleBitmap (the raw result); the current alpha is kept.
     */
    private void toggleResultView()
    {
        PrefsHelper.putBoolean(this, "isFirstTip", false);
        helpTipButton.setVisibility(View.GONE);

        if(adapterButton.isSelected())
        {
            ///change to origin
            adapterButton.setSelected(false);
        }else
        {
            ///change to prisma
            adapterButton.setSelected(true);
        }

        isShowingResult = adapterButton.isSelected();
        if(isShowingResult)
        {
            prismaImageView.setImageBitmap(resultBitmap);
        }else
        {
            prismaImageView.setImageBitmap(handleBitmap);
        }
    }

    /**
     * Renders the image-and-watermark container, meaning the original, the overlay at its current
     * alpha and the visible logo, into an ARGB_8888 bitmap of the container's current size. It
     * saves that bitmap, adds it to the gallery and shares it by file URI.
     */
    private void saveAndShare()
    {
        showLoadingDialog(false, R.string.process_savephoto);
        // Shares are logged with "0" when no style has been chosen yet.
        if(currentItem!=null)
        {

            AnalyticsLogger.logEvent("PrismaData", "saveshare", String.valueOf(currentItem.resId));
            EventLogger.logEvent(PrismaHandleActivityNew.this, "PrismaData_Share", String.valueOf(currentItem.resId));
        }else
        {
            AnalyticsLogger.logEvent("PrismaData", "saveshare", "0");
            EventLogger.logEvent(PrismaHandleActivityNew.this, "PrismaData_Share", "0");
        }

        Bitmap successbmp = Bitmap.createBitmap(imageWatermarkContainer.getWidth(),imageWatermarkContainer.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(successbmp);

        imageWatermarkContainer.draw(canvas);

        PrismaFileUtils.saveBitmap(successbmp, this, new PrismaFileUtils.FileSaveCallback() {
            @Override
            public void onSaved(boolean hasSaved, String filepath) {
                // Both dialogs are closed whatever the outcome; a failed save only shows a toast.
                dismissUploadDialog();
                dismissLoadingDialog();
                if (hasSaved) {
                    PrismaFileUtils.addToGallery(filepath, PrismaHandleActivityNew.this);

                    Uri newuri = Uri.fromFile(new File(filepath));
                    ImageUtils.shareImage(newuri,PrismaHandleActivityNew.this);

                } else {
                    Toast.makeText(PrismaHandleActivityNew.this, "Save failed!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Below Android M it saves straight away. From M it requests WRITE_EXTERNAL_STORAGE with code
     * 253 and returns false, and saving resumes in onRequestPermissionsResult. An exception still
     * saves and returns false; onClick ignores the return value.
     */
    private boolean shareWithPermission(){
        boolean result = true ;
        try
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                saveAndShare();
            } else {
                int hasWriteStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            253);
                    result = false;
                } else {
                    saveAndShare();
                }
            }
        }catch (Throwable e)
        {
            e.printStackTrace();
            saveAndShare();
            result = false ;
        }
        return result ;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 253, from shareWithPermission, is handled. A grant saves and shares,
        // and a denial or empty result shows a toast.
        switch (requestCode) {
            case 253:{
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    saveAndShare();

                } else {
                    Toast.makeText(this, "Permission denied!!", Toast.LENGTH_SHORT).show();
                }
                return;
            }


        }
    }
    // 得到一个含有策略的ImageWorker实例
    private PrismaImageWorker getImageWorker() {

        // Built once with a disk cache in PNG format and a memory-cache share of 0.05; later calls
        // return the same worker.
        if (imageWorker == null) {
            // Create Image cache parameters and pass them to the ImageWorker
            ImageCache.CacheParams cacheParams = new ImageCache.CacheParams(this,ImageCache.IMAGE_CACHE_DIR);
            cacheParams.diskCacheEnabled = true;
            cacheParams.compressFormat = Bitmap.CompressFormat.PNG;
            cacheParams.setMemCacheSizePercent(0.05f);

            imageWorker = new PrismaImageWorker(this, 300);
            imageWorker.addImageCache(getSupportFragmentManager(), cacheParams);
        }
        return imageWorker;
    }

    /**
     * The first call on a screen (count 0) always passes and adds 1000 ms to the timeout. Later
     * calls pass only when more than requestTimeout ms have passed since lastRequestTime; a pass
     * increments the count and replaces the timeout with ContextManager.requestInterval seconds,
     * for example 8.5 becomes 8500 ms. A failing call changes nothing.
     */
    private boolean checkRequestInterval()
    {
        boolean intervalPassed = false;
        if(requestCount==0) {
            requestCount++;
            requestTimeout += 1000;
            intervalPassed = true;
        }else
        {
            long now = System.currentTimeMillis();
            // Taking the absolute value makes a clock that moved backwards count as elapsed time
            // as well.
            if(Math.abs(now - lastRequestTime) > requestTimeout )
            {
                intervalPassed = true;
                requestCount++;
                float interval = ContextManager.getInstance(this).requestInterval;
                requestTimeout = (int)(interval*1000);
            }

        }
        return intervalPassed ;
    }

    /**
     * Called by the fallback timer and by a successful response; the argument only labels the log
     * line. The dialog closes and the result appears only once no request is running, and every
     * Throwable is swallowed.
     */
    private void restoreHandleImage(String from)
    {
        try
        {
            if(!isRequesting)
            {
                dismissUploadDialog();
            }
            if(handleBitmap!=null && !isRequesting)
            {
                showResultImage();

            }else
            {
                Log.e(logTag,"setHandleBmpToImageView failed" + " handleBmp:" + (handleBitmap == null) + " isRequestPrisma:" + isRequesting + from);
            }

        } catch (Throwable throwable)
        {

        }
    }
    /**
     * Posts to the UI thread because it can be called from response callbacks; the tip runs only
     * when a blended result exists.
     */
    private void showResultImage()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(resultBitmap!=null)
                    showFirstTip();
                // The toggle is reset just above, so the raw handleBitmap is always shown first;
                // the blend is reached through toggleResultView.
                adapterButton.setSelected(false);
                isShowingResult = false;
                hasResult = true ;
                showSwipeTip();
                if(isShowingResult && resultBitmap!=null)
                {
                    prismaImageView.setImageBitmap(resultBitmap);
                }else
                {
                    prismaImageView.setImageBitmap(handleBitmap);
                }
                prismaImageView.setVisibility(View.VISIBLE);
                // Alpha restarts at the style's defaultAlpha. Example: 0.8 on a 1080 px screen
                // gives transparencyPx 864 and slider 80.
                progressRatio = currentItem.defaultAlpha;
                transparencyPx = progressRatio * DensityUtils.getScreenWidth(PrismaHandleActivityNew.this);
                seekBar.setProgress((int)(progressRatio*100));
                setImageAlpha(prismaImageView, progressRatio);
            }
        });
    }

    AlertDialog alertDialog = null;
    /**
     * Replaces any alert already showing. An empty or null text keeps the layout's own text; OK
     * dismisses the alert and, when needfinish is true, finishes the activity. Failures are
     * swallowed.
     */
    private void showAlertDialog(String str,final boolean needfinish)
    {

        if(alertDialog!=null)
        {
            dismissAlertDialog();
        }
        if(alertDialog==null)
        {
            try {
                alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
                View dialogView = LayoutInflater.from(this).inflate(
                        R.layout.dlg_toomany_activeuser, null);
                TextView textView = (TextView) dialogView.findViewById(R.id.textview);
                if(str!=null && str.length()>0)
                {
                    textView.setText(str);
                }

                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                Button  okbutton = (Button) dialogView.findViewById(R.id.btn_yes);
                okbutton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dismissAlertDialog();
                        if(needfinish)
                            finish();
                    }
                });

                alertDialog.setContentView(dialogView, params);

            }catch (Throwable e)
            {
                e.printStackTrace();
            }
        }
    }
    private void dismissAlertDialog()
    {
        if(alertDialog!=null)
        {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    /**
     * Shown after each result until hideSwipeTip stores the "CAM_TIP_FILTER_SLIDER1" preference,
     * and skipped while the hint is already visible.
     */
    private void showSwipeTip()
    {
        boolean isHidden = PrefsHelper.getBoolean(this, "CAM_TIP_FILTER_SLIDER1" , false);
        if(!isHidden && funcTipView.getVisibility()!=View.VISIBLE )
        {
            funcTipView.setVisibility(View.VISIBLE);
            funcTipView.startSwipeViewAnim("", null);

        }
    }

    /**
     * The first real drag on the image calls this, so the hint stays hidden from then on.
     */
    public void hideSwipeTip()
    {
        PrefsHelper.putBoolean(this, "CAM_TIP_FILTER_SLIDER1", true);
        if (funcTipView != null) {
            funcTipView.setVisibility(View.GONE);
        }
    }

    private void handleBackPressed() {
        // Finishes only when no leave-confirmation dialog was shown; otherwise that dialog's
        // buttons decide.
        if (!showEditBackTip()) {
            finish();
        }
    }
    /**
     * Preselection path used by onCreate. It fetches the style given by sourceId rather than
     * currentItem.resId, takes only the first cache entry for that id whatever its isBlended flag,
     * and never builds a blended result.
     */
    public void processSelectedItem() {
        boolean isNetWorkConnect = DensityUtils.isNetworkConnected(this);
        if (isNetWorkConnect) {
            final int prisourceId = sourceId;
            AnalyticsLogger.logEvent("PrismaData", "scroll_click", String.valueOf(prisourceId));
            EventLogger.logEvent(PrismaHandleActivityNew.this, "PrismaData_点击", String.valueOf(prisourceId));
            boolean handlesuccess = false;
            Bitmap bmp = null;
            for (int i = 0; i < savedItems.size(); i++) {
                PrismaItem tempinfo = savedItems.get(i);
                if (tempinfo.resId == prisourceId) {
                    bmp = BitmapFactory.decodeFile(tempinfo.filePath);
                    handlesuccess = true;
                    break;
                }
            }

            if (handlesuccess && bmp != null) {
                handleBitmap = bmp;
                Log.e("PrismaHandleActivity", "GET HandleImage from Gallery");
                // Cache hit: the overlay is shown directly with the style's default alpha, without
                // showResultImage, so the toggle and the first-use tip stay unchanged.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hasResult = true;
                        showSwipeTip();
                        prismaImageView.setImageBitmap(handleBitmap);
                        prismaImageView.setVisibility(View.VISIBLE);
                        progressRatio = currentItem.defaultAlpha;
                        transparencyPx = progressRatio * DensityUtils.getScreenWidth(PrismaHandleActivityNew.this);
                        seekBar.setProgress((int) (progressRatio * 100));
                        setImageAlpha(prismaImageView, progressRatio);
                    }
                });
            } else {
                // Same request flow as itemClickListener: the interval check advances the
                // counters, the fallback timer is posted, and the upload dialog is shown.
                checkRequestInterval();

                lastRequestTime = System.currentTimeMillis();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        restoreHandleImage(" handler");
                    }
                }, requestTimeout);


                showUploadDialog(true);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (handleFile == null)
                                handleFile = saveHandleImage(sourceBitmap);
                            isRequesting = true;
                            if (handleFile != null) {
                                String requestURL = "http://styletransfer.example";
                                if (DensityUtils.getCountryCode().equalsIgnoreCase("CN")) {
                                    requestURL = "http://styletransfer-cn.example";
                                }

                                String signstr = RequestSigner.sign(handleFile);
                                FileBody imageBody = new FileBody(handleFile);
                                MultipartEntity reqEntity = new MultipartEntity();
                                reqEntity.addPart("image", imageBody);

                                StringBody stringBody = new StringBody(String.valueOf(prisourceId));
                                reqEntity.addPart("resid", stringBody);

                                StringBody signbody = new StringBody(signstr);
                                reqEntity.addPart("sign", signbody);
                                final HttpRequest httpClient = new HttpRequest();
                                httpClient.setConnectTimeout(15000);
                                httpClient.setReadTimeout(15000);//超时设置

                                Log.e(logTag, "Upload image Url:" + requestURL);
                                AnalyticsLogger.logEvent("Prisma上传请求", "开始请求");
                                EventLogger.logEvent(PrismaHandleActivityNew.this, "Prisma上传请求", "开始请求");
                                httpClient.post(PrismaHandleActivityNew.this, requestURL, reqEntity, new ByteResponseHandler() {

                                    @Override
                                    public void onStart() {
                                        Log.e(logTag, "Upload image start");
                                    }

                                    @Override
                                    public void onProgress(long recivebytes, long totalbytes) {
                                        Log.e(logTag, "Upload image progress :" + recivebytes / totalbytes);


                                        int process;
                                        if (totalbytes > recivebytes) {
                                            process = (int) (100 * recivebytes / totalbytes);
                                        } else {
                                            process = getUploadProgress() + 3;
                                            if (process >= 100)
                                                process = 95;
                                        }

                                        updateUploadProgress(process);
                                    }

                                    @Override
                                    public void onSuccess(int statusCode, byte[] data) {
                                        Log.e(logTag, "Upload image success");

                                        if (isDestroyed)
                                            return;
                                        try {
                                            AnalyticsLogger.logEvent("Prisma上传请求", "请求成功");
                                            EventLogger.logEvent(PrismaHandleActivityNew.this, "Prisma上传请求", "请求成功");

                                            isRequesting = false;

                                            Bitmap tempbmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                                            final File file = PrismaFileUtils.newCacheFile(PrismaHandleActivityNew.this);
                                            final Bitmap bitmap = tempbmp;

                                            if (bitmap != null) {
                                                BitmapFileWriter.getInstance(PrismaHandleActivityNew.this).saveAsync(bitmap, file.getAbsolutePath(), PrismaHandleActivityNew.this, new BitmapFileWriter.BitmapWriteCallback() {
                                                    @Override
                                                    public void onWritten() {
                                                        PrismaItem info = new PrismaItem();
                                                        info.resId = prisourceId;
                                                        info.filePath = file.getAbsolutePath();
                                                        savedItems.add(info);
                                                    }
                                                });

                                            }

                                            // Here handleBitmap is replaced only while the client
                                            // is still tracked, so a result whose dialog was
                                            // cancelled is cached but leaves the current overlay
                                            // as it was.
                                            if (httpClients.contains(httpClient)) {
                                                handleBitmap = tempbmp;
                                                if (checkRequestInterval()) {
                                                    restoreHandleImage(" request success");
                                                }
                                                httpClients.remove(httpClient);
                                            }
                                        } catch (Throwable e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode, String description) {
                                        Log.e(logTag, "Upload image failed" + description);
                                        if (isDestroyed)
                                            return;
                                        try {

                                            EventLogger.logEvent(PrismaHandleActivityNew.this, "Prisma上传请求", "请求失败");
                                            AnalyticsLogger.logEvent("Prisma上传请求", "请求失败");

                                            dismissUploadDialog();
                                            isRequesting = false;

                                            httpClients.remove(httpClient);
                                            showAlertDialog(getResources().getString(R.string.toomanyactiveuser), false);
                                        } catch (Throwable e) {
                                            e.printStackTrace();
                                            return;
                                        }
                                    }
                                });

                                httpClients.add(httpClient);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }).start();


            }

        } else {
            // When offline, an alert is shown without finishing, and nothing is requested.
            showAlertDialog(getResources().getString(R.string.network_error_content), false);
        }
    }
}
