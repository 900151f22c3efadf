// Stand-in for the Crashlytics crash-reporting SDK kit. Reports nothing.
package com.crashlytics.android;

public class Crashlytics {

    public Crashlytics() {
    }

    /**
     * The real kit records the throwable as a non-fatal issue; this stub drops it.
     */
    public static void logException(Throwable throwable) {
    }
}
