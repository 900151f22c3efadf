/*
 * Shows a list of three fixed feature banners (face clone, dual face, multi face), built by
 * createFaceSwapItems and drawn by the inner FuncItemAdapter. Tapping a banner dispatches on the
 * item's name to headListener. headListener either opens PhotoSelectorActivity or starts
 * PrismaSinglePhotoSelectorActivity for a result, and logs an event through StaticFlurryEvent.
 * onActivityResult sends a returned photo path to FaceSwapHandleActivity, together with the
 * groupId of selectedGroup, which only cellSelectListener writes. onDestroy dismisses any progress
 * dialog and releases the shared FaceSwapResourceManager instance.
 */
package com.brinedor.faceswap;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.brinedor.ad.StaticFlurryEvent;
import com.brinedor.prismalib.camera.FullscreenActivity;
import com.brinedor.snapfilters.R;
import com.calmedex.activity.photoselector.PhotoSelectorActivity;
import com.brinedor.prismalib.camera.PrismaSinglePhotoSelectorActivity;
import com.calmedex.view.SAutoBgFrameLayout;

import java.util.ArrayList;

import unnamed.DensityUtils;
import unnamed.ImageLoader;
import unnamed.LoadingDialog;
import unnamed.FaceSwapResourceManager;
import unnamed.MaterialInfo;
import unnamed.StorageUtils;

