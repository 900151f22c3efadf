/*
 * Shows a three-column vertical grid of sticker icons, reading from its own copy of a sticker
 * list. The inner adapter binds each entry to a VideoGifIconItemView, tags the view with its
 * position, and marks the row at curSelPosition as selected. When a sticker is tapped, the adapter
 * starts a download if the sticker's needLoad is set. Otherwise it moves the highlight and reports
 * the sticker to the listener with false. setGifList does not notify the adapter, so callers
 * follow it with refreshView.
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

public class VideoGifIconScrollView extends RecyclerView {

    /**
     * This is the list the adapter reads. setGifList swaps in a fresh copy, so replacements made
     * by updateView never reach the list the caller passed in.
     */
    private ArrayList<VideoStickerInfo> mCurGifList = new ArrayList<>();
    private GifIconAdapter sampleRecyclerAdapter;
    private StickerStateListener mlistener;
    /**
     * Holds the adapter index of the highlighted row; -1 means nothing is selected. setGifList
     * leaves it unchanged.
     */
    private int curSelPosition = -1;
    /**
     * Handed to every item view on bind; a null value is passed through as is.
     */
    private VideoStickerIconLoader mCurImageWorker;

    public VideoGifIconScrollView(Context context) {
        super(context);
        init();
    }

    /**
     * The loader is read only in onBindViewHolder, so set it before the first bind or call
     * refreshView afterwards.
     */
    public void setmCurImageWorker(VideoStickerIconLoader mCurImageWorker) {
        this.mCurImageWorker = mCurImageWorker;
    }

    public VideoGifIconScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setScrollbarFadingEnabled(true);
        setHorizontalScrollBarEnabled(false);
        sampleRecyclerAdapter = new GifIconAdapter();
        setAdapter(sampleRecyclerAdapter);
        setLayoutManager(new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false));
    }

    /**
     * Copies the entries into a new list without notifying the adapter. A null argument makes
     * addAll throw.
     */
    public void setGifList(ArrayList<VideoStickerInfo> stickers) {
        mCurGifList = new ArrayList<>();
        mCurGifList.addAll(stickers);
    }

    /**
     * Returns the live internal list, including any entries that updateView has replaced.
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
     * Acts only on the first entry whose resId matches. A non-null info replaces that entry; a
     * null info only clears isLoading on it. For resIds [7, 9, 12], updateView(9, null) clears the
     * flag at index 1, rebinds row 1 and returns true. updateView(4, x) returns false and changes
     * nothing.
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
                if(sampleRecyclerAdapter != null)
                    sampleRecyclerAdapter.notifyItemChanged(pos);
                break;
            }
        }
        return found;
    }

    /**
     * The adapter also serves as the click listener of every item view it creates.
     */
    public class GifIconAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
         View.OnClickListener {


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        public GifIconViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            VideoGifIconItemView view = new VideoGifIconItemView(parent.getContext());
            view.setOnClickListener(this);
            return new GifIconViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

            VideoStickerInfo info = mCurGifList.get(position);

            if (position == curSelPosition) {
                holder.itemView.setSelected(true);
            } else {
                holder.itemView.setSelected(false);
            }

            VideoGifIconItemView gifIconItemView = (VideoGifIconItemView) holder.itemView;
            gifIconItemView.setVideoGifInfo(info,mCurImageWorker);
            holder.itemView.setClickable(true);
            // Stores the bind-time position so that onClick can read it back as the new selection.
            // Every rebind refreshes it.
            holder.itemView.setTag(position);
        }

        @Override
        public int getItemCount() {
            return mCurGifList.size();
        }


        public class GifIconViewHolder extends RecyclerView.ViewHolder {
            public GifIconViewHolder(View itemView) {
                super(itemView);
            }
        }

        @Override
        public void onClick(View v) {
            if (v instanceof VideoGifIconItemView) {
                VideoGifIconItemView gifIconItemView = (VideoGifIconItemView) v;
                VideoStickerInfo info = gifIconItemView.curstickerinfo;
                // A sticker that still needs a download starts one instead of being selected, and
                // the current highlight stays where it was.
                if (info != null && info.needLoad) {
                    gifIconItemView.startDownloadStickerInfo();
                } else {
                    if (mlistener != null) {
                        int lastSelPos = -1;
                        // The old index is kept only if it still falls inside the current list, so
                        // a shorter list never causes an out-of-range row to be notified.
                        if (curSelPosition >= 0 && curSelPosition < mCurGifList.size()) {
                            lastSelPos = curSelPosition;
                        }
                        curSelPosition = (int) v.getTag();
                        if (curSelPosition < mCurGifList.size()) {
                            if (lastSelPos >= 0) {
                                notifyItemChanged(lastSelPos);
                            }
                            // Rebinding both rows lets onBindViewHolder move the highlight. With
                            // row 2 selected and row 5 tapped, rows 2 and 5 are notified and the
                            // listener receives the tapped sticker with false.
                            notifyItemChanged(curSelPosition);
                            mlistener.onStickerStateChanged(info, false);
                        }
                    }
                }
            }
        }
    }

}
