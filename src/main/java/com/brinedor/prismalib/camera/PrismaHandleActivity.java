/*
 * Shows a photo from the camera or gallery, uploads a downscaled copy with a chosen style id to a
 * remote service, and overlays the returned styled image on the original. The user fades between
 * the two by dragging, with the seek bar or with a long press. loadSourceImage decodes and rotates
 * the source off the UI thread and writes the upload file. Picking a style either reuses a result
 * cached in processedItems or starts a multipart upload on a worker thread; through shouldShowAd
 * and showHandleIfReady the result is shown no earlier than an ad delay after the request began.
 * The touch, gesture and seek bar handlers share transparency and transparentDistance, which must
 * stay in step: the distance is transparency times the screen width. Saving draws the composed
 * preview container into a bitmap, writes it after a storage permission check and opens a share
 * flow.
 */
package com.brinedor.prismalib.camera;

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
import com.brinedor.addlg.SavingAdDialog;
import com.brinedor.comlib.util.ImageCache;
import com.brinedor.prismalib.common.PrismaNewFuncTipView;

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
import com.brinedor.snapfilters.R;
import unnamed.DataLoadCallback;
import unnamed.ImageUtils;
import unnamed.RequestSigner;
import unnamed.EditBackDialog;
import unnamed.ProcessDialog;
import unnamed.ProcessDialog2;
import unnamed.AppConfig;
import unnamed.BitmapUtils;
import unnamed.DensityUtils;
import unnamed.HttpRequest;
import unnamed.ByteResponseHandler;
import unnamed.PrefsHelper;
import unnamed.AnalyticsLogger;
import unnamed.EventLogger;

public class PrismaHandleActivity extends FullscreenActivity implements View.OnClickListener {


	/**
	 * Intent extra key for a boolean that is true when the photo comes from the camera;
	 * loadSourceImage then takes the camera decode path, otherwise the gallery path.
	 */
	public static String sourceFromWhereKey = "sorce_from_where";// from gallery or camera
	public static String selectedImageUriKey = "PrismaHandleActivity_SelectedImageUri";
	/**
	 * Intent extra holding an ExifInterface orientation constant; loadSourceImage copies it into
	 * exifOrientation, with ORIENTATION_ROTATE_90 as the default, and loadCameraBitmap maps it to
	 * a final rotation.
	 */
	public static String orientationKey = "PrismaHandleActivity_ORIENTION";
	/**
	 * Intent extra carrying the source image URI as a string; it is parsed with Uri.parse on both
	 * the camera and gallery paths.
	 */
	public static String dataUriKey = "PrismaHandleActivity__DataUri";
	/**
	 * Boolean extra; when true the camera decode uses the front camera's sensor orientation and
	 * mirrors the image horizontally.
	 */
	public static String frontFacingKey = "PrismaHandleActivity_selecteddata_isFront";
	/**
	 * Refreshed from PurchaseState each time a progress or notice dialog is built, and decides
	 * whether that dialog may show an ad.
	 */
	public static boolean adRemoved = false;
	/**
	 * Static count of upload requests that shouldShowAd has let through; onCreate resets it so the
	 * first request of each screen is treated as the first.
	 */
	private static int requestCount = 0;
	/**
	 * Style id from the sourceId extra, or -1 when absent; any other value triggers automatic
	 * preselection of the matching style and a request for it.
	 */
	public int sourceId;
	/**
	 * Height in dp reserved below the preview for the style list; layoutPreview subtracts it from
	 * the screen height when fitting the image.
	 */
	public static int bottomBarHeightDp = 140;

	/**
	 * Set at the end of onDestroy; upload callbacks and the preselection poll check it so they
	 * stop acting on a destroyed screen.
	 */
	private boolean activityDestroyed = false;
	private final String logTag = "PrismaHandleActivity";
	private final String fragmentTag = "mainfrag";
	private final String backTipCheckKey = "TAG_BACKTIP_check";
	private ImageView shareButton;
	private ImageView backButton;
	private ImageView originImageView;
	private ImageView prismaImageView;
	private Button toggleButton;
	private PrismaRecyclerView prismaRecycler;
	private FrameLayout imageContainer;
	private ImageView watermarkView;
	private FrameLayout imageAndWatermarkContainer;
	/**
	 * Decoded, rotated and size-capped input photo; it is shown in both image views, written to
	 * uploadFile and blended with results.
	 */
	private Bitmap sourceBitmap;
	/**
	 * Styled result for the selected style, decoded either from the response bytes or from a
	 * cached file.
	 */
	private Bitmap handleBitmap;
	/**
	 * Result of ImageUtils.blend on sourceBitmap and handleBitmap; when present, the toggle button
	 * lets the user show it instead of handleBitmap.
	 */
	private Bitmap blendedBitmap;
	private PrismaImageWorker imageWorker;
	private ArrayList<PrismaItem> prismaList;
	private PrismaItem selectedItem;
	private SeekBar transparencySeekBar;
	/**
	 * Minimum time in milliseconds between starting a request and showing its result; shouldShowAd
	 * raises it by 1000 on the first request and later replaces it with the configured request
	 * interval.
	 */
	private long adDelayMillis = 5000;
	/**
	 * Time the current request started; shouldShowAd reads it to decide whether the delay has
	 * already passed.
	 */
	private long requestStartTime = 0;

	/**
	 * Opacity of the styled overlay, from 0 to 1; at 1 the original is completely hidden.
	 */
	private double transparency = 1.0d;
	/**
	 * Results already fetched on this screen, each holding a style id and a file path; one style
	 * may have two entries, one plain and one with isBlended set.
	 */
	private ArrayList<PrismaItem> processedItems = new ArrayList<PrismaItem>();

	/**
	 * The four constants pair an orientation extra value with a rotation in loadCameraBitmap:
	 * ORIENTATION_NORMAL gives 270 degrees, ORIENTATION_ROTATE_180 gives 90, ORIENTATION_ROTATE_90
	 * gives 0 and ORIENTATION_ROTATE_270 gives 180.
	 */
	private final int rotate0Orientation = ExifInterface.ORIENTATION_ROTATE_90;
	private final int rotate90Orientation = ExifInterface.ORIENTATION_ROTATE_180;
	private final int rotate270Orientation = ExifInterface.ORIENTATION_NORMAL;
	private final int rotate180Orientation = ExifInterface.ORIENTATION_ROTATE_270;
	/**
	 * Orientation extra of the camera photo; loadSourceImage fills it in before the camera decode
	 * reads it.
	 */
	private int exifOrientation = rotate0Orientation;
	/**
	 * Compressed copy of sourceBitmap that every upload sends; it is written once after loading
	 * and rebuilt on a request thread only if that first write produced nothing.
	 */
	private File uploadFile;
	private EditBackDialog editBackDialog;
	private PrismaNewFuncTipView newFuncTipView;
	private Button helpTipButton;

