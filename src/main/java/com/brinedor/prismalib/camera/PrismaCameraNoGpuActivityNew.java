/*
 * Subclasses PrismaCameraNoGpuActivity and overrides only openHandleActivity. The captured or
 * chosen photo is therefore handed to PrismaHandleActivityNew through intent extras.
 */
package com.brinedor.prismalib.camera;

import android.app.Activity;
import android.content.Intent;

import com.brinedor.prismalib.PrismaHandleActivityNew;

/**
 * The art-style camera of the home screen: the same camera, whose photo goes to the newer style
 * screen PrismaHandleActivityNew.
 */
public class PrismaCameraNoGpuActivityNew extends PrismaCameraNoGpuActivity {

	/**
	 * Opens this camera from another screen; it returns no result for requestCode.
	 */
	public static void launch(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(activity, PrismaCameraNoGpuActivityNew.class), requestCode);
	}

	/**
	 * Besides the URI and the camera and mirror flags, it passes deviceOrientation and sourceId
	 * from the base class. It uses startActivity, not startActivityForResult, so nothing comes
	 * back here.
	 */
	@Override
	protected void openHandleActivity(String selectedImageUri, boolean isCamera, boolean mirror) {
		Intent intent = new Intent(this, PrismaHandleActivityNew.class);
		intent.putExtra(PrismaHandleActivityNew.orientationKey, deviceOrientation);
		intent.putExtra(PrismaHandleActivityNew.sourceKey, isCamera);
		intent.putExtra(PrismaHandleActivityNew.isFrontKey, mirror);
		intent.putExtra(PrismaHandleActivityNew.dataUriKey, selectedImageUri);
		intent.putExtra("sourceId", sourceId);
		startActivity(intent);
	}
}
