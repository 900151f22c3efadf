// Stand-in for the ad library's home-header frame (the base view that hosts the home ad wall and
// animates it on gestures). It is a plain FrameLayout: no gestures, no animation, no wall.
package com.brinedor.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RecommendFrameLayout extends FrameLayout {

    public RecommendFrameLayout(Context context) {
        super(context);
    }

    public RecommendFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMainWallVisible(boolean visible) {
    }

    protected void initGestureDetector() {
    }

    public void viewStoped() {
    }

    public void animationMonkey() {
    }
}
