// Stand-in for the GPU image library's AspectFrameLayout (a FrameLayout that can keep an aspect
// ratio). The app sizes it through its layout params, so it is a plain FrameLayout here.
package jp.co.cyberagent.android.gpuimage.export;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AspectFrameLayout extends FrameLayout {

    public AspectFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
