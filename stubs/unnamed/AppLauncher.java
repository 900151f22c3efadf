// Stand-in for the cross-promotion library's sister-app launcher (sister-app packages and their
// deep links). The packages are unknown: the placeholders match no package.
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public class AppLauncher {

    public static final String APP_PACKAGE_1 = "YOUR_SISTER_APP_PACKAGE_1";
    public static final String APP_PACKAGE_2 = "YOUR_SISTER_APP_PACKAGE_2";
    public static final String APP_PACKAGE_3 = "YOUR_SISTER_APP_PACKAGE_3";
    public static final String APP_PACKAGE_4 = "YOUR_SISTER_APP_PACKAGE_4";
    public static final String APP_PACKAGE_5 = "YOUR_SISTER_APP_PACKAGE_5";
    public static final String APP_PACKAGE_6 = "YOUR_SISTER_APP_PACKAGE_6";
    public static final String APP_PACKAGE_7 = "YOUR_SISTER_APP_PACKAGE_7";
    public static final String APP_PACKAGE_8 = "YOUR_SISTER_APP_PACKAGE_8";
    public static final String NEW_LAUNCH_APP_PACKAGE = "YOUR_NEW_LAUNCH_APP_PACKAGE";
    public static final String guidePackage = "YOUR_GUIDE_APP_PACKAGE";

    /** Opens the sister app's deep link when an app on the device handles it; else nothing. */
    public static void launch(Activity activity, String deepLink, boolean newTask) {
        if (activity == null || deepLink == null || deepLink.length() == 0) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app on the device handles the link.
        }
    }
}
