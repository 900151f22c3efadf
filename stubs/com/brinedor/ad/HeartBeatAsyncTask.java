// Stand-in for the ad library's heartbeat ping to its push server. It sends nothing.
package com.brinedor.ad;

import android.content.Context;

public class HeartBeatAsyncTask {

    public static void beat(Context context, boolean pushRegistered) {
    }
}
