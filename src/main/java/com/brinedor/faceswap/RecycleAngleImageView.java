package com.brinedor.faceswap;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Thumbnail view of a material cell.
 */
public class RecycleAngleImageView extends ImageView {
    public RecycleAngleImageView(Context context) {
        super(context);
    }

    public RecycleAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecycleAngleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
