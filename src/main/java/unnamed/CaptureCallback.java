package unnamed;

import com.brinedor.tiezhicam.VideoStickerCaptureFragment;

/**
 * Receives preview size changes, the album, camera-switch and focus requests, and capture events:
 * start, finish, cancel and the final result.
 */
public interface CaptureCallback {
    void onPreviewSizeChanged(int i, int i2);

    void onOpenAlbum();

    void onSwitchCamera();

    void onTouchFocus();

    void onCaptureStart();

    void onCaptureFinished();

    void onCaptureCancelled();

    void onCaptureResult(VideoStickerCaptureFragment.EnumTakePhotoState enumTakePhotoState, String str, float f, String str2, boolean z, boolean z2, int i);
}
