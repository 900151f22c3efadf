// Stand-in for the ad library's application-state holder (interstitial-on-return bookkeeping and
// remote ad-config flags). It keeps the context and flags it is given; no ad is ever shown.
package com.brinedor.ad;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ApplicationState {

    public static boolean _isGoogleApk = false;

    private static Context mContext;
    private static boolean needInterstitialAd = true;

    public static void init(Context context, boolean enabled, String splashActivityName, String mainActivityName) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getmContext() {
        return mContext;
    }

    public static void setGoogleApkState(boolean isGoogleApk) {
        _isGoogleApk = isGoogleApk;
    }

    public static void setIsNeedInterstitialAd(boolean need) {
        needInterstitialAd = need;
    }

    public static void checkAppStateAfterOnStart(Activity activity) {
    }

    public static void checkAppStateAfterOnStop(Activity activity) {
    }

    /** True when a process of this package is in the foreground, as the platform reports it. */
    public static boolean isAppOnForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && packageName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /** Remote ad config: no new launch-ad flow without the ad library. */
    public static boolean needUseNewLaunch(Context context) {
        return false;
    }

    /**
     * Remote ad config: the saving step uses the app's own counting dialog (SavingAdDialog), whose
     * ad slot stays empty without the ad library.
     */
    public static boolean needCopyDuAdStyle() {
        return true;
    }

    /** Remote config: the confirm-on-back tip of the editors stays on. */
    public static boolean needEditBack() {
        return true;
    }
}
