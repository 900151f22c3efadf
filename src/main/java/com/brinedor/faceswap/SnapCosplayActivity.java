/*
 * Shows the face-swap groups from StickerRepository as a list of two-per-row
 * MaterialDownloadListCell rows, between a header with three mode buttons and a thin footer that
 * opens the photo selector. Tapping a group stores it in selectedItem and starts the camera with
 * request code 1246. onActivityResult acts only on that code, passing the chosen group id and
 * photo path to FaceSwapHandleActivity. All row icons share one ImageLoader that getIconDownloader
 * creates lazily.
 */
package com.brinedor.faceswap;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.brinedor.ad.StaticFlurryEvent;
import com.brinedor.beautyui.gpuimage.sample.activity.ActivityCameraNew;
import com.brinedor.prismalib.camera.FullscreenActivity;
import com.brinedor.selfieplus.application.VideoStickerCamApplication;
import com.brinedor.snapfilters.R;
import com.calmedex.activity.photoselector.PhotoSelectorActivity;
import com.brinedor.prismalib.camera.PrismaSinglePhotoSelectorActivity;

import java.util.ArrayList;

import unnamed.DensityUtils;
import unnamed.FaceSwapGroupInfo;
import unnamed.FaceSwapResourceManager;
import unnamed.ImageLoader;
import unnamed.LoadingDialog;
import unnamed.StickerRepository;
import unnamed.StorageUtils;
import unnamed.UsageTracker;

public class SnapCosplayActivity extends FullscreenActivity implements DialogInterface.OnKeyListener, View.OnClickListener{

	private ListView listView;

	private ImageView noNetworkImage;

	private GalleryAdapter adapter;

	ImageLoader iconDownloader;

	/**
	 * cellListener writes this just before the camera starts, and onActivityResult reads it when
	 * the result returns; it holds the last tapped group.
	 */
	private FaceSwapGroupInfo selectedItem;

	private FaceSwapGalleryHeadView headView;

