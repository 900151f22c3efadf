/*
 * Runs an endless back-and-forth slide of a hand image under a text label, held in a single
 * ObjectAnimator field. startSwipeViewAnim always cancels the previous animator before building a
 * new one. Any hide or detach also cancels it and puts the hand back at offset 0, so at most one
 * slide runs and none outlives the view.
 */
package com.brinedor.prismalib.common;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.snapfilters.R;

/**
 * The "swipe left or right" hint laid over the picture: a hand sliding from side to side above a
 * short text. The slide stops when the view is hidden or detached.
 */
public class PrismaNewFuncTipView extends FrameLayout {

    private ImageView handView;
    private TextView textView;
    private ObjectAnimator swipeAnimator;

    public PrismaNewFuncTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_prisma_newfunc_tip, this, true);
        handView = (ImageView) findViewById(R.id.swipe_tip_hand);
        textView = (TextView) findViewById(R.id.swipe_tip_text);
    }

    /**
     * Starts the slide. An empty or null text shows the default hint; listener (may be null) is
     * told about the slide animation.
     */
    public void startSwipeViewAnim(String text, Animator.AnimatorListener listener) {
        if (text != null && text.length() > 0) {
            textView.setText(text);
        } else {
            textView.setText(R.string.prisma_swipe_tip);
        }
        stopSwipeViewAnim();
        // 40 dp in pixels. At density 3, for example, the hand moves between -120 and +120 px.
        float distance = 40 * getResources().getDisplayMetrics().density;
        swipeAnimator = ObjectAnimator.ofFloat(handView, "translationX", -distance, distance);
        // REVERSE with INFINITE repeats makes each 800 ms pass run the other way, so a full
        // left-right-left cycle takes 1600 ms. The animation never ends by itself, only through
        // cancel.
        swipeAnimator.setDuration(800);
        swipeAnimator.setRepeatMode(ValueAnimator.REVERSE);
        swipeAnimator.setRepeatCount(ValueAnimator.INFINITE);
        if (listener != null) {
            swipeAnimator.addListener(listener);
        }
        swipeAnimator.start();
    }

    private void stopSwipeViewAnim() {
        if (swipeAnimator != null) {
            // cancel also notifies the listener added in startSwipeViewAnim.
            swipeAnimator.cancel();
            swipeAnimator = null;
            // cancel leaves the hand wherever the slide was, so it is moved back to rest.
            handView.setTranslationX(0);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility != VISIBLE) {
            stopSwipeViewAnim();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping here cancels the infinite animator when the view leaves the window, before
        // super runs.
        stopSwipeViewAnim();
        super.onDetachedFromWindow();
    }
}
