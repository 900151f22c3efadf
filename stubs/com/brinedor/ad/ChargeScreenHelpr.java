// Stand-in for the ad library's charge-lock screen (an ad screen shown while the phone charges).
// It records nothing, checks nothing and never shows a screen.
package com.brinedor.ad;

import android.app.Activity;
import android.content.Context;

public class ChargeScreenHelpr {

    private static final ChargeScreenHelpr instance = new ChargeScreenHelpr();
    private final ChargeHelpr chargeHelpr = new ChargeHelpr();

    public static ChargeScreenHelpr shareInstance() {
        return instance;
    }

    public ChargeHelpr getChargeHelpr() {
        return chargeHelpr;
    }

    public static class ChargeHelpr {

        public void recordWhetherOpenChargeLock(Activity activity) {
        }

        public void checkChargeLock(Context context) {
        }

        public void popChargeTipsActivity(Activity activity, int enterAnim) {
        }
    }
}
