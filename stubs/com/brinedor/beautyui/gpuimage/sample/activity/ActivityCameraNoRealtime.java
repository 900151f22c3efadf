// Stand-in for another product's camera without a live filter preview, started by the home screen
// when real-time GL is not supported. It gets no extras, shows a plain label and finishes on back
// (result RESULT_CANCELED).
package com.brinedor.beautyui.gpuimage.sample.activity;

import android.app.Activity;
import android.content.Intent;

import unnamed.StandInScreen;

public class ActivityCameraNoRealtime extends StandInScreen {

    public static void launchCamera(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ActivityCameraNoRealtime.class), requestCode);
    }

    public ActivityCameraNoRealtime() {
        super(null, "Camera");
    }
}
