/*
 * Feeds a ViewPager with one sticker grid per VideoStickerGroup tab and keeps the live grids in
 * iconViews, keyed by page position. instantiateItem builds a grid once, giving it the shared
 * listener, icon loader, the group's stickers and the current recording flag, then adds it to the
 * container; destroyItem removes it from both. A selection is recorded with setSelectedIds and
 * applied by selectItemInPage once that page has a grid. getItemPosition returns POSITION_NONE, so
 * each notifyDataSetChanged makes the pager rebuild every page.
 */
package com.brinedor.tiezhicam;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.StickerRepository;
import unnamed.VideoStickerGroup;
import unnamed.VideoStickerIconLoader;
import unnamed.VideoStickerListener;

public class VideoStickerPagerAdapter extends PagerAdapter {
    private VideoStickerListener iconListener ;
    private VideoStickerIconLoader imageWorker;

    /**
     * The constructor keeps the caller's list object, while setTabInfos copies into the existing
     * list.
     */
    private ArrayList<VideoStickerGroup> tabInfos = new ArrayList<VideoStickerGroup>();
    private HashMap<Integer, VideoStickerIconScrollView> iconViews = new HashMap<Integer, VideoStickerIconScrollView>();
    /**
     * -2 means no selection is pending; selectItemInPage sets -3 after applying one and acts only
     * on values >= 0.
     */
    private int selectedGroupId = -2;
    private int selectedResId = -2;

    private boolean isRecording = false;

    public VideoStickerPagerAdapter(VideoStickerIconLoader imageWorker, ArrayList<VideoStickerGroup> tabInfos, VideoStickerListener iconListener){
        this.iconListener = iconListener;
        this.imageWorker = imageWorker;
        // A null or empty list keeps the default empty list, so getCount returns 0.
        if (tabInfos != null && tabInfos.size() > 0) {
            this.tabInfos = tabInfos;
        }
    }

    public void setTabInfos(ArrayList<VideoStickerGroup> tabInfos) {
        // A null or empty list is ignored, so this method cannot clear the tabs.
        if (tabInfos != null && tabInfos.size() > 0) {
            this.tabInfos.clear();
            this.tabInfos.addAll(tabInfos);
            notifyDataSetChanged();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is found by position, not by the object argument; if no grid is cached for the
        // position, nothing is removed.
        VideoStickerIconScrollView view = iconViews.get(position);
        if(view!=null){
            container.removeView(view);
            iconViews.remove(position);
        }
    }

    @Override
    public int getCount() {
        return tabInfos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view==object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        VideoStickerIconScrollView view = iconViews.get(position);
        // Setup runs only when the grid is created, so later changes to the listener or loader
        // fields do not reach cached grids; recording changes reach them through
        // setRecordingState.
        if(view==null){
            view = new VideoStickerIconScrollView(container.getContext(), null);
            view.setIconListener(iconListener);

            view.setmCurImageWorker(imageWorker);
            iconViews.put(position,view);

            view.setStickerList(tabInfos.get(position).stickers);
            view.setVideoRecordingState(isRecording);
            view.refreshView();

        }
        container.addView(view);
        return view;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The group's path is the title; out-of-range positions fall back to the base class.
        if(tabInfos!=null && tabInfos.size() > position){
            return tabInfos.get(position).path;
        }
        return super.getPageTitle(position);
    }

    /**
     * Fetches the new info for resourceId from StickerRepository and walks the cached grids in
     * HashMap order. Page 0 is reloaded with the repository's whole sticker list; every other page
     * swaps the matching entry through updateView and copies its list back into its group. The
     * return value holds only the result from the last non-zero page visited.
     */
    public boolean updateStickerInfo(int resourceId) {
        VideoStickerInfo newtypeinfo = StickerRepository.getInstance().findSticker(resourceId);
        boolean flag = false;
        for (Map.Entry<Integer, VideoStickerIconScrollView>entry : this.iconViews.entrySet()) {
            int key = entry.getKey();
            VideoStickerIconScrollView stickerIconScrollView = entry.getValue();
            if (key == 0) {
                tabInfos.get(key).stickers = StickerRepository.getInstance().stickers;
                stickerIconScrollView.setStickerList(tabInfos.get(key).stickers);
                stickerIconScrollView.refreshView();
            } else {
                flag = stickerIconScrollView.updateView(resourceId, newtypeinfo);
                tabInfos.get(key).stickers = stickerIconScrollView.getStickerList();
            }
        }


        return flag;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and recreate every page on notifyDataSetChanged,
        // so new tabInfos show at once.
        return POSITION_NONE;
    }

    public void setSelectedIds(int groupId, int resId){
        this.selectedGroupId = groupId;
        this.selectedResId = resId;
    }
    /**
     * Does nothing unless page idx has a grid and a selection is pending. On a match the grid
     * highlights the sticker and the pending value becomes -3, so it is applied only once; with no
     * match it stays pending for a later call.
     */
    public void selectItemInPage(int idx){
        if(iconViews.containsKey(idx) && selectedResId >= 0){
            VideoStickerIconScrollView view = iconViews.get(idx);
            for (VideoStickerInfo stickerInfo:view.getStickerList() ){
                if(stickerInfo.resId==selectedResId){
                    view.refreshViewWithSelectId(selectedResId);
                    selectedResId = -3;
                    break;
                }
            }
        }

    }

    /**
     * Marks resId as the selection of page idx and shows it there.
     */
    public void selectSticker(int idx, int resId) {
        setSelectedIds(idx, resId);
        selectItemInPage(idx);
    }

    /**
     * Stores the flag for grids created later and pushes it to every cached grid, redrawing each
     * so the lock overlay updates.
     */
    public void setRecordingState(boolean isRecording){
        this.isRecording = isRecording;
        for (Map.Entry<Integer, VideoStickerIconScrollView>entry : this.iconViews.entrySet()) {
            VideoStickerIconScrollView stickerIconScrollView = entry.getValue();
            stickerIconScrollView.setVideoRecordingState(isRecording);
            stickerIconScrollView.refreshView();
        }
    }
}
