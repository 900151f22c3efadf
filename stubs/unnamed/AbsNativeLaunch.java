// Stand-in for the ad library's base class of a launch-screen ad loader, with its shared launch-ad cache.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.brinedor.fotovariant.nativeAds.FotoNativeBaseWall;

public abstract class AbsNativeLaunch {

    public static final int KABROADLAUNCH = 1;

    public static FotoNativeBaseWall nativeBaseWall = null;

    protected long KLaunchSpaceTime;

    public interface LaunchListener {
        void onAdLoaded(FotoNativeBaseWall wall, int launchType);

        void onAdFailed();
    }

    public abstract void loadAd(Activity activity, ViewGroup viewGroup, ViewGroup adcontainer1, LaunchListener lisenter);

    public abstract void loadNewJS(Context context);

    public abstract void preLoadJS(Context context);

    public abstract void registImpression(View nativeAdViewGroup);

    public abstract void attachClicked(View nativeAdViewGroup);
}
