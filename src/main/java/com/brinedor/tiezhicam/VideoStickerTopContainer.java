/*
 * Inflates a top bar with flash, back and switch-camera buttons into this FrameLayout and passes
 * their clicks to a TopContainerListener. A click before setListener, or with a null listener, is
 * ignored. The flash button is driven by two setFlashState overloads: one takes a visibility
 * constant and sets the image, the other takes a CamSwitchState and sets the background or hides
 * the button. setSwitchEnable and setBackVisibility adjust the other two buttons.
 */
package com.brinedor.tiezhicam;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brinedor.snapfilters.R;

public class VideoStickerTopContainer extends FrameLayout {

    private   ImageView mBtnBack;

        private   ImageView mBtnSwitchCamera;
    private ImageView mBtnFlash;

        private TopContainerListener mListener;
    private int mFlashFlag;
    /**
     * On, Off and Auto each choose a flash background; None hides the flash button.
     */
    public enum CamSwitchState {On, Off, Auto, None};



    public void setListener(TopContainerListener mListener) {
        this.mListener = mListener;
    }

    public void setFlashFlag(int mFlashFlag) {
        this.mFlashFlag = mFlashFlag;
    }


    /**
     * visibility takes a View visibility constant. This overload sets the image, while the enum
     * overload sets the background.
     */
    public void setFlashState(int visibility,int rid)
    {
        // The null check lets this run safely even where init has not set the button.
        if (mBtnFlash != null)
        {
            mBtnFlash.setVisibility(visibility);
            mBtnFlash.setImageResource(rid);
        }

    }


    /**
     * A disabled switch button stops delivering clicks, so onSwitchCameraClicked is not called.
     */
    public void setSwitchEnable(boolean isenable)
    {
        if (mBtnSwitchCamera != null)
        {
            mBtnSwitchCamera.setEnabled(isenable);

        }

    }



    public VideoStickerTopContainer(Context context) {
        super(context);
        init();
    }

    public VideoStickerTopContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Runs from both constructors; with attachToRoot true the layout's views become children of
     * this container, so findViewById on this finds them.
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.videosticker_view_top_container, this, true);

        mBtnFlash = (ImageView) findViewById(R.id.btn_selfie_flash);
        mBtnFlash.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so a listener set after construction still
                // receives clicks.
                if (mListener != null)
                {
                    mListener.onFlashClicked();
                }
            }
        });

        mBtnBack = (ImageView) findViewById(R.id.btn_selfie_back);
        mBtnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mListener != null)
                {
                    mListener.onBackClicked();
                }

            }
        });

        mBtnSwitchCamera = (ImageView) findViewById(R.id.btn_selfie_switch);
        mBtnSwitchCamera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                {
                    mListener.onSwitchCameraClicked();
                }
            }
        });
    }


    /**
     * Shows the button first and then sets the background; None, or a null state, falls to the
     * last branch and hides it.
     */
    public void setFlashState(CamSwitchState state) {
        mBtnFlash.setVisibility(VISIBLE);
        if (state == CamSwitchState.Auto) {
            mBtnFlash.setBackgroundResource(R.drawable.btn_videosticker_cameraflash_auto_l);
        } else if (state == CamSwitchState.Off) {
            mBtnFlash.setBackgroundResource(R.drawable.btn_videosticker_cameraflash_off);
        } else if (state == CamSwitchState.On) {
            mBtnFlash.setBackgroundResource(R.drawable.btn_videosticker_cameraflash_on);
        }
        else
        {
            mBtnFlash.setVisibility(GONE);
        }
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE.
     */
    public void setBackVisibility(int visible) {
        mBtnBack.setVisibility(visible);
    }

    /**
     * Receives one callback per button click.
     */
    public interface TopContainerListener {
        void onFlashClicked();

        void onSwitchCameraClicked();

        void onBackClicked();
    }
}
