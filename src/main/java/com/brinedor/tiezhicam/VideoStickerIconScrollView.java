/*
 * Shows a sticker list as a six-column grid of icons, highlights the entry whose resId matches
 * curSelectedResId and passes taps to a VideoStickerListener. The inner adapter builds one
 * VideoStickerIconItemView per entry from mCurStickerList and mCurImageWorker, so the loader and
 * list should be set before the grid draws. A tap goes through onItemClick: while recording, a
 * locked and unbought sticker is ignored; a sticker with needLoad starts its download; a
 * gallery-button entry is passed on without moving the highlight; any other entry becomes the
 * selection. refreshView, refreshViewWithSelectId and updateView redraw by calling
 * notifyDataSetChanged.
 */
package com.brinedor.tiezhicam;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.brinedor.snapfilters.R;

import java.util.ArrayList;

import unnamed.DensityUtils;
import unnamed.FilterOnlineHelper;
import unnamed.PurchaseState;
import unnamed.VideoStickerIconLoader;
import unnamed.VideoStickerListener;

public class VideoStickerIconScrollView extends GridView {

    /**
     * Passed to every item view in getView; stays null until setmCurImageWorker is called.
     */
    private VideoStickerIconLoader mCurImageWorker;

    /**
     * Replaced by a new copy in setStickerList and edited in place by updateView; the adapter
     * reads this field on each call.
     */
    private ArrayList<VideoStickerInfo> mCurStickerList=new ArrayList<VideoStickerInfo>();

    /**
     * resId of the highlighted sticker; -1 means none until a caller or a tap sets it.
     */
    private int curSelectedResId=-1;

    /**
     * Starts at 5 but init sets it to 6 before it is used for the column count or cell size.
     */
    int gridColumnCount = 5;

    int gridSpacing;
    private VideoStickerListener mlistener;

    public VideoStickerIconScrollView(Context context, AttributeSet attr)

    {

        super(context, attr);

        init();



    }

    public void setmCurImageWorker(VideoStickerIconLoader imageWorker){
        this.mCurImageWorker=imageWorker;

    }
    public VideoStickerIconScrollView(Context context)

    {

        super(context);

        init();



    }

    private SampleRecyclerAdapter sampleRecyclerAdapter;

    private void init()

