// Stand-in for the ad library's native ad wall view. Holds no ad; nothing is shown or counted.
package com.brinedor.fotovariant.nativeAds;

import android.content.Context;
import android.widget.FrameLayout;

import com.brinedor.fotovariant.abstractor.IVariantFactory;

public class FotoNativeBaseWall extends FrameLayout {

    public IVariantFactory.NativeAdType mTopNativeType;

    public FotoNativeBaseWall(Context context) {
        super(context);
    }

    public IVariantFactory.NativeAdType getmTopNativeType() {
        return mTopNativeType;
    }

    public void registerImpression(Object nativeAd, Object view) {
    }

    public void changeToLaunchUI() {
    }

    public void destroyAdWall() {
    }
}
