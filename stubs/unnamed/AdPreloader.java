// Stand-in for the ad library's splash and ad preloader. It keeps the resources it is given and
// preloads nothing.
package unnamed;

import android.content.Context;

public class AdPreloader {

    public static int splashBackgroundRes;
    public static int defaultAdRes;
    public static int adBackgroundColor;
    public static int adIconRes;

    private static AdPreloader instance;

    public static AdPreloader getInstance(Context context) {
        if (instance == null) {
            instance = new AdPreloader();
        }
        return instance;
    }

    public void preload() {
    }
}
