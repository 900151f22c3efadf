// Stand-in for the crash-reporting SDK's native (NDK) crash kit. It reports nothing.
package com.crashlytics.android.ndk;

public class CrashlyticsNdk {

    public CrashlyticsNdk() {
    }
}
