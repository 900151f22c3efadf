/*
 * Lets the user swap faces on one photo taken from PhotoManager. In character mode the photo's
 * faces take a face from a preset sticker or a gallery picture; in scene mode a chosen decoration
 * image takes the face from the photo or gallery picture. A single FaceSwapEngine holds both
 * sides. Each action loads the sticker side and the decoration side, picks a decoration-side face
 * with selectFace, calls runSwap, then setOutput into a new ARGB_8888 bitmap that is posted to
 * imageView. Engine work runs on new threads while showProcessing and hideProcessing post a modal
 * dialog, and several faces open an overlay to choose one.
 */
package com.brinedor.tiezhicam;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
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
import android.widget.TextView;

import com.brinedor.ad.StaticFlurryEvent;
import com.brinedor.prismalib.camera.FullscreenActivity;
import com.brinedor.fotobeauty.NewPhotoShareActivity;
import com.brinedor.selfieplus.application.VideoStickerCamApplication;
import com.brinedor.snapfilters.R;
import com.brinedor.prismalib.camera.PrismaSinglePhotoSelectorActivity;

import java.io.File;
import java.util.ArrayList;

import unnamed.BitmapCache;
import unnamed.BitmapUtils;
import unnamed.DensityUtils;
import unnamed.FaceBounds;
import unnamed.FaceBoundsList;
import unnamed.FaceSwapEngine;
import unnamed.ImageFileUtils;
import unnamed.BitmapLoadTask;
import unnamed.LoadingDialog;
import unnamed.NativeLibLoader;
import unnamed.PhotoManager;
import unnamed.FaceSwapResourceManager;
import unnamed.StickerRepository;
import unnamed.UsageTracker;

/**
 * Implements OnClickListener so the back, next, both mode tabs and the select-face button all
 * route through one onClick switch on view id.
 */
public class StaticStickerActivity extends FullscreenActivity implements View.OnClickListener {
	private static final String TAG = "StaticStickerActivity";
	static {
		new NativeLibLoader();
	}

	private ImageView imageView;
	private Button backButton, selectFaceButton, nextButton, decorationButton, stickerButton;
	private StaticStickerListView stickerList;
	private StaticStickerListView decorationList;

	private LoadingDialog processingDialog;

	/**
	 * Current picks from the two lists. pickRandomSticker and pickRandomDecoration fill them when
	 * null, and later swaps read them again.
	 */
	private VideoStickerSwipeFaceInfo selectedSticker, selectedDecoration;

	/**
	 * Bitmap shown before a press on the preview. It is held so that the end of the gesture can
	 * put it back.
	 */
	private Bitmap touchBackupBitmap;

	/**
	 * While galleryBitmap is non-null it replaces the preset sticker as the sticker side.
	 * decorationBitmap is the scene image. resultBitmap is the last output from the face selector
	 * and is cleared on a tab switch.
	 */
	private Bitmap galleryBitmap = null, decorationBitmap = null, resultBitmap = null;

	private View decorationUnderline, stickerUnderline, maskView;
	/**
	 * When true and resultBitmap exists, new sticker swaps are sized to the previous result rather
	 * than to the source image.
	 */
	private boolean keepResult = false;
	/**
	 * False means character mode (sticker list) and true means scene mode (decoration list). Only
	 * switchMode writes it.
	 */
	private boolean sceneMode = false;

	private FaceSwapEngine swapEngine = null;

	/**
	 * Written from worker threads after face counts. runFaceSwap and runDecorationSwap run the
	 * swap only when both are true.
	 */
	private boolean faceFound = false, decorationFaceFound = false;

	private FrameLayout faceSelectContainer, imageContainer;
	private AlertDialog noFaceDialog;

	/**
	 * The photo from PhotoManager. onCreate closes the activity before any engine work when it is
	 * null.
	 */
	private Bitmap sourceBitmap;

