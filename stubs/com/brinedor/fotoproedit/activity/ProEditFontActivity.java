// Stand-in for another product's photo editor (text on a photo) that the home screen only starts. It shows the
// photo it was given (extra KIMAGEURI) and finishes on back.
package com.brinedor.fotoproedit.activity;

import unnamed.StandInScreen;

public class ProEditFontActivity extends StandInScreen {

    public ProEditFontActivity() {
        super("KIMAGEURI");
    }
}
