/*
 * Adapts the base capture button's callbacks (record start and stop, photo, sticker tap) to its
 * own CaptureListener and adds a seconds counter for takes. A recording start resets the counter
 * and starts a one-second repeating tick on the main thread. A stop or reset cancels the tick and
 * reports 0, but only if it was running. The listener can be swapped at any time because each
 * callback reads the field when it fires.
 */
package com.brinedor.tiezhicam;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView;

/**
 * The round capture button of the live sticker camera: hold to record (the ring fills over the
 * longest take and stops it), tap to take a photo, tap on a locked sticker to buy it. While a take
 * runs the listener hears the seconds recorded, and 0 when it ends. It shrinks while a panel is
 * open.
 */
public class VideoCaptureProgressButton extends VideoStickerCaptureButton {

    public interface CaptureListener {
        void onCaptureFinish();

        void onCaptureStart();

        /** Whole seconds recorded so far; 0 when no take runs. */
        void onTimeChanged(int seconds);

        void onTakePhoto();

        void onPayClicked();
    }

    private static final float SMALL_SCALE = 0.7f;
    private static final long SCALE_DURATION = 200;

    /**
     * The handler is bound to the main looper, so ticks and the listener's onTimeChanged always
     * run on the UI thread, whichever thread created the button.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CaptureListener captureListener;
    private int seconds = 0;
    /**
     * Tells stopTicking whether a take was being counted, so the closing onTimeChanged(0) is sent
     * once per take and not on idle resets.
     */
    private boolean ticking = false;

    /**
     * The tick reposts itself every second. For example, the third run reports 3, about three
     * seconds after the start.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            seconds++;
            if (captureListener != null) {
                captureListener.onTimeChanged(seconds);
            }
            handler.postDelayed(this, 1000);
        }
    };

    public VideoCaptureProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The base listener is installed once here. captureListener may still be null, so each
        // callback checks it.
        setListener(new VideoStickerCaptureButtonListener() {
            @Override
            public void onRecordStart() {
                startTicking();
                if (captureListener != null) {
                    captureListener.onCaptureStart();
                }
            }

            @Override
            public void onRecordStop() {
                stopTicking();
                if (captureListener != null) {
                    captureListener.onCaptureFinish();
                }
            }

            @Override
            public void onPhotoCapture() {
                if (captureListener != null) {
                    captureListener.onTakePhoto();
                }
            }

            @Override
            public void onStickerTap() {
                if (captureListener != null) {
                    captureListener.onPayClicked();
                }
            }
        });
    }

    public void setVideoCaptureLisener(CaptureListener listener) {
        captureListener = listener;
    }

    /**
     * Back to the idle look, with no take counted.
     */
    public void resetCaptureButton() {
        stopTicking();
        resetButton();
    }

    public void setCurStickerinfo(VideoStickerInfo info) {
        setmCurStickerInfo(info);
    }

    /**
     * The preview ratio the takes are recorded at; the button looks the same in every ratio.
     */
    public void setCurVideoRatio(CameraGLSurfaceView.EnumPreviewRatio ratio) {
    }

    public void scaleToSmall() {
        // ViewPropertyAnimator scales about the view's pivot. A call made during the other
        // animation takes over the same properties from their current values.
        animate().scaleX(SMALL_SCALE).scaleY(SMALL_SCALE).setDuration(SCALE_DURATION).start();
    }

    public void scaleToBig() {
        animate().scaleX(1f).scaleY(1f).setDuration(SCALE_DURATION).start();
    }

    private void startTicking() {
        // Removing any pending tick first keeps two ticks from running at once if a start arrives
        // while one is already counting.
        handler.removeCallbacks(tick);
        seconds = 0;
        ticking = true;
        // The first report comes one second in, not at 0.
        handler.postDelayed(tick, 1000);
    }

    private void stopTicking() {
        boolean wasTicking = ticking;
        handler.removeCallbacks(tick);
        ticking = false;
        seconds = 0;
        if (wasTicking && captureListener != null) {
            captureListener.onTimeChanged(0);
        }
    }
}
