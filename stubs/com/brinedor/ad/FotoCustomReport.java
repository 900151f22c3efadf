// Stand-in for the ad library's custom usage report (new-user and daily reports sent to the ad
// server, with the push tokens). It reports nothing.
package com.brinedor.ad;

import android.app.Activity;
import android.content.Context;

public class FotoCustomReport {

    public static String xgToken = null;
    public static String googleToken = null;

    public static void CheckIfNewUserAtVeryStart(Context context) {
    }

    public static void StartReportDataInMainActivity(Activity activity) {
    }
}
