// Stand-in for the ad library's uncaught-exception reporter. It installs no handler.
package com.brinedor.ad;

import android.content.Context;

public class CrashCatcher {

    public static void init(Context context) {
    }
}