public class FaceSwapGalleryClassActivity extends FullscreenActivity implements DialogInterface.OnKeyListener, View.OnClickListener {

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only successful results under request code 1246 are handled. Both a non-null
		// selectedGroup and a SELECTPHOTO_FILEPATHSTR extra are required; otherwise the result is
		// dropped without any feedback.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 1246:
					if (selectedGroup != null) {
						 String pathStr = data.getStringExtra("SELECTPHOTO_FILEPATHSTR");

						if (pathStr != null) {
							Intent intent = new Intent(FaceSwapGalleryClassActivity.this, FaceSwapHandleActivity.class);
							intent.putExtra("SELECTED_GROUPID", selectedGroup.groupId);
							intent.putExtra("SELECTED_BMPPATH", pathStr);
							startActivity(intent);
						}
					}
					break;

			}

		}
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {

		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_cosplay );

		noNetworkImage = (ImageView)findViewById( R.id.nonetworkimage );
		if(!DensityUtils.isChinese())
			noNetworkImage.setImageResource( R.drawable.gr_notnetwork_en );
		listView = (ListView)this.findViewById( R.id.listview );
		listView.setDivider(null);

		// setListener must run before any row can be tapped, because the row click handler calls
		// the listener directly.
		adapter = new FuncItemAdapter(getDownloadLoader());
		adapter.setListener( headListener );
		listView.setAdapter( adapter );

		adapter.notifyDataSetChanged();

	}

	public void openPhotoSelector() {
		// Without external storage the picker is not opened, and the user only sees a short toast.
		if ( !StorageUtils.isExternalStorageAvailable() ) {
			Toast.makeText( getApplicationContext(), R.string.error_no_external_storage, Toast.LENGTH_SHORT ).show();
			return;
		}
		Intent intent = new Intent( this, PhotoSelectorActivity.class );
		startActivity( intent );
	}

	@Override
	protected void onPostCreate( Bundle savedInstanceState ) {
		super.onPostCreate(savedInstanceState);
	}


	public void backBtnClicked(View v) {
		finish();
	}


	ImageLoader downloadLoader;

	/**
	 * Creates the ImageLoader on the first call and returns the same instance afterwards.
	 */
	private ImageLoader getDownloadLoader() {
		if(downloadLoader == null)
			downloadLoader = new ImageLoader(this);
		return downloadLoader;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The dialog is dismissed before the activity goes away so it is not left attached to a
		// destroyed window. Nulling the field also stops onKeyDown from treating a dialog as
		// present.
		if ( progressDialog != null ) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		// Frees the resources held by the manager obtained through getInstance, so any other user
		// of that shared instance sees them released.
		FaceSwapResourceManager.getInstance().release();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While a progress dialog reference is held, any key press closes the activity, and the
		// event is still passed on to the default handling.
		if ( progressDialog != null ) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return onKeyDown(keyCode, event);
	}


	@Override
	public void onClick(View v) {

	}


	public class ItemViewHolder{

		public SAutoBgFrameLayout frame;

	}


	class FuncItemAdapter extends BaseAdapter {
		private FaceSwapGalleryHeadView.HeadClickListener listener;
		private int columnCount = 1;
		private ArrayList<MaterialInfo> items = new ArrayList<MaterialInfo>();
		private ImageLoader loader;

		public FuncItemAdapter ( ImageLoader loader ) {
			items = createFaceSwapItems();
			this.loader = loader;
		}

		public void setListener(FaceSwapGalleryHeadView.HeadClickListener listener) {
			this.listener = listener;
		}

		public View getView( int position, View convertView, ViewGroup parent) {


			if(position < items.size())
			{

				final MaterialInfo info = items.get(position);

				ItemViewHolder holder = null;
				// A row is inflated, and its holder stored as the view tag, only when the list
				// offers no recycled view; otherwise the holder is read back from the tag.
				if(convertView == null) {


					convertView = LayoutInflater.from(FaceSwapGalleryClassActivity.this).inflate( R.layout.view_cosplay_func_item, null);
					holder = new ItemViewHolder();

					holder.frame = (SAutoBgFrameLayout) convertView.findViewById(R.id.imageview);

					convertView.setTag(holder);


				}else{
					holder = (ItemViewHolder)convertView.getTag();
				}

				// Tagging the frame with the current item lets the click handler read the item
				// from the latest bind, so a recycled row dispatches for what it now shows.
				holder.frame.setTag(info);

				holder.frame.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick( View view ) {
						Object tag = view.getTag();
						if(tag instanceof MaterialInfo){
							MaterialInfo info = (MaterialInfo)tag;
							// Dispatch uses the name strings set in createFaceSwapItems; a name
							// matching none of the three does nothing.
							if(info.name.equals("faceclone")){
								listener.onFaceCloneClicked();
							}else if (info.name.equals("dualface")){
								listener.onDualFaceSwapClicked();
							}else if(info.name.equals("multiface")){
								listener.onMultiFaceSwapClicked();
							}
						}
					}
				});


				// Each banner is the screen width minus a margin on both sides, with height at
				// 272/710 of that width. For example, widthPixels 1080 and marginInt 30 give width
				// 1020 and height 1020*272/710 = 390 after integer division.
				int marginInt = DensityUtils.dip2px(FaceSwapGalleryClassActivity.this, 10.0f);

				int widthPixels = getResources().getDisplayMetrics().widthPixels;

				LinearLayout.LayoutParams paramsShow = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.FILL_PARENT);
						paramsShow.width = widthPixels - 2 * marginInt;
						paramsShow.height = paramsShow.width * 272 / 710;
						paramsShow.topMargin = marginInt;
						paramsShow.leftMargin = marginInt;
						holder.frame.setLayoutParams(paramsShow);

				holder.frame.setBackgroundResource( info.groupId );

				return convertView;

			}


			return null;
		}


		@Override
		public int getCount() {
			// The row count is the item count divided by columnCount, rounded up; three items with
			// one column give 3 rows.
			return (int) Math.ceil( (float)items.size()/columnCount ) ;
		}


		@Override
		public Object getItem( int position ) {
			return items.get(position);
		}


		@Override
		public long getItemId( int position ) {
			return position;
		}


	}

	private ListView listView;
	private FuncItemAdapter adapter;
	private ImageView noNetworkImage;
	FaceSwapGalleryHeadView.HeadClickListener headListener = new FaceSwapGalleryHeadView.HeadClickListener() {

		@Override
		public void onMultiFaceSwapClicked() {
			Intent filterIntent = new Intent( FaceSwapGalleryClassActivity.this, PrismaSinglePhotoSelectorActivity.class );
			// The same request code goes into the intent extras and to startActivityForResult.
			// This listener uses 3027 for multi-face swap and 3026 for face clone.
			int requestCode = 3027;
			filterIntent.putExtra( "requestCode", requestCode );
			FaceSwapGalleryClassActivity.this.startActivityForResult( filterIntent, requestCode );
			StaticFlurryEvent.logEventKV("staticSwapHomePage", "staticSwapHomePageSelect", "staticSwap_MultiFaceSwap");
		}

		@Override
		public void onDualFaceSwapClicked() {	// 双人互换

			openPhotoSelector();
			StaticFlurryEvent.logEventKV("staticSwapHomePage", "staticSwapHomePageSelect", "staticSwap_DualFaceSwap");

		}

		@Override
		public void onFaceCloneClicked() {
			Intent filterIntent = new Intent( FaceSwapGalleryClassActivity.this, PrismaSinglePhotoSelectorActivity.class );
			int requestCode = 3026;
			filterIntent.putExtra( "requestCode", requestCode );
			FaceSwapGalleryClassActivity.this.startActivityForResult( filterIntent, requestCode );
			StaticFlurryEvent.logEventKV("staticSwapHomePage", "staticSwapHomePageSelect", "staticSwap_FaceClone");
		}
	};
	private View.OnClickListener photoSelectorClickListener = new View.OnClickListener() {
		public void onClick(View v) {

			openPhotoSelector();
		}
	};

	private MaterialInfo selectedGroup;
	/**
	 * Records a tapped MaterialInfo as selectedGroup, which onActivityResult needs before it
	 * forwards a picked photo; items of other types are ignored.
	 */
	MaterialDownloadCell.ItemClickListener cellSelectListener = new MaterialDownloadCell.ItemClickListener() {
		public void onCellClick(Object item) {
			if ((item instanceof MaterialInfo)) {
				FaceSwapGalleryClassActivity.this.selectedGroup = ((MaterialInfo) item);
			}
		}
	};

	private LoadingDialog progressDialog;

	/**
	 * Builds the three entries in display order: face clone, dual face, multi face. Each name must
	 * match a string tested in the row click handler, and each groupId holds the drawable used as
	 * that banner's background.
	 */
	private ArrayList<MaterialInfo> createFaceSwapItems(){
		ArrayList<MaterialInfo> items = new ArrayList<MaterialInfo>();

		MaterialInfo faceCloneFun = new MaterialInfo();
		faceCloneFun.groupId = R.drawable.newfaceswap_faceclone;
		faceCloneFun.name = "faceclone";
		items.add(faceCloneFun);

		MaterialInfo dualfaceFun = new MaterialInfo();
		dualfaceFun.groupId = R.drawable.newfaceswap_dualfaceswap;
		dualfaceFun.name = "dualface";
		items.add(dualfaceFun);

		MaterialInfo multifaceFun = new MaterialInfo();
		multifaceFun.groupId = R.drawable.newfaceswap_multifaceswap;
		multifaceFun.name = "multiface";
		items.add(multifaceFun);

		return items;
	}


}
