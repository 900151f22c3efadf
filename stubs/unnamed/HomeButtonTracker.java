// Stand-in for an outside analytics tracker of button clicks (event logging SDK). Tracks nothing.
package unnamed;

import android.content.Context;

public class HomeButtonTracker {

    public static void logEvent(String event, String value) {
    }

    public static void logEvent(Context context, String event, String value) {
    }
}
