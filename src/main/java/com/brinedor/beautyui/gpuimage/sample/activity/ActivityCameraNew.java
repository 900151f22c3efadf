/*
 * Hosts one camera fragment chosen from a mode extra that only the static launch helpers set. Live
 * mode builds VideoStickerFragment with a sticker package for the requested group, a recording
 * callback and an icon loader. Photo mode builds CaptureForPhotoFragment and ends the activity
 * with the photo's URI as its result. Whichever fragment is showing registers its preview view
 * through setCameraView or setSurfaceView. Camera switching, manual focus and the reopen after a
 * camera permission grant all act on that registered view. A download broadcast receiver lives
 * from onCreate to onDestroy, and a purchase page can be laid over the camera in its own container
 * until the user buys, closes it or presses back.
 */
package com.brinedor.beautyui.gpuimage.sample.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.brinedor.beautyui.newui.CaptureForPhotoFragment;
import com.brinedor.beautyui.newui.VideoStickerFragment;
import com.brinedor.fotobeauty.NewPhotoShareActivity;
import com.brinedor.paycommon.AppPayMainFragment;
import com.brinedor.paymodel.AppPayGroup;
import com.brinedor.prismalib.camera.PrismaSinglePhotoSelectorActivity;
import com.brinedor.snapfilters.R;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView;
import jp.co.cyberagent.android.gpuimage.camera.export.ULCVideoStickerGLSurfaceView;

import unnamed.CameraOrientationHelper;
import unnamed.HostActionListener;
import unnamed.MediaRecorderWrapper;
import unnamed.PayCallback;
import unnamed.PermissionUtils;
import unnamed.StickerPackage;
import unnamed.VideoStickerIconLoader;

/**
 * The camera screen. In live mode it shows the live sticker video camera (VideoStickerFragment);
 * in photo mode the photo camera (CaptureForPhotoFragment), whose photo is handed back to the
 * caller as the result extra SELECTPHOTO_FILEPATHSTR. It does for the fragments what they ask of
 * their host: switching and focusing the camera, the photo picker, the purchase page, and it tells
 * the live camera when a take has been written and when a sticker has been downloaded.
 */
public class ActivityCameraNew extends FragmentActivity implements HostActionListener {

    private static final String TAG = "ActivityCameraNew";

    /** Broadcast of VideoStickerDownloader when a sticker download ended. */
    public static final String ACTION_VIDEO_STICKER_DOWNLOADED = "com.brinedor.snapfilters.ACTION_VIDEO_STICKER_DOWNLOADED";
    /** int: the sticker's resId. */
    public static final String EXTRA_VIDEO_RES_ID = "video_res_id";
    /** boolean: whether the sticker is now on the device. */
    public static final String EXTRA_HAS_LOADED = "has_loaded";
    /** Result extra of photo mode: the taken or picked photo as a URI string. */
    public static final String SELECTPHOTO_FILEPATHSTR = "SELECTPHOTO_FILEPATHSTR";

    /**
     * What a photo picked in the picker is for.
     */
    public enum SELECT_CAM_PHOTO_USE {
        /** A face for the live camera's face sticker. */
        STICKER_SWIPEFACE,
        /** The photo of photo mode, instead of taking one. */
        FACESWAP_NEW
    }

    /**
     * These extras are private, so a caller must go through the launch helpers; a missing mode
     * extra means live mode and a missing group means -1.
     */
    private static final String EXTRA_MODE = "camera_mode";
    private static final String EXTRA_GROUP_ID = "camera_group_id";
    private static final int MODE_LIVE = 0;
    private static final int MODE_PHOTO = 1;
    /**
     * The picker is started from the camera fragment, so its result with this code reaches that
     * fragment's onActivityResult, not this activity's.
     */
    private static final int REQUEST_PICK_PHOTO = 3301;
    private static final int REQUEST_PERMISSIONS = 3302;
    /**
     * Converted to pixels in onCreate using the screen density; for example, 60 dp at density 3.0
     * gives 180 px for the sticker icons.
     */
    private static final int ICON_SIZE_DP = 60;

    /**
     * Read from the intent in onCreate; onPhotoSaved later uses it to choose between returning a
     * result and opening the player.
     */
    private int mode = MODE_LIVE;
    /**
     * Null until a fragment registers its view; every use checks for null first, so calls made
     * before registration are skipped.
     */
    private CameraGLSurfaceView cameraView;
    private Fragment cameraFragment;
    private View payContainer;

