/*
 * A caption overlay made of two TextViews built in code and stacked at the bottom of the layer.
 * Only the item matching curState is visible. setVideoText writes the same text to both items, so
 * changing style keeps the caption, and addTieZhiWithInfo sizes and lifts them for a given picture
 * size. A tap on a visible item asks the listener to edit in the current style, and a tap
 * elsewhere on the layer asks it to hide the keyboard.
 */
package com.brinedor.beautyui.gpuimage.sample.activity;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The caption layer over the preview of a take. It has one caption item per style: BgText shows
 * the caption on a dark strip across the lower part of the picture, FreeText shows it in large
 * shadowed letters higher up; Default shows no caption. The layer covers the picture exactly, so
 * drawing it gives the caption at its place on the photo or on the video frames.
 */
public class VideoTextComposeView extends FrameLayout {

    /**
     * Default hides both items; each of the other two shows exactly one.
     */
    public enum VideoTextState {
        Default, BgText, FreeText
    }

    public interface TextComposeListener {
        /** The caption was tapped to be edited. */
        void onTextEditRequested(VideoTextState curState);

        /** The layer outside the caption was tapped. */
        void onHideKeyboard();
    }

    /** Caption size in sp of the two styles (the edit box uses the same sizes). */
    private static final float BG_TEXT_SIZE_SP = 18f;
    private static final float FREE_TEXT_SIZE_SP = 30f;
    private static final int STRIP_COLOR = 0x99000000;

    /** BgText item: the caption on a strip. */
    private TextView noscaleView;
    /** FreeText item: the large caption. */
    private TextView needscaleView;
    /**
     * Starts as Default, so both items stay hidden until setmCurstate picks a style.
     */
    private VideoTextState curState = VideoTextState.Default;
    private TextComposeListener listener;

    public VideoTextComposeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // 8 dp of padding on every side of both items, converted to pixels once.
        int padding = dp(8);
        noscaleView = new TextView(context);
        noscaleView.setTextColor(Color.WHITE);
        noscaleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, BG_TEXT_SIZE_SP);
        noscaleView.setGravity(Gravity.CENTER);
        noscaleView.setBackgroundColor(STRIP_COLOR);
        noscaleView.setPadding(padding, padding, padding, padding);
        noscaleView.setMinHeight(dp(40));
        // Both items span the full width at the bottom and grow with their text, with minimum
        // heights of 40 and 80 dp; addTieZhiWithInfo later narrows them and sets their bottom
        // margins.
        addView(noscaleView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        needscaleView = new TextView(context);
        needscaleView.setTextColor(Color.WHITE);
        needscaleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FREE_TEXT_SIZE_SP);
        needscaleView.setGravity(Gravity.CENTER);
        needscaleView.setShadowLayer(dp(3), 0, dp(1), Color.BLACK);
        needscaleView.setPadding(padding, padding, padding, padding);
        needscaleView.setMinHeight(dp(80));
        addView(needscaleView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        // One listener serves both items and reports curState at tap time, not the item that was
        // tapped.
        OnClickListener editListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTextEditRequested(curState);
                }
            }
        };
        noscaleView.setOnClickListener(editListener);
        needscaleView.setOnClickListener(editListener);
        // An item's own click listener takes taps on that item, so this one only hears taps on the
        // bare layer.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onHideKeyboard();
                }
            }
        });
        // Applies the initial Default state, so the view starts with no caption shown.
        updateItemViewSelected();
    }

    public void setMlistener(TextComposeListener listener) {
        this.listener = listener;
    }

    /**
     * Both items get the text, so a later setmCurstate can switch style without setting it again.
     */
    public void setVideoText(String text) {
        noscaleView.setText(text);
        needscaleView.setText(text);
    }

    /**
     * Lays the caption items out for a picture of the given size (px): the strip sits at a fifth
     * of the height above the bottom, the large caption at two fifths.
     */
    public void addTieZhiWithInfo(String text, int height, int width) {
        setVideoText(text);
        // The cast holds because init added both items with FrameLayout.LayoutParams.
        LayoutParams noscale = (LayoutParams) noscaleView.getLayoutParams();
        noscale.width = width;
        // Integer division: for a height of 1000 px the strip sits 200 px above the bottom.
        noscale.bottomMargin = height / 5;
        noscaleView.setLayoutParams(noscale);
        LayoutParams needscale = (LayoutParams) needscaleView.getLayoutParams();
        needscale.width = width;
        // Multiplying before dividing keeps precision: a height of 13 gives 26 / 5 = 5, whereas 13
        // / 5 * 2 would give 4; for 1000 px the margin is 400.
        needscale.bottomMargin = height * 2 / 5;
        // setLayoutParams requests a new layout, so the new width and margins take effect on the
        // next pass.
        needscaleView.setLayoutParams(needscale);
    }

    /**
     * Shows the caption item of the current style and hides the other one.
     */
    public void updateItemViewSelected() {
        noscaleView.setVisibility(curState == VideoTextState.BgText ? VISIBLE : GONE);
        needscaleView.setVisibility(curState == VideoTextState.FreeText ? VISIBLE : GONE);
    }

    /**
     * Returns the item's own layout params, with the width and bottom margin set by
     * addTieZhiWithInfo.
     */
    public ViewGroup.MarginLayoutParams getNoscaleViewParams() {
        return (ViewGroup.MarginLayoutParams) noscaleView.getLayoutParams();
    }

    public ViewGroup.MarginLayoutParams getNeedscaleViewParams() {
        return (ViewGroup.MarginLayoutParams) needscaleView.getLayoutParams();
    }

    public VideoTextState getmCurstate() {
        return curState;
    }

    /**
     * Visibility changes at once, so there is no separate refresh step for a new style.
     */
    public void setmCurstate(VideoTextState state) {
        curState = state;
        updateItemViewSelected();
    }

    /**
     * Truncates toward zero; for example, 8 dp at density 2.75 is 22 px.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
