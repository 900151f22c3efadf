// Stand-in for the ad library's full-screen alert ad. It shows the ad item it was given (extra
// alertItemJson) as plain text and finishes on back.
package com.brinedor.alertAdMain;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class TAlertAdActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView itemView = new TextView(this);
        itemView.setGravity(Gravity.CENTER);
        itemView.setText(getIntent().getStringExtra("alertItemJson"));
        setContentView(itemView);
    }
}
