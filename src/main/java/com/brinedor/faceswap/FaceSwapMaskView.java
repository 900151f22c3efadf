/*
 * Builds a face-picking overlay. productSelectFaceImage draws a screen-sized, mostly opaque black
 * bitmap with a rounded hole over each face, and adds an outlined button and a hint label per face
 * into selectfacecontent. chooseFace shows that bitmap in a new ImageView with a grow animation.
 * Tapping any face button shrinks the container, then empties and hides it. Face rectangles are
 * mapped from photo pixels to screen pixels with a fit-and-centre scale computed from the screen
 * and photo sizes.
 */
package com.brinedor.faceswap;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.ad.StaticFlurryEvent;
import com.brinedor.selfieplus.application.VideoStickerCamApplication;
import com.brinedor.snapfilters.R;

import unnamed.DensityUtils;
import unnamed.FaceBounds;
import unnamed.FaceBoundsList;

public class FaceSwapMaskView extends View {

	public FaceSwapMaskView(Context context) {
		super( context );
	}

	public FaceSwapMaskView(Context context, AttributeSet attrs) {
		super( context, attrs );
	}

	private FrameLayout selectfacecontent;
	private boolean isMoreFace = false;
	private View bottombarMask;
	private int faceIndex = 0;


	private void chooseFace( Bitmap srcBmp, FaceBoundsList faceList ) {
		isMoreFace = true;

		ImageView imageView = new ImageView( getContext() );
		FrameLayout.LayoutParams faceLayoutParams = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT );
		selectfacecontent.addView( imageView, faceLayoutParams );

		Bitmap mask = productSelectFaceImage( faceList, srcBmp );

		imageView.setScaleType( ImageView.ScaleType.MATRIX );

		// Grows from zero width and 5% height to full size over 300 ms, pivoting at the horizontal
		// centre and 5% down from the top.
		ScaleAnimation animation = new ScaleAnimation( 0, 1f, 0.05f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.05f);
		animation.setDuration( 300 );
		selectfacecontent.startAnimation( animation );

		// With a null mask the empty ImageView is still added and the animation still runs, but
		// the container's visibility is left unchanged.
		if ( mask != null ) {

			bottombarMask = new View( getContext() );
			bottombarMask.setBackgroundColor( getResources().getColor( R.color.black_80 ) );

			faceLayoutParams.gravity = Gravity.TOP;
			faceLayoutParams.width = mask.getWidth();
			faceLayoutParams.height = mask.getHeight();

			imageView.setLayoutParams( faceLayoutParams );



			if ( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {
				imageView.setBackground( new BitmapDrawable( getResources(), mask ) );
			} else
				imageView.setBackgroundDrawable( new BitmapDrawable( mask ) );


			selectfacecontent.setVisibility( View.VISIBLE );

		}

	}

