// Stand-in for the ad library's native-ad SDK wrapper. No ad SDK is set up; no result is ever an ad's.
package com.brinedor.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class NativeAdWrapper {

    public static void initNativeSDK(Context context, Object config) {
    }

    public static boolean nativeAdHandleResult(int requestCode, int resultCode, Intent data, Activity activity) {
        return false;
    }
}
