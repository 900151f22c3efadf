/*
 * Shows a horizontally scrolling row of group tabs inside a single horizontal LinearLayout.
 * fillData rebuilds the row, selects the tab whose typeId matches and reports that group to the
 * listener during the build. Tapping an unselected tab moves the selection and reports the new
 * group. setmCurSelitem selects a tab by typeId from outside and scrolls by one tab width when the
 * tab is not fully visible. mCurSelitem is the selected tab that all of these paths share.
 */
package com.brinedor.tiezhicam;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import unnamed.VideoStickerGroup;

public class VideoGifTypeScrollView extends HorizontalScrollView {

    /**
     * The only direct child, as HorizontalScrollView allows just one.
     */
    private LinearLayout mLayout;
    private View mCurSelitem;
    private TypeSelectListener mListener;

    public interface TypeSelectListener {
        /**
         * Both calls in this class pass true as isNew.
         */
        void onTypeSelected(boolean isNew,VideoStickerGroup newTypeInfo);
    }

    public VideoGifTypeScrollView(Context context) {
        super(context);
        init();
    }

    public VideoGifTypeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void init() {
        mLayout = new LinearLayout(this.getContext());
        LinearLayout.LayoutParams scrollLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        mLayout.setLayoutParams(scrollLayoutParams);
        mLayout.setOrientation(LinearLayout.HORIZONTAL);
        setScrollbarFadingEnabled(true);
        setHorizontalScrollBarEnabled(false);
        addView(mLayout);
        setSmoothScrollingEnabled(true);
    }


    /**
     * Defaults the selection to the first group's typeId. A null or empty list does nothing and
     * keeps the current tabs.
     */
    public void fillData(ArrayList<VideoStickerGroup> infos, TypeSelectListener listener) {
        if (infos != null && infos.size() > 0) {
            VideoStickerGroup listInfo = infos.get(0);
            fillData(infos,listInfo.typeId,listener);
        }
    }

    /**
     * infos must not be null, while null entries are skipped. If several groups share the typeId,
     * each one is selected and mCurSelitem ends on the last.
     */
    public void fillData(ArrayList<VideoStickerGroup> infos,int typeID, TypeSelectListener listener) {
        if (mLayout.getChildCount() > 0) {
            mLayout.removeAllViews();
        }
        // The listener must be stored before the items are added, because addItem reports the
        // selected tab as it is added.
        mListener = listener;
        for (int index = 0; index < infos.size(); index++ ) {
            VideoStickerGroup info = infos.get(index);
            if (info != null) {
                boolean selected = info.typeId ==  typeID;
                addItem(info,selected);
            }
        }
    }



    private void addItem(VideoStickerGroup info,boolean selected) {
        VideoGifTpyeItemView itemView = new VideoGifTpyeItemView(getContext(),null);
        itemView.setClickable(true);
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof VideoGifTpyeItemView) {
                    // A tap on the tab that is already selected does nothing, so the listener is
                    // not called again.
                    if(!v.isSelected()){
                        if (mCurSelitem != null) {
                            mCurSelitem.setSelected(false);
                        }
                        mCurSelitem = v;
                        mCurSelitem.setSelected(true);
                        if(mListener != null)
                            mListener.onTypeSelected(v.isSelected(),((VideoGifTpyeItemView) v).getCurListInfo());
                    }
                }
            }
        });
        itemView.setSelected(selected);
        itemView.fillData(info,mListener);
        // The initial selection is reported synchronously, before the tab is added to the layout.
        if (selected) {
            mCurSelitem = itemView;
            if (mListener != null)
                mListener.onTypeSelected(true,itemView.getCurListInfo());
        }
        mLayout.addView(itemView);
    }

    public void removeAllTypeSelected() {
        if (mCurSelitem != null) {
            mCurSelitem.setSelected(false);
            mCurSelitem = null;
        }
    }

    /**
     * Deselects every tab whose typeId does not match. If the matching tab is already current, it
     * returns at once.
     */
    public void setmCurSelitem(int typeId) {
        for (int index = 0; index < mLayout.getChildCount(); index++) {
            View view = mLayout.getChildAt(index);
            if (view instanceof VideoGifTpyeItemView) {
                VideoGifTpyeItemView typeItemView = (VideoGifTpyeItemView) view;
                VideoStickerGroup info = typeItemView.getCurListInfo();
                if (info.typeId == typeId) {
                    if (mCurSelitem == view) {
                        return;
                    }
                    view.setSelected(true);
                    mCurSelitem = view;
                    view.getLeft();
                    // When the tab is to the right of the scroll position, the row scrolls right
                    // by one tab width; otherwise it scrolls left by that width.
                    if (!isViewVisible(view)) {
                        if (view.getLeft() > getScrollX()) {
                            smoothScrollBy(view.getWidth(),0);
                        }
                        else{
                            smoothScrollBy(-view.getWidth(),0);
                        }
                    }
                }else {
                    view.setSelected(false);
                }
            }

        }

    }


    /**
     * getDrawingRect returns the visible area in scroll coordinates, which can be compared with
     * the tab's x in mLayout. The tab counts as visible only when fully inside. With scrollX 300
     * and a width of 720, the area is 300 to 1020, so a 120px tab at x 950 ends at 1070 and is not
     * visible.
     */
    private boolean isViewVisible(View view) {
        Rect scrollBounds = new Rect();
        getDrawingRect(scrollBounds);

        float left = view.getX();
        float right = left + view.getWidth();
        if (scrollBounds.left <= left && scrollBounds.right >= right) {
            return true;
        } else {
            return false;
        }
    }



}
