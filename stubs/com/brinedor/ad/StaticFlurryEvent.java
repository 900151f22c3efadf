// Stand-in for the ad library's static analytics event logger (Flurry/Fabric events). Logs nothing.
package com.brinedor.ad;

import android.content.Context;

import java.util.Map;

public class StaticFlurryEvent {

    public static void logEvent(String event) {
    }

    public static void logEvent(String event, Map<String, String> params) {
    }

    public static void logEventKV(String event, String key, String value) {
    }

    public static void logFabricEvent(String event, String key, String value) {
    }

    public static void logGCMEventWithKV(String key, String value) {
    }

    public static void logGCMEventUnique(Context context, String key, String value) {
    }

    public static void logException(Throwable e) {
    }

    public static void logThrowable(Throwable e) {
    }

    public static void onFlurryPageView() {
    }
}
