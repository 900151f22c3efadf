// Stand-in for an outside analytics tracker of visited screens. It tracks nothing.
package unnamed;

import android.app.Activity;
import android.content.Context;

public class ActivityTracker {

    private static ActivityTracker instance;

    public static ActivityTracker getInstance(Context context) {
        if (instance == null) {
            instance = new ActivityTracker();
        }
        return instance;
    }

    public void trackActivity(Activity activity) {
    }
}
