/*
 * Shows a just-captured video or photo, lets the user lay text over it, and passes the result to
 * NewPhotoShareActivity. The "movie_name" extra selects video mode, where the clip loops in a
 * BeautyVideoView; without it, the bitmap at "capturephotopath" is shown instead. On share, any
 * text from the compose view is drawn into a bitmap. In video mode that bitmap is handed to
 * startExport, and the exported video track is then muxed with the source's audio. A main-thread
 * Handler carries the off-thread mux result back to the UI. A global-layout listener watches the
 * soft keyboard and slides the text input above it.
 */
package com.brinedor.beautyui.gpuimage.sample.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coremedia.iso.boxes.Container;
import com.brinedor.ad.StaticFlurryEvent;
import com.brinedor.appInfo.FDeviceInfos;
import com.brinedor.beautyui.other.BeautyVideoView;
import com.brinedor.fotobeauty.NewPhotoShareActivity;
import com.brinedor.selfieplus.application.VideoStickerCamApplication;
import com.brinedor.snapfilters.R;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import jp.co.cyberagent.android.gpuimage.export.AspectFrameLayout;
import jp.co.cyberagent.android.gpuimage.grafika.video.export.VideoProcessActivity;

import unnamed.AnimationBuilder;
import unnamed.AppConfig;
import unnamed.DensityUtils;
import unnamed.HomeButtonTracker;
import unnamed.ImageFileUtils;
import unnamed.LoadingDialog;
import unnamed.MediaRecorderWrapper;
import unnamed.Overlay;
import unnamed.PrefsHelper;
import unnamed.ViewAnimationFactory;

/**
 * Also receives touches on the video surface so that tapping the video dismisses text editing.
 */
public class ActivityMediaPlayerNew extends VideoProcessActivity implements View.OnClickListener, BeautyVideoView.VideoViewTouchListener {

	private final String logTag = "ActivityMediaPlayerTest";
	private AspectFrameLayout viewContainer;
	private BeautyVideoView videoView = null;
	private FrameLayout playerTitleBar;
	private ImageView backButton;
	private ImageView addTextButton;
	private Button shareButton;
	private FrameLayout addTextContainer;

	/**
	 * Bound to videoView in onCreate; onPause sends it a media-pause key rather than calling the
	 * view directly.
	 */
	MediaController mediaController;
	private String moviePath;
	private CustomShareUtil.EnumRecentShare recentShare;

	/**
	 * Set in onCreate from whether a movie path was supplied, and read by onPause and the share
	 * button to choose the video or photo path.
	 */
	private boolean isPhotoMode;
	private String photoPath;
	private ImageView photoCaptureView;
	private Bitmap  photoBitmap;
	private Uri photoUri;
	private View shareContainer;
	private final String recentSharePrefKey = "PlayerRecentShare";
	private LoadingDialog progressDialog;
	private final String addTextTipKey = "NEED_SHOW_ADDtextTIP";


