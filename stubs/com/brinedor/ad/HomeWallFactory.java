// Stand-in for the ad library's home-screen ad wall. An ad never loads: a wall request reports failure.
package com.brinedor.ad;

import android.app.Activity;
import android.widget.FrameLayout;

import com.brinedor.fotovariant.nativeAds.FotoNativeBaseWall;

import unnamed.IntSize;

public class HomeWallFactory {

    public interface HomeWallClickListener {
        void onHomeWallClicked(String appUrl);
    }

    public interface fotoHomeWalladListener {
        void onHomeWallLoadfailed();

        void onHomeWallReceived(IntSize directionSize);
    }

    public interface NativeAdWallLoadListener {
        void onNativeAdLoaded(FotoNativeBaseWall wall);
    }

    public static boolean IsHomawallLoaded = false;
    public static boolean needHomeAnimation = false;

    public static void createHomeWallAdView(Activity activity, FrameLayout container, int mode, Object config,
                                            HomeWallClickListener clickListener,
                                            fotoHomeWalladListener adListener, int count) {
        if (adListener != null) {
            adListener.onHomeWallLoadfailed();
        }
    }

    public static void addNativeAdWallListener(NativeAdWallLoadListener listener) {
    }

    public static void clearView() {
    }

    public static void clearNativeView() {
    }

    public static void setHasLeft(boolean hasLeft) {
    }

    public static void startCirclePlay() {
    }

    public static void stopCirclePlay() {
    }
}
