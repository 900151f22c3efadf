/*
 * Displays one PrismaItem as a cell: its image loaded through a PrismaImageWorker, an optional
 * title line and a selection frame. Both constructors run init, which inflates the item layout
 * into this view and caches the child views, so they exist before setViewBg or setSelected is
 * called. setViewBg keeps the item for getCurMarkItem and sets the margins of the centered
 * container from a position number.
 */
package com.brinedor.prismalib.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import unnamed.DensityUtils;
import unnamed.ImageDownloader;
import unnamed.PrismaImageWorker;
import unnamed.PrismaItem;
import com.brinedor.snapfilters.R;

public class PrismaHandleItemView extends RelativeLayout {

    private ImageView imageview;
    private FrameLayout selectFrameView;
    private PrismaItem curMarkItem;
    private TextView mItemTextView;

    private ImageDownloader imageDownloader;

    private FrameLayout watermarkContainer;

    public PrismaHandleItemView(Context context) {
        super(context);
        init();
    }

    public PrismaHandleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Visibility of the selection frame follows the selected state; GONE takes it out of the
     * layout rather than just hiding it.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            selectFrameView.setVisibility(VISIBLE);
        } else {
            selectFrameView.setVisibility(View.GONE);
        }
    }

    private void init() {
        LayoutInflater li = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view makes the inflated children its own, which is what lets the
        // findViewById calls below find them.
        li.inflate(R.layout.view_prisma_item, this, true);

        imageview = (ImageView) findViewById(R.id.imageview);
        selectFrameView = (FrameLayout) findViewById(R.id.selectframe);
        watermarkContainer = (FrameLayout) findViewById(R.id.centerwatermark);
        mItemTextView = (TextView) findViewById(R.id.itemtextview);
    }

    public void setViewH(int itemviewH) {
    }

    /**
     * A null markItem changes nothing, leaving the previous item and image in place. A non-null
     * one also shows the selection frame, which stays up until setSelected(false) runs.
     */
    public void setViewBg(PrismaImageWorker imageWorker, PrismaItem markItem, int posnum) {
        if (markItem != null) {
            curMarkItem = markItem;
            watermarkContainer.setVisibility(VISIBLE);
            selectFrameView.setVisibility(View.VISIBLE);

            if (imageWorker != null) {
                imageWorker.loadImage(markItem, imageview);
            }
            // A null or empty title hides the text line with GONE.
            if (curMarkItem.getTitle() != null &&
                    curMarkItem.getTitle().length() != 0) {
                mItemTextView.setVisibility(VISIBLE);
                mItemTextView.setText(curMarkItem.getTitle());
            } else {
                mItemTextView.setVisibility(View.GONE);
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) watermarkContainer.getLayoutParams();
            if (params != null) {
                // posnum 3 puts 10 dp on every side; 1 and 2 both put 10 dp on top, bottom and
                // left with no right margin; any other value keeps the margins the container
                // already had.
                if (posnum == 3) {
                    params.bottomMargin = DensityUtils.dip2px(getContext(), 10.0f);
                    params.topMargin = DensityUtils.dip2px(getContext(), 10.0f);
                    params.rightMargin = DensityUtils.dip2px(getContext(), 10.0f);
                    params.leftMargin = DensityUtils.dip2px(getContext(), 10.0f);
                } else if (posnum == 2) {
                    params.bottomMargin = DensityUtils.dip2px(getContext(), 10.0f);
                    params.topMargin = DensityUtils.dip2px(getContext(), 10.0f);
                    params.leftMargin = DensityUtils.dip2px(getContext(), 10.0f);
                    params.rightMargin = 0;
                } else if (posnum == 1) {
                    params.bottomMargin = DensityUtils.dip2px(getContext(), 10.0f);
                    params.topMargin = DensityUtils.dip2px(getContext(), 10.0f);
                    params.leftMargin = DensityUtils.dip2px(getContext(), 10.0f);
                    params.rightMargin = 0;
                }
                // Editing the existing LayoutParams does not start a new layout by itself, so this
                // request is what applies the new margins.
                watermarkContainer.requestLayout();
            }
        }
    }

    public PrismaItem getCurMarkItem() {
        return curMarkItem;
    }
}
