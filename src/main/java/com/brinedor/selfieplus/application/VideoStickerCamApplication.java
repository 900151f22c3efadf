/*
 * Starts the app process. On first creation it sets up crash reporting, usage and analytics
 * tracking, local push reminders, ad state and preloader settings, and then the Facebook SDK. It
 * also records the device's memory limits in static fields that the rest of the app reads through
 * the static accessors. Most of this setup sits inside one try block, so a failing step skips the
 * steps after it but still lets the Facebook SDK initialize. attachBaseContext runs before
 * onCreate and installs MultiDex, and the static helpers depend on appContext, which onCreate
 * assigns.
 */
package com.brinedor.selfieplus.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.brinedor.ad.ApplicationState;
import com.brinedor.ad.CrashCatcher;
import com.brinedor.ad.FotoCustomReport;
import com.brinedor.ad.NativeAdWrapper;
import com.brinedor.ad.StaticFlurryEvent;
import com.brinedor.appInfo.FDeviceInfos;
import com.brinedor.autowakeup.LocalPushHelpr;
import com.brinedor.fotobeauty.VideoStickerCamActivity;
import com.brinedor.snapfilters.R;
import com.calmedex.ResourceOnlineLibrary.compose.TPhotoComposeInfo;

import unnamed.AdPreloader;
import unnamed.AppConfig;
import unnamed.CrashReporter;
import unnamed.SessionTracker;
import unnamed.UsageTracker;

public class VideoStickerCamApplication extends Application
{
	/**
	 * Assigned in onCreate only after the crash and analytics setup; if an earlier step throws,
	 * getInstance keeps returning null.
	 */
	private static VideoStickerCamApplication instance = null;
	public static Context appContext = null;
	public static boolean lowMemoryDevice = false;
	public static boolean highMemoryDevice = false;
	public static boolean adsEnabled = false;
	public static boolean analyticsEnabled = false;
	public static int memoryClassMb = 0;
	public static SessionTracker sessionTracker = null;
	public static AppConfig configHolder = new AppConfig();	
	public static TPhotoComposeInfo composeInfo = new TPhotoComposeInfo();

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.out.println("onlowMemory");
	}

	@Override
	public void onCreate()
	{
        super.onCreate();

        try
        {
			Log.e("InstaBeautyApplication", "Application start :");
			FDeviceInfos.setDebugMode(false);

			// The NDK kit is added only on API 15 and above. An UnsatisfiedLinkError while loading
			// it retries with the Java-only kit, and any other Exception or Error leaves the app
			// running without crash reporting.
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					CrashReporter.init(this, new Crashlytics(), new CrashlyticsNdk());
				}else {
					CrashReporter.init(this, new Crashlytics());
				}
			}catch (Exception e) {
				// ignored: start without crash reporting
			}catch(UnsatisfiedLinkError linkerror) {
				// native crash reporting unavailable, fall back to the Java reporter
				CrashReporter.init(this, new Crashlytics());
			}catch (Error err) {
				// ignored: start without crash reporting
			}


			UsageTracker.init(this);

			FlurryAgent.init(this, "7JYVBN69J2775HQV8XKQ");
			FlurryAgent.setReportLocation(false);
			FotoCustomReport.CheckIfNewUserAtVeryStart(getApplicationContext());
			// Makes object sorts through Arrays.sort and Collections.sort use the legacy merge
			// sort, which does not throw IllegalArgumentException when a comparator breaks its
			// contract.
			System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");

			Log.e("InstaBeautyApplication", "ApplicationState start :");

			instance = this;
			appContext = getApplicationContext();

			ActivityManager activityManager = (ActivityManager)getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
	        memoryClassMb = activityManager.getMemoryClass();
	        // The two thresholds leave a middle band: a class of 48 MB sets neither flag, 32 sets
	        // low, and 64 sets high.
	        lowMemoryDevice = (activityManager.getMemoryClass() <= 32);
			highMemoryDevice = (activityManager.getMemoryClass() >= 64);

	        try {
				// Wrapped on its own so that a failure in push setup is only printed and does not
				// abort the remaining startup steps.
				LocalPushHelpr.init(getApplicationContext(), VideoStickerCamActivity.class, getString(R.string.app_name), R.drawable.icon,
						R.drawable.icon_push_small);
			} catch (Throwable e1) {
				e1.printStackTrace();
			}
	        
	        CrashCatcher.init(getApplicationContext());
			
	        ApplicationState.init(appContext, true, "SplashScreenActivity", "VideoStickerCamActivity");
			ApplicationState.setGoogleApkState(true);
			AdPreloader.splashBackgroundRes = R.drawable.bg_splash;
			AdPreloader.defaultAdRes = R.drawable.gr_defaultad_en;
			AdPreloader.adBackgroundColor = 0x33008551;
			AdPreloader.adIconRes = R.drawable.icon_white_circle_bg;
			
			Log.e("InstaBeautyApplication", "other AD start :");
			
			NativeAdWrapper.initNativeSDK(appContext, null);
			// Forces the static initialization of AsyncTask to happen here, on the main thread.
			Class.forName("android.os.AsyncTask");	
			sessionTracker = SessionTracker.create(appContext);			
        }
        catch (Exception e)
		{

			// Any Exception ends the block above early and skips the steps after the failing one,
			// but execution still continues to the Facebook setup below.
			StaticFlurryEvent.logException(e);
		}
		
		

		Log.e("InstaBeautyApplication", "FacebookSdk start :");
		FacebookSdk.sdkInitialize(getApplicationContext());	
		AppEventsLogger.activateApp(this);
		Log.e("InstaBeautyApplication", "FacebookSdk end :");
        
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

	}

	@Override
	public void onTerminate()
	{
		super.onTerminate();	
	}

	@Override
	protected void attachBaseContext(Context context) {
		super.attachBaseContext(context);

		// Must run here, before onCreate, so that classes in secondary dex files can be loaded by
		// the setup code.
		MultiDex.install(this);
	}

	public static VideoStickerCamApplication getInstance()
	{
		return instance;
	}

	public Context getAppContext()
	{
		return appContext;
	}

	public static boolean isLowMemory()
	{

		return lowMemoryDevice;
	}

	public static boolean isSmallScreenDevice()
	{
		// Needs appContext from onCreate; calling this before then throws NullPointerException.
		// Only the size bits are compared, so normal, large and undefined sizes all return false.
		Configuration config = appContext.getResources().getConfiguration();
		return ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)== Configuration.SCREENLAYOUT_SIZE_SMALL);
	}
	
	/**
	 * Same test as isSmallScreenDevice, but it uses the supplied Context, so it does not depend on
	 * onCreate having run.
	 */
	public static boolean isSmallScreen(Context context)
	{
		Configuration config = context.getResources().getConfiguration();
		return ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)== Configuration.SCREENLAYOUT_SIZE_SMALL);
	}

}
