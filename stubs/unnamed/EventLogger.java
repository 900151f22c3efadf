// Stand-in for the usage-statistics event logger (event id and label per context). Logs nothing.
package unnamed;

import android.content.Context;

public class EventLogger {

    public static void logEvent(Context context, String eventId, String label) {
    }
}
