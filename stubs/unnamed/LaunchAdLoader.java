// Stand-in for the ad library's launch-screen ad preloader. No ad loads, so a listener is never called.
package unnamed;

import com.brinedor.ad.HomeWallFactory;

public class LaunchAdLoader {

    public static void addListener(HomeWallFactory.NativeAdWallLoadListener listener) {
    }
}