	/**
	 * Binds the views, takes the style list from the first group of ContextManager (loading it
	 * first when no groups exist), starts loading the source photo and wires the listeners. The
	 * notice dialog that loadSourceImage opens is dismissed by the list callback, so it stays up
	 * until both the list and the photo are ready, or until an error alert offers to close the
	 * screen.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestCount is static and outlives earlier instances, so it is reset here to let
		// shouldShowAd treat this screen's first request as the first.
		requestCount = 0;
		setContentView(R.layout.activity_prisma_handle);

		backButton = findViewById(R.id.backbutton);
		prismaRecycler = findViewById(R.id.prismascrollview);
		prismaImageView = findViewById(R.id.prismaimageview);
		originImageView = findViewById(R.id.originimageview);
		shareButton = findViewById(R.id.sharebutton);
		helpTipButton = findViewById(R.id.helpTip);
		toggleButton = findViewById(R.id.btn_adapter);
		toggleButton.setSelected(false);
		toggleButton.setVisibility(View.GONE);
		imageContainer = findViewById(R.id.imageviewcontianer);
		watermarkView = findViewById(R.id.watermarkview);
		imageAndWatermarkContainer = findViewById(R.id.imageandwatermarkcontainer);
		transparencySeekBar = findViewById(R.id.seekbar_imageview);
		newFuncTipView = findViewById(R.id.newfuntipview);
		newFuncTipView.setVisibility(View.GONE);

		// With no cached groups the list arrives through the callback; until then prismaList stays
		// null and the preselection poll below keeps waiting.
		if (ContextManager.getInstance(this).groups.size() == 0) {
			ContextManager.getInstance(this).loadData(this, new DataLoadCallback() {
				@Override
				public void onLoaded(boolean success) {
					dismissNoticeDialog();
					if (success && ContextManager.getInstance(PrismaHandleActivity.this).groups.size() > 0) {
						PrismaHandleActivity.this.prismaList = ContextManager.getInstance(PrismaHandleActivity.this).groups.get(0).items;
						PrismaHandleActivity.this.prismaRecycler.setPrismaData(PrismaHandleActivity.this.prismaList);
						PrismaHandleActivity.this.prismaRecycler.updateRecylerData();
					} else {
						// The alert is built with needfinish set to true, so confirming it closes
						// the screen, since no style can be picked without the list.
						showAlertDialog(getResources().getString(R.string.network_error_content), true);
					}

				}
			});
		} else {
			prismaList = ContextManager.getInstance(this).groups.get(0).items;
			prismaRecycler.setPrismaData(prismaList);
		}

		loadSourceImage();
		sourceId = getIntent().getIntExtra("sourceId", -1);
		if (sourceId != -1) {
			// Preselection runs one second later and retries every second while the list is still
			// null.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// on a first launch the style list may still be loading: the preselection waits for it
					if (prismaList == null) {
						if (!activityDestroyed)
							new Handler().postDelayed(this, 1000);
						return;
					}
					int i = 0;
					// Each item whose resId matches is selected and scrolled to, and
					// requestPrismaForSource then requests using sourceId rather than the loop
					// item.
					for (PrismaItem prismaInfo : prismaList) {
						if (prismaInfo.resId == sourceId) {
							selectedItem = prismaInfo;
							prismaRecycler.setPrismaSelectedItem(prismaInfo);
							prismaRecycler.scrollToPosition(i);
							requestPrismaForSource();
						}
						i++;
					}
				}
			}, 1000);
		}
		prismaRecycler.setPrismaListener(itemListener);
		// The recycler gets the lazily created image worker, which onPause and onResume pause and
		// resume.
		prismaRecycler.setPrismaImageWorker(getImageWorker());
		prismaRecycler.updateRecylerData();


		gestureDetector = new GestureDetector(this, gestureListener);
		imageContainer.setOnTouchListener(touchListener);
		shareButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		toggleButton.setOnClickListener(this);
		helpTipButton.setOnClickListener(this);
		transparencySeekBar.setOnSeekBarChangeListener(progressListener);
		// Starting at the full screen width means transparency 1, a fully opaque overlay, until a
		// result sets the style's default alpha.
		transparentDistance = DensityUtils.getScreenWidth(this);
		boolean isNetWorkConnect = DensityUtils.isNetworkConnected(this);
		// Without a network the alert closes the screen on confirmation; otherwise the ad for the
		// exit dialog is created in advance.
		if (!isNetWorkConnect) {
			showAlertDialog(getResources().getString(R.string.network_error_content), true);
		} else {
			FotoAdFactory.createEditBackDlgAD(null, this);
		}
	}

	/**
	 * Shows the toggle between the plain and blended results, and also the help tip until the user
	 * dismisses it once, which clears the isFirstTip preference.
	 */
	private void showAdapterButton() {

		toggleButton.setVisibility(View.VISIBLE);
		if (PrefsHelper.getBoolean(this, "isFirstTip", true)) {
			helpTipButton.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Maps the seek bar's 0 to 100 progress to transparency and keeps transparentDistance in step,
	 * so a later drag continues from the slider's position; for example progress 40 on a 1080 px
	 * screen gives 0.4 and 432 px. It also fires when the touch handler calls setProgress, which
	 * recomputes the same values rounded to a whole percent.
	 */
	SeekBar.OnSeekBarChangeListener progressListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			transparency = (float) progress / 100;
			transparentDistance = transparency * DensityUtils.getScreenWidth(PrismaHandleActivity.this);
			setViewAlpha(prismaImageView, transparency);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}
	};