	/**
	 * Created as a field during activity construction on the main thread, so handleMessage runs
	 * there. This lets the writer thread's 2 (success) and -2 (failure) messages, and the -2 of a
	 * failed export, touch the dialog and start activities.
	 */
	private Handler muxHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				case 2:
					File vf = new File(outputPath);
					if (vf.exists()){
						vf.delete();
					}
					ImageFileUtils.scanFile(mergedVideoPath, VideoStickerCamApplication.appContext);
					shareVideo(mergedVideoPath);
					break;
				case -2:
					Log.e(logTag,"movie mux failed ~~~");
					dismissProcessingDialog();
				default:
					break;
			}
		}
	};

	/**
	 * Preview width divided by height: 0.75 and 1.0 get their own layouts in setupPreviewLayout,
	 * and any other value takes the full-size branch.
	 */
	public float captureRatio = 0.75f;

	@SuppressWarnings("ResourceType")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_test_media_player_new);

		shareContainer = findViewById(R.id.videosharecontainer);
		viewContainer = (AspectFrameLayout)findViewById(R.id.view_container);
		videoView = (BeautyVideoView)findViewById(R.id.vvcameracapture);
		shareButton = (Button)findViewById(R.id.shareButton);
		addTextContainer = (FrameLayout)findViewById(R.id.addtextcontainer);
		backButton = (ImageView)findViewById(R.id.img_back_movie);
		addTextButton = (ImageView)findViewById(R.id.addtextbutton);
		playerTitleBar = (FrameLayout)findViewById(R.id.player_frame_bar_title);
		photoCaptureView = (ImageView)findViewById(R.id.photocapture);

		CustomShareUtil.getInstance().init(getApplicationContext());
		recentShare =
				CustomShareUtil.getInstance().getRecentShare(recentSharePrefKey);


		addTextButton.setOnClickListener(this);
		videoView.setVideoViewTouchListener(this);
		backButton.setOnClickListener(this);
	    shareButton.setOnClickListener(this);
		mediaController = new MediaController(this);
		mediaController.setMediaPlayer(videoView);
		photoCaptureView.setOnClickListener(this);

		Bundle bundle = getIntent().getExtras();
		moviePath = bundle.getString("movie_name");

		// A missing extra keeps the 4:3 default.
		captureRatio = bundle.getFloat("CAPTURE_RADIO", 0.75f);

		viewContainer.addView(container);


		setupPreviewLayout();

		if ( moviePath != null) {
			isPhotoMode = false;
			File file = new File(moviePath);
			if(file.exists()) {
				videoView.setVideoPath(file.getAbsolutePath());
				videoView.requestFocus();
				// Looping is set once the player is prepared, so the preview replays until
				// playback is stopped in onDestroy.
				videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						mp.setLooping(true);
					}
				});
			}

			photoCaptureView.setVisibility(View.GONE);
			videoView.setVisibility(View.VISIBLE);
			shareContainer.setVisibility(View.VISIBLE);

		}else {

			// Photo mode decodes the whole file on the main thread, and the decoded bitmap is also
			// the base for the text-composited copy made when sharing.
			isPhotoMode = true;

			photoCaptureView.setVisibility(View.VISIBLE);
			videoView.setVisibility(View.GONE);
			shareContainer.setVisibility(View.VISIBLE);

			photoPath = bundle.getString("capturephotopath");
			photoBitmap = BitmapFactory.decodeFile(photoPath);
			photoUri = Uri.fromFile(new File(photoPath));
			// A file that fails to decode leaves the image view empty; sharing then falls back to
			// photoUri because photoBitmap stays null.
			if (photoBitmap != null){
				photoCaptureView.setImageBitmap(photoBitmap);
			}
		}

		// Must run before setupViews and before any click, because it looks up videoTextView and
		// videoEditText, which the share and add-text handlers dereference.
		setupKeyboardListeners();
		setupViews();
	}

	/**
	 * The tip defaults to shown; only the end of the fade or hideAddTextTip stores false, so it
	 * keeps reappearing until one of them completes.
	 */
	public void setupViews(){
		boolean needShowAddTextTip = PrefsHelper.getBoolean(this,addTextTipKey,true);
		if (needShowAddTextTip){
			addTextContainer.setVisibility(View.VISIBLE);
			// Waits 1.5 s, pulses twice over 1.5 s each, then fades out over 1 s before the end
			// listener hides it and records that it was seen.
			ViewAnimationFactory.animate(new View[]{addTextContainer})
					.pulse()
					.duration(1500L)
					.repeatCount(2)
					.startDelay(1500L)
					.thenAnimate(new View[]{addTextContainer})
					.alpha(1,0)
					.duration(1000L)
					.onEnd(new AnimationBuilder.AnimationEndListener() {
						@Override
						public void onAnimationEnd() {
							PrefsHelper.putBoolean(ActivityMediaPlayerNew.this,addTextTipKey,false);
							addTextContainer.setVisibility(View.GONE);
						}
					})
					.start();

			addTextContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideAddTextTip();
				}
			});

		}else {
			addTextContainer.setVisibility(View.GONE);
		}

	}

	/**
	 * The 0.8 alpha check skips the short fade once the long animation is already fading the tip
	 * out, since its own end listener will hide it.
	 */
	private void hideAddTextTip(){
		if (addTextContainer.getVisibility() == View.VISIBLE && addTextContainer.getAlpha() >= 0.8f){
			PrefsHelper.putBoolean(this,addTextTipKey,false);
			ViewAnimationFactory.animate(new View[]{addTextContainer})
					.alpha(1,0)
					.duration(300L)
					.onEnd(new AnimationBuilder.AnimationEndListener() {
						@Override
						public void onAnimationEnd() {
							addTextContainer.setVisibility(View.GONE);
						}
					})
					.start();
		}
	}


	@Override
	protected void onResume() {
		super.onResume();

		// Brightness 0.7 applies only to this window while it is shown and is set again on every
		// resume.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.screenBrightness = 0.7f;
		getWindow().setAttributes(params);
		StaticFlurryEvent.onFlurryPageView();
		if (videoView == null){
			return;
		}

		// Restarts the looping preview each time the activity returns to the foreground.
		videoView.start();
	}

	@Override
	protected void onPause() {
		// media player pause
		try {
			KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE);
			// Photo mode never gives the video view a path, so the pause key is sent only in video
			// mode.
			if (null!=mediaController&&!isPhotoMode){
				mediaController.dispatchKeyEvent(event);
			}
		} catch (Exception e) {
			e.printStackTrace();
			StaticFlurryEvent.logException(e);
			Log.e(logTag, "media player onPause Exception......");
		}

		super.onPause();
	}


	@Override
	protected void onDestroy() {

		// Stops playback and drops any open processing dialog before teardown so neither outlives
		// the activity.
		if (videoView != null) {
			videoView.stopPlayback();
		}
		dismissProcessingDialog();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

		// When no movie path is set, the photo path takes its place so the share branches have a
		// non-null path; with neither path set, every click, back included, is ignored.
		if (moviePath == null){
			if (photoPath != null){
				moviePath = photoPath;

			}else {
				return;
			}
		}

		switch (v.getId()) {

			case R.id.btn_faceimage_del:
				deletePhoto();
				break;

			case R.id.btn_faceimage_save:
				startCameraShare();
				break;
			case R.id.img_back_movie:
				finish();
				break;
			case R.id.shareButton:{
				// Null means no text was added, so the untouched video or photo is shared; so is a
				// photo that could not be decoded.
				Bitmap composeBitmap = captureComposeBitmap();
				if (!isPhotoMode){

					if (composeBitmap != null) {
						showProcessingDialog();
						addTextToVideo(composeBitmap,moviePath);
						HomeButtonTracker.logEvent("Video_AddText","videohastext");
					}else {
						shareVideo(moviePath);
						HomeButtonTracker.logEvent("Video_AddText","videonotext");
					}

				}else {

					// The composite needs both a text bitmap and a decoded photo; it runs on a
					// worker thread because copying, drawing and saving a full-size bitmap would
					// block the UI.
					if (composeBitmap != null && photoBitmap != null) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								// A mutable ARGB_8888 copy keeps the displayed photoBitmap
								// unchanged while the text is drawn onto the copy.
								Bitmap pbitmap = photoBitmap.copy(Bitmap.Config.ARGB_8888, true);
								Canvas canvas = new Canvas(pbitmap);
								// The text bitmap is stretched to fill the whole photo, so a
								// 1080×1440 text view drawn on a 3000×4000 photo is scaled by
								// about 2.78 on both axes.
								canvas.drawBitmap(composeBitmap, new Rect(0, 0, composeBitmap.getWidth(), composeBitmap.getHeight()), new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), new Paint());
								File file = ImageFileUtils.saveBitmap(pbitmap);
								ImageFileUtils.scanFile(file.getAbsolutePath(), ActivityMediaPlayerNew.this);
								final Uri uri = Uri.fromFile(file);
								// The share activity is started back on the UI thread once the
								// saved file has been scanned.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										sharePhoto(uri.toString());
									}
								});
							}
						}).start();
						HomeButtonTracker.logEvent("Video_AddText","photoaddtext");
					} else {
						sharePhoto(photoUri.toString());
						HomeButtonTracker.logEvent("Video_AddText","photonotext");
					}
				}
			}
				break;
			case R.id.addtextbutton:
				// Advances the text style first; hiding the tip afterwards still runs because it
				// only checks the tip's own visibility and alpha.
				switchTextState();
				hideAddTextTip();
				break;
			case R.id.photocapture:
				DensityUtils.hideSoftKeyboard(this);
				break;
			default:
				break;
		}
	}

	/**
	 * Closes any processing dialog before leaving, which covers both the direct share and the one
	 * reached after muxing.
	 */
	private void shareVideo(String path) {

		dismissProcessingDialog();

		Intent intent = new Intent(ActivityMediaPlayerNew.this, NewPhotoShareActivity.class);
		intent.putExtra("ISSHAREVIDEO", true);
		intent.putExtra("VideoFilePath", path);
		startActivity(intent);

	}

	private void sharePhoto(String photoPath){
		dismissProcessingDialog();
		Intent intent = new Intent(ActivityMediaPlayerNew.this, NewPhotoShareActivity.class);
		intent.putExtra("PhotoShareActivity_ToShareImageUri", photoPath);
		startActivity(intent);
	}

	/**
	 * Written on the UI thread before muxing begins and read by muxHandler on success, so it must
	 * be set before muxAudioVideo runs.
	 */
	private String mergedVideoPath;

	/**
	 * The text bitmap goes to startExport as an overlay; the callbacks below report progress,
	 * errors and completion, and only onMuxCompleted continues toward sharing.
	 */
	private void addTextToVideo(Bitmap bitmap, final String moviePath){
		Overlay overlay = new Overlay();
		overlay.bitmap = bitmap;
		startExport(VideoStickerCamApplication.appContext,moviePath,overlay,new MediaRecorderWrapper.MuxerCallback() {
			@Override
			public void onError(String err) {
				Log.e(logTag, "export failed: " + err);
				// Errors are forwarded as -2 so the dialog is dismissed on the main thread through
				// muxHandler.
				muxHandler.sendEmptyMessage(-2);
			}

			@Override
			public void onMuxCompleted(boolean isrvs) {

				// Resets the export progress and recording flag before the audio mux starts.
				startOffset = 0;
				recording = false;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The merged file's name is a fresh output name with ".mp4" replaced by
						// "-text.mp4", for example "clip.mp4" becomes "clip-text.mp4"; an existing
						// file of that name is deleted first.
						File destFile = new File(VideoProcessActivity.getOutputDir(getApplicationContext()).toString(), VideoProcessActivity.createOutputFileName().replace(".mp4", "-text.mp4"));
						if (destFile.exists()){
							destFile.delete();
						}
						mergedVideoPath = destFile.toString();
						muxAudioVideo(moviePath,outputPath,mergedVideoPath);
					}
				});

			}

			@Override
			public void onProgress(int percent) {
				Log.e(logTag,"percent = " + percent);
				// Keeps startOffset equal to the most recent percentage reported.
				if(startOffset!=percent){
					startOffset = percent;
				}
			}

			@Override
			public void onEncodeFinished(String video) {
				// The writer may be null, so it is stopped only when present once encoding
				// finishes.
				if(null!= movieWriter){
					movieWriter.stop();
				}
			}

			@Override
			public void onRequestRender() {
				// The resume is queued through queueGlEvent instead of being called directly from
				// this callback.
				ActivityMediaPlayerNew.this.queueGlEvent(new Runnable() {
					@Override
					public void run() {
						player.resume();
					}
				});
			}
		} );
	}

	/**
	 * Audio is taken from the original recording and video from the text-overlaid export; the
	 * third parameter, the merged destination, shadows the outputPath field that muxHandler
	 * deletes after success.
	 */
	private void muxAudioVideo(final String moviePath, final String videoPath, final String outputPath){
		final Movie outMovie = new Movie();
		final File sourceFile = new File(moviePath);
		final File videoFile = new File(videoPath);
		try {
			FileDataSourceImpl dataSource = new FileDataSourceImpl(sourceFile);
			FileDataSourceImpl videoDataSource = new FileDataSourceImpl(videoFile);
			// Both sources are rewound to the start before MovieCreator parses them.
			dataSource.position(0);
			videoDataSource.position(0);

			// Parsing happens on the calling thread, which is the UI thread when reached from
			// onMuxCompleted; only the write below runs on a worker thread.
			final Movie sourceMovie = MovieCreator.build(dataSource);
			final Movie videoMovie = MovieCreator.build(videoDataSource);

			for (Track track:sourceMovie.getTracks()){
				if ("soun".equals(track.getHandler())){
					// Keeps audio samples from index 0 up to size minus 12, so a track of 500
					// samples is cropped with an end index of 488 and the last 12 are dropped.
					long diff = track.getSamples().size() - 12;
					CroppedTrack croppedAudioTrack = new CroppedTrack(track, 0, diff);
					outMovie.addTrack(croppedAudioTrack);
				}
			}

			for (Track track:videoMovie.getTracks()){
				// Only tracks with the "vide" handler are copied from the export, so audio in that
				// file is not added again.
				if ("vide".equals(track.getHandler())){
					outMovie.addTrack(track);
				}
			}


		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			muxHandler.sendEmptyMessage(-2);
			return;
		} catch (IOException e1) {
			e1.printStackTrace();
			muxHandler.sendEmptyMessage(-2);
			return;
		}catch (Exception ex){
			if(AppConfig.isExceptionReportEnabled()){
				StaticFlurryEvent.logException(ex);
			}
			ex.printStackTrace();
			muxHandler.sendEmptyMessage(-2);
			return;
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				FileOutputStream outputStream =null;
				try {
					Log.d(logTag, "音视频合并线程启动...");
					// The destination is opened without append, so any earlier content is
					// overwritten.
					outputStream = new FileOutputStream(new File(outputPath), false);
					FileChannel fileChannel = outputStream.getChannel();
					// DefaultMp4Builder turns the combined track list into a container that is
					// written straight into the file channel.
					Container mp4 = new DefaultMp4Builder().build(outMovie);
					mp4.writeContainer(fileChannel);
					fileChannel.close();
					// Reported as 2 only after the channel is closed, so the handler scans and
					// shares a finished file.
					muxHandler.sendEmptyMessage(2);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					muxHandler.sendEmptyMessage(-2);
				} catch (IOException ee) {
					ee.printStackTrace();
					muxHandler.sendEmptyMessage(-2);
				}catch (Exception ex){
					if(AppConfig.isExceptionReportEnabled()){
						StaticFlurryEvent.logException(ex);
					}
					ex.printStackTrace();
					muxHandler.sendEmptyMessage(-2);
				}
			}
		}).start();

	}

	/**
	 * Returns null when there is no compose view, when it has not been laid out with a positive
	 * size, or when the edit text is empty. Otherwise it draws the view into an ARGB_8888 bitmap
	 * of the view's own size.
	 */
	private Bitmap captureComposeBitmap(){
		if (videoTextView == null){
			return null;
		}
		Bitmap bitmap = null;
		if( videoTextView.getWidth() <= 0 || videoTextView.getHeight() <= 0){
			return null;
		}
		if (videoEditText.getText().length() == 0){
			return null;
		}

		bitmap = Bitmap.createBitmap(videoTextView.getWidth(), videoTextView.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		videoTextView.draw(canvas);

		return bitmap;
	}

	/**
	 * The media scan after the delete lets the gallery drop the removed photo before the screen
	 * closes.
	 */
	private void deletePhoto(){
		deleteFile(new File(photoPath));
		ImageFileUtils.scanFile(photoPath,this);
		finish();
	}
	/**
	 * Passes the photo's path with share-source and shortcut extras, and opens the share screen
	 * with a custom enter animation.
	 */
	private void startCameraShare(){
		Intent intent = new Intent(this, NewPhotoShareActivity.class);
		intent.putExtra("image_file_path", photoPath);
		intent.putExtra(NewPhotoShareActivity.EXTRA_SHARE_FROM,"share_from_mnewactivity");
		intent.putExtra("StartCameraFromShortCut", true);
		startActivity(intent);
		overridePendingTransition(R.anim.activity_open_enter, 0);
	}

	/**
	 * Posted so that it runs after the first layout pass, when viewContainer has a real width and
	 * height to compute from.
	 */
	private void setupPreviewLayout() {
		viewContainer.post(new Runnable() {
			@Override
			public void run() {

				int width = viewContainer.getWidth();
				int height = viewContainer.getHeight();
				// Height follows the ratio; for example, width 1080 at 0.75 gives 1440, and at 1.0
				// gives 1080.
				int fixHeight = (int) ((float) width / captureRatio);
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewContainer.getLayoutParams();
				// Bottom gravity plus a bottom margin of container height minus preview height
				// pushes the preview toward the top of the screen.
				layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
				layoutParams.height = fixHeight;

				// Square capture fixes the export size at 480×480 and leaves a 50 dp strip above
				// the preview, which is why the icons switch to their gray versions.
				if(captureRatio == 1.0f){
					videoHeight = videoWidth = 480;
					layoutParams.bottomMargin =  height - DensityUtils.dip2px(ActivityMediaPlayerNew.this, 50.0f)- fixHeight;
					backButton.setImageResource(R.drawable.icon_videocap_back_gray);
					addTextButton.setImageResource(R.drawable.icon_video_addtext_gray);
				}else if (captureRatio == 0.75f){
					backButton.setImageResource(R.drawable.icon_videocap_back_white);
					addTextButton.setImageResource(R.drawable.icon_video_addtext_white);
					layoutParams.bottomMargin =  height - fixHeight;
				}else {
					videoWidth = width;
					videoHeight = height;
					backButton.setImageResource(R.drawable.icon_videocap_back_white);
					addTextButton.setImageResource(R.drawable.icon_video_addtext_white);
					layoutParams.bottomMargin =  height - fixHeight;
				}

				layoutParams.width = width;
				viewContainer.setLayoutParams(layoutParams);
				// The compose view is given the preview's final height and width so its text items
				// match the resized preview.
				videoTextView.addTieZhiWithInfo("", fixHeight, width);
				videoTextView.updateItemViewSelected();

			}
		});
	}

	/**
	 * Removes a directory's contents depth first before the directory itself, since a non-empty
	 * directory cannot be deleted; a missing path does nothing.
	 */
	public  void deleteFile(File file){
		if (file.exists()){
			if (file.isFile()){
				file.delete();
			}else if (file.isDirectory()){
				File[] files = file.listFiles();
				for (int i=0 ;i < files.length;i++){
					deleteFile(files[i]);
				}
			}
			file.delete();
		}
	}

	@Override
	public void onVideoViewTouched() {
		videoEditText.clearFocus();
		DensityUtils.hideSoftKeyboard(this);

	}

	/**
	 * Distance the input slides up when the keyboard opens, worked out in the layout listener.
	 */
	private float keyboardHeight = 0;
	/**
	 * Keeps repeated layout passes from starting the show or hide animation more than once.
	 */
	private boolean keyboardShown = false;
	/**
	 * True while a slide is running; the layout listener returns early then so a second slide does
	 * not start mid-animation.
	 */
	private boolean keyboardAnimating = false;
	private RelativeLayout keyboardBottomContainer;
	private EditText videoEditText;
	private EditText textEditor;
	private VideoTextComposeView videoTextView;

	/**
	 * Binds the text views, keeps the input text mirrored into the compose view, and sets up
	 * keyboard detection.
	 */
	private void setupKeyboardListeners(){

		keyboardBottomContainer = (RelativeLayout)findViewById(R.id.keyboard_bottom_contianer);
		videoEditText = (EditText)findViewById(R.id.videoedittext);
		videoTextView = (VideoTextComposeView)findViewById(R.id.freetextview);
		textEditor = (EditText)findViewById(R.id.textEditor);
		keyboardBottomContainer.setVisibility(View.VISIBLE);
		videoTextView.setVisibility(View.GONE);
		videoTextView.setMlistener(new VideoTextComposeView.TextComposeListener() {
			@Override
			public void onTextEditRequested(VideoTextComposeView.VideoTextState curState) {
				showTextEditor();
			}

			@Override
			public void onHideKeyboard() {
				DensityUtils.hideSoftKeyboard(ActivityMediaPlayerNew.this);
			}
		});

		// Done or a bare Enter on either editor only closes the keyboard, and the event is
		// consumed so no newline is added.
		textEditor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL){
					DensityUtils.hideSoftKeyboard(ActivityMediaPlayerNew.this);
					return true;
				}
				return false;
			}
		});

		videoEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL){
					DensityUtils.hideSoftKeyboard(ActivityMediaPlayerNew.this);
					return true;
				}
				return false;
			}
		});

		videoEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit is copied to the compose view, so the bitmap made at share time
				// always matches the typed text.
				videoTextView.setVideoText(videoEditText.getText().toString());
			}
		});

		keyboardBottomContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				keyboardBottomContainer.getWindowVisibleDisplayFrame(r);
				DisplayMetrics metrics = getResources().getDisplayMetrics();
				// 让原始的高度，和 (rect.bottom - rect.top) 第一次得到的有差值
				final int heightDifference =  metrics.heightPixels - (r.bottom - r.top);
				// Any positive difference counts as the keyboard opening, and exactly zero as
				// closing.
				Log.e(logTag,"heightDifference : " + heightDifference );
				if (keyboardAnimating) return;
				if (heightDifference > 0 && !keyboardShown){
					keyboardShown = true;
					FDeviceInfos.adjustForSoftKeyboard(ActivityMediaPlayerNew.this);
					// Subtracts the preview's bottom margin and the input's current margin; for
					// example, a difference of 900 with margins of 200 and 100 slides the input up
					// 600.
					keyboardHeight = heightDifference - ((FrameLayout.LayoutParams)viewContainer.getLayoutParams()).bottomMargin - getKeyboardBottomParams().bottomMargin;
					videoEditText.setVisibility(View.VISIBLE);
					videoTextView.setVisibility(View.GONE);
					// The slide moves only the drawing, so the layout change is made once the
					// animation ends.
					Animation animation = new TranslateAnimation(0,0,0,-keyboardHeight);
					animation.setDuration(300);
					animation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							keyboardAnimating = true;
						}

						// Swaps the translation for a real bottom margin of the difference minus
						// the preview margin, then clears the animation so the view does not jump
						// twice.
						@Override
						public void onAnimationEnd(Animation animation) {
							((RelativeLayout.LayoutParams)videoEditText.getLayoutParams()).bottomMargin = heightDifference  - ((FrameLayout.LayoutParams)viewContainer.getLayoutParams()).bottomMargin;
							videoEditText.requestLayout();
							videoEditText.clearAnimation();
							keyboardAnimating = false;
							videoEditText.requestFocus();
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}
					});
					videoEditText.startAnimation(animation);

				}else if ( heightDifference == 0 && keyboardShown){
					keyboardShown = false;
					float offset = videoTextView.getNoscaleViewParams().bottomMargin  - getKeyboardBottomParams().bottomMargin;
					if ( videoTextView.getmCurstate() == VideoTextComposeView.VideoTextState.FreeText){
						offset = videoTextView.getNeedscaleViewParams().bottomMargin  - getKeyboardBottomParams().bottomMargin;
					}
					Animation animation = new TranslateAnimation(0,0,0,-offset);
					animation.setDuration(300);
					animation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							keyboardAnimating = true;
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							keyboardAnimating = false;
							videoEditText.setVisibility(View.GONE);
							// An empty input resets the style to Default, which keeps the compose
							// view hidden and makes the share path treat the media as having no
							// text.
							if (videoEditText.getText().length() == 0){
								videoTextView.setmCurstate(VideoTextComposeView.VideoTextState.Default);
							}
							if( videoTextView.getmCurstate() != VideoTextComposeView.VideoTextState.Default){
								videoTextView.setVisibility(View.VISIBLE);
								videoTextView.updateItemViewSelected();
							}else {
								videoTextView.setVisibility(View.GONE);
							}



						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}
					});
					videoEditText.startAnimation(animation);
				}
			}
		});
	}
	private RelativeLayout.LayoutParams getKeyboardBottomParams(){

		return (RelativeLayout.LayoutParams)videoEditText.getLayoutParams();
	}

	/**
	 * BgText and Default place the input at the compose view's unscaled bottom margin, and
	 * FreeText at the scaled one. Focus then goes to textEditor and the keyboard is requested, and
	 * the layout listener handles the slide.
	 */
	private void showTextEditor(){

		if (videoTextView.getmCurstate() == VideoTextComposeView.VideoTextState.BgText
				|| videoTextView.getmCurstate() == VideoTextComposeView.VideoTextState.Default){
			videoEditText.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams params =  (RelativeLayout.LayoutParams)videoEditText.getLayoutParams();
			params.bottomMargin =  videoTextView.getNoscaleViewParams().bottomMargin;
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			videoEditText.requestLayout();
		}else if(videoTextView.getmCurstate() == VideoTextComposeView.VideoTextState.FreeText){
			videoEditText.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams params =  (RelativeLayout.LayoutParams)videoEditText.getLayoutParams();
			params.bottomMargin =  videoTextView.getNeedscaleViewParams().bottomMargin;
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			videoEditText.requestLayout();

		}
		// INVISIBLE rather than GONE keeps the compose view's size, so captureComposeBitmap still
		// gets a positive width and height.
		videoTextView.setVisibility(View.INVISIBLE);
		textEditor.requestFocus();
		InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(textEditor,InputMethodManager.SHOW_IMPLICIT);

	}

	/**
	 * Cycles Default → BgText → FreeText → BgText. Default is only left here, and only the keyboard-close
	 * reset returns to it. FreeText uses 30 sp text with an 80 dp minimum height; BgText uses 18
	 * sp and 40 dp.
	 */
	private void switchTextState(){
		if (videoTextView.getmCurstate() == VideoTextComposeView.VideoTextState.Default){
			videoTextView.setmCurstate(VideoTextComposeView.VideoTextState.BgText);
			showTextEditor();
		}else if (videoTextView.getmCurstate() == VideoTextComposeView.VideoTextState.BgText){
			videoTextView.setmCurstate(VideoTextComposeView.VideoTextState.FreeText);
			// While the keyboard is open, the compose view stays hidden; the close handler shows
			// it later.
			if(!keyboardShown){
				videoTextView.setVisibility(View.VISIBLE);
				videoTextView.updateItemViewSelected();
			}
			videoEditText.setTextSize(30);
			videoEditText.setMinHeight(DensityUtils.dip2px(this,80.0f));
		}else if (videoTextView.getmCurstate() == VideoTextComposeView.VideoTextState.FreeText){
			videoTextView.setmCurstate(VideoTextComposeView.VideoTextState.BgText);
			if(!keyboardShown){
				videoTextView.setVisibility(View.VISIBLE);
				videoTextView.updateItemViewSelected();
			}
			videoEditText.setTextSize(18);
			videoEditText.setMinHeight(DensityUtils.dip2px(this,40.0f));
		}
	}

	/**
	 * Any earlier dialog is dismissed before a new one is shown, so at most one is referenced at a
	 * time.
	 */
	public void showProcessingDialog() {
		String message = getResources().getString(R.string.processing_tip);
		if (progressDialog !=null){
			progressDialog.dismiss();
		}
		progressDialog = LoadingDialog.show(this,message,true,false,new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dismissProcessingDialog();
			}
		},false);
	}

	/**
	 * Safe to call repeatedly, since the reference is cleared after the first dismissal.
	 */
	public void dismissProcessingDialog(){
		if (progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

}
