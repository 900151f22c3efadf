/*
 * Serves a ViewPager with one VideoGifIconScrollView per sticker group, caching the live pages by
 * position in scrollViews. instantiateItem reuses or builds a page, attaches it, and reloads that
 * group's stickers into it. destroyItem detaches the page and drops it from the cache.
 * updateSticker fetches a sticker by resId from StickerRepository and pushes it into the cached
 * pages. Because getItemPosition returns POSITION_NONE, notifyDataSetChanged rebuilds every page.
 */
package com.brinedor.tiezhicam;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.brinedor.snapfilters.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.StickerRepository;
import unnamed.StickerStateListener;
import unnamed.VideoStickerGroup;
import unnamed.VideoStickerIconLoader;

public class VideoGifStickerPagerAdapter extends PagerAdapter{

    /**
     * The caller's list is kept only when it is non-empty; otherwise this list stays empty and
     * getCount returns 0.
     */
    private ArrayList<VideoStickerGroup> typeInfos = new ArrayList<>();
    /**
     * Holds only the pages between their instantiateItem and destroyItem calls.
     */
    private HashMap<Integer, VideoGifIconScrollView> scrollViews = new HashMap<>();
    private StickerStateListener gifListener;
    private VideoStickerIconLoader imageWorker;

    public VideoGifStickerPagerAdapter(VideoStickerIconLoader loader, ArrayList<VideoStickerGroup> infos, StickerStateListener listener)  {
        gifListener = listener;
        imageWorker = loader;
        if (infos != null && infos.size() > 0) {
            typeInfos = infos;
        }
    }

    public ArrayList<VideoStickerGroup> getTypeInfos() {
        return typeInfos;
    }

    @Override
    public int getCount() {
        return typeInfos.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        VideoGifIconScrollView scrollView = scrollViews.get(position);
        if (scrollView == null) {
            scrollView = new VideoGifIconScrollView(container.getContext(),null);
            scrollView.setGifListener(gifListener);
            scrollView.setBackgroundResource(R.color.filter_lib_red);
            scrollView.setmCurImageWorker(imageWorker);
            scrollViews.put(position,scrollView);
        }
        container.addView(scrollView);
        // The group's stickers are copied in on every instantiation, then rebound.
        scrollView.setGifList(typeInfos.get(position).stickers);
        scrollView.refreshView();
        return scrollView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        VideoGifIconScrollView scrollView = scrollViews.get(position);
        if (scrollView != null) {
            container.removeView(scrollView);
            scrollViews.remove(position);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * info may be null, in which case a matching page only clears the sticker's loading flag. Each
     * page visited writes its list back into its group, so later instantiations see the change.
     * The loop stops at the first page that holds the resId, in HashMap iteration order. It
     * returns false when no cached page holds the resId.
     */
    public boolean updateSticker(int resId) {
        boolean found = false;
        VideoStickerInfo info =  StickerRepository.getInstance().findSticker(resId);
        for (Map.Entry<Integer, VideoGifIconScrollView> entry : scrollViews.entrySet()) {
            int key = entry.getKey();
            VideoGifIconScrollView view = entry.getValue();
            found = view.updateView(resId,info);
            typeInfos.get(key).stickers = view.getGifList();
            if (found) {
                break;
            }
        }

        return found;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
