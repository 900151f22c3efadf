// Stand-in for the ad library's alert-ad loader. No ad ever loads, so the listener is never
// called.
package unnamed;

import android.app.Activity;

public class StaticAdLoader {

    public interface Listener {
        void onAlertAdLoaded(AlertAdData data);
    }

    public StaticAdLoader(Activity activity, String placement) {
    }

    public void setListener(Listener listener) {
    }
}
