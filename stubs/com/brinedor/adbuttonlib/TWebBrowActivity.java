// Stand-in for the ad library's in-app web browser. It loads nothing: it shows the address it was
// given (extra webUriString) and finishes on back.
package com.brinedor.adbuttonlib;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class TWebBrowActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView addressView = new TextView(this);
        addressView.setGravity(Gravity.CENTER);
        addressView.setText(getIntent().getStringExtra("webUriString"));
        setContentView(addressView);
    }
}
