// Stand-in for another product's photo editor (crop) that the home screen only starts. It shows the
// photo it was given (extra KIMAGEURI) and finishes on back.
package com.brinedor.fotoproedit.activity;

import unnamed.StandInScreen;

public class ProEditCropActivity extends StandInScreen {

    public ProEditCropActivity() {
        super("KIMAGEURI");
    }
}
