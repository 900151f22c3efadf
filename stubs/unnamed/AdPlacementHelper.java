// Stand-in for the ad library's placement loader (picks an ad link for a placement such as "home").
// No ad ever loads, so the listener is never called.
package unnamed;

import android.app.Activity;

public class AdPlacementHelper {

    public interface Listener {
        void onUrlSelected(String url);

        void onUrlChecked(String url);
    }

    public static void load(Activity activity, String placement, Listener listener) {
    }

    public static void release(Activity activity) {
    }
}
