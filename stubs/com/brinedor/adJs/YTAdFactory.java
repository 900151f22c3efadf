// Stand-in for the ad library's script-driven native ad loader. An ad never loads: every load fails.
package com.brinedor.adJs;

import android.content.Context;

public class YTAdFactory {

    /** Minutes between launch ads. */
    public static int YTLaunchTime = 30;

    private static YTAdFactory instance;

    public static YTAdFactory Init(Context context) {
        if (instance == null) {
            instance = new YTAdFactory();
        }
        return instance;
    }

    public void loadNativeAdByPos(String pos, YTNativeAdLisenter listener) {
        if (listener != null) {
            listener.OnYTAdFailed();
        }
    }
}