	/**
	 * Press-and-hold comparison. ACTION_DOWN stores the shown bitmap and displays the unswapped
	 * image: the photo in character mode, the decoration in scene mode. Any later action other
	 * than MOVE, cancel included, restores it. Returning true keeps the rest of the gesture coming
	 * to this listener.
	 */
	private View.OnTouchListener previewTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The cast holds because the view is only ever filled through setImageBitmap,
				// which wraps the bitmap in a BitmapDrawable.
				touchBackupBitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
				if (!sceneMode) {
					imageView.setImageBitmap(sourceBitmap);
				} else {
					imageView.setImageBitmap(decorationBitmap);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
			default:
				if (touchBackupBitmap != null) {
					imageView.setImageBitmap(touchBackupBitmap);
					touchBackupBitmap = null;
				}
				break;
			}
			return true;
		}
	};

	/**
	 * Shared by both lists. The entry's mCurInfoUse chooses the path: GALLERY opens the photo
	 * picker, DEFAULT swaps a preset sticker onto the photo, and DECORATION loads a scene image
	 * that receives the face.
	 */
	private StaticStickerListView.StickerSelectListener itemListener = new StaticStickerListView.StickerSelectListener() {
		@Override
		public void onStickerClick(VideoStickerSwipeFaceInfo sticker) {
			if (sticker.mCurInfoUse == VideoStickerSwipeFaceInfo.INFO_USE.GALLERY) {
				Intent intent = new Intent(StaticStickerActivity.this, PrismaSinglePhotoSelectorActivity.class);
				// The same request code is checked in onActivityResult.
				startActivityForResult(intent, 2312);

			}
			else if (sticker.mCurInfoUse == VideoStickerSwipeFaceInfo.INFO_USE.DEFAULT) {
				// Clearing galleryBitmap makes later mode switches and face picks use the preset
				// sticker, not the last gallery picture.
				galleryBitmap = null;
				selectedSticker = sticker;

				// Both branches pass the sticker's own image as the sticker side. The third
				// argument only sets the output bitmap's width and height.
				if (keepResult && resultBitmap != null) {
					runFaceSwap(sticker, selectedSticker.getSrcImage(), resultBitmap);
				} else {
					runFaceSwap(sticker, selectedSticker.getSrcImage(), sourceBitmap);
				}

			} else if (sticker.mCurInfoUse == VideoStickerSwipeFaceInfo.INFO_USE.DECORATION) {
				// Stays hidden unless runDecorationSwap finds more than one face in the
				// decoration.
				selectFaceButton.setVisibility(View.GONE);
				selectedDecoration = sticker;
				decorationBitmap = selectedDecoration.getSrcImage();

				runDecorationSwap(sticker, decorationBitmap);
			}
		};
	};

	/**
	 * Handles the picture returned by the picker. A null Intent, another request code or a null
	 * Uri ends here with nothing changed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (data == null) {
			return;
		}

		if (requestCode != 2312)
			return;

		Uri uri = data.getData();

		if (uri == null) {
			return;
		}

		try {
			// Decodes the whole image on the UI thread, then hands it to BitmapLoadTask. Its
			// onLoaded result becomes galleryBitmap.
			Bitmap sampleBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
			BitmapLoadTask imageLoadTask = new BitmapLoadTask(sampleBitmap);

			imageLoadTask.setCallback(new BitmapLoadTask.LoadCallback() {

				@Override
				public void onLoaded(Bitmap bitmap, int index) {
					if (bitmap == null)
						return;

					galleryBitmap = bitmap;

					// In scene mode with a decoration loaded, the decoration is the target.
					// Otherwise the photo is, and the sticker list loses its highlight because the
					// gallery picture now stands in for a preset.
					Bitmap detectBitmap = sourceBitmap;
					if (sceneMode && decorationBitmap != null) {
						detectBitmap = decorationBitmap;
					} else {
						stickerList.setUnselectedAll();
					}

					// Inside runFaceSwap the target only sizes the output bitmap.
					Bitmap targetBitmap = detectBitmap;
					if (keepResult && resultBitmap != null) {
						targetBitmap = resultBitmap;
					}

					// An entry with hasFaceModel = false makes applySticker pass no preset face, only
					// the gallery image.
					VideoStickerSwipeFaceInfo stickerInfo = new VideoStickerSwipeFaceInfo();
					stickerInfo.mBaseInfo.hasFaceModel = false;
					runFaceSwap(stickerInfo, galleryBitmap, targetBitmap);
				};

				@Override
				public void onProgress(int progress) {
				};

				@Override
				public void onError(Throwable t) {

				};
			});

			imageLoadTask.execute(VideoStickerCamApplication.appContext);

		} catch (Throwable e) {
			// A failure decoding the image or starting the task is logged through
			// StaticFlurryEvent, and the picked picture is dropped.
			StaticFlurryEvent.logException(e);
			e.printStackTrace();
		}
	}

	/**
	 * Wires the views, fills both lists, and starts in character mode with the sticker tab
	 * selected. Everything after that needs sourceBitmap, so a missing photo closes the activity
	 * first.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_staticsticker);

		stickerList = (StaticStickerListView) findViewById(R.id.listviewsticker);
		decorationList = (StaticStickerListView) findViewById(R.id.listviewdecoration);

		imageView = (ImageView) findViewById(R.id.imageview);

		decorationButton = (Button) findViewById(R.id.decorationbutton);
		stickerButton = (Button) findViewById(R.id.stickerbutton);

		backButton = (Button) findViewById(R.id.backbutton);
		nextButton = (Button) findViewById(R.id.nextbutton);

		faceSelectContainer = (FrameLayout) findViewById(R.id.selectfacecontent);
		imageContainer = (FrameLayout) findViewById(R.id.mimagecontainer);

		decorationUnderline = findViewById(R.id.decorationbutton_selline);
		stickerUnderline = findViewById(R.id.stickerbutton_selline);

		selectFaceButton = (Button) findViewById(R.id.selectfacebutton);

		backButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		decorationButton.setOnClickListener(this);
		stickerButton.setOnClickListener(this);
		selectFaceButton.setOnClickListener(this);

		stickerList.setListener(itemListener);
		decorationList.setListener(itemListener);

		stickerList.initListData(buildStickerList());
		decorationList.initListData(buildDecorationList());

		decorationList.setVisibility(View.GONE);
		stickerList.setVisibility(View.VISIBLE);
		stickerButton.setSelected(true);
		decorationButton.setSelected(false);
		decorationUnderline.setVisibility(View.GONE);
		stickerUnderline.setVisibility(View.VISIBLE);

		selectFaceButton.setVisibility(View.GONE);

		sourceBitmap = PhotoManager.getInstance().getSourceBitmap();
		if (sourceBitmap == null) {
			finish();
			return;
		}

		swapEngine = new FaceSwapEngine();
		// pickRandomSticker must run before initEngine, because its worker calls
		// selectedSticker.getSrcImage() when exactly one face is found.
		pickRandomSticker();
		initEngine(sourceBitmap);
		imageView.setImageBitmap(sourceBitmap);
		imageView.setOnTouchListener(previewTouchListener);

		// Loads the logo asset off the UI thread and hands it to FaceSwapResourceManager. Nothing
		// in this class waits for it.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Bitmap logo = VideoStickerSwipeFaceInfo.getImageByPath("assets/faceswap/logo_faceswap.png");
				FaceSwapResourceManager.getInstance().setLogo(logo);
			}
		}).start();

	}

	/**
	 * Dismisses both dialogs so that neither outlives the window.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		hideProcessing();

		dismissNoFaceDialog();
	}

	/**
	 * Loads the photo as the decoration side and branches on its face count. With none, it shows
	 * the no-face dialog whose OK also finishes the activity. With one, it selects face 0, applies
	 * selectedSticker and shows a swap sized to sourceBitmap. With more, it shows the select
	 * button and the face overlay over the photo.
	 */
	private void initEngine(final Bitmap bitmap) {
		Log.e(TAG, "initSrcEngine");
		showProcessing();
		new Thread(new Runnable() {
			public void run() {
				try {
					swapEngine.setDecorationEnabled(false);
					swapEngine.setDecorationSource(getAssets(), bitmap);

					if (swapEngine.getDecorationFaceCount() <= 0) {
						faceFound = false;
						runOnUiThread(new Runnable() {
							public void run() {
								showNoFaceDialog(true);
							}
						});
					} else if (swapEngine.getDecorationFaceCount() == 1) {
						swapEngine.selectFace(0);
						applySticker(selectedSticker, selectedSticker.getSrcImage());
						final Bitmap swappedBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(),
								sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
						if (swapEngine.runSwap()) {

							swapEngine.setOutput(swappedBitmap);
							runOnUiThread(new Runnable() {
								public void run() {
									imageView.setImageBitmap(swappedBitmap);
								}
							});
						}
					} else {
						runOnUiThread(new Runnable() {
							public void run() {
								selectFaceButton.setVisibility(View.VISIBLE);
								showFaceSelectors(bitmap);
							}
						});
					}
					// Written after the branch, so it ends true for one or more faces and false
					// for none.
					faceFound = swapEngine.getDecorationFaceCount() > 0;
				} catch (Exception e) {

				} finally {
					// Runs on every path, so the dialog opened at the start of initEngine is
					// always closed. hideProcessing posts its own work to the UI thread.
					hideProcessing();
				}
			}
		}).start();
	}

	/**
	 * Loads the sticker side. With a preset face model (hasFaceModel set and faceModel non-empty),
	 * the model is passed and stickers are enabled. Otherwise stickers are disabled and only the
	 * bitmap is given, the path gallery pictures take. A null stickerInfo leaves the engine as it
	 * was.
	 */
	private void applySticker(final VideoStickerSwipeFaceInfo stickerInfo, final Bitmap stickerBitamp) {
		if (stickerInfo == null)
			return;

		if (stickerInfo.mBaseInfo.hasFaceModel && stickerInfo.mBaseInfo.faceModel.getSize() > 0) {
			swapEngine.setStickerEnabled(true);
			swapEngine.setStickerFace(stickerInfo.mBaseInfo.faceModel);
			swapEngine.setStickerSource(getAssets(), stickerBitamp);
		} else {
			swapEngine.setStickerEnabled(false);
			swapEngine.setStickerSource(getAssets(), stickerBitamp);
		}
	}

	/**
	 * Same rule as applySticker, applied to the decoration side of the engine.
	 */
	private void applyDecoration(final VideoStickerSwipeFaceInfo stickerInfo, final Bitmap stickerBitamp) {
		if (stickerInfo == null)
			return;

		if (stickerInfo.mBaseInfo.hasFaceModel && stickerInfo.mBaseInfo.faceModel.getSize() > 0) {
			swapEngine.setDecorationEnabled(true);
			swapEngine.setDecorationFace(stickerInfo.mBaseInfo.faceModel);
			swapEngine.setDecorationSource(getAssets(), stickerBitamp);
		} else {
			swapEngine.setDecorationEnabled(false);
			swapEngine.setDecorationSource(getAssets(), stickerBitamp);
		}
	}

	/**
	 * Worker that applies the sticker and then reads the sticker side's face count. With none, it
	 * shows the dialog without finishing. In scene mode it also resets the sticker side to the
	 * photo, so the decoration can still take its face. Otherwise it swaps only if faceFound is
	 * already true from an earlier decoration-side count. showBitmap supplies only the output
	 * size, so a null showBitmap skips the swap.
	 */
	private void runFaceSwap(final VideoStickerSwipeFaceInfo stickerInfo, final Bitmap sticker, final Bitmap showBitmap) {

		if (stickerInfo == null || sourceBitmap == null)
			return;

		showProcessing();

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					applySticker(stickerInfo, sticker);

					if (swapEngine.getStickerFaceCount() <= 0) {

						runOnUiThread(new Runnable() {
							public void run() {
								hideProcessing();
								showNoFaceDialog(false);
							}
						});

						if (sceneMode) {
							swapEngine.setStickerEnabled(false);
							swapEngine.setStickerSource(getAssets(), sourceBitmap);
						}

					} else {
						// Set just before the test, so the condition effectively depends on
						// faceFound alone.
						decorationFaceFound = true;
						if (faceFound && decorationFaceFound) {
							// The timing covers runSwap only and is logged at error level under
							// TAG.
							long startMillis = System.currentTimeMillis();

							if (showBitmap != null) {
								final Bitmap swappedBitmap = Bitmap.createBitmap(showBitmap.getWidth(), showBitmap.getHeight(),
										Bitmap.Config.ARGB_8888);
								boolean running = swapEngine.runSwap();
								long endMillis = System.currentTimeMillis();
								Log.e(TAG, "swapFace millsec = " + (endMillis - startMillis));

								if (running) {
									swapEngine.setOutput(swappedBitmap);

									runOnUiThread(new Runnable() {
										public void run() {
											imageView.setImageBitmap(swappedBitmap);
										}
									});
								}
							}
						}
					}
				} catch (Exception e) {

				} finally {
					hideProcessing();
				}
			}
		}).start();
	}

	/**
	 * The decoration-side counterpart of runFaceSwap. With no face, it shows the dialog. With
	 * several faces, it displays the decoration and opens the selector so the user picks one. With
	 * exactly one, it sets faceFound and swaps into an output of the decoration's size, provided
	 * an earlier sticker-side check set decorationFaceFound.
	 */
	private void runDecorationSwap(final VideoStickerSwipeFaceInfo stickerInfo, final Bitmap decoration) {
		if (stickerInfo == null)
			return;

		showProcessing();

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					applyDecoration(stickerInfo, decoration);

					if (swapEngine.getDecorationFaceCount() <= 0) {
						runOnUiThread(new Runnable() {
							public void run() {
								// The spinner is closed before the dialog appears. The later call
								// in finally then finds processingDialog null or already
								// dismissed.
								hideProcessing();
								showNoFaceDialog(false);
							}

						});

					} else if (swapEngine.getDecorationFaceCount() > 1) {
						runOnUiThread(new Runnable() {
							public void run() {
								imageView.setImageBitmap(decoration);
								selectFaceButton.setVisibility(View.VISIBLE);
								showFaceSelectors(decoration);
							}
						});
					} else {
						long startMillis = System.currentTimeMillis();
						faceFound = true;
						if (faceFound && decorationFaceFound) {
							final Bitmap swappedBitmap = Bitmap.createBitmap(decoration.getWidth(), decoration.getHeight(),
									Bitmap.Config.ARGB_8888);
							boolean running = swapEngine.runSwap();
							long endMillis = System.currentTimeMillis();
							Log.e(TAG, "swapFace millsec = " + (endMillis - startMillis));
							if (running) {
								swapEngine.setOutput(swappedBitmap);
								runOnUiThread(new Runnable() {
									public void run() {
										imageView.setImageBitmap(swappedBitmap);
									}
								});
							}
						}
					}
				} catch (Exception e) {

				} finally {
					hideProcessing();
				}
			}
		}).start();

	}

	/**
	 * Builds the dialog once and reuses it. finish decides whether OK also closes the activity.
	 * The flag is captured when the dialog is built, so a dialog dismissed by an outside touch and
	 * shown again keeps its first caller's choice. Only OK, through dismissNoFaceDialog, clears
	 * it.
	 */
	private void showNoFaceDialog(final boolean finish) {

		if (noFaceDialog == null) {
			noFaceDialog = new AlertDialog.Builder(StaticStickerActivity.this, R.style.CustomDialog).create();
			// Keeps the screen behind the dialog undimmed.
			noFaceDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			noFaceDialog.setCanceledOnTouchOutside(true);

			// Shown first, so the custom view set next replaces the content AlertDialog installs
			// when it is created.
			noFaceDialog.show();
			View noFaceView = LayoutInflater.from(this).inflate(R.layout.videosticker_dlg_nofindface, null);
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			noFaceDialog.setContentView(noFaceView, layoutParams);

			Button sureButton = (Button) noFaceView.findViewById(R.id.surebutton);
			sureButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismissNoFaceDialog();
					if (finish) {
						finish();
					}
				}
			});
		} else {
			noFaceDialog.show();
		}
	}

	/**
	 * Nulling the field makes the next showNoFaceDialog build a fresh dialog with its own finish
	 * flag.
	 */
	private void dismissNoFaceDialog() {
		if (noFaceDialog != null) {
			noFaceDialog.dismiss();
			noFaceDialog = null;
		}
	}

	/**
	 * Always posts to the UI thread, so worker threads call it directly. An open dialog is
	 * dismissed first, so processingDialog holds at most one. Cancelling routes through
	 * hideProcessing to clear the field.
	 */
	private void showProcessing() {
		runOnUiThread(new Runnable() {
			public void run() {
				String message = getResources().getString(R.string.processing_tip);
				if (processingDialog != null) {
					processingDialog.dismiss();
				}

				processingDialog = LoadingDialog.show(StaticStickerActivity.this, message, true, false,
						new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								hideProcessing();
							}
						}, false);
			}
		});
	}

	/**
	 * Posted to the UI thread. A second call finds null and does nothing, so several paths may
	 * close the same dialog.
	 */
	private void hideProcessing() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (processingDialog != null) {
					processingDialog.dismiss();
					processingDialog = null;
				}
			}
		});
	}

	/**
	 * Built fresh on each call from StickerRepository through withGalleryEntry, which is also how
	 * pickRandomSticker gets its list.
	 */
	private ArrayList<VideoStickerSwipeFaceInfo> buildStickerList() {
		return StaticStickerListView.withGalleryEntry(StickerRepository.getInstance().swipeFaceInfos);
	}

	private ArrayList<VideoStickerSwipeFaceInfo> buildDecorationList() {
		return StaticStickerListView.withGalleryEntry(StickerRepository.getInstance().decorations);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backbutton:
			finish();
			break;

		// Logs the mode and the chosen item, or the gallery source. It then saves the bitmap on
		// screen, scans the file, caches a blurred screenshot and opens NewPhotoShareActivity with
		// the saved path.
		case R.id.nextbutton:
			if (sceneMode) {
				StaticFlurryEvent.logEventKV("staticSwapSave", "staticSwapSaveMode", "SwapMode_scene");
			} else {
				StaticFlurryEvent.logEventKV("staticSwapSave", "staticSwapSaveMode", "SwapMode_character");
			}

			if (galleryBitmap != null) {
				UsageTracker.logEvent("SaveImageStaticSwapSelected", "staticSwapFromGallary");
			} else {
				if (!sceneMode && selectedSticker != null) {
					UsageTracker.logEvent("SaveImageStaticSwapSelected", (selectedSticker.strName));
				} else if (sceneMode && selectedDecoration != null) {
					UsageTracker.logEvent("SaveImageStaticSwapSelected", (selectedDecoration.strName));
				}
			}

			// Read on the UI thread before the worker starts, so the saved image is whatever was
			// shown at the tap.
			final Bitmap current = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
			showProcessing();

			new Thread(new Runnable() {
				public void run() {
					final File file = ImageFileUtils.saveBitmap(current);
					ImageFileUtils.scanFile(file.getAbsolutePath(), StaticStickerActivity.this);
					// captureView draws the activity's root content view and stores a blurred,
					// centre-cropped copy in BitmapCache under "screenshot".
					ViewGroup vg = (ViewGroup) findViewById(android.R.id.content);
					View content = vg.getChildAt(0);

					captureView(content);

					runOnUiThread(new Runnable() {
						public void run() {
							hideProcessing();
							Intent intent = new Intent(StaticStickerActivity.this, NewPhotoShareActivity.class);

							intent.putExtra("image_file_path", file.getAbsolutePath());
							intent.putExtra(NewPhotoShareActivity.EXTRA_SHARE_FROM, "share_from_mnewactivity");

							intent.putExtra("StartCameraFromShortCut", true);
							startActivity(intent);
							overridePendingTransition(R.anim.activity_open_enter, 0);

						}
					});
				}
			}).start();
			break;

		// With a previous result, that result becomes the decoration side and runDecorationSwap
		// detects faces in it. Scene mode uses the chosen decoration's face model, character mode
		// uses none. Without a result, the selector opens straight over the decoration or the
		// photo.
		case R.id.selectfacebutton:
			if (resultBitmap != null) {
				if (sceneMode) {
					runDecorationSwap(selectedDecoration, resultBitmap);
				} else {
					VideoStickerSwipeFaceInfo stickerInfo = new VideoStickerSwipeFaceInfo();
					stickerInfo.mBaseInfo.hasFaceModel = false;
					runDecorationSwap(stickerInfo, resultBitmap);
				}
			} else {
				if (sceneMode && decorationBitmap != null) {
					showFaceSelectors(decorationBitmap);
				} else {
					showFaceSelectors(sourceBitmap);
				}
			}
			break;

		case R.id.decorationbutton:
			// canSwitch is false while a switchMode worker runs, so tab taps are ignored until it
			// finishes. resultBitmap is dropped because it belongs to the other mode.
			if (canSwitch) {
				resultBitmap = null;
				switchMode(true);
				decorationList.setVisibility(View.VISIBLE);
				stickerList.setVisibility(View.GONE);
				decorationUnderline.setVisibility(View.VISIBLE);
				stickerUnderline.setVisibility(View.GONE);
				decorationButton.setSelected(true);
				stickerButton.setSelected(false);
			}
			break;

		case R.id.stickerbutton:
			if (canSwitch) {
				resultBitmap = null;
				switchMode(false);
				decorationList.setVisibility(View.GONE);
				stickerList.setVisibility(View.VISIBLE);
				decorationUnderline.setVisibility(View.GONE);
				stickerUnderline.setVisibility(View.VISIBLE);
				decorationButton.setSelected(false);
				stickerButton.setSelected(true);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private boolean canSwitch = true;
	/**
	 * Index of the decoration-side face chosen in the selector. Workers compare it with
	 * getDecorationFaceCount before using it.
	 */
	private int selectedFaceIndex = 0;

	/**
	 * Returns at once when already in the requested mode. Character mode reloads the photo as the
	 * decoration side and swaps from the gallery picture or the selected sticker. Scene mode loads
	 * the gallery picture or the photo as the sticker side, then the decoration, and either swaps
	 * or opens the selector. Each worker's finally restores canSwitch and hides the dialog.
	 */
	private void switchMode(boolean scene) {
		if ((sceneMode == true && scene == true) || (sceneMode == false && scene == false)) {
			return;
		}
		selectFaceButton.setVisibility(View.GONE);

		canSwitch = false;
		showProcessing();

		if (!scene) {
			// Set on the UI thread before the worker starts, so the flag already matches the new
			// mode while the worker runs.
			sceneMode = false;
			new Thread(new Runnable() {
				public void run() {
					try {
						if (selectedSticker == null) {
							pickRandomSticker();
						}

						swapEngine.setDecorationEnabled(false);
						swapEngine.setDecorationSource(getAssets(), sourceBitmap);

						if (swapEngine.getDecorationFaceCount() <= 0) {
							faceFound = false;
						}

						else if (swapEngine.getDecorationFaceCount() == 1) {
							swapEngine.selectFace(0);

							if (galleryBitmap != null) {
								swapEngine.setStickerEnabled(false);
								swapEngine.setStickerSource(getAssets(), galleryBitmap);
							} else {
								if (selectedSticker != null) {
									// Here only the sticker bitmap is loaded. Enabled follows
									// hasFaceModel, and no face model is passed to setStickerFace.
									swapEngine.setStickerEnabled(selectedSticker.mBaseInfo.hasFaceModel);
									swapEngine.setStickerSource(getAssets(), selectedSticker.getSrcImage());
								}
							}

							if (swapEngine.getStickerFaceCount() > 0) {
								final Bitmap swappedBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(),
										sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
								boolean running = swapEngine.runSwap();
								if (running) {
									swapEngine.setOutput(swappedBitmap);
									runOnUiThread(new Runnable() {
										public void run() {
											imageView.setImageBitmap(swappedBitmap);
										}
									});

								}
							} else {
								runOnUiThread(new Runnable() {
									public void run() {
										hideProcessing();
										showNoFaceDialog(false);
									}
								});

							}

						} else {

							// With several faces, an in-range earlier choice is reused.
							// runFaceSwap starts its own worker and dialog, and the select button
							// stays visible for changing faces. For example, a stored index of 2
							// with only 2 faces fails the test and opens the selector instead.
							if (selectedFaceIndex < swapEngine.getDecorationFaceCount()) {
								swapEngine.selectFace(selectedFaceIndex);

								runFaceSwap(selectedSticker, selectedSticker.getSrcImage(), sourceBitmap);
								runOnUiThread(new Runnable() {
									public void run() {
										selectFaceButton.setVisibility(View.VISIBLE);
									}
								});

							} else {
								runOnUiThread(new Runnable() {
									public void run() {
										imageView.setImageBitmap(sourceBitmap);
										showFaceSelectors(sourceBitmap);
										selectFaceButton.setVisibility(View.VISIBLE);
									}
								});

							}
						}

					} catch (Exception e) {

					} finally {
						canSwitch = true;
						hideProcessing();
					}
				}
			}).start();

		} else {

			sceneMode = true;
			new Thread(new Runnable() {
				public void run() {
					try {
						if (selectedDecoration == null) {
							pickRandomDecoration();
						}

						// Relies on the pickRandomDecoration call above having filled
						// selectedDecoration when it was null.
						decorationBitmap = selectedDecoration.getSrcImage();

						// In scene mode the sticker side is always the photo or the gallery
						// picture, loaded with stickers disabled and no face model.
						swapEngine.setStickerEnabled(false);
						if (galleryBitmap != null) {
							swapEngine.setStickerSource(getAssets(), galleryBitmap);
						} else {
							swapEngine.setStickerSource(getAssets(), sourceBitmap);
						}

						if (swapEngine.getStickerFaceCount() <= 0) {

							decorationFaceFound = false;

						} else {
							decorationFaceFound = true;

							if (decorationFaceFound) {

								if (selectedDecoration != null && decorationBitmap != null) {

									applyDecoration(selectedDecoration, decorationBitmap);

									if (swapEngine.getDecorationFaceCount() > 0) {

										if (swapEngine.getDecorationFaceCount() == 1) {
											swapEngine.selectFace(0);
											final Bitmap swappedBitmap = Bitmap.createBitmap(decorationBitmap.getWidth(),
													decorationBitmap.getHeight(), Bitmap.Config.ARGB_8888);
											boolean running = swapEngine.runSwap();
											if (running) {
												swapEngine.setOutput(swappedBitmap);
												runOnUiThread(new Runnable() {
													public void run() {
														imageView.setImageBitmap(swappedBitmap);
													}
												});

											}

										} else {
											runOnUiThread(new Runnable() {
												public void run() {

													imageView.setImageBitmap(decorationBitmap);
													selectFaceButton.setVisibility(View.VISIBLE);
													showFaceSelectors(decorationBitmap);
												}
											});

										}
									} else {
										faceFound = false;
										runOnUiThread(new Runnable() {
											public void run() {
												showNoFaceDialog(false);
											}
										});

									}

								}

							}
						}

					} catch (Exception e) {

					} finally {
						canSwitch = true;
						hideProcessing();
					}

				}
			}).start();

		}
	}

	/**
	 * Set true by showFaceSelectors before any button exists. While true, the hint text is visible
	 * and tapping the already selected face still reruns the swap.
	 */
	private boolean hintShown = false;

	/**
	 * Asks the engine for face bounds and adds a full-screen ImageView whose background is the
	 * dark overlay with a hole over each face, then animates the container in. A tap on the
	 * overlay outside every face button's hit rect reruns the swap with the clamped current index
	 * and closes the selector. A point inside a button returns false so the button handles it.
	 */
	private void showFaceSelectors(final Bitmap showBitmap) {
		hintShown = true;
		final FaceBoundsList faceBoundsList = new FaceBoundsList();
		// Filled from the engine's current decoration-side faces. The overlay holes and the
		// buttons are both built from this list.
		swapEngine.setFaceBounds(faceBoundsList);
		ImageView overlayImageView = new ImageView(this);
		FrameLayout.LayoutParams buttonBgLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);

		faceSelectContainer.addView(overlayImageView, buttonBgLayoutParams);
		Bitmap overlayBitmap = buildFaceSelectOverlay(faceBoundsList, showBitmap);
		overlayImageView.setScaleType(ImageView.ScaleType.MATRIX);
		// Grows over 300 ms from a near-zero sliver, pivoted at the horizontal centre and 5% down
		// from the top.
		ScaleAnimation showAnim = new ScaleAnimation(0.0f, 1.0f, 0.05f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.05f);
		showAnim.setDuration(300);
		faceSelectContainer.startAnimation(showAnim);
		if (overlayBitmap != null) {
			maskView = new View(this);
			maskView.setBackgroundColor(this.getResources().getColor(R.color.black_80));
			// Pinned to the top and sized to the overlay bitmap, which is the full real screen
			// size. This makes its pixels line up with the margins given to the face buttons.
			buttonBgLayoutParams.gravity = Gravity.TOP;
			buttonBgLayoutParams.width = overlayBitmap.getWidth();
			buttonBgLayoutParams.height = overlayBitmap.getHeight();
			overlayImageView.setLayoutParams(buttonBgLayoutParams);
			// setBackground exists from API 16. Older versions use the deprecated constructor and
			// setter instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				overlayImageView.setBackground(new BitmapDrawable(getResources(), overlayBitmap));
			} else {
				overlayImageView.setBackgroundDrawable(new BitmapDrawable(overlayBitmap));
			}
			faceSelectContainer.setVisibility(View.VISIBLE);
			overlayImageView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					if (action == MotionEvent.ACTION_DOWN) {
						Point touchPoint = new Point((int) event.getX(), (int) event.getY());

						for (int i = 0; i < faceBoundsList.getCount(); i++) {
							View btn = faceSelectContainer.findViewWithTag(i);
							Rect rect = new Rect();
							btn.getHitRect(rect);
							if (rect.contains(touchPoint.x, touchPoint.y)) {
								return false;
							}
						}
						showProcessing();

						new Thread(new Runnable() {
							public void run() {

								// A stored index outside [0, count) falls back to face 0. For
								// example, index 3 with 2 faces selects face 0.
								int index = selectedFaceIndex < swapEngine.getDecorationFaceCount()
										&& selectedFaceIndex >= 0 ? selectedFaceIndex : 0;

								if (swapEngine.getDecorationFaceCount() > 0) {
									swapEngine.selectFace(index);

									// Character mode sizes the output to sourceBitmap, while scene
									// mode sizes it to showBitmap.
									if (!sceneMode) {
										if (galleryBitmap != null) {
											swapEngine.setStickerEnabled(false);
											swapEngine.setStickerSource(getAssets(), galleryBitmap);
										} else {
											if (selectedSticker != null) {
												applySticker(selectedSticker, selectedSticker.getSrcImage());
											}
										}
										final Bitmap swappedBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(),
												sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);

										if (swapEngine.runSwap()) {
											swapEngine.setOutput(swappedBitmap);
											// Kept so the select-face button can feed it back in
											// as the next decoration side.
											resultBitmap = swappedBitmap;
											runOnUiThread(new Runnable() {
												public void run() {
													imageView.setImageBitmap(swappedBitmap);
												}
											});
										}
									} else {
										swapEngine.setStickerEnabled(false);
										if (galleryBitmap != null) {
											swapEngine.setStickerSource(getAssets(), galleryBitmap);
										} else {
											swapEngine.setStickerSource(getAssets(), sourceBitmap);
										}

										final Bitmap swappedBitmap = Bitmap.createBitmap(showBitmap.getWidth(),
												showBitmap.getHeight(), Bitmap.Config.ARGB_8888);
										boolean running = swapEngine.runSwap();
										if (running) {
											swapEngine.setOutput(swappedBitmap);
											resultBitmap = swappedBitmap;
											runOnUiThread(new Runnable() {
												public void run() {
													imageView.setImageBitmap(swappedBitmap);
												}
											});
										}
									}

									runOnUiThread(new Runnable() {
										public void run() {
											hideProcessing();
										}
									});
								}
							}
						}).start();

						// Shrinks toward the same pivot. Only when the animation ends are the
						// overlay, buttons and hints removed and the container hidden.
						ScaleAnimation hideAnim = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.05f, Animation.RELATIVE_TO_SELF,
								0.5f, Animation.RELATIVE_TO_SELF, 0.05f);
						hideAnim.setDuration(300);
						hideAnim.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationEnd(Animation animation) {
								faceSelectContainer.removeAllViews();
								faceSelectContainer.setVisibility(View.GONE);
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationStart(Animation animation) {
							}
						});
						faceSelectContainer.startAnimation(hideAnim);
						return true;
					} else if (action == MotionEvent.ACTION_MOVE) {
						return true;
					}
					return false;
				}
			});
		}
	}

	/**
	 * Returns a screen-sized bitmap painted black at alpha 0xcc, with each face's rectangle
	 * cleared. As a side effect it adds one tagged Button per face, plus hint text, to
	 * faceSelectContainer. Face bounds are mapped as if the image were fitted inside an area of
	 * screen height minus 140 dp and centred in it. A null showBitmap returns null, and
	 * showFaceSelectors then sets no touch handling.
	 */
	private Bitmap buildFaceSelectOverlay(final FaceBoundsList faceBoundsList, final Bitmap showBitmap) {
		if (showBitmap == null) {
			return null;
		}
		float maskLeft = 0;
		float scaleX = 1.0f;
		float scaleY = 1.0f;
		float areaTopPadding = 0;

		WindowManager wm = this.getWindowManager();
		int swidth = wm.getDefaultDisplay().getWidth();
		int sheight = wm.getDefaultDisplay().getHeight();

		// Uses the height from getHeight, read before getRealSize replaces swidth and sheight with
		// the full physical size.
		int areaHeight = (int) (sheight - dpToPx(140, VideoStickerCamApplication.appContext));

		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		try {
			display.getRealSize(size);
			swidth = size.x;
			sheight = size.y;
		} catch (Exception e) {
			StaticFlurryEvent.logException(e);
		}

		Bitmap overlayBitmap = Bitmap.createBitmap(swidth, sheight, Bitmap.Config.ARGB_8888);

		scaleX = ((float) swidth / showBitmap.getWidth()) * 1.0f;

		// Fits by height when the image is relatively taller than the area. For example: screen
		// 1080 wide, areaHeight 1500, image 1000x2000. Then 0.5 < 0.72, so scale = 1500/2000 =
		// 0.75, maskLeft = (1080-750)/2 = 165 and areaTopPadding = 0. A face at left 100 gets
		// leftMargin 100*0.75+165 = 240.
		if (((float) showBitmap.getWidth() / showBitmap.getHeight()) < ((float) swidth / areaHeight)) {
			scaleX = ((float) (areaHeight) / showBitmap.getHeight()) * 1.0f;
		}

		scaleY = scaleX;
		areaTopPadding = (areaHeight - showBitmap.getHeight() * scaleY) / 2;
		maskLeft = (swidth - showBitmap.getWidth() * scaleX) / 2;

		try {
			Canvas canvas = new Canvas(overlayBitmap);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStrokeWidth(4);
			paint.setARGB(0xcc, 0x00, 0x00, 0x00);
			canvas.drawRect(0, 0, swidth, sheight, paint);

			for (int i = 0; i < faceBoundsList.getCount(); i++) {
				// CLEAR makes the drawRoundRect below erase to transparent, cutting a hole in the
				// dark layer for each face.
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

				FaceBounds bounds = faceBoundsList.get(i);
				Button btn = new Button(this);
				// The tag is the face index. The overlay's touch test and the selection reset find
				// buttons with findViewWithTag(i).
				btn.setTag(Integer.valueOf(i));
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.width = (int) (bounds.getWidth() * scaleX);
				layoutParams.height = (int) (bounds.getHeight() * scaleY);
				layoutParams.leftMargin = (int) (bounds.getLeft() * scaleX + maskLeft);
				layoutParams.topMargin = (int) (bounds.getTop() * scaleY + areaTopPadding);
				faceSelectContainer.addView(btn);
				btn.setBackgroundResource(R.drawable.broken_line_rounded_rectangle);
				btn.setLayoutParams(layoutParams);
				btn.setSelected(i == selectedFaceIndex);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The empty branch skips only a repeat tap on the selected face while
						// hintShown is false. Otherwise the index is stored, the highlight moves
						// to this button, and a swap runs on a worker, then the selector closes.
						if (selectedFaceIndex == (Integer) v.getTag() && !hintShown) {
						} else {
							selectedFaceIndex = (Integer) v.getTag();

							for (int i = 0; i < faceBoundsList.getCount(); i++) {
								faceSelectContainer.findViewWithTag(i).setSelected(false);
							}
							v.setSelected(true);

							showProcessing();
							new Thread(new Runnable() {
								public void run() {
									swapEngine.selectFace(selectedFaceIndex);

									if (!sceneMode) {
										if (galleryBitmap != null) {
											swapEngine.setStickerEnabled(false);
											swapEngine.setStickerSource(getAssets(), galleryBitmap);
										} else {
											if (selectedSticker != null) {
												applySticker(selectedSticker, selectedSticker.getSrcImage());
											}
										}
										// Here the output is sized to showBitmap in both modes.
										final Bitmap swappedBitmap = Bitmap.createBitmap(showBitmap.getWidth(),
												showBitmap.getHeight(), Bitmap.Config.ARGB_8888);
										if (swapEngine.runSwap()) {
											swapEngine.setOutput(swappedBitmap);
											resultBitmap = swappedBitmap;
											runOnUiThread(new Runnable() {
												public void run() {
													imageView.setImageBitmap(swappedBitmap);
												}
											});
										}
									} else {
										swapEngine.setStickerEnabled(false);
										if (galleryBitmap != null) {
											swapEngine.setStickerSource(getAssets(), galleryBitmap);
										} else {
											swapEngine.setStickerSource(getAssets(), sourceBitmap);
										}

										final Bitmap swappedBitmap = Bitmap.createBitmap(showBitmap.getWidth(),
												showBitmap.getHeight(), Bitmap.Config.ARGB_8888);
										boolean running = swapEngine.runSwap();
										if (running) {
											swapEngine.setOutput(swappedBitmap);
											resultBitmap = swappedBitmap;
											runOnUiThread(new Runnable() {
												public void run() {
													imageView.setImageBitmap(swappedBitmap);
												}
											});
										}
									}

									runOnUiThread(new Runnable() {
										public void run() {
											hideProcessing();
										}
									});
								}
							}).start();
						}

						ScaleAnimation hideAnim = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.05f, Animation.RELATIVE_TO_SELF,
								0.5f, Animation.RELATIVE_TO_SELF, 0.05f);
						hideAnim.setDuration(300);
						hideAnim.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationEnd(Animation animation) {
								faceSelectContainer.removeAllViews();
								faceSelectContainer.setVisibility(View.GONE);
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationStart(Animation animation) {
							}
						});
						faceSelectContainer.startAnimation(hideAnim);
					}
				});

				// One hint is added per face, all at the same bottom-centred spot, with
				// bottomMargin of 140 dp in pixels minus 50. It is hidden when hintShown is false.
				TextView textView = new TextView(this);
				FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				textParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
				textParams.bottomMargin = DensityUtils.dip2px(this, 140) - 50;
				faceSelectContainer.addView(textView, textParams);
				textView.setText(R.string.selected_a_face_to_makeup);
				textView.setBackgroundResource(R.drawable.select_face_text_circle_bg);
				textView.setLayoutParams(textParams);
				if (!hintShown) {
					textView.setVisibility(View.GONE);
				}

				// Built from the button's integer margins and size, so each hole matches its
				// button's rectangle, with 5 px corners.
				RectF rect = new RectF();
				rect.left = layoutParams.leftMargin;
				rect.top = layoutParams.topMargin;
				rect.right = layoutParams.leftMargin + layoutParams.width;
				rect.bottom = layoutParams.topMargin + layoutParams.height;

				canvas.drawRoundRect(rect, 5, 5, paint);
			}

		} catch (Exception e) {
			// Exceptions and OutOfMemoryError are logged, and whatever was drawn so far is still
			// returned.
			StaticFlurryEvent.logException(e);
		} catch (OutOfMemoryError e) {
			StaticFlurryEvent.logException(e);
		}

		return overlayBitmap;
	}

	/**
	 * Scales by densityDpi/160. For example, 140 dp at 480 dpi gives 140*3 = 420 px.
	 */
	public static float dpToPx(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		return dp * (metrics.densityDpi / 160f);
	}

	/**
	 * Picks a random index in [0, size) from a freshly built list and moves 0 up to 1, so the
	 * first entry is never chosen. For example, size 10 with Math.random() = 0.05 gives 0, which
	 * becomes 1. The highlight is posted to the UI thread because switchMode calls this from a
	 * worker.
	 */
	private void pickRandomDecoration() {
		ArrayList<VideoStickerSwipeFaceInfo> decorationList = buildDecorationList();
		int index = (int) (decorationList.size() * Math.random());
		if (index == 0) {
			index++;
		}

		selectedDecoration = decorationList.get(index);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				StaticStickerActivity.this.decorationList.setItemSelect(selectedDecoration);
			}
		});
	}

	/**
	 * Same selection rule for the sticker list. onCreate calls it on the UI thread, and switchMode
	 * calls it from a worker.
	 */
	private void pickRandomSticker() {
		ArrayList<VideoStickerSwipeFaceInfo> stickerList = buildStickerList();
		int index = (int) (stickerList.size() * Math.random());
		if (index == 0) {
			index++;
		}

		selectedSticker = stickerList.get(index);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				StaticStickerActivity.this.stickerList.setItemSelect(selectedSticker);
			}
		});
	}

	/**
	 * Draws the view into a bitmap of its current size and passes half its width and height to
	 * cropCenter. It blurs the crop and stores the blur in BitmapCache under "screenshot". Any
	 * failure is swallowed, and the full unblurred bitmap is returned, or null if it could not be
	 * created.
	 */
	private Bitmap captureView(View view) {
		Bitmap bitmap = null;
		try {
			bitmap = Bitmap
					.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			view.draw(canvas);

			Bitmap cropBitmap = BitmapUtils.cropCenter(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2);

			Bitmap blurBitmap = BitmapUtils.blur(cropBitmap, 50);

			BitmapCache.getInstance().put("screenshot", blurBitmap);
		} catch (Throwable e) {

		}
		return bitmap;
	}
}
