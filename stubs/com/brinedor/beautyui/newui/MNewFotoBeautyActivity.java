// Stand-in for another product's beauty photo editor that the home screen only starts. It shows the
// photo it was given (extra imageUriExtra) and finishes on back.
package com.brinedor.beautyui.newui;

import unnamed.StandInScreen;

public class MNewFotoBeautyActivity extends StandInScreen {

    public static String imageUriExtra = "imageUriExtra";

    public MNewFotoBeautyActivity() {
        super(imageUriExtra);
    }
}
