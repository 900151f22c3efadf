/*
 * An ImageView with only the inflation constructor, so it is created from layout XML.
 */
package com.brinedor.faceswap;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Thumbnail view of a material cell.
 */
public class RecycleAngleImageView extends ImageView {
    public RecycleAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
