// Stand-in for an outside analytics SDK's event logger. It logs nothing.
package unnamed;

import android.content.Context;

public class AnalyticsTracker {

    private static AnalyticsTracker instance;

    public static AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    public void logEvent(Context context, String event) {
    }

    public void logEventWithValue(Context context, String event, String value) {
    }
}
