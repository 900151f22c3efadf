/*
 * Draws one row of the sticker strip: an inflated layout with an image, a selection frame and a
 * download badge. For each bind, the adapter calls setVideoStickerInfo and then setSelectedState.
 * The bound info is kept in curstickerinfo, which both the image callback and setLoadViewImage
 * read. The gallery entry shows a fixed drawable, while other entries load their icon
 * asynchronously from iconPath.
 */
package com.brinedor.tiezhicam;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brinedor.beautyui.newui.MNewImageItemView;
import com.brinedor.snapfilters.R;
import com.calmedex.model.res.TResInfo;

import unnamed.ImageLoader;

public class StaticStickerScrollItemView extends FrameLayout {

	boolean isNone = false;

	FrameLayout selectview;
	VideoStickerSwipeFaceInfo curstickerinfo;
	public StaticStickerScrollItemView(Context context) {
		super(context);
		init();
	}


	public StaticStickerScrollItemView(Context context, AttributeSet attrs) {
		super(context,attrs);
		init();
	}


	/**
	 * Returns the info that was last bound, typed as TResInfo; it is null until
	 * setVideoStickerInfo runs.
	 */
	public TResInfo getCurstickerinfo() {
		return curstickerinfo;
	}


	public ImageView getImageview() {
		return imageview;
	}

	public ImageView imageview;

	ImageView loadview;

	private void init() {


		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot set to true, this FrameLayout becomes the parent, so the lookups below
		// search inside it.
		View itemView = layoutInflater.inflate(R.layout.videosticker_staticsticker_scrollview_item, this, true);
		imageview = (ImageView)itemView.findViewById(R.id.imageview);
		selectview = (FrameLayout)itemView.findViewById(R.id.selectview);
		loadview = (ImageView)itemView.findViewById(R.id.downloadview);
		MNewImageItemView selimagecircleview = (MNewImageItemView)itemView.findViewById(R.id.selimagecircleview);
		// The selection circle's drawable and both colors are set once here; after this, only the
		// visibility of selectview changes.
		selimagecircleview.setResourceID(R.drawable.gr_selected,getResources().getColor(R.color.color_special_yellow),getResources().getColor(R.color.color_special_yellow));
	}



	public void setVideoStickerInfo(final VideoStickerSwipeFaceInfo info, ImageLoader imageLoader) {
		curstickerinfo = info;
		// The badge is hidden on every bind; it shows again only if setLoadViewImage is called
		// afterward.
		loadview.setVisibility(View.GONE);
		if (info.mCurInfoUse == VideoStickerSwipeFaceInfo.INFO_USE.GALLERY)
		{
			imageview.setImageResource(R.drawable.videosticker_gallery_swipeface);
			return;
		}


		if (imageLoader!= null) {
			// The callback compares against curstickerinfo as it is when the callback fires, not
			// the info captured here, so a late result from an older binding is dropped.
			imageLoader.loadImage(info.iconPath, new ImageLoader.LoadCallback() {
				@Override
				public void onImageLoaded(Bitmap bitmap, final String imagePath) {
					// the view may have been recycled for another sticker meanwhile
					if (bitmap != null && imagePath.equals(curstickerinfo.iconPath)) {
						imageview.setImageBitmap(bitmap);
					}
				}
			});
		}


	}

	/**
	 * Expects a bound info. The badge shows only when needLoad is set, and isRefresh picks the
	 * refresh drawable over the download one.
	 */
	public void setLoadViewImage(boolean isRefresh) {
		if (curstickerinfo.needLoad) {
			loadview.setVisibility(View.VISIBLE);
			if (isRefresh) {
				loadview.setImageResource(R.drawable.btn_refresh_l);
			} else {
				loadview.setImageResource(R.drawable.btn_dl_l);
			}
		}
		else
		{
			loadview.setVisibility(View.GONE);
		}
	}




	/**
	 * Changes only the visibility of selectview; the bound info's isSelected flag is left
	 * untouched.
	 */
	public void setSelectedState(boolean newstate) {

		if (newstate)
		{
			selectview.setVisibility(View.VISIBLE);
		}
		else
		{
			selectview.setVisibility(View.GONE);
		}

	}

}
