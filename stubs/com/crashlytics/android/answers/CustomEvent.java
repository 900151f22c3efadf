// Stand-in for a Crashlytics Answers custom event. Nothing is sent, so it keeps nothing.
package com.crashlytics.android.answers;

public class CustomEvent {

    public CustomEvent(String eventName) {
    }
}
