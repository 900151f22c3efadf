/*
 * Renders the tab for one sticker group: a label chosen by the device language, and a selection
 * image sized to the label. The label comes from the group's name for simplified Chinese, its
 * title for traditional Chinese, and its path otherwise. The image is as wide as the rendered text
 * plus 20dp, and setSelected mirrors the tab's state onto it.
 */
package com.brinedor.tiezhicam;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.snapfilters.R;

import unnamed.DensityUtils;
import unnamed.VideoStickerGroup;

public class VideoGifTpyeItemView extends FrameLayout {

    private TextView textview;
    private VideoStickerGroup curListInfo;
    private ImageView selectview;




    public VideoGifTpyeItemView(Context context) {
        super(context);
        init();
    }

    public VideoGifTpyeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootview = inflater.inflate(R.layout.videogif_view_typeview_item,this,true);
        textview = (TextView) rootview.findViewById(R.id.textview);
        selectview = (ImageView) rootview.findViewById(R.id.selectview);
    }

    public VideoStickerGroup getCurListInfo() {
        return curListInfo;
    }


    public void fillData(VideoStickerGroup info,  VideoGifTypeScrollView.TypeSelectListener lis) {
        curListInfo = info;
        String name;

        if(DensityUtils.isSimplifiedChinese())
        {
            name = info.name;
        }
        else if(DensityUtils.isTraditionalChinese())
        {
            name = info.title;
        }
        else{
            name = info.path;
        }

        textview.setText(name);
        Rect bounds = new Rect();
        Paint textPaint = textview.getPaint();
        // The text is measured with the TextView's own paint, so the indicator matches the drawn
        // label. If 20dp converts to 40px, a 60px label gives a 100px indicator.
        textPaint.getTextBounds(name,0,name.length(),bounds);
        int textWidth = bounds.width();
        FrameLayout.LayoutParams params = (LayoutParams) selectview.getLayoutParams();
        int padding = DensityUtils.dip2px(getContext(),20.0F);
        params.width = textWidth + padding;
        // The layout params are changed in place, so a new layout pass must be requested for the
        // width to apply.
        selectview.requestLayout();
    }

    @Override
    public void setSelected(boolean selected) {
        // The selection image gets the same state, which drives its selected or unselected look.
        super.setSelected(selected);
        selectview.setSelected(selected);
    }

}