	private FaceSwapGalleryFootView footView;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intentData) {
		super.onActivityResult(requestCode, resultCode, intentData);
		// 1246 is the request code passed to startCameraForResult in
		// cellListener. selectedItem is set by the cell click that launched the camera. intentData
		// is read without a null check.
		if (resultCode == RESULT_OK && requestCode == 1246 && selectedItem != null) {
			String bmpuri = intentData
					.getStringExtra("SELECTPHOTO_FILEPATHSTR");
			// Without the path extra the result is dropped and no screen opens.
			if (bmpuri != null) {
				Intent intent = new Intent(this, FaceSwapHandleActivity.class);
				intent.putExtra("SELECTED_GROUPID", selectedItem.groupId);
				intent.putExtra("SELECTED_BMPPATH", bmpuri);
				startActivity(intent);
			}
		}
	}

	private LoadingDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_make_up_crazy_cross_dress_looks_show);
		noNetworkImage = (ImageView) findViewById(R.id.nonetworkimage);
		// Without a network only the shown image changes; the list is built the same way.
		if (DensityUtils.isNetworkConnected(this) == false) {
			noNetworkImage.setImageResource(R.drawable.gr_notnetwork_en);

		}

		listView = (ListView) findViewById(R.id.listview);

		listView.setDivider(null);
		// The adapter holds the repository's list itself, so its row count follows that list's
		// size at each getCount call.
		adapter = new GalleryAdapter(StickerRepository.getInstance().faceSwapGroups,
				getIconDownloader());
		// This must come before the first getView, since a row receives the listener only when it
		// is created.
		adapter.setClickListener(cellListener);
		headView = new FaceSwapGalleryHeadView(this);
		footView = new FaceSwapGalleryFootView(this);
		
		headView.setListener(headListener);
		footView.setOnClickListener(footClickListener);
	
		AbsListView.LayoutParams layoutParam = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.MATCH_PARENT);
		layoutParam.width = this.getResources().getDisplayMetrics().widthPixels;
		// The footer spans the screen width in pixels and is 10dp tall.
		layoutParam.height = DensityUtils.dip2px(this, 10);
		footView.setLayoutParams(layoutParam);
		
		// Header and footer are added before setAdapter, which older Android releases require for
		// addHeaderView.
		listView.addHeaderView(headView);
		listView.addFooterView(footView);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private View.OnClickListener footClickListener = new View.OnClickListener() { //from FaceSwapGalleryFootView
		
		@Override
		public void onClick(View v) {
			openPhotoSelector();
		}
	};
	
	public void openPhotoSelector() {
		// Shows a toast and opens nothing when external storage is unavailable.
		if (StorageUtils.isExternalStorageAvailable() == false) {
			Toast.makeText(getApplicationContext(), R.string.error_no_external_storage,
					Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(SnapCosplayActivity.this,
				PhotoSelectorActivity.class);
		startActivity(intent);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	public void backBtnClicked(View v) {
		finish();
	}

	FaceSwapGalleryHeadView.HeadClickListener headListener = new FaceSwapGalleryHeadView.HeadClickListener() { //from FaceSwapGalleryHeadView

		@Override
		public void onMultiFaceSwapClicked() {
			Intent intent = new Intent(SnapCosplayActivity.this,PrismaSinglePhotoSelectorActivity.class);
			// The same code goes both in the extra and as the request code. onActivityResult does
			// not act on 3027 or 3026.
			intent.putExtra("requestCode", 3027);
			startActivityForResult(intent, 3027);
			StaticFlurryEvent.logEventKV("staticSwapHomePage","staticSwapHomePageSelect","staticSwap_MultiFaceSwap");
		}

		@Override
		public void onDualFaceSwapClicked() {
			openPhotoSelector();
			StaticFlurryEvent.logEventKV("staticSwapHomePage","staticSwapHomePageSelect","staticSwap_DualFaceSwap");
		}

		@Override
		public void onFaceCloneClicked() {
			Intent intent = new Intent(SnapCosplayActivity.this,PrismaSinglePhotoSelectorActivity.class);
			intent.putExtra("requestCode", 3026);
			startActivityForResult(intent, 3026);
			StaticFlurryEvent.logEventKV("staticSwapHomePage","staticSwapHomePageSelect","staticSwap_FaceClone");
		}
	};


	MaterialDownloadCell.ItemClickListener cellListener = new MaterialDownloadCell.ItemClickListener() {

		@Override
		public void onCellClick(Object item) {
			if (item != null && item instanceof FaceSwapGroupInfo) {
				FaceSwapGroupInfo groupItem = (FaceSwapGroupInfo) item;
				selectedItem = (FaceSwapGroupInfo) item;
				// onActivityResult matches request code 1246 to continue with selectedItem.
				ActivityCameraNew.startCameraForResult(SnapCosplayActivity.this, groupItem.groupId, 1246);
				
				StaticFlurryEvent.logEventKV("staticSwapHomePage", "staticSwapHomePageSelect", "staticSwap_Role_Shift");
				UsageTracker.logEvent("staticSwap_Role_Shift_select",groupItem.groupName);
				 
			}

		}
	};

	class GalleryAdapter extends BaseAdapter {

		private ArrayList<FaceSwapGroupInfo> items = new ArrayList<FaceSwapGroupInfo>();

		private int columnCount = 2;// number of columns

		private ImageLoader iconDownloader;

		private MaterialDownloadCell.ItemClickListener clickListener;

		public void setClickListener(MaterialDownloadCell.ItemClickListener clickListener) {
			this.clickListener = clickListener;
		}

		public GalleryAdapter(ArrayList<FaceSwapGroupInfo> items,
				ImageLoader dowloader) {
			super();
			this.items = items;
			this.iconDownloader = dowloader;
		}

		@Override
		public int getCount() {
			// Counts the rows needed for two columns, rounding up: 5 items give ceil(2.5) = 3
			// rows, with the last holding one item, and 0 items give 0.
			return (int) Math.ceil(items.size() * 1.0f / (columnCount));
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MaterialDownloadListCell rowLayout = null;

			// New rows use the application context and receive clickListener once. Recycled rows
			// are reused as they are and only rebound below.
			if (convertView == null) {
				rowLayout = new MaterialDownloadListCell(
						VideoStickerCamApplication.appContext, this.iconDownloader);
				rowLayout.setItemClickLisener(clickListener);
			} else {
				rowLayout = (MaterialDownloadListCell) convertView;
			}
			if (items != null) {
				// A row whose first index is past the end of the list is returned without
				// rebinding.
				if (items.size() > columnCount * (position)) {
					// each row shows at most two items
					ArrayList<FaceSwapGroupInfo> rowItems = new ArrayList<FaceSwapGroupInfo>();
					// Collects at most two items starting at index 2 * position. For position 2, a
					// 5-item list yields only index 4, and a 6-item list yields indices 4 and 5,
					// with the break at i == 1 stopping the loop.
					for (int i = 0; columnCount * position + i < items.size(); i++) {
						rowItems.add(items.get(columnCount * position + i));
						if(i==1){
							break;
						}
					}
					rowLayout.setDataItemForNew(rowItems);
				}
			}
			return rowLayout;
		}

	}

	/**
	 * Created on the first call and reused afterwards, so the adapter and all rows share one
	 * loader.
	 */
	private ImageLoader getIconDownloader() {
		if (null == this.iconDownloader) {
			this.iconDownloader = new ImageLoader(this);
		}
		return this.iconDownloader;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		// Calls release on the shared FaceSwapResourceManager instance when this activity is
		// destroyed.
		FaceSwapResourceManager.getInstance().release();
	}

	protected void onResume() {
		super.onResume();
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While a dialog is held, any key finishes the activity, and the key still goes on to the
		// default handling.
		if (progressDialog != null)
			finish();
		return super.onKeyDown(keyCode, event);
	}

	protected void onPause() {
		super.onPause();

	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Routes dialog key events through onKeyDown, so they follow the same rule.
		return onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		
	}

}
