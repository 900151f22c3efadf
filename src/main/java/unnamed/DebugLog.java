/*
 * Thin wrappers over android.util.Log: messages at debug level under the caller's tag, throwables
 * at error level under DebugLog.
 */
package unnamed;

import android.util.Log;

/**
 * The program's debug log (logcat).
 */
public class DebugLog {

    private static final String TAG = "DebugLog";

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void logThrowable(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }
}
