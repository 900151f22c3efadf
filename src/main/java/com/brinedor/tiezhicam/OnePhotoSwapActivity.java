/*
 * Shows one photo and swaps or copies faces inside it with a native face engine. onCreate reads a
 * copy-mode flag, takes the source bitmap from PhotoManager, and starts a background init that
 * detects faces, keeps the valid ones in faceStates and hands their positions to the engine; if
 * fewer than two remain, a dialog closes the activity. In random mode the click button swaps two
 * random faces, and in copy mode it opens an overlay of face buttons whose click copies the chosen
 * face. Each engine task runs on a new thread between showProgress and hideProgress and posts its
 * rendered bitmap to srcImageView on the UI thread. Pressing the image shows the original until
 * release, and share saves the shown image and opens a share screen.
 */
package com.brinedor.tiezhicam;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinedor.ad.StaticFlurryEvent;
import com.brinedor.prismalib.camera.FullscreenActivity;
import com.brinedor.fotobeauty.NewPhotoShareActivity;
import com.brinedor.selfieplus.application.VideoStickerCamApplication;
import com.brinedor.snapfilters.R;

import java.io.File;
import java.util.HashMap;
import java.util.Random;

import unnamed.BitmapCache;
import unnamed.NativeLibLoader;
import unnamed.ImageFileUtils;
import unnamed.PhotoManager;
import unnamed.BitmapUtils;
import unnamed.DensityUtils;
import unnamed.LoadingDialog;
import unnamed.FaceState;
import unnamed.FaceStateList;
import unnamed.FaceBounds;
import unnamed.FaceSelection;
import unnamed.FaceSwapEngine;

public class OnePhotoSwapActivity extends FullscreenActivity {
    private ImageView backButton;
    private ImageView nextButton;
    private ImageView clickButton;
    private Button switchButton;
    private LinearLayout randomSwapContainer;
    private LinearLayout copyContainer;

    private Bitmap originalBitmap;

    private ImageView srcImageView;

    /**
     * Read from the "copymode" extra; it picks which button container is visible and what the
     * click button does.
     */
    private boolean copyMode = false;

    /**
     * Created in onCreate only once a source bitmap exists; init, detection, swaps, copies and
     * rendering all run on worker threads.
     */
    private FaceSwapEngine swapEngine = null;
    /**
     * Replaced on the init thread by a list holding only the valid detected faces; its size gates
     * randomSwap, and its indices are what swapFaces, copyFace and the face button tags use.
     */
    private FaceStateList faceStates = new FaceStateList();

    private FrameLayout selectFaceContainer;
    private View maskView;

    private LoadingDialog progressDialog;
    private AlertDialog faceDialog;

    /**
     * Counts accepted random swaps; with exactly two faces, even counts show the original, so
     * repeated clicks alternate between swapped and original.
     */
    private long swapCount = 0;

    static {
        // Runs once when the class is first loaded, before any onCreate creates a FaceSwapEngine.
        new NativeLibLoader();
    }

    HashMap<Integer, Boolean> selectionStates = new HashMap<>();

