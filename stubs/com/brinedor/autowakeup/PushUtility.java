// Stand-in for the local push library's usage clock (the time of last use that spaces the
// notifications). It records nothing.
package com.brinedor.autowakeup;

import android.content.Context;

public class PushUtility {

    public static void updateTimestampAfterAppUsed(Context context) {
    }
}
