// Stand-in for the Flurry analytics SDK. Sends nothing and keeps no key.
package com.flurry.android;

import android.content.Context;

public class FlurryAgent {

    public static void init(Context context, String apiKey) {
    }

    public static void setReportLocation(boolean reportLocation) {
    }

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }

    public static void onPageView() {
    }

    public static void logEvent(String event) {
    }
}
