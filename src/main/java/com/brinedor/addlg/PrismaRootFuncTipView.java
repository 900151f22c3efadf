/*
 * A FrameLayout that inflates a tip layout into itself and lets a caller change the tip image and
 * move the tip container so it is anchored to a given pixel point.
 */
package com.brinedor.addlg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brinedor.snapfilters.R;

public class PrismaRootFuncTipView extends FrameLayout {

    private ImageView tipimageview;
    private FrameLayout mTipContainer;

    public PrismaRootFuncTipView(Context context) {
        super(context);
        init();
    }

    public PrismaRootFuncTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both constructors call this. The layout is attached to this view, so the two lookups below
     * find views inside it.
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) this.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.dlg_tip_prisma_rootfunc,this,true);

        mTipContainer = (FrameLayout) findViewById(R.id.tipcontainer);
        tipimageview = (ImageView) findViewById(R.id.tipimageview);
    }

    public void setTipImage(int imageSourse) {
        tipimageview.setImageResource(imageSourse);
    }

    /**
     * Gravity is forced to left|top, so the point is measured from this view's top-left corner.
     * The math uses the container's layout width and height. For example, a fixed 200×80 container
     * at point (300, 500) gets left margin 300 - 100 = 200 and top margin 500 - 80 = 420.
     */
    public void setTipPos(float xPixel, float yPixel)
    {
        LayoutParams lpParams = (LayoutParams)mTipContainer.getLayoutParams();
        lpParams.gravity = Gravity.LEFT | Gravity.TOP;
        // centre the tip horizontally on the point and place it just above
        lpParams.leftMargin = (int) (xPixel - lpParams.width/2);
        lpParams.topMargin = (int) (yPixel - lpParams.height);

        // Margins changed on existing LayoutParams only take effect after a new layout pass.
        mTipContainer.requestLayout();
    }

}
