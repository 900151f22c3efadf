/*
 * Runs a face-swap screen with two modes. In scene mode, the face from the photo held by
 * PhotoManager goes into a preset or gallery picture. In character mode, a chosen character's face
 * goes into that photo. Plain worker threads drive one shared FaceSwapper. Each worker loads a
 * bitmap as the source side and another as the target side, selects a target face index, then
 * calls swap and drawResult into a new ARGB_8888 bitmap that is posted to the UI thread's
 * ImageView. Fields such as sceneMode, hasFace, facesDetected, selectedFaceIndex and resultBitmap
 * are read and written by both the workers and the UI thread. When a target picture holds several
 * faces, an overlay with one button per face picks the index before swapping. The next button
 * saves the shown bitmap and opens the share screen.
 */
package com.brinedor.faceswap;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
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
import com.brinedor.tiezhicam.StaticStickerListView;
import com.brinedor.tiezhicam.VideoStickerSwipeFaceInfo;
import com.brinedor.prismalib.camera.PrismaSinglePhotoSelectorActivity;

import java.io.File;
import java.util.ArrayList;

import unnamed.BitmapCache;
import unnamed.BitmapUtils;
import unnamed.DensityUtils;
import unnamed.FaceBounds;
import unnamed.FaceBoundsList;
import unnamed.FaceSwapper;
import unnamed.ImageFileUtils;
import unnamed.LoadingDialog;
import unnamed.NativeLibLoader;
import unnamed.PhotoManager;
import unnamed.ScreenSizeHelper;
import unnamed.StickerRepository;
import unnamed.FaceSwapResourceManager;
import unnamed.UsageTracker;

/**
 * Acts as the click listener for the back, next and select-face buttons wired in onCreate.
 */