	private Bitmap productSelectFaceImage( FaceBoundsList list, Bitmap srcBmp ) {

		if ( srcBmp == null ) {
			return null;
		}

		Bitmap newBmp;

		// The view's context is cast to Activity, so this view must be created with an Activity
		// context or the cast throws ClassCastException.
		WindowManager windowManager = ((Activity)getContext()).getWindowManager();

		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();

		// height left for the photo above the bottom bar
		int contentHeight = screenHeight - DensityUtils.dip2px(VideoStickerCamApplication.appContext, 140f);
		// contentHeight is taken from the default display height before getRealSize overwrites
		// screenWidth and screenHeight with the full display size. The bitmap therefore covers the
		// full size, while fitting uses that earlier height minus 140dp.
		Display display = windowManager.getDefaultDisplay();
		Point size = new Point();
		try{
			display.getRealSize(size);
			screenWidth = size.x;
			screenHeight = size.y;
		}catch (Exception e){
			StaticFlurryEvent.logException( e );
		}


		newBmp = Bitmap.createBitmap( screenWidth, screenHeight, Bitmap.Config.ARGB_8888 );

		// The scale fits by width unless the photo is relatively taller than the content area, in
		// which case it fits by height. For screenWidth 1080, contentHeight 1500 and a 1000x2000
		// photo, imageRatio 0.5 < screenRatio 0.72, so scaleRate = 1500/2000 = 0.75.
		float scaleRate = 1f * screenWidth / srcBmp.getWidth();
		float screenRatio = 1f * screenWidth / contentHeight;
		float imageRatio = 1f * srcBmp.getWidth() / srcBmp.getHeight();

		if ( imageRatio < screenRatio ) {
			scaleRate = 1f * contentHeight / srcBmp.getHeight();
		}

		// The offsets centre the scaled photo; with the numbers above, xEdges = (1080 - 750)/2 =
		// 165 and yEdges = 0.
		float xEdges = (screenWidth - srcBmp.getWidth() * scaleRate) / 2;
		float yEdges = (contentHeight - srcBmp.getHeight() * scaleRate) / 2;


		try {

			Canvas newCanvas = new Canvas( newBmp );
			Paint paint = new Paint();

			paint.setAntiAlias( true );
			paint.setStrokeWidth( 4 );
			paint.setARGB( 204, 0, 0, 0 );

			newCanvas.drawRect(0, 0, screenWidth, screenHeight, paint);

			for (int index = 0; index < list.getCount(); index++) {

				// Once this paint is in CLEAR mode, each rounded rectangle drawn with it erases
				// the dark fill, leaving a transparent window over that face.
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

				FaceBounds faceInfo = list.get(index);
				Button button = new Button(getContext());
				button.setTag(index);
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				// Each button matches its face rectangle scaled to screen pixels and shifted by
				// the offsets, so it sits over the hole cut for that face.
				layoutParams.width = (int)( faceInfo.getWidth() * scaleRate );
				layoutParams.height =(int)( faceInfo.getHeight() * scaleRate );


				layoutParams.leftMargin = (int)( faceInfo.getLeft() * scaleRate + xEdges );
				layoutParams.topMargin = (int)( faceInfo.getTop() * scaleRate + yEdges );
				selectfacecontent.addView( button  );
				button.setBackgroundResource(R.drawable.broken_line_rounded_rectangle);
				button.setLayoutParams( layoutParams );
				button.setSelected(index == faceIndex);
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// Reverses the opening animation, shrinking to zero width and 5% height
						// around the same pivot. onAnimationEnd then removes every child, buttons
						// and labels included, and hides the container.
						ScaleAnimation animation = new ScaleAnimation( 1.0f, 0.0f, 1.0f, 0.05f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.05f );
						animation.setDuration(300);
						animation.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								selectfacecontent.removeAllViews();
								selectfacecontent.setVisibility( View.GONE );

							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}
						});
						selectfacecontent.startAnimation(animation);
					}
				});

				TextView textView = new TextView( getContext() );
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT );
				params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
				params.bottomMargin = DensityUtils.dip2px( getContext(), 140);
				params.bottomMargin -= 50;


				selectfacecontent.addView( textView, params );
				textView.setText( R.string.selected_a_face_to_makeup );

				textView.setBackgroundResource( R.drawable.select_face_text_circle_bg );
				textView.setLayoutParams( params );

				// chooseFace sets isMoreFace before calling this method, so on that path the label
				// stays visible.
				if ( !isMoreFace )
					textView.setVisibility( View.GONE );

				RectF rectf = new RectF();

				rectf.left = layoutParams.leftMargin;
				rectf.top = layoutParams.topMargin;
				rectf.right = layoutParams.leftMargin + layoutParams.width;
				rectf.bottom = layoutParams.topMargin + layoutParams.height;

				//矩形四个Corner的弧度
				float roundPx = 5;

				newCanvas.drawRoundRect( rectf, roundPx, roundPx, paint );
			}




		} catch (Exception e) {

			StaticFlurryEvent.logException(e);


		} catch(OutOfMemoryError e) {

			// OutOfMemoryError is caught as well, so a failure during drawing is logged and the
			// partly drawn bitmap is still returned.
			StaticFlurryEvent.logException(e);



		}



		return newBmp;

	}






}
