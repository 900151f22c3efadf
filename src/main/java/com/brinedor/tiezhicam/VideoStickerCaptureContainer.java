/*
 * Inflates the capture-container layout and wires its capture, library, filter, sticker, beauty
 * and record buttons to a single listener. The filter and sticker buttons work as toggles whose
 * new selected state is reported. setIsCaptureMode swaps which buttons show, between a capture set
 * and a record set.
 */
package com.brinedor.tiezhicam;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brinedor.snapfilters.R;
import com.calmedex.view.SAutoBgFrameLayout;

public class VideoStickerCaptureContainer extends FrameLayout {

    /**
     * May stay null; every click handler checks it, so without a listener a click only changes a
     * toggle's state.
     */
    VideoStickerCaptureContainerListener mListener;

    public void setListener(VideoStickerCaptureContainerListener listener) {
        mListener = listener;
    }

    private ImageView mBtnTiezhi,mBtnLib,mBtnShowFilter,mBtnRecord,mBtnBeauty;
    private SAutoBgFrameLayout mBtnCapture;

    public interface VideoStickerCaptureContainerListener{
        void onTiezhiToggle(boolean showView);
        void onLibraryClick();
        void onCaptureClick();
        void onFilterToggle(boolean showView);
        void onBeautyClick();
        void onRecordClick();
    }

    public VideoStickerCaptureContainer(Context context) {
        super(context);
        init();
    }

    public VideoStickerCaptureContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.videosticker_view_capture_container, this, true);

        // These lookups depend on the inflate above having added the children.
        mBtnCapture = (SAutoBgFrameLayout) findViewById(R.id.btn_capture);
        mBtnCapture.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener!= null){
                    mListener.onCaptureClick();
                }
            }
        });

        mBtnLib = (ImageView) findViewById(R.id.btn_showlibrary);
        mBtnLib.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener!=null){
                    mListener.onLibraryClick();
                }
            }
        });

        mBtnShowFilter = (ImageView) findViewById(R.id.btn_showfilterbar1);
        mBtnShowFilter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state flips before the callback, so the listener receives the new value, for
                // example true on the first tap after init.
                mBtnShowFilter.setSelected(!mBtnShowFilter.isSelected());
                if(mListener!=null){
                    mListener.onFilterToggle(mBtnShowFilter.isSelected());
                }
            }
        });
        mBtnTiezhi = (ImageView) findViewById(R.id.btn_showtiezhi);
        mBtnTiezhi.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flip-then-report order as the filter toggle; init never sets this one, so
                // it starts in the state the layout gives it.
                mBtnTiezhi.setSelected(!mBtnTiezhi.isSelected());
                if(mListener!=null){
                    mListener.onTiezhiToggle(mBtnTiezhi.isSelected());
                }
            }
        });
        mBtnBeauty = (ImageView) findViewById(R.id.btn_showbeauty);
        mBtnBeauty.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener!=null){
                    mListener.onBeautyClick();
                }
            }
        });

        mBtnRecord = (ImageView) findViewById(R.id.btn_record);
        mBtnRecord.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener!=null){
                    mListener.onRecordClick();
                }
            }
        });

        // Startup state: filter off, with the capture-mode set of buttons shown.
        mBtnShowFilter.setSelected(false);
        setIsCaptureMode(true);
    }

    public void setIsCaptureMode(boolean isCaptureMode){
        // Capture mode shows library and capture and hides sticker and record; the other mode does
        // the reverse. The filter and beauty buttons never change here, and GONE rather than
        // INVISIBLE means hidden buttons take no space.
        if(isCaptureMode){
            mBtnTiezhi.setVisibility(GONE);
            mBtnLib.setVisibility(VISIBLE);
            mBtnRecord.setVisibility(GONE);
            mBtnCapture.setVisibility(VISIBLE);
        }else{
            mBtnTiezhi.setVisibility(VISIBLE);
            mBtnLib.setVisibility(GONE);
            mBtnRecord.setVisibility(VISIBLE);
            mBtnCapture.setVisibility(GONE);
        }
    }

    /**
     * Sets the selection without calling the listener, so outside state can sync the toggle
     * without triggering an echo callback.
     */
    public void setmBtnShowFilter(boolean value) {
        mBtnShowFilter.setSelected(value);
    }

    /**
     * Does the same for the sticker toggle, also without a callback.
     */
    public void setBtnShowTiezhi(boolean value) {
        mBtnTiezhi.setSelected(value);
    }
}
