// Stand-in for another product's online resource-type catalogue (fetches which resource types its
// server offers). It fetches nothing.
package com.instamag.activity.library.model;

public class TResTypeManager {

    private static TResTypeManager instance;

    public static TResTypeManager instance() {
        if (instance == null) {
            instance = new TResTypeManager();
        }
        return instance;
    }

    public void checkOnlineTypeInfo() {
    }
}
