/*
 * Lays out one row of a face-swap group list and binds group items to it, in one of two modes.
 * setDataItemForNew fills two screen-wide image tiles that initNewView sizes once in the
 * constructor. setDataItem places up to four MaterialDownloadCell slots at left margins computed
 * by resetLayout, getItemWidth and getItemDividerWidth, and hides the unused slots. Icons arrive
 * asynchronously through ImageLoader, and each callback checks that its view still shows the
 * requested item before drawing, because the row can be rebound while a load is pending. Binding,
 * click handlers and load callbacks all share mInfos and read its current contents.
 */
package com.brinedor.faceswap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.brinedor.selfieplus.application.VideoStickerCamApplication;
import com.brinedor.snapfilters.R;
import com.calmedex.view.SAutoBgFrameLayout;

import java.util.List;

import unnamed.DensityUtils;
import unnamed.FaceSwapGroupInfo;
import unnamed.ImageLoader;

public class MaterialDownloadListCell extends FrameLayout {
	/**
	 * Slot width and height in dp, and the number of slots that the divider formula divides the
	 * screen between.
	 */
	static int KCELLWIDTH = 150;
	static int KCELLHEIGHT = 205;
	static int KCELLNUMBER = 2;
	
	
	FrameLayout ly1;
	FrameLayout ly2;
	FrameLayout ly3;
	FrameLayout ly4;
	FrameLayout cellLayout;
	
	private SAutoBgFrameLayout imageView1;
	private SAutoBgFrameLayout imageView2;
	MaterialDownloadCell cellView1;
	MaterialDownloadCell cellView2;
	MaterialDownloadCell cellView3;
	MaterialDownloadCell cellView4;
	/**
	 * The tile listeners of setDataItemForNew read this field when tapped. setDataItem instead
	 * hands it to each MaterialDownloadCell at bind time, so for that mode it must be set before
	 * binding.
	 */
	private MaterialDownloadCell.ItemClickListener lisener;
	/**
	 * Holds the last non-null list passed to either bind method. An empty list still replaces it,
	 * so earlier click handlers and pending loads then find nothing to act on.
	 */
	private List<FaceSwapGroupInfo> mInfos;
	private ImageLoader mIconDodnloader;
	private LinearLayout imageCOntainer;
	Context mContext;
	

	public void setItemClickLisener(MaterialDownloadCell.ItemClickListener lisener) {
		this.lisener = lisener;
	}
	
