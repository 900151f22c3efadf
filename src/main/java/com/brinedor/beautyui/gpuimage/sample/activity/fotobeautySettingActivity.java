package com.brinedor.beautyui.gpuimage.sample.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.brinedor.snapfilters.R;

/**
 * The settings screen, opened from the home screen's settings button (no extras). It has a title
 * bar whose back button closes it; the program keeps no user settings to show here.
 */
public class fotobeautySettingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        findViewById(R.id.setting_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
