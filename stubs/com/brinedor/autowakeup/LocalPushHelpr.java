// Stand-in for the local push library (timed "come back" notifications that open the given
// activity). It schedules nothing.
package com.brinedor.autowakeup;

import android.content.Context;

public class LocalPushHelpr {

    public static void init(Context context, Class<?> targetActivity, String title, int iconRes, int smallIconRes) {
    }
}