    {
        // Worked example for the gap: a 1080 px screen at density 3 gives itemWidth 126 px, so
        // (1080 - 6 * 126) / 7 = 324 / 7 = 46 px after integer division.
        gridColumnCount = 6;

        int SCREEN_WIDTH = DensityUtils.getScreenWidth(getContext());

        int itemWidth = DensityUtils.dip2px(getContext(), 42.0f);


        gridSpacing = (SCREEN_WIDTH - gridColumnCount * itemWidth) / (gridColumnCount + 1);
        this.setNumColumns(gridColumnCount);


        this.setScrollbarFadingEnabled(true);

        this.setHorizontalScrollBarEnabled(false);

        // A transparent selector hides the grid's own pressed highlight; selection is drawn by the
        // item view through setSelectedViewState.
        this.setSelector(R.color.transparent);

        sampleRecyclerAdapter = new SampleRecyclerAdapter();
        setAdapter(sampleRecyclerAdapter);

        this.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast holds because getView only ever returns VideoStickerIconItemView
                // instances.
                VideoStickerIconItemView itemView = (VideoStickerIconItemView) view;

                VideoStickerInfo stickerInfo = itemView.curstickerinfo;

                // The sticker's resId is compared as a String, because the lock list holds
                // strings; this branch does nothing, so the tap is dropped.
                if (isVideoRecording && FilterOnlineHelper.getLockFaceList().contains(String.valueOf(stickerInfo.resId)) && !PurchaseState.isVideoStickerBought()) {
                    // locked stickers can't be picked while recording
                } else {
                    // A sticker that still needs loading starts its download and is neither
                    // selected nor reported.
                    if (stickerInfo != null && stickerInfo.needLoad) {
                        itemView.startDownloadStickerInfo();
                    } else {
                        // A gallery-button entry is reported to the listener, but curSelectedResId
                        // stays as it was, so the highlight does not move to it.
                        if (stickerInfo != null && stickerInfo.stickerInfoUse == VideoStickerInfo.StickerInfo_Use.GalleryButton) {

                            if (mlistener != null) {
                                mlistener.onStickerSelected(stickerInfo);
                            }
                        } else {
                            // The selection changes only when a listener is set; with no listener
                            // the tap has no effect.
                            if (mlistener != null) {
                                VideoStickerIconScrollView.this.curSelectedResId = stickerInfo.resId;
                                // Redrawing clears the old highlight and draws the new one before
                                // the listener is told.
                                sampleRecyclerAdapter.notifyDataSetChanged();

                                mlistener.onStickerSelected(stickerInfo);
                            }
                        }
                    }
                }


            }
        });

    }


    /**
     * Reads mCurStickerList on every call, so a new list from setStickerList appears only after
     * notifyDataSetChanged or refreshView.
     */
    public class SampleRecyclerAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return mCurStickerList.size();
        }

        @Override
        public Object getItem(int position) {
            return mCurStickerList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final VideoStickerInfo curlistInfo = mCurStickerList.get(position);

            VideoStickerIconItemView itemview = null;
            // Reuses the recycled view when the grid passes one, so a view may still carry an
            // earlier sticker until setVideoStickerInfo overwrites it.
            if (convertView == null) {
                convertView = new VideoStickerIconItemView(parent.getContext());
            }
            itemview = (VideoStickerIconItemView) convertView;

            itemview.setVideoStickerInfo(curlistInfo,mCurImageWorker);

            itemview.setTag(Integer.valueOf(position));

            // Cells are square and sized from the full screen width rather than this view's width,
            // e.g. 1080 / 6 = 180 px per side.
            int ww = DensityUtils.getScreenWidth(VideoStickerIconScrollView.this.getContext()) / gridColumnCount;
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
            param.width = ww;
            param.height = ww;

            itemview.setLayoutParams(param);

            // Comparing resIds means several entries that share a resId would all be highlighted.
            if (curSelectedResId == curlistInfo.resId) {
                itemview.setSelectedViewState(true);
            } else {
                itemview.setSelectedViewState(false);
            }
            // The lock overlay follows the current recording flag, so setVideoRecordingState needs
            // a redraw before it shows.
            itemview.setLockViewState(isVideoRecording);
            return convertView;
        }
    }


    /**
     * Copies the caller's entries into a fresh list, so later changes to the caller's list do not
     * reach the grid; there is no redraw here, so call refreshView afterwards.
     */
    public void setStickerList(ArrayList<VideoStickerInfo> stickerList)

    {

        mCurStickerList= new ArrayList<VideoStickerInfo>();
        mCurStickerList.addAll(stickerList);

    }

    private boolean needDelete = false;

    private boolean isVideoRecording = false;

    /**
     * Takes effect for taps at once, but for the lock overlay only on the next redraw.
     */
    public void setVideoRecordingState(boolean isRecording){
        this.isVideoRecording = isRecording;
    }
    /**
     * Returns the internal list itself, so changes a caller makes to it show up on the next
     * redraw.
     */
    public ArrayList<VideoStickerInfo> getStickerList()

    {

        return mCurStickerList;

    }

    public void setIconListener(VideoStickerListener listener)

    {

        this.mlistener=listener;



    }


    public void setCurSelectedResId(int curSelectedResId) {
        this.curSelectedResId = curSelectedResId;
    }

    public void refreshView(){
        if (sampleRecyclerAdapter != null) {
            sampleRecyclerAdapter.notifyDataSetChanged();
        }
    }


    /**
     * The selection is set only when the adapter exists, which is always the case once a
     * constructor has run init.
     */
    public void refreshViewWithSelectId(int selectId){
        if (sampleRecyclerAdapter != null) {
            curSelectedResId = selectId;
            sampleRecyclerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Finds the first entry with resId == oldResId and swaps in stickerInfo, or, if stickerInfo is
     * null, clears that entry's isLoading flag; it then redraws and returns true. Returns false,
     * with no redraw, when no entry matches. Example: list [7, 9] and oldResId 9 puts stickerInfo
     * at index 1.
     */
    public boolean updateView(int oldResId,VideoStickerInfo stickerInfo){
        for (int i = 0; i < mCurStickerList.size(); i++) {

            VideoStickerInfo info = mCurStickerList.get(i);
            if (info.resId == oldResId) {
                if (stickerInfo != null) {
                    mCurStickerList.set(i, stickerInfo);
                } else {
                    info.isLoading = false;
                }
                if (sampleRecyclerAdapter != null) {
                    sampleRecyclerAdapter.notifyDataSetChanged();
                }
                return true;
            }

        }
        return false;
    }

}