public class FaceSwapHandleActivity extends FullscreenActivity implements
		View.OnClickListener {

	/**
	 * Lists the group's presets plus a gallery entry, using getFaceInfoList.
	 */
	private StaticStickerListView photoListView;
	/**
	 * Gets the same select listener as photoListView but is hidden in onCreate.
	 */
	private StaticStickerListView stickerListView;

	private ImageView imageView;

	private Button backButton;
	private Button nextButton;

	private LoadingDialog progressDialog;
	private AlertDialog noFaceDialog;

	private Bitmap originalBitmap;// 未经swap的原图或载入的原图。
	/**
	 * Scene-mode target picture (a preset's image or a gallery photo), also shown while the
	 * preview is held down in scene mode.
	 */
	private Bitmap decorationSrcBitmap = null;
	/**
	 * Last bitmap produced by a face pick from the overlay; the mode buttons clear it. When it is
	 * non-null, the select-face button reruns a swap on it instead of opening the overlay.
	 */
	private Bitmap resultBitmap = null;
	private boolean useCachedResult = false;
	/**
	 * True in scene mode; onCreate starts in scene mode, and every handler branches on this flag
	 * to choose which picture is source and which is target.
	 */
	private boolean sceneMode = false;

	private VideoStickerSwipeFaceInfo characterFaceInfo;
	private VideoStickerSwipeFaceInfo decorationFaceInfo;

	private FaceSwapper faceSwapper = null;
	/**
	 * Set true once a target picture yields at least one face; runDecorationSwap swaps only when
	 * this and facesDetected both hold.
	 */
	private boolean hasFace = false;
	/**
	 * Set when the user's photo yields a source face in scene setup or runFaceSwap.
	 */
	private boolean facesDetected = false;

	/**
	 * Both come from intent extras, with -1 meaning absent. A group of -1 closes the activity in
	 * onCreate, and a resource id above 0 preselects that preset in loadDefaultFaceInfo.
	 */
	private int selectedGroupId = -1;
	private int selectedResId = -1;

	private FrameLayout selectFaceContent;
	private FrameLayout imageContainer;
	private Button selectFaceButton;

	/**
	 * Holds the bitmap that was on screen before a press, so it can be put back on release.
	 */
	private Bitmap previewBackup;

	/**
	 * Press-and-hold comparison: ACTION_DOWN shows the unswapped picture for the current mode, and
	 * any action other than DOWN or MOVE (up, cancel) restores the saved bitmap. Returning true
	 * keeps the whole gesture coming to this listener. The cast expects the ImageView to hold a
	 * BitmapDrawable, which holds because every update goes through setImageBitmap.
	 */
	private View.OnTouchListener previewTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				previewBackup = ((BitmapDrawable) imageView.getDrawable())
						.getBitmap();
				if (!sceneMode) {
					imageView.setImageBitmap(originalBitmap);
				} else {
					imageView.setImageBitmap(decorationSrcBitmap);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			default:
				if (previewBackup != null) {
					imageView.setImageBitmap(previewBackup);
					previewBackup = null;
				}
			}
			return true;
		}
	};

	/**
	 * Dispatches on the item's mCurInfoUse. GALLERY starts the photo picker with request code
	 * 2312, which onActivityResult handles. DEFAULT swaps a character's face. DECORATION swaps the
	 * user's face into a new target picture.
	 */
	private StaticStickerListView.StickerSelectListener stickerSelectListener = new StaticStickerListView.StickerSelectListener() {

		@Override
		public void onStickerClick(VideoStickerSwipeFaceInfo info) {
			if (info.mCurInfoUse == VideoStickerSwipeFaceInfo.INFO_USE.GALLERY) {
				Intent intent = new Intent(FaceSwapHandleActivity.this,
						PrismaSinglePhotoSelectorActivity.class);
				startActivityForResult(intent, 2312);
			} else if (info.mCurInfoUse == VideoStickerSwipeFaceInfo.INFO_USE.DEFAULT) {
				characterFaceInfo = info;
				// runFaceSwap uses its third argument only for the output size, so either bitmap
				// gives a result sized like that picture.
				if (useCachedResult && resultBitmap != null) {
					runFaceSwap(info, characterFaceInfo.getSrcImage(),
							resultBitmap);
				} else {
					runFaceSwap(info, characterFaceInfo.getSrcImage(),
							originalBitmap);
				}
			} else if (info.mCurInfoUse == VideoStickerSwipeFaceInfo.INFO_USE.DECORATION) {
				// Hidden because the new picture's face count is unknown until runDecorationSwap
				// counts it; that method shows the button again when more than one face is found.
				selectFaceButton.setVisibility(View.GONE);
				decorationFaceInfo = info;
				decorationSrcBitmap = decorationFaceInfo.getSrcImage();
				runDecorationSwap(info, decorationSrcBitmap);
			}
		}
	};

	private boolean isIdle = true;
	private int selectedFaceIndex = 0;
	private boolean hintsVisible = false;

	// 初始化本地库
	static {
		// Runs once when the class is loaded, before onCreate builds the FaceSwapper.
		new NativeLibLoader();
	}

	/**
	 * Loads the given bitmap as the engine's source side. When the item carries a face model with
	 * a handle above 0, that model is installed and enabled first; otherwise source-model use is
	 * switched off before loading. A null item leaves the engine untouched.
	 */
	private void configureSceneEngine(VideoStickerSwipeFaceInfo info,
			Bitmap originalBitmap) {
		if (info == null) {
			return;
		}
		if (info.mBaseInfo.hasFaceModel && info.mBaseInfo.faceModel.getHandle() > 0) {
			faceSwapper.setSourceModelEnabled(true);
			faceSwapper.setSourceModel(info.mBaseInfo.faceModel);
			faceSwapper.loadSource(getAssets(), originalBitmap);
		} else {
			faceSwapper.setSourceModelEnabled(false);
			faceSwapper.loadSource(getAssets(), originalBitmap);
		}
	}

	/**
	 * Mirror of configureSceneEngine for the target side: same model test, but the calls are
	 * setTargetModelEnabled, setTargetModel and loadTarget.
	 */
	private void configureFaceEngine(VideoStickerSwipeFaceInfo info,
			Bitmap originalBitmap) {
		if (info == null) {
			return;
		}
		if (info.mBaseInfo.hasFaceModel && info.mBaseInfo.faceModel.getHandle() > 0) {
			faceSwapper.setTargetModelEnabled(true);
			faceSwapper.setTargetModel(info.mBaseInfo.faceModel);
			faceSwapper.loadTarget(getAssets(), originalBitmap);
		} else {
			faceSwapper.setTargetModelEnabled(false);
			faceSwapper.loadTarget(getAssets(), originalBitmap);
		}
	}

	/**
	 * Character swap. The originalBitmap parameter shadows the field and is loaded as the source,
	 * while the field itself is only checked for null. The target side and its selected face must
	 * already be set by switchMode or a face pick. resultBitmapCopy sets the output size; when it
	 * is null, nothing is drawn.
	 */
	private void runFaceSwap(final VideoStickerSwipeFaceInfo faceInfo,
			final Bitmap originalBitmap, final Bitmap resultBitmapCopy) {
		if (faceInfo == null || this.originalBitmap == null) {
			return;
		}
		showProgressDialog();

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					configureSceneEngine(faceInfo, originalBitmap);
					// If the loaded picture has no face, the no-face dialog is queued on the UI
					// thread and the worker stops.
					if (faceSwapper.getSourceFaceCount() <= 0) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dismissProgressDialog();
								showNoFaceDialog(false);
							}
						});
						// In scene mode the user's photo is reloaded as source, so later scene
						// swaps still take their face from it.
						if (sceneMode) {
							faceSwapper.setSourceModelEnabled(false);
							faceSwapper.loadSource(getAssets(), FaceSwapHandleActivity.this.originalBitmap);
						}
						return;
					}
					facesDetected = true;

					// facesDetected was just set, so this hinges on hasFace, set once the
					// current target picture has yielded a face.
					if (hasFace && facesDetected) {
						if (resultBitmapCopy != null) {
							final Bitmap bitmap = Bitmap
									.createBitmap(resultBitmapCopy.getWidth(),
											resultBitmapCopy.getHeight(),
											Bitmap.Config.ARGB_8888);
							// When swap returns false, nothing is posted and the previous image
							// stays on screen.
							if (faceSwapper.swap()) {
								faceSwapper.drawResult(bitmap);
								runOnUiThread(new Runnable() {
										@Override
										public void run() {
											imageView.setImageBitmap(bitmap);
									}
								});
							}

						}
					}
				} catch (Exception e) {

				} finally {
					// Runs after early returns too, so the progress dialog closes on every path. A
					// second dismissal is harmless because dismissProgressDialog checks for null.
					dismissProgressDialog();
				}
			}
		}).start();
	}

	/**
	 * Loads the given picture as the target, then branches on the face count. With 0 faces it
	 * shows the no-face dialog. With more than 1 it shows the picture and the face-pick overlay,
	 * and the user's pick runs the swap. With exactly 1 it swaps at once, provided a source face
	 * was found earlier.
	 */
	private void runDecorationSwap(final VideoStickerSwipeFaceInfo faceInfo,
			final Bitmap originalBitmap) {
		if (faceInfo == null) {
			return;
		}

		showProgressDialog();

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					configureFaceEngine(faceInfo, originalBitmap);
					if (faceSwapper.getTargetFaceCount() <= 0) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dismissProgressDialog();
								showNoFaceDialog(false);
							}
						});
						return;
					}

					// Example: a picture with 3 faces shows the overlay; the engine's target faces
					// are not selected here, so the overlay's buttons do that.
					if (faceSwapper.getTargetFaceCount() > 1) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								imageView.setImageBitmap(originalBitmap);
								selectFaceButton.setVisibility(View.VISIBLE);
								showFaceSelectionOverlay(originalBitmap);
							}
						});
					} else {
						hasFace = true;

						if (hasFace && facesDetected) {
							final Bitmap bitmap = Bitmap.createBitmap(
									originalBitmap.getWidth(),
									originalBitmap.getHeight(),
									Bitmap.Config.ARGB_8888);

							if (faceSwapper.swap()) {
								faceSwapper.drawResult(bitmap);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										imageView.setImageBitmap(bitmap);
									}
								});
							}

						}
					}

				} catch (Exception e) {

				} finally {
					dismissProgressDialog();
				}
			}
		}).start();
	}

	/**
	 * Builds the dialog once and keeps it in noFaceDialog. The finishOnConfirm value is captured
	 * by the listener of the call that built it; the reuse branch only shows the cached dialog.
	 * Pressing the button dismisses it and clears the field, so the next call builds a new dialog
	 * with its own flag.
	 */
	private void showNoFaceDialog(final boolean finishOnConfirm) {
		if (noFaceDialog == null) {
			noFaceDialog = new AlertDialog.Builder(this, R.style.CustomDialog)
					.create();
			// Leaves the screen behind the dialog undimmed.
			noFaceDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			noFaceDialog.setCanceledOnTouchOutside(true);
			noFaceDialog.setCancelable(false);
			noFaceDialog.setCanceledOnTouchOutside(false);
			noFaceDialog.show();
			View view = LayoutInflater.from(this).inflate(
					R.layout.videosticker_dlg_nofindface, null);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// The custom layout replaces the content after show(), sized to fill the dialog
			// window.
			noFaceDialog.setContentView(view, params);

			Button btn = (Button) view.findViewById(R.id.surebutton);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissNoFaceDialog();
					if (finishOnConfirm) {
						FaceSwapHandleActivity.this.finish();
					}
				}
			});
		} else {
			noFaceDialog.show();
		}
	}

	/**
	 * Clearing the field makes the next showNoFaceDialog build a fresh dialog.
	 */
	private void dismissNoFaceDialog() {
		if (noFaceDialog != null) {
			noFaceDialog.dismiss();
			noFaceDialog = null;
		}
	}

	/**
	 * Posted to the UI thread so worker threads may call it. Any open dialog is dismissed first,
	 * so the field only ever refers to the newest one. Cancelling clears the field through
	 * dismissProgressDialog.
	 */
	private void showProgressDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String message = getResources().getString(
						R.string.processing_tip);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				progressDialog = LoadingDialog.show(FaceSwapHandleActivity.this,
						message, true, false,
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								dismissProgressDialog();
							}
						}, false);
			}
		});
	}

	/**
	 * Also posted, so calls from workers run in UI-queue order after an earlier posted show, and
	 * the dialog that show created is the one closed.
	 */
	private void dismissProgressDialog() {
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The progress dismissal is posted and runs after onDestroy returns; the no-face dialog is
		// closed directly.
		dismissProgressDialog();
		dismissNoFaceDialog();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faceswap_handler);

		photoListView = (StaticStickerListView) findViewById(R.id.listviewphoto);
		stickerListView = (StaticStickerListView) findViewById(R.id.listviewsticker);
		imageView = (ImageView) findViewById(R.id.imageview);
		backButton = (Button) findViewById(R.id.backbutton);
		nextButton = (Button) findViewById(R.id.nextbutton);
		selectFaceContent = (FrameLayout) findViewById(R.id.selectfacecontent);
		imageContainer = (FrameLayout) findViewById(R.id.mimagecontainer);
		selectFaceButton = (Button) findViewById(R.id.selectfacebutton);

		backButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		selectFaceButton.setOnClickListener(this);

		photoListView.setListener(stickerSelectListener);
		stickerListView.setListener(stickerSelectListener);

		photoListView.setVisibility(View.VISIBLE);
		stickerListView.setVisibility(View.GONE);
		selectFaceButton.setVisibility(View.GONE);

		selectedGroupId = getIntent().getIntExtra("SELECTED_GROUPID", -1);
		selectedResId = getIntent().getIntExtra("SELECTED_RESID", -1);

		// The path extra is read but its value is not kept.
		getIntent().getStringExtra("SELECTED_BMPPATH");

		// Needs selectedGroupId, so it must come after the extras are read.
		photoListView.initListData(getFaceInfoList());

		imageView.setOnTouchListener(previewTouchListener);
		selectFaceButton.setVisibility(View.GONE);

		// Keeps the mode buttons inactive until the worker's finally sets isIdle back to true.
		isIdle = false;
		sceneMode = true;

		showProgressDialog();

		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap textureBitmap = VideoStickerSwipeFaceInfo
						.getImageByPath("assets/faceswap/logo_faceswap.png");
				// Stores the logo in the FaceSwapResourceManager singleton before any swap runs.
				FaceSwapResourceManager.getInstance().setLogo(textureBitmap);

				// loadDefaultFaceInfo must run first; the line below dereferences
				// decorationFaceInfo. Without a group (-1) its list holds only the gallery entry,
				// so it is skipped and the check below closes the activity.
				if (decorationFaceInfo == null && selectedGroupId != -1) {
					loadDefaultFaceInfo();
				}

				// The user's photo comes from the PhotoManager singleton rather than from the
				// intent.
				originalBitmap = PhotoManager.getInstance().getSourceBitmap();
				if (originalBitmap == null || selectedGroupId == -1) {
					FaceSwapHandleActivity.this.finish();
					return;
				}

				decorationSrcBitmap = decorationFaceInfo.getSrcImage();

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						imageView.setImageBitmap(decorationSrcBitmap);
					}
				});

				// The engine is created on this worker; the list handlers and switchMode all use
				// this one instance afterwards.
				faceSwapper = new FaceSwapper();

				try {
					// The user's photo is loaded as source with no model, because it is not a
					// preset.
					faceSwapper.setSourceModelEnabled(false);
					faceSwapper.loadSource(FaceSwapHandleActivity.this.getAssets(),
							originalBitmap);
					boolean isOk = faceSwapper.getSourceFaceCount() > 0;
					if (!isOk) {
						facesDetected = false;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Passing true closes the activity when the user confirms, since
								// no swap is possible without a source face.
								showNoFaceDialog(true);
							}
						});
						return;
					}
					facesDetected = true;

					if (decorationFaceInfo == null
							|| decorationSrcBitmap == null) {
						return;
					}

					configureFaceEngine(decorationFaceInfo,
							decorationSrcBitmap);

					// 0 target faces shows the no-face dialog, more than 1 shows the overlay, and
					// exactly 1 selects face 0 and swaps into a bitmap the size of the preset
					// picture.
					if (faceSwapper.getTargetFaceCount() > 0) {
						hasFace = true;
						if (faceSwapper.getTargetFaceCount() > 1) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									imageView.setImageBitmap(decorationSrcBitmap);
									selectFaceButton
											.setVisibility(View.VISIBLE);
									showFaceSelectionOverlay(decorationSrcBitmap);
								}
							});
						} else {
							faceSwapper.selectTargetFace(0);
							final Bitmap resultBitmap = Bitmap.createBitmap(
									decorationSrcBitmap.getWidth(),
									decorationSrcBitmap.getHeight(),
									Bitmap.Config.ARGB_8888);

							if (faceSwapper.swap()) {
								faceSwapper.drawResult(resultBitmap);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										imageView
												.setImageBitmap(resultBitmap);
									}
								});
							}
						}
					} else {
						hasFace = false;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showNoFaceDialog(false);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs after every return in the try block, so the busy flag and the dialog
					// are always reset.
					isIdle = true;
					dismissProgressDialog();

				}

			}
		}).start();
	}

	/**
	 * The photo picked for the gallery entry (2312) becomes the picture that the user's face goes into.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != 2312 || data == null || data.getData() == null) {
			return;
		}
		try {
			int maxSize = ScreenSizeHelper.getMaxDecodeSize(-1);
			Bitmap galleryBitmap = BitmapUtils.decodeSampled(getContentResolver().openInputStream(data.getData()),
					getContentResolver().openInputStream(data.getData()), maxSize, maxSize);
			VideoStickerSwipeFaceInfo galleryInfo = new VideoStickerSwipeFaceInfo();
			// No face model, so configureFaceEngine switches target-model use off for this photo.
			galleryInfo.mBaseInfo.hasFaceModel = false;
			// Clears the list highlight, because the new target is not one of the list's items.
			photoListView.setUnselectedAll();
			decorationFaceInfo = galleryInfo;
			decorationSrcBitmap = galleryBitmap;
			runDecorationSwap(galleryInfo, decorationSrcBitmap);
		} catch (Throwable e) {
			StaticFlurryEvent.logException(e);
		}
	}

	/**
	 * Builds the list from the group's presets through withGalleryEntry; loadDefaultFaceInfo
	 * relies on this layout.
	 */
	private ArrayList<VideoStickerSwipeFaceInfo> getFaceInfoList() {
		return StaticStickerListView.withGalleryEntry(StickerRepository.getInstance()
				.getSwipeFaceInfos(selectedGroupId));
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.stickerbutton:

			// Mode buttons act only while isIdle and clear resultBitmap, so the select-face button
			// opens the overlay instead of re-swapping a result from the other mode.
			if (isIdle) {
				resultBitmap = null;
				switchMode(false);
			}
			break;
		case R.id.decorationbutton:

			if (isIdle) {
				resultBitmap = null;
				switchMode(true);
			}
			break;
		case R.id.backbutton:
			finish();
			break;
		case R.id.nextbutton: {
			// Logs the save event tagged with the current mode, then the name of the item in use
			// for that mode.
			if (sceneMode) {
				StaticFlurryEvent.logEventKV("staticSwapSave",
						"staticSwapSaveMode", "SwapMode_scene");
			} else
				StaticFlurryEvent.logEventKV("staticSwapSave",
						"staticSwapSaveMode", "SwapMode_character");

			if (!sceneMode && characterFaceInfo != null)
				UsageTracker.logEvent("SaveImageStaticSwapSelected",
						characterFaceInfo.strName);
			else if (sceneMode && decorationFaceInfo != null)
				UsageTracker.logEvent("SaveImageStaticSwapSelected",
						decorationFaceInfo.strName);

			// Takes whatever bitmap the ImageView shows at click time, so the saved file is the
			// latest swapped result, or the unswapped picture if no swap has been drawn.
			final Bitmap shareBitmap = ((BitmapDrawable) imageView.getDrawable())
					.getBitmap();
			showProgressDialog();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Saving and the media scan run off the UI thread while the progress dialog
					// shows.
					final File file = ImageFileUtils.saveBitmap(shareBitmap);
					ImageFileUtils.scanFile(file.getAbsolutePath(),
							FaceSwapHandleActivity.this);

					final View view = ((ViewGroup) findViewById(android.R.id.content))
							.getChildAt(0);
					// The returned bitmap is dropped; the call is kept for its side effect of
					// caching a blurred half-size screenshot in BitmapCache.
					captureView(view);

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissProgressDialog();

							// The share screen receives the saved file's absolute path.
							Intent intent = new Intent(
									FaceSwapHandleActivity.this,
									NewPhotoShareActivity.class);
							intent.putExtra("image_file_path",
									file.getAbsolutePath());
							intent.putExtra(NewPhotoShareActivity.EXTRA_SHARE_FROM,
									"share_from_mnewactivity");
							intent.putExtra("StartCameraFromShortCut", true);
							startActivity(intent);
							overridePendingTransition(
									R.anim.activity_open_enter, 0);
						}
					});
				}
			}).start();

			break;
		}
		case R.id.selectfacebutton: {
			// With a stored result, that result becomes the new target picture: in scene mode with
			// the current preset's info, in character mode with a fresh item that has no face
			// model. Without one, the overlay is drawn over the current mode's picture.
			if (resultBitmap != null) {
				if (sceneMode) {
					runDecorationSwap(decorationFaceInfo, resultBitmap);
				}

				else {
					VideoStickerSwipeFaceInfo info = new VideoStickerSwipeFaceInfo();
					info.mBaseInfo.hasFaceModel = false;
					runDecorationSwap(info, resultBitmap);
				}
			} else {
				if (sceneMode && decorationSrcBitmap != null) {
					showFaceSelectionOverlay(decorationSrcBitmap);
				} else {
					showFaceSelectionOverlay(originalBitmap);
				}
			}

			break;
		}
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

	/**
	 * Returns at once if the requested mode is already active. Otherwise it hides the select-face
	 * button, marks the screen busy and rebuilds the engine's sides on a worker for the new mode.
	 */
	private void switchMode(boolean decorationMode) {
		if ((sceneMode && decorationMode) || (!sceneMode && !decorationMode)) {
			return;
		}

		selectFaceButton.setVisibility(View.GONE);

		isIdle = false;
		showProgressDialog();
		if (!decorationMode) {
			sceneMode = false;

			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						VideoStickerSwipeFaceInfo faceInfo = characterFaceInfo;

						// In character mode the user's photo becomes the target picture.
						faceSwapper.setTargetModelEnabled(false);
						faceSwapper.loadTarget(getAssets(), originalBitmap);

						// With no face the worker just returns; the finally block still clears the
						// busy state and the dialog.
						if (faceSwapper.getTargetFaceCount() <= 0) {
							hasFace = false;
							return;
						}
						hasFace = true;

						// With exactly one face, that face is selected and the character's
						// picture, if one is chosen, is loaded as source before swapping into a
						// bitmap the size of the user's photo.
						if (faceSwapper.getTargetFaceCount() == 1) {
							faceSwapper.selectTargetFace(0);

							if (characterFaceInfo != null) {
								faceSwapper
										.setSourceModelEnabled(characterFaceInfo.mBaseInfo.hasFaceModel);
								faceSwapper.loadSource(getAssets(),
										characterFaceInfo.getSrcImage());
							}

							if (faceSwapper.getSourceFaceCount() > 0) {
								final Bitmap bitmap = Bitmap.createBitmap(
										originalBitmap.getWidth(),
										originalBitmap.getHeight(),
										Bitmap.Config.ARGB_8888);
								if (faceSwapper.swap()) {
									faceSwapper.drawResult(bitmap);
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											imageView.setImageBitmap(bitmap);
										}
									});
								}
							} else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										dismissProgressDialog();
										showNoFaceDialog(false);
									}
								});
							}
						} else {
							// A face index from an earlier pick is reused when still in range and a
							// character is chosen; otherwise the photo is shown with the face picker.
							// runFaceSwap then starts its own worker and progress dialog.
							if (selectedFaceIndex < faceSwapper.getTargetFaceCount() && characterFaceInfo != null) {
								faceSwapper.selectTargetFace(selectedFaceIndex);
								// runFaceSwap reloads the character as source and draws at the
								// user's photo size, keeping the target index just selected.
								runFaceSwap(characterFaceInfo,
										characterFaceInfo.getSrcImage(),
										originalBitmap);

								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										selectFaceButton
												.setVisibility(View.VISIBLE);
									}
								});
							} else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										imageView.setImageBitmap(originalBitmap);
										showFaceSelectionOverlay(originalBitmap);
										selectFaceButton
												.setVisibility(View.VISIBLE);
									}
								});
							}
						}
					} catch (Exception e) {

					} finally {

						isIdle = true;
						dismissProgressDialog();
					}

				}

			}).start();
		} else {
			sceneMode = true;

			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Picks a preset if none is chosen yet, so the dereference on the next
						// line has an item.
						if (decorationFaceInfo == null) {
							loadDefaultFaceInfo();
						}
						decorationSrcBitmap = decorationFaceInfo.getSrcImage();

						// Scene mode puts the user's photo back as source, since character mode
						// loaded a character there.
						faceSwapper.setSourceModelEnabled(false);
						faceSwapper.loadSource(FaceSwapHandleActivity.this.getAssets(),
								originalBitmap);
						boolean isOk = faceSwapper.getSourceFaceCount() > 0;
						if (!isOk) {
							facesDetected = false;
							return;
						}
						facesDetected = true;

						if (decorationFaceInfo == null
								|| decorationSrcBitmap == null) {
							return;
						}

						configureFaceEngine(decorationFaceInfo,
								decorationSrcBitmap);

						// Same three-way branch on the target face count as in onCreate.
						if (faceSwapper.getTargetFaceCount() > 0) {
							if (faceSwapper.getTargetFaceCount() > 1) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										imageView
												.setImageBitmap(decorationSrcBitmap);
										selectFaceButton
												.setVisibility(View.VISIBLE);
										showFaceSelectionOverlay(decorationSrcBitmap);
									}
								});
							} else {
								faceSwapper.selectTargetFace(0);
								final Bitmap resultBitmap = Bitmap
										.createBitmap(
												decorationSrcBitmap.getWidth(),
												decorationSrcBitmap.getHeight(),
												Bitmap.Config.ARGB_8888);

								if (faceSwapper.swap()) {
									faceSwapper.drawResult(resultBitmap);
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											imageView
													.setImageBitmap(resultBitmap);
										}
									});
								}
							}
						} else {
							hasFace = false;
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showNoFaceDialog(false);
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						isIdle = true;
						dismissProgressDialog();
					}

				}

			}).start();
		}
	}

	/**
	 * Reads the target side's face regions, so a target must already be loaded. A full-size
	 * ImageView is added to selectFaceContent before drawFaceRegions adds one button per face to
	 * the same container, so the buttons are drawn above it. The ImageView's background becomes
	 * the dark mask with holes over the faces. The show animation grows from scale 0 wide and 0.05
	 * high, pivoting at the top centre.
	 */
	private void showFaceSelectionOverlay(final Bitmap originalBitmap) {
		hintsVisible = true;

		final FaceBoundsList regions = new FaceBoundsList();
		faceSwapper.getTargetFaceRegions(regions);

		ImageView iv = new ImageView(FaceSwapHandleActivity.this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);

		selectFaceContent.addView(iv, params);

		final Bitmap bitmap = drawFaceRegions(regions, originalBitmap);

		iv.setScaleType(ImageView.ScaleType.MATRIX);
		ScaleAnimation showAnim = new ScaleAnimation(0.0f, 1.0f, 0.05f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.05f);
		showAnim.setDuration(300);
		selectFaceContent.startAnimation(showAnim);

		if (bitmap != null) {
			overlayView = new View(FaceSwapHandleActivity.this);
			overlayView.setBackgroundColor(getResources().getColor(
					R.color.black_80));
			params.gravity = Gravity.TOP;
			params.width = bitmap.getWidth();
			params.height = bitmap.getHeight();
			iv.setLayoutParams(params);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				iv.setBackground(new BitmapDrawable(getResources(), bitmap));
			} else {
				iv.setBackgroundDrawable(new BitmapDrawable(bitmap));
			}

			selectFaceContent.setVisibility(View.VISIBLE);

			// A press outside every face button closes the overlay and swaps with the last
			// selected face. The listener returns false over a face button, leaving that press
			// unconsumed.
			iv.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						Point pt = new Point((int) event.getX(),
								(int) event.getY());

						boolean faceTouched = false;

						for (int i = 0; i < regions.getCount(); i++) {

							// Tags 0 to count-1 were set on the buttons by drawFaceRegions; their
							// hit rects are in selectFaceContent coordinates.
							View faceView = selectFaceContent.findViewWithTag(i);
							Rect rc = new Rect();
							faceView.getHitRect(rc);

							if (rc.contains(pt.x, pt.y)) {
								faceTouched = true;
								break;
							}
						}

						if (!faceTouched) {
							showProgressDialog();
							new Thread(new Runnable() {
								@Override
								public void run() {
									int faceIndex = 0;
									// The stored index is used only if it is in range; for
									// example, index 5 with 3 faces falls back to face 0.
									if (selectedFaceIndex < faceSwapper.getTargetFaceCount()
											&& selectedFaceIndex >= 0) {
										faceIndex = selectedFaceIndex;
									}

									if (faceSwapper.getTargetFaceCount() > 0) {
										faceSwapper.selectTargetFace(faceIndex);
										// Character mode reloads the character as source and sizes
										// the output from the user's photo. Scene mode reloads the
										// user's photo as source and sizes the output from the
										// overlay's picture parameter, which is the preset picture
										// in scene mode.
										if (!sceneMode) {
											if (characterFaceInfo != null) {
												configureSceneEngine(
														characterFaceInfo,
														characterFaceInfo
																.getSrcImage());
											}
											final Bitmap bitmap = Bitmap
													.createBitmap(
															FaceSwapHandleActivity.this.originalBitmap
																	.getWidth(),
															FaceSwapHandleActivity.this.originalBitmap
																	.getHeight(),
															Bitmap.Config.ARGB_8888);
											if (faceSwapper.swap()) {
												faceSwapper.drawResult(bitmap);
												// Kept so a later select-face press treats this
												// result as the next target picture.
												resultBitmap = bitmap;
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														imageView
																.setImageBitmap(bitmap);
													}
												});
											}
										} else {
											faceSwapper.setSourceModelEnabled(false);
											faceSwapper
													.loadSource(FaceSwapHandleActivity.this
															.getAssets(),
															FaceSwapHandleActivity.this.originalBitmap);

											final Bitmap bitmap = Bitmap
													.createBitmap(
															originalBitmap
																	.getWidth(),
															originalBitmap
																	.getHeight(),
															Bitmap.Config.ARGB_8888);
											if (faceSwapper.swap()) {
												faceSwapper.drawResult(bitmap);
												resultBitmap = bitmap;
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														imageView
																.setImageBitmap(bitmap);
													}
												});
											}
										}

										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												dismissProgressDialog();
											}
										});
									}
								}
							}).start();

							// 从上至下向0缩小
							ScaleAnimation hideAnim = new ScaleAnimation(1.0f,
									0.0f, 1.0f, 0.05f,
									Animation.RELATIVE_TO_SELF, 0.5f,
									Animation.RELATIVE_TO_SELF, 0.05f);
							hideAnim.setDuration(300);
							hideAnim.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {
								}

								@Override
								public void onAnimationRepeat(
										Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									// Removing every child drops the mask and buttons, so the next
									// overlay is rebuilt from fresh regions.
									selectFaceContent.removeAllViews();
									selectFaceContent.setVisibility(View.GONE);
								}
							});
							selectFaceContent.startAnimation(hideAnim);
						}
						return !faceTouched;
					case MotionEvent.ACTION_MOVE:
						return true;
					default:
						return false;
					}
				}

			});
		}
	}

	/**
	 * Builds a screen-sized mask, 80% opaque black, with a rounded hole at each face. It adds a
	 * button and a hint text per face to selectFaceContent, placed where the picture would appear
	 * when fitted centred into the screen width and the screen height minus 100dp. It returns null
	 * only for a null picture.
	 */
	private Bitmap drawFaceRegions(final FaceBoundsList regions, final Bitmap originalBitmap) {
		if (originalBitmap == null)
			return null;

		WindowManager wm = getWindowManager();
		int screenWidth = wm.getDefaultDisplay().getWidth();
		int screenHeight = wm.getDefaultDisplay().getHeight();
		// height is computed from getHeight before the real size overwrites screenHeight, so the
		// fit area uses the default display height less 100dp, while the mask covers the full real
		// screen.
		int height = (int) (screenHeight - dipToPx(100,
				VideoStickerCamApplication.appContext));
		Display display = wm.getDefaultDisplay();
		Point p = new Point();
		try {
			display.getRealSize(p);
			screenWidth = p.x;
			screenHeight = p.y;
		} catch (Exception e) {
			StaticFlurryEvent.logException(e);
		}
		Bitmap result = Bitmap.createBitmap(screenWidth, screenHeight,
				Bitmap.Config.ARGB_8888);

		float scale = screenWidth * 1.0f / originalBitmap.getWidth();
		int ch = originalBitmap.getHeight();
		int cw = originalBitmap.getWidth();

		// Fit-centre choice. Example: screen 1080 wide, fit height 1620, picture 1000x2000. The
		// ratio 0.5 is below 0.667, so scale = 1620/2000 = 0.81, y0 = 0, xc = 810 and x0 = 135.
		if (cw / (ch * 1.0f) < screenWidth / (height * 1.0f)) {
			scale = height * 1.0f / originalBitmap.getHeight();
		}

		float y0 = (height - originalBitmap.getHeight() * scale) / 2.f;
		float xc = originalBitmap.getWidth() * scale;
		float x0 = (screenWidth - xc) / 2.f;
		try {
			Canvas canvas = new Canvas(result);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStrokeWidth(4);
			// 0.8 of 255 truncates to 204.
			int alpha = (int) (0.8 * 255);
			paint.setARGB(alpha, 0, 0, 0);
			// The background is filled before any xfermode is set; each later drawRoundRect uses
			// CLEAR and erases pixels to make a hole.
			canvas.drawRect(0, 0, screenWidth, screenHeight, paint);

			for (int i = 0; i < regions.getCount(); i++) {
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

				FaceBounds fb = regions.get(i);

				final Button btn = new Button(FaceSwapHandleActivity.this);
				// The Integer tag is how both touch handlers find this button again through
				// findViewWithTag.
				btn.setTag(i);
				FrameLayout.LayoutParams btnParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				// Face bounds in picture pixels are mapped to screen pixels by scale plus the
				// x0/y0 offset; the hole drawn below uses the same rectangle.
				btnParams.width = (int) (fb.getWidth() * scale);
				btnParams.height = (int) (fb.getHeight() * scale);
				btnParams.leftMargin = (int) (fb.getLeft() * scale + x0);
				btnParams.topMargin = (int) (fb.getTop() * scale + y0);

				selectFaceContent.addView(btn);
				btn.setBackgroundResource(R.drawable.broken_line_rounded_rectangle);
				btn.setLayoutParams(btnParams);
				// Marks the face picked last time.
				btn.setSelected(i == selectedFaceIndex);

				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// hintsVisible is set true by showFaceSelectionOverlay before these
						// buttons exist, so a click always starts a swap, even on the face already
						// selected.
						if (selectedFaceIndex != ((Integer) v.getTag())
								|| hintsVisible) {
							selectedFaceIndex = ((Integer) v.getTag());

							// Every tag from 0 to count-1 must have a matching view, or faceView is null
							// here.
							for (int j = 0; j < regions.getCount(); j++) {
								View faceView = selectFaceContent.findViewWithTag(j);
								faceView.setSelected(false);
							}

							v.setSelected(true);

							showProgressDialog();
							new Thread(new Runnable() {
								@Override
								public void run() {
									// Scene mode reloads the user's photo as source so the swap
									// uses the user's face even if a character was loaded there
									// earlier. Here originalBitmap is drawFaceRegions' parameter,
									// the picture the overlay covers, which sets the output size.
									faceSwapper.selectTargetFace(selectedFaceIndex);

									if (!sceneMode) {
										if (characterFaceInfo != null) {
											configureSceneEngine(
													characterFaceInfo,
													characterFaceInfo
															.getSrcImage());
										}

										final Bitmap bitmap = Bitmap
												.createBitmap(
														originalBitmap
																.getWidth(),
														originalBitmap
																.getHeight(),
														Bitmap.Config.ARGB_8888);
										if (faceSwapper.swap()) {
											faceSwapper.drawResult(bitmap);
											resultBitmap = bitmap;
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													imageView
															.setImageBitmap(bitmap);
												}
											});
										}
									} else {
										faceSwapper.setSourceModelEnabled(false);
										faceSwapper.loadSource(
												FaceSwapHandleActivity.this
														.getAssets(),
												FaceSwapHandleActivity.this.originalBitmap);

										final Bitmap bitmap = Bitmap
												.createBitmap(
														originalBitmap
																.getWidth(),
														originalBitmap
																.getHeight(),
														Bitmap.Config.ARGB_8888);
										if (faceSwapper.swap()) {
											faceSwapper.drawResult(bitmap);
											resultBitmap = bitmap;
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													imageView
															.setImageBitmap(bitmap);
												}
											});
										}
									}
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											dismissProgressDialog();
										}
									});
								}
							}).start();
						}

						// 从上至下向0缩小
						ScaleAnimation hideAnim = new ScaleAnimation(1.0f,
								0.0f, 1.0f, 0.05f,
								Animation.RELATIVE_TO_SELF, 0.5f,
								Animation.RELATIVE_TO_SELF, 0.05f);
						hideAnim.setDuration(300);
						hideAnim.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								selectFaceContent.removeAllViews();
								selectFaceContent.setVisibility(View.GONE);
							}
						});
						selectFaceContent.startAnimation(hideAnim);
					}
				});

				// One hint is added per face, all at the same bottom position; they stay hidden
				// unless hintsVisible is set.
				final TextView hintText = new TextView(
						FaceSwapHandleActivity.this);
				FrameLayout.LayoutParams hintParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				hintParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
				// 140dp converted to pixels, minus 50 pixels.
				hintParams.bottomMargin = DensityUtils.dip2px(FaceSwapHandleActivity.this, 140) - 50;
				selectFaceContent.addView(hintText, hintParams);
				hintText.setText(R.string.selected_a_face_to_makeup);
				hintText.setBackgroundResource(R.drawable.select_face_text_circle_bg);
				hintText.setLayoutParams(hintParams);
				if (!hintsVisible) {
					hintText.setVisibility(View.GONE);
				}

				RectF oval = new RectF();
				oval.left = btnParams.leftMargin;
				oval.top = btnParams.topMargin;
				oval.right = btnParams.leftMargin + btnParams.width;
				oval.bottom = btnParams.topMargin + btnParams.height;
				// Erases a rounded hole with 5-pixel corners exactly under the face button.
				canvas.drawRoundRect(oval, 5, 5, paint);
			}

		} catch (Exception e) {
			StaticFlurryEvent.logException(e);
		} catch (OutOfMemoryError e) {
			StaticFlurryEvent.logException(e);
		}

		return result;
	}

	private View overlayView;

	/**
	 * Scales by densityDpi over the 160 dpi baseline; for example, 100dp at 480 dpi gives 300
	 * pixels.
	 */
	public static float dipToPx(float dip, Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dip * (dm.densityDpi / 160.0f);
	}

	/**
	 * Prefers the list item whose resId matches selectedResId, then falls back to a random preset.
	 * It runs on worker threads, so the list highlight is posted to the UI thread.
	 */
	private void loadDefaultFaceInfo() {
		ArrayList<VideoStickerSwipeFaceInfo> infoList = getFaceInfoList();

		if (selectedResId > 0) {
			for (int i = 0; i < infoList.size(); i++) {
				VideoStickerSwipeFaceInfo info = infoList.get(i);
				if (info.resId == selectedResId) {
					decorationFaceInfo = info;
					break;
				}
			}
		}

		if (decorationFaceInfo == null) {
			// Math.random() is in [0, 1), so index is 0..size-1, and 0 is bumped to 1. Index 0 (the
			// gallery entry) is never chosen, and the list needs at least two entries. With 5
			// entries, index 1 is picked 40% of the time.
			int index = (int) (infoList.size() * Math.random());
			if (index == 0)
				index++;
			decorationFaceInfo = infoList.get(index);
		}

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				photoListView.setItemSelect(decorationFaceInfo);
			}
		});
	}

	/**
	 * Draws the view into a bitmap of its current size, then caches a half-size, blurred copy
	 * under "screenshot". If the view has zero width or height, createBitmap throws, the error is
	 * swallowed and null is returned with nothing cached.
	 */
	private Bitmap captureView(View v) {
		Bitmap bitmap = null;
		try {
			bitmap = Bitmap
					.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			v.draw(canvas);

			Bitmap screenshot = BitmapUtils.scale(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
			screenshot = BitmapUtils.blur(screenshot, 50);
			BitmapCache.getInstance().put("screenshot", screenshot);

		} catch (Throwable e) {
		}
		return bitmap;
	}
}
