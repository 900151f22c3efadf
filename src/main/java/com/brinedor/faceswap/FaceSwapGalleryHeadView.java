/*
 * Inflates view_faceswap_listviewhead into a header holding three feature banners (multi face,
 * dual face, face clone) and a white text strip, all sized from the screen width. Each banner
 * forwards its tap to the matching HeadClickListener method, and taps that come before setListener
 * is called are ignored. Listener wiring and sizing both happen once, in init, which both
 * constructors call.
 */
package com.brinedor.faceswap;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.brinedor.snapfilters.R;
import com.calmedex.view.SAutoBgFrameLayout;

import unnamed.DensityUtils;

public class FaceSwapGalleryHeadView extends FrameLayout {


	//图片背景点击监听
	public interface HeadClickListener {
		public void onMultiFaceSwapClicked();
		public void onDualFaceSwapClicked();
		public void onFaceCloneClicked();
	}

	/**
	 * Handlers read this field at click time rather than capturing it, so a listener replaced
	 * later takes effect on the next tap.
	 */
	private HeadClickListener mLisnteer;

	public void setListener( HeadClickListener listener ) {
		mLisnteer = listener;
	}

	public FaceSwapGalleryHeadView( Context context ) {
		super(context);
		init();
	}

	public FaceSwapGalleryHeadView( Context context, AttributeSet attrs ) {
		super(context, attrs);
		init();
	}

	private void init() {

		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		// Inflating with attachToRoot true makes the layout's views children of this FrameLayout,
		// so the findViewById calls below can find them.
		inflater.inflate(R.layout.view_faceswap_listviewhead, this, true);

		SAutoBgFrameLayout multiFaceView = (SAutoBgFrameLayout) findViewById( R.id.headimageview1 );
		SAutoBgFrameLayout dualFaceView = (SAutoBgFrameLayout) findViewById( R.id.headimageview2 );
		SAutoBgFrameLayout faceCloneView = (SAutoBgFrameLayout) findViewById( R.id.headimageview3 );
		FrameLayout textContainer = (FrameLayout) findViewById( R.id.textcontainer );

		multiFaceView.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick( View view ) {
				if ( mLisnteer != null ) {
					mLisnteer.onMultiFaceSwapClicked();
				}
			}
		});

		dualFaceView.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick( View view ) {
				if ( mLisnteer != null ) {
					mLisnteer.onDualFaceSwapClicked();
				}
			}
		});



		faceCloneView.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick( View view ) {
				if ( mLisnteer != null ) {
					mLisnteer.onFaceCloneClicked();
				}
			}
		});


		// The text strip is the screen width minus a margin on each side, and 50dp tall.
		int marginInt = DensityUtils.dip2px(getContext(), 10.0f);

		int widthPixels = getResources().getDisplayMetrics().widthPixels;


		LinearLayout.LayoutParams paramsTextContainer = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT );
		paramsTextContainer.width = widthPixels - 2 * marginInt;
		paramsTextContainer.height = DensityUtils.dip2px(getContext() , 50.0f);
		paramsTextContainer.leftMargin = marginInt;
		paramsTextContainer.topMargin = marginInt;
		textContainer.setLayoutParams( paramsTextContainer );
		textContainer.setBackgroundColor( Color.WHITE );


		// Each banner uses width = screen width - 2*margin and height = width*272/710 with integer
		// division, so a width of 1020 gives a height of 390.
		LinearLayout.LayoutParams paramsShow = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT );
		paramsShow.width = widthPixels - 2 * marginInt;
		paramsShow.height = paramsShow.width * 272 / 710;
		paramsShow.topMargin = marginInt;
		paramsShow.leftMargin = marginInt;
		// These are LinearLayout params, so the inflated layout must place the banners directly
		// inside a LinearLayout for these sizes and margins to apply.
		dualFaceView.setLayoutParams(paramsShow);
		dualFaceView.setBackgroundResource( R.drawable.newfaceswap_dualfaceswap );


		LinearLayout.LayoutParams paramsFaceClone = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT );
		paramsFaceClone.width = widthPixels - 2 * marginInt;
		paramsFaceClone.height = paramsFaceClone.width * 272 / 710;
		paramsFaceClone.topMargin = marginInt;
		paramsFaceClone.leftMargin = marginInt;
		faceCloneView.setLayoutParams(paramsFaceClone);
		faceCloneView.setBackgroundResource( R.drawable.newfaceswap_faceclone );


		LinearLayout.LayoutParams paramsMultiFace = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT );
		paramsMultiFace.width = widthPixels - 2 * marginInt;
		paramsMultiFace.height = paramsMultiFace.width * 272 / 710;
		paramsMultiFace.topMargin = marginInt;
		paramsMultiFace.leftMargin = marginInt;
		multiFaceView.setLayoutParams( paramsMultiFace );
		multiFaceView.setBackgroundResource( R.drawable.newfaceswap_multifaceswap );

	}



}
