/*
 * A list cell that inflates material_download_view_cell, shows the localized name of the
 * MaterialInfo passed to SetDataInfo, and reports image taps. Tapping the image hides the done
 * flag and passes the bound MaterialInfo to the registered ItemClickListener.
 */
package com.brinedor.faceswap;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinedor.snapfilters.R;

import unnamed.ComposeInfo;
import unnamed.DensityUtils;
import unnamed.MaterialInfo;
import unnamed.SharingChecker;

public class MaterialDownloadCell extends LinearLayout {

	private static final String TAG = "TTieZhiViewCell";
	private ImageView downloadFlag;
	private FrameLayout downloadflagcontent, imgUpdate;
	private TextView name;
	private RecycleAngleImageView imgView;

	private TextView downloadText;

	private ImageView imgshare, imgNewFlag;
	/**
	 * Created on the constructing thread, so it is bound to that thread's Looper, which for views
	 * is normally the UI thread.
	 */
	Handler handle = new Handler();

	private ItemClickListener lisener;

	private MaterialInfo mInfo;
	SharingChecker weChatShare;
	int downloadCount;
	int downloadFinishCount;

	boolean bGroupInfoExist;

	private Context mContext;

	public MaterialDownloadCell(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public MaterialDownloadCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();

	}

	private void initView() {

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.material_download_view_cell, this, true);
		downloadText = (TextView) findViewById(R.id.downloadtext);

		// The layout must provide a RecycleAngleImageView with id imgview, since both the cast and
		// the click wiring depend on it.
		imgView = (RecycleAngleImageView) findViewById(R.id.imgview);
		imgNewFlag = (ImageView) findViewById(R.id.img_done);
		imgshare = (ImageView) findViewById(R.id.img_share);
		imgUpdate = (FrameLayout) findViewById(R.id.img_update);

		imgView.setOnClickListener	(new ImageClickListener());
		name = (TextView)(findViewById(R.id.text));

		weChatShare = new SharingChecker(getContext());
        downloadFlag = (ImageView) findViewById(R.id.downloadflag);
        downloadflagcontent = (FrameLayout) findViewById(R.id.downloadflagcontent);
	}

	public void setItemClickLisener(ItemClickListener listener) {
		lisener = listener;
	}


	public void SetDataInfo(MaterialInfo info) {

		mInfo = info;
		// Binding a new item resets the finished-download count to zero.
		downloadFinishCount = 0;

        // isEnglishLanguage is checked first: English locales get nameEn, Chinese locales get
        // nameCn, and any other locale gets the plain name.
        String shownName = DensityUtils.isEnglishLanguage() ? info.nameEn : DensityUtils.isChinese() ? info.nameCn : info.name;
		name.setText(shownName);
	}

	public MaterialInfo getDataItem() {
		return mInfo;
	}

	public ImageView getImageView() {
		return imgView;
	}

	private void goComposeByInfo(ComposeInfo info){
		ItemClickListener listener = lisener;
	}

	class ImageClickListener implements OnClickListener {
		private ImageClickListener() {
		}

		@Override
		public void onClick(View v) {
			// Taps before SetDataInfo has bound an item do nothing, not even hide the flag.
			if (mInfo == null)
				return;

			imgNewFlag.setVisibility(View.GONE);
			// Without a listener, a tap only hides the flag.
			if(lisener != null){
				lisener.onCellClick(mInfo);
			}
		}
	}

	/**
	 * The bound item arrives typed as Object, so implementers must check its type before using it.
	 */
	public interface ItemClickListener {
		void onCellClick(Object object);
	}
}