	/**
	 * On API 16 and later views take a float alpha; older ones use the ImageView integer alpha
	 * from 0 to 255, so 0.5 becomes 127.
	 */
	private void setViewAlpha(ImageView view, double value) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setAlpha((float) value);
		} else {
			view.setAlpha((int) (255 * value));
		}
	}

	/**
	 * Detector built around gestureListener in onCreate; touches on the image container itself go
	 * to touchListener.
	 */
	protected GestureDetector gestureDetector;
	GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		// A horizontal scroll of more than 5 dp between the first and current events changes
		// transparency by the last step's share of the screen width: moving left lowers it, moving
		// right raises it, clamped to 0 and 1. For example a 54 px step on a 1080 px screen
		// changes it by 0.05. Unlike touchListener, it leaves transparentDistance and the seek bar
		// unchanged.
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			float srcW = DensityUtils.getScreenWidth(PrismaHandleActivity.this);
			if (e1.getX() - e2.getX() > DensityUtils.dip2px(PrismaHandleActivity.this, 5) && Math.abs(distanceX) > 0) {
				// left fling
				float flingspacing = Math.abs(distanceX) / srcW;
				transparency = transparency - flingspacing;
				if (transparency < 0) {
					transparency = 0;
				}
			} else if (e2.getX() - e1.getX() > DensityUtils.dip2px(PrismaHandleActivity.this, 5) && Math.abs(distanceX) > 0) {
				// right fling
				float flingspacing = Math.abs(distanceX) / srcW;
				transparency = transparency + flingspacing;
				if (transparency > 1) {
					transparency = 1;
				}
			}
			setViewAlpha(prismaImageView, transparency);
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}
	};
	/**
	 * Raw x of the last handled touch point, in screen pixels.
	 */
	private double lastTouchX = 0;
	/**
	 * Overlay opacity expressed as a horizontal distance in pixels; transparency is this value
	 * divided by the screen width, and the two are clamped together.
	 */
	double transparentDistance;
	/**
	 * Set by the delayed check in ACTION_DOWN when the finger stays still for 300 ms; while it is
	 * set, moves no longer change the opacity.
	 */
	private boolean longPressed = false;
	/**
	 * Becomes true once the finger has moved more than 2 dp horizontally from where it went down,
	 * which also cancels the pending long press.
	 */
	private boolean touchMoved = false;
	/**
	 * Set by any action other than down or move, so a long-press check that fires after release
	 * does nothing.
	 */
	private boolean touchReleased = false;
	/**
	 * Handles all touches on the preview: a drag changes opacity by the finger's horizontal
	 * travel, and a press held still for 300 ms hides the styled view so the original shows until
	 * release. Every event ends by recomputing transparency from transparentDistance and syncing
	 * the seek bar and the view alpha; returning true keeps the rest of the gesture coming to this
	 * listener.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, final MotionEvent event) {
			double srcW = DensityUtils.getScreenWidth(PrismaHandleActivity.this);
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					lastTouchX = event.getRawX();
					longPressed = false;
					touchMoved = false;
					touchReleased = false;
					// The posted check reads the flags only when it runs, so moving more than 2 dp
					// or lifting the finger within 300 ms cancels the long press.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!touchMoved && !touchReleased) {
								longPressed = true;
								prismaImageView.setVisibility(View.GONE);
							}
						}
					}, 300);
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					if (!touchMoved) {
						if (Math.abs(event.getRawX() - lastTouchX) > DensityUtils.dip2px(PrismaHandleActivity.this, 2)) {
							touchMoved = true;
						}
					}
					// The distance is added step by step and lastTouchX advances each time, so the
					// total change equals the finger's net travel; for example dragging right 270
					// px from 540 on a 1080 px screen raises transparency from 0.5 to 0.75.
					if (!longPressed && touchMoved) {
						double curTouchX = event.getRawX();
						double distancex = curTouchX - lastTouchX;
						transparentDistance = transparentDistance + distancex;
						Log.e("PrismaHandleActivity", "distancex :" + distancex + "   curTouchX :" + curTouchX + "  preTouchX :" + lastTouchX + "  flingspacing : curTransparentPercent:" + transparentDistance);
						lastTouchX = curTouchX;
						// The first real drag records that the slider tip has been seen, so
						// showFilterTip will not show it again.
						dismissFilterTip();
					}
					break;
				}
				// Up, cancel and any other action count as release and bring the styled view back.
				default: {
					touchReleased = true;
					prismaImageView.setVisibility(View.VISIBLE);
					break;
				}
			}
			// Clamping also resets transparentDistance, so dragging past an edge does not bank
			// extra distance that would have to be undone before the opacity changes again.
			transparency = transparentDistance / srcW;
			if (transparency > 1) {
				transparency = 1;
				transparentDistance = srcW;
			}
			if (transparency < 0) {
				transparency = 0;
				transparentDistance = 0;
			}
			transparencySeekBar.setProgress((int) (transparency * 100));
			setViewAlpha(prismaImageView, transparency);
			return true;
		}
	};
	/**
	 * Requests whose results may still be shown; cancelling a progress or notice dialog removes
	 * the newest one, and a success callback whose request is no longer listed does not display
	 * its result.
	 */
	ArrayList<HttpRequest> httpClients = new ArrayList<HttpRequest>();
	/**
	 * True from just before an upload is posted until its callback runs; while it is set,
	 * showHandleIfReady neither shows a result nor dismisses the progress dialog.
	 */
	boolean isRequesting = false;
	boolean handleShown = false;
	/**
	 * Runs when the user taps a style. A result already in processedItems is decoded from disk and
	 * shown at once; otherwise a request is started and its result is shown after the ad delay.
	 */
	private PrismaRecyclerView.ItemSelectListener itemListener = new PrismaRecyclerView.ItemSelectListener() {
		@Override
		public void onItemSelected(PrismaItem prismaitem) {
			boolean isNetWorkConnect = DensityUtils.isNetworkConnected(PrismaHandleActivity.this);
			if (!isNetWorkConnect) {
				showAlertDialog(getResources().getString(R.string.network_error_content), false);
			} else {
				selectedItem = prismaitem;
				final int prismaresid = prismaitem.resId;
				AnalyticsLogger.logEvent("PrismaData", "scroll_click", String.valueOf(prismaresid));

                EventLogger.logEvent(PrismaHandleActivity.this,"PrismaData_点击", String.valueOf(prismaresid));

				boolean handlesuccess = false;
				// The loop does not break: a plain entry fills handleBitmap and a blended entry
				// fills blendedBitmap, and a later entry for the same id replaces an earlier one.
				for (int i = 0; i < processedItems.size(); i++) {
					PrismaItem tempinfo = processedItems.get(i);
					if (tempinfo.resId == prismaresid) {
						handlesuccess = true;
						if (tempinfo.isBlended) {
							blendedBitmap = BitmapFactory.decodeFile(tempinfo.filePath);
						} else {
							handleBitmap = BitmapFactory.decodeFile(tempinfo.filePath);
						}
					}
				}
				if (handlesuccess) {
					applyHandleResult();
				} else {
					// Called before requestStartTime is reset, so it measures the time since the
					// previous request; its return value is not used here, only its effect on
					// requestCount and adDelayMillis.
					shouldShowAd();
					requestStartTime = System.currentTimeMillis();
					// Fallback display: after adDelayMillis, read at the moment this line runs,
					// the result is shown if the response has already arrived; a response arriving
					// later is shown by the callback itself.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							showHandleIfReady(" handler");
						}
					}, adDelayMillis);
					// A dialog is created only when none is open, so repeated taps reuse the
					// current one.
					showProgressDialog(true);
					// File writing, signing and posting run off the UI thread.
					new Thread(new Runnable() {
						@Override
						public void run() {

							try {

								// Normally written by loadSourceImage; rebuilt here if that write
								// failed or has not finished yet.
								if (uploadFile == null) {
									uploadFile = saveCompressedImage(sourceBitmap);
								}
								// Set before the post so that a delayed display check running in
								// the meantime waits for this request.
								isRequesting = true;
								if (uploadFile != null) {
									String requestURL = "http://upload.example";
									if (DensityUtils.getCountryCode().equalsIgnoreCase("CN")) {
										requestURL = "http://upload-cn.example";
									}

									// The signature is computed from the exact file being uploaded
									// and sent with it as the sign part, next to the image and the
									// style id.
									String signstr = RequestSigner.sign(uploadFile);
									FileBody imageBody = new FileBody(uploadFile);
									MultipartEntity reqEntity = new MultipartEntity();
									reqEntity.addPart("image", imageBody);
									StringBody stringBody = new StringBody(String.valueOf(prismaresid));
									reqEntity.addPart("resid", stringBody);
									StringBody signbody = new StringBody(signstr);
									reqEntity.addPart("sign", signbody);
									final HttpRequest httpClient = new HttpRequest();
									httpClient.setConnectTimeout(15000);
									httpClient.setReadTimeout(15000);
									Log.e("PrismaHandleActivity", "Upload image Url:" + requestURL);
                                    AnalyticsLogger.logEvent("Prisma上传请求", "开始请求");

                                    EventLogger.logEvent(PrismaHandleActivity.this,"Prisma上传请求", "开始请求");

									httpClient.post(PrismaHandleActivity.this, requestURL, reqEntity, new ByteResponseHandler() {
										@Override
										public void onStart() {
											Log.e("PrismaHandleActivity", "Upload image start");
										}

										@Override
										public void onProgress(long recivebytes, long totalbytes) {
											Log.e("PrismaHandleActivity", "Upload image progress :" + recivebytes / totalbytes);
											int process = 0;
											if (totalbytes > recivebytes) {
												process = (int) (recivebytes * 100 / totalbytes);
											} else {
												process = getProgress() + 3;
												if (process >= 100)
													process = 95;
											}
											updateProgress(process);
										}

										@Override
										public void onSuccess(int statusCode, byte[] data) {
											Log.e("PrismaHandleActivity", "Upload image success");
											if (!activityDestroyed) {
												// Any status other than 200 is handled like a
												// failure: the dialog closes, the request is
												// forgotten and the busy alert is shown without
												// closing the screen.
												if (statusCode != 200) {
													try {
                                                        EventLogger.logEvent(PrismaHandleActivity.this,"Prisma上传请求", "请求失败");
                                                        AnalyticsLogger.logEvent("Prisma上传请求", "请求失败");
														dismissProgressDialog();
														isRequesting = false;
														httpClients.remove(httpClient);
														showAlertDialog(getResources().getString(R.string.toomanyactiveuser), false);
													} catch (Throwable e) {
														e.printStackTrace();
													}
												} else {
													try {
                                                        AnalyticsLogger.logEvent("Prisma上传请求", "请求成功");

                                                        EventLogger.logEvent(PrismaHandleActivity.this,"Prisma上传请求", "请求成功");

														isRequesting = false;
														// handleBitmap is replaced as soon as the bytes
														// decode, before the tracking check below, so it
														// holds this result even if the request was
														// cancelled.
														Bitmap tempbmp = BitmapFactory.decodeByteArray(data, 0, data.length);
														final File file = PrismaFileUtils.newCacheFile(PrismaHandleActivity.this);
														handleBitmap = tempbmp;
														if (tempbmp != null) {
															// The entry is added to processedItems only after
															// the file is written, so tapping the same style
															// before then starts a new request.
															BitmapFileWriter.getInstance(PrismaHandleActivity.this).saveAsync(tempbmp, file.getAbsolutePath(), PrismaHandleActivity.this, new BitmapFileWriter.BitmapWriteCallback() {
																@Override
																public void onWritten() {
																	PrismaItem info = new PrismaItem();
																	info.resId = prismaresid;
																	info.filePath = file.getAbsolutePath();
																	processedItems.add(info);
																}
															});
															// Built straight away from the fresh result, so the
															// blended variant exists when the result is shown.
															saveBlendedResult(prismaresid);
														}
														// A request removed by cancelling its dialog stops
														// here, but its result is still recorded in
														// processedItems for later taps.
														if (!httpClients.contains(httpClient)) {
															return;
														}
													} catch (Throwable e) {
														e.printStackTrace();
													}
													try {
														// Shows the result now if the ad delay since
														// requestStartTime has passed; otherwise the delayed
														// runnable posted at the start of the request shows
														// it.
														if (shouldShowAd())
															showHandleIfReady(" request success");
														httpClients.remove(httpClient);
													} catch (Throwable e) {
														e.printStackTrace();
													}
												}
											}
										}

										@Override
										public void onFailure(int statusCode, String description) {
											Log.e("PrismaHandleActivity", "Upload image failed" + description);
											if (!activityDestroyed) {
												try {
                                                    EventLogger.logEvent(PrismaHandleActivity.this,"Prisma上传请求", "请求失败");
                                                    AnalyticsLogger.logEvent("Prisma上传请求","请求失败");
													dismissProgressDialog();
													isRequesting = false;
													httpClients.remove(httpClient);
													showAlertDialog(getResources().getString(R.string.toomanyactiveuser), false);
												} catch (Throwable e) {
													e.printStackTrace();
												}
											}
										}
									});
									// The request is tracked only after post returns; the success
									// callback checks this list before displaying anything.
									httpClients.add(httpClient);
								}
							} catch (Throwable e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
			}
		}
	};
	/**
	 * Blends sourceBitmap with the current handleBitmap, keeps the result in blendedBitmap and
	 * writes it to a new cache file, recording an isBlended entry for the style once the write
	 * completes. A null blend skips the write; exceptions are printed and ignored.
	 */
	private void saveBlendedResult(final int prismaresid) {
		try {
			final File removecolorfile = PrismaFileUtils.newCacheFile(PrismaHandleActivity.this);
			if (removecolorfile != null) {
				blendedBitmap = ImageUtils.blend(sourceBitmap, handleBitmap);
				if (blendedBitmap != null) {
					BitmapFileWriter.getInstance(PrismaHandleActivity.this).saveAsync(blendedBitmap, removecolorfile.getAbsolutePath(), PrismaHandleActivity.this, new BitmapFileWriter.BitmapWriteCallback() {
						@Override
						public void onWritten() {
							PrismaItem info = new PrismaItem();
							info.resId = prismaresid;
							info.filePath = removecolorfile.getAbsolutePath();
							info.isBlended = true;
							processedItems.add(info);
						}
					});
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the processing notice, then decodes the source on a worker thread. Camera photos are
	 * rotated using the sensor and orientation extras and may be mirrored; gallery images are
	 * rotated by their own orientation; both are capped by getMaxSize. A null result closes the
	 * screen. On success the UI thread sizes the preview, puts the source into both views and
	 * hides the styled one, and finally the upload copy is written so the first style request need
	 * not wait for it.
	 */
	private void loadSourceImage() {
		showNoticeDialog(false, R.string.prisma_processing_tip);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Intent intent = getIntent();
					if (intent != null) {
						exifOrientation = intent.getIntExtra(orientationKey, rotate0Orientation);
						boolean isFromCam = intent.getBooleanExtra(sourceFromWhereKey, false);
						boolean isFrontfac = intent.getBooleanExtra(frontFacingKey, false);

						String uristr = intent.getStringExtra(dataUriKey);
						if (isFromCam) {
							sourceBitmap = loadCameraBitmap(Uri.parse(uristr), isFrontfac);
							MemoryUtils.saveCameraPhoto(PrismaHandleActivity.this, sourceBitmap);
						} else {
							sourceBitmap = loadScaledBitmap(Uri.parse(uristr));
						}
						if (sourceBitmap == null) {
							finish();
							return;
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									layoutPreview(sourceBitmap);
									originImageView.setImageBitmap(sourceBitmap);
									prismaImageView.setImageBitmap(sourceBitmap);
									prismaImageView.setVisibility(View.GONE);
									// While the style list is still loading, its callback in
									// onCreate dismisses the notice instead.
									if (ContextManager.getInstance(PrismaHandleActivity.this).groups.size() > 0) {
										dismissNoticeDialog();
									}
								}
							});
						}
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}

				// Also reached when decoding threw, so any failure to load the photo ends the
				// screen.
				if (sourceBitmap == null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Log.e("PrismaHandleActivity", "FINISH no showbmp");
							finish();
						}
					});
				} else {


					try {
						uploadFile = saveCompressedImage(sourceBitmap);
					} catch (Throwable e) {
						e.printStackTrace();
					}

				}
			}
		}).start();
	}

	/**
	 * Fits the preview container to the largest size with the bitmap's aspect ratio inside the
	 * screen width and the height above the bottom bar, then pins the watermark to its bottom
	 * right corner. For a 1080 by 1920 screen whose bottom bar takes 420 px, the area is 1080 by
	 * 1500 with ratio 0.72. A 960 by 1280 bitmap (ratio 0.75) is relatively wider, so it gets 1080
	 * by 1440; a 720 by 1280 one (ratio 0.5625) gets 843 by 1500.
	 */
	private void layoutPreview(Bitmap bmp) {
		float bmpW = bmp.getWidth();
		float bmpH = bmp.getHeight();
		float bmpratio = bmpW / bmpH;
		float imagecontainerW = DensityUtils.getScreenWidth(this);
		float imagecontainerH = DensityUtils.getScreenHeight(this) - DensityUtils.dip2px(this, bottomBarHeightDp);
		float imagecontainerRatio = imagecontainerW / imagecontainerH;
		float trueW = 0;
		float trueH = 0;

		if (bmpratio < imagecontainerRatio) {
			trueH = imagecontainerH;
			trueW = imagecontainerH * bmpratio;
		} else {
			trueW = imagecontainerW;
			trueH = imagecontainerW / bmpratio;
		}
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		params.width = (int) trueW;
		params.height = (int) trueH;

		imageAndWatermarkContainer.setLayoutParams(params);


		int logoresid = R.drawable.logo_prisma;
		if (DensityUtils.isChinese()) {
			logoresid = R.drawable.logo_prisma_cn;
		}
		Bitmap logobmp = BitmapFactory.decodeResource(getResources(), logoresid);
		float logoratio = 0.7f;
		int logoW = (int) (logobmp.getWidth() * logoratio);
		int logoH = (int) (logobmp.getHeight() * logoratio);
		// The logo is drawn at 0.7 of its size times the shorter preview side divided by 2000; for
		// a 1080 by 1440 preview that factor is 0.54, so a 400 px wide logo becomes 151 px.
		double r = trueW / 2000f;
		if (trueW > trueH)
			r = trueH / 2000f;

		logoW = (int) (logoW * r);
		logoH = (int) (logoH * r);
		int offsetx = 0;
		offsetx = (int) trueW - logoW;
		int offsety = 0;


		RectF dstrt = new RectF();
		dstrt.left = offsetx;
		dstrt.top = trueH - logoH - offsety;
		dstrt.bottom = trueH - offsety;
		dstrt.right = offsetx + logoW;

		Rect srcrt = new Rect(0, 0, logobmp.getWidth(), logobmp.getHeight());
		// The clamps keep the logo rectangle inside the preview; only its width and height are
		// used afterwards, since gravity places the view.
		if (dstrt.left > trueW)
			dstrt.left = trueW - 1;
		if (dstrt.right > trueW)
			dstrt.right = trueW;
		if (dstrt.top > trueH)
			dstrt.top = trueH - 1;
		if (dstrt.bottom > trueH)
			dstrt.bottom = trueH;
		FrameLayout.LayoutParams logoparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		logoparams.gravity = Gravity.RIGHT | Gravity.BOTTOM;

		logoparams.width = (int) dstrt.width();
		logoparams.height = (int) dstrt.height();
		logoparams.bottomMargin = offsety;
		logoparams.rightMargin = 0;

		watermarkView.setLayoutParams(logoparams);
		watermarkView.setImageBitmap(logobmp);
		// The watermark shows unless the NEEDSHOWWATERMARK preference was set to false; because it
		// sits in the same container, it also appears in saved images.
		if (PrefsHelper.getBoolean(this, "NEEDSHOWWATERMARK", true))
			watermarkView.setVisibility(View.VISIBLE);
		else
			watermarkView.setVisibility(View.GONE);
	}

	/**
	 * Cancels this screen's pending file writes and asks PrismaFileUtils to clear its cache, then
	 * tears down the exit dialog and its ad. activityDestroyed is set only after super.onDestroy,
	 * and the open dialogs are dismissed last so none is left attached to the closed window.
	 */
	@Override
	public void onDestroy() {
		BitmapFileWriter.getInstance(this).cancelTasks(this);
		PrismaFileUtils.clearCache(this);
		try {
			if (editBackDialog != null) {
				// The exit-dialog ad view is shared statically through FotoAdFactory, so it is
				// destroyed and cleared only when this dialog actually showed it.
				if (editBackDialog.adShown && FotoAdFactory.editBackDlgAdView != null) {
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
		activityDestroyed = true;
		dismissAlertDialog();
		dismissProgressDialog();
		dismissNoticeDialog();
	}

	@Override
	public void onBackPressed() {
		handleBackPress();
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	/**
	 * On every start, preloads the saving-dialog ad when ApplicationState asks for that style;
	 * otherwise it preloads the save-wall ad, but only when the package name matches
	 * AppConfig.SAVE_WALL_PACKAGE.
	 */
	@Override
	public void onStart() {
		super.onStart();
		String pkgName = getPackageName();
		if (ApplicationState.needCopyDuAdStyle()) {
			FotoAdFactory.createSavingDlgAD(null);
		} else {
			if (pkgName.equalsIgnoreCase(AppConfig.SAVE_WALL_PACKAGE)) {
				FotoAdFactory.createSaveWallAD(null);
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Pausing the worker holds back thumbnail loading for the style list while the screen is
		// hidden.
		if (imageWorker != null) {
			imageWorker.setPauseWork(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (imageWorker != null) {
			imageWorker.setPauseWork(false);
		}
	}

	/**
	 * Writes a downscaled copy of the bitmap for upload and returns its file, or null on any
	 * error. The longer side is capped at 640 and both sides are cut down to multiples of 4, with
	 * the other side recomputed from the ratio; each side is then raised to at least 100. For
	 * example 1280 by 960 becomes 640 by 480, and 1000 by 1500 becomes 426 by 640 and then 424 by
	 * 640. The same cache path is reused, so each call overwrites the previous copy.
	 */
	private File saveCompressedImage(Bitmap bitmap) {
		try {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			float bmpratio = (float) width / (float) height;
			if (bmpratio < 1) {
				if (height > 640) {
					height = 640;
					width = (int) (640.0f * bmpratio);
				}
				if (height % 4 != 0) {
					height = height - height % 4;
					width = (int) (height * bmpratio);
				}

				if (width % 4 != 0) {
					width = width - width % 4;
				}
			} else {
				if (width > 640) {
					width = 640;
					height = (int) (640.0f / bmpratio);
				}

				if (width % 4 != 0) {
					width = width - width % 4;
					height = (int) (width / bmpratio);

				}

				if (height % 4 != 0) {
					height = height - height % 4;
				}

			}

			if (width < 100)
				width = 100;
			if (height < 100)
				height = 100;

			Bitmap canvasbmp = Bitmap.createScaledBitmap(bitmap, width, height, true);
			Log.e("PrismaHandleActivity", "create square bitmap:" + width + "," + height);
			// The data is written as JPEG at quality 100 under the fixed name prismahandle.png.
			File file = new File(PrismaFileUtils.getCacheDirPath(this) + "/prismahandle.png");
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
	 * Decodes a gallery image sampled toward getMaxSize on both sides and rotates it by the angle
	 * from getUriOrientation unless that angle is 0 or -1. It then scales the image so the longer
	 * side is at most that size and both sides are even. A 1600 by 1200 result with a 1280 limit
	 * has ratio 1.33 and becomes 1280 by 960; a 1279 by 853 one becomes 1278 by 852. Returns null
	 * when any step throws.
	 */
	private Bitmap loadScaledBitmap(Uri uristr) {
		Bitmap bitmap = null;
		try {
			int KMaxPix = getMaxSize();
			int orientation = getUriOrientation(uristr);
			Bitmap bitMap = BitmapUtils.decodeSampled(getContentResolver().openInputStream(uristr), getContentResolver().openInputStream(uristr), KMaxPix, KMaxPix);
			Matrix m = new Matrix();
			if (orientation != -1 && orientation != 0) {
				m.setRotate(orientation, (float) bitMap.getWidth(), (float) bitMap.getHeight());
				bitMap = Bitmap.createBitmap(bitMap, 0, 0, bitMap.getWidth(), bitMap.getHeight(), m, true);
			}
			int cropWidth = bitMap.getWidth();
			int cropHeight = bitMap.getHeight();
			if (bitMap != null) {
				if (Math.max(bitMap.getWidth(), bitMap.getHeight()) > KMaxPix) {
					float scale = (float) bitMap.getWidth() / (float) bitMap.getHeight();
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
			}

			if (cropWidth % 2 != 0 || cropHeight % 2 != 0) {
				if (cropWidth % 2 != 0) {
					cropWidth--;
				}
				if (cropHeight % 2 != 0) {
					cropHeight--;
				}
			}
			bitmap = Bitmap.createScaledBitmap(bitMap, cropWidth, cropHeight, true);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	/**
	 * Decodes a camera photo like loadScaledBitmap, but always rotates it by the URI's angle plus
	 * the sensor angle of the chosen camera, mirrors it for the front camera, and caps and evens
	 * the size. It then applies one more rotation chosen by exifOrientation. A value matching none
	 * of the four constants returns the scaled bitmap without that last rotation, and an exception
	 * in that step also keeps the scaled bitmap; earlier failures return null.
	 */
	private Bitmap loadCameraBitmap(Uri uristr, boolean isFrontFacing) {
		Bitmap bitmap = null;
		try {
			int KMaxPix = getMaxSize();
			int orientation = getUriOrientation(uristr);
			Bitmap bitMap = BitmapUtils.decodeSampled(getContentResolver().openInputStream(uristr), getContentResolver().openInputStream(uristr), KMaxPix, KMaxPix);
			Matrix m = new Matrix();
			// For example, a photo whose URI reports 0, taken with a back camera mounted at 90
			// degrees, is turned 90 degrees.
			orientation += getCameraOrientation(isFrontFacing);
			m.setRotate(orientation, (float) bitMap.getWidth(), (float) bitMap.getHeight());
			// The mirror is added after the rotation in the same matrix, so createBitmap performs
			// both in one pass.
			if (isFrontFacing) {
				m.postScale(-1, 1);   //镜像水平翻转
			}
			bitmap = Bitmap.createBitmap(bitMap, 0, 0, bitMap.getWidth(), bitMap.getHeight(), m, true);
			int cropWidth = bitmap.getWidth();
			int cropHeight = bitmap.getHeight();
			if (bitmap != null) {
				if (Math.max(bitmap.getWidth(), bitmap.getHeight()) > KMaxPix) {
					float scale = (float) bitmap.getWidth() / (float) bitmap.getHeight();
					if (scale > 1) {
						if (cropWidth > KMaxPix) {
							cropWidth = KMaxPix;
						}
						cropHeight = (int) ((float) cropWidth / scale);
					} else {
						try {
							if (cropHeight > KMaxPix) {
								cropHeight = KMaxPix;
							}
							cropWidth = (int) ((float) cropHeight * scale);
						} catch (Exception e) {
							e.printStackTrace();
							return bitmap;
						}
					}
				}
			}

			if (cropWidth % 2 != 0 || cropHeight % 2 != 0) {
				if (cropWidth % 2 != 0) {
					cropWidth--;
				}
				if (cropHeight % 2 != 0) {
					cropHeight--;
				}
			}
			bitmap = Bitmap.createScaledBitmap(bitmap, cropWidth, cropHeight, true);
			try {
				Matrix matrix = new Matrix();
				int base_width = bitmap.getWidth() < bitmap.getHeight() ? bitmap.getWidth() : bitmap.getHeight();
				// Only one branch can match; ORIENTATION_ROTATE_90, the default extra, still
				// copies the bitmap through a 0 degree rotation.
				if (exifOrientation == rotate270Orientation) {
					matrix.postRotate(270f);
					return bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				} else if (exifOrientation == rotate90Orientation) {
					matrix.postRotate(90f);
					return bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				} else if (exifOrientation == rotate0Orientation) {
					matrix.postRotate(0f);
					return bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				} else if (exifOrientation == rotate180Orientation) {
					matrix.postRotate(180f);
					return bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	/**
	 * Returns the sensor orientation of the first camera facing the requested way. If none
	 * matches, info still holds the last camera read, and with no cameras at all it keeps the
	 * field default 0.
	 */
	public int getCameraOrientation(boolean isfront) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		int numCameras = Camera.getNumberOfCameras();
		int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
		if (isfront) {
			cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		}
		for (int i = 0; i < numCameras; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == cameraFacing) {
				break;
			}
		}
		return info.orientation;
	}

	/**
	 * Returns the photo's clockwise rotation in degrees. File URIs read the EXIF tag and map
	 * rotations of 90, 180 and 270, with anything else giving 0. Content URIs read the MediaStore
	 * orientation column and give -1 when the query returns no cursor or no row. Other schemes and
	 * exceptions give 0.
	 */
	public int getUriOrientation(Uri photoUri) {
		try {
			String targetScheme = photoUri.getScheme();
			if (targetScheme.equalsIgnoreCase("file")) {
				ExifInterface exif = new ExifInterface(photoUri.getPath());
				int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
					return 90;
				} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
					return 180;
				} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
					return 270;
				}
			} else if (targetScheme.equalsIgnoreCase("content")) {
				Cursor cursor = null;
				try {
					cursor = getContentResolver().query(photoUri, new String[]{
							MediaStore.Images.ImageColumns.ORIENTATION
					}, null, null, null);
					if (cursor == null) {
						return -1;
					} else if (cursor.moveToFirst()) {
						return cursor.getInt(0);
					} else {
						return -1;
					}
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
	 * Chooses the longest side allowed for the decoded photo from total memory: under 1 GB gives
	 * 800, under 2 GB gives 960, otherwise 1280; for example 1.5 GB gives 960.
	 */
	public int getMaxSize() {
		float totalsize = MemoryUtils.getTotalMemoryGb(this);
		int MaxPix = 1280;
		if (totalsize < 1) {
			MaxPix = 800;
		} else if (totalsize < 2) {
			MaxPix = 960;
		}
		return MaxPix;
	}

	/**
	 * Indeterminate notice used while loading and saving; null whenever none is showing.
	 */
	ProcessDialog noticeDialog = null;

	/**
	 * Creates and shows the notice only if none exists, so a second call keeps the first text.
	 * Cancelling it, for example with the back key, also removes the newest tracked request so its
	 * result is not shown.
	 */
	private void showNoticeDialog(boolean needad, int txtRes) {
		if (noticeDialog == null) {
			adRemoved = PurchaseState.hasAdRemoved();
			noticeDialog = new ProcessDialog.Builder(this)

					.setBgColor(Color.WHITE)
					.setShowAd(needad && !adRemoved)			// 开启广告
					.setTipTextRes(txtRes)					// 文字
					.create();

			noticeDialog.setCanceledOnTouchOutside(false);
			noticeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface paramDialogInterface) {
					dismissNoticeDialog();
					if (!httpClients.isEmpty()) {
						HttpRequest client = httpClients.get(httpClients.size() - 1);
						if (client != null) {
							httpClients.remove(client);
						}
					}
				}
			});
			noticeDialog.show();
		}
	}

	/**
	 * Can be called when no notice exists; it always clears the field so the next showNoticeDialog
	 * builds a new one.
	 */
	private void dismissNoticeDialog() {
		if (noticeDialog != null) {
			if (noticeDialog.isShowing()) {
				noticeDialog.dismiss();
			}
			noticeDialog = null;
		}
	}

	/**
	 * Percentage dialog for style requests; null whenever none is showing.
	 */
	ProcessDialog2 progressDialog = null;

	/**
	 * Builds the progress dialog only when none is open; it may show an ad only when the caller
	 * asks for one and ads are not removed. Cancelling it drops the newest tracked request, as the
	 * notice does.
	 */
	private void showProgressDialog(boolean needad) {
		if (progressDialog == null) {
			adRemoved = PurchaseState.hasAdRemoved();
			progressDialog = new ProcessDialog2.Builder(this)
					.setBackgroundColor(Color.WHITE)
					.setShowAdEnabled(needad && !adRemoved)				// 开启广告
					.setProgressTextColor(getResources().getColor(R.color.prisma_progress_color))		// 进度文字颜色
					.setReachedBarColor(getResources().getColor(R.color.prisma_progress_color))
					.setTipTextRes(R.string.prisma_processing_tip)					// 文字
					.create();

			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface paramDialogInterface) {
					dismissProgressDialog();
					if (!httpClients.isEmpty()) {
						HttpRequest client = httpClients.get(httpClients.size() - 1);
						if (client != null) {
							httpClients.remove(client);
						}
					}
				}
			});
			progressDialog.show();
		}
	}

	private SavingAdDialog savingAdDialog = null;

	/**
	 * Replaces any previous saving-ad dialog with a new one that cannot be cancelled; saveImage
	 * later moves it to success or failure. Nothing is shown once the screen is finishing.
	 */
	protected void showSavingAd() {
		if (!isFinishing()) {
			if (savingAdDialog != null) {
				savingAdDialog = null;
			}
			savingAdDialog = new SavingAdDialog.Builder(this).build();
			savingAdDialog.setCanceledOnTouchOutside(false);
			savingAdDialog.setCancelable(false);
			savingAdDialog.setHandler(new Handler());
			savingAdDialog.show();
		}
	}

	private void updateProgress(int process) {
		if (progressDialog != null) {
			progressDialog.setProgress(process);
		}
	}

	/**
	 * Reads 0 when no dialog is open, so the creeping value in onProgress restarts from 3.
	 */
	private int getProgress() {
		return progressDialog != null ? progressDialog.getProgress() : 0;
	}

	private void dismissProgressDialog() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
		}
	}

	/**
	 * Routes taps: share saves first, back goes through the exit dialog, the toggle switches
	 * results, and the help tip hides itself for good.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.sharebutton) {
			checkPermissionAndSave();
		} else if (v.getId() == R.id.backbutton) {
			onBackPressed();
		} else if (v.getId() == R.id.btn_adapter) {
			toggleResultPreview();
		} else if (v.getId() == R.id.helpTip) {
			PrefsHelper.putBoolean(this, "isFirstTip", false);
			helpTipButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Flips the overlay between the blended and the plain result, and also marks the help tip as
	 * seen so it never shows again.
	 */
	private void toggleResultPreview() {
		PrefsHelper.putBoolean(this, "isFirstTip", false);
		helpTipButton.setVisibility(View.GONE);
		if (toggleButton.isSelected()) {
			toggleButton.setSelected(false);
		} else {
			toggleButton.setSelected(true);
		}
		showingBlended = toggleButton.isSelected();
		if (showingBlended) {
			prismaImageView.setImageBitmap(blendedBitmap);
		} else {
			prismaImageView.setImageBitmap(handleBitmap);
		}
	}

	/**
	 * Opens either the saving-ad dialog or a notice and logs the selected style id, or 0 when none
	 * is selected. It then draws the preview container into an ARGB_8888 bitmap of the container's
	 * size, so the saved image is what is on screen: original, styled overlay at its current
	 * opacity, and watermark. On success the file is added to the gallery and shared; in the
	 * saving-ad style, sharing waits until that dialog is dismissed.
	 */
	private void saveImage() {
		if (ApplicationState.needCopyDuAdStyle()) {
			showSavingAd();
		} else {
			showNoticeDialog(false, R.string.process_savephoto);
		}
		if (selectedItem != null) {
			AnalyticsLogger.logEvent("PrismaData", "saveshare", String.valueOf(selectedItem.resId));
            EventLogger.logEvent(this,"PrismaData_Share", String.valueOf(selectedItem.resId));
		} else {
			AnalyticsLogger.logEvent("PrismaData", "saveshare", "0");
            EventLogger.logEvent(this,"PrismaData_Share", "0");
		}
		Bitmap successbmp = Bitmap.createBitmap(imageAndWatermarkContainer.getWidth(), imageAndWatermarkContainer.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(successbmp);
		imageAndWatermarkContainer.draw(canvas);
		// The callback dismisses both dialog kinds, since either may have been opened above.
		PrismaFileUtils.saveBitmap(successbmp, this, new PrismaFileUtils.FileSaveCallback() {
			@Override
			public void onSaved(boolean hasSaved, String filepath) {
				dismissProgressDialog();
				dismissNoticeDialog();
				if (hasSaved) {
					PrismaFileUtils.addToGallery(filepath, PrismaHandleActivity.this);
					final Uri newuri = Uri.fromFile(new File(filepath));
					if (ApplicationState.needCopyDuAdStyle()) {
						savingAdDialog.updateState(SavingAdDialog.STATE.SUCCESS);
						savingAdDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								savingAdDialog.dismiss();
								ImageUtils.shareImage(newuri, PrismaHandleActivity.this);
							}
						});
					} else {
						ImageUtils.shareImage(newuri, PrismaHandleActivity.this);
					}
				} else {
					if (ApplicationState.needCopyDuAdStyle()) {
						savingAdDialog.updateState(SavingAdDialog.STATE.FAILED);
					} else {
						Toast.makeText(PrismaHandleActivity.this, "Save failed!", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/**
	 * On API 23 and later without write storage permission, it asks for it with request code 253
	 * and returns false, and onRequestPermissionsResult then saves if the permission is granted.
	 * Otherwise it saves at once and returns true. If the check throws, it still saves and returns
	 * false.
	 */
	private boolean checkPermissionAndSave() {
		try {
			boolean isAllowPermission = true;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

				int hasWriteStoragePermission = ContextCompat.checkSelfPermission(this,
						android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
				if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
					isAllowPermission = false;
					ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
							253);
				} else {
					saveImage();
				}
			} else {
				saveImage();
			}
			return isAllowPermission;
		} catch (Throwable e) {
			e.printStackTrace();
			saveImage();
			return false;
		}
	}

	/**
	 * Only code 253 from checkPermissionAndSave is handled; a grant of the first permission
	 * continues the save, and anything else shows a toast.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 253: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					saveImage();
				} else {
					Toast.makeText(this, "Permission denied!!", Toast.LENGTH_SHORT).show();
				}
				return;
			}
		}
	}

	/**
	 * Builds the style-list image worker once, with a PNG disk cache and a memory cache of 5
	 * percent; later calls return the same worker.
	 */
	private PrismaImageWorker getImageWorker() {
		if (imageWorker == null) {
			ImageCache.CacheParams cacheParams = new ImageCache.CacheParams(this, ImageCache.IMAGE_CACHE_DIR);
			cacheParams.diskCacheEnabled = true;
			cacheParams.compressFormat = Bitmap.CompressFormat.PNG;
			cacheParams.setMemCacheSizePercent(0.05f);
			imageWorker = new PrismaImageWorker(this, 300);
			imageWorker.addImageCache(getSupportFragmentManager(), cacheParams);
		}
		return imageWorker;
	}

	/**
	 * Decides whether a result may be shown now and updates the delay. The first call on a screen
	 * always returns true, increments requestCount and lengthens adDelayMillis by a second, from
	 * 5000 to 6000 on a fresh screen. Later calls return true only when more than adDelayMillis
	 * has passed since requestStartTime; they then set the delay to ContextManager's
	 * requestInterval in seconds times 1000, so an interval of 3.5 gives 3500.
	 */
	private boolean shouldShowAd() {
		boolean showad = false;
		if (requestCount == 0) {
			requestCount++;
			showad = true;
			adDelayMillis += 1000;
		} else {
			showad = false;
			long now = System.currentTimeMillis();
			if (Math.abs(now - requestStartTime) > adDelayMillis) {
				showad = true;
				requestCount++;
				float interval = ContextManager.getInstance(PrismaHandleActivity.this).requestInterval;
				adDelayMillis = (int) (interval * 1000);
			}
		}

		return showad;
	}

	/**
	 * Shows handleBitmap only when no request is running and a result exists; from is used only in
	 * the log. It is reached both by the delayed runnable and by a success callback whose delay
	 * has passed, whichever finds the result ready first. Exceptions are swallowed.
	 */
	private void showHandleIfReady(String from) {
		try {
			if (!isRequesting) {
				dismissProgressDialog();
			}
			if (handleBitmap == null || isRequesting) {
				Log.e(logTag, "setHandleBmpToImageView failed handleBmp:" + String.valueOf(handleBitmap == null) + " isRequestPrisma:" + String.valueOf(isRequesting) + from);
			} else {
				applyHandleResult();
			}
		} catch (Throwable throwable) {

		}
	}

	/**
	 * Which result the overlay shows; applyHandleResult resets it to the plain one for every new
	 * result.
	 */
	private boolean showingBlended = false;

	/**
	 * Posts its work to the UI thread so callers on any thread can use it. It shows the toggle
	 * when a blend exists, resets the toggle to the plain result, shows the slider tip, puts
	 * handleBitmap in the overlay and sets the opacity to the selected style's defaultAlpha. For
	 * example, defaultAlpha 0.8 on a 1080 px screen sets transparentDistance to 864 and the seek
	 * bar to 80.
	 */
	private void applyHandleResult() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {


				if(blendedBitmap!=null){
					showAdapterButton();
				}
				toggleButton.setSelected(false);
				showingBlended = false;
				handleShown = true;
				showFilterTip();
				// showingBlended was cleared just above, so this branch always picks handleBitmap.
				if (showingBlended && blendedBitmap != null) {
					prismaImageView.setImageBitmap(blendedBitmap);
				} else {
					prismaImageView.setImageBitmap(handleBitmap);
				}
				prismaImageView.setVisibility(View.VISIBLE);
				transparency = selectedItem.defaultAlpha;
				transparentDistance = transparency * DensityUtils.getScreenWidth(PrismaHandleActivity.this);
				transparencySeekBar.setProgress((int) (transparency * 100));
				setViewAlpha(prismaImageView, transparency);
			}
		});
	}

	AlertDialog alertDialog = null;

	/**
	 * Replaces any open alert with one built from the dlg_toomany_activeuser layout; a null or
	 * empty message keeps the layout's own text. Its button closes the alert and, when needfinish
	 * is true, the screen. The content view is set only after show has been called.
	 */
	private void showAlertDialog(String str, final boolean needfinish) {
		if (alertDialog != null) {
			dismissAlertDialog();
		}
		if (alertDialog == null) {
			try {

				alertDialog = new AlertDialog.Builder(this).create();

				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.show();

				View dialogView = LayoutInflater.from(this).inflate(R.layout.dlg_toomany_activeuser, null);
				TextView textView = dialogView.findViewById(R.id.textview);
				if (str != null && str.length() > 0) {
					textView.setText(str);
				}
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				Button okbutton = dialogView.findViewById(R.id.btn_yes);
				okbutton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dismissAlertDialog();
						if (needfinish)
							finish();
					}
				});
				alertDialog.setContentView(dialogView, params);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	private void dismissAlertDialog() {
		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}
	}

	/**
	 * Starts the swipe hint animation unless dismissFilterTip has already recorded it under
	 * CAM_TIP_FILTER_SLIDER1; it is skipped while the hint is already visible.
	 */
	private void showFilterTip() {
		final String key = "CAM_TIP_FILTER_SLIDER1";
		boolean isHidden = PrefsHelper.getBoolean(this, key, false);
		if (!isHidden && newFuncTipView.getVisibility() != View.VISIBLE) {
			newFuncTipView.setVisibility(View.VISIBLE);
			newFuncTipView.startSwipeViewAnim("", null);
		}
	}

	public void dismissFilterTip() {
		final String key = "CAM_TIP_FILTER_SLIDER1";
		PrefsHelper.putBoolean(this, key, true);
		if (newFuncTipView != null) {
			newFuncTipView.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns true when the exit dialog is shown, which happens only if
	 * ApplicationState.needEditBack allows it and the NeedBackTip preference is still true.
	 * Discard sets the static EditBackDialog.discard flag and closes the screen; keep only closes
	 * the dialog.
	 */
	private boolean showEditBackTip() {
		boolean isshow = false;

		if (!ApplicationState.needEditBack())
			return false;

		boolean isneedShowTip = PrefsHelper.getBoolean(ApplicationState.getmContext(), "NeedBackTip", true);
		if (isneedShowTip) {

			if (editBackDialog != null) {
				editBackDialog = null;
			}
			editBackDialog = new EditBackDialog.Builder(this)
					.setClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int id = v.getId();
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
			isshow = true;
		} else {
			isshow = false;
		}
		return isshow;
	}

	/**
	 * The system back key and the back button both finish at once when no exit dialog is shown.
	 */
	private void handleBackPress() {
		boolean showbackTip = showEditBackTip();
		if (!showbackTip)
			finish();
	}

	/**
	 * Requests the result for sourceId and is used by the preselection in onCreate. A cached
	 * result is shown directly on the UI thread; otherwise it follows the same delayed upload flow
	 * as a tap, except that no blended variant is built and handleBitmap is replaced only while
	 * the request is still tracked.
	 */
	public void requestPrismaForSource() {
		boolean isNetWorkConnect = DensityUtils.isNetworkConnected(this);
		if (!isNetWorkConnect) {
			showAlertDialog(getResources().getString(R.string.network_error_content), false);
		} else {

			int prisourceId = sourceId;

			AnalyticsLogger.logEvent("PrismaData", "scroll_click", String.valueOf(prisourceId));
            EventLogger.logEvent(this,"PrismaData_点击", String.valueOf(prisourceId));

			boolean handlesuccess = false;
			Bitmap bmp = null;
			for (int i = 0; i < processedItems.size(); i++) {
				PrismaItem tempinfo = processedItems.get(i);
				if (tempinfo.resId == prisourceId) {
					bmp = BitmapFactory.decodeFile(tempinfo.filePath);
					handlesuccess = true;
					break;
				}
			}
			if (handlesuccess && bmp != null) {
				handleBitmap = bmp;
				Log.e("PrismaHandleActivity", "GET HandleImage from Gallery");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						handleShown = true;
						showFilterTip();
						prismaImageView.setImageBitmap(handleBitmap);
						prismaImageView.setVisibility(View.VISIBLE);
						transparency = selectedItem.defaultAlpha;
						transparentDistance = transparency * DensityUtils.getScreenWidth(PrismaHandleActivity.this);
						transparencySeekBar.setProgress((int) (transparency * 100));
						setViewAlpha(prismaImageView, transparency);
					}
				});

			} else {
				shouldShowAd();
				requestStartTime = System.currentTimeMillis();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						showHandleIfReady(" handler");
					}
				}, adDelayMillis);
				showProgressDialog(true);
				new Thread(new Runnable() {
					@Override
					public void run() {

						try {

							if (uploadFile == null) {
								uploadFile = saveCompressedImage(sourceBitmap);
							}
							isRequesting = true;
							if (uploadFile != null) {
								String requestURL = "http://upload.example";
								if (DensityUtils.getCountryCode().equalsIgnoreCase("CN")) {
									requestURL = "http://upload-cn.example";
								}

								String signstr = RequestSigner.sign(uploadFile);
								FileBody imageBody = new FileBody(uploadFile);
								MultipartEntity reqEntity = new MultipartEntity();
								reqEntity.addPart("image", imageBody);
								StringBody stringBody = new StringBody(String.valueOf(prisourceId));
								reqEntity.addPart("resid", stringBody);
								StringBody signbody = new StringBody(signstr);
								reqEntity.addPart("sign", signbody);
								final HttpRequest httpClient = new HttpRequest();
								httpClient.setConnectTimeout(15000);
								httpClient.setReadTimeout(15000);
								Log.e("PrismaHandleActivity", "Upload image Url:" + requestURL);
                                AnalyticsLogger.logEvent("Prisma上传请求", "开始请求");

                                EventLogger.logEvent(PrismaHandleActivity.this,"Prisma上传请求", "开始请求");

								httpClient.post(PrismaHandleActivity.this, requestURL, reqEntity, new ByteResponseHandler() {
									@Override
									public void onStart() {
										Log.e("PrismaHandleActivity", "Upload image start");
									}

									@Override
									public void onProgress(long recivebytes, long totalbytes) {
										Log.e("PrismaHandleActivity", "Upload image progress :" + recivebytes / totalbytes);
										int process = 0;
										if (totalbytes > recivebytes) {
											process = (int) (recivebytes * 100 / totalbytes);
										} else {
											process = getProgress() + 3;
											if (process >= 100)
												process = 95;
										}
										updateProgress(process);
									}

									@Override
									public void onSuccess(int statusCode, byte[] data) {
										Log.e("PrismaHandleActivity", "Upload image success");
										if (!activityDestroyed) {
											try {
                                                AnalyticsLogger.logEvent("Prisma上传请求", "请求成功");

                                                EventLogger.logEvent(PrismaHandleActivity.this,"Prisma上传请求", "请求成功");

												isRequesting = false;
												Bitmap tempbmp = BitmapFactory.decodeByteArray(data, 0, data.length);
												final File file = PrismaFileUtils.newCacheFile(PrismaHandleActivity.this);
												if (tempbmp != null) {
													BitmapFileWriter.getInstance(PrismaHandleActivity.this).saveAsync(tempbmp, file.getAbsolutePath(), PrismaHandleActivity.this, new BitmapFileWriter.BitmapWriteCallback() {
														@Override
														public void onWritten() {
															PrismaItem info = new PrismaItem();
															info.resId = prisourceId;
															info.filePath = file.getAbsolutePath();
															processedItems.add(info);
														}
													});
												}
												// A cancelled request is dropped without touching
												// handleBitmap, though its file is still recorded
												// for later taps.
												if (!httpClients.contains(httpClient)) {
													return;
												} else {
													handleBitmap = tempbmp;
													if (shouldShowAd())
														showHandleIfReady(" request success");
													httpClients.remove(httpClient);
												}
											} catch (Throwable e) {
												e.printStackTrace();
											}
										}
									}

									@Override
									public void onFailure(int statusCode, String description) {
										Log.e("PrismaHandleActivity", "Upload image failed" + description);
										if (!activityDestroyed) {
											try {
                                                EventLogger.logEvent(PrismaHandleActivity.this,"Prisma上传请求", "请求失败");
                                                AnalyticsLogger.logEvent("Prisma上传请求", "请求失败");

												dismissProgressDialog();
												isRequesting = false;
												httpClients.remove(httpClient);
												showAlertDialog(getResources().getString(R.string.toomanyactiveuser), false);
											} catch (Throwable e) {
												e.printStackTrace();
											}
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
		}
	}

	static {
		// Loads the native library when the class is first loaded; a failure is ignored, so the
		// class still loads without it.
		try {
			System.loadLibrary("fotobeautyengine");
		} catch (Throwable e) {

		}
	}
}
