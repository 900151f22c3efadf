/*
 * Lets the user swap faces between exactly two photos and lay out the results as a collage before
 * sharing. onCreate starts an ExifHelper task on the URIs in the "CollageIds" extra. Its
 * DidProcessed callback keeps the two loaded bitmaps in sourceBitmaps, shows them, and starts a
 * worker thread that runs FaceSwapper and posts the outcome back through applyCollage on the UI
 * thread. applyCollage sizes the operation area and pushes the stored style fields (background,
 * shade, corner radius, edge width, compose info, frame) into the ImageCollageView. The
 * random-switch button cycles through three swap modes, the style strip re-lays the current
 * bitmaps, and the next button saves the collage, caches a blurred screenshot and opens the share
 * screen.
 */
package com.brinedor.tiezhicam;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.brinedor.ad.StaticFlurryEvent;
import com.brinedor.prismalib.camera.FullscreenActivity;
import com.brinedor.fotobeauty.NewPhotoShareActivity;
import com.brinedor.snapfilters.R;
import com.calmedex.model.res.TFrameItemInfo;
import com.calmedex.model.res.collage.TPhotoCollageComposeInfo;
import com.calmedex.service.collage.FixComposeResourceManager;
import com.calmedex.view.ImageCollageView;
import com.calmedex.view.compose2.Compose2ModuleFramesView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.BitmapCache;
import unnamed.BitmapUtils;
import unnamed.CollageImageSize;
import unnamed.ComposeDefaults;
import unnamed.DensityUtils;
import unnamed.ExifHelper;
import unnamed.FaceSwapper;
import unnamed.ImageFileUtils;
import unnamed.LoadingDialog;
import unnamed.NativeLibLoader;

/**
 * 双图交换页面
 */
public class TwoPhotoSwapActivity extends FullscreenActivity implements ExifHelper.OnProcessListener, ImageCollageView.OnItemSwapListener, Compose2ModuleFramesView.OnModuleClickListener {
    /**
     * Runs once when the class is initialized, so the NativeLibLoader instance exists before
     * onCreate constructs the FaceSwapper.
     */
    static
    {
        new NativeLibLoader();
    }

    private final String logTag = "TwoPhotoSwapActivity";

    /**
     * Single loading dialog, created and dismissed only inside UI-thread runnables posted by
     * showProgress and hideProgress.
     */
    private LoadingDialog progressDialog;
    /**
     * Built lazily by showNoFaceDialog and kept for reuse until dismissNoFaceDialog clears it.
     */
    private AlertDialog noFaceDialog;

    ImageCollageView collageView;
    Compose2ModuleFramesView frameStylesView;

    TFrameItemInfo collageFrame;

    /**
     * These four style fields are the values applyCollage pushes into the collage view on every
     * relayout; cornerRadius and edgeWidth start at 3 and 10.
     */
    boolean useBackground;
    boolean useShade;

    TPhotoCollageComposeInfo composeInfo;

    int canvasHeight;
    int canvasWidth;
    int layoutWidth;
    int layoutHeight;

    int cornerRadius = 3;
    int edgeWidth = 10;

    //组件容器
    private FrameLayout operationArea;

    //返回按钮
    private Button backButton;
    //跳转下个页面按钮
    private Button nextButton;

    /**
     * The list the collage view currently shows. It is the same object passed to setCollageImages,
     * so onItemSwap's in-place reordering also reorders sourceBitmaps or resultBitmaps when one of
     * those was passed.
     */
    private List<Bitmap> collageBitmaps;
    /**
     * The two cropped photos from ExifHelper; cycleSwapMode does nothing unless this holds exactly
     * two.
     */
    private List<Bitmap> sourceBitmaps = new ArrayList<Bitmap>();
    /**
     * Swap outputs; stays empty until a swap succeeds, and onModuleClick uses that to choose what
     * to show.
     */
    private List<Bitmap> resultBitmaps = new ArrayList<Bitmap>();

    private FixComposeResourceManager.FixComposeType composeType;

