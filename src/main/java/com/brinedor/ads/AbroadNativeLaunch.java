/*
 * Supplies the launch-screen native ad to an AbsNativeLaunch.LaunchListener. When
 * ApplicationState.needUseNewLaunch is true, it registers itself with LaunchAdLoader or
 * HomeWallFactory and waits for onNativeAdLoaded. Otherwise it loads an ad by the configured
 * launch position, first reusing a cached wall in AbsNativeLaunch.nativeBaseWall that is under
 * three hours old. The listener and needReturn are shared between loadAd and the callbacks, so
 * each loadAd call replaces the listener and re-arms one delivery.
 */
package com.brinedor.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import com.brinedor.ad.ApplicationState;
import com.brinedor.ad.FotoAdMediationDB;
import com.brinedor.ad.HomeWallFactory;
import com.brinedor.adJs.YTAdFactory;
import com.brinedor.adJs.YTNativeAdLisenter;
import com.brinedor.ads.wallmode.FotoMode3Wall;
import com.brinedor.fotovariant.abstractor.IVariantFactory;
import com.brinedor.fotovariant.nativeAds.FotoNativeBaseWall;

import java.util.Date;

import unnamed.AbsNativeLaunch;
import unnamed.AppLauncher;
import unnamed.LaunchAdLoader;

public class AbroadNativeLaunch extends AbsNativeLaunch implements HomeWallFactory.NativeAdWallLoadListener {
    /**
     * Replaced on each loadAd call, so a late callback reports to the most recent listener.
     */
    AbsNativeLaunch.LaunchListener lisenter = null;
    /**
     * Lets onNativeAdLoaded deliver at most one wall per loadAd call.
     */
    boolean needReturn = true;

    public AbroadNativeLaunch() {
        // YTLaunchTime is in minutes; for example, 30 gives 1,800,000 ms.
        KLaunchSpaceTime = YTAdFactory.YTLaunchTime * 60 * 1000L;
    }

    @Override
    public void loadAd(final Activity activity, final ViewGroup viewGroup, ViewGroup adcontainer1, AbsNativeLaunch.LaunchListener lisenter) {
        // With no listener there is no one to report to, so nothing is loaded.
        if (lisenter == null) {
            return;
        }
        try {
            needReturn = true;
            this.lisenter = lisenter;
            if (ApplicationState.needUseNewLaunch(activity.getApplicationContext())) {
                if (activity.getPackageName().equalsIgnoreCase(AppLauncher.NEW_LAUNCH_APP_PACKAGE)) {
                    LaunchAdLoader.addListener(this);
                } else {
                    HomeWallFactory.addNativeAdWallListener(this);
                }
            } else {
                final Context context = activity.getApplicationContext();
                String strLaunchId = FotoAdMediationDB.getYTNativeAd_Launch(context);


                // An empty launch id means no launch ad is configured, and the listener is told of
                // failure at once.
                boolean needLauncher = strLaunchId.length() > 0;
                long currentTime = new Date().getTime();
                if (!needLauncher) {
                    if (this.lisenter != null) {
                        this.lisenter.onAdFailed();
                    }
                } else {

                    SharedPreferences sdkLaunch = context.getSharedPreferences("sdkLaunchAd", Activity.MODE_PRIVATE);
                    // Defaults to 0 when no ad was ever loaded, so the cache counts as expired. A
                    // wall loaded two hours earlier is still reused.
                    long lastTime = sdkLaunch.getLong("loadTime", 0);

                    // a cached launch ad expires after three hours
                    if (currentTime - lastTime >= 10800000L) {
                        nativeBaseWall = null;
                    }

                    // A cached wall is delivered at once and needLauncher is cleared. The fresh
                    // load below then only refreshes the cache and does not call the listener a
                    // second time.
                    if (needLauncher && nativeBaseWall != null && this.lisenter != null) {
                        this.lisenter.onAdLoaded(nativeBaseWall, AbsNativeLaunch.KABROADLAUNCH);
                        needLauncher = false;
                    }

                    if (strLaunchId.length() > 0) {
                        // Captured as final for the callback. It is true only when nothing was
                        // delivered from the cache.
                        final boolean finalNeedReturn = needLauncher;
                        if (strLaunchId.length() > 0) {
                            YTAdFactory yt = YTAdFactory.Init(context);
                            yt.loadNativeAdByPos(strLaunchId, new YTNativeAdLisenter() {
                                @Override
                                public void OnYTAdLoad(FotoNativeInfo nativeInfo) {
                                    try {
                                        if (nativeInfo != null) {
                                            // Builds a launch-style wall from the loaded data and
                                            // caches it with a new load time, which restarts the
                                            // three-hour window.
                                            FotoMode3Wall mFotoAdWall = new FotoMode3Wall(context);
                                            mFotoAdWall.setFabricEvent("SDKFullScreen");
                                            mFotoAdWall.setNativeStyle(IVariantFactory.NativeStyle.LAUNCH_STYLE);
                                            mFotoAdWall.loadApiData(nativeInfo, false);
                                            mFotoAdWall.reloadView(null, 1);
                                            AbsNativeLaunch.nativeBaseWall = mFotoAdWall;

                                            SharedPreferences sdkLaunch = context.getSharedPreferences("sdkLaunchAd", Activity.MODE_PRIVATE);
                                            sdkLaunch.edit().putLong("loadTime", new Date().getTime()).apply();

                                            if (AbroadNativeLaunch.this.lisenter != null && finalNeedReturn) {
                                                AbroadNativeLaunch.this.lisenter.onAdLoaded(mFotoAdWall, AbsNativeLaunch.KABROADLAUNCH);
                                            }
                                        }
                                    } catch (Throwable t) {
                                        t.printStackTrace();
                                    }
                                }

                                @Override
                                public void OnYTAdClicked() {

                                }

                                @Override
                                public void OnYTAdFailed() {
                                    // A listener already given the cached wall is not told of
                                    // the failed refresh.
                                    if (AbroadNativeLaunch.this.lisenter != null && finalNeedReturn) {
                                        AbroadNativeLaunch.this.lisenter.onAdFailed();
                                    }
                                }
                            });
                        }


                    } else if (this.lisenter != null) {
                        this.lisenter.onAdFailed();
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            // An exception during setup is reported to the listener as a failure.
            if (this.lisenter != null) {
                this.lisenter.onAdFailed();
            }
        }

    }


    @Override
    public void onNativeAdLoaded(FotoNativeBaseWall mWall) {

        if (mWall != null) {

            if (mWall.mTopNativeType == IVariantFactory.NativeAdType.FACEBOOK) {
                mWall.changeToLaunchUI();
                if (needReturn && lisenter != null) {
                    needReturn = false;
                    lisenter.onAdLoaded(mWall, AbsNativeLaunch.KABROADLAUNCH);
                }
            }
        }
    }

    /**
     * This hook and the three below are no-ops in this implementation.
     */
    @Override
    public void loadNewJS(Context context) {

    }

    @Override
    public void preLoadJS(Context context) {

    }

    @Override
    public void registImpression(View nativeAdViewGroup) {

    }

    @Override
    public void attachClicked(View nativeAdViewGroup) {

    }


}