    /**
     * Only the live fragment can refresh stickers, so in photo mode the broadcast is received and
     * ignored.
     */
    private final BroadcastReceiver stickerDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras read as resId 0 and not loaded.
            int resId = intent.getIntExtra(EXTRA_VIDEO_RES_ID, 0);
            boolean loaded = intent.getBooleanExtra(EXTRA_HAS_LOADED, false);
            if (cameraFragment instanceof VideoStickerFragment) {
                ((VideoStickerFragment) cameraFragment).refreshSticker(resId, loaded);
            }
        }
    };

    /**
     * Events of the live camera's recordings. The fragment itself hears the end of a take (and
     * re-arms recording) through its audio encoder's onRecordFinished.
     */
    private final MediaRecorderWrapper.MuxerCallback muxerCallback = new MediaRecorderWrapper.MuxerCallback() {
        @Override
        public void onError(String message) {
            Log.e(TAG, "recording error: " + message);
        }

        @Override
        public void onMuxCompleted(boolean failed) {
            // failed true means the take was not written to its file; both outcomes are only
            // logged here.
            Log.d(TAG, failed ? "take not written" : "take written");
        }

        @Override
        public void onProgress(int percent) {
        }

        @Override
        public void onEncodeFinished(String path) {
        }

        @Override
        public void onRequestRender() {
        }
    };

    /**
     * Shared by every purchase page that openPayDetails opens; a purchase or a close removes the
     * page, while clicks and failures leave it on screen.
     */
    private final PayCallback payCallback = new PayCallback() {
        @Override
        public void onPayGroupClicked(AppPayGroup group) {
        }

        @Override
        public void onPayFailed(String groupName) {
        }

        @Override
        public void onPayGroupPurchased(AppPayGroup group) {
            hidePayDetails();
        }

        @Override
        public void onPayClosed() {
            hidePayDetails();
        }
    };

    /** The live sticker camera (the same as launchRealtime). */
    public static void launchCamera(Activity activity, int requestCode) {
        // Group -1 is the same value onCreate falls back to when no group extra is present.
        activity.startActivityForResult(liveIntent(activity, -1), requestCode);
    }

    /** The live sticker camera. */
    public static void launchRealtime(Activity activity, int requestCode) {
        activity.startActivityForResult(liveIntent(activity, -1), requestCode);
    }

    /** The live sticker camera, asked for a sticker group. */
    public static void launch(Activity activity, int groupId, int requestCode) {
        // groupId ends up in the StickerPackage that onCreate gives the live fragment.
        activity.startActivityForResult(liveIntent(activity, groupId), requestCode);
    }

    /** The photo camera for a face swap with the given sticker; the photo comes back as result. */
    public static void launchWithSticker(Activity activity, int typeId, int resId, int requestCode) {
        activity.startActivityForResult(photoIntent(activity), requestCode);
    }

    /** The photo camera for a face swap into a group; the photo comes back as result. */
    public static void startCameraForResult(Activity activity, int groupId, int requestCode) {
        activity.startActivityForResult(photoIntent(activity), requestCode);
    }

    /** The callers keep the sticker or group themselves and hand it on with the photo. */
    private static Intent photoIntent(Activity activity) {
        Intent intent = new Intent(activity, ActivityCameraNew.class);
        intent.putExtra(EXTRA_MODE, MODE_PHOTO);
        return intent;
    }

    private static Intent liveIntent(Activity activity, int groupId) {
        Intent intent = new Intent(activity, ActivityCameraNew.class);
        intent.putExtra(EXTRA_MODE, MODE_LIVE);
        intent.putExtra(EXTRA_GROUP_ID, groupId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen, and the screen stays on while the camera is open, including during a
        // recording.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_camera_new);
        payContainer = findViewById(R.id.camera_pay_container);

        mode = getIntent().getIntExtra(EXTRA_MODE, MODE_LIVE);
        // After recreation, the fragment manager has already restored the fragment, so a new one
        // is built and committed only on first start; building one again would put a second camera
        // in the container.
        cameraFragment = getSupportFragmentManager().findFragmentById(R.id.camera_fragment_container);
        if (cameraFragment == null) {
            if (mode == MODE_PHOTO) {
                cameraFragment = CaptureForPhotoFragment.newInstance();
            } else {
                int groupId = getIntent().getIntExtra(EXTRA_GROUP_ID, -1);
                // The cast truncates, so a fractional pixel size rounds down.
                int iconSize = (int) (ICON_SIZE_DP * getResources().getDisplayMetrics().density);
                cameraFragment = VideoStickerFragment.newInstance(new StickerPackage(groupId),
                        new MediaRecorderWrapper.CallbackProxy(muxerCallback),
                        new VideoStickerIconLoader(this, iconSize), 0);
            }
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.camera_fragment_container, cameraFragment)
                    .commit();
        }

        IntentFilter filter = new IntentFilter(ACTION_VIDEO_STICKER_DOWNLOADED);
        // From API 33 a runtime receiver can be registered as not exported, so broadcasts from
        // other apps cannot reach it; older versions use the plain call.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(stickerDownloadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(stickerDownloadReceiver, filter);
        }

        // onRequestPermissionsResult only acts on answers that carry REQUEST_PERMISSIONS.
        PermissionUtils.checkPermissions(this, REQUEST_PERMISSIONS,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO});
    }

    @Override
    protected void onDestroy() {
        // Matches the single registration in onCreate, so each instance registers and unregisters
        // exactly once.
        unregisterReceiver(stickerDownloadReceiver);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // With no preview view registered yet there is nothing to reopen, so the answer is
        // ignored.
        if (requestCode != REQUEST_PERMISSIONS || cameraView == null) {
            return;
        }
        // Bounding by both arrays keeps the index valid even if their lengths differ.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (Manifest.permission.CAMERA.equals(permissions[i]) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                // the camera could not be opened before; open it now
                cameraView.resumeAll();
                cameraView.startPreview();
            }
        }
    }

    /** The photo camera's preview view. */
    public void setCameraView(CameraGLSurfaceView view) {
        // Both setters store into the same field, so whichever fragment registered last is the
        // view that the camera actions use.
        cameraView = view;
    }

    /** The live camera's preview view. */
    public void setSurfaceView(ULCVideoStickerGLSurfaceView view) {
        cameraView = view;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes an open purchase page, then lets the live fragment take it when
            // onKeyBack returns true, and only otherwise falls through to the default handling.
            if (payContainer.getVisibility() == View.VISIBLE) {
                hidePayDetails();
                return true;
            }
            if (cameraFragment instanceof VideoStickerFragment
                    && ((VideoStickerFragment) cameraFragment).onKeyBack(keyCode)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void switchCamera() {
        if (cameraView == null) {
            return;
        }
        // isFrontFacing is read after the switch, so the display orientation and rotation are
        // computed for the camera that is now in use.
        cameraView.switchCamera();
        cameraView.setCamDisplayOrientation(CameraOrientationHelper.getDisplayOrientation(this, cameraView.isFrontFacing()));
        cameraView.setRotation(cameraView.isFrontFacing(), false);
        if (cameraFragment instanceof VideoStickerFragment) {
            ((VideoStickerFragment) cameraFragment).setSwitchCamVisibility(View.GONE);
        }
    }

    @Override
    public void onManualFocusRequested() {
        if (cameraView != null) {
            cameraView.autoFocus();
        }
    }

    /**
     * Opens the photo picker; the picked photo goes to the camera fragment's onActivityResult.
     */
    @Override
    public void selectCamPhoto(SELECT_CAM_PHOTO_USE use) {
        // With no fragment there is no one to receive the result, so nothing is opened; the picker
        // gets no extras, and use is not passed on.
        if (cameraFragment == null) {
            return;
        }
        Intent intent = new Intent(this, PrismaSinglePhotoSelectorActivity.class);
        cameraFragment.startActivityForResult(intent, REQUEST_PICK_PHOTO);
    }

    @Override
    public void onPreviewSizeChanged(int width, int height) {
        Log.d(TAG, "preview size " + width + "x" + height);
    }

    @Override
    public void openPayDetails(ArrayList<AppPayGroup> groups, AppPayGroup selected) {
        // commitAllowingStateLoss lets the page open even after the activity's state has been
        // saved, at the cost of that transaction not being restored on recreation.
        AppPayMainFragment fragment = AppPayMainFragment.newInstance(groups, selected, payCallback);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.camera_pay_container, fragment)
                .commitAllowingStateLoss();
        payContainer.setVisibility(View.VISIBLE);
    }

    private void hidePayDetails() {
        // With no page present, only the container is hidden, so calling this twice does no harm.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.camera_pay_container);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        payContainer.setVisibility(View.GONE);
    }

    /**
     * In photo mode the photo is the result of the screen; otherwise it is shown in the player.
     */
    @Override
    public void onPhotoSaved(String uri) {
        // In photo mode the URI becomes the RESULT_OK result under SELECTPHOTO_FILEPATHSTR and the
        // screen closes; nothing else runs after finish.
        if (mode == MODE_PHOTO) {
            Intent result = new Intent();
            result.putExtra(SELECTPHOTO_FILEPATHSTR, uri);
            setResult(RESULT_OK, result);
            finish();
            return;
        }
        // In live mode the photo goes to the player under the "capturephotopath" key; the camera
        // stays in the back stack.
        Intent intent = new Intent(this, ActivityMediaPlayerNew.class);
        intent.putExtra("capturephotopath", uri);
        startActivity(intent);
    }

    @Override
    public void onGifSaved(String path) {
        // The GIF path goes to the share screen under "image_file_path".
        Intent intent = new Intent(this, NewPhotoShareActivity.class);
        intent.putExtra("image_file_path", path);
        startActivity(intent);
    }

    @Override
    public void onVideoSaved(String path) {
        // The video path goes to the player under "movie_name", a different key from the photo
        // case.
        Intent intent = new Intent(this, ActivityMediaPlayerNew.class);
        intent.putExtra("movie_name", path);
        startActivity(intent);
    }
}
