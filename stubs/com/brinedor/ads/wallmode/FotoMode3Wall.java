// Stand-in for the ad library's full-screen native ad wall (layout mode 3). Shows nothing.
package com.brinedor.ads.wallmode;

import android.content.Context;

import com.brinedor.ads.FotoNativeInfo;
import com.brinedor.fotovariant.abstractor.IVariantFactory;
import com.brinedor.fotovariant.nativeAds.FotoNativeBaseWall;

public class FotoMode3Wall extends FotoNativeBaseWall {

    public FotoMode3Wall(Context context) {
        super(context);
    }

    public void setFabricEvent(String event) {
    }

    public void setNativeStyle(IVariantFactory.NativeStyle style) {
    }

    public void loadApiData(FotoNativeInfo info, boolean preload) {
    }

    public void reloadView(Object nativeAd, int mode) {
    }
}
