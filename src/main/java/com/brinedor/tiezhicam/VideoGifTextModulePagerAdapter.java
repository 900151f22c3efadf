/*
 * Serves a ViewPager with one VideoGifTextModuleIconScrollView per sticker group, keeping each
 * live page by position in scrollViews. instantiateItem builds a page or reuses a cached one, adds
 * it to the container and reloads the group's stickers. destroyItem removes the page and forgets
 * it. updateSticker looks up a sticker by resId in StickerRepository and applies it to the cached
 * pages. Because getItemPosition returns POSITION_NONE, every page is recreated on
 * notifyDataSetChanged.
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

public class VideoGifTextModulePagerAdapter extends PagerAdapter{

    /**
     * Replaced by the caller's list only when that list is non-empty; otherwise it stays empty,
     * giving a count of 0.
     */
    private ArrayList<VideoStickerGroup> typeInfos = new ArrayList<>();
    /**
     * Contains only pages that have been instantiated and not yet destroyed.
     */
    private HashMap<Integer, VideoGifTextModuleIconScrollView> scrollViews = new HashMap<>();
    private StickerStateListener gifListener;
    private VideoStickerIconLoader imageWorker;

    public VideoGifTextModulePagerAdapter(VideoStickerIconLoader loader, ArrayList<VideoStickerGroup> infos, StickerStateListener listener)  {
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
        VideoGifTextModuleIconScrollView scrollView = scrollViews.get(position);
        if (scrollView == null) {
            scrollView = new VideoGifTextModuleIconScrollView(container.getContext(),null);
            scrollView.setGifListener(gifListener);
            scrollView.setBackgroundResource(R.color.filter_lib_red);
            scrollView.setmCurImageWorker(imageWorker);
            scrollViews.put(position,scrollView);
        }
        container.addView(scrollView);
        // Each instantiation copies the group's current stickers into the page and rebinds it.
        scrollView.setGifList(typeInfos.get(position).stickers);
        scrollView.refreshView();
        return scrollView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        VideoGifTextModuleIconScrollView scrollView = scrollViews.get(position);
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
     * If the repository returns null, a matching page only clears the loading flag. Each visited
     * page writes its list back into typeInfos at that page's position, so later instantiations
     * see the change. Iteration follows HashMap order and ends at the first page that finds the
     * resId. The method returns false when none does.
     */
    public boolean updateSticker(int resId) {
        boolean found = false;
        VideoStickerInfo info =  StickerRepository.getInstance().findSticker(resId);
        for (Map.Entry<Integer, VideoGifTextModuleIconScrollView> entry : scrollViews.entrySet()) {
            int key = entry.getKey();
            VideoGifTextModuleIconScrollView view = entry.getValue();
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
