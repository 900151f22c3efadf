package unnamed;

import com.brinedor.tiezhicam.VideoStickerCaptureFragment;

/**
 * Receives preview size changes, the album, camera-switch and focus requests, and capture events:
 * start, finish, cancel and the final result.
 */
public interface CaptureCallback {
    void onPreviewSizeChanged(int width, int height);

    void onOpenAlbum();

    void onSwitchCamera();

    void onTouchFocus();

    void onCaptureStart();

    void onCaptureFinished();

    void onCaptureCancelled();

    void onCaptureResult(VideoStickerCaptureFragment.EnumTakePhotoState state, String filterName, float softenLevel, String imageUri, boolean z, boolean z2, int requestCode);
}
