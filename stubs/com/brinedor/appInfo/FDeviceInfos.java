// Stand-in for the device-info library (country, debug switch, third-party SDK gate).
// It reads the country from the locale; no third-party SDK exists in this build.
package com.brinedor.appInfo;

import android.app.Activity;

import java.util.Locale;

public class FDeviceInfos {

    public static void setDebugMode(boolean debug) {
    }

    public static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    /** No third-party ad SDK is part of this build, so their setup is always skipped. */
    public static boolean shouldDisableThirdPartySdk() {
        return true;
    }

    public static void adjustForSoftKeyboard(Activity activity) {
    }
}
