/*
 * ImageView subclass whose code and XML-inflation constructors both call init, a hook with an
 * empty body; otherwise it acts as a plain ImageView.
 */
package com.brinedor.faceswap;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FaceSwapGalleryFootView extends ImageView {
	public FaceSwapGalleryFootView( Context context ) {
		super(context);
		init();
	}

	public FaceSwapGalleryFootView( Context context, AttributeSet attrs ) {
		super(context, attrs);
		init();
	}

	private void init() {
	}



}
