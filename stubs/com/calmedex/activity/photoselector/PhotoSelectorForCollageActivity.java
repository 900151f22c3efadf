// Stand-in for another product's collage maker (photo picker and collage editor) that the home
// screen only starts. It gets no extras, shows a plain label and finishes on back.
package com.calmedex.activity.photoselector;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class PhotoSelectorForCollageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView label = new TextView(this);
        label.setGravity(Gravity.CENTER);
        label.setText("Collage");
        setContentView(label);
    }
}
