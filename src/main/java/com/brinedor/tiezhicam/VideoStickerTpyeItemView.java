/*
 * Shows one sticker-group tab as a text label over a selection image. fillData stores the group
 * and listener, picks the label by device language, and widens the selection image to the measured
 * text width plus 20 dp. setSelected passes the state on to the selection image so its drawable
 * state follows the tab.
 */
package com.brinedor.tiezhicam;

import android.content.Context;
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

public class VideoStickerTpyeItemView extends FrameLayout {

    /**
     * Carries whether the tab is a frame tab along with the chosen group.
     */
    public static interface OnTypeSelectListener {
        public void onTypeSelected(boolean isFrame,VideoStickerGroup group) ;

    }


    private TextView textview;
    private ImageView selectview;

    private OnTypeSelectListener mListener;
    private VideoStickerGroup curListInfo;


    public VideoStickerGroup getCurListInfo() {
        return curListInfo;
    }

    public VideoStickerTpyeItemView(Context context) {
        super(context);
        init();
    }

    public VideoStickerTpyeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    /**
     * Runs from both constructors, so textview and selectview are set before fillData or
     * setSelected can use them.
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.videosticker_view_typeview_item, this, true);

        textview = (TextView) v.findViewById(R.id.textview);

        selectview = (ImageView) v.findViewById(R.id.selectview);


    }


    /**
     * Passing the state to selectview lets its state drawable show or hide the highlight.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        selectview.setSelected(selected);
    }

    public void fillData(VideoStickerGroup mTabInfo, VideoStickerTpyeItemView.OnTypeSelectListener mlistener) {
        this.curListInfo = mTabInfo;
        this.mListener = mlistener;
        {
            String typeName;

            // Simplified Chinese is checked first and gets name; other Chinese locales get title;
            // every other locale gets path.
            if (DensityUtils.isSimplifiedChinese()) {
                typeName = mTabInfo.name;
            } else
            if (DensityUtils.isChinese()) {
                typeName = mTabInfo.title;
            } else {
                typeName = mTabInfo.path;
            }


            textview.setText(typeName);

            // Measures the text with the label's own Paint, so the width is known before any
            // layout pass.
            Rect bounds = new Rect();
            textview.getPaint().getTextBounds(typeName, 0, typeName.length(), bounds);
            int width = bounds.width();


            FrameLayout.LayoutParams layoutParams = (LayoutParams) selectview.getLayoutParams();
            // Example: text measuring 100 px at density 3 gives 100 + 60 = 160 px.
            layoutParams.width = width + DensityUtils.dip2px(getContext(), 20.0f);

            // The changed width is applied only after a layout request.
            selectview.requestLayout();



        }

    }
}
