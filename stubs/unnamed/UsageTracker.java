// Stand-in for an outside usage-analytics tracker (event logging SDK). Tracks nothing.
package unnamed;

import android.app.Application;
import android.content.Context;

public class UsageTracker {

    public static void init(Application application) {
    }

    public static void logEvent(String event, String value) {
    }

    public static void logEvent(Context context, String event, String value) {
    }
}
