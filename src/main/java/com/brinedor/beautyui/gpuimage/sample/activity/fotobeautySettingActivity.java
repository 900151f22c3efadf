/*
 * Binds the settings screen's widgets to FilterPrefs. Each widget is set from the stored value and
 * then writes every change straight back, so there is no save step and leaving the screen keeps
 * all edits. Switches store booleans, and the two rotation spinners store their selected position
 * times 90 as an int.
 */
package com.brinedor.beautyui.gpuimage.sample.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.brinedor.snapfilters.R;

import unnamed.FilterPrefs;

/**
 * The settings screen, opened from the home screen's settings button (no extras). It has a title
 * bar whose back button closes it, and the camera settings that the photo camera reads when it
 * opens: shutter sound, tap to take a photo, and the degrees added to each camera's picture
 * rotation.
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
        // Shutter sound defaults to on and the tap switch to off; the tap switch is stored under
        // KEY_AUTO_FOCUS.
        bindSwitch(R.id.setting_sound, FilterPrefs.KEY_SOUND_ON, true);
        bindSwitch(R.id.setting_tap_capture, FilterPrefs.KEY_AUTO_FOCUS, false);
        bindRotation(R.id.setting_front_rotation, FilterPrefs.KEY_FRONT_ORIENTATION);
        bindRotation(R.id.setting_back_rotation, FilterPrefs.KEY_BACK_ORIENTATION);
    }

    private void bindSwitch(int id, final String key, boolean defValue) {
        CompoundButton view = (CompoundButton) findViewById(id);
        // The stored state is applied before the listener is attached, so setting up the switch
        // writes nothing back.
        view.setChecked(FilterPrefs.getBoolean(key, this, defValue));
        // Every toggle is written at once under the same key it was read from.
        view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                FilterPrefs.putBoolean(key, fotobeautySettingActivity.this, isChecked);
            }
        });
    }

    /** The choices are 0, 90, 180 and 270 degrees, in that order. */
    private void bindRotation(int id, final String key) {
        Spinner view = (Spinner) findViewById(id);
        // Degrees are turned back into a position: a stored 270 selects position 3, an unset value
        // selects 0, and a value such as 100 truncates to position 1.
        view.setSelection(FilterPrefs.getInt(key, this, 0) / 90);
        view.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View item, int position, long rowId) {
                // Position to degrees: position 2 stores 180.
                FilterPrefs.putInt(key, fotobeautySettingActivity.this, position * 90);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
