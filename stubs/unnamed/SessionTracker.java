// Stand-in for an outside analytics SDK's session tracker. It tracks nothing.
package unnamed;

import android.app.Activity;
import android.content.Context;

public class SessionTracker {

    public static SessionTracker create(Context context) {
        return new SessionTracker();
    }

    public static void onActivityResume(Activity activity) {
    }

    public static void onActivityPause(Activity activity) {
    }
}