    View.OnClickListener showSelectorListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showFaceSelector(originalBitmap);
        }

    };

    /**
     * In copy mode the same click button opens the face selector instead of swapping.
     */
    View.OnClickListener randomSwapListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (copyMode) {
                showFaceSelector(originalBitmap);
            } else {
                randomSwap();
            }
        }
    };

    View.OnClickListener backListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };

    View.OnClickListener shareListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Reads the bitmap on screen now (a swap result, a copy result or the original) on the
            // UI thread, before the worker starts.
            final Bitmap bitmap = ((BitmapDrawable)srcImageView.getDrawable()).getBitmap();

            showProgress();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Saving and media scanning run on the worker thread; the saved file's path is
                    // later handed to the share screen.
                    File file = ImageFileUtils.saveBitmap(bitmap);
                    ImageFileUtils.scanFile(file.getAbsolutePath(), OnePhotoSwapActivity.this);
                    // captureScreenshot stores a half-size blurred copy of the whole content view
                    // in BitmapCache under "screenshot".
                    View rootView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);

                    captureScreenshot(rootView);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();

                            // Started on the UI thread after the progress dialog is dismissed, so
                            // the share screen opens only once the file exists.
                            Intent intent = new Intent(OnePhotoSwapActivity.this, NewPhotoShareActivity.class);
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

    /**
     * Holds the shown result while a press displays the original; null whenever no press is in
     * progress.
     */
    private Bitmap savedbitmap;

    private View.OnTouchListener pressCompareListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();

            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    // On touch down the current result is remembered and the original is shown for
                    // comparison.
                    savedbitmap = ((BitmapDrawable)srcImageView.getDrawable()).getBitmap();
                    srcImageView.setImageBitmap(originalBitmap);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    break;
                }
                // Up, cancel and any other non-move action restore the remembered result once;
                // clearing it keeps a later event from restoring it again.
                default: {
                    if (savedbitmap != null) {
                        srcImageView.setImageBitmap(savedbitmap);
                        savedbitmap = null;
                    }
                    break;
                }
            }

            // Returning true claims the gesture, so the later move and up events of the same press
            // reach this listener.
            return true;
        }
    };

    /**
     * Marks which face button starts selected; nothing here changes it, so the first face is
     * always preselected.
     */
    private int selectedFace = 0;
    /**
     * Set when the selector opens; face buttons react to clicks only while it is true, and hint
     * texts are hidden while it is false.
     */
    private boolean selectionMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_onephoto_swap);

        backButton = (ImageView) findViewById(R.id.backbutton);
        nextButton = (ImageView) findViewById(R.id.nextbutton);
        clickButton = (ImageView) findViewById(R.id.clickbutton);
        switchButton = (Button) findViewById(R.id.switchbutton);

        randomSwapContainer = (LinearLayout) findViewById(R.id.randomswapcontainer);
        copyContainer = (LinearLayout) findViewById(R.id.copycontainer);

        selectFaceContainer = (FrameLayout) findViewById(R.id.selectfacecontent);

        backButton.setOnClickListener(backListener);
        nextButton.setOnClickListener(shareListener);
        clickButton.setOnClickListener(randomSwapListener);
        switchButton.setOnClickListener(showSelectorListener);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // When any extras exist they must carry a Boolean "copymode"; a missing key gives
            // null, which fails on unboxing.
            copyMode = (Boolean) bundle.get("copymode");

        }
        srcImageView = (ImageView) findViewById(R.id.srcimageview);

        if (copyMode) {
            copyContainer.setVisibility(View.VISIBLE);
            randomSwapContainer.setVisibility(View.GONE);
        } else {
            copyContainer.setVisibility(View.GONE);
            randomSwapContainer.setVisibility(View.VISIBLE);
        }

        // The source photo comes from the shared PhotoManager; without it the activity closes
        // before an engine is created.
        originalBitmap = PhotoManager.getInstance().getSourceBitmap();
        if (originalBitmap == null) {
            finish();
            return;
        }
        swapEngine = new FaceSwapEngine();
        initSwapEngine(originalBitmap);

        srcImageView.setImageBitmap(originalBitmap);
        srcImageView.setOnTouchListener(pressCompareListener);
    }
    /**
     * Initialises the engine and detects faces off the UI thread; the switch button is hidden here
     * and nothing in this class shows it again.
     */
    private void initSwapEngine(final Bitmap bitmap) {
        Log.e("OnePhotoSwapActivity","initSrcEngine");

        this.switchButton.setVisibility(View.GONE);

        this.showProgress();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    swapEngine.init(getAssets(), bitmap);
                    // A fresh list replaces any earlier one, so faces from a previous init are
                    // never mixed in.
                    faceStates = new FaceStateList();

                    FaceStateList tempStates = new FaceStateList();

                    swapEngine.detectFaces(tempStates);

                    FaceSelection selection = new FaceSelection();
                    // Only valid faces are kept, and selection records their positions in the
                    // detected list: with three detected faces and face 1 invalid, faceStates
                    // holds faces 0 and 2 and selection gets 0 and 2.
                    for (int i = 0; i < tempStates.size(); i++) {
                        FaceState state = tempStates.get(i);
                        if (state.isValid()) {
                            faceStates.add(state);
                            selection.add(i);
                        }
                    }

                    swapEngine.setSelection(selection);

                    // With fewer than two usable faces there is nothing to swap, so the dialog is
                    // built with finishOnSure true and confirming it closes the activity.
                    if (faceStates.size() < 2) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                showMultiFaceDialog(true);
                            }
                        });
                    }

                } catch (Exception e) {
                    // A photo the engine cannot read has no usable faces either.
                    StaticFlurryEvent.logException(e);
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            showMultiFaceDialog(true);
                        }
                    });
                } finally {
                    // Runs after success and after failure; hideProgress posts to the UI thread,
                    // so it can be called from this worker.
                    hideProgress();
                }
            }
        }).start();

    }

    private void randomSwap() {
        // Swapping needs two distinct faces; with fewer the click only logs and returns before any
        // progress dialog appears.
        if (this.faceStates.size() < 2) {
            Log.e("OnePhotoSwapActivity","mFaceStateParams.size()="+this.faceStates.size());
            return;
        }
        this.swapCount++;

        showProgress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Two faces allow only one pairing, so every second click restores the
                    // original: counts 1, 3, 5 swap and counts 2, 4, 6 show the original.
                    if (faceStates.size() == 2 && swapCount%2 == 0) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                srcImageView.setImageBitmap(originalBitmap);
                            }
                        });
                        return;
                    }

                    // Draws two distinct indices; with size 3 both come from 0..2, and second is
                    // redrawn until it differs, which always ends because size is at least 2.
                    int first = randomInt(0, (int)faceStates.size()-1);
                    int second = randomInt(0, (int)faceStates.size()-1);

                    while (second == first) {
                        second = randomInt(0, (int)faceStates.size()-1);
                    }

                    // Each swap renders into a new bitmap the size of the original, which is shown
                    // only when swapFaces reports success.
                    final Bitmap bitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    if (swapEngine.swapFaces(first, second)) {
                        swapEngine.renderTo(bitmap);

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                srcImageView.setImageBitmap(bitmap);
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

    /**
     * Both bounds are inclusive: randomInt(0, 2) calls nextInt(3) and returns 0, 1 or 2. A new
     * Random is built per call, and max below min throws from nextInt.
     */
    public static int randomInt(int min, int max) {
        Random random = new Random();
        return random.nextInt(max - min + 1) + min;
    }

    /**
     * Builds the dialog once and reuses it while faceDialog is set; finishOnSure is captured when
     * the dialog is built, and dismissFaceDialog clears the field so the next call builds a new
     * one.
     */
    private void showMultiFaceDialog(final boolean finishOnSure) {
        if (faceDialog == null) {
            faceDialog = new AlertDialog.Builder(OnePhotoSwapActivity.this, R.style.CustomDialog)
                    .create();
            faceDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            faceDialog.setCanceledOnTouchOutside(false);
            faceDialog.show();

            View layout = LayoutInflater.from(OnePhotoSwapActivity.this).inflate(R.layout.videosticker_dlg_selmultiface, null);

            android.view.ViewGroup.LayoutParams layoutParams = new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
            faceDialog.setContentView(layout, layoutParams);


            final Button sureButton = (Button)layout.findViewById(R.id.surebutton);

            sureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissFaceDialog();
                    if (finishOnSure) {
                        finish();
                    }
                }
            });

        } else {
            faceDialog.show();
        }

    }

    /**
     * Clearing the field after dismissing makes the next showMultiFaceDialog inflate a new layout
     * and a new sure listener.
     */
    private void dismissFaceDialog() {
        if (faceDialog != null) {
            faceDialog.dismiss();
            faceDialog = null;
        }
    }

    /**
     * Posts to the UI thread and dismisses any open dialog before showing a new one, so
     * overlapping tasks show only one dialog, and the first task to finish hides it.
     */
    private void showProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String loadingStr = getResources().getString(R.string.processing_tip);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                progressDialog = LoadingDialog.show(OnePhotoSwapActivity.this, loadingStr, true, false, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        hideProgress();
                    }
                }, false);
            }
        });

    }

    /**
     * Callable from any thread; the null check makes extra calls, such as a task finishing after a
     * cancel, do nothing.
     */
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
     * Draws the view at full size, scales it to half (a 1080x1920 view gives 540x960), blurs that
     * with radius 50 and caches it. Any Throwable is caught; the full-size unblurred capture is
     * returned, or null if the bitmap could not be created, for example for a view with zero
     * width.
     */
    private Bitmap captureScreenshot(View view) {

        Bitmap returnedBitmap = null;
        try {
            // Define a bitmap with the same size as the view
            returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            // Bind a canvas to it
            Canvas canvas = new Canvas(returnedBitmap);
            // draw the view on the canvas
            view.draw(canvas);


            Bitmap destBitmap = BitmapUtils.scale(returnedBitmap, returnedBitmap.getWidth() / 2, returnedBitmap.getHeight() / 2);

            Bitmap bitmapBlur = BitmapUtils.blur((destBitmap), 50);

            BitmapCache.getInstance().put("screenshot", bitmapBlur);
        } catch (Throwable e) {
            return returnedBitmap;
        }

        return returnedBitmap;
    }


    /**
     * Resets the image to the original, adds a full-screen overlay ImageView, and lets
     * buildFaceOverlay add one button and hint text per face to selectFaceContainer before the
     * grow animation plays.
     */
    private void showFaceSelector(Bitmap bitmap) {
        selectionMode = true;
        srcImageView.setImageBitmap(originalBitmap);
        ImageView overlay = new ImageView(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        selectFaceContainer.addView(overlay, layoutParams);

        Bitmap overlayBitmap = buildFaceOverlay(faceStates, bitmap);
        overlay.setScaleType(ImageView.ScaleType.MATRIX);

        // Grows from zero width and 5% height, pivoting at the horizontal centre near the top.
        ScaleAnimation scaleAnimation=new ScaleAnimation(0.f, 1f, 0.05f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.05f); //创建ScaleAnimation并设置各个属性

        scaleAnimation.setDuration(300);//定义动画效果持续时间

        selectFaceContainer.startAnimation(scaleAnimation);

        // buildFaceOverlay returns null only for a null source, so the container is made visible
        // whenever a photo exists.
        if (overlayBitmap != null) {
            maskView = new View(this);
            maskView.setBackgroundColor(getResources().getColor(R.color.black_80));

            layoutParams.gravity = Gravity.TOP;
            // The overlay takes the screen-sized bitmap's size and sits at the top, so its holes
            // line up with the button margins set in the same container.
            layoutParams.width = overlayBitmap.getWidth();
            layoutParams.height = overlayBitmap.getHeight();

            overlay.setLayoutParams(layoutParams);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                overlay.setBackground(new BitmapDrawable(getResources(), overlayBitmap));
            } else {
                overlay.setBackgroundDrawable(new BitmapDrawable(overlayBitmap));
            }
            selectFaceContainer.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Plays the reverse animation and removes the buttons, overlay and hint texts only when it
     * ends, so they stay visible while it shrinks.
     */
    private void hideFaceSelector() {
        ScaleAnimation scaleAnimation=new ScaleAnimation(1f, 0f, 1f, 0.05f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.05f); //创建ScaleAnimation并设置各个属性

        scaleAnimation.setDuration(300);//定义动画效果持续时间

        scaleAnimation.setAnimationListener(new Animation.AnimationListener(){

            @Override
            public void onAnimationEnd(Animation animation) {
                selectFaceContainer.removeAllViews();
                selectFaceContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }});

        selectFaceContainer.startAnimation(scaleAnimation);


    }

    /**
     * Sizes the photo to fit the screen above a 140 dp strip, draws a dark screen-sized layer with
     * a clear rounded hole over each face, and adds a matching tagged button plus a hint text for
     * each face to selectFaceContainer.
     */
    private Bitmap buildFaceOverlay(FaceStateList mFaceStateParams, Bitmap src) {
        if (src == null) {
            return null;
        }

        WindowManager wm = this.getWindowManager();

        // availableHeight is taken from the default display height before that height is replaced
        // by the real size.
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        // 需要给toolbar 留出空间
        int availableHeight = height - DensityUtils.dip2px(VideoStickerCamApplication.appContext, 140f);

        Display display = wm.getDefaultDisplay();
        Point realSize = new Point();

        try {
            // The real size includes system bars; any exception leaves the default size in place.
            display.getRealSize(realSize);
            width = realSize.x;
            height = realSize.y;
        } catch (Exception ex) {
            StaticFlurryEvent.logException(ex);
        }

        Bitmap dstbmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        float hzoom = (float) width / src.getWidth();

        float srcRatio = (float)src.getWidth() / src.getHeight();

        float zoom = 1f ;

        // A photo narrower than the available area fits by height, otherwise by width: with width
        // 1080 and availableHeight 1500 the area ratio is 0.72, so a 1000x2000 photo (ratio 0.5)
        // gets zoom 1500/2000 = 0.75, and a 2000x1000 photo gets zoom 1080/2000 = 0.54.
        if (srcRatio < (float)width / availableHeight) {
            zoom = (float)availableHeight / src.getHeight();

        } else {
            zoom = hzoom;
        }

        // A 44 dp top shift added to the vertical centring.
        float dtop = DensityUtils.dip2px(OnePhotoSwapActivity.this, 88 / 2);
        // In the example, topOffset = 0 + 132 and leftOffset = (1080 - 750) / 2 = 165. A face at
        // (100, 200), 100x100 in size, then becomes a 75x75 button at left 240, top 282.
        float topOffset = (availableHeight - src.getHeight() * zoom) / 2 + dtop;
        float leftOffset = (width - src.getWidth() * zoom) / 2;

        try {
            Canvas canvas = new Canvas(dstbmp);
            Paint myPaint = new Paint();
            myPaint.setAntiAlias(true);
            myPaint.setStrokeWidth(4);
            myPaint.setARGB(0xCC, 0x00,0x00,0x00);
            // Fills the whole bitmap with black at alpha 0xCC, the dark layer the holes are cut
            // from.
            canvas.drawRect(0,0, width, height, myPaint);

            for (int k = 0; k < mFaceStateParams.size(); k++) {
                // CLEAR mode makes the rounded rect drawn at the end of each pass erase the dark
                // layer rather than paint on it.
                myPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

                FaceBounds bounds = mFaceStateParams.get(k).getBounds();
                final Button button = new Button(this);
                // The tag carries the face index, used by the click handler both as the copy index
                // and to find every button with findViewWithTag.
                button.setTag(k);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.width = (int)(bounds.getWidth() * zoom);
                layoutParams.height = (int)(bounds.getHeight() * zoom);

                layoutParams.leftMargin = (int)(bounds.getLeft() * zoom + leftOffset);
                layoutParams.topMargin = (int)(bounds.getTop() * zoom + topOffset);

                selectFaceContainer.addView(button);

                button.setBackgroundResource(R.drawable.broken_line_rounded_rectangle);
                button.setLayoutParams(layoutParams);

                // Starts with selectedFace highlighted, which is face 0.
                button.setSelected(k==selectedFace);

                button.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View view) {
                        if (selectionMode) {
                            final int selected = (Integer)view.getTag();
                            // Deselects every face button before selecting the clicked one, so
                            // exactly one stays highlighted.
                            for (int k = 0; k < mFaceStateParams.size(); k++) {
                                View v1 = selectFaceContainer.findViewWithTag(k);
                                v1.setSelected(false);
                            }

                            view.setSelected(true);

                            showProgress();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        final Bitmap bitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);

                                        // The face index goes to copyFace, and the result is
                                        // rendered and shown only if the engine reports success.
                                        if (swapEngine.copyFace(selected)) {
                                            swapEngine.renderTo(bitmap);

                                            runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    srcImageView.setImageBitmap(bitmap);
                                                }
                                            });
                                        }

                                    } catch (Exception e) {
                                    } finally {
                                        hideProgress();
                                    }
                                }
                            }).start();

                            // The selector closes at once while the copy runs, and the progress
                            // dialog covers the wait.
                            hideFaceSelector();

                        }
                    }
                });


                // One hint TextView is added per face, all with the same gravity and margin, so
                // with several faces they stack at the same spot.
                TextView textView = new TextView(this);
                FrameLayout.LayoutParams hintParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                hintParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                // Puts the hint 140 dp minus 50 px above the bottom, near the top of the area kept
                // free below the photo.
                hintParams.bottomMargin = DensityUtils.dip2px(OnePhotoSwapActivity.this, 140f) - 50;
                selectFaceContainer.addView(textView, hintParams);

                textView.setText(R.string.selected_a_face_to_makeup);
                textView.setBackgroundResource(R.drawable.select_face_text_circle_bg);
                textView.setLayoutParams(hintParams);

                if (!selectionMode) {
                    textView.setVisibility(View.GONE);
                }

                // The hole uses the same rectangle as the face button, so the clear area sits
                // right under it.
                RectF tf = new RectF();
                tf.left = layoutParams.leftMargin;
                tf.top = layoutParams.topMargin ;
                tf.right = layoutParams.leftMargin + layoutParams.width;
                tf.bottom = layoutParams.topMargin + layoutParams.height;

                // cut a transparent hole over the face area
                canvas.drawRoundRect(tf, 5,5, myPaint);

            }

        } catch (Throwable e) {
            // On a failure the partly drawn bitmap is still returned, and the views added so far
            // stay in the container.
            e.printStackTrace();
        }
        return dstbmp;
    }
}
