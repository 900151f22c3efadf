/*
 * A VideoView that notifies one optional listener at the start of each touch, then handles the
 * touch as usual.
 */
package com.brinedor.beautyui.other;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.VideoView;

/**
 * VideoView that tells a listener when the user touches the video.
 */
public class BeautyVideoView extends VideoView {

    public interface VideoViewTouchListener {
        void onVideoViewTouched();
    }

    private VideoViewTouchListener touchListener;

    public BeautyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoViewTouchListener(VideoViewTouchListener listener) {
        touchListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN counts, so one gesture notifies once instead of on every move event.
        if (event.getAction() == MotionEvent.ACTION_DOWN && touchListener != null) {
            touchListener.onVideoViewTouched();
        }
        // The event still goes to VideoView, so its own touch handling and return value are
        // unchanged.
        return super.onTouchEvent(event);
    }
}
