/*
 * Top bar view for the video cameras that inflates its layout and turns taps on four buttons into
 * TopBarListener calls. The screen drives the ratio and flash buttons from outside.
 * changeIconStyle picks a ratio icon and reveals that button, setChangeSizeBtnEnable dims it and
 * blocks it, and setFlashState sets the flash button's visibility and icon together. All taps are
 * dropped while no listener is set.
 */
package com.brinedor.beautyui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brinedor.snapfilters.R;

import jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView;

/**
 * Top bar of the video cameras: close, preview ratio, flash and camera switch. The ratio button
 * shows once a ratio is set (changeIconStyle) and the flash button once a flash state is set.
 */
public class VideoTopContainer extends FrameLayout {

    /**
     * onRatioClicked and onFlash have empty defaults, so a listener for a bar without those
     * buttons only has to implement onClose and onSwitchCamera.
     */
    public interface TopBarListener {
        void onClose();

        void onSwitchCamera();

        /** The ratio button was tapped (a bar without ratios never calls it). */
        default void onRatioClicked() {
        }

        /** The flash button was tapped (a bar without flash never calls it). */
        default void onFlash() {
        }
    }

    private ImageView closeButton;
    private ImageView ratioButton;
    private ImageView flashButton;
    private ImageView switchButton;
    /**
     * Null until setListener is called; each click handler checks it first, so early taps are
     * ignored.
     */
    private TopBarListener listener;

    public VideoTopContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // attachToRoot true puts the inflated views under this FrameLayout, so the lookups below
        // find them; they must follow this call.
        LayoutInflater.from(getContext()).inflate(R.layout.video_view_top_container, this, true);
        closeButton = (ImageView) findViewById(R.id.btn_video_close);
        ratioButton = (ImageView) findViewById(R.id.btn_video_ratio);
        flashButton = (ImageView) findViewById(R.id.btn_video_flash);
        switchButton = (ImageView) findViewById(R.id.btn_video_switch);

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        // A disabled view does not deliver clicks, so while setChangeSizeBtnEnable(false) is in
        // effect this handler is not reached.
        ratioButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRatioClicked();
                }
            }
        });
        flashButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFlash();
                }
            }
        });
        switchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSwitchCamera();
                }
            }
        });
    }

    /**
     * Replaces any earlier listener; null turns all four buttons into no-ops.
     */
    public void setListener(TopBarListener listener) {
        this.listener = listener;
    }

    /**
     * Enables or greys out the ratio button (it is off while recording).
     */
    public void setChangeSizeBtnEnable(boolean enable) {
        ratioButton.setEnabled(enable);
        // Full opacity when enabled, 0.4 when disabled, so the greyed look always matches the
        // enabled state.
        ratioButton.setAlpha(enable ? 1f : 0.4f);
    }

    /**
     * Shows the ratio button with the icon of the given ratio.
     */
    public void changeIconStyle(CameraGLSurfaceView.EnumPreviewRatio ratio) {
        int icon;
        // Switching on a null enum throws NullPointerException, so a ratio must always be passed.
        switch (ratio) {
            case Ratio_four2three:
                icon = R.drawable.btn_video_ratio_43;
                break;
            case Ratio_one2one:
                icon = R.drawable.btn_video_ratio_11;
                break;
            case Ratio_PIP:
                icon = R.drawable.btn_video_ratio_pip;
                break;
            // Ratio_four2three, Ratio_one2one and Ratio_PIP have their own icons; every other
            // ratio value falls to this branch and shows the full-screen icon.
            default:
                icon = R.drawable.btn_video_ratio_full;
                break;
        }
        ratioButton.setImageResource(icon);
        // The button is made visible on every call, so the first call reveals it, and nothing in
        // this class hides it again.
        ratioButton.setVisibility(VISIBLE);
    }

    /**
     * Sets the flash button's visibility (a View constant) and icon.
     */
    public void setFlashState(int visibility, int iconRes) {
        // visibility goes straight to View.setVisibility, so it must be VISIBLE, INVISIBLE or
        // GONE; the icon is replaced even when the button is being hidden.
        flashButton.setVisibility(visibility);
        flashButton.setImageResource(iconRes);
    }
}
