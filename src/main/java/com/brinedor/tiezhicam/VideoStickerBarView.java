/*
 * Inflates the capture-container layout into this frame and keeps the two horizontal scroll views
 * found in it under the ids videostickerlibray and videostickerlist.
 */
package com.brinedor.tiezhicam;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import com.brinedor.snapfilters.R;

public class VideoStickerBarView extends FrameLayout {

    HorizontalScrollView videostickerItemView,viewstickerListView;
    public VideoStickerBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoStickerBarView(Context context) {
        super(context);
        init();
    }

    private void init(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        // Attaching to this view has to happen before the lookups below, because findViewById
        // searches only children that have already been added.
        inflater.inflate(R.layout.videosticker_view_capture_container, this, true);

        videostickerItemView = (HorizontalScrollView) findViewById(R.id.videostickerlibray);
        viewstickerListView = (HorizontalScrollView) findViewById(R.id.videostickerlist);

    }

    public void setVidLibraryData(){

    }
}