    /**
     * Swap mode for cycleSwapMode, 0, 1 or 2 after each increment; starting at 0 means the first
     * tap selects mode 1.
     */
    private int shuffleIndex = 0;

    /**
     * Screen height in dp minus fixed allowances, set at the end of onCreate and read by
     * layoutCanvas.
     */
    private int availableHeight;

    /**
     * One FaceSwapper holds both input images between calls; each worker thread sets both images
     * again before swapping.
     */
    private FaceSwapper swapHelper;

    ImageView randomSwitchView;

    /**
     * Frame and style last passed to applyCollage; cycleSwapMode re-renders with these so a mode
     * change keeps the current layout.
     */
    TFrameItemInfo pendingFrame;
    TPhotoCollageComposeInfo pendingComposeInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twophoto_swap);

        operationArea = (FrameLayout) findViewById(R.id.layout_operation_area);
        collageView = (ImageCollageView) findViewById(R.id.templateview);
        frameStylesView = (Compose2ModuleFramesView) findViewById(R.id.frame_styles);
        backButton = (Button) findViewById(R.id.backbutton);
        nextButton = (Button) findViewById(R.id.nextbutton);
        randomSwitchView = (ImageView) findViewById(R.id.btn_random_switch);

        backButton.setOnClickListener(backListener);
        nextButton.setOnClickListener(nextListener);
        collageView.setItemOnClickListener(this);
        randomSwitchView.setOnClickListener(randomSwitchListener);

        this.swapHelper = new FaceSwapper();

        // Without a "CollageIds" list no load starts and the collage stays empty.
        if (getIntent() != null)
        {
            ArrayList<String> loadImages = getIntent().getStringArrayListExtra("CollageIds");

            if (loadImages != null)
                loadCollageImages(loadImages);
        }

        frameStylesView.setOnModuleClickListener(this);

        // Computed after the asynchronous load has been started; layoutCanvas reads it when
        // applyCollage later runs.
        availableHeight = DensityUtils.getScreenHeightDp(this) - 44 - 150;
    }

    ExifHelper loadTask;

    /**
     * Parses each string into a Uri and runs ExifHelper with this activity as listener, with a
     * target image size that depends on the photo count. A failure during setup is printed and
     * reported to StaticFlurryEvent rather than thrown.
     */
    private void loadCollageImages(List<String> loadImages)
    {
        try{
            showProgress();

            ArrayList<Uri> uris = new ArrayList<Uri>();

            for (int i = 0; i < loadImages.size(); i++)
            {
                String strUri = loadImages.get(i);
                uris.add(Uri.parse(strUri));
            }

            this.loadTask = new ExifHelper();
            this.loadTask.setListener(this);
            this.loadTask.setUris(uris);
            this.loadTask.setImageSize(CollageImageSize.forPhotoCount(uris.size()));
            // From HONEYCOMB on, AsyncTask.execute runs tasks one at a time, so the thread-pool
            // executor lets this load run alongside other tasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                this.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ArrayList[] { uris });
            } else {
                this.loadTask.execute(new ArrayList[] { uris });
            }
        }catch (Throwable e)
        {
            e.printStackTrace();
            StaticFlurryEvent.logException(e);
        }
    }

    /**
     * Re-renders the collage in a fixed order. layoutCanvas sizes the operation area,
     * setCanvasSize copies that size as the canvas bounds, and the setters push the stored style
     * fields. applyComposeInfo may then resize from the style's aspect ratio before giving the
     * final size to the collage view, and the frame goes last. Must run on the UI thread because
     * it changes view layout.
     */
    private void applyCollage(List<Bitmap> images, TFrameItemInfo frameInfo, TPhotoCollageComposeInfo collageInfo)
    {
        this.pendingFrame = frameInfo;
        this.pendingComposeInfo = collageInfo;

        // COMPOSE_11 gets a square area; every other type gets the 4:3 call, which layoutCanvas
        // turns into a box four units tall and three wide.
        if (composeType == FixComposeResourceManager.FixComposeType.COMPOSE_11){
            layoutCanvas(1,1, true);
        }else{
            layoutCanvas(4,3, true);
        }

        this.setCanvasSize(layoutWidth, layoutHeight);

        setCollageImages(images);
        setUseBackground(useBackground);
        setUseShade(useShade);
        setCornerRadius(cornerRadius);
        setEdgeWidth(edgeWidth);

        applyComposeInfo(collageInfo);
        setCollageFrame(frameInfo);

        // Tells the style strip how many photos and which compose type to offer styles for.
        frameStylesView.setPhotosCount(images.size(), composeType, false);
    }

    /**
     *  根据宽高比rate布局合适尺寸（可用区域尽可能大）
     */
    private void layoutCanvas(int w, int h, boolean reLayoutOperationArea)
    {
        // Example: w=4, h=3 gives 1.333; with a canvas 1000 px wide and 1500 px high, canvasWHRate
        // is 1.5, so the else branch gives 1000 x 1333.
        float whRate = (float) w / h;

        //减去16dp，即8dp外边距，防止顶到边界
        int canvasHeight = DensityUtils.dip2px(this, availableHeight-16);
        int canvasWidth = DensityUtils.getScreenWidth(this) - DensityUtils.dip2px(this, 16.0F);

        int layoutWidth;
        int layoutHeight;

        float canvasWHRate = (float) canvasHeight / canvasWidth;

        // When the wanted height/width ratio exceeds the available one, height is the limit and
        // width is scaled from it; otherwise width fills and height follows.
        if (whRate > canvasWHRate)
        {
            layoutHeight = canvasHeight;
            layoutWidth = (int) (layoutHeight / whRate);
        }
        else {
            layoutWidth = canvasWidth;
            layoutHeight = (int) (layoutWidth * whRate);
        }

        // The cast requires operationArea's parent to be a FrameLayout.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) operationArea.getLayoutParams();
        layoutParams.height = layoutHeight;
        layoutParams.width = layoutWidth;
        layoutParams.gravity = Gravity.CENTER ;
        operationArea.requestLayout();

        this.layoutWidth = layoutWidth;
        this.layoutHeight = layoutHeight;
    }

    /**
     * ExifHelper callback with the loaded bitmaps; the background colour index is not used.
     */
    @Override
    public void DidProcessed(ArrayList<Bitmap> bitmaps, int backgroudColorIndex) {

        // A null list shows a crop-failed toast, in Chinese when the system language is Simplified
        // Chinese and in English otherwise.
        if (bitmaps == null || bitmaps.size() < 0)
        {
            String tip = DensityUtils.isSimplifiedChinese() ? "裁图失败！" : "Crop failed";
            Toast.makeText(this,tip,Toast.LENGTH_SHORT).show();
            return;
        }

        hideProgress();

        // Face swapping needs exactly two photos; any other count closes the screen.
        if(bitmaps.size() != 2){
            finish();
            return;
        }

        sourceBitmaps = bitmaps;

        // Type, style and frame come from ComposeDefaults, and the sources are shown at once so
        // the photos are visible while the swap runs.
        FixComposeResourceManager.FixComposeType composeType = ComposeDefaults.getComposeType();
        TPhotoCollageComposeInfo collageInfo = ComposeDefaults.getComposeInfo(composeType, sourceBitmaps.size());
        TFrameItemInfo frameInfo = ComposeDefaults.getFrameInfo();

        this.composeType = composeType;
        applyCollage(bitmaps, frameInfo, collageInfo);

        // Starts the background swap, which replaces this layout when it finishes.
        processSwapBitmaps(bitmaps.get(0), bitmaps.get(1));
    }

    /**
     * Null inputs return before the progress dialog is shown.
     */
    private void processSwapBitmaps(final Bitmap firstBitmap, final Bitmap secondBitmap)
    {
        if (firstBitmap == null || secondBitmap == null)
            return;

        showProgress();

        // Face detection and swapping run off the UI thread; every view change is posted back with
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    swapHelper.setFirstMode(false);
                    swapHelper.setFirstImage(getAssets(), firstBitmap);
                    swapHelper.setSecondMode(false);
                    swapHelper.setSecondImage(getAssets(), secondBitmap);

                    // If either photo has no detected face, the no-face dialog is posted and its
                    // button closes the screen; the swap is still attempted afterwards.
                    if (swapHelper.getSecondFaceCount() <= 0 || swapHelper.getFirstFaceCount() <= 0)
                    {
                        TwoPhotoSwapActivity.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                showNoFaceDialog(true);
                            }
                        });
                    }

                    // Output bitmaps match each source's size; FaceSwapper copies its results into
                    // them on success.
                    Bitmap swapFirstBitmap = Bitmap.createBitmap(firstBitmap.getWidth(), firstBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    Bitmap swapSecondBitmap = Bitmap.createBitmap(secondBitmap.getWidth(), secondBitmap.getHeight(), Bitmap.Config.ARGB_8888);

                    final boolean result = swapHelper.swapFaces();
                    FixComposeResourceManager.FixComposeType composeType = ComposeDefaults.getComposeType();
                    final TPhotoCollageComposeInfo collageInfo = ComposeDefaults.getComposeInfo(composeType, 2);
                    final TFrameItemInfo frameInfo = ComposeDefaults.getFrameInfo();

                    TwoPhotoSwapActivity.this.composeType = composeType;

                    // Cleared before the outcome, so a failed swap leaves it empty and
                    // onModuleClick falls back to sourceBitmaps.
                    resultBitmaps.clear();

                    // Success shows the two swapped images; failure shows the sources again with
                    // the default style.
                    if (result)
                    {
                        swapHelper.copyFirstResult(swapFirstBitmap);
                        swapHelper.copySecondResult(swapSecondBitmap);

                        resultBitmaps.add(swapFirstBitmap);
                        resultBitmaps.add(swapSecondBitmap);

                        TwoPhotoSwapActivity.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                applyCollage(resultBitmaps, frameInfo, collageInfo);
                            }
                        });
                    } else {
                        TwoPhotoSwapActivity.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                applyCollage(sourceBitmaps, frameInfo, collageInfo);
                            }
                        });
                    }

                } catch (Exception e) {
                } finally {
                    // Runs on every path, including exceptions; hideProgress posts to the UI
                    // thread itself, so calling it from this worker is allowed.
                    hideProgress();
                }
            }
        }).start();
    }

    /**
     * Advances the swap mode and recomputes the result from sourceBitmaps on a worker thread. Mode
     * 0 swaps both faces; modes 1 and 2 call swapIntoFirst, so only one slot gets a new image.
     * Example: with sources [A, B], mode 1 shows [A', B] from swapIntoFirst on (A, B), and mode 2
     * shows [A, B'] from swapIntoFirst on (B, A).
     */
    public void cycleSwapMode()
    {
        if (sourceBitmaps.size() != 2)
            return;

        shuffleIndex++;
        shuffleIndex = shuffleIndex % 3;

        showProgress();

        // 交换
        new Thread (new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap firstBitmap = null;
                    Bitmap secondBitmap = null;
                    // Modes 0 and 1 keep source order and mode 2 reverses it, so the image written
                    // by swapIntoFirst is photo 1 in mode 1 and photo 2 in mode 2.
                    if (shuffleIndex == 1 || shuffleIndex == 0)
                    {
                        firstBitmap = sourceBitmaps.get(0);
                        secondBitmap = sourceBitmaps.get(1);
                    } else if (shuffleIndex == 2)
                    {
                        firstBitmap = sourceBitmaps.get(1);
                        secondBitmap = sourceBitmaps.get(0);
                    }

                    swapHelper.setFirstMode(false);
                    swapHelper.setFirstImage(getAssets(), firstBitmap);
                    swapHelper.setSecondMode(false);
                    swapHelper.setSecondImage(getAssets(), secondBitmap);

                    if (swapHelper.getSecondFaceCount() <= 0 || swapHelper.getFirstFaceCount() <= 0)
                    {

                        TwoPhotoSwapActivity.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                showNoFaceDialog(true);
                            }
                        });
                    }

                    boolean result = false;

                    Bitmap swapFirstBitmap = Bitmap.createBitmap(firstBitmap.getWidth(), firstBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    // Outside mode 0 the second slot keeps its source bitmap unchanged.
                    Bitmap swapSecondBitmap = secondBitmap;

                    if (shuffleIndex != 0)
                    {
                        result = swapHelper.swapIntoFirst();
                    } else {
                        result = swapHelper.swapFaces();

                        swapSecondBitmap = Bitmap.createBitmap(secondBitmap.getWidth(), secondBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    }

                    // A failed swap posts nothing, so the collage keeps its previous images.
                    if (result)
                    {
                        swapHelper.copyFirstResult(swapFirstBitmap);

                        // Only mode 0 produces a second result to copy.
                        if (shuffleIndex == 0) {
                            swapHelper.copySecondResult(swapSecondBitmap);
                        }

                        // A new list, since the collage may still hold the previous one.
                        resultBitmaps = new ArrayList<Bitmap>();

                        // Mode 2 puts the pair back in source order so each photo stays in its own
                        // slot.
                        if (shuffleIndex == 1 || shuffleIndex == 0)
                        {
                            resultBitmaps.add(swapFirstBitmap);
                            resultBitmaps.add(swapSecondBitmap);
                        } else if (shuffleIndex == 2)
                        {
                            resultBitmaps.add(swapSecondBitmap);
                            resultBitmaps.add(swapFirstBitmap);
                        }

                        TwoPhotoSwapActivity.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Reuses the frame and style from the last applyCollage instead of
                                // the defaults.
                                applyCollage(resultBitmaps, pendingFrame, pendingComposeInfo);
                            }
                        });
                    }
                } catch (Exception e) {
                } finally {
                    hideProgress();
                }
            }
        }).start();
    }

    //随机切换按钮
    private View.OnClickListener randomSwitchListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            cycleSwapMode();
        }
    };

    /**
     *  设置画布尺寸
     *
     * @param cw 画布宽度
     * @param ch 画布高度
     */
    public void setCanvasSize(int cw, int ch)
    {
        // applyCollage passes the layout size here; layoutFromAspectRatio reads canvasHeight as
        // its height limit.
        this.canvasHeight = ch;
        this.canvasWidth = cw;
    }

    /**
     *  返回按钮
     */
    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    //跳转下一个页面的按钮
    private View.OnClickListener nextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The composed image is read on the UI thread before the worker starts; saving and
            // screenshotting happen on the worker.
            final Bitmap conllageBitmap = collageView.getOutputImage();

            showProgress();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // saveBitmap returns the written file, whose path goes both to scanFile and to
                    // the share screen.
                    final File file = ImageFileUtils.saveBitmap(conllageBitmap);
                    ImageFileUtils.scanFile(file.getAbsolutePath(), TwoPhotoSwapActivity.this);

                    ViewGroup contentParent = (ViewGroup)findViewById(android.R.id.content);

                    // Draws the root content view; captureView stores a blurred half-size copy in
                    // BitmapCache under "screenshot".
                    captureView(contentParent.getChildAt(0));

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();

                            // The share screen receives the saved file path and the source markers
                            // in extras.
                            Intent intent = new Intent(TwoPhotoSwapActivity.this, NewPhotoShareActivity.class);
                            intent.putExtra("image_file_path", file.getAbsolutePath());
                            intent.putExtra(NewPhotoShareActivity.EXTRA_SHARE_FROM, "share_from_mnewactivity");
                            intent.putExtra("StartCameraFromShortCut", true);
                            startActivity(intent);
                            overridePendingTransition(R.anim.activity_open_enter, 0);
                        }
                    });
                }
            }).start();
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void StartProcessing(int bkclr) {

    }

    //设置拼图图片
    public void setCollageImages(List<Bitmap> imageslist)
    {
        this.collageBitmaps = imageslist;
        if (collageView != null) {
            // Shade is turned off while images are set; applyCollage calls setUseShade right after
            // with the stored value.
            collageView.setIsUseShade(false);
            collageView.setCollageImages(imageslist, false);
        }
    }

    //设置拼图背景
    public void setCollageFrame(TFrameItemInfo frameinfo)
    {
        if (collageView != null) {
            collageView.setCollageBackGroup(frameinfo,this);
        }

        this.collageFrame = frameinfo;
    }

    //设置组件圆角半径
    public void setCornerRadius(int radius)
    {
        if (collageView != null){
            collageView.changeCornerRadius(radius);
        }

        this.cornerRadius = radius;
    }

    //设置是否使用阴影
    public void setUseShade(boolean bshade)
    {
        if (collageView != null){
            collageView.setIsUseShade(bshade);
        }

        this.useShade = bshade;
    }

    //设置组件边界宽度
    public void setEdgeWidth(int width)
    {
        if (collageView != null){
            collageView.changeEdge(width);
        }

        this.edgeWidth = width;
    }

    //设置组件背景
    public void setUseBackground(boolean baddbackground)
    {
        if (collageView != null){
            collageView.setIsUseBK(baddbackground);
        }

        this.useBackground = baddbackground;
    }

    //改变拼图样式
    public void applyComposeInfo(TPhotoCollageComposeInfo composeInfo)
    {
        if (composeInfo == null)
            return;

        if (collageView != null) {
            // The collage is resized from the style's aspect ratio only for the first style or
            // when the ratio changes by more than 0.1, so small differences keep the current size.
            if (this.composeInfo == null || (Math.abs(composeInfo.getAspectRatio() - this.composeInfo.getAspectRatio()) > 0.1)) {
                layoutFromAspectRatio(composeInfo.getAspectRatio(), true);
            }

            // The stored style fields are pushed again before setCollageStyle, which gets the
            // layout size last stored by layoutCanvas or layoutFromAspectRatio.
            collageView.changeCornerRadius(cornerRadius);
            collageView.changeEdge(edgeWidth);
            collageView.setIsUseBK(useBackground);
            collageView.setIsUseShade(useShade);
            collageView.setCollageStyle(composeInfo, layoutHeight, layoutWidth);
        }

        this.composeInfo = composeInfo;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the bitmap list and asks the collage view to release its resources.
        collageBitmaps = null;
        collageView.clearResource(true);
    }

    /**
     *  根据宽高比rate计算合适尺寸（可用区域尽可能大）
     */
    private void layoutFromAspectRatio(float rate, boolean applyResize)
    {
        // Width comes from the full screen, not the 16 dp inset width that layoutCanvas uses,
        // while the height limit is the canvasHeight stored by applyCollage.
        int screenWidth = DensityUtils.getScreenWidth(this);

        float screenVHRate = (float)this.canvasHeight / screenWidth;

        // Any ratio above 1 is clamped to 16/12, about 1.333, so the tallest result is four units
        // high for three wide.
        if (rate > 1)
        {
            rate = 16f / 12;
        }

        int layoutWidth;
        int layoutHeight;

        // Example: canvasHeight 1333 and screen width 1080 give screenVHRate 1.234; rate 1.333
        // exceeds it, so height stays 1333 and width becomes 999.
        if (rate > screenVHRate)
        {
            layoutHeight = this.canvasHeight;
            layoutWidth = (int) (layoutHeight / rate);
        }
        else {
            layoutWidth = screenWidth;
            layoutHeight = (int) (layoutWidth * rate);
        }

        // Unlike layoutCanvas, this resizes the collage view itself, not the operation area.
        if (applyResize && collageView != null)
        {
            ViewGroup.LayoutParams params = collageView.getLayoutParams();
            params.height = layoutHeight;
            params.width = layoutWidth;
            collageView.requestLayout();
        }

        this.layoutWidth = layoutWidth;
        this.layoutHeight = layoutHeight;
    }

    @Override
    public void onItemSwap(View fromView, View toView) {
        // Slot indices come from each view's tag, which must be an Integer.
        int fromIndex = (Integer)fromView.getTag();
        int toIndex = (Integer)toView.getTag();

        Log.e("********", "start " + fromIndex + ", target " + toIndex);
        if(collageBitmaps != null){
            Bitmap fromBitmap = collageBitmaps.get(fromIndex);
            Bitmap toBitmap = collageBitmaps.get(toIndex);
            // Removing the higher index first keeps the lower index valid, and inserting at the
            // lower index first puts the higher insert back at its old position. Example: [A, B,
            // C] with from=2 and to=0 shrinks to [B], then becomes [C, B] and then [C, B, A].
            if(toIndex < fromIndex){
                collageBitmaps.remove(fromIndex);
                collageBitmaps.remove(toIndex);

                collageBitmaps.add(toIndex, fromBitmap);
                collageBitmaps.add(fromIndex, toBitmap);
            } else {
                collageBitmaps.remove(toIndex);
                collageBitmaps.remove(fromIndex);

                collageBitmaps.add(fromIndex, toBitmap);
                collageBitmaps.add(toIndex, fromBitmap);
            }

            if (collageView != null) {
                // The collage view redraws from the reordered list.
                collageView.setCollageWithRepleacedImages(collageBitmaps);
            }
        }
    }

    /**
     * Posts to the UI thread, so worker threads may call it; any open dialog is dismissed first,
     * so only one shows at a time.
     */
    private void showProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String tip = getResources().getString(R.string.processing_tip);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // Cancelling the dialog clears the field through hideProgress.
                progressDialog = LoadingDialog.show(TwoPhotoSwapActivity.this, tip, true, false, new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        hideProgress();
                    }
                },false);
            }
        });
    }

    private void hideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }

    /**
     * Shows the no-face dialog and builds it on first use; finishAfterHide is captured only when
     * the dialog is built, because later calls reuse the existing button listener.
     */
    private void showNoFaceDialog(final boolean finishAfterHide)
    {
        if (noFaceDialog == null)
        {
            noFaceDialog = new AlertDialog.Builder(this, R.style.CustomDialog).create();
            noFaceDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            noFaceDialog.setCanceledOnTouchOutside(true);//点击外部可关闭Dialog
            // show() comes before setContentView because AlertDialog installs its own content when
            // first shown, which would replace a layout set earlier.
            noFaceDialog.show();
            View view = LayoutInflater.from(TwoPhotoSwapActivity.this).inflate(R.layout.videosticker_dlg_nofindface, null);
            noFaceDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            final Button surebutton = (Button) view.findViewById(R.id.surebutton);
            surebutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissNoFaceDialog();
                    if (finishAfterHide)
                        finish();
                }
            });
        } else {
            // Reached when the dialog was closed without its button, for example by a touch
            // outside, which leaves the field set.
            noFaceDialog.show();
        }
    }

    private void dismissNoFaceDialog()
    {
        if (noFaceDialog != null)
        {
            noFaceDialog.dismiss();
            // Clearing the field makes the next showNoFaceDialog build a fresh dialog.
            noFaceDialog = null;
        }
    }

    @Override
    public void onModuleClick(FixComposeResourceManager.FixComposeType composeType, TPhotoCollageComposeInfo collageInfo)
    {
        // Stored first because applyCollage picks the square or 4:3 area from this type.
        this.composeType = composeType;

        // Shows the swapped results with no frame, or the source photos while no swap has
        // succeeded yet (resultBitmaps is empty then).
        applyCollage(resultBitmaps.isEmpty() ? sourceBitmaps : resultBitmaps, null, collageInfo);
    }

    /**
     * Draws the view at full size, caches a half-size blurred copy under "screenshot" in
     * BitmapCache, and returns the full bitmap. Any error is swallowed, and the bitmap is returned
     * as it stood, which may be null.
     */
    private Bitmap captureView(View view) {
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);

            // Example: a 1080 x 1920 view gives a 540 x 960 copy before blurring.
            Bitmap halfBitmap = BitmapUtils.scale(bitmap, bitmap.getWidth()/2, bitmap.getHeight()/2);
            Bitmap blurBitmap = BitmapUtils.blur(halfBitmap, 50);
            BitmapCache.getInstance().put("screenshot", blurBitmap);
        } catch (Throwable e) {
        }

        return bitmap;
    }

    @Override
    public void onStateChanged(boolean first, boolean second) {

    }

}
