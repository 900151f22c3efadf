/*
 * Adds no behaviour to FrameLayout; it only defines the constructor that layout inflation uses.
 */
package com.calmedex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout used for tiles and buttons whose picture is set as their background.
 */
public class SAutoBgFrameLayout extends FrameLayout {
    public SAutoBgFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
