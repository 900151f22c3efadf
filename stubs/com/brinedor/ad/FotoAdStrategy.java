// Stand-in for the ad library's ad load strategy. Nothing is loaded, so there is nothing to clear.
package com.brinedor.ad;

import android.content.Context;

public class FotoAdStrategy {

    public static void clearLoadInfo(Context context) {
    }
}
