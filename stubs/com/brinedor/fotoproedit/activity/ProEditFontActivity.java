// Stand-in for another product's photo editor (text on a photo) that the home screen only starts. It shows the
// photo it was given (extra KIMAGEURI) and finishes on back.
package com.brinedor.fotoproedit.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

public class ProEditFontActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView photoView = new ImageView(this);
        String imageUri = getIntent().getStringExtra("KIMAGEURI");
        if (imageUri != null) {
            photoView.setImageURI(Uri.parse(imageUri));
        }
        setContentView(photoView);
    }
}