	/**
	 * Inflates the row layout into this view with attachToRoot true, so the findViewById calls
	 * below search its children. initNewView must run after inflation for the same reason.
	 */
	public MaterialDownloadListCell(Context context,ImageLoader iconDownloader) {
		super(context);
		mContext = context;
		mIconDodnloader  = iconDownloader;
		
		((LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.material_download_list_cell, this, true);
		
		cellLayout = (FrameLayout)this.findViewById(R.id.cellLayout);
		
		ly1 = (FrameLayout)this.findViewById(R.id.cellitem_1);
		ly2 = (FrameLayout)this.findViewById(R.id.cellitem_2);
		ly3 = (FrameLayout)this.findViewById(R.id.cellitem_3);
		ly4 = (FrameLayout)this.findViewById(R.id.cellitem_4);
		
		cellView1 = (MaterialDownloadCell)this.findViewById(R.id.cell_view1);
		cellView2 = (MaterialDownloadCell)this.findViewById(R.id.cell_view2);
		cellView3 = (MaterialDownloadCell)this.findViewById(R.id.cell_view3);
		cellView4 = (MaterialDownloadCell)this.findViewById(R.id.cell_view4);
		
		initNewView();
	}
	
	private void initNewView(){
		imageView1 = (SAutoBgFrameLayout) findViewById(R.id.imageview1);
		imageView2 = (SAutoBgFrameLayout) findViewById(R.id.imageview2);
		imageCOntainer = (LinearLayout) findViewById(R.id.imagecontainer);
		
		// Worked example, assuming dip2px turns 10dp into 30px on a 1080px-wide screen: newWidth =
		// 1080 - 60 = 1020, newImageWidth = (1020 - 15) / 2 = 502 by integer division, and
		// newImageHeight = 502 * 272 / 350 + 30 = 390 + 30 = 420. Two tiles plus half a padding
		// between them fill newWidth, and the height keeps a 350:272 width-to-height ratio plus
		// one padding.
		int paddingWidth = DensityUtils.dip2px(getContext(), 10);
		int newWidth =  getResources().getDisplayMetrics().widthPixels -2*paddingWidth;
		int newImageWidth = (newWidth - paddingWidth/2)/2;
		int newImageHeight = newImageWidth*272/350+paddingWidth;
		
		// The MATCH_PARENT values are placeholders; width and height are overwritten just
		// below.
		LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.width = newWidth;
		lp.height =  newImageHeight;
		
		
		// The width is the screen minus two paddings, so this left margin leaves an equal padding
		// on the right.
		lp.leftMargin = paddingWidth;
		imageCOntainer.setLayoutParams(lp);
		
	}
	
	/**
	 * Splits the screen width left over after two slots into three equal gaps: left, middle and
	 * right. With a 1080px screen and 150dp at 450px, the result is (1080 - 900) / 3 = 60. The
	 * cast truncates the float toward zero, and the result goes negative when two slots are wider
	 * than the screen.
	 */
	public static int getItemDividerWidth(){
		float itemDividerWidth = ((float)VideoStickerCamApplication.appContext.getResources().getDisplayMetrics().widthPixels - KCELLNUMBER*DensityUtils.dip2px(VideoStickerCamApplication.appContext, KCELLWIDTH))/(KCELLNUMBER+1);
		
		return (int)itemDividerWidth;
	}
	/**
	 * Returns KCELLWIDTH converted to pixels through the application context.
	 */
	public static int getItemWidth(Context context){
		int screenWidth =  context.getResources().getDisplayMetrics().widthPixels;

		return DensityUtils.dip2px(VideoStickerCamApplication.appContext, KCELLWIDTH);
	}
	
	/**
	 * Gives a slot the fixed slot size and, for slot n, a left margin of n gaps plus n - 1 slot
	 * widths. With a 60px gap and 450px slots, ly1 starts at 60, ly2 at 570, ly3 at 1080 and ly4
	 * at 1590. A view other than the four slots gets its params object resized but no
	 * setLayoutParams call.
	 */
	private void resetLayout(FrameLayout lay){
		// The cast is to FrameLayout.LayoutParams, inherited here as LayoutParams, so the slot
		// must sit inside a FrameLayout or the cast throws ClassCastException.
		LayoutParams para = (LayoutParams) lay.getLayoutParams();
		para.width = getItemWidth(getContext());
		para.height = DensityUtils.dip2px(VideoStickerCamApplication.appContext, KCELLHEIGHT);
		
		Log.i("debug test", "width "+para.width+",height "+para.height);
		if(lay == ly1){
			para.leftMargin = getItemDividerWidth();
			lay.setLayoutParams(para);
		}else if(lay == ly2){
			para.leftMargin = 2*getItemDividerWidth()+getItemWidth(mContext);
			lay.setLayoutParams(para);
		}else if(lay == ly3){
			para.leftMargin = 3*getItemDividerWidth()+2*getItemWidth(mContext);
			lay.setLayoutParams(para);
		}else if(lay == ly4){
			para.leftMargin = 4*getItemDividerWidth()+3*getItemWidth(mContext);
			lay.setLayoutParams(para);
		}
	}
	
	/**
	 * Binds only the first two items and ignores the rest. With a one-item list, imageView2 keeps
	 * its earlier background and listener, and that listener's size check then makes taps on it do
	 * nothing.
	 */
	public void setDataItemForNew(final List<FaceSwapGroupInfo> infos){
		if (infos == null) {
			return;
		}
		mInfos = infos;
		
		if (mInfos.size() == 0) {
			return;
		}
		
		
		
		if (mInfos.size() > 0) {
			final FaceSwapGroupInfo info1 = mInfos.get(0);
			if (mIconDodnloader != null) {
				mIconDodnloader.loadImage(info1.iconUrl,
						new ImageLoader.LoadCallback() {

							@Override
							public void onImageLoaded(Bitmap bmp, String url) {
								// The bitmap is drawn only when the delivered URL matches the item
								// the row shows now, since a recycled row may have been rebound.
								if (mInfos.size() > 0 && mInfos.get(0).iconUrl.equals(url)) {
									imageView1.setBackgroundDrawable(new BitmapDrawable(getResources(), bmp));
								}

							}
						});
			}
			
			// The listener looks up mInfos when tapped rather than using info1, so after a rebind
			// it reports the row's current first item.
			imageView1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (lisener!=null && mInfos.size() > 0) {
						lisener.onCellClick(mInfos.get(0));
					}
				}
			});
			
		}
		
		if (mInfos.size() > 1) {
			final FaceSwapGroupInfo info2 = mInfos.get(1);
			if (mIconDodnloader != null) {
				mIconDodnloader.loadImage(info2.iconUrl,
						new ImageLoader.LoadCallback() {

							@Override
							public void onImageLoaded(Bitmap bmp, String url) {
								// Applies the same URL guard as the first tile, but against index
								// 1.
								if (mInfos.size() > 1 && mInfos.get(1).iconUrl.equals(url)) {
									imageView2.setBackgroundDrawable(new BitmapDrawable(getResources(), bmp));
								}

							}
						});
			}
			imageView2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (lisener!=null && mInfos.size() > 1) {
						lisener.onCellClick(mInfos.get(1));
					}
				}
			});
		}
	}
	
	/**
	 * Binds up to four items into the absolutely placed slots. The row height is set first. The
	 * switch on list size then shows and fills one slot per item and sets the rest INVISIBLE,
	 * which keeps them laid out but not drawn. resetLayout still positions the hidden slots.
	 */
	public void setDataItem(List<FaceSwapGroupInfo> infos) {
		if (infos == null) {
			return;
		}
		mInfos = infos;
		if (mInfos.size() == 0) {
			return;
		}
		
		LayoutParams para = (LayoutParams) cellLayout.getLayoutParams();
		
		// For example, 205dp at 615px plus a 60px gap gives a 675px row: one slot height and one
		// gap below it.
		para.height = DensityUtils.dip2px(VideoStickerCamApplication.appContext, KCELLHEIGHT)+getItemDividerWidth();
		cellLayout.setLayoutParams(para);
		
		switch (mInfos.size()) {
		case 1: {
			resetLayout(ly2);
			resetLayout(ly3);
			resetLayout(ly4);
			
			cellView1.setVisibility(View.VISIBLE);
			final FaceSwapGroupInfo info1 = mInfos.get(0);
			resetLayout(ly1);
			
			// The cell keeps the listener value from this moment, so a later setItemClickLisener
			// on the row does not reach it until the next bind.
			cellView1.setItemClickLisener(lisener);
			cellView1.SetDataInfo(info1);
			// The tag is the item object itself, and the callbacks compare it by reference.
			// Rebinding with an equal but different object therefore still discards the older
			// bitmap.
			cellView1.setTag(info1);
			
			cellView4.setVisibility(View.INVISIBLE);
			cellView3.setVisibility(View.INVISIBLE);
			cellView2.setVisibility(View.INVISIBLE);

			if (mIconDodnloader != null) {
				mIconDodnloader.loadImage(info1.iconUrl,
						new ImageLoader.LoadCallback() {

							@Override
							public void onImageLoaded(Bitmap bmp, String url) {
								// These callbacks set the bitmap only while the cell still shows
								// the item it was requested for.
								if (cellView1.getTag() == info1) {
									cellView1.getImageView().setImageBitmap(bmp);
								}
							}
						});
			}
			break;
		}
		case 2: {
			resetLayout(ly3);
			resetLayout(ly4);
			cellView1.setVisibility(View.VISIBLE);
			final FaceSwapGroupInfo info1 = mInfos.get(0);
			resetLayout(ly1);
			
			cellView1.setItemClickLisener(lisener);
			cellView1.SetDataInfo(info1);
			cellView1.setTag(info1);

			if (mIconDodnloader != null) {
				mIconDodnloader.loadImage(info1.iconUrl,
						new ImageLoader.LoadCallback() {

							@Override
							public void onImageLoaded(Bitmap bmp, String url) {
								if (cellView1.getTag() == info1) {
									cellView1.getImageView().setImageBitmap(bmp);
								}
							}
						});
			}

			cellView2.setVisibility(View.VISIBLE);
			final FaceSwapGroupInfo info2 = mInfos.get(1);
			resetLayout(ly2);
			
			cellView2.setItemClickLisener(lisener);
			cellView2.SetDataInfo(info2);
			cellView2.setTag(info2);
			
			
			cellView4.setVisibility(View.INVISIBLE);
			cellView3.setVisibility(View.INVISIBLE);

			if (mIconDodnloader != null) {
				mIconDodnloader.loadImage(info2.iconUrl,
						new ImageLoader.LoadCallback() {

							@Override
							public void onImageLoaded(Bitmap bmp, String url) {
								if (cellView2.getTag() == info2) {
									cellView2.getImageView().setImageBitmap(bmp);
								}
							}
						});
			}

			break;
		}
		case 3: {
			resetLayout(ly4);
			cellView1.setVisibility(View.VISIBLE);
			final FaceSwapGroupInfo info1 = mInfos.get(0);
			resetLayout(ly1);
			
			cellView1.setItemClickLisener(lisener);
			cellView1.SetDataInfo(info1);
			cellView1.setTag(info1);

			if (mIconDodnloader != null) {
				mIconDodnloader.loadImage(info1.iconUrl,
						new ImageLoader.LoadCallback() {

							@Override
							public void onImageLoaded(Bitmap bmp, String url) {
								if (cellView1.getTag() == info1) {
									cellView1.getImageView().setImageBitmap(bmp);
								}
							}
						});
			}

			cellView2.setVisibility(View.VISIBLE);
			final FaceSwapGroupInfo info2 = mInfos.get(1);
			resetLayout(ly2);
			
			cellView2.setItemClickLisener(lisener);
			cellView2.SetDataInfo(info2);
			cellView2.setTag(info2);

			if (mIconDodnloader != null) {
				mIconDodnloader.loadImage(info2.iconUrl,
						new ImageLoader.LoadCallback() {

							@Override
							public void onImageLoaded(Bitmap bmp, String url) {
								if (cellView2.getTag() == info2) {
									cellView2.getImageView().setImageBitmap(bmp);
								}
							}
						});
			}

			cellView3.setVisibility(View.VISIBLE);
			final FaceSwapGroupInfo info3 = mInfos.get(2);
			resetLayout(ly3);
			
			cellView3.setItemClickLisener(lisener);
			cellView3.SetDataInfo(info3);
			cellView3.setTag(info3);

			cellView4.setVisibility(View.INVISIBLE);

			if (mIconDodnloader != null) {
				mIconDodnloader.loadImage(info3.iconUrl,
						new ImageLoader.LoadCallback() {

							@Override
							public void onImageLoaded(Bitmap bmp, String url) {
								if (cellView3.getTag() == info3) {
									cellView3.getImageView().setImageBitmap(bmp);
								}
							}
						});
			}

			break;
		}
		case 4: {
			cellView1.setVisibility(View.VISIBLE);
			final FaceSwapGroupInfo info1 = mInfos.get(0);
			resetLayout(ly1);
			
			cellView1.setItemClickLisener(lisener);
			cellView1.SetDataInfo(info1);
			cellView1.setTag(info1);

			if (mIconDodnloader != null) {
				mIconDodnloader.loadImage(info1.iconUrl,
						new ImageLoader.LoadCallback() {

							@Override
							public void onImageLoaded(Bitmap bmp, String url) {
								if (cellView1.getTag() == info1) {
									cellView1.getImageView().setImageBitmap(bmp);
								}
							}
						});
			}

			cellView2.setVisibility(View.VISIBLE);
			final FaceSwapGroupInfo info2 = mInfos.get(1);
			resetLayout(ly2);
			
			cellView2.setItemClickLisener(lisener);
			cellView2.SetDataInfo(info2);
			cellView2.setTag(info2);

			if (mIconDodnloader != null) {
				mIconDodnloader.loadImage(info2.iconUrl,
						new ImageLoader.LoadCallback() {

							@Override
							public void onImageLoaded(Bitmap bmp, String url) {
								if (cellView2.getTag() == info2) {
									cellView2.getImageView().setImageBitmap(bmp);
								}
							}
						});
			}

			cellView3.setVisibility(View.VISIBLE);
			final FaceSwapGroupInfo info3 = mInfos.get(2);
			resetLayout(ly3);
			
			cellView3.setItemClickLisener(lisener);
			cellView3.SetDataInfo(info3);
			cellView3.setTag(info3);

			if (mIconDodnloader != null) {
				mIconDodnloader.loadImage(info3.iconUrl,
						new ImageLoader.LoadCallback() {

							@Override
							public void onImageLoaded(Bitmap bmp, String url) {
								if (cellView3.getTag() == info3) {
									cellView3.getImageView().setImageBitmap(bmp);
								}
							}
						});
			}

			cellView4.setVisibility(View.VISIBLE);
			final FaceSwapGroupInfo info4 = mInfos.get(3);
			resetLayout(ly4);
			
			cellView4.setItemClickLisener(lisener);
			cellView4.SetDataInfo(info4);
			cellView4.setTag(info4);

			if (mIconDodnloader != null) {
				mIconDodnloader.loadImage(info4.iconUrl,
						new ImageLoader.LoadCallback() {

							@Override
							public void onImageLoaded(Bitmap bmp, String url) {
								if (cellView4.getTag() == info4) {
									cellView4.getImageView().setImageBitmap(bmp);
								}
							}
						});
			}

			break;
		}
		// With more than four items, only the row height changes; the slots keep their earlier
		// content and visibility.
		default:
			break;
		}
	}
	
}
