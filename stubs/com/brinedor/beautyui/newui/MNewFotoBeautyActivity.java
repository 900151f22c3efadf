// Stand-in for another product's beauty photo editor that the home screen only starts. It shows the
// photo it was given (extra imageUriExtra) and finishes on back.
package com.brinedor.beautyui.newui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

public class MNewFotoBeautyActivity extends Activity {

    public static String imageUriExtra = "imageUriExtra";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView photoView = new ImageView(this);
        String imageUri = getIntent().getStringExtra(imageUriExtra);
        if (imageUri != null) {
            photoView.setImageURI(Uri.parse(imageUri));
        }
        setContentView(photoView);
    }
}
