// Stand-in for another product's camera without a live filter preview, started by the home screen
// when real-time GL is not supported. It gets no extras, shows a plain label and finishes on back
// (result RESULT_CANCELED).
package com.brinedor.beautyui.gpuimage.sample.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class ActivityCameraNoRealtime extends Activity {

    public static void launchCamera(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ActivityCameraNoRealtime.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView label = new TextView(this);
        label.setGravity(Gravity.CENTER);
        label.setText("Camera");
        setContentView(label);
    }
}
