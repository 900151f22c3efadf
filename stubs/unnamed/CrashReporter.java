// Stand-in for the crash-reporting SDK's start-up (starts the crash kits it is given). It starts
// nothing.
package unnamed;

import android.content.Context;

public class CrashReporter {

    public static void init(Context context, Object... kits) {
    }
}
