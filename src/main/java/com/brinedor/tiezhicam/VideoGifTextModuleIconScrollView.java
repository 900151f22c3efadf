/*
 * Shows a three-column vertical grid of text-module sticker cells, reading from its own copy of a
 * sticker list. The inner adapter binds entries to VideoGifTextModuleIconItemView cells, tags each
 * with its position and highlights the row at curSelPosition. A tap on a sticker that still needs
 * a download triggers that download. Any other tap moves the highlight and reports the sticker to
 * the listener with true. setGifList does not notify the adapter; refreshView does.
 */
package com.brinedor.tiezhicam;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import unnamed.StickerStateListener;
import unnamed.VideoStickerIconLoader;

public class VideoGifTextModuleIconScrollView extends RecyclerView {

    /**
     * The adapter's data. Because setGifList installs a copy, updateView edits this copy and not
     * the caller's list.
     */
    private ArrayList<VideoStickerInfo> mCurGifList = new ArrayList<>();
    private VideoGifTextModuleIconScrollView.TextModuleIconAdapter sampleRecyclerAdapter;
    private StickerStateListener mlistener;
    /**
     * Index of the highlighted row, with -1 for none. Replacing the list does not reset it.
     */
    private int curSelPosition = -1;
    /**
     * Given to each cell at bind time; null is allowed and handed through.
     */
    private VideoStickerIconLoader mCurImageWorker;

    public VideoGifTextModuleIconScrollView(Context context) {
        super(context);
        init();
    }

    /**
     * Only later binds see the loader, so set it before items bind or call refreshView after.
     */
    public void setmCurImageWorker(VideoStickerIconLoader mCurImageWorker) {
        this.mCurImageWorker = mCurImageWorker;
    }

    public VideoGifTextModuleIconScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setScrollbarFadingEnabled(true);
        setHorizontalScrollBarEnabled(false);
        sampleRecyclerAdapter = new VideoGifTextModuleIconScrollView.TextModuleIconAdapter();
        setAdapter(sampleRecyclerAdapter);
        setLayoutManager(new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false));
    }

    /**
     * Copies the stickers into a fresh list and leaves notification to refreshView. A null
     * argument throws from addAll.
     */
    public void setGifList(ArrayList<VideoStickerInfo> stickers) {
        mCurGifList = new ArrayList<>();
        mCurGifList.addAll(stickers);
    }

    /**
     * Returns the internal list itself, which reflects updateView's replacements.
     */
    public ArrayList<VideoStickerInfo> getGifList() {
        return mCurGifList;
    }

    public void setGifListener(StickerStateListener listener) {
        mlistener = listener;
    }

    public void refreshView() {
        if (sampleRecyclerAdapter != null) {
            sampleRecyclerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Stops at the first entry with a matching resId. A non-null info takes that entry's place,
     * while null just clears its isLoading. Given resIds [3, 8], updateView(8, info) stores info
     * at index 1, notifies row 1 and returns true. An unknown resId returns false.
     */
    public boolean updateView(int resId, VideoStickerInfo info) {
        boolean found = false;
        for (int pos = 0; pos < mCurGifList.size(); pos++) {
            VideoStickerInfo tmp = mCurGifList.get(pos);
            if (tmp.resId == resId) {
                found = true;
                if (info != null) {
                    mCurGifList.set(pos, info);
                } else {
                    tmp.isLoading = false;
                }
                if(sampleRecyclerAdapter != null )
                    sampleRecyclerAdapter.notifyItemChanged(pos);
                break;
            }
        }
        return found;
    }

    /**
     * Every cell it creates shares this adapter as its click listener.
     */
    public class TextModuleIconAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
            View.OnClickListener {


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        public TextModuleIconViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            VideoGifTextModuleIconItemView view = new VideoGifTextModuleIconItemView(parent.getContext());
            view.setOnClickListener(this);
            return new TextModuleIconViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

            VideoStickerInfo info = mCurGifList.get(position);

            if (position == curSelPosition) {
                holder.itemView.setSelected(true);
            } else {
                holder.itemView.setSelected(false);
            }

            VideoGifTextModuleIconItemView gifIconItemView = (VideoGifTextModuleIconItemView) holder.itemView;
            gifIconItemView.setVideoGifInfo(info,mCurImageWorker);
            holder.itemView.setClickable(true);
            // The bind-time position is stored as the tag that onClick turns into curSelPosition,
            // and each rebind refreshes it.
            holder.itemView.setTag(position);
        }

        @Override
        public int getItemCount() {
            return mCurGifList.size();
        }


        public class TextModuleIconViewHolder extends RecyclerView.ViewHolder {
            public TextModuleIconViewHolder(View itemView) {
                super(itemView);
            }
        }

        @Override
        public void onClick(View v) {
            if (v instanceof VideoGifTextModuleIconItemView) {
                VideoGifTextModuleIconItemView gifIconItemView = (VideoGifTextModuleIconItemView) v;
                VideoStickerInfo info = gifIconItemView.curstickerinfo;
                // A tap on a sticker that still needs a download starts the download and does not
                // change the highlight.
                if (info != null && info.needLoad) {
                    gifIconItemView.startDownloadStickerInfo();
                } else {
                    // Without a listener, taps never change the selection.
                    if (mlistener != null) {
                        int lastSelPos = -1;
                        // The previous index is kept only while it is still within the list, so no
                        // out-of-range row is notified.
                        if (curSelPosition >= 0 && curSelPosition < mCurGifList.size()) {
                            lastSelPos = curSelPosition;
                        }
                        curSelPosition = (int) v.getTag();
                        if (curSelPosition < mCurGifList.size()) {
                            if (lastSelPos >= 0) {
                                notifyItemChanged(lastSelPos);
                            }
                            // Notifying the old and new rows makes onBindViewHolder redraw the
                            // highlight. With row 0 selected and row 4 tapped, rows 0 and 4 rebind
                            // and the listener receives the sticker with true.
                            notifyItemChanged(curSelPosition);
                            mlistener.onStickerStateChanged(info, true);
                        }
                    }
                }
            }
        }
    }

}
