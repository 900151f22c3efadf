// Stand-in for the ad library's ad factory (interstitials, banners, dialog and wall ads). An ad never loads:
// the shared ad views stay null and nothing is shown.
package com.brinedor.ad;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.brinedor.fotovariant.nativeAds.FotoNativeBaseWall;

public class FotoAdFactory {

    public static FotoNativeBaseWall savingDlgAdView = null;
    public static FotoNativeBaseWall enterIntersAdView = null;
    public static FotoNativeBaseWall editBackDlgAdView = null;

    public static boolean entercamera = false;

    public static boolean displayInterstitial(Activity activity, boolean force) {
        return false;
    }

    public static void createAdBanner(Activity activity, ViewGroup container) {
    }

    public static void createEditBackDlgAD(Object listener, Context context) {
    }

    public static void createSavingDlgAD(Object listener) {
    }

    public static void createSaveWallAD(Object listener) {
    }
}
