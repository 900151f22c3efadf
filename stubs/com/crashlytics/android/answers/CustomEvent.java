// Stand-in for a Crashlytics Answers custom event. Holds its name only.
package com.crashlytics.android.answers;

public class CustomEvent {

    private final String eventName;

    public CustomEvent(String eventName) {
        this.eventName = eventName;
    }
}
