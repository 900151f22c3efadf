/*
 * Bottom bar view that inflates its own layout, finds three image buttons and turns each tap into
 * one CaptureListener call. The hosting screen sets the listener and the three icons after the
 * view is built; until a listener is set, taps do nothing.
 */
package com.brinedor.beautyui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brinedor.snapfilters.R;

/**
 * Bottom bar of the photo camera: back, capture and photo library buttons. The screen sets the
 * three icons.
 */
public class SelfieCaptureContainer extends FrameLayout {

    /**
     * Each method is called from the matching button's click handler on the UI thread, and only
     * while a listener is set.
     */
    public interface CaptureListener {
        void onCaptureClicked();

        void onCloseClicked();

        /** The library button: pick a photo instead of taking one. */
        void onFaceSwapClicked();
    }

    private ImageView backButton;
    private ImageView captureButton;
    private ImageView libraryButton;
    /**
     * Null until setListener is called; taps made before that are dropped rather than queued.
     */
    private CaptureListener listener;

    public SelfieCaptureContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Passing true for attachToRoot places the layout's views inside this FrameLayout, which
        // is why the findViewById lookups below work; they must come after this call.
        LayoutInflater.from(getContext()).inflate(R.layout.selfie_view_capture_container, this, true);
        backButton = (ImageView) findViewById(R.id.btn_selfie_capture_back);
        captureButton = (ImageView) findViewById(R.id.btn_selfie_capture);
        libraryButton = (ImageView) findViewById(R.id.btn_selfie_capture_lib);

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCloseClicked();
                }
            }
        });
        captureButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCaptureClicked();
                }
            }
        });
        libraryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFaceSwapClicked();
                }
            }
        });
    }

    /**
     * Replaces any earlier listener; passing null silences all three buttons again.
     */
    public void setListener(CaptureListener listener) {
        this.listener = listener;
    }

    /**
     * The icon setters may be called at any time after construction, because init has already
     * resolved the buttons; the argument must be a drawable resource id.
     */
    public void setBackBtnBmpId(int drawableRes) {
        backButton.setImageResource(drawableRes);
    }

    public void setCaptureBtnBmpId(int drawableRes) {
        captureButton.setImageResource(drawableRes);
    }

    public void setLibBtnBmpId(int drawableRes) {
        libraryButton.setImageResource(drawableRes);
    }
}
