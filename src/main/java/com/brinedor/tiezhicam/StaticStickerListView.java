/*
 * Shows a horizontal strip of sticker entries and tracks which one is selected. initListData must
 * run before setItemSelect or setUnselectedAll, because it creates the adapter those methods walk.
 * A tap goes from the item click listener to the adapter's items list. An entry that is already
 * selected is ignored. The gallery entry is passed to the listener without changing the selection.
 * Any other entry becomes the only selected one, by resId, before the listener is told. The
 * selected flag lives on the info objects themselves, and each change ends with
 * notifyDataSetChanged so the rows redraw.
 */
package com.brinedor.tiezhicam;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.brinedor.filter.library.widget.AdapterView;
import com.brinedor.filter.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ImageLoader;

public class StaticStickerListView extends HListView {

	public final String TAG="StaticStickerListView";
	public  StaticStickerListView(Context context) {
		super(context);
		init();
	}
	
	public  StaticStickerListView(Context context, AttributeSet attrs) {
		super(context,attrs);
		init();
	}
	
	
	public interface StickerSelectListener{
		
		public void onStickerClick(VideoStickerSwipeFaceInfo info); 
	}
	
	
	
	public void setListener(StickerSelectListener mListener) {
		this.mListener = mListener;
	}

	private StickerSelectListener mListener ;



	private void init() {
		
	}
	
	
	/**
	 * Marks every item whose resId equals info's resId as selected and clears all the others.
	 * Unlike selectByResId, it leaves each item's icon field as it is.
	 */
	public void setItemSelect(VideoStickerSwipeFaceInfo info){
		
		for (int i = 0; i < stickerListAdapter.items.size(); i++) {
		
			if(info.resId == stickerListAdapter.items.get(i).resId){
				stickerListAdapter.items.get(i).isSelected = true;
			}else{
				stickerListAdapter.items.get(i).isSelected = false;
			}
		
		}
		
		stickerListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Clears the flag on every item, the gallery entry included, then redraws.
	 */
	public void setUnselectedAll(){
		
		for (int i = 0; i < stickerListAdapter.items.size(); i++) {
			
				stickerListAdapter.items.get(i).isSelected = false;
			
		}
		
		stickerListAdapter.notifyDataSetChanged();
		
	}
	/**
	 * The strip's list: the gallery entry (a photo picker) at index 0, then the given items.
	 */
	public static ArrayList<VideoStickerSwipeFaceInfo> withGalleryEntry(ArrayList<VideoStickerSwipeFaceInfo> items) {
		// A new list is built, so the caller's list is left unchanged. The gallery entry is
		// inserted at 0 after the items are added, which shifts them up by one: for 3 stickers the
		// result holds 4 entries, with the stickers at positions 1, 2 and 3.
		ArrayList<VideoStickerSwipeFaceInfo> list = new ArrayList<VideoStickerSwipeFaceInfo>();

		VideoStickerSwipeFaceInfo gallery = new VideoStickerSwipeFaceInfo();
		gallery.mCurInfoUse = VideoStickerSwipeFaceInfo.INFO_USE.GALLERY;
		gallery.isSelected = false;
		gallery.typeId = 1000;
		gallery.resId = 90000;

		list.addAll(items);
		list.add(0, gallery);
		return list;
	}

    private StickerListAdapter stickerListAdapter;
	/**
	 * Each call replaces any earlier adapter. Click positions index this list directly, so a list
	 * built by withGalleryEntry puts the gallery entry at position 0.
	 */
	public void  initListData(ArrayList<VideoStickerSwipeFaceInfo> list)
	{
		stickerListAdapter = new StickerListAdapter(getContext());
		stickerListAdapter.setItems(list);
		this.setAdapter(stickerListAdapter);
		// With CHOICE_MODE_NONE the selection comes only from the isSelected flags, not from the
		// list's own checked state.
		setChoiceMode(ListView.CHOICE_MODE_NONE);
		setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position is used directly as the index into items.
				Log.e(TAG, "onItemClick"+position);

				// Only rows built by StickerListAdapter pass this check; a tap on any other kind
				// of child view does nothing.
				if (view instanceof StaticStickerScrollItemView) {
					VideoStickerSwipeFaceInfo info = stickerListAdapter.items.get(position);
					// Tapping the current selection again does nothing, and the listener is not
					// called a second time.
					if (info.isSelected) {
						return;
					}
					// the gallery entry is reported but never marked as selected
					if (info.mCurInfoUse == VideoStickerSwipeFaceInfo.INFO_USE.GALLERY)
					{
						if (mListener!= null) {
                            mListener.onStickerClick(info);
                        }
						return;
					}
					
					
					// selectByResId updates the flag and icon of every row, so the tapped entry
					// ends up as the only selected one.
					stickerListAdapter.selectByResId(info.resId);
					if (mListener!= null) {
						mListener.onStickerClick(info);
					}
				}

			}
		});
	}
	
	

	
	
	
	 class StickerListAdapter extends BaseAdapter {
	        
	       
	        /**
	         * Holds the same info objects the caller passed in, so flags changed here are also
	         * seen by anyone else holding those objects.
	         */
	        public final List<VideoStickerSwipeFaceInfo> items = new ArrayList<VideoStickerSwipeFaceInfo>();
	        private ImageLoader imageLoader;
	        private boolean hasSelection = false;

	        public StickerListAdapter(Context context) {
	           

	        	imageLoader = new ImageLoader(context);

	        }
	        
	        
	        public void setItems(ArrayList<VideoStickerSwipeFaceInfo> infos) {
	            // The list is cleared first, so a second call replaces the items instead of
	            // appending to them.
	            items.clear();
	            items.addAll(infos);
	            notifyDataSetChanged();
	         }
	        
	        
	        /**
	         * Each item whose resId matches gets the selected flag and one icon marker; every
	         * other item gets the cleared flag and the other marker.
	         */
	        public void selectByResId(int resId)
	        {
	        	  for (int i = 0; i < items.size(); i++) {
					 if (resId == items.get(i).resId)
					 {
						 items.get(i).isSelected = true;
						 items.get(i).icon = "right";
					 }
					 else{
						 items.get(i).icon = "sd";
						 items.get(i).isSelected = false;
					 }
	        	  }
	        	  
	        	  hasSelection = true;
	        	  notifyDataSetChanged();
	        }
	        

	        @Override
	        public int getCount() {
	        	if (items==null)
				{
					return 0;
				}
	            return items.size();
	        }

	        @Override
	        public Object getItem(int position) {
	        	if (items==null || items.size()<=0)
				{
					return null;
				}
	            return items.get(position);
	        }

	        @Override
	        public long getItemId(int position) {
	            // The row position doubles as its id.
	            return position;
	        }

	        @Override
	        public android.view.View getView(int position, View convertView, ViewGroup parent) {
	            VideoStickerSwipeFaceInfo item = items.get(position);
                // A new row is built only when no convertView is given. A recycled row still shows
                // the previous item's state, so every bind resets both the content and the
                // selection.
                StaticStickerScrollItemView scrollitem = (StaticStickerScrollItemView) convertView;
				if (scrollitem == null) {
					scrollitem = new StaticStickerScrollItemView(getContext());
				}

				scrollitem.setVideoStickerInfo(item, imageLoader);
				scrollitem.setSelectedState(item.isSelected);
				scrollitem.setTag(position);

	            return scrollitem;
	        }
	    }
}
