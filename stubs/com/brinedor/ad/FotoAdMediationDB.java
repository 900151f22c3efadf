// Stand-in for the ad library's mediation settings store. No remote settings: no ad slots, no analytics key,
// and back always leaves an ad screen.
package com.brinedor.ad;

import android.content.Context;

public class FotoAdMediationDB {

    public static void UpdateMediaionDB(Context context) {
    }

    public static void setUserRecord(Context context, int openedTimes) {
    }

    public static String getFlurryID(Context context) {
        return "";
    }

    public static int getEnterBackRate(Context context) {
        return 100;
    }

    public static String getYTNativeAd_Launch(Context context) {
        return "";
    }
}
